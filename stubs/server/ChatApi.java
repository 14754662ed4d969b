// Part of the server replacement: system notices with each user's read marks.
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

class ChatApi {

    static void register(AppServer s) {
        // Type 4: page (from 1) of limit notices, newest first; signFlag 1 = unread by this user.
        s.register("getNoticeList", true, new Handler() {
            @Override
            public Object handle(Request r) throws Exception {
                int limit = r.json.getInt("limit");
                int page = r.json.getInt("page");
                if (limit < 1 || page < 1) {
                    return Request.fail("参数错误");
                }
                List<Store.Notice> all = new ArrayList<Store.Notice>(r.store.notices);
                Collections.sort(all, new Comparator<Store.Notice>() {
                    @Override
                    public int compare(Store.Notice a, Store.Notice b) {
                        return Long.compare(b.time, a.time);
                    }
                });
                JSONArray a = new JSONArray();
                for (Store.Notice n : r.page(all)) {
                    JSONObject o = new JSONObject();
                    o.put("id", n.id);
                    o.put("type", n.type);
                    o.put("title", n.title);
                    o.put("content", n.content);
                    o.put("createTime", Request.format("yyyy-MM-dd HH:mm:ss", n.time));
                    o.put("signFlag", n.readBy.contains(r.user.id) ? 0 : 1);
                    a.put(o);
                }
                return Request.ok(a);
            }
        });
        // Type 5: the user has read notice noticeId.
        s.register("getNoticeRead", true, new Handler() {
            @Override
            public Object handle(Request r) throws Exception {
                int id = r.json.getInt("noticeId");
                for (Store.Notice n : r.store.notices) {
                    if (n.id == id) {
                        n.readBy.add(r.user.id);
                        return Request.ok(null);
                    }
                }
                return Request.fail("通知不存在");
            }
        });
    }
}
