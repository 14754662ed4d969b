/*
 * Robolectric tests that drive the account screens against a test server whose Store they read and
 * change. Each test seeds state through DB row 1, a login or Store users, then taps views through
 * helpers that advance the main looper, and waits for a toast, a dialog, a started activity or the
 * end of all HTTP calls. tap waits a second and clears the last toast first, so expect and sure
 * only accept toasts raised by that tap. Helpers placed after the tests cover typing, sign-in,
 * code requests, choice lists and the faked WeChat reply.
 */
package com.h916904335.mvh;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.h916904335.mvh.dao.DBAdapter;
import com.h916904335.mvh.im.MessageEvent;
import com.h916904335.mvh.ui.activity.BandPhoneActivity;
import com.h916904335.mvh.ui.activity.ChangeInfoActivity;
import com.h916904335.mvh.ui.activity.ForgetPasswordActivity;
import com.h916904335.mvh.ui.activity.InterestActivity;
import com.h916904335.mvh.ui.activity.LoginActivity;
import com.h916904335.mvh.ui.activity.MainActivity;
import com.h916904335.mvh.ui.activity.AboutWanMiActivity;
import com.h916904335.mvh.ui.activity.RegisterActivity;
import com.h916904335.mvh.ui.activity.SettingsActivity;
import com.h916904335.mvh.ui.activity.UpdateVersionActivity;
import com.h916904335.mvh.ui.activity.UserInfoActivity;
import com.h916904335.mvh.ui.activity.UserProtocolActivity;
import com.h916904335.mvh.ui.activity.WelcomeActivity;
import com.h916904335.mvh.utils.PushUtil;
import com.h916904335.mvh.wxapi.WXEntryActivity;
import com.amap.api.Places;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMServerSide;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.zhy.http.okhttp.OkHttpUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;
import java.util.concurrent.Callable;

import server.Handler;
import server.Request;
import server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Accounts: login gate, phone login, register, password reset, WeChat login, binding, settings, update, profile, session end. */
public class AccountsTest extends AppTest {

    // ---- the jobs

