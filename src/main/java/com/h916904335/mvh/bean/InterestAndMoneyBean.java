package com.h916904335.mvh.bean;

/**
 * One selectable cell: an interest, trade or age from getValueByCode ({id, name}), or a withdraw
 * amount.
 */
public class InterestAndMoneyBean {
    private int id;
    private String text;
    private boolean selected;

    public InterestAndMoneyBean() {
    }

    public InterestAndMoneyBean(String text, boolean selected) {
        this.text = text;
        this.selected = selected;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
