// Part of the server replacement: the endpoints of the app's start (version, launches, regions, splash, agreement, about page).
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Locale;

class StartApi {

    static void register(AppServer s) {
        // The newest version and where its package lies.
        s.register("getCheckBate", false, new Handler() {
            @Override
            public Object handle(Request r) throws Exception {
                Store.Version v = r.store.version;
                byte[] file = r.store.object(Store.objectKey(v.file));
                JSONObject d = new JSONObject();
                d.put("versionCode", v.versionCode);
                d.put("version", v.version);
                d.put("content", v.content);
                d.put("size", String.format(Locale.US, "%.2f", (file == null ? 0 : file.length) / 1048576.0));
                d.put("objectKey", r.url(v.file));
                return Request.ok(d);
            }
        });
        // Counts the launches of a signed-in user.
        s.register("getLoginTimes", true, new Handler() {
            @Override
            public Object handle(Request r) throws Exception {
                r.user.loginTimes++;
                return Request.ok(r.user.loginTimes);
            }
        });
        s.register("getProvinceData", false, new Handler() {
            @Override
            public Object handle(Request r) throws Exception {
                JSONArray a = new JSONArray();
                for (Store.Region g : r.store.regions) {
                    JSONObject o = new JSONObject();
                    o.put("id", g.id);
                    o.put("code", g.code);
                    o.put("province", g.name);
                    o.put("father", g.father);
                    a.put(o);
                }
                return Request.ok(a);
            }
        });
        // The splash image itself (the app loads this URL into an ImageView).
        s.register("getIndexBg", false, new Handler() {
            @Override
            public Object handle(Request r) throws Exception {
                byte[] b = r.store.object(Store.objectKey(r.store.indexBg));
                return b == null ? null : new Request.Raw("image/png", b);
            }
        });
        page(s, "getUserProtocol", "/server/protocol.html");
        page(s, "getAboutWanMi", "/server/about.html");
    }

    // A plain HTML page of the server's data.
    private static void page(AppServer s, String name, final String file) {
        s.register(name, false, new Handler() {
            @Override
            public Object handle(Request r) throws Exception {
                InputStream in = StartApi.class.getResourceAsStream(file);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
                in.close();
                return new Request.Raw("text/html;charset=utf-8", out.toByteArray());
            }
        });
    }
}
