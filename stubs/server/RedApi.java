// Part of the server replacement: red packets near a place, grabbing, detail, comments, likes, grabbers.
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

class RedApi {
    /** How far a packet may lie from the asked place and still count as near. */
    static final double NEAR_KM = 20;

    /** Great-circle distance in km. */
    static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static boolean claimedBy(Store.RedPacket p, int userId) {
        for (Store.Claim c : p.claims) {
            if (c.userId == userId) {
                return true;
            }
        }
        return false;
    }

    /** Whether the user's profile meets each filter the packet sets (-1, 0 or "" = any; interests: one in common). */
    static boolean reaches(Store.RedPacket p, Store.User u) {
        if (p.sexCode != -1 && p.sexCode != u.sex || p.ageCode != 0 && p.ageCode != u.ageCode
                || p.industryCode != 0 && p.industryCode != u.industryCode) {
            return false;
        }
        if (p.hobbies.trim().isEmpty()) {
            return true;
        }
        for (String h : p.hobbies.split(",")) {
            if (h.trim().matches("\\d+") && u.hobbies.contains(Integer.parseInt(h.trim()))) {
                return true;
            }
        }
        return false;
    }

    static Store.RedPacket packet(Store store, int id) {
        for (Store.RedPacket p : store.redPackets) {
            if (p.id == id) {
                return p;
            }
        }
        return null;
    }

    /** A share of what is left: random up to twice the mean, a cent at least for each share after it. */
    static long share(Store.RedPacket p) {
        int left = p.number - p.claims.size();
        long rest = p.moneyLeft();
        if (left == 1) {
            return rest;
        }
        long max = Math.min(rest * 2 / left, rest - (left - 1));
        return 1 + ThreadLocalRandom.current().nextLong(Math.max(1, max));
    }

    static <T> List<T> newestFirst(List<T> newestLast) {
        List<T> all = new ArrayList<T>(newestLast);
        Collections.reverse(all);
        return all;
    }