    @Test
    public void loginGateOpensAgreementAndPhoneLogin() throws Exception {
        // Area code 0 in row 1; a MainActivity without a signed-in user shows the login dialog.
        row(0);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog gate = dialog(main);
        tap(gate.findViewById(R.id.dialog_login_tv_userRule));
        UserProtocolActivity rule = next(UserProtocolActivity.class);
        assertEquals(s(R.string.user_protocol), text(rule, R.id.common_title_tv_title));
        String url = shadowOf((WebView) rule.findViewById(R.id.activity_protocol_wbv)).getLastLoadedUrl();
        // The \A delimiter makes Scanner return the whole page as one token, so the check covers
        // the full text the WebView loaded.
        assertTrue(new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A").next().contains("同意本协议"));
        tap(gate.findViewById(R.id.dialog_login_tv_phoneLogin));
        next(LoginActivity.class);
        // Choosing phone login dismisses the login dialog.
        assertNull(dialog(main));
    }

    @Test
    public void phoneLoginChecksInputThenSignsIn() throws Exception {
        // This area code is expected back in the "addresscode" column after sign-in.
        row(440305);
        // Clearing the notifier first means assertMessageNotified only passes if signing in starts
        // it again.
        freshProcess();
        LoginActivity a = signIn("", "", s(R.string.input_user_name));
        // The checks run in this order: empty account gives input_user_name, empty password gives
        // input_pass_word, a 10-digit number gives right_phone, a 5-character password gives
        // pass_short, and a wrong 6-character password reaches the server and shows its refusal.
        type(a, R.id.activity_login_et_account, "1380000000");
        expect(a.findViewById(R.id.activity_login_bt_login), s(R.string.input_pass_word));
        type(a, R.id.activity_login_et_password, "12345");
        expect(a.findViewById(R.id.activity_login_bt_login), s(R.string.right_phone));
        type(a, R.id.activity_login_et_account, "13800000001");
        expect(a.findViewById(R.id.activity_login_bt_login), s(R.string.pass_short));
        type(a, R.id.activity_login_et_password, "123457");
        expect(a.findViewById(R.id.activity_login_bt_login), "密码错误");
        type(a, R.id.activity_login_et_password, "123456");
        expect(a.findViewById(R.id.activity_login_bt_login), s(R.string.login_success));

        // The token stored under "_token" in the "wanmi" preferences must be one the server maps
        // to user 10001.
        String token = app().getSharedPreferences("wanmi", 0).getString("_token", null);
        assertEquals(10001, server.store().userOfToken(token).id);
        // The chat SDK signs in with the user id as text.
        assertEquals("10001", TIMManager.getInstance().getLoginUser());
        assertEquals("小林", contact("user_name"));
        assertEquals("440305", contact("addresscode"));
        assertNull(dialog(next(MainActivity.class)));
        assertMessageNotified("10001");
    }

    @Test
    public void phoneLoginReplyWithoutItsDataEndsTheWait() {
        row(440305);
        // The login handler is replaced by one that answers ok with an empty JSON object.
        server.register("loginApi", false, new Handler() {
            @Override
            public Object handle(Request r) {
                return Request.ok(new JSONObject());
            }
        });
        // Such a reply must show service_error and close the loading dialog instead of leaving it
        // up.
        LoginActivity a = signIn("13800000001", "123456", s(R.string.service_error));
        assertNull(dialog(a));
    }

    @Test
    public void registerFromLoginLink() {
        row(440305);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        tap(login.findViewById(R.id.activity_login_bt_register));
        RegisterActivity r = next(RegisterActivity.class);
        // An empty phone number is refused before any code is requested.
        expect(r.findViewById(R.id.activity_register_bt_getCode), s(R.string.input_user_name));
        type(r, R.id.activity_register_ed_phoneNum, "13912345678");
        String code = askCode(r, R.id.activity_register_bt_getCode, "13912345678");
        // After a code is sent the button shows a countdown in seconds.
        assertTrue(text(r, R.id.activity_register_bt_getCode).endsWith("秒后重发"));
        type(r, R.id.activity_register_ed_password, "abcdef");
        type(r, R.id.activity_register_ed_rePassword, "abcdeg");
        // Picks a code that is sure to differ from the one sent.
        type(r, R.id.activity_register_ed_verification, code.equals("123456") ? "654321" : "123456");
        // The repeated password is compared before the code is checked.
        expect(r.findViewById(R.id.activity_register_bt_register), s(R.string.repass_is_wrong));
        type(r, R.id.activity_register_ed_rePassword, "abcdef");
        expect(r.findViewById(R.id.activity_register_bt_register), "验证码错误或已过期");
        type(r, R.id.activity_register_ed_verification, code);
        expect(r.findViewById(R.id.activity_register_bt_register), s(R.string.register_success));
        // Registration closes the screen, and the region stored for the account follows from the
        // area code seeded by row.
        assertTrue(r.isFinishing());
        assertEquals("深圳市", server.store().userByPhone("13912345678").region);

        // the phone is taken now
        RegisterActivity again = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(again, R.id.activity_register_ed_phoneNum, "13912345678");
        // A number that is already registered gets no code.
        expect(again.findViewById(R.id.activity_register_bt_getCode), "该手机号已注册");
        signIn("13912345678", "abcdef", s(R.string.login_success));
    }

    @Test
    public void resetPasswordThenSignInWithIt() {
        row(0);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        tap(login.findViewById(R.id.activity_login_tv_forgetPw));
        ForgetPasswordActivity f = next(ForgetPasswordActivity.class);
        type(f, R.id.activity_forget_et_phoneNum, "13800000003");
        String code = askCode(f, R.id.activity_forget_bt_getCode, "13800000003");
        type(f, R.id.activity_forget_ed_password, "222222");
        type(f, R.id.activity_forget_ed_rePassword, "222222");
        // Without a code the reset is refused before the confirm dialog appears.
        expect(f.findViewById(R.id.activity_forget_bt_sure), s(R.string.input_your_code));
        type(f, R.id.activity_forget_ed_code, code);
        tap(f.findViewById(R.id.activity_forget_bt_sure));
        sure(f, R.string.sure_to_submit, s(R.string.forget_success));
        assertTrue(f.isFinishing());
        // The old password is refused and the new one works.
        signIn("13800000003", "111111", "密码错误");
        signIn("13800000003", "222222", s(R.string.login_success));
    }

    @Test
    public void weChatLogin() throws Exception {
        row(0);
        freshProcess();
        // With located false the WeChat button only toasts locate_defeat_go; the finally restores
        // true even if the assertion fails.
        Places.located = false;
        try {
            MainActivity unplaced = Robolectric.buildActivity(MainActivity.class).setup().get();
            tap(dialog(unplaced).findViewById(R.id.dialog_login_bt_wxLogin));
            assertEquals(s(R.string.locate_defeat_go), ShadowToast.getTextOfLatestToast());
        } finally {
            Places.located = true;
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Without the WeChat app installed, both WeChat buttons toast wx_not_install.
        expect(dialog(main).findViewById(R.id.dialog_login_bt_wxLogin), s(R.string.wx_not_install));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        expect(login.findViewById(R.id.activity_login_bt_weXin), s(R.string.wx_not_install));

        // what the WeChat app answers
        assertTrue(weChatAnswers(BaseResp.ErrCode.ERR_AUTH_DENIED, null).isFinishing());
        // Denied and cancelled answers each toast their own text and close the entry activity.
        assertEquals("用户拒绝授权", ShadowToast.getTextOfLatestToast());
        assertTrue(weChatAnswers(BaseResp.ErrCode.ERR_USER_CANCEL, null).isFinishing());
        assertEquals("用户取消登录", ShadowToast.getTextOfLatestToast());
        // A code the server accepts for this openid makes a new account with WeChat's name and the
        // located area code; it stores userId but, lacking a phone, opens the binding screen and
        // leaves isLogin false.
        weChatAnswers(BaseResp.ErrCode.ERR_OK, server.store().wxCode("oWx0001"));
        waitFor(started());
        BandPhoneActivity band = next(BandPhoneActivity.class);
        assertEquals("", text(band, R.id.activity_band_ed_phoneNum));
        Store.User u = server.store().userByOpenid("oWx0001");
        assertEquals("微信小明", u.name);
        assertEquals(440305, u.regionCode);
        assertEquals(u.id, app().getSharedPreferences("wanmi", 0).getInt("userId", 0));
        assertFalse(isLogin());

        // an account with phone and password goes straight in
        weChatAnswers(BaseResp.ErrCode.ERR_OK, server.store().wxCode("oWx0002"));
        waitFor(started());
        next(MainActivity.class);
        assertTrue(isLogin());
        assertEquals("10002", TIMManager.getInstance().getLoginUser());
        assertMessageNotified("10002");
    }

    @Test
    public void weChatLoginFailuresAreShown() {
        row(0);
        // WeChat's server refuses the code: no profile is asked for without a token
        WXEntryActivity refused = weChatAnswers(BaseResp.ErrCode.ERR_OK, "used");
        waitToast(s(R.string.service_error));
        assertTrue(refused.isFinishing());
        // Waiting until no call runs makes the empty log meaningful, since a profile request would
        // have finished and logged by then.
        waitFor(answered());
        assertTrue(ShadowLog.getLogsForTag("<<wxEntry").isEmpty());
        // the profile lacks its unionid
        server.store().wxAccount("oWx0001").unionid = null;
        // The previous toast was the same text, so it is cleared to prove a second one appears.
        ShadowToast.reset();
        WXEntryActivity partial = weChatAnswers(BaseResp.ErrCode.ERR_OK, server.store().wxCode("oWx0001"));
        waitToast(s(R.string.service_error));
        assertTrue(partial.isFinishing());
    }

    @Test
    public void bindPhoneAfterWeChatLogin() {
        // A WeChat account with no phone is signed in and then marked logged out, the state the
        // binding screen sees after WeChat login.
        Store.User u = server.store().addUser();
        u.openid = "oWx0001";
        login(u.id);
        app().getSharedPreferences("data", 0).edit().putBoolean("isLogin", false).commit();
        BandPhoneActivity b = Robolectric.buildActivity(BandPhoneActivity.class,
                new Intent(app(), BandPhoneActivity.class).putExtra("phone", "null")).setup().get();
        type(b, R.id.activity_band_ed_phoneNum, "13800000002");
        // A number bound to another account is refused.
        expect(b.findViewById(R.id.activity_band_bt_getCode), "该手机号已被其他账号绑定");
        // Advances the clock past a minute so a resend wait from the refused request cannot block
        // the next one.
        idle(61);
        type(b, R.id.activity_band_ed_phoneNum, "13912345678");
        String code = askCode(b, R.id.activity_band_bt_getCode, "13912345678");
        type(b, R.id.activity_band_ed_userPass, "abc");
        // The password length is checked before the missing code.
        expect(b.findViewById(R.id.activity_band_bt_band), s(R.string.pass_short));
        type(b, R.id.activity_band_ed_userPass, "abcdef");
        expect(b.findViewById(R.id.activity_band_bt_band), s(R.string.input_code));
        type(b, R.id.activity_band_ed_verification, code);
        tap(b.findViewById(R.id.activity_band_bt_band));
        sure(b, R.string.sure_to_band, "绑定成功");
        next(MainActivity.class);
        assertTrue(isLogin());
        // The Store's user object is changed in place by the binding.
        assertEquals("13912345678", u.phone);
        signIn("13912345678", "abcdef", s(R.string.login_success));
        // Signing in by phone gives the same userId, so the number was bound to the WeChat
        // account, not to a new one.
        assertEquals(u.id, app().getSharedPreferences("wanmi", 0).getInt("userId", 0));
    }

    @Test
    public void settingsCacheUpdateNoticeAndAbout() throws Exception {
        login(10001);
        File junk = new File(app().getCacheDir(), "junk.bin");
        FileOutputStream out = new FileOutputStream(junk);
        // 2 * 1024 * 1024 bytes is shown as "2.00MB".
        out.write(new byte[2 * 1024 * 1024]);
        out.close();
        SettingsActivity set = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("2.00MB", text(set, R.id.activity_settings_tv_storeNum));
        tap(set.findViewById(R.id.activity_settings_rl_clean));
        sure(set, R.string.sure_to_clean, s(R.string.clean_success));
        // Cleaning empties the cache directory, so the size drops to "0MB" and the file is gone.
        assertEquals("0MB", text(set, R.id.activity_settings_tv_storeNum));
        assertFalse(junk.exists());

        // Same version on the server gives you_are_new; newerVersion then raises the server's
        // version.
        expect(set.findViewById(R.id.activity_settings_rl_checkUpdate), s(R.string.you_are_new));
        newerVersion();
        tap(set.findViewById(R.id.activity_settings_rl_checkUpdate));
        waitFor(started());
        Intent update = shadowOf(app()).getNextStartedActivity();
        assertEquals(UpdateVersionActivity.class.getName(), update.getComponent().getClassName());
        assertEquals("1.1", update.getStringExtra("versionName"));
        // The size is passed in MB as text; the URL is the server's address plus the object path
        // of the apk.
        assertEquals("0.25", update.getStringExtra("versionSize"));
        assertEquals(server.url() + "/oss/wanmi/apk/app-1.0.apk", update.getStringExtra("versionUrl"));

        tap(set.findViewById(R.id.activity_settings_rl_noticeArea));
        Intent notice = shadowOf(app()).getNextStartedActivity();
        // The notice row opens the system's details screen for this package.
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, notice.getAction());
        assertEquals("package:com.h916904335.mvh", notice.getDataString());
        tap(set.findViewById(R.id.activity_settings_rl_aboutWan));
        AboutWanMiActivity about = next(AboutWanMiActivity.class);
        String url = shadowOf((WebView) about.findViewById(R.id.activity_about_wbv)).getLastLoadedUrl();
        assertTrue(new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A").next().contains("关于我们"));
    }

    @Test
    public void logOutEndsTheSession() {
        login(10001);
        String token = app().getSharedPreferences("wanmi", 0).getString("_token", null);
        SettingsActivity set = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        tap(set.findViewById(R.id.activity_settings_bt_loginOut));
        sure(set, R.string.sure_to_login_out, s(R.string.login_out_success));
        // Logging out drops the token on the server, signs out of the chat SDK and clears isLogin,
        // so MainActivity shows the login dialog again.
        assertNull(server.store().userOfToken(token));
        assertNull(TIMManager.getInstance().getLoginUser());
        assertFalse(isLogin());
        assertNotNull(dialog(next(MainActivity.class)));
    }

    @Test
    public void updateFromSplashDownloadsAndInstalls() {
        // With every permission granted the splash asks for none and goes on to its version check.
        grantAll();
        row(0);
        newerVersion();
        WelcomeActivity later = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Confirms the splash's update question; null means no toast is awaited.
        sure(later, R.string.check_and_update, null);
        waitFor(started());
        // The skip link stays hidden while the app goes to the update screen.
        assertEquals(View.GONE, later.findViewById(R.id.activity_welcome_ll_skip).getVisibility());
        UpdateVersionActivity u = next(UpdateVersionActivity.class);
        String shown = texts(u.getWindow().getDecorView());
        // The shown text is the failure message, so a failed check prints what the screen held.
        assertTrue(shown, shown.contains("版本：1.1") && shown.contains("大小：0.25MB") && shown.contains("优化抢红包体验"));
        tap(u.findViewById(R.id.activity_version_bt_update));
        sure(u, R.string.sure_to_update, null);
        waitFor(started());
        Intent install = shadowOf(app()).getNextStartedActivity();
        // The download is installed through a FileProvider content URI with the apk MIME type.
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://com.h916904335.mvh.fileprovider/apk/app-1.0.apk", install.getDataString());
        // 262144 bytes is 256 KiB, the 0.25 MB shown on the update screen, and the progress dialog
        // ends at 100%.
        assertEquals(262144, new File(app().getCacheDir(), "app-1.0.apk").length());
        assertEquals("100%", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_down_tv_percent)).getText().toString());

        // cancel goes on with the start
        WelcomeActivity now = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        waitFor(dialogShown(now));
        tap(dialog(now).findViewById(R.id.dialog_sure_tv_cancel));
        // Cancelling the update shows the skip link again.
        assertEquals(View.VISIBLE, now.findViewById(R.id.activity_welcome_ll_skip).getVisibility());
    }

