// Part of the server replacement: accounts (SMS codes, sign-in by phone or WeChat, register, password, phone binding, profiles).
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

class AccountApi {

    /** A user's profile as the app reads it; the phone only for the user's own. */
    static JSONObject profile(Request r, Store.User u, boolean own) throws Exception {
        JSONObject o = new JSONObject();
        o.put("id", u.id);
        o.put("name", u.name);
        o.put("headPortrait", r.url(u.headPortrait));
        o.put("sex", u.sex);
        o.put("region", u.region);
        o.put("industry", r.store.valueName(1001, u.industryCode));
        o.put("age", r.store.valueName(1002, u.ageCode));
        o.put("intro", u.intro);
        JSONArray hobbies = new JSONArray();
        for (int code : u.hobbies) {
            JSONObject h = new JSONObject();
            h.put("id", code);
            h.put("name", r.store.valueName(1000, code));
            hobbies.put(h);
        }
        o.put("hobbies", hobbies);
        if (own) {
            o.put("phone", u.phone);
        }
        return o;
    }

    static boolean isPhone(String phone) {
        return phone != null && phone.matches("1\\d{10}");
    }

    private static String badPassword(String pwd) {
        return pwd == null || pwd.length() < 6 ? "密码不能少于6位" : null;
    }

    private static JSONObject signedIn(Request r, Store.User u) throws Exception {
        JSONObject d = profile(r, u, true);
        d.put("token", r.store.login(u));
        d.put("userSig", u.userSig);
        return Request.ok("登录成功", d);
    }

