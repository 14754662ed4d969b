/*
 * Holds one region row with id, code, name and parent reference, and hands only the name to the
 * picker through getPickerViewText.
 */
package com.h916904335.mvh.bean;

import com.bigkoo.pickerview.model.IPickerViewData;

/**
 * One region of the local region table; the picker shows its name.
 */
public class ProvinceBean implements IPickerViewData {
    private int id;
    private int code;
    private String name;
    private int father;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setFather(int father) {
        this.father = father;
    }

    /**
     * The picker calls this for each entry's label, so the name is all it shows.
     */
    @Override
    public String getPickerViewText() {
        return name;
    }
}