    @Test
    public void updateDownloadFailureIsShown() {
        // An object the store does not hold makes the download fail.
        UpdateVersionActivity u = Robolectric.buildActivity(UpdateVersionActivity.class, new Intent(app(),
                UpdateVersionActivity.class).putExtra("versionUrl", server.url() + "/oss/wanmi/apk/gone.apk")).setup().get();
        tap(u.findViewById(R.id.activity_version_bt_update));
        sure(u, R.string.sure_to_update, s(R.string.service_error));
        // After a failed download the progress dialog is dismissed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void profileShowsAndChangesInfo() throws Exception {
        login(10003);
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class,
                new Intent(app(), UserInfoActivity.class).putExtra("from", "mine")).setup().get();
        // Waits until the profile has loaded before reading the other fields.
        waitFor(shows(info, R.id.activity_user_tv_wanNum, "万米号：10003"));
        String shown = texts(info.getWindow().getDecorView());
        assertTrue(shown, shown.contains("老周 | 万米号：10003") && shown.contains("13800000003") && shown.contains("男")
                && shown.contains("教育") && shown.contains("广州市") && shown.contains("36-45岁"));
        // An empty interest list and an empty intro both show no_string.
        assertEquals(s(R.string.no_string), text(info, R.id.activity_user_tv_careWhere));
        assertEquals(s(R.string.no_string), text(info, R.id.activity_user_tv_userIntro));
        // Loading one's own profile also writes the head picture URL into row 1.
        assertEquals(server.url() + "/oss/wanmi/head3.png", contact("head_url"));

