// Stand-in data for the AMap location and search services (not an SDK class): the places in places.json.
package com.amap.api;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Each place has name, city, district, address (formatted), lat, lng and adCode. The first place is
 * where the device is.
 */
public final class Places {

    private static List<JSONObject> places;
    /** Whether the device gets a fix; a test turns it off to play a device with location off. */
    public static boolean located = true;

    private Places() {
    }

    private static synchronized List<JSONObject> all() {
        if (places == null) {
            try (InputStream in = Places.class.getResourceAsStream("/com/amap/api/places.json")) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
                JSONArray array = new JSONObject(out.toString("UTF-8")).getJSONArray("places");
                List<JSONObject> list = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    list.add(array.getJSONObject(i));
                }
                places = list;
            } catch (IOException | JSONException e) {
                throw new IllegalStateException("places.json", e);
            }
        }
        return places;
    }

    public static JSONObject current() {
        return all().get(0);
    }

    public static JSONObject nearest(double lat, double lng) {
        JSONObject best = null;
        double bestD = Double.MAX_VALUE;
        for (JSONObject p : all()) {
            double dLat = p.optDouble("lat") - lat;
            double dLng = (p.optDouble("lng") - lng) * Math.cos(Math.toRadians(lat));
            double d = dLat * dLat + dLng * dLng;
            if (d < bestD) {
                bestD = d;
                best = p;
            }
        }
        return best;
    }

    /** Places whose city, district, name or address contain the keyword, or whose name the keyword contains. */
    public static List<JSONObject> match(String keyword, String city) {
        List<JSONObject> list = new ArrayList<>();
        if (keyword == null || keyword.trim().isEmpty()) {
            return list;
        }
        keyword = keyword.trim();
        for (JSONObject p : all()) {
            String name = p.optString("name");
            String text = p.optString("city") + p.optString("district") + name + p.optString("address");
            boolean inCity = city == null || city.isEmpty() || p.optString("city").contains(city)
                    || p.optString("adCode").equals(city);
            if (inCity && (text.contains(keyword) || keyword.contains(name))) {
                list.add(p);
            }
        }
        return list;
    }

    /** Service answers come later on the main thread. */
    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
