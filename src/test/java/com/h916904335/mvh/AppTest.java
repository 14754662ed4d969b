/*
 * Base class for Robolectric tests that run the app against a local AppServer. Before each test it
 * moves the shadowed clock forward, starts a new server and points two system properties at its
 * URL. After each test it stops the server and resets TIMServerSide. The helpers seed device state
 * as login and start leave it, play the WeChat side of a payment, and drive the main looper, view
 * trees, started intents and dialogs.
 */
package com.h916904335.mvh;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import com.h916904335.mvh.dao.DBAdapter;
import com.h916904335.mvh.dao.ProvinceAdapter;
import com.h916904335.mvh.wxapi.WXPayEntryActivity;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMServerSide;
import com.tencent.mm.opensdk.modelpay.PayResp;

import server.AppServer;
import server.Store;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Runs each test against a fresh server replacement on this machine. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected AppServer server;
    /**
     * Static, so it keeps counting across test instances in one JVM: the first test advances the
     * clock 1 hour and the second 2 more (3 in total), so each test starts later than any tap
     * recorded before it.
     */
    private static int runs;

    @Before
    public void startServer() {
        // The taps' debounce (TipsUtils) keeps the last tap's time across tests: start hours after it.
        ShadowSystemClock.advanceBy(Duration.ofHours(++runs));
        // A new server per test, so store state set by one test never reaches the next.
        server = AppServer.start(0);
        // Both properties are set before any activity is built, so helpers and activities that use
        // them must run after this method.
        System.setProperty("mvh.server", server.url());
        System.setProperty("mvh.wxapi", server.url() + "/sns/");
    }

    @After
    public void stopServer() {
        // @After runs even when the test failed, so the server is stopped and the IM server side
        // reset every time.
        server.stop();
        TIMServerSide.reset();
    }

    /**
     * Logs the seed user in as LoginActivity leaves it (prefs, DB row 1 with a located place, IM),
     * without the login screen. Returns the user.
     */
    protected Store.User login(int userId) {
        Store.User u = server.store().user(userId);
        // The token comes from the server's own store, so requests the app makes with it are
        // accepted as this user's.
        String token = server.store().login(u);
        android.content.Context app = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the prefs are in place before the test builds any
        // activity that reads them.
        app.getSharedPreferences("wanmi", 0).edit().putString("_token", token).putInt("userId", u.id)
                .putString("sign", u.userSig).commit();
        app.getSharedPreferences("data", 0).edit().putBoolean("isLogin", true).putBoolean("isInsert", false).commit();
        DBAdapter db = new DBAdapter(app).open();
        // Row 1 holds the user's name, a place with coordinates and the head portrait, standing in
        // for the located place login would store.
        db.insertContact(1, u.name, 440305, "广东省深圳市南山区文心五路33号", 22.52, 113.93, 0, u.headPortrait, null, null, 0);
        db.close();
        // A login error fails the test at once instead of leaving the IM session half set up.
        TIMManager.getInstance().login("" + u.id, u.userSig, new com.tencent.imsdk.TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                fail(desc);
            }

            @Override
            public void onSuccess() {
            }
        });
        // Runs anything posted to the main looper, such as the login callback, before returning.
        shadowOf(Looper.getMainLooper()).idle();
        return u;
    }

    /** The region table the start leaves on the device (getProvinceData). */
    protected void regions() {
        ProvinceAdapter db = new ProvinceAdapter(RuntimeEnvironment.getApplication()).open();
        // Copies every region in the store, with its id, code, name and father, in the store's
        // order.
        for (Store.Region r : server.store().regions) {
            db.insertContact(r.id, r.code, r.name, r.father);
        }
        db.close();
    }

    /** Lets the SDK find a WeChat app (its signature, its pay entry), so requests to WeChat leave the app. */
    protected static void installWeChat() throws Exception {
        // The signature value is read by reflection from the SDK's own field (static, hence
        // get(null)), so the fake package carries exactly that signature.
        Field sig = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        sig.setAccessible(true);
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.mm";
        info.signatures = new Signature[]{new Signature((String) sig.get(null))};
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = "com.tencent.mm";
        info.applicationInfo.metaData = new Bundle();
        // The metadata names the class the SDK is told to open for a pay request.
        info.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.PayUI");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** Plays the WeChat app: its answer to the pay request, as the SDK's handleIntent accepts it. */
    protected static void payAnswer(int errCode) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        Bundle b = new Bundle();
        // toBundle writes the response fields, errCode included, as extras for the entry activity.
        resp.toBundle(b);
        String content = "weixin://sendresp?appid=wx";
        int version = com.tencent.mm.opensdk.constants.Build.SDK_INT;
        Intent answer = new Intent(RuntimeEnvironment.getApplication(), WXPayEntryActivity.class).putExtras(b)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content).putExtra("_mmessage_sdkVersion", version)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, version, "com.tencent.mm"));
        // setup() runs create, start and resume; the assertion requires the entry activity to have
        // finished itself after handling the answer.
        assertTrue(Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup().get().isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String text(Activity a, int id) {
        // Throws if the id is missing or its view is not a TextView.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The views of a type under root, in order. */
    protected static <T extends View> List<T> find(View root, Class<T> type, List<T> into) {
        // Depth-first, parent before children: a layout holding Button A and a frame with Button B
        // yields [A, B].
        if (type.isInstance(root)) {
            into.add(type.cast(root));
        }
        // The instanceof check ends the loop at once for leaf views.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            find(((ViewGroup) root).getChildAt(i), type, into);
        }
        return into;
    }

    /** Turns the columns of the area picker the screen shows, then confirms. */
    protected static void pickArea(int province, int city, int area) {
        // Works on the most recently shown dialog, so the area picker must be the last dialog
        // opened.
        View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        List<NumberPicker> columns = find(picker, NumberPicker.class, new ArrayList<NumberPicker>());
        columns.get(0).setValue(province);
        columns.get(1).setValue(city);
        columns.get(2).setValue(area);
        // Clicks the second Button in tree order, taken here to be the confirm button.
        find(picker, Button.class, new ArrayList<Button>()).get(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    protected static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            // The condition is checked before the first idle, so a condition that already holds
            // returns after one final idle.
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    // fail throws an AssertionError, an Error, which passes the catch below
                    // unchanged; exceptions thrown by the condition are wrapped instead.
                    fail("timed out");
                }
                shadowOf(Looper.getMainLooper()).idle();
                // The sleep gives other threads, such as server replies, real time to finish
                // before the next check.
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        // One more idle so work posted as the condition became true also runs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the activity of the next intent the app started. */
    protected static <T extends Activity> T next(Class<T> type) {
        // Takes the intent off the queue, so each call checks the next started activity.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            fail("expected " + type.getSimpleName() + ", got " + intent);
        }
        // Built with the started intent, so its extras reach the new activity.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return c.get();
    }

    /** The dialog of the first DialogFragment the activity shows, or null. */
    protected static Dialog dialog(FragmentActivity activity) {
        // Fragments whose dialog is null are skipped; the first match in the manager's list wins.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null) {
                return ((DialogFragment) f).getDialog();
            }
        }
        return null;
    }

    /** The texts of the visible TextViews under the view, in order. */
    protected static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        // trim removes whitespace only, so "A" and "B" give "A | B |".
        return sb.toString().trim();
    }

    private static void collect(View v, StringBuilder sb) {
        // A view that is invisible or gone hides its whole subtree.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons are TextViews too, so their labels are collected; empty texts add nothing.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(((TextView) v).getText()).append(" | ");
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }
}
