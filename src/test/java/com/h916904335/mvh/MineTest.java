/*
 * Drives the Mine tab and every screen it opens under Robolectric, against a test server whose
 * store each test reads and changes directly. Each test logs in a seed user, builds an activity,
 * then waits on screen text, toasts or dialogs while the app's requests finish. Clicks and pulls
 * idle the main looper so that work they post runs. Failures are forced by pointing the mvh.server
 * property at a dead port or at the server's /down path, and the tests check that lists drop their
 * old rows and load again. Started screens are checked through the intents Robolectric records,
 * without launching them.
 */
package com.h916904335.mvh;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.h916904335.mvh.ui.activity.ApplyMoneyActivity;
import com.h916904335.mvh.ui.activity.ExchangeRecordsActivity;
import com.h916904335.mvh.ui.activity.IncomeShowActivity;
import com.h916904335.mvh.ui.activity.IncomingActivity;
import com.h916904335.mvh.ui.activity.MainActivity;
import com.h916904335.mvh.ui.activity.MoneyBagActivity;
import com.h916904335.mvh.ui.activity.MySendsActivity;
import com.h916904335.mvh.ui.activity.RedRecordsActivity;
import com.h916904335.mvh.ui.activity.RobRedActivity;
import com.h916904335.mvh.ui.activity.SettingsActivity;
import com.h916904335.mvh.ui.activity.UserInfoActivity;
import com.h916904335.mvh.ui.activity.VipActivity;
import com.h916904335.mvh.ui.activity.WmShopActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;

import server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Mine tab: my packets, my grabs, wallet and withdrawal, records, income, VIP. */
@Config(qualifiers = "w400dp-h1600dp")
public class MineTest extends AppTest {
    /** Seed users: a boss with shops and users under him, and one of his ordinary users. */
    private static final int BOSS = 10601, XIAOYU = 10603;

