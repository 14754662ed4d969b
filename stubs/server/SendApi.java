// Part of the server replacement: sending red packets (value lists, new packets with their WeChat pay order, paid mark).
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class SendApi {
    /** The merchant of the WeChat pay orders and its signing key. */
    static final String MCH_ID = "1230000109";
    static final String PAY_KEY = "wanmiPayKey0123456789abcdefghijk";

    /** Price of one share in cents and the number of shares must be a multiple of, by kind (0 common, 1 gold, 2 silver). */
    private static final int[] PRICE = {10, 200, 20};
    private static final int[] STEP = {10, 1, 5};

    private static final Pattern MEDIA = Pattern.compile("(?:src|poster)='([^']*)'");

    /** True when the path names an object in this server's store. */
    private static boolean stored(Request r, String path) {
        return path.startsWith("/oss/") && r.store.object(Store.objectKey(path)) != null;
    }

    /** A value-list code sent as an id or as the item's name; 0 when absent or unknown. */
    static int code(Store store, int list, String text) {
        if (text == null || text.isEmpty()) {
            return 0;
        }
        if (text.matches("\\d+")) {
            return Integer.parseInt(text);
        }
        List<Store.Value> l = store.values.get(list);
        for (int i = 0; l != null && i < l.size(); i++) {
            if (l.get(i).name.equals(text)) {
                return l.get(i).id;
            }
        }
        return 0;
    }

    static String md5(String s) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder();
        for (byte b : d) {
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }

    /** A WeChat app-pay order: the fields PayReq needs, signed with the merchant key. */
    static JSONObject payOrder(Request r) throws Exception {
        String prepayId = "wx" + r.store.newSecret();
        String nonce = r.store.newSecret();
        String time = String.valueOf(System.currentTimeMillis() / 1000);
        String sign = md5("appid=" + r.store.wxAppId + "&noncestr=" + nonce + "&package=Sign=WXPay&partnerid="
                + MCH_ID + "&prepayid=" + prepayId + "&timestamp=" + time + "&key=" + PAY_KEY);
        JSONObject d = new JSONObject();
        d.put("appid", r.store.wxAppId);
        d.put("mch_id", MCH_ID);
        d.put("prepay_id", prepayId);
        d.put("nonce_str", nonce);
        d.put("timeStamp", time);
        d.put("sign_new", sign);
        return d;
    }

    /** Checks the packet of a sendPagApi body and fills p; returns the refusal, or null. */
    private static String read(Request r, JSONObject j, Store.RedPacket p) throws Exception {
        p.type = j.optInt("type", -1);
        p.number = j.optInt("number");
        p.money = j.optLong("money");
        if (j.optInt("userId") != r.user.id) {
            return "用户信息不符";
        }
        if (p.type < 0 || p.type > 2) {
            return "红包类型错误";
        }
        if (p.number <= 0 || p.number % STEP[p.type] != 0) {
            return "红包个数须为" + STEP[p.type] + "的倍数";
        }
        if (p.money != (long) p.number * PRICE[p.type]) {
            return "红包金额不符";
        }
        if (p.type == 0) {
            JSONObject o = j.getJSONObject("ordinaryBarbieVo");
            p.content = o.optString("content");
            JSONArray a = o.getJSONArray("imageUrls");
            for (int i = 0; i < a.length(); i++) {
                p.images.add(r.path(a.getString(i)));
                if (!stored(r, p.images.get(i))) {
                    return "图片未上传";
                }
            }
            if (p.images.isEmpty() || p.images.size() > 9) {
                return "请选择1至9张图片";
            }
        } else if (p.type == 2) {
            JSONObject o = j.getJSONObject("silverBarbieVo");
            p.content = o.optString("content");
            p.videoUrl = r.path(o.optString("videoUrl"));
            p.videoImgUrl = r.path(o.optString("videoImgUrl"));
            if (!stored(r, p.videoUrl) || !stored(r, p.videoImgUrl)) {
                return "视频未上传";
            }
        } else {
            JSONObject o = j.getJSONObject("goldBarbieVo");
            p.title = o.optString("goldTitle");
            p.titleUrl = r.path(o.optString("getGoldTitleUrl"));
            p.content = o.optString("content");
            if (p.title.trim().isEmpty()) {
                return "请设置标题";
            }
            if (!stored(r, p.titleUrl)) {
                return "标题图片未上传";
            }
            Matcher m = MEDIA.matcher(p.content);
            while (m.find()) {
                if (!stored(r, r.path(m.group(1)))) {
                    return "图文内容未上传";
                }
            }
        }
        if (p.content.trim().isEmpty()) {
            return "请输入内容";
        }
        JSONObject match = j.optJSONObject("barbieMatchVo");
        if (match == null) {
            match = new JSONObject();
        }
        // the packet lies at the chosen place, else where the sender is
        boolean placed = match.optDouble("lat", 0) != 0 || match.optDouble("lng", 0) != 0;
        JSONObject at = placed ? match : j;
        p.address = at.optString("address");
        p.lat = at.optDouble("lat", 0);
        p.lng = at.optDouble("lng", 0);
        p.areaCode = (int) match.optLong("areaCode");
        p.ageCode = code(r.store, 1002, match.optString("ageCode"));
        p.industryCode = code(r.store, 1001, match.optString("industryCode"));
        String sex = match.optString("sexCode");
        p.sexCode = sex.matches("[01]") ? Integer.parseInt(sex) : -1;
        p.hobbies = match.optString("hobysCode");
        p.linkUrl = match.optString("linkUrl");
        p.buttonTitle = match.optString("buttonTitle");
        return null;
    }

    static void register(AppServer s) {
        // Type 12: code "1000" interests, "1001" industries, "1002" age ranges.
        s.register("getValueByCode", false, new Handler() {
            @Override
            public Object handle(Request r) throws Exception {
                List<Store.Value> list = r.store.values.get(r.json.optInt("code"));
                if (list == null) {
                    return Request.fail("没有该类数据");
                }
                JSONArray a = new JSONArray();
                for (Store.Value v : list) {
                    JSONObject o = new JSONObject();
                    o.put("id", v.id);
                    o.put("name", v.name);
                    a.put(o);
                }
                return Request.ok(a);
            }
        });
        // Field wmBarbieVO: a new packet, kept unpaid until getRefreshRed; replies its WeChat pay order.
        s.register("sendPagApi", true, new Handler() {
            @Override
            public Object handle(Request r) throws Exception {
                Store.RedPacket p = new Store.RedPacket();
                String refusal = read(r, r.json, p);
                if (refusal != null) {
                    return Request.fail(refusal);
                }
                p.id = r.store.newId();
                p.userId = r.user.id;
                p.paid = false;
                p.createTime = System.currentTimeMillis();
                r.store.redPackets.add(p);
                JSONObject d = payOrder(r);
                d.put("barbieId", String.valueOf(p.id));
                return Request.ok(d);
            }
        });
        // Type 14: barbieId (limit); once WeChat Pay has confirmed its order, the sender's packet goes out.
        s.register("getRefreshRed", true, new Handler() {
            @Override
            public Object handle(Request r) throws Exception {
                int id = r.json.optInt("barbieId");
                for (Store.RedPacket p : r.store.redPackets) {
                    if (p.id == id && p.userId == r.user.id) {
                        if (!p.orderPaid) {
                            return Request.fail("订单未支付");
                        }
                        p.paid = true;
                        p.createTime = System.currentTimeMillis();
                        return Request.ok(String.format(Locale.US, "红包已发出，共%d个", p.number), null);
                    }
                }
                return Request.fail("红包不存在");
            }
        });
    }
}
