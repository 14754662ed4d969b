/*
 * Holds one VIP package, with every value kept as received text plus the selection flag; there is
 * no logic beyond getters and setters. price, discount and daySum stay strings, so any sum,
 * comparison or sort on them needs parsing by the caller. select starts false, so a new bean is
 * unselected until setSelect(true).
 */
package com.h916904335.mvh.bean;

/**
 * One VIP package from getVipInfo; select marks the one the user picked.
 */
public class VipBean {
    private String vipId;
    private String vipName;
    private String price;
    private String discount;
    private String daySum;
    private boolean select;

    public String getVipId() {
        return vipId;
    }

    public void setVipId(String vipId) {
        this.vipId = vipId;
    }

    public String getVipName() {
        return vipName;
    }

    public void setVipName(String vipName) {
        this.vipName = vipName;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public String getDaySum() {
        return daySum;
    }

    public void setDaySum(String daySum) {
        this.daySum = daySum;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
