// Part of the server replacement: the Mine tab (sent packets, grabs, wallet and withdrawals, records, income, VIP).
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class MineApi {
    static final long DAY = 86400000L;

    /** Start of the period of a dateType: "1" the last day, "2" the last 7 days, "3" the last 30; -1 if none. */
    static long since(String dateType) {
        int days = "1".equals(dateType) ? 1 : "2".equals(dateType) ? 7 : "3".equals(dateType) ? 30 : 0;
        return days == 0 ? -1 : System.currentTimeMillis() - days * DAY;
    }

    /** A user is a shop once its newest shop application passed. */
    static boolean isShop(Store store, int userId) {
        Store.Application a = ShareApi.latest(store, userId, "shop");
        return a != null && a.status == 1;
    }

    /** The shops (or the ordinary users) that came in under the user. */
    static List<Store.User> under(Store store, int userId, boolean shops) {
        List<Store.User> list = new ArrayList<Store.User>();
        for (Store.User u : store.users.values()) {
            if (u.parentId == userId && isShop(store, u.id) == shops) {
                list.add(u);
            }
        }
        return list;
    }

    /** Income of the user since the time, from one user (0: from anyone). */
    static long income(Store store, int userId, long since, int fromUserId) {
        long sum = 0;
        for (Store.Income in : store.incomes) {
            if (in.userId == userId && in.time >= since && (fromUserId == 0 || in.fromUserId == fromUserId)) {
                sum += in.money;
            }
        }
        return sum;
    }

    /** The user's grabs, newest first, each as its packet and claim. */
    static List<Object[]> grabs(Store store, int userId) {
        List<Object[]> list = new ArrayList<Object[]>();
        for (Store.RedPacket p : store.redPackets) {
            for (Store.Claim c : p.claims) {
                if (c.userId == userId) {
                    list.add(new Object[]{p, c});
                }
            }
        }
        Collections.sort(list, new Comparator<Object[]>() {
            @Override
            public int compare(Object[] a, Object[] b) {
                return Long.compare(((Store.Claim) b[1]).time, ((Store.Claim) a[1]).time);
            }
        });
        return list;
    }

    /** Income rows (the app's HandShopBean fields), largest first. */
    static JSONArray rows(Request r, Map<Integer, Long> sums, Map<Integer, JSONObject> rows) throws Exception {
        List<Integer> keys = new ArrayList<Integer>(sums.keySet());
        final Map<Integer, Long> s = sums;
        Collections.sort(keys, new Comparator<Integer>() {
            @Override
            public int compare(Integer a, Integer b) {
                return Long.compare(s.get(b), s.get(a));
            }
        });
        JSONArray a = new JSONArray();
        for (Integer k : r.page(keys)) {
            a.put(rows.get(k).put("incomeMoney", Request.yuanText(sums.get(k))));
        }
        return a;
    }

    static JSONObject row(Request r, Store.User u, int incomeType) throws Exception {
        JSONObject o = new JSONObject();
        o.put("userId", u.id);
        o.put("incomeType", incomeType);
        o.put("imageUrl", r.url(u.headPortrait));
        o.put("userName", u.name);
        return o;
    }

    static void register(AppServer s) {
        // Type 4: the user's paid packets, newest first.
        s.register("getSendsData", true, new Handler() {
            @Override
            public Object handle(Request r) throws Exception {
                List<Store.RedPacket> list = new ArrayList<Store.RedPacket>();
                for (Store.RedPacket p : r.store.redPackets) {
                    if (p.userId == r.user.id && p.paid) {
                        list.add(p);
                    }
                }
                Collections.sort(list, new Comparator<Store.RedPacket>() {
                    @Override
                    public int compare(Store.RedPacket a, Store.RedPacket b) {
                        return Long.compare(b.createTime, a.createTime);
                    }
                });
                JSONArray a = new JSONArray();
                for (Store.RedPacket p : r.page(list)) {
                    String cover = p.type == 1 ? p.titleUrl : p.type == 2 ? p.videoImgUrl
                            : p.images.isEmpty() ? "" : p.images.get(0);
                    JSONObject o = new JSONObject();
                    o.put("id", p.id);
                    o.put("barbieType", p.type);
                    o.put("content", p.type == 1 ? p.title : p.content);
                    o.put("fileNum", p.images.size() + (p.videoUrl.isEmpty() ? 0 : 1));
                    o.put("fileUrl", r.url(cover));
                    o.put("createTimeYear", Request.format("yyyy", p.createTime));
                    o.put("createTime", Request.format("M-d", p.createTime));
                    a.put(o);
                }
                return Request.ok(a);
            }
        });
        // Type 4: the user's grabs, newest first; money in yuan as a decimal number.
        s.register("getRedRecord", true, new Handler() {
            @Override
            public Object handle(Request r) throws Exception {
                JSONArray a = new JSONArray();
                for (Object[] g : r.page(grabs(r.store, r.user.id))) {
                    Store.RedPacket p = (Store.RedPacket) g[0];
                    long time = ((Store.Claim) g[1]).time;
                    JSONObject o = new JSONObject();
                    o.put("id", p.id);
                    o.put("barbieType", p.type);
                    o.put("money", Request.yuan(((Store.Claim) g[1]).money));
                    o.put("createTimeYear", Request.format("yyyy", time));
                    o.put("createTimeMonth", Request.format("M", time));
                    o.put("createTimeDay", Request.format("dd", time));
                    o.put("createTime", Request.format("HH:mm", time));
                    a.put(o);
                }
                return Request.ok(a);
            }
        });
        s.register("getMyMoney", true, new Handler() {
            @Override
            public Object handle(Request r) throws Exception {
                return Request.ok(Request.yuanText(r.user.balance));
            }
        });
        // Type 11: money in cents, taken from the balance at once; the transfer waits (status 0).
        s.register("getCashMoney", true, new Handler() {
            @Override
            public Object handle(Request r) throws Exception {
                long money = r.json.getLong("money");
                if (money <= 0) {
                    return Request.fail("提现金额有误");
                } else if (money > r.user.balance) {
                    return Request.fail("余额不足");
                }
                r.user.balance -= money;
                Store.Withdrawal w = new Store.Withdrawal();
                w.id = r.store.newId();
                w.userId = r.user.id;
                w.money = money;
                w.time = System.currentTimeMillis();
                r.store.withdrawals.add(w);
                return Request.ok("提现申请已提交", null);
            }
        });
        // Type 10: exchaType "0" grabs, "1" withdrawals, newest first.
        s.register("getExchangeRecords", true, new Handler() {
            @Override
            public Object handle(Request r) throws Exception {
                String type = r.json.optString("exchaType");
                List<long[]> list = new ArrayList<long[]>();
                if (type.equals("0")) {
                    for (Object[] g : grabs(r.store, r.user.id)) {
                        list.add(new long[]{((Store.Claim) g[1]).money, ((Store.Claim) g[1]).time});
                    }
                } else if (type.equals("1")) {
                    for (Store.Withdrawal w : r.store.withdrawals) {
                        if (w.userId == r.user.id) {
                            list.add(new long[]{w.money, w.time});
                        }
                    }
                    Collections.sort(list, new Comparator<long[]>() {
                        @Override
                        public int compare(long[] a, long[] b) {
                            return Long.compare(b[1], a[1]);
                        }
                    });
                } else {
                    return Request.fail("参数错误");
                }
                JSONArray a = new JSONArray();
                for (long[] e : r.page(list)) {
                    JSONObject o = new JSONObject();
                    o.put("type", Integer.parseInt(type));
                    o.put("money", Request.yuanText(e[0]));
                    o.put("createTime", Request.format("yyyy-MM-dd HH:mm", e[1]));
                    a.put(o);
                }
                return Request.ok(a);
            }
        });
        s.register("getIncomeCount", true, new Handler() {
            @Override
            public Object handle(Request r) throws Exception {
                JSONObject d = new JSONObject();
                d.put("countAll", Request.yuanText(income(r.store, r.user.id, 0, 0)));
                d.put("countDay", Request.yuanText(income(r.store, r.user.id, since("1"), 0)));
                d.put("countYearWeek", Request.yuanText(income(r.store, r.user.id, since("2"), 0)));
                d.put("countMonth", Request.yuanText(income(r.store, r.user.id, since("3"), 0)));
                d.put("subVipNum", under(r.store, r.user.id, true).size());
                d.put("subOrdNum", under(r.store, r.user.id, false).size());
                return Request.ok(d);
            }
        });
        // Type 8: shops and ordinary users that came in under the user within the period.
        s.register("getPeopleAdd", true, new Handler() {
            @Override
            public Object handle(Request r) throws Exception {
                long since = since(r.json.optString("dateType"));
                if (since < 0) {
                    return Request.fail("参数错误");
                }
                int[] n = new int[2];
                for (int k = 0; k < 2; k++) {
                    for (Store.User u : under(r.store, r.user.id, k == 0)) {
                        n[k] += u.createTime >= since ? 1 : 0;
                    }
                }
                JSONObject d = new JSONObject();
                d.put("cooperNum", n[0]);
                d.put("ordNum", n[1]);
                return Request.ok(d);
            }
        });
        // Type 9: income from ordinary users within the period, by user; with userId, that of a
        // shop under the user.
        s.register("getUserAndIncome", true, new Handler() {
            @Override
            public Object handle(Request r) throws Exception {
                long since = since(r.json.optString("dateType"));
                Store.User owner = r.user;
                if (r.json.optInt("userId") != 0) {
                    owner = r.store.user(r.json.optInt("userId"));
                    if (owner == null || owner.parentId != r.user.id) {
                        return Request.fail("无权查看该商家");
                    }
                }
                if (since < 0) {
                    return Request.fail("参数错误");
                }
                Map<Integer, Long> sums = new LinkedHashMap<Integer, Long>();
                Map<Integer, JSONObject> rows = new LinkedHashMap<Integer, JSONObject>();
                for (Store.Income in : r.store.incomes) {
                    Store.User from = r.store.user(in.fromUserId);
                    if (in.userId == owner.id && in.type == 2 && in.time >= since && from != null) {
                        Long sum = sums.get(from.id);
                        sums.put(from.id, (sum == null ? 0 : sum) + in.money);
                        rows.put(from.id, row(r, from, 2));
                    }
                }
                return Request.ok(rows(r, sums, rows));
            }
        });
        // Type 7: income within the period, by the region it arose in.
        s.register("getAreaIncome", true, new Handler() {
            @Override
            public Object handle(Request r) throws Exception {
                long since = since(r.json.optString("dateType"));
                if (since < 0) {
                    return Request.fail("参数错误");
                }
                Map<Integer, Long> sums = new LinkedHashMap<Integer, Long>();
                Map<Integer, JSONObject> rows = new LinkedHashMap<Integer, JSONObject>();
                for (Store.Income in : r.store.incomes) {
                    if (in.userId == r.user.id && in.time >= since) {
                        Store.Region g = r.store.region(in.areaCode);
                        Long sum = sums.get(in.areaCode);
                        sums.put(in.areaCode, (sum == null ? 0 : sum) + in.money);
                        JSONObject o = new JSONObject();
                        o.put("userId", in.areaCode);
                        o.put("incomeType", 0);
                        o.put("imageUrl", "");
                        o.put("userName", g == null ? "其他地区" : g.name);
                        rows.put(in.areaCode, o);
                    }
                }
                return Request.ok(rows(r, sums, rows));
            }
        });
        // Type 7: every shop under the user with its income to the user within the period.
        s.register("getHandShopIncome", true, new Handler() {
            @Override
            public Object handle(Request r) throws Exception {
                long since = since(r.json.optString("dateType"));
                if (since < 0) {
                    return Request.fail("参数错误");
                }
                Map<Integer, Long> sums = new LinkedHashMap<Integer, Long>();
                Map<Integer, JSONObject> rows = new LinkedHashMap<Integer, JSONObject>();
                for (Store.User u : under(r.store, r.user.id, true)) {
                    sums.put(u.id, income(r.store, r.user.id, since, u.id));
                    rows.put(u.id, row(r, u, 1).put("vipFlag", u.vipEnd > System.currentTimeMillis() ? "1" : "0"));
                }
                return Request.ok(rows(r, sums, rows));
            }
        });
        s.register("getVipInfo", true, new Handler() {
            @Override
            public Object handle(Request r) throws Exception {
                JSONArray a = new JSONArray();
                for (Store.VipPackage v : r.store.vipPackages) {
                    JSONObject o = new JSONObject();
                    o.put("id", v.id);
                    o.put("name", v.name);
                    o.put("daySum", v.daySum);
                    o.put("price", Request.yuanText(v.price));
                    o.put("discount", v.discount);
                    a.put(o);
                }
                return Request.ok(a);
            }
        });
        // Type 22: dayNum, money (yuan) and vid of a package; a new unpaid order and its WeChat pay fields.
        s.register("getChargeVip", true, new Handler() {
            @Override
            public Object handle(Request r) throws Exception {
                Store.VipPackage v = null;
                for (Store.VipPackage p : r.store.vipPackages) {
                    if (String.valueOf(p.id).equals(r.json.optString("vid"))) {
                        v = p;
                    }
                }
                if (v == null) {
                    return Request.fail("会员套餐不存在");
                } else if (!r.json.optString("dayNum").equals("" + v.daySum)
                        || !r.json.optString("money").equals(Request.yuanText(v.price))) {
                    return Request.fail("套餐已变更，请重新选择");
                }
                Store.VipOrder o = new Store.VipOrder();
                o.id = r.store.newId();
                o.userId = r.user.id;
                o.packageId = v.id;
                o.days = v.daySum;
                o.time = System.currentTimeMillis();
                JSONObject d = SendApi.payOrder(r);
                r.store.vipOrders.add(o);
                d.put("vipId", String.valueOf(o.id));
                return Request.ok(d);
            }
        });
        // Type 25: vipId of a paid order; adds its days to the user's VIP time.
        s.register("getVipUpdate", true, new Handler() {
            @Override
            public Object handle(Request r) throws Exception {
                for (Store.VipOrder o : r.store.vipOrders) {
                    if (String.valueOf(o.id).equals(r.json.optString("vipId")) && o.userId == r.user.id) {
                        if (!o.paid) {
                            return Request.fail("订单未支付");
                        } else if (o.done) {
                            return Request.fail("该订单已开通");
                        }
                        long now = System.currentTimeMillis();
                        r.user.vipEnd = Math.max(now, r.user.vipEnd) + o.days * DAY;
                        o.done = true;
                        return Request.ok("会员开通成功，剩余" + (r.user.vipEnd - now + DAY - 1) / DAY + "天", null);
                    }
                }
                return Request.fail("订单不存在");
            }
        });
    }
}
