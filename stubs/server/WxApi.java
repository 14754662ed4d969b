// Part of the server replacement: a plain stand-in for WeChat's web sign-in API (sns/oauth2/access_token, sns/userinfo).
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * A code from Store.wxCode (what the WeChat app hands to the app) is traded once for an access
 * token, which then reads the account's public profile. Errors use WeChat's errcode/errmsg form.
 */
class WxApi {

    static JSONObject answer(Store store, String path, Map<String, String> q, String base) {
        try {
            if (path.equals("/sns/oauth2/access_token")) {
                if (!store.wxAppId.equals(q.get("appid")) || !store.wxAppSecret.equals(q.get("secret"))) {
                    return error(40013, "invalid appid");
                }
                if (!"authorization_code".equals(q.get("grant_type"))) {
                    return error(40002, "invalid grant_type");
                }
                String openid = store.wxCodes.remove(q.get("code"));
                if (openid == null) {
                    return error(40029, "invalid code");
                }
                String token = store.newSecret();
                store.wxTokens.put(token, openid);
                JSONObject o = new JSONObject();
                o.put("access_token", token);
                o.put("expires_in", 7200);
                // This refresh token is never stored, so unlike WeChat's it can't later renew the
                // access token.
                o.put("refresh_token", store.newSecret());
                o.put("openid", openid);
                o.put("scope", "snsapi_userinfo");
                o.put("unionid", store.wxAccount(openid).unionid);
                return o;
            }
            if (path.equals("/sns/userinfo")) {
                String openid = store.wxTokens.get(q.get("access_token"));
                if (openid == null || !openid.equals(q.get("openid"))) {
                    return error(40001, "invalid credential, access_token is invalid or not latest");
                }
                Store.WxAccount w = store.wxAccount(openid);
                JSONObject o = new JSONObject();
                o.put("openid", w.openid);
                o.put("nickname", w.nickname);
                o.put("sex", w.sex);
                o.put("province", w.province);
                o.put("city", w.city);
                o.put("country", w.country);
                o.put("headimgurl", w.headimgurl.startsWith("/") ? base + w.headimgurl : w.headimgurl);
                // Always empty here, where WeChat lists the user's privileges.
                o.put("privilege", new JSONArray());
                o.put("unionid", w.unionid);
                return o;
            }
            // Any other path gives null, including WeChat's refresh_token and auth endpoints.
            return null;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject error(int code, String message) throws JSONException {
        JSONObject o = new JSONObject();
        o.put("errcode", code);
        o.put("errmsg", message);
        return o;
    }
}