    @Test
    public void mineTabShowsProfileAndOpensEachRow() {
        login(BOSS);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Child index 3 of the bottom bar is the tab under test; click idles the looper so the
        // fragment is in place before its user info row is read.
        click(((ViewGroup) main.findViewById(R.id.activity_main_BB_bottomMenu)).getChildAt(3));
        String s = texts(main.findViewById(R.id.fragment_mine_rl_userInfo));
        assertTrue(s, s.contains("林老板") && s.contains("万mi号: 10601"));

        // rows and screens are paired by index, so both arrays must keep the same length and
        // order; each click is matched against the next recorded intent, which that read also
        // removes from the queue.
        int[] rows = {R.id.fragment_mine_rl_userInfo, R.id.fragment_mine_rl_mySends, R.id.fragment_mine_rl_redRecords,
                R.id.fragment_mine_rl_vipInfo, R.id.fragment_mine_rl_moneyBag, R.id.fragment_mine_rl_incoming,
                R.id.fragment_mine_rl_settings};
        Class<?>[] screens = {UserInfoActivity.class, MySendsActivity.class, RedRecordsActivity.class, VipActivity.class,
                MoneyBagActivity.class, IncomingActivity.class, SettingsActivity.class};
        for (int i = 0; i < rows.length; i++) {
            main.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), nextIntent().getComponent().getClassName());
        }
    }

    @Test
    public void mySendsPageWithYearLabelsAndOpenDetail() {
        login(BOSS);
        final MySendsActivity a = Robolectric.buildActivity(MySendsActivity.class).setup().get();
        // The first page is in once this row's text shows; the assertions below pin which seed
        // packets are on it and which are not.
        waitText(a, "会员答谢");
        String s = screen(a);
        assertTrue(s, s.contains("林老板") && s.contains(a.getString(R.string.mysend_intro)));
        // 4 a page: the fifth is not there yet; the packet of last year carries its year
        assertTrue(s, s.contains("新品试吃，先到先得") && s.contains("去年的开业红包") && !s.contains("周年庆"));
        assertTrue(s, s.contains(lastYear()));

        View refresh = a.findViewById(R.id.activity_sends_srl_refresh);
        // A dy of -400 drags the finger upward, which the swipe layout takes as load more, so the
        // fifth packet should come in.
        pull(refresh, -400);
        waitText(a, "周年庆");

        // a new packet comes on top after a pull down; the older ones on the next page keep their year
        Store.RedPacket p = new Store.RedPacket();
        // The packet goes straight into the server's store with a fresh id, paid set and a current
        // createTime, so a refresh should list it first.
        p.id = server.store().newId();
        p.userId = BOSS;
        p.content = "今天新发的红包";
        p.paid = true;
        p.createTime = System.currentTimeMillis();
        server.store().redPackets.add(p);
        // Pulling down reloads from the first page, so the packet from last year, which was only
        // reached by load more, is gone until another load more brings it back with its year
        // label.
        pull(refresh, 400);
        waitText(a, "今天新发的红包");
        assertFalse(screen(a).contains("去年的开业红包"));
        pull(refresh, -400);
        waitText(a, "去年的开业红包");
        assertTrue(screen(a).contains(lastYear()));

        // item_sends_ll_item resolves to the first row, the packet just added, so the detail
        // intent must carry its id and the sendrecord origin.
        a.findViewById(R.id.item_sends_ll_item).performClick();
        Intent detail = nextIntent();
        assertEquals(RobRedActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(p.id, detail.getIntExtra("redId", 0));
        assertEquals("sendrecord", detail.getStringExtra("from"));
    }

    @Test
    public void mySendsLoadMoreOrRefreshThatFails() {
        login(BOSS);
        MySendsActivity a = Robolectric.buildActivity(MySendsActivity.class).setup().get();
        waitText(a, "会员答谢");
        View refresh = a.findViewById(R.id.activity_sends_srl_refresh);
        // A failed load more must toast service_error, and once back online the same pull must
        // still load, so a failure does not block the next attempt.
        offline(true);
        pull(refresh, -400);
        waitToast(a.getString(R.string.service_error));
        offline(false);
        pull(refresh, -400);
        waitText(a, "周年庆");
        // a refresh that fails leaves none of the old rows
        offline(true);
        // The toast is reset so waitToast sees this refresh's own error and not the one from the
        // load more above.
        ShadowToast.reset();
        pull(refresh, 400);
        waitToast(a.getString(R.string.service_error));
        assertFalse(screen(a).contains("会员答谢"));
    }

    @Test
    public void redRecordsListRefreshAndOpenDetail() {
        login(XIAOYU);
        final RedRecordsActivity a = Robolectric.buildActivity(RedRecordsActivity.class).setup().get();
        // Grab amounts print with one decimal, and an entry from last year carries its year.
        waitText(a, "+4.0");
        String s = screen(a);
        assertTrue(s, s.contains("+1.0") && s.contains("+2.0") && s.contains(lastYear()));

        // Money is kept in hundredths, as the withdrawal test shows (5000 is 50.00), so this claim
        // of 50 should show as "+0.5" after a refresh.
        Store.Claim c = new Store.Claim();
        c.userId = XIAOYU;
        c.money = 50;
        c.time = System.currentTimeMillis();
        Store.RedPacket gold = null;
        // The loop keeps the last packet whose id is 26003 and leaves gold null when none matches,
        // in which case the add below throws.
        for (Store.RedPacket p : server.store().redPackets) {
            gold = p.id == 26003 ? p : gold;
        }
        gold.claims.add(c);
        pull(a.findViewById(R.id.activity_records_srl_refresh), 400);
        waitText(a, "+0.5");
        assertTrue(screen(a).contains(lastYear()));

        // The first row is the new claim, so its detail intent must name packet 26003 with redType
        // 1 and the sendrecord origin.
        a.findViewById(R.id.item_red_records_item).performClick();
        Intent detail = nextIntent();
        assertEquals(RobRedActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(26003, detail.getIntExtra("redId", 0));
        assertEquals(1, detail.getIntExtra("redType", 0));
        assertEquals("sendrecord", detail.getStringExtra("from"));
    }

    @Test
    public void redRecordsRefreshThatFailsEmptiesTheListAndCanBePulledAgain() {
        login(XIAOYU);
        RedRecordsActivity a = Robolectric.buildActivity(RedRecordsActivity.class).setup().get();
        waitText(a, "+4.0");
        View refresh = a.findViewById(R.id.activity_records_srl_refresh);
        // After a failed refresh the old "+4.0" row must be gone, and a second refresh online must
        // bring it back.
        offline(true);
        pull(refresh, 400);
        waitToast(a.getString(R.string.service_error));
        assertFalse(screen(a).contains("+4.0"));
        offline(false);
        pull(refresh, 400);
        waitText(a, "+4.0");
    }

    @Test
    public void walletShowsBalanceAndOpensRecordsAndWithdrawal() {
        login(BOSS);
        MoneyBagActivity a = Robolectric.buildActivity(MoneyBagActivity.class).setup().get();
        // The seed balance shows as 88.00元; the title bar's right view opens the records and the
        // submit button the withdrawal form.
        waitText(a, "88.00元");
        assertTrue(screen(a).contains("交易记录"));
        a.findViewById(R.id.common_title_rl_rightView).performClick();
        assertEquals(ExchangeRecordsActivity.class.getName(), nextIntent().getComponent().getClassName());
        a.findViewById(R.id.activity_money_bt_submit).performClick();
        assertEquals(ApplyMoneyActivity.class.getName(), nextIntent().getComponent().getClassName());
    }

    @Test
    public void withdrawMoreThanTheBalanceIsRefusedThenItIsTaken() {
        login(BOSS);
        ApplyMoneyActivity a = Robolectric.buildActivity(ApplyMoneyActivity.class).setup().get();
        waitText(a, "88.00元");
        // Grid positions are the offered amounts; position 3 is more than the balance, so the app
        // must toast cash_money_tips and open no dialog.
        AbsListView grid = (AbsListView) a.findViewById(R.id.activity_get_money_howMoney);
        grid.performItemClick(grid.getChildAt(3), 3, 3);
        click(a.findViewById(R.id.activity_get_money_sureGet));
        assertEquals(a.getString(R.string.cash_money_tips), ShadowToast.getTextOfLatestToast());
        assertNull(dialog(a));

        // Position 2 is 5000 hundredths: 8800 minus 5000 leaves 3800, shown as 38.00元, and the
        // store must end with a withdrawal of 5000 for BOSS.
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        click(a.findViewById(R.id.activity_get_money_sureGet));
        assertTrue(texts(dialog(a).getWindow().getDecorView()).contains("确定提现?"));
        // Only the dialog's confirm sends the request; waitText then waits for the balance to
        // reload.
        dialog(a).findViewById(R.id.dialog_sure_tv_sure).performClick();
        waitText(a, "38.00元");
        assertEquals(a.getString(R.string.apply_success), ShadowToast.getTextOfLatestToast());
        Store.Withdrawal w = server.store().withdrawals.get(server.store().withdrawals.size() - 1);
        assertEquals(BOSS, w.userId);
        assertEquals(5000, w.money);
        assertEquals(3800, server.store().user(BOSS).balance);
    }

    @Test
    public void withdrawWithTheBalanceNotLoadedSendsNothing() {
        login(BOSS);
        // Pointing at /down before the screen is built makes the balance load fail; with no
        // balance known, submit must give the same tip as an oversize amount and open no dialog.
        System.setProperty("mvh.server", server.url() + "/down");
        ApplyMoneyActivity a = Robolectric.buildActivity(ApplyMoneyActivity.class).setup().get();
        waitToast(a.getString(R.string.service_error));
        click(a.findViewById(R.id.activity_get_money_sureGet));
        assertEquals(a.getString(R.string.cash_money_tips), ShadowToast.getTextOfLatestToast());
        assertNull(dialog(a));
    }

    @Test
    public void exchangeRecordsTabsShowGrabsAndPagedWithdrawals() {
        login(XIAOYU);
        // Eight withdrawals are seeded one minute apart: 100*i+50 gives 150 to 850 hundredths, and
        // i = 1 is the newest at 1.50, so "-1.50" should head the withdrawals tab.
        for (int i = 1; i <= 8; i++) {
            Store.Withdrawal w = new Store.Withdrawal();
            w.userId = XIAOYU;
            w.money = 100 * i + 50;
            w.time = System.currentTimeMillis() - i * 60000L;
            server.store().withdrawals.add(w);
        }
        final ExchangeRecordsActivity a = Robolectric.buildActivity(ExchangeRecordsActivity.class).setup().get();
        waitText(a, "+4.00");
        String s = screen(a);
        assertTrue(s, s.contains("抢红包") && s.contains("+1.00") && s.contains("+2.00") && !s.contains("暂无数据"));
        // the grabs end on their first page; the withdrawals tab still loads its second
        View refresh = a.findViewById(R.id.activity_ex_srl_refresh);
        // Load more on the grabs tab; the wait for the dialog to close lets that request end
        // before the tab is switched.
        pull(refresh, -400);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return dialog(a) == null;
            }
        });
        // The withdrawals tab shows 7 rows after its first load; scrolling to the last one and
        // pulling up must bring the eighth.
        a.findViewById(R.id.activity_ex_tv_getMoney).performClick();
        final RecyclerView list = (RecyclerView) a.findViewById(R.id.activity_ex_rv_exchangeList);
        waitText(a, "-1.50");
        assertEquals(7, list.getAdapter().getItemCount());
        list.scrollToPosition(6);
        pull(refresh, -400);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() == 8;
            }
        });
    }

    /**
     * A 240dp high screen lays out only a few rows, so the list is scrolled after the failure to
     * make it bind rows further down; none may show old data.
     */
    @Test
    @Config(qualifiers = "w400dp-h240dp")
    public void exchangeRecordsRefreshThatFailsEndsAndKeepsNoStaleRows() {
        login(XIAOYU);
        final ExchangeRecordsActivity a = Robolectric.buildActivity(ExchangeRecordsActivity.class).setup().get();
        waitText(a, "+4.00");
        View refresh = a.findViewById(R.id.activity_ex_srl_refresh);
        // Setting the property after the first load sends only the refresh to /down; it is set
        // back before the second pull so the data can come again.
        System.setProperty("mvh.server", server.url() + "/down");
        pull(refresh, 400);
        waitToast(a.getString(R.string.service_error));
        // Scrolling by 200 px, then idling, binds the rows that come into view.
        a.findViewById(R.id.activity_ex_rv_exchangeList).scrollBy(0, 200);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(screen(a).contains("+4.00"));
        System.setProperty("mvh.server", server.url());
        pull(refresh, 400);
        waitText(a, "+4.00");
    }

    @Test
    public void incomeTotalsPeriodsAndRows() {
        login(BOSS);
        final IncomingActivity a = Robolectric.buildActivity(IncomingActivity.class).setup().get();
        // userAdd reads "+0" once the first period has loaded; only then are the totals compared.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(a, R.id.activity_incoming_tv_userAdd).equals("+0");
            }
        });
        // Totals for all time, day, week and month, the shop and user counts and the new shop
        // count all come from the seed data of BOSS.
        assertEquals("40.30", text(a, R.id.activity_incoming_tv_allMoney));
        assertEquals("5.80", text(a, R.id.activity_incoming_tv_dayMoney));
        assertEquals("10.30", text(a, R.id.activity_incoming_tv_weekMoney));
        assertEquals("20.30", text(a, R.id.activity_incoming_tv_monthMoney));
        assertEquals("万米商家：2", text(a, R.id.activity_incoming_tv_handShop));
        assertEquals("普通用户：2", text(a, R.id.activity_incoming_tv_users));
        assertEquals("+1", text(a, R.id.activity_incoming_tv_shopAdd));

        // Switching to the month period must change the new user count to "+2".
        a.findViewById(R.id.activity_incoming_ll_monthIncome).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(a, R.id.activity_incoming_tv_userAdd).equals("+2");
            }
        });
        // After the month period is chosen, the user detail row passes dataType 3 as an int and
        // the shop row passes "3" as a string in dataTypes.
        a.findViewById(R.id.activity_incoming_ll_detailArea).performClick();
        Intent users = nextIntent();
        assertEquals(IncomeShowActivity.class.getName(), users.getComponent().getClassName());
        assertEquals("用户收益明细", users.getStringExtra("name"));
        assertEquals(3, users.getIntExtra("dataType", 0));
        a.findViewById(R.id.activity_incoming_ll_areaArea).performClick();
        assertEquals("区域收益明细", nextIntent().getStringExtra("name"));
        a.findViewById(R.id.activity_incoming_ll_wanShopArea).performClick();
        Intent shops = nextIntent();
        assertEquals(WmShopActivity.class.getName(), shops.getComponent().getClassName());
        assertEquals("3", shops.getStringExtra("dataTypes"));

        // a user with no shops under him gets a tip instead of the list
        login(XIAOYU);
        // login switches user before a second screen is built; with no shops under him the shop
        // row toasts you_no_user and starts nothing, so nextIntent returns null.
        final IncomingActivity b = Robolectric.buildActivity(IncomingActivity.class).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(b, R.id.activity_incoming_tv_userAdd).equals("+0");
            }
        });
        b.findViewById(R.id.activity_incoming_ll_wanShopArea).performClick();
        assertEquals(b.getString(R.string.you_no_user), ShadowToast.getTextOfLatestToast());
        assertNull(nextIntent());
    }

    @Test
    public void incomeDetailsByUsersAndByArea() {
        login(BOSS);
        // The detail screen takes its title from name and its period from dataType, so it can be
        // opened directly with an intent of the shape the income screen builds.
        Intent users = new Intent(RuntimeEnvironment.getApplication(), IncomeShowActivity.class)
                .putExtra("name", "用户收益明细").putExtra("dataType", 2);
        IncomeShowActivity a = Robolectric.buildActivity(IncomeShowActivity.class, users).setup().get();
        waitText(a, "老吴");
        String s = screen(a);
        assertTrue(s, s.contains("用户收益明细 | 老吴 | +1.50 | 小雨 | +0.80"));

        // The area intent copies the user intent and only replaces name, yet the rows change to
        // areas, so name also decides which list is loaded.
        Intent area = new Intent(users).putExtra("name", "区域收益明细");
        IncomeShowActivity b = Robolectric.buildActivity(IncomeShowActivity.class, area).setup().get();
        waitText(b, "福田区");
        s = screen(b);
        assertTrue(s, s.contains("福田区 | +5.80 | 南山区 | +3.00 | 天河区 | +1.50"));
    }

    @Test
    public void incomeDetailsRefreshThatFailsEnds() {
        login(BOSS);
        Intent users = new Intent(RuntimeEnvironment.getApplication(), IncomeShowActivity.class)
                .putExtra("name", "用户收益明细").putExtra("dataType", 2);
        IncomeShowActivity a = Robolectric.buildActivity(IncomeShowActivity.class, users).setup().get();
        waitText(a, "老吴");
        View refresh = a.findViewById(R.id.activity_show_srl_refresh);
        // Only the refresh goes to /down; the failed refresh must clear the rows, and a later one
        // online must fill them again.
        System.setProperty("mvh.server", server.url() + "/down");
        pull(refresh, 400);
        waitToast(a.getString(R.string.service_error));
        assertFalse(screen(a).contains("老吴"));
        System.setProperty("mvh.server", server.url());
        pull(refresh, 400);
        waitText(a, "老吴");
    }

    @Test
    public void shopsListOpensThatShopsIncomeForThePeriod() {
        login(BOSS);
        // dataTypes is passed as a string here, unlike the int dataType of the detail screen.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WmShopActivity.class).putExtra("dataTypes", "2");
        WmShopActivity a = Robolectric.buildActivity(WmShopActivity.class, intent).setup().get();
        waitText(a, "陈记茶铺");
        String s = screen(a);
        // only the shop whose VIP ran out carries the label
        assertTrue(s, s.contains("陈记茶铺 | +5.00 | 小林书店 | 未开通会员 | +3.00"));

        // Tapping the first shop opens that shop's income detail for the same period; next gives
        // the IncomeShowActivity that was started.
        a.findViewById(R.id.item_wm_ll_item).performClick();
        IncomeShowActivity shop = next(IncomeShowActivity.class);
        waitText(shop, "阿杰");
        assertTrue(screen(shop), screen(shop).contains("商家收益明细 | 阿杰 | +2.60"));
    }

    @Test
    public void shopsListPullsAgainAfterANetworkFailure() {
        login(BOSS);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WmShopActivity.class).putExtra("dataTypes", "2");
        WmShopActivity a = Robolectric.buildActivity(WmShopActivity.class, intent).setup().get();
        waitText(a, "陈记茶铺");
        RecyclerView list = (RecyclerView) a.findViewById(R.id.activity_wm_rl_wmList);
        // After a failed refresh the list may show fewer rows than before, but never more children
        // than its adapter holds.
        offline(true);
        pull(a.findViewById(R.id.activity_wm_srl_refresh), 400);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return a.getString(R.string.service_error).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // the list shows no row beyond what it holds
        assertTrue(list.getChildCount() <= list.getAdapter().getItemCount());
        offline(false);
        pull(a.findViewById(R.id.activity_wm_srl_refresh), 400);
        waitText(a, "陈记茶铺");
    }

    @Test
    public void vipIsBoughtOnlyOnceWeChatPaid() {
        login(XIAOYU);
        // The controller is kept so that pause and resume can stand for leaving to WeChat and
        // coming back.
        ActivityController<VipActivity> c = Robolectric.buildActivity(VipActivity.class).setup();
        final VipActivity a = c.get();
        waitText(a, "年度会员");
        assertTrue(screen(a).contains("月度会员") && screen(a).contains("季度会员"));
        AbsListView list = (AbsListView) a.findViewById(R.id.activity_vip_ll_vipList);
        // Position 1 is package 20502; confirming creates an unpaid order whose id the app stores
        // under vipId in the wanmi preferences.
        list.performItemClick(list.getChildAt(1), 1, 1);
        click(a.findViewById(R.id.activity_vip_bt_payMoney));
        dialog(a).findViewById(R.id.dialog_sure_tv_sure).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return a.getSharedPreferences("wanmi", 0).getString("vipId", null) != null;
            }
        });
        Store.VipOrder order = server.store().vipOrders.get(0);
        assertEquals(20502, order.packageId);
        assertEquals("" + order.id, a.getSharedPreferences("wanmi", 0).getString("vipId", null));
        // The order stays unpaid until the test marks it, so nothing may grant VIP yet.
        assertFalse(order.paid);

        // cancelled in WeChat: nothing changes
        payAnswer(PayResp.ErrCode.ERR_USER_CANCEL);
        assertEquals(a.getString(R.string.pay_cancel), ShadowToast.getTextOfLatestToast());
        // After a cancel, pause and resume must leave the user's vipEnd at 0.
        c.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, server.store().user(XIAOYU).vipEnd);

        // paid: WeChat Pay tells the server, then the app
        order.paid = true;
        // The order is marked paid in the store before the OK answer arrives, so the check after
        // resume finds it paid.
        payAnswer(PayResp.ErrCode.ERR_OK);
        c.pause().resume();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "会员开通成功，剩余90天".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // 89 * 86400000L is 7,689,600,000 ms, more than an int holds, so the long literal keeps
        // the sum from overflowing; 89 days leaves one day of slack against the 90 in the toast.
        assertTrue(server.store().user(XIAOYU).vipEnd > System.currentTimeMillis() + 89 * 86400000L);
    }

    /**
     * performClick runs the listener at once; idling afterwards runs anything it posted, such as
     * showing a dialog.
     */
    private static void click(View v) {
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Robolectric returns and removes the oldest started intent, so each call sees the next one,
     * or null when none is left.
     */
    private static Intent nextIntent() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static String screen(Activity a) {
        return texts(a.getWindow().getDecorView());
    }

    /**
     * Every load in these tests blocks on this: the condition holds once the window's text
     * contains the given string.
     */
    private static void waitText(final Activity a, final String text) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen(a).contains(text);
            }
        });
    }

    /**
     * Only the latest toast is compared, so an earlier toast with the same text would also match;
     * tests reset ShadowToast where that matters.
     */
    private static void waitToast(final String text) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** Takes the network away (no server answers) or gives it back. */
    private void offline(boolean off) {
        // Port 1 on the local host has no listener, so every request fails to connect until the
        // property is set back.
        System.setProperty("mvh.server", off ? "http://127.0.0.1:1" : server.url());
    }

    /**
     * 400 * 86400000L is 34,560,000,000 ms; the L makes it long math where int math would
     * overflow. The result is the year of the instant 400 days ago.
     */
    private static String lastYear() {
        return new SimpleDateFormat("yyyy").format(new Date(System.currentTimeMillis() - 400 * 86400000L));
    }

    /** Drags a finger over the view: dy > 0 pulls down (refresh), dy < 0 pulls up (load more). */
    private static void pull(View v, float dy) {
        // One DOWN, four MOVEs and an UP share downTime t; for dy = -400 the moves go to y-100,
        // y-200, y-300 and y-400 at t+10 to t+40, and the UP lands at y-400 at t+50. Idling
        // afterwards lets the refresh or load request start.
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f;
        float y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 4; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 4, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y + dy, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
