/*
 * Builds JSON request bodies. stringToJson turns a RedPagBean into match criteria, location, money
 * and one content block chosen by redKey. JsonToString turns a RequestBean into a string whose
 * keys depend on its type: RequestJson starts from baseJsonString and adds that type's fields in a
 * switch. Each public method catches and prints JSONException, so a failure shows up as a partly
 * filled object from stringToJson or as null from JsonToString.
 */
package com.h916904335.mvh.utils;

import android.text.TextUtils;

import com.h916904335.mvh.bean.RedPagBean;
import com.h916904335.mvh.bean.RequestBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

    /**
     * redKey 1 gives goldBarbieVo and 2 gives silverBarbieVo. Any other value, including 0 or a
     * negative, gives ordinaryBarbieVo. A null value passed to put leaves its key out.
     */
    public static JSONObject stringToJson(RedPagBean redPagBean,int redKey) {
        JSONObject jsonObject = new JSONObject();
        JSONObject JSONObjectParam = new JSONObject();
        try {
            JSONObjectParam.put("address", redPagBean.getMatchAddress());
            JSONObjectParam.put("lat", redPagBean.getMatchLat());
            JSONObjectParam.put("lng", redPagBean.getMatchLng());
            JSONObjectParam.put("ageCode", redPagBean.getMatchAge());
            JSONObjectParam.put("areaCode", redPagBean.getMatchArea());
            JSONObjectParam.put("hobysCode", redPagBean.getMatchInterest());
            // A profession of 0 is sent as an empty string, not as the number; any other value is
            // sent unchanged.
            if (redPagBean.getMatchProfess() == 0L){
                JSONObjectParam.put("industryCode", "");
            }else{
                JSONObjectParam.put("industryCode", redPagBean.getMatchProfess());
            }
            // Sex uses -1, not 0, for the empty-string case, so a sex of 0 is sent as a number.
            if (redPagBean.getMatchSex()==-1L){
                JSONObjectParam.put("sexCode", "");
            }else{
                JSONObjectParam.put("sexCode", redPagBean.getMatchSex());
            }
            JSONObjectParam.put("linkUrl", redPagBean.getMathUrl());
            JSONObjectParam.put("buttonTitle", redPagBean.getMathBtTitle());
            // Match criteria sit in their own nested object, while the sender's location, amount
            // and client fields stay at the top level.
            jsonObject.put("barbieMatchVo", JSONObjectParam);
            jsonObject.put("address", redPagBean.getAddress());
            jsonObject.put("lat", redPagBean.getLat());
            jsonObject.put("lng", redPagBean.getLng());
            jsonObject.put("money", redPagBean.getMoney());
            jsonObject.put("number", redPagBean.getNumber());
            jsonObject.put("type", redPagBean.getType());
            jsonObject.put("userId", redPagBean.getUserId());
            // Here clientType is the integer 1, whereas RequestJson sends the string "1".
            jsonObject.put("clientType", 1);
            jsonObject.put("clientVersion", redPagBean.getClientVer());
            if (redKey==1){
                JSONObject GoldbarbieVo=new JSONObject();
                             GoldbarbieVo.put("content",redPagBean.getGoldContent());
                            GoldbarbieVo.put("getGoldTitleUrl",redPagBean.getGoldTitle());
                            GoldbarbieVo.put("goldTitle",redPagBean.getGoldText());
                jsonObject.put("goldBarbieVo",GoldbarbieVo);
            }else if (redKey==2){
                JSONObject SilverbarbieVo=new JSONObject();
                            SilverbarbieVo.put("content",redPagBean.getSilverContent());
                SilverbarbieVo.put("videoImgUrl",redPagBean.getSilverImgUrl());
                SilverbarbieVo.put("videoUrl",redPagBean.getSilverVideoUrl());
                jsonObject.put("silverBarbieVo",SilverbarbieVo);
            }else{
                JSONObject Commonbarbie=new JSONObject();
                JSONArray array = new JSONArray();
                            Commonbarbie.put("content",redPagBean.getCommonContent());
                // getCommonImgUrls must not be null, because the for-each would throw a
                // NullPointerException that the JSONException catch does not handle. An empty list
                // gives an empty imageUrls array.
                for (String s : redPagBean.getCommonImgUrls()) {
                    array.put(s);
                }
                Commonbarbie.put("imageUrls",array);
                jsonObject.put("ordinaryBarbieVo",Commonbarbie);
            }
        } catch (JSONException e) {
            // After a failed put, the method still returns the object with every key written
            // before the failure.
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * 获取JSONObject
     */
    private static JSONObject RequestJson(RequestBean bean) throws JSONException {
        // baseJsonString sets clientVersion to the package name and clientType to the integer 1.
        // The next two puts replace both, so clientType ends up as the string "1" and
        // clientVersion is the package name again.
        JSONObject jsonObject = baseJsonString(bean.getPackageName());
        jsonObject.put("clientType","1");
        jsonObject.put("clientVersion",bean.getPackageName());
        JSONObject jsonObjectParam;
        // A type outside 1 to 27 matches no case and returns only the client fields. The bean's
        // getters serve as generic slots whose key depends on the case: getCode becomes code in 2,
        // 12 and 23, age in 6 and 13, dateType in 7 to 9, exchaType in 10, vipId in 25 and
        // barbieId in 26.
        switch (bean.getType()) {
            case 1: // 手机登录
                jsonObjectParam = new JSONObject();
                jsonObjectParam.put("phone", bean.getName());
                jsonObjectParam.put("password", bean.getPass());
                jsonObject.put("phoneLoginVo", jsonObjectParam);
                break;
            case 2:
                jsonObject.put("code", bean.getCode());
                jsonObject.put("phone", bean.getName());
                jsonObject.put("pwd", bean.getPass());
                jsonObject.put("addressCode", bean.getAddressCode());
                break;
            case 3:
                // In this case code comes from getAddressCode, not getCode.
                jsonObject.put("code", bean.getAddressCode());
                jsonObject.put("lat", bean.getLat());
                jsonObject.put("lng", bean.getLng());
                break;
            case 4:
                jsonObject.put("limit", bean.getLimit());
                jsonObject.put("page", bean.getPage());
                break;
            case 5:
                // The notice id is carried in the page slot.
                jsonObject.put("noticeId", bean.getPage());
                break;
            case 6: // 认证信息
                // The login getters are reused here: the open id fills blImageUrl, the login name
                // fills businessLicense, the city fills compName and the head getter fills
                // compFaren, while getPass fills phone.
                jsonObject.put("age", bean.getCode());
                jsonObject.put("blImageUrl", bean.getWxLoginOpenId());
                jsonObject.put("businessLicense", bean.getWxLoginName());
                jsonObject.put("compName", bean.getWxLoginCity());
                jsonObject.put("compFaren", bean.getWxLoginHead());
                jsonObject.put("name", bean.getName());
                jsonObject.put("phone", bean.getPass());
                break;
                case 7:
                jsonObject.put("limit", bean.getLimit());
                jsonObject.put("page", bean.getPage());
                jsonObject.put("dateType", bean.getCode());
                break;
            case 8:
                jsonObject.put("dateType", bean.getCode());
                break;
            case 9:
                jsonObject.put("limit", bean.getLimit());
                jsonObject.put("page", bean.getPage());
                jsonObject.put("dateType", bean.getCode());
                jsonObject.put("userId", bean.getPass());
                break;
            case 10:
                jsonObject.put("limit", bean.getLimit());
                jsonObject.put("page", bean.getPage());
                jsonObject.put("exchaType", bean.getCode());
                break;
            case 11:
                jsonObject.put("money", bean.getLimit());
                break;
            case 12:
                jsonObject.put("code", bean.getCode());
                break;
            case 13:
                if (!TextUtils.isEmpty(""+bean.getPage())) {
                    jsonObject.put("industry", bean.getPage());
                }

                // Each field below is added only when TextUtils.isEmpty finds it neither null nor
                // zero-length, so a blank value leaves its key out; id is put without a check.
                if (!TextUtils.isEmpty(bean.getPass())) {
                    jsonObject.put("hobbies", bean.getPass());
                }
                if (!TextUtils.isEmpty(bean.getWxLoginHead())) {
                    jsonObject.put("headPortrait", bean.getWxLoginHead());
                }
                if (!TextUtils.isEmpty(bean.getWxLoginCity())) {
                    jsonObject.put("region", bean.getWxLoginCity());
                }
                if (!TextUtils.isEmpty(bean.getWxLoginSex())) {
                    jsonObject.put("sex", bean.getWxLoginSex());
                }
                jsonObject.put("id", bean.getWxLoginUnionId());
                if (!TextUtils.isEmpty(bean.getCode())) {
                    jsonObject.put("age", bean.getCode());
                }
                if (!TextUtils.isEmpty(bean.getWxLoginName())) {
                    jsonObject.put("name", bean.getWxLoginName());
                }
                if (!TextUtils.isEmpty(bean.getWxLoginOpenId())) {
                    jsonObject.put("intro", bean.getWxLoginOpenId());
                }
                break;
            case 14:
                // barbieId comes from the limit slot in cases 14, 15, 17 and 18, but from getCode
                // in case 26.
                jsonObject.put("barbieId", bean.getLimit());
                break;
            case 15:
                jsonObject.put("barbieId", bean.getLimit());
                jsonObject.put("content", bean.getPass());
                break;
            case 16:
                JSONArray array = new JSONArray();
                // getPaths must not be null here or in case 27; each path becomes one array
                // element, in list order.
                for (String s : bean.getPaths()) {
                    array.put(s);
                }
                jsonObject.put("url", array);
                break;
            case 17:
                jsonObject.put("barbieId", bean.getLimit());
                jsonObject.put("status",bean.getPage());
                break;
            case 18:
                jsonObject.put("barbieId", bean.getLimit());
                jsonObject.put("type", bean.getCode());
                break;
                case 19:
                jsonObject.put("addressCode", bean.getLimit());
                break;
            case 20: // 第三方登录
                // Third-party login nests its fields under wxLoginVo, as phone login nests under
                // phoneLoginVo; the other types put their fields at the top level.
                jsonObjectParam = new JSONObject();
                jsonObjectParam.put("city", bean.getWxLoginCity());
                jsonObjectParam.put("headimgurl", bean.getWxLoginHead());
                jsonObjectParam.put("nickname", bean.getWxLoginName());
                jsonObjectParam.put("openid", bean.getWxLoginOpenId());
                jsonObjectParam.put("sex", bean.getWxLoginSex());
                jsonObjectParam.put("unionid", bean.getWxLoginUnionId());
                jsonObjectParam.put("addressCode", bean.getAddressCode());
                jsonObject.put("wxLoginVo", jsonObjectParam);
                break;
            case 21:
                jsonObject.put("userId", bean.getWxLoginUnionId());
                break;
            case 22:
                jsonObject.put("dayNum", bean.getCode());
                jsonObject.put("money", bean.getName());
                jsonObject.put("vid", bean.getPass());
                break;
            case 23:
                jsonObject.put("code", bean.getCode());
                jsonObject.put("phone", bean.getName());
                // pwd is optional: a null or empty password leaves the key out, while code and
                // phone are always put.
                if (!TextUtils.isEmpty(bean.getPass())) {
                    jsonObject.put("pwd", bean.getPass());
                }
                break;
            case 24:
                jsonObject.put("address", bean.getCode());
                jsonObject.put("name", bean.getName());
                jsonObject.put("phone", bean.getPass());
                break;
            case 25:
                jsonObject.put("vipId", bean.getCode());
                break;
            case 26:
                jsonObject.put("barbieId", bean.getCode());
                jsonObject.put("limit", bean.getLimit());
                jsonObject.put("page", bean.getPage());
                break;
            case 27:
                JSONArray array1=new JSONArray();
                for (String s:bean.getPaths()){
                    array1.put(s);
                }
                jsonObject.put("userIds",array1);
                break;
        }
        return jsonObject;
    }

    /**
     * 获取json串
     */
    public static String JsonToString(RequestBean bean) {
        // Returns null when any put fails, so callers must handle a null body.
        try {
            return RequestJson(bean).toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Only RequestJson calls this, and it replaces both fields right afterwards.
     */
    private static JSONObject baseJsonString(String versionName){
        JSONObject object=new JSONObject();
        try {
            object.put("clientVersion",versionName);
            object.put("clientType",1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

}