    static void register(AppServer s) {
        // Type 3: code (adCode), lat, lng. Paid packets with shares left that the user has not
        // grabbed and whose filters the user meets, put in that area or lying near, newest first.
        s.register("getNearRed", true, new Handler() {
            @Override
            public Object handle(Request r) throws Exception {
                int code = r.json.optInt("code");
                double lat = r.json.optDouble("lat", 0);
                double lng = r.json.optDouble("lng", 0);
                List<Store.RedPacket> near = new ArrayList<Store.RedPacket>();
                for (Store.RedPacket p : r.store.redPackets) {
                    if (!p.paid || p.claims.size() >= p.number || claimedBy(p, r.user.id) || !reaches(p, r.user)) {
                        continue;
                    }
                    if ((code != 0 && p.areaCode == code) || km(lat, lng, p.lat, p.lng) <= NEAR_KM) {
                        near.add(p);
                    }
                }
                Collections.sort(near, new Comparator<Store.RedPacket>() {
                    @Override
                    public int compare(Store.RedPacket a, Store.RedPacket b) {
                        return Long.compare(b.createTime, a.createTime);
                    }
                });
                JSONArray a = new JSONArray();
                for (Store.RedPacket p : near) {
                    Store.User u = r.store.user(p.userId);
                    JSONObject o = new JSONObject();
                    o.put("id", p.id);
                    o.put("type", p.type);
                    o.put("userId", p.userId);
                    o.put("name", u == null ? "" : u.name);
                    o.put("headPortrait", u == null ? "" : r.url(u.headPortrait));
                    a.put(o);
                }
                return Request.ok(a);
            }
        });
        // Type 18: barbieId, type. The user's share, once per user, added to the balance.
        s.register("getMoneyInPag", true, new Handler() {
            @Override
            public Object handle(Request r) throws Exception {
                Store.RedPacket p = packet(r.store, r.json.optInt("barbieId"));
                if (p == null || !p.paid) {
                    return Request.fail("红包不存在");
                }
                if (!reaches(p, r.user)) {
                    return Request.fail("您不在该红包的领取范围内");
                }
                if (claimedBy(p, r.user.id)) {
                    return Request.fail("您已经领过这个红包了");
                }
                if (p.claims.size() >= p.number) {
                    return Request.fail("红包已被抢完");
                }
                Store.Claim c = new Store.Claim();
                c.userId = r.user.id;
                c.money = share(p);
                c.time = System.currentTimeMillis();
                p.claims.add(c);
                r.user.balance += c.money;
                return Request.ok("领取成功", Request.yuan(c.money));
            }
        });
        // Type 14: barbieId. greatFlag 1 while the user may still like it, 0 once liked.
        s.register("getRedDetail", true, new Handler() {
            @Override
            public Object handle(Request r) throws Exception {
                Store.RedPacket p = packet(r.store, r.json.optInt("barbieId"));
                if (p == null) {
                    return Request.fail("红包不存在");
                }
                Store.User u = r.store.user(p.userId);
                JSONObject d = new JSONObject();
                d.put("userImage", u == null ? "" : r.url(u.headPortrait));
                d.put("userName", u == null ? "" : u.name);
                d.put("userId", u == null ? "" : "" + u.id);
                long mine = 0;
                JSONArray heads = new JSONArray();
                for (Store.Claim c : newestFirst(p.claims)) {
                    Store.User cu = r.store.user(c.userId);
                    heads.put(cu == null ? "" : r.url(cu.headPortrait));
                    mine = c.userId == r.user.id ? c.money : mine;
                }
                d.put("recordMoney", Request.yuan(mine));
                d.put("greatFlag", p.likes.contains(r.user.id) ? 0 : 1);
                d.put("claimImage", heads);
                d.put("type", p.type);
                // the article's media are kept as paths of this server
                d.put("content", p.content.replace("='/oss/", "='" + r.base + "/oss/"));
                JSONArray files = new JSONArray();
                for (String f : p.type == 2 ? Collections.singletonList(p.videoUrl) : p.images) {
                    files.put(r.url(f));
                }
                d.put("fileUrl", files);
                d.put("videoImgUrl", r.url(p.videoImgUrl));
                return Request.ok(d);
            }
        });
        // Type 26: barbieId, limit, page. Comments, newest first.
        s.register("getRedDiscuss", true, new Handler() {
            @Override
            public Object handle(Request r) throws Exception {
                Store.RedPacket p = packet(r.store, r.json.optInt("barbieId"));
                if (p == null) {
                    return Request.fail("红包不存在");
                }
                JSONArray a = new JSONArray();
                for (Store.Comment c : r.page(newestFirst(p.comments))) {
                    Store.User u = r.store.user(c.userId);
                    JSONObject o = new JSONObject();
                    o.put("id", "" + c.id);
                    o.put("userId", "" + c.userId);
                    o.put("userName", u == null ? "" : u.name);
                    o.put("image", u == null ? "" : r.url(u.headPortrait));
                    o.put("content", c.content);
                    o.put("createTime", Request.format("yyyy-MM-dd HH:mm", c.time));
                    o.put("greats", c.likes.size());
                    a.put(o);
                }
                return Request.ok(a);
            }
        });
        // Type 15: barbieId, content.
        s.register("getSendComment", true, new Handler() {
            @Override
            public Object handle(Request r) throws Exception {
                Store.RedPacket p = packet(r.store, r.json.optInt("barbieId"));
                String text = r.json.optString("content").trim();
                if (p == null) {
                    return Request.fail("红包不存在");
                }
                if (text.isEmpty()) {
                    return Request.fail("评论内容不能为空");
                }
                Store.Comment c = new Store.Comment();
                c.id = r.store.newId();
                c.userId = r.user.id;
                c.content = text;
                c.time = System.currentTimeMillis();
                p.comments.add(c);
                return Request.ok("评论成功", null);
            }
        });
        // Type 17: barbieId, status: 0 likes, 1 takes the like back (the detail's greatFlag).
        s.register("getLikeOrNot", true, new Handler() {
            @Override
            public Object handle(Request r) throws Exception {
                Store.RedPacket p = packet(r.store, r.json.optInt("barbieId"));
                if (p == null) {
                    return Request.fail("红包不存在");
                }
                if (r.json.optInt("status") == 0) {
                    p.likes.add(r.user.id);
                } else {
                    p.likes.remove(r.user.id);
                }
                return Request.ok(null);
            }
        });
        // Type 26: barbieId, limit, page. Who grabbed it, newest first.
        s.register("getRobDetail", true, new Handler() {
            @Override
            public Object handle(Request r) throws Exception {
                Store.RedPacket p = packet(r.store, r.json.optInt("barbieId"));
                if (p == null) {
                    return Request.fail("红包不存在");
                }
                JSONArray a = new JSONArray();
                for (Store.Claim c : r.page(newestFirst(p.claims))) {
                    Store.User u = r.store.user(c.userId);
                    JSONObject o = new JSONObject();
                    o.put("userId", "" + c.userId);
                    o.put("userName", u == null ? "" : u.name);
                    o.put("imageUrl", u == null ? "" : r.url(u.headPortrait));
                    o.put("createTime", Request.format("yyyy-MM-dd HH:mm", c.time));
                    a.put(o);
                }
                JSONObject d = new JSONObject();
                d.put("records", a);
                return Request.ok(d);
            }
        });
    }
}
