/*
 * Holds one shop's income entry: id, income type, money as text, name, head image URL and a VIP
 * flag. WmShopAdapter reads the name, money, head and id, and uses vipFlag to toggle a notice.
 */
package com.h916904335.mvh.bean;

public class HandShopBean {
    private int shopId;
    private int incomeType;
    /**
     * A String, shown as-is after a "+" by the adapter, so no number formatting is applied.
     */
    private String money;
    private String shopName;
    private String shopHead;
    /**
     * Any non-zero value hides the adapter's notice.
     */
    private int vipFlag;//0:未开通会员

    public int getVipFlag() {
        return vipFlag;
    }

    public void setVipFlag(int vipFlag) {
        this.vipFlag = vipFlag;
    }

    public int getShopId() {
        return shopId;
    }

    public void setShopId(int shopId) {
        this.shopId = shopId;
    }

    public int getIncomeType() {
        return incomeType;
    }

    public void setIncomeType(int incomeType) {
        this.incomeType = incomeType;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public String getShopHead() {
        return shopHead;
    }

    public void setShopHead(String shopHead) {
        this.shopHead = shopHead;
    }

    @Override
    public String toString() {
        // Prints every field except vipFlag.
        return "HandShopBean{" +
                "shopId=" + shopId +
                ", incomeType=" + incomeType +
                ", money=" + money +
                ", shopName='" + shopName + '\'' +
                ", shopHead='" + shopHead + '\'' +
                '}';
    }
}
