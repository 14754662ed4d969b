/*
 * Signs a user in with phone and password, or starts a WeChat authorization request. A password
 * login validates input, encrypts a RequestBean, posts it and passes the reply through the handler
 * to the main thread. On status 1000, saveInfo stores the token and ids, registers push, starts
 * avatar processing, updates contact row 1 and then logs into the IM SDK. The IM callbacks finish
 * the flow: onSuccess marks the user logged in and opens MainActivity, while onError reuses the
 * handler's failure path.
 */
package com.h916904335.mvh.ui.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.h916904335.mvh.R;
import com.h916904335.mvh.bean.RequestBean;
import com.h916904335.mvh.dao.DBAdapter;
import com.h916904335.mvh.helper.ApiHelper;
import com.h916904335.mvh.helper.DialogFragmentHelper;
import com.h916904335.mvh.im.MessageEvent;
import com.h916904335.mvh.ui.BaseActivity;
import com.h916904335.mvh.utils.JsonUtils;
import com.h916904335.mvh.utils.PushUtil;
import com.h916904335.mvh.utils.StatusBarCompat;
import com.h916904335.mvh.utils.TipsUtils;
import com.h916904335.mvh.utils.Tools;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMManager;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.concurrent.ExecutionException;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements TIMCallBack {
    private TextView forgetPw;
    private TextView register;
    private Button login;
    private EditText account, password;
    /**
     * Type code that the login RequestBean is built with.
     */
    private static int LOGIN_TYPE = 1;
    private RequestBean requestBean = null;
    private SharedPreferences sharedPreferences;
    private ImageView weXin;

    @Override
    public int getLayoutID() {
        return R.layout.activity_login;
    }

    @Override
    public void initViews() {
        StatusBarCompat.translucentStatusBar(this);
        sharedPreferences = getSharedPreferences("wanmi", MODE_PRIVATE);
        forgetPw = findViewById(R.id.activity_login_tv_forgetPw);
        register = findViewById(R.id.activity_login_bt_register);
        login = findViewById(R.id.activity_login_bt_login);
        account = findViewById(R.id.activity_login_et_account);
        password = findViewById(R.id.activity_login_et_password);
        weXin = findViewById(R.id.activity_login_bt_weXin);
        // One RequestBean is reused; each login attempt overwrites its name and password before
        // serializing it.
        requestBean = new RequestBean(this, LOGIN_TYPE);
    }

    @Override
    public void registerListener() {
        forgetPw.setOnClickListener(this);
        register.setOnClickListener(this);
        login.setOnClickListener(this);
        weXin.setOnClickListener(this);
    }

    @Override
    public void initData() {

    }

    @Override
    public void viewsClick(View view) {
        // The keyboard is hidden before leaving for password reset and before a login attempt, but
        // not for register or WeChat.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        switch (view.getId()) {
            case R.id.activity_login_bt_register:
                Intent intent = new Intent(this, RegisterActivity.class);
                startActivity(intent);
                break;
            case R.id.activity_login_tv_forgetPw:
                imm.hideSoftInputFromWindow(forgetPw.getWindowToken(), 0);
                Intent intent1 = new Intent(this, ForgetPasswordActivity.class);
                startActivity(intent1);
                break;
            case R.id.activity_login_bt_login:
                imm.hideSoftInputFromWindow(login.getWindowToken(), 0);
                // isFastClick keeps repeated taps from starting overlapping logins; a tap that
                // comes too soon only shows a toast.
                if (!TipsUtils.isFastClick()) {
                    checkAndLogin();
                } else {
                    TipsUtils.showToast(this, getResources().getString(R.string.do_not_click));
                }
                break;
            case R.id.activity_login_bt_weXin:
                loginToWeiXin();
                break;
        }
    }

    private void loginToWeiXin() {
        Log.d("<<<", "loginToWeiXin: 登陆 ");
        DialogFragmentHelper.showProgress(this.getSupportFragmentManager(), "");
        // Builds the WeChat API client and registers the app id before checking that WeChat is
        // installed.
        IWXAPI mApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        mApi.registerApp("YOUR_WECHAT_APP_ID");
        if (mApi != null && mApi.isWXAppInstalled()) {
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "wechat_sdk_demo_test_neng";
            // After sending the authorization request the activity finishes at once; nothing in
            // this class receives WeChat's reply.
            mApi.sendReq(req);
            DialogFragmentHelper.dismissDialog();
            finish();
        } else {
            DialogFragmentHelper.dismissDialog();
            TipsUtils.showToast(this, getResources().getString(R.string.wx_not_install));
        }
    }


    private void checkAndLogin() {
        String userName = account.getText().toString();
        String pass = password.getText().toString();
        // checkInput returns 0 for valid input and 1 to 4 for a specific problem. Each problem
        // code focuses the field concerned and shows its message, and any other value does
        // nothing.
        switch (TipsUtils.checkInput(userName, pass)) {
            case 0:
                loginMethod(userName, pass);
                break;
            case 1:
                account.requestFocus();
                TipsUtils.showToast(this, getResources().getString(R.string.input_user_name));
                break;
            case 2:
                password.requestFocus();
                TipsUtils.showToast(this, getResources().getString(R.string.input_pass_word));
                break;
            case 3:
                account.requestFocus();
                TipsUtils.showToast(this, getResources().getString(R.string.right_phone));
                break;
            case 4:
                password.requestFocus();
                TipsUtils.showToast(this, getResources().getString(R.string.pass_short));
                break;
        }
    }

    private void loginMethod(String user, String pass) {
        // The progress dialog shown here is dismissed only by the handler's failure or non-success
        // paths or by the IM login result.
        DialogFragmentHelper.showProgress(this.getSupportFragmentManager(), getResources().getString(R.string.loging), false);
        requestBean.setName(user);
        requestBean.setPass(pass);
        String loginStr = JsonUtils.JsonToString(requestBean);
        String encrypt = Tools.encrypt(loginStr);
        // If encryption yields an empty string, no request is sent.
        if (!TextUtils.isEmpty(encrypt)) {
            OkHttpUtils.post().url(ApiHelper.loginApi()).addParams("loginVo", encrypt).build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e) {
                            Log.i("<<<login>", e.getMessage() + "<>");
                            // Network errors become message 1, the same path an IM login failure
                            // takes through onError.
                            handler.sendEmptyMessage(1);
                        }

                        @Override
                        public void onResponse(String response) {
                            // The raw response is handed over as message 2, so parsing and UI work
                            // happen in handleMessage.
                            Message message = new Message();
                            message.what = 2;
                            message.obj = response;
                            handler.sendMessage(message);
                        }
                    });
        }
    }

    // what == 1: request or IM login failed; otherwise obj holds the login response
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                DialogFragmentHelper.dismissDialog();
                TipsUtils.showToast(LoginActivity.this);
            } else {
                JSONObject object;
                try {
                    object = new JSONObject((String) msg.obj);
                    int status = object.getInt("status");
                    String message = object.getString("message");
                    // On success the dialog stays open, because saveInfo goes on to the IM login,
                    // whose callback dismisses it. A JSONException thrown inside saveInfo, for
                    // example for a missing "userSig", lands in the catch below and stops the
                    // remaining steps, including the IM login.
                    if (status == 1000) {
                        saveInfo(object);
                    } else {
                        DialogFragmentHelper.dismissDialog();
                        TipsUtils.showToast(LoginActivity.this, message);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    DialogFragmentHelper.dismissDialog();
                    TipsUtils.showToast(LoginActivity.this);
                }
            }
        }
    };

    private void saveInfo(JSONObject object) throws JSONException {
        JSONObject data = object.getJSONObject("data");
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // All values are written with commit, which writes synchronously, so they are stored
        // before the push registration and IM login that follow.
        editor.putString("_token", data.getString("token"));
        int id = data.getInt("id");
        editor.putInt("userId", id);
        editor.putString("phone", data.getString("phone"));
        String userSig = data.getString("userSig");
        editor.putString("sign", userSig);
        editor.commit();
        // The numeric user id, as a string, is the account used for both push registration and the
        // IM login.
        registerPush("" + id);
        String headPortrait = data.getString("headPortrait");
        // The avatar is only processed when the field is non-empty and not the text "null".
        if (!TextUtils.isEmpty(headPortrait) && !headPortrait.equals("null")) {
            doWithPicture(headPortrait);
        }
        DBAdapter dbAdapter = new DBAdapter(this);
        dbAdapter.open();
        // Local contact row 1 receives the server's name and avatar, with the other fields passed
        // as zero or null. The outcome is only logged.
        boolean b = dbAdapter.updateContact(1, data.getString("name"), 0, null, 0.0, 0.0, 0, data.getString("headPortrait"), null, null, 0);
        if (b) {
            Log.i("<<LOGIN>>", "<update success>");
        } else {
            Log.i("<<LOGIN>>", "<update defeat>");
        }
        dbAdapter.close();
        // This activity is the TIMCallBack, so the result arrives in onSuccess or onError below.
        TIMManager.getInstance().login("" + id, userSig, this);
    }

    @Override
    public void onError(int code, String desc) {
        // Sends the shared failure message, which dismisses the dialog and shows the generic
        // toast; code and desc are not used.
        handler.sendEmptyMessage(1);
    }

    @Override
    public void onSuccess() {
        // Both instances are obtained here, after the IM login succeeds and before MainActivity
        // starts.
        PushUtil.getInstance();
        MessageEvent.getInstance();
        DialogFragmentHelper.dismissDialog();
        TipsUtils.showToast(this, getResources().getString(R.string.login_success));
        SharedPreferences pre = getSharedPreferences("data", MODE_PRIVATE);
        SharedPreferences.Editor edit = pre.edit();
        // isLogin in the "data" preferences is the flag MainActivity.onResume checks to decide
        // whether to show its login dialog.
        edit.putBoolean("isLogin", true);
        edit.putBoolean("isData", true);
        edit.commit();
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        // The login screen is finished so that going back from MainActivity does not return to it.
        finish();
    }

    private void registerPush(String id) {
        XGPushConfig.enableDebug(this, false);
        // Push registration results are only logged; login continues whatever they are.
        XGPushManager.registerPush(this, id, new XGIOperateCallback() {
            @Override
            public void onSuccess(Object data, int flag) {
                Log.d("<<<TPush", "注册成功，设备token为：" + data);
            }

            @Override
            public void onFail(Object data, int errCode, String msg) {
                Log.d("<<<TPush", "注册失败，错误码：" + errCode + ",错误信息：" + msg);
            }
        });
    }

    // Downloads the avatar, blurs a half-size copy and saves it
    private void doWithPicture(String path) {
        // Glide's submit().get() blocks until the image is ready, so the work runs on its own
        // thread instead of the main one.
        new Thread(new Runnable() {
            @Override
            public void run() {
                int width, height;
                int scaleRatio = 2;
                int blurRadius = 5;
                Bitmap originBitmap;
                try {
                    originBitmap = Glide.with(LoginActivity.this).asBitmap().load(path).submit().get();
                    width = originBitmap.getWidth();
                    height = originBitmap.getHeight();
                    // Integer division halves each side: a 301x200 avatar becomes 150x100 before
                    // the radius-5 blur.
                    Bitmap scaledBitmap = Bitmap.createScaledBitmap(originBitmap, width / scaleRatio, height / scaleRatio, false);
                    Bitmap blurBitmap = Tools.doBlur(scaledBitmap, blurRadius, true);
                    Tools.savePictures(blurBitmap);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
