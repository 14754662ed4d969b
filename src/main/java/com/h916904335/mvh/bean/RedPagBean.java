/*
 * Serializable description of one red packet. It groups content by tier (common text and image
 * list, silver text, video and image, gold text, link and title, diamond match criteria and
 * button), the packet's own location, and the count, type, money, user id and client version. The
 * two-argument constructor is the only way to give clientVer a value, because that field has a
 * getter and no setter. toString reports every field and uses Arrays.toString so that the image
 * list prints its elements.
 */
package com.h916904335.mvh.bean;

import java.io.Serializable;
import java.util.Arrays;

/**
 *红包图文类型：文字、图片、视频
 */

public class RedPagBean implements Serializable {

    /**
     * 文字内容
     */
    private String commonContent;
    /**
     * 图片集合
     */
    private String[] commonImgUrls;
    /**
     * 白银模块：文字内容
     */
    private String silverContent;
    /**
     * 白银模块：视频地址
     */
    private String silverVideoUrl;
    /**
     * 白银模块: 图片地址
     */
    private String silverImgUrl;
    /**
     * 黄金模块：文字内容
     */
    private String goldContent;
    /**
     * 黄金模块：文字链接
     */
    private String goldText;
    /**
     * 黄金模块：文字链接标题
     */
    private String goldTitle;
    /**
     * 钻石模块：目标位置
     */
    private String matchAddress;
    /**
     * 经纬度
     */
    private double matchLat,matchLng;
    /**
     * 年龄
     */
    private String matchAge;
    /**
     * 地区
     */
    private long matchArea;
    /**
     * 兴趣
     */
    private String matchInterest;
    /**
     * 职业
     */
    private long matchProfess;
    /**
     * 性别
     */
    private long matchSex;
    /**
     * 钻石模块：按钮标题
     */
    private String mathBtTitle;
    /**
     * 钻石模块：按钮地址
     * */
    private String mathUrl;

    /**
     * 所在位置
     */
    private String address;
    /**
     * 纬度
     */
    private double lat;
    /**
     * 经度
     */
    private double lng;
    /**
     * 红包数量
     */
    private int number;
    /**
     * 红包类型
     */
    private int type;
    /**
     * The only field without a label; like number, type and userId, it is an int that defaults to
     * 0 when unset.
     */
    private int money;
    /**
     * 用户ID
     */
    private int userId;
    /**
     * 客户端需要的版本
     */
    private String clientVer;

    /**
     * Leaves every numeric field at 0 and every reference at null, to be filled through the
     * setters.
     */
    public RedPagBean() {
    }

    /**
     * Sets only type and clientVer; all other fields keep their defaults.
     */
    public RedPagBean(int type,String versionName) {
        this.type = type;
        this.clientVer = versionName;
    }

    @Override
    public String toString() {
        // String fields print in quotes, except matchAge; numbers and the array print unquoted.
        return "RedPagBean{" +
                "commonContent='" + commonContent + '\'' +
                ", commonImgUrls=" + Arrays.toString(commonImgUrls) +
                ", silverContent='" + silverContent + '\'' +
                ", silverVideoUrl='" + silverVideoUrl + '\'' +
                ", silverImgUrl='" + silverImgUrl + '\'' +
                ", goldContent='" + goldContent + '\'' +
                ", goldText='" + goldText + '\'' +
                ", goldTitle='" + goldTitle + '\'' +
                ", matchAddress='" + matchAddress + '\'' +
                ", matchLat=" + matchLat +
                ", matchLng=" + matchLng +
                ", matchAge=" + matchAge +
                ", matchArea=" + matchArea +
                ", matchInterest='" + matchInterest + '\'' +
                ", matchProfess=" + matchProfess +
                ", matchSex=" + matchSex +
                ", mathBtTitle='" + mathBtTitle + '\'' +
                ", mathUrl='" + mathUrl + '\'' +
                ", address='" + address + '\'' +
                ", lat=" + lat +
                ", lng=" + lng +
                ", money=" + money +
                ", number=" + number +
                ", type=" + type +
                ", userId=" + userId +
                ", clientVer='" + clientVer + '\'' +
                '}';
    }

