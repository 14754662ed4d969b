/*
 * Robolectric tests for the main screen's second bottom-menu tab, run against a local test server
 * whose store the tests read and change directly. Most tests log a user in, open the tab with
 * shareTab, click a row, and then check the next screen, the toast, the intent sent out or what
 * the server stored. invitee checks an invitation link's prefix and decrypts its id, so the WeChat
 * and QR tests can prove the link names the logged-in user. Two tests hold the store's monitor
 * while a screen is destroyed, so server work that synchronizes on the store can only finish after
 * the screen has gone.
 */
package com.h916904335.mvh;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.h916904335.mvh.ui.activity.ApplyActivity;
import com.h916904335.mvh.ui.activity.ApplyShopActivity;
import com.h916904335.mvh.ui.activity.GoldPreviewActivity;
import com.h916904335.mvh.ui.activity.MainActivity;
import com.h916904335.mvh.ui.activity.QrActivity;
import com.h916904335.mvh.ui.activity.VipActivity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLDecoder;
import java.time.Duration;
import java.util.concurrent.Callable;

import server.AppServer;
import server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The share tab: ads, WeChat invitations, the QR code, agency and shop applications. */
public class ShareTest extends AppTest {

    /**
     * Resolves a string resource through the application, so assertions compare against the app's
     * own text rather than copied literals.
     */
    private static String s(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * Moves the main looper's clock forward by ms and runs any posted or delayed task that falls
     * due in that window.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Polls until the newest toast shows the resource's text; an older matching toast that has
     * since been replaced does not count.
     */
    private static void waitToast(final int id) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Calling equals on the expected string means a null toast text, before any toast
                // has shown, just gives false.
                return s(id).equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** The main screen on its share tab, once the ad reply has been handled. */
    private MainActivity shareTab() {
        // setup() takes the activity through create, start and resume before the tab is clicked.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewGroup) main.findViewById(R.id.activity_main_BB_bottomMenu)).getChildAt(1).performClick();
        // Runs the pending main-thread work from the tab click, so the share fragment's views
        // exist before they are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // The banner container's first child is the ViewPager; its adapter stays null until the
        // banner has been filled.
        final ViewPager pager = (ViewPager) ((ViewGroup) main.findViewById(R.id.fragment_share_bn_scroll)).getChildAt(0);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pager.getAdapter() != null;
            }
        });
        return main;
    }

    /** The user's newest application of the kind on the server. */
    private Store.Application application(int userId, String kind) {
        // Scans every stored application and overwrites the match each time, so the last matching
        // entry in list order wins; returns null when the user has none of that kind.
        Store.Application last = null;
        for (Store.Application a : server.store().applications) {
            if (a.userId == userId && a.kind.equals(kind)) {
                last = a;
            }
        }
        return last;
    }

    /**
     * peekNextStartedActivity reads without removing, so the started intent stays queued for
     * whatever consumes it next.
     */
    private static void waitStarted() {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
            }
        });
    }

    /** The user id carried by an invitation link. */
    private static String invitee(String link) throws Exception {
        // The link itself is the failure message, so a wrong prefix shows the whole link.
        assertTrue(link, link.startsWith("http://share.example/wxRegiester2Web?wx_id="));
        // Takes everything after the first '=', which ends the prefix's wx_id parameter, so any
        // later '=' stays in the value; it is URL-decoded as UTF-8 and then decrypted by
        // AppServer.
        return AppServer.decrypt(URLDecoder.decode(link.substring(link.indexOf('=') + 1), "UTF-8"));
    }

    private static void confirm(Activity activity) {
        // Runs pending main-thread work so the confirmation dialog is on screen before it is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog sure = dialog((android.support.v4.app.FragmentActivity) activity);
        // The dialog's texts come joined by " | "; only the first, the question, is checked before
        // the sure button is pressed.
        assertEquals(s(R.string.sure_to_submit), texts(sure.getWindow().getDecorView()).split(" \\| ")[0]);
        sure.findViewById(R.id.dialog_sure_tv_sure).performClick();
    }

    /**
     * Presses the picture button, takes the gallery intent it started off the queue, and answers
     * it with RESULT_OK and the file's Uri, as if the user had picked that file.
     */
    private static void pickLicence(ApplyShopActivity shop, File licence) {
        shop.findViewById(R.id.activity_shop_iv_uploadPic).performClick();
        Intent gallery = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        shadowOf(shop).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(licence)));
    }

    @Test
    public void bannerShowsTheAreaAdsTurnsAndOpensTheLink() {
        login(10001);
        MainActivity main = shareTab();
        ViewPager pager = (ViewPager) ((ViewGroup) main.findViewById(R.id.fragment_share_bn_scroll)).getChildAt(0);
        // Nanshan (440305) has two ads: the first links to a server page, the second to a shop.
        assertEquals(2, pager.getAdapter().getCount());
        // Page 1 is the second ad, so it should open the shop link in the preview screen.
        pager.getChildAt(1).performClick();
        GoldPreviewActivity ad = next(GoldPreviewActivity.class);
        assertEquals(s(R.string.ad_content), ((TextView) ad.findViewById(R.id.common_title_tv_title)).getText().toString());
        assertEquals("https://coffee.example/opening",
                shadowOf((WebView) ad.findViewById(R.id.activity_gold_wv_showGold)).getLastLoadedUrl());
        pager.getChildAt(0).performClick();
        ad = next(GoldPreviewActivity.class);
        // The first ad's page is served by the test server, so the expected URL is built from its
        // base URL.
        assertEquals(server.url() + "/api/getUserProtocol",
                shadowOf((WebView) ad.findViewById(R.id.activity_gold_wv_showGold)).getLastLoadedUrl());
    }

    @Test
    public void expiredLoginOnTheShareTabLogsOut() {
        login(10001);
        // Clearing every token makes the server reject the session held after login.
        server.store().tokens.clear();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewGroup) main.findViewById(R.id.activity_main_BB_bottomMenu)).getChildAt(1).performClick();
        waitToast(R.string.auth_out);
        // The default of true means a missing isLogin key fails the check; only an explicit false
        // passes.
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("data", 0).getBoolean("isLogin", true));
        assertTrue(main.isFinishing());
        next(MainActivity.class);
    }

    @Test
    public void invitationsGoToWeChatAsChatOrMoments() throws Exception {
        login(10001);
        MainActivity main = shareTab();
        main.findViewById(R.id.fragment_share_rl_inviteFriend).performClick();
        // Without WeChat installed, the click ends in a toast and no intent.
        assertEquals(s(R.string.wx_not_install), ShadowToast.getTextOfLatestToast());

        installWeChat();
        // rows and scenes pair up by index: the first row goes to a chat session, the second to
        // the timeline.
        int[] rows = {R.id.fragment_share_rl_inviteFriend, R.id.fragment_share_rl_shareFriend};
        int[] scenes = {SendMessageToWX.Req.WXSceneSession, SendMessageToWX.Req.WXSceneTimeline};
        for (int i = 0; i < 2; i++) {
            // Lets a second of main-thread time pass before each click, so delayed work left by
            // the previous click has run.
            idle(1000);
            main.findViewById(rows[i]).performClick();
            Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals("com.tencent.mm", sent.getComponent().getPackageName());
            // The request is rebuilt from the intent's extras, so the checks see exactly what
            // WeChat would receive.
            SendMessageToWX.Req req = new SendMessageToWX.Req(sent.getExtras());
            assertEquals(scenes[i], req.scene);
            assertEquals(s(R.string.share_title), req.message.title);
            assertEquals("10001", invitee(((WXWebpageObject) req.message.mediaObject).webpageUrl));
        }
    }

    @Test
    public void qrCodeHoldsTheInvitationLink() throws Exception {
        login(10002);
        shareTab().findViewById(R.id.fragment_share_bt_createQr).performClick();
        QrActivity qr = next(QrActivity.class);
        assertEquals(s(R.string.qr_title), ((TextView) qr.findViewById(R.id.common_title_tv_title)).getText().toString());
        // Reads the bitmap the QR screen shows and passes its raw ARGB pixels to ZXing for
        // decoding.
        Bitmap code = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.activity_qr_iv_code)).getDrawable()).getBitmap();
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        String link = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText();
        // The decoded text must be an invitation link for user 10002, the user logged in here.
        assertEquals("10002", invitee(link));
    }

    @Test
    public void agencyApplicationWithIntroFormAndArea() {
        login(10001);
        regions();
        shareTab().findViewById(R.id.fragment_share_rl_applyAgency).performClick();
        final ApplyActivity apply = next(ApplyActivity.class);
        final WebView intro = (WebView) apply.findViewById(R.id.activity_apply_wv_inform);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(intro).getLastLoadDataWithBaseURL() != null;
            }
        });
        // The intro arrives as HTML through loadDataWithBaseURL, and only its data is checked.
        assertTrue(shadowOf(intro).getLastLoadDataWithBaseURL().data.contains("区域代理"));
        apply.findViewById(R.id.activity_apply_tv_skip).performClick();
        assertEquals(View.VISIBLE, apply.findViewById(R.id.activity_apply_ll_applyForm).getVisibility());
        assertEquals(View.GONE, intro.getVisibility());

        apply.findViewById(R.id.activity_apply_bt_submit).performClick();
        // With every field empty, the name check fires first.
        assertEquals(s(R.string.your_name), ShadowToast.getTextOfLatestToast());
        ((EditText) apply.findViewById(R.id.activity_apply_et_name)).setText("林小姐");
        ((EditText) apply.findViewById(R.id.activity_apply_et_phone)).setText("13900000009");
        apply.findViewById(R.id.activity_apply_bt_submit).performClick();
        // Once name and phone are filled in, the area is the next missing field.
        assertEquals(s(R.string.input_your_area), ShadowToast.getTextOfLatestToast());

        apply.findViewById(R.id.activity_apply_rl_putArea).performClick();
        // Picks the province, city and district options with indexes 0, 0 and 1, which gives the
        // Nanshan district.
        pickArea(0, 0, 1);
        assertEquals("广东省深圳市南山区", ((TextView) apply.findViewById(R.id.activity_apply_tv_put)).getText().toString());

        apply.findViewById(R.id.activity_apply_bt_submit).performClick();
        confirm(apply);
        waitToast(R.string.apply_success);
        assertTrue(apply.isFinishing());
        Store.Application a = application(10001, "agency");
        // Name, phone and area code are joined so one assertion reports all three; optInt gives 0
        // when areaCode is missing.
        assertEquals("林小姐 13900000009 440305", a.name + " " + a.phone + " " + a.details.optInt("areaCode"));
    }

    @Test
    public void agencyIntroArrivingAfterTheScreenClosed() {
        login(10001);
        // the server answers once the screen is gone
        synchronized (server.store()) {
            // The whole create-to-destroy cycle runs while the store's monitor is held, so the
            // intro reply cannot complete while the screen is alive.
            Robolectric.buildActivity(ApplyActivity.class).setup().pause().stop().destroy();
        }
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The test ends once OkHttp has no running calls, which means the late reply was
                // handled after the screen closed.
                return OkHttpUtils.getOkHttpClient().dispatcher().runningCallsCount() == 0;
            }
        });
    }

    @Test
    public void licenceUploadEndingAfterTheScreenClosed() throws Exception {
        login(10001);
        File licence = new File(RuntimeEnvironment.getApplication().getCacheDir(), "licence.png");
        FileOutputStream out = new FileOutputStream(licence);
        // A PNG already in the store serves as the licence file the user picks.
        out.write(server.store().object("wanmi/ad1.png"));
        out.close();
        // the upload ends once the screen is gone; back on the screen, the next one shows
        ActivityController<ApplyShopActivity> c = Robolectric.buildActivity(ApplyShopActivity.class).setup();
        synchronized (server.store()) {
            pickLicence(c.get(), licence);
            // The first screen is destroyed while the store's monitor is still held, so its upload
            // cannot finish before the screen is gone.
            c.pause().stop().destroy();
        }
        // A second, fresh screen starts its own upload of the same file.
        pickLicence(Robolectric.buildActivity(ApplyShopActivity.class).setup().get(), licence);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                int n = 0;
                // The store's monitor is held while counting, so the key set is not walked while
                // the server adds to it.
                synchronized (server.store()) {
                    for (String key : server.store().objects.keySet()) {
                        n += key.startsWith("wanmi/license/") ? 1 : 0;
                    }
                }
                // Two objects under the licence prefix mean both uploads, the orphaned one and the
                // fresh one, reached the server.
                return n == 2;
            }
        });
        waitToast(R.string.upload_success);
    }

    @Test
    public void shopApplicationWithLicencePictureThenChecking() throws Exception {
        login(10001);
        MainActivity main = shareTab();
        main.findViewById(R.id.fragment_share_rl_applyShop).performClick();
        waitStarted();
        final ApplyShopActivity shop = next(ApplyShopActivity.class);
        shop.findViewById(R.id.activity_shop_bt_applySure).performClick();
        assertEquals(s(R.string.your_name), ShadowToast.getTextOfLatestToast());
        int[] fields = {R.id.activity_shop_et_youName, R.id.activity_shop_et_youPhone, R.id.activity_shop_et_youAge,
                R.id.activity_shop_et_youCompany, R.id.activity_shop_et_comPerson, R.id.activity_shop_et_busLicense};
        String[] values = {"周先生", "13900000008", "35", "山海咖啡", "周山海", "91440300MA5F"};
        // fields[i] receives values[i], so the two arrays must stay in the same order.
        for (int i = 0; i < fields.length; i++) {
            ((EditText) shop.findViewById(fields[i])).setText(values[i]);
        }

        // The licence picture, from the system gallery.
        shop.findViewById(R.id.activity_shop_iv_uploadPic).performClick();
        Intent gallery = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The picture comes through a GET_CONTENT intent, which the test answers with its own
        // file.
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        File licence = new File(RuntimeEnvironment.getApplication().getCacheDir(), "licence.png");
        FileOutputStream out = new FileOutputStream(licence);
        out.write(server.store().object("wanmi/ad1.png"));
        out.close();
        shadowOf(shop).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(licence)));
        waitToast(R.string.upload_success);

        shop.findViewById(R.id.activity_shop_bt_applySure).performClick();
        confirm(shop);
        waitToast(R.string.apply_success);
        assertTrue(shop.isFinishing());
        Store.Application a = application(10001, "shop");
        // A new application has status 0 on the server.
        assertEquals("周先生 13900000008 0", a.name + " " + a.phone + " " + a.status);
        assertEquals("35 山海咖啡 周山海 91440300MA5F", a.details.getString("age") + " " + a.details.getString("compName")
                + " " + a.details.getString("compFaren") + " " + a.details.getString("businessLicense"));
        String pic = a.details.getString("blImageUrl");
        assertTrue(pic, pic.startsWith(server.url() + "/oss/wanmi/license/"));
        // The picture URL is the server URL plus "/oss/" plus the object key; "/oss/" is 5
        // characters, so the substring leaves the key, and the stored bytes must match the file's
        // length.
        assertEquals(licence.length(), server.store().object(pic.substring(server.url().length() + 5)).length);

        // Under review now; once passed, the row leads to the VIP screen.
        final TextView state = (TextView) main.findViewById(R.id.fragment_share_tv_shop);
        // A second of main-thread time passes before the row is clicked again.
        idle(1000);
        main.findViewById(R.id.fragment_share_rl_applyShop).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return state.getText().toString().equals(s(R.string.is_checking));
            }
        });
        // While the shop is under review, the click only updates the row's text and starts no
        // screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // Changing status on the stored application is what the server reports on the next query,
        // so the shop now counts as passed.
        a.status = 1;
        idle(1000);
        main.findViewById(R.id.fragment_share_rl_applyShop).performClick();
        waitStarted();
        VipActivity vip = next(VipActivity.class);
        String screen = texts(vip.getWindow().getDecorView());
        // The VIP screen must show the end-time label followed by 0 and the day unit.
        assertTrue(screen, screen.contains(s(R.string.end_time) + "0" + s(R.string.time_my_day)));
    }
}
