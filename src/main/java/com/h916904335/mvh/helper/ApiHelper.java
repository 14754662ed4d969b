/*
 * Builds every server URL from system properties at call time, so changing mvh.server or mvh.wxapi
 * takes effect on the next call without a restart. host() is the base for both the API routes and
 * the object store. Each route getter returns api() with a name equal to the getter's own name.
 * All methods are static and keep no state, so each call builds a fresh string.
 */
package com.h916904335.mvh.helper;

/**
 * Server addresses. Every API call is host() + "/api/" + the method's own name; the host is the
 * setting "mvh.server", read at each call.
 */
public class ApiHelper {

    public static String host() {
        // Falls back to a local default when the property is unset. The value is used as it
        // stands, so a base ending in a slash gives a double slash before "api".
        return System.getProperty("mvh.server", "http://127.0.0.1:8090");
    }

    /**
     * For example, with mvh.server set to base B, api("getNoticeList") gives B/api/getNoticeList.
     * The name is not URL-encoded, so it must stay plain ASCII with no spaces or reserved
     * characters.
     */
    private static String api(String name) {
        return host() + "/api/" + name;
    }

    /**
     * WeChat web sign-in API base (sns/oauth2/access_token, sns/userinfo); the setting "mvh.wxapi"
     * points it elsewhere.
     */
    public static String wxApi() {
        // Unlike host(), the default ends in a slash, so callers append a relative path such as
        // oauth2/access_token directly.
        return System.getProperty("mvh.wxapi", "https://api.weixin.qq.com/sns/");
    }

    /**
     * Object store endpoint; objects live at ossEndpoint()/bucket/key.
     */
    public static String ossEndpoint() {
        // Shares host() with the API, so pointing mvh.server elsewhere also moves uploads;
        // OSSUploadHelper adds the bucket and object key after this path.
        return host() + "/oss";
    }

    // Splash picture (GET, image).
    public static String getIndexBg() {
        return api("getIndexBg");
    }

    public static String getCheckBate() {
        return api("getCheckBate");
    }

    public static String getLoginTimes() {
        return api("getLoginTimes");
    }

    public static String getProvinceData() {
        return api("getProvinceData");
    }

    /**
     * Like every route getter, this returns a new string on each call; a copy cached by a caller
     * does not follow a later change to mvh.server.
     */
    public static String loginApi() {
        return api("loginApi");
    }

    public static String registerPhone() {
        return api("registerPhone");
    }

    public static String changePassword() {
        return api("changePassword");
    }

    public static String getBandPhone() {
        return api("getBandPhone");
    }

    public static String getLoginOut() {
        return api("getLoginOut");
    }

    public static String getCheckUserInfo() {
        return api("getCheckUserInfo");
    }

    public static String getUserMessage() {
        return api("getUserMessage");
    }

    public static String getCheckPhone() {
        return api("getCheckPhone");
    }

    // SMS code: phoneVo {phone, type, clientVersion, clientType}.
    public static String getPhoneCode() {
        return api("getPhoneCode");
    }

    // Profile update, request type 13.
    public static String changeUserInfo() {
        return api("changeUserInfo");
    }

    // User agreement page (GET, HTML).
    public static String getUserProtocol() {
        return api("getUserProtocol");
    }

    // About page (GET, HTML).
    public static String getAboutWanMi() {
        return api("getAboutWanMi");
    }

    // Red packets near a place, request type 3.
    public static String getNearRed() {
        return api("getNearRed");
    }

    public static String sendPagApi() {
        return api("sendPagApi");
    }

    public static String getValueByCode() {
        return api("getValueByCode");
    }

    public static String getNoticeRead() {
        return api("getNoticeRead");
    }

    public static String getNoticeList() {
        return api("getNoticeList");
    }

    public static String getShopApply() {
        return api("getShopApply");
    }

    public static String getApplyIntro() {
        return api("getApplyIntro");
    }

    public static String getApply() {
        return api("getApply");
    }

    public static String getVipInfo() {
        return api("getVipInfo");
    }

    public static String getChargeVip() {
        return api("getChargeVip");
    }

    public static String getVipUpdate() {
        return api("getVipUpdate");
    }

    public static String getSendsData() {
        return api("getSendsData");
    }

    public static String getMoneyInPag() {
        return api("getMoneyInPag");
    }

    public static String getRedDetail() {
        return api("getRedDetail");
    }

    public static String getRedDiscuss() {
        return api("getRedDiscuss");
    }

    public static String getLikeOrNot() {
        return api("getLikeOrNot");
    }

    public static String getSendComment() {
        return api("getSendComment");
    }

    public static String getRefreshRed() {
        return api("getRefreshRed");
    }

    public static String getRedRecord() {
        return api("getRedRecord");
    }

    public static String getMyMoney() {
        return api("getMyMoney");
    }

    public static String getCashMoney() {
        return api("getCashMoney");
    }

    public static String getUserAndIncome() {
        return api("getUserAndIncome");
    }

    public static String getAreaIncome() {
        return api("getAreaIncome");
    }

    public static String getIncomeCount() {
        return api("getIncomeCount");
    }

    public static String getPeopleAdd() {
        return api("getPeopleAdd");
    }

    public static String getExchangeRecords() {
        return api("getExchangeRecords");
    }

    public static String getHandShopIncome() {
        return api("getHandShopIncome");
    }

    public static String getRobDetail() {
        return api("getRobDetail");
    }

    public static String getAdPicture() {
        return api("getAdPicture");
    }

    public static String getApplyStatus() {
        return api("getApplyStatus");
    }
}