    /**
     * The button title and button URL have their own getter and setter pair, matching the field
     * names as spelled.
     */
    public String getMathBtTitle() {
        return mathBtTitle;
    }

    public void setMathBtTitle(String mathBtTitle) {
        this.mathBtTitle = mathBtTitle;
    }

    public String getMathUrl() {
        return mathUrl;
    }

    public void setMathUrl(String mathUrl) {
        this.mathUrl = mathUrl;
    }

    /**
     * Read-only: its value comes only from the two-argument constructor, or stays null with the
     * no-arg one.
     */
    public String getClientVer() {
        return clientVer;
    }

    public String getCommonContent() {
        return commonContent;
    }

    public void setCommonContent(String commonContent) {
        this.commonContent = commonContent;
    }

    /**
     * Returns the stored array itself, so a caller that changes its elements changes this bean.
     */
    public String[] getCommonImgUrls() {
        return commonImgUrls;
    }

    /**
     * Stores the caller's array reference without copying it.
     */
    public void setCommonImgUrls(String[] commonImgUrls) {
        this.commonImgUrls = commonImgUrls;
    }

    public String getSilverContent() {
        return silverContent;
    }

    public void setSilverContent(String silverContent) {
        this.silverContent = silverContent;
    }

    public String getSilverVideoUrl() {
        return silverVideoUrl;
    }

    public void setSilverVideoUrl(String silverVideoUrl) {
        this.silverVideoUrl = silverVideoUrl;
    }

    public String getSilverImgUrl() {
        return silverImgUrl;
    }

    public void setSilverImgUrl(String silverImgUrl) {
        this.silverImgUrl = silverImgUrl;
    }

    public String getGoldContent() {
        return goldContent;
    }

    public void setGoldContent(String goldContent) {
        this.goldContent = goldContent;
    }

    public String getGoldText() {
        return goldText;
    }

    public void setGoldText(String goldText) {
        this.goldText = goldText;
    }

    public String getGoldTitle() {
        return goldTitle;
    }

    public void setGoldTitle(String goldTitle) {
        this.goldTitle = goldTitle;
    }

    public String getMatchAddress() {
        return matchAddress;
    }

    public void setMatchAddress(String matchAddress) {
        this.matchAddress = matchAddress;
    }

    /**
     * The match coordinates are separate from lat and lng below and default to 0.0 when not set.
     */
    public double getMatchLat() {
        return matchLat;
    }

    public void setMatchLat(double matchLat) {
        this.matchLat = matchLat;
    }

    public double getMatchLng() {
        return matchLng;
    }

    public void setMatchLng(double matchLng) {
        this.matchLng = matchLng;
    }

    public String getMatchAge() {
        return matchAge;
    }

    public void setMatchAge(String matchAge) {
        this.matchAge = matchAge;
    }

    /**
     * matchArea, matchProfess and matchSex are longs, while matchAge and matchInterest are
     * Strings.
     */
    public long getMatchArea() {
        return matchArea;
    }

    public void setMatchArea(long matchArea) {
        this.matchArea = matchArea;
    }

    public String getMatchInterest() {
        return matchInterest;
    }

    public void setMatchInterest(String matchInterest) {
        this.matchInterest = matchInterest;
    }

    public long getMatchProfess() {
        return matchProfess;
    }

    public void setMatchProfess(long matchProfess) {
        this.matchProfess = matchProfess;
    }

    public long getMatchSex() {
        return matchSex;
    }

    public void setMatchSex(long matchSex) {
        this.matchSex = matchSex;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * lat and lng hold the packet's own position, separate from the match coordinates above.
     */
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

    public int getMoney() {
        return money;
    }

    public void setMoney(int money) {
        this.money = money;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    /**
     * Also set by the two-argument constructor; this setter overwrites that value.
     */
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * An int user id that stays 0 unless set.
     */
    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
}
