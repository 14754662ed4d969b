// Part of the server replacement: the share tab (ads by area, the agency intro, agency and shop applications).
package server;

import org.json.JSONArray;
import org.json.JSONObject;

class ShareApi {

    /** The user's newest application of the kind, or null. */
    static Store.Application latest(Store store, int userId, String kind) {
        Store.Application last = null;
        for (Store.Application a : store.applications) {
            if (a.userId == userId && a.kind.equals(kind)) {
                last = a;
            }
        }
        return last;
    }

    private static Store.Application add(Request r, String kind, String name, String phone, JSONObject details) {
        Store.Application a = new Store.Application();
        a.id = r.store.newId();
        a.userId = r.user.id;
        a.kind = kind;
        a.name = name;
        a.phone = phone;
        a.details = details;
        a.time = System.currentTimeMillis();
        r.store.applications.add(a);
        return a;
    }

    static void register(AppServer s) {
        // The ads of the area code the app sends (its located district).
        s.register("getAdPicture", true, new Handler() {
            @Override
            public Object handle(Request r) throws Exception {
                int code = r.json.getInt("addressCode");
                JSONArray a = new JSONArray();
                for (Store.Ad ad : r.store.ads) {
                    if (ad.areaCode == code) {
                        JSONObject o = new JSONObject();
                        o.put("imageUrl", r.url(ad.imageUrl));
                        o.put("imageLink", r.url(ad.imageLink));
                        a.put(o);
                    }
                }
                return Request.ok(a);
            }
        });
        s.register("getApplyIntro", true, new Handler() {
            @Override
            public Object handle(Request r) throws Exception {
                JSONObject d = new JSONObject();
                d.put("content", r.store.applyIntro);
                return Request.ok(d);
            }
        });
        // Agency application: area code (as text), name, phone.
        s.register("getApply", true, new Handler() {
            @Override
            public Object handle(Request r) throws Exception {
                String name = r.json.optString("name").trim();
                String phone = r.json.optString("phone").trim();
                Store.Region area = r.store.region(Integer.parseInt("0" + r.json.optString("address").trim()));
                if (name.isEmpty() || phone.isEmpty()) {
                    return Request.fail("请填写姓名和手机号");
                } else if (area == null) {
                    return Request.fail("请选择代理区域");
                }
                Store.Application last = latest(r.store, r.user.id, "agency");
                if (last != null && last.status == 0) {
                    return Request.fail("您的代理申请正在审核中");
                }
                JSONObject d = new JSONObject();
                d.put("areaCode", area.code);
                d.put("area", area.name);
                add(r, "agency", name, phone, d);
                return Request.ok("申请已提交", null);
            }
        });
        // Shop application state: 1 may apply (none yet, or refused), 2 passed (message: VIP days
        // left), 0 being checked.
        s.register("getApplyStatus", true, new Handler() {
            @Override
            public Object handle(Request r) throws Exception {
                Store.Application last = latest(r.store, r.user.id, "shop");
                if (last == null || last.status == 2) {
                    return Request.ok(1);
                } else if (last.status == 1) {
                    long left = Math.max(0, r.user.vipEnd - System.currentTimeMillis());
                    return Request.ok("" + (left + 86399999L) / 86400000L, 2);
                }
                return Request.ok("审核中", 0);
            }
        });
        s.register("getShopApply", true, new Handler() {
            @Override
            public Object handle(Request r) throws Exception {
                String name = r.json.optString("name").trim();
                String phone = r.json.optString("phone").trim();
                if (name.isEmpty() || phone.isEmpty()) {
                    return Request.fail("请填写姓名和手机号");
                }
                Store.Application last = latest(r.store, r.user.id, "shop");
                if (last != null && last.status != 2) {
                    return Request.fail(last.status == 0 ? "您的申请正在审核中" : "您已是合作商家");
                }
                JSONObject d = new JSONObject();
                for (String k : new String[]{"age", "compName", "compFaren", "businessLicense", "blImageUrl"}) {
                    d.put(k, r.json.optString(k));
                }
                add(r, "shop", name, phone, d);
                return Request.ok("申请已提交", null);
            }
        });
    }
}