    static void register(AppServer s) {
        // SMS code; type 0 reset password, 1 register, 2 bind (signed in).
        s.register("getPhoneCode", false, new Handler() {
            @Override
            public Object handle(Request r) throws Exception {
                String phone = r.json.optString("phone");
                int type = r.json.getInt("type");
                if (!isPhone(phone)) {
                    return Request.fail("手机号格式不正确");
                }
                Store.User owner = r.store.userByPhone(phone);
                if (type == 1 && owner != null) {
                    return Request.fail("该手机号已注册");
                } else if (type == 0 && owner == null) {
                    return Request.fail("该手机号未注册");
                } else if (type == 2) {
                    if (r.user == null) {
                        return Request.expired();
                    }
                    if (owner != null && owner != r.user) {
                        return Request.fail("该手机号已被其他账号绑定");
                    }
                } else if (type != 0 && type != 1) {
                    return Request.fail("参数错误");
                }
                r.store.sendCode(phone, type);
                return Request.ok("验证码已发送", null);
            }
        });
        // Type 1 sends phoneLoginVo, type 20 (WeChat) wxLoginVo.
        s.register("loginApi", false, new Handler() {
            @Override
            public Object handle(Request r) throws Exception {
                JSONObject p = r.json.optJSONObject("phoneLoginVo");
                if (p != null) {
                    Store.User u = r.store.userByPhone(p.optString("phone"));
                    if (u == null) {
                        return Request.fail("该手机号未注册");
                    }
                    if (u.password.isEmpty() || !u.password.equals(Store.hash(p.optString("password")))) {
                        return Request.fail("密码错误");
                    }
                    return signedIn(r, u);
                }
                JSONObject w = r.json.getJSONObject("wxLoginVo");
                String openid = w.optString("openid");
                if (openid.isEmpty()) {
                    return Request.fail("参数错误");
                }
                Store.User u = r.store.userByOpenid(openid);
                if (u == null) {
                    u = r.store.addUser();
                    u.openid = openid;
                    u.unionid = w.optString("unionid");
                    u.name = w.optString("nickname");
                    u.headPortrait = w.optString("headimgurl");
                    // WeChat: 1 man, 2 woman; here 1 man, 0 woman, 2 not set.
                    String sex = w.optString("sex");
                    u.sex = sex.equals("1") ? 1 : sex.equals("2") ? 0 : 2;
                    u.region = w.optString("city");
                    u.regionCode = w.optInt("addressCode");
                }
                return signedIn(r, u);
            }
        });
        s.register("registerPhone", false, new Handler() {
            @Override
            public Object handle(Request r) throws Exception {
                String phone = r.json.optString("phone");
                String pwd = r.json.optString("pwd");
                if (!isPhone(phone)) {
                    return Request.fail("手机号格式不正确");
                }
                if (badPassword(pwd) != null) {
                    return Request.fail(badPassword(pwd));
                }
                if (r.store.userByPhone(phone) != null) {
                    return Request.fail("该手机号已注册");
                }
                if (!r.store.useCode(phone, 1, r.json.optString("code"))) {
                    return Request.fail("验证码错误或已过期");
                }
                Store.User u = r.store.addUser();
                u.phone = phone;
                u.password = Store.hash(pwd);
                u.name = "用户" + phone.substring(7);
                u.regionCode = r.json.optInt("addressCode");
                u.region = r.store.cityName(u.regionCode);
                return Request.ok("注册成功", null);
            }
        });
        s.register("changePassword", false, new Handler() {
            @Override
            public Object handle(Request r) throws Exception {
                String phone = r.json.optString("phone");
                String pwd = r.json.optString("pwd");
                Store.User u = r.store.userByPhone(phone);
                if (u == null) {
                    return Request.fail("该手机号未注册");
                }
                if (badPassword(pwd) != null) {
                    return Request.fail(badPassword(pwd));
                }
                if (!r.store.useCode(phone, 0, r.json.optString("code"))) {
                    return Request.fail("验证码错误或已过期");
                }
                u.password = Store.hash(pwd);
                return Request.ok("密码修改成功", null);
            }
        });
        s.register("getBandPhone", true, new Handler() {
            @Override
            public Object handle(Request r) throws Exception {
                String phone = r.json.optString("phone");
                String pwd = r.json.optString("pwd");
                if (!isPhone(phone)) {
                    return Request.fail("手机号格式不正确");
                }
                Store.User owner = r.store.userByPhone(phone);
                if (owner != null && owner != r.user) {
                    return Request.fail("该手机号已被其他账号绑定");
                }
                if (!pwd.isEmpty() && badPassword(pwd) != null) {
                    return Request.fail(badPassword(pwd));
                }
                if (!r.store.useCode(phone, 2, r.json.optString("code"))) {
                    return Request.fail("验证码错误或已过期");
                }
                r.user.phone = phone;
                if (!pwd.isEmpty()) {
                    r.user.password = Store.hash(pwd);
                }
                return Request.ok("绑定成功", null);
            }
        });
        // Ends the session of the token; an unknown token has no session left to end.
        s.register("getLoginOut", false, new Handler() {
            @Override
            public Object handle(Request r) throws Exception {
                r.store.logout(r.token);
                return Request.ok("退出成功", null);
            }
        });
        // Another user's profile (userId), or several in the order asked (userIds).
        s.register("getCheckUserInfo", true, new Handler() {
            @Override
            public Object handle(Request r) throws Exception {
                JSONArray ids = r.json.optJSONArray("userIds");
                if (ids != null) {
                    JSONArray a = new JSONArray();
                    for (int i = 0; i < ids.length(); i++) {
                        Store.User u = r.store.user(ids.getInt(i));
                        if (u == null) {
                            return Request.fail("用户不存在");
                        }
                        a.put(profile(r, u, false));
                    }
                    return Request.ok(a);
                }
                Store.User u = r.store.user(r.json.getInt("userId"));
                return u == null ? Request.fail("用户不存在") : Request.ok(profile(r, u, false));
            }
        });
        s.register("getUserMessage", true, new Handler() {
            @Override
            public Object handle(Request r) throws Exception {
                return Request.ok(profile(r, r.user, true));
            }
        });
        // Whether the signed-in user has a phone and a password yet (the password itself stays here).
        s.register("getCheckPhone", true, new Handler() {
            @Override
            public Object handle(Request r) throws Exception {
                JSONObject d = new JSONObject();
                d.put("phone", r.user.phone);
                d.put("password", r.user.password.isEmpty() ? "" : "******");
                return Request.ok(d);
            }
        });
        // Type 13: the fields sent are changed; industry 0 keeps the old one.
        s.register("changeUserInfo", true, new Handler() {
            @Override
            public Object handle(Request r) throws Exception {
                Store.User u = r.user;
                String id = r.json.optString("id");
                if (!id.isEmpty() && !id.equals("" + u.id)) {
                    return Request.fail("参数错误");
                }
                int sex = r.json.optInt("sex", -1);
                int age = r.json.optInt("age", -1);
                int industry = r.json.optInt("industry");
                if (r.json.has("sex") && sex != 0 && sex != 1
                        || r.json.has("age") && r.store.valueName(1002, age).isEmpty()
                        || industry != 0 && r.store.valueName(1001, industry).isEmpty()) {
                    return Request.fail("参数错误");
                }
                List<Integer> hobbies = new ArrayList<Integer>();
                for (String h : r.json.optString("hobbies").split(",")) {
                    if (!h.trim().isEmpty()) {
                        int code = Integer.parseInt(h.trim());
                        if (r.store.valueName(1000, code).isEmpty()) {
                            return Request.fail("参数错误");
                        }
                        hobbies.add(code);
                    }
                }
                if (!r.json.optString("name").trim().isEmpty()) {
                    u.name = r.json.optString("name").trim();
                }
                if (r.json.has("sex")) {
                    u.sex = sex;
                }
                if (r.json.has("age")) {
                    u.ageCode = age;
                }
                if (industry != 0) {
                    u.industryCode = industry;
                }
                if (r.json.has("hobbies")) {
                    u.hobbies = hobbies;
                }
                if (r.json.has("headPortrait")) {
                    // an object of this server is kept as its path
                    String head = r.json.getString("headPortrait");
                    u.headPortrait = r.path(head);
                }
                if (r.json.has("region")) {
                    u.region = r.json.getString("region");
                }
                if (r.json.has("intro")) {
                    u.intro = r.json.getString("intro");
                }
                return Request.ok("修改成功", profile(r, u, true));
            }
        });
    }
}
