// Part of the server replacement: one decrypted API request and the helpers that build replies.
package server;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Request {
    public static final int OK = 1000;
    public static final int FAIL = 1001;
    public static final int EXPIRED = 1111;

    /** Endpoint name, the last path segment. */
    public final String name;
    /** The decrypted body; empty when the request carried none. */
    public final JSONObject json;
    /** Every form or query field as sent. */
    public final Map<String, String> form;
    public final String token;
    /** The user of the token, or null. */
    public final Store.User user;
    public final Store store;
    /** "http://host:port" as the client addressed the server. */
    public final String base;

    Request(String name, JSONObject json, Map<String, String> form, String token, Store store, String base) {
        this.name = name;
        this.json = json;
        this.form = form;
        this.token = token;
        this.store = store;
        this.base = base;
        this.user = store.userOfToken(token);
    }

    /** Turns a path kept in the data ("/oss/...") into a full URL; full URLs and "" stay. */
    public String url(String path) {
        if (path == null) {
            return "";
        }
        return path.startsWith("/") ? base + path : path;
    }

    /** A URL of this server's object store as the path kept in the data ("/oss/..."); other text stays. */
    public String path(String url) {
        return url.startsWith(base + "/oss/") ? url.substring(base.length()) : url;
    }

    /** One page of the list (fields page from 1 and limit). */
    public <T> List<T> page(List<T> all) {
        int limit = Math.max(1, json.optInt("limit", 10));
        int from = (Math.max(1, json.optInt("page", 1)) - 1) * limit;
        return from >= all.size() ? new ArrayList<T>() : all.subList(from, Math.min(all.size(), from + limit));
    }

    public static String format(String pattern, long time) {
        return new SimpleDateFormat(pattern).format(new Date(time));
    }

    public static JSONObject ok(Object data) {
        return reply(OK, "成功", data);
    }

    public static JSONObject ok(String message, Object data) {
        return reply(OK, message, data);
    }

    public static JSONObject fail(String message) {
        return reply(FAIL, message, null);
    }

    public static JSONObject expired() {
        return reply(EXPIRED, "授权已过期", null);
    }

    public static JSONObject reply(int status, String message, Object data) {
        JSONObject o = new JSONObject();
        try {
            o.put("status", status);
            o.put("message", message);
            o.put("data", data == null ? JSONObject.NULL : data);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return o;
    }

    /** Cents as yuan; a Double is always written with a decimal point. */
    public static double yuan(long cents) {
        return cents / 100.0;
    }

    /** Cents as yuan text with two decimals, for fields the app reads as strings. */
    public static String yuanText(long cents) {
        return String.format(Locale.US, "%.2f", cents / 100.0);
    }

    /** Plain content (an image, a page, a file) instead of a JSON reply. */
    public static class Raw {
        public final String type;
        public final byte[] bytes;

        public Raw(String type, byte[] bytes) {
            this.type = type;
            this.bytes = bytes;
        }
    }
}