        regions();
        tap(info.findViewById(R.id.activity_user_tv_changeInfo));
        // The request is kept so the editor's result can be handed back to info at the end.
        Intent edit = shadowOf(info).peekNextStartedActivityForResult().intent;
        ChangeInfoActivity c = next(ChangeInfoActivity.class);
        assertEquals("老周", text(c, R.id.activity_change_et_name));
        type(c, R.id.activity_change_et_name, "周先生");
        type(c, R.id.activity_change_et_intro, "爱钓鱼");
        tap(c.findViewById(R.id.activity_change_ll_phone));
        Dialog phone = dialog(c);
        ((EditText) phone.findViewById(R.id.dialog_change_et_inputPhone)).setText("13912345678");
        // The phone dialog sends a code, and the code read from the Store completes the binding.
        expect(phone.findViewById(R.id.dialog_change_bt_getCode), "验证码已发送");
        ((EditText) phone.findViewById(R.id.dialog_change_et_inputCode)).setText(server.store().lastSmsCode("13912345678"));
        expect(phone.findViewById(R.id.dialog_change_tv_sure), "绑定成功");
        assertEquals("13912345678", text(c, R.id.activity_change_tv_phone));
        // List positions map to stored codes as traced by the later asserts: sex position 1 gives
        // 0, age position 2 gives 3, trade position 3 gives 4.
        pick(c, R.id.activity_change_ll_sex, 1);
        pick(c, R.id.activity_change_ll_age, 2);
        pick(c, R.id.activity_change_ll_trade, 3);
        tap(c.findViewById(R.id.activity_change_ll_region));
        // Confirming the region picker with its first selection gives the region asserted next.
        tap(withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), s(android.R.string.ok)));
        assertEquals("广东省深圳市福田区", text(c, R.id.activity_change_tv_region));
        tap(c.findViewById(R.id.activity_change_ll_interest));
        Intent toInterests = shadowOf(app()).peekNextStartedActivity();
        InterestActivity interests = next(InterestActivity.class);
        final GridView grid = (GridView) interests.findViewById(R.id.activity_interest_gv_all);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits for all 8 interests to load before picking.
                return grid.getAdapter().getCount() == 8;
            }
        });
        // Positions 1 and 3 are stored as hobbies 2 and 4.
        grid.performItemClick(null, 1, 1);
        grid.performItemClick(null, 3, 3);
        tap(interests.findViewById(R.id.activity_interest_bt_complete));
        // Robolectric does not pass results between activities, so the interest screen's result is
        // handed to the editor by hand.
        shadowOf(c).receiveResult(toInterests, shadowOf(interests).getResultCode(), shadowOf(interests).getResultIntent());
        File pic = new File(app().getCacheDir(), "me.png");
        FileOutputStream out = new FileOutputStream(pic);
        // Writes the bytes of a stored head picture into a file that plays the picked image.
        out.write(server.store().object("wanmi/head1.png"));
        out.close();
        tap(c.findViewById(R.id.activity_change_ll_head));
        // Answers the picker the editor started with the file's URI.
        shadowOf(c).receiveResult(shadowOf(c).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(pic)));
        final ChangeInfoActivity uploading = c;
        // Runs the posted work, then waits until the upload dialog closes.
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return dialog(uploading) == null;
            }
        });
        expect(c.findViewById(R.id.common_title_rl_rightView), s(R.string.save_success));
        Store.User u = server.store().user(10003);
        assertEquals("周先生", u.name);
        assertEquals(0, u.sex);
        assertEquals(3, u.ageCode);
        assertEquals(4, u.industryCode);
        assertEquals("广东省深圳市福田区", u.region);
        assertEquals("[2, 4]", u.hobbies.toString());
        assertEquals("爱钓鱼", u.intro);
        // The new head picture was uploaded under the head folder of the object store.
        assertTrue(u.headPortrait, u.headPortrait.startsWith("/oss/wanmi/head/"));

        shadowOf(info).receiveResult(edit, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
        waitFor(shows(info, R.id.activity_user_tv_userName, "周先生"));
        // Hobbies 2 and 4 are shown as names joined by "、".
        assertEquals("美食、运动", text(info, R.id.activity_user_tv_careWhere));
        assertEquals("13912345678", text(info, R.id.activity_user_tv_userPhone));
    }

    @Test
    public void profileThatFailedToLoadOpensNoEditor() {
        login(10003);
        // The server address now points at port 1 on loopback, so the profile request fails.
        System.setProperty("mvh.server", "http://127.0.0.1:1");
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class,
                new Intent(app(), UserInfoActivity.class).putExtra("from", "mine")).setup().get();
        waitToast(s(R.string.service_error));
        tap(info.findViewById(R.id.activity_user_tv_changeInfo));
        // A profile that failed to load starts no editor.
        assertNull(shadowOf(info).peekNextStartedActivityForResult());
    }

    @Test
    public void profileLeftBeforeItsAnswer() {
        login(10003);
        // The lock is released only after both screens are destroyed.
        synchronized (server.store()) {
            // the server answers once the screen is closed
            Robolectric.buildActivity(UserInfoActivity.class,
                    new Intent(app(), UserInfoActivity.class).putExtra("from", "mine")).setup().destroy();
            // another user's profile, closed with its loading dialog up
            Robolectric.buildActivity(UserInfoActivity.class, new Intent(app(), UserInfoActivity.class)
                    .putExtra("from", "chat").putExtra("userId", "10001")).setup().destroy();
        }
        waitFor(answered());
        idle(1);
        // Once the answers arrive, row 1 holds the signed-in user's head picture, not that of the
        // other user's profile.
        assertEquals(server.url() + "/oss/wanmi/head3.png", contact("head_url"));
    }

    @Test
    public void expiredTokenEndsTheSession() {
        login(10001);
        // Clearing the tokens makes the saved token unknown to the server.
        server.store().tokens.clear();
        Robolectric.buildActivity(UserInfoActivity.class,
                new Intent(app(), UserInfoActivity.class).putExtra("from", "mine")).setup();
        waitToast(s(R.string.auth_out));
        assertFalse(isLogin());
        assertNotNull(dialog(next(MainActivity.class)));
    }

    @Test
    public void firstStartAsksForPermissionsAndStartsOnce() {
        // Without grantAll the splash must ask for permissions.
        ActivityController<WelcomeActivity> c = Robolectric.buildActivity(WelcomeActivity.class).setup();
        final WelcomeActivity w = c.get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(w).getLastRequestedPermission() != null;
            }
        });
        // the system's permission dialog pauses the splash; the user grants all and it resumes
        c.pause();
        grantAll();
        String[] asked = shadowOf(w).getLastRequestedPermission().requestedPermissions;
        // new int[n] holds zeros, and 0 is PackageManager.PERMISSION_GRANTED, so every permission
        // counts as granted.
        w.onRequestPermissionsResult(shadowOf(w).getLastRequestedPermission().requestCode, asked, new int[asked.length]);
        c.resume();
        waitFor(answered());
        // Seven seconds lets the splash's delayed steps run; MainActivity must start exactly once
        // despite the pause and resume.
        idle(7);
        int mains = 0;
        // Drains every started intent and counts those aimed at MainActivity.
        for (Intent i = shadowOf(app()).getNextStartedActivity(); i != null; i = shadowOf(app()).getNextStartedActivity()) {
            mains += new ComponentName(app(), MainActivity.class).equals(i.getComponent()) ? 1 : 0;
        }
        assertEquals(1, mains);
    }

    @Test
    public void splashOfReturningUserReportsLaunchAndLogsInToIm() {
        final Store.User u = login(10001);
        // Signing out of the chat SDK makes the splash sign in again; loginTimes 1 shows the
        // launch was reported once.
        TIMManager.getInstance().logout(null);
        grantAll();
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return u.loginTimes == 1 && "10001".equals(TIMManager.getInstance().getLoginUser());
            }
        });

        // another device logs in with the account
        TIMServerSide.forceOffline();
        waitToast(s(R.string.force_off_line));
        assertFalse(isLogin());
        assertNotNull(dialog(next(MainActivity.class)));
    }

    @Test
    public void splashShowsImLoginError() {
        login(10001);
        TIMManager.getInstance().logout(null);
        // A refused chat login with code 6200 must toast login_error_timeout and leave no chat
        // user.
        TIMServerSide.refuseLogins(6200, "timeout");
        grantAll();
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        waitToast(s(R.string.login_error_timeout));
        assertNull(TIMManager.getInstance().getLoginUser());
    }

    // ---- helpers

    private static android.app.Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static String s(int id) {
        return app().getString(id);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** The first view under root that shows the text, or null. */
    private static View withText(View root, String text) {
        // Depth-first search in child order, so the first match in layout order is returned.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View v = withText(((ViewGroup) root).getChildAt(i), text);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    /** As in a new process: nothing notifies of messages until the app starts its notifier. */
    private static void freshProcess() throws Exception {
        // Drops the message observers and sets PushUtil's static "instance" field to null by
        // reflection, so a new notifier must be made.
        MessageEvent.getInstance().deleteObservers();
        Field push = PushUtil.class.getDeclaredField("instance");
        push.setAccessible(true);
        push.set(null, null);
    }

    /** A message another user sends to the signed-in user shows a notification. */
    private static void assertMessageNotified(String userId) {
        // User 10003 sends a message to the given user, and exactly one notification must appear.
        TIMServerSide.deliver("10003", userId, "你好");
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
    }

    private static boolean isLogin() {
        return app().getSharedPreferences("data", 0).getBoolean("isLogin", false);
    }

    private static void idle(int seconds) {
        // idleFor advances the clock and runs every task due in that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Clicks a second after the last click (the screens refuse quicker repeats), with no toast shown yet. */
    private static void tap(View v) {
        // A second passes first, and the last toast is cleared so a waiting check only sees toasts
        // from this tap.
        idle(1);
        ShadowToast.reset();
        v.performClick();
        // Runs the work the click posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void expect(View v, String toast) {
        tap(v);
        waitToast(toast);
    }

    private static void waitToast(final String text) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** Confirms the shown sure dialog, which must ask the given question; waits for the toast unless null. */
    private static void sure(android.support.v4.app.FragmentActivity a, int question, String toast) {
        // Waits for the dialog, then checks that it asks the expected question.
        waitFor(dialogShown(a));
        Dialog d = dialog(a);
        assertEquals(s(question), ((TextView) d.findViewById(R.id.dialog_sure_tv_message)).getText().toString());
        tap(d.findViewById(R.id.dialog_sure_tv_sure));
        if (toast != null) {
            waitToast(toast);
        }
    }

    /** Opens a choice row and picks a line of its bottom list once the list holds enough lines. */
    private static void pick(android.support.v4.app.FragmentActivity a, int row, final int position) {
        tap(a.findViewById(row));
        final ListView list = (ListView) dialog(a).findViewById(R.id.dialog_bottom_lv_infoList);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The list fills asynchronously, so the pick waits until the position exists.
                return list.getAdapter().getCount() > position;
            }
        });
        list.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Callable<Boolean> dialogShown(final android.support.v4.app.FragmentActivity a) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return dialog(a) != null;
            }
        };
    }

    /** No request of the app is under way. */
    private static Callable<Boolean> answered() {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Counts only calls on the OkHttpUtils client; running plus queued equal to 0
                // means every request has ended.
                okhttp3.Dispatcher d = OkHttpUtils.getOkHttpClient().dispatcher();
                return d.runningCallsCount() + d.queuedCallsCount() == 0;
            }
        };
    }

    private static Callable<Boolean> started() {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // peek leaves the intent in place for next() or getNextStartedActivity to read.
                return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
            }
        };
    }

    private static Callable<Boolean> shows(final Activity a, final int id, final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(text(a, id));
            }
        };
    }

    /** Taps the get-code button and returns the code the server sent to the phone. */
    private String askCode(Activity a, int button, final String phone) {
        tap(a.findViewById(button));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.store().lastSmsCode(phone) != null;
            }
        });
        // The same SMS code the waiting loop saw, read from the Store.
        return server.store().lastSmsCode(phone);
    }

    /** A login screen with the phone and password typed in and the login button tapped; waits for the toast. */
    private static LoginActivity signIn(String phone, String pass, String toast) {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(a, R.id.activity_login_et_account, phone);
        type(a, R.id.activity_login_et_password, pass);
        expect(a.findViewById(R.id.activity_login_bt_login), toast);
        return a;
    }

    /** DB row 1 as the splash seeds it, with the located area code. */
    private static void row(int addressCode) {
        DBAdapter db = new DBAdapter(app()).open();
        // Row id 1 gets only the area code; the other columns are null or 0.
        db.insertContact(1, null, addressCode, null, 0.0, 0.0, 0, null, null, null, 0);
        db.close();
    }

    private static String contact(String column) {
        DBAdapter db = new DBAdapter(app()).open();
        Cursor row = db.getContact(1);
        String value = row.getString(row.getColumnIndex(column));
        row.close();
        db.close();
        return value;
    }

    private void newerVersion() {
        // A higher versionCode than the app's makes the update checks find a newer version, named
        // "1.1".
        server.store().version.versionCode = 2;
        server.store().version.version = "1.1";
    }

    private static void grantAll() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    /** The WeChat app hands its answer to the entry activity, as the SDK's handleIntent accepts it. */
    private static WXEntryActivity weChatAnswers(int errCode, String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        Bundle b = new Bundle();
        resp.toBundle(b);
        String content = "weixin://sendresp";
        Intent i = new Intent(app(), WXEntryActivity.class).putExtras(b)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", 1)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, 1, "com.tencent.mm"));
        WXEntryActivity a = Robolectric.buildActivity(WXEntryActivity.class, i).setup().get();
        // Runs the work the entry activity posted while handling the reply.
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }
}
