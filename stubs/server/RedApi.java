// Part of the server replacement: red packets near a place (the app's home page).
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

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

    static void register(AppServer s) {
        // Type 3: code (adCode), lat, lng. Paid packets with shares left that the user has not
        // grabbed, put in that area or lying near, newest first.
        s.register("getNearRed", true, new Handler() {
            @Override
            public Object handle(Request r) throws Exception {
                int code = r.json.optInt("code");
                double lat = r.json.optDouble("lat", 0);
                double lng = r.json.optDouble("lng", 0);
                List<Store.RedPacket> near = new ArrayList<Store.RedPacket>();
                for (Store.RedPacket p : r.store.redPackets) {
                    if (!p.paid || p.claims.size() >= p.number || claimedBy(p, r.user.id)) {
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
    }
}
