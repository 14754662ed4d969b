/*
 * Carries the inputs of one server request as mutable fields. Only type and the version string are
 * fixed when it is built. Every other field is filled by setters and otherwise keeps its default
 * of null, 0 or 0.0, which is what a reader sees for anything the caller skipped. Nothing here
 * checks which fields a given type needs.
 */
package com.h916904335.mvh.bean;

import android.content.Context;

import com.h916904335.mvh.utils.Tools;

/**
 * Fields of one server request. JsonUtils picks the fields by type and reuses the generic ones
 * (name, pass, code, limit, page, wxLogin*) for unrelated values.
 */
public class RequestBean {
    /**
     * Chosen at construction and never changed, as there is no setter.
     */
    private int type;
    // The app's version name, sent as clientVersion.
    private String packageName;
    private String name;
    private String pass;
    private String code;
    /**
     * Reads 0 when never set, which a reader cannot tell apart from a real code of 0.
     */
    private int addressCode;
    /**
     * lat and lng are plain doubles, so an unset position reads as 0.0, 0.0.
     */
    private double lat;
    private double lng;
    /**
     * Paging values start at 0 and are not range-checked here.
     */
    private int limit;
    private int page;
    private String wxLoginOpenId;
    private String wxLoginName;
    private String wxLoginCity;
    private String wxLoginHead;
    private String wxLoginSex;
    private String wxLoginUnionId;
    /**
     * setPaths stores the caller's array itself, so later changes to that array show in this
     * request.
     */
    private String[] paths;

    public RequestBean(Context context, int type) {
        this.type = type;
        // Computed once here from the context, so the context is needed only during construction
        // and is not kept.
        this.packageName = Tools.packageName(context);
    }

    public int getType() {
        return type;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPass() {
        return pass;
    }

    public void setPass(String pass) {
        this.pass = pass;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getAddressCode() {
        return addressCode;
    }

    public void setAddressCode(int addressCode) {
        this.addressCode = addressCode;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public String getWxLoginOpenId() {
        return wxLoginOpenId;
    }

    public void setWxLoginOpenId(String wxLoginOpenId) {
        this.wxLoginOpenId = wxLoginOpenId;
    }

    public String getWxLoginName() {
        return wxLoginName;
    }

    public void setWxLoginName(String wxLoginName) {
        this.wxLoginName = wxLoginName;
    }

    public String getWxLoginCity() {
        return wxLoginCity;
    }

    public void setWxLoginCity(String wxLoginCity) {
        this.wxLoginCity = wxLoginCity;
    }

    public String getWxLoginHead() {
        return wxLoginHead;
    }

    public void setWxLoginHead(String wxLoginHead) {
        this.wxLoginHead = wxLoginHead;
    }

    public String getWxLoginSex() {
        return wxLoginSex;
    }

    public void setWxLoginSex(String wxLoginSex) {
        this.wxLoginSex = wxLoginSex;
    }

    public String getWxLoginUnionId() {
        return wxLoginUnionId;
    }

    public void setWxLoginUnionId(String wxLoginUnionId) {
        this.wxLoginUnionId = wxLoginUnionId;
    }

    public String[] getPaths() {
        return paths;
    }

    public void setPaths(String[] paths) {
        this.paths = paths;
    }
}
