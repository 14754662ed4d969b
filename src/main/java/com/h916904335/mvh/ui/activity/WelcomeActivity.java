/*
 * Runs the app's splash screen: it loads a remote background image, checks the server for a newer
 * version, requests runtime permissions and then starts a six-second countdown that opens
 * MainActivity. Network replies for the version check reach the UI through a Handler, while the
 * province list is written to a local database on a worker thread. init() is the hub: it creates
 * the timer, reads the "data" preferences into sf, seeds local storage on first launch, starts the
 * IM SDK and, for a logged-in user, logs in and registers for push. Because sf is only assigned in
 * init(), offlineDo, onError and updateDataToDb depend on init() having run first.
 */
package com.h916904335.mvh.ui.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.h916904335.mvh.R;
import com.h916904335.mvh.bean.RequestBean;
import com.h916904335.mvh.dao.DBAdapter;
import com.h916904335.mvh.dao.ProvinceAdapter;
import com.h916904335.mvh.helper.ApiHelper;
import com.h916904335.mvh.helper.DialogFragmentHelper;
import com.h916904335.mvh.im.InitBusiness;
import com.h916904335.mvh.im.LoginBusiness;
import com.h916904335.mvh.im.MessageEvent;
import com.h916904335.mvh.im.RefreshEvent;
import com.h916904335.mvh.ui.BaseActivity;
import com.h916904335.mvh.utils.JsonUtils;
import com.h916904335.mvh.utils.PushUtil;
import com.h916904335.mvh.utils.StatusBarCompat;
import com.h916904335.mvh.utils.TipsUtils;
import com.h916904335.mvh.utils.Tools;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConnListener;
import com.tencent.imsdk.TIMLogLevel;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMUserConfig;
import com.tencent.imsdk.TIMUserStatusListener;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Splash screen. Each onResume runs the update check until init() has run; only after it passes
 * does permission() run, then init() starts the countdown, seeds local data and logs in to IM. The
 * countdown or the skip button then opens MainActivity.
 */
public class WelcomeActivity extends BaseActivity implements TIMCallBack {
    private LinearLayout skip;
    private TextView timeCount;
    /**
     * Stays null until init() runs; onResume uses that null to decide whether to rerun the update
     * check, so nothing else should assign it earlier.
     */
    private StartTimer startTimer = null;
    private ImageView welcomeImg;
    /**
     * The "data" preferences, opened in init(); they hold the isInsert, isLogin, versionName,
     * isUnread and loglvl keys.
     */
    private SharedPreferences sf;
    /**
     * Created only when isInsert is true, just before insertInfo() opens and closes it.
     */
    private DBAdapter adapter = null;
    private boolean isInsert = false;
    private boolean isLogin = false;
    /**
     * Read from the "wanmi" preferences in init() just before addAppTimes() sends it as the
     * "_token" parameter.
     */
    private String token;
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private final int REQUEST_PHONE_PERMISSIONS = 0;

    /**
     * Routes the version-check callbacks: what 3 comes from onError and shows a generic toast, and
     * what 4 carries the raw response string to parseCheckData, where the update dialog may be
     * shown.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 3:
                    TipsUtils.showToast(WelcomeActivity.this);
                    break;
                case 4:
                    parseCheckData((String) msg.obj);
                    break;
            }
        }
    };

    /**
     * navigate to other activity
     */
    private void goMain() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        // Finishing removes the splash from the back stack, so Back in MainActivity does not
        // return here; the skip button and the timer's onFinish both arrive here.
        finish();
    }

    @Override
    public int getLayoutID() {
        return R.layout.activity_welcome;
    }

    @Override
    public void initViews() {
        //设置状态栏
        StatusBarCompat.translucentStatusBar(this);
        skip = findViewById(R.id.activity_welcome_ll_skip);
        timeCount = findViewById(R.id.activity_welcome_tv_timeCount);
        welcomeImg = findViewById(R.id.activity_welcome_iv_welcomeImg);
        // The bundled welcome_bg is shown while the remote image loads and stays in place if the
        // load fails.
        RequestOptions wel = new RequestOptions()
                .error(R.mipmap.welcome_bg)
                .placeholder(R.mipmap.welcome_bg)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
        Glide.with(this).load(ApiHelper.getIndexBg()).apply(wel).into(welcomeImg);
        // A non-null click result means the screen was opened from a push notification; when the
        // activity is not the root of its task, finishing it leaves the screen already underneath
        // in view.
        XGPushClickedResult click = XGPushManager.onActivityStarted(this);
        if (click != null) {
            if (!isTaskRoot()) {
                finish();
            }
        }
    }

    /**
     * 检测更新
     */
    private void checkUpdateVersion() {
        // Same request pattern as addAppTimes and updateProvince: the bean is serialized to JSON,
        // encrypted by Tools.encrypt, and posted as the single "apiVo" form field.
        RequestBean checkReq = new RequestBean(this, 0);
        String checkStr = JsonUtils.JsonToString(checkReq);
        String encrypt = Tools.encrypt(checkStr);
        OkHttpUtils.post().url(ApiHelper.getCheckBate())
                .addParams("apiVo", encrypt)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Log.i("<<COMMON", "" + e.getMessage());
                        handler.sendEmptyMessage(3);
                    }

                    @Override
                    public void onResponse(String response) {
                        Log.i("<<COMMON", response);
                        Message message = new Message();
                        message.what = 4;
                        message.obj = response;
                        handler.sendMessage(message);
                    }
                });
    }

    /**
     * @param res   解析数据提示更新
     */
    private void parseCheckData(String res) {
        try {
            JSONObject checkObject = new JSONObject(res);
            // Only status 1000 is treated as success; any other status just toasts the server's
            // message, and permission() is never reached, so startup goes no further on this
            // resume.
            if (checkObject.getInt("status") == 1000) {
                final JSONObject object = checkObject.getJSONObject("data");
                int id = object.getInt("versionCode");
                int code = Tools.packageCode(this);
                Log.i("<<setting", "<id>" + id + "<code>" + code);
                // Compares the server's versionCode with the installed one: server 12 against
                // installed 11 shows the update dialog, while 11 against 11 goes straight to
                // permission().
                if (id > code) {
                    DialogFragmentHelper.showSureTipDialog(getSupportFragmentManager(),
                            getString(R.string.check_and_update), false, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    switch (v.getId()) {
                                        case R.id.dialog_sure_tv_sure:
                                            DialogFragmentHelper.dismissDialog();
                                            try {
                                                // Opening the update screen does not call
                                                // permission(); startup continues only through
                                                // onResume when this activity comes back, because
                                                // startTimer is still null then.
                                                Intent goUpdate = new Intent(WelcomeActivity.this, UpdateVersionActivity.class);
                                                goUpdate.putExtra("versionSize", object.getString("size"));
                                                goUpdate.putExtra("versionName", object.getString("version"));
                                                goUpdate.putExtra("content", object.getString("content"));
                                                goUpdate.putExtra("versionUrl", object.getString("objectKey"));
                                                startActivity(goUpdate);
                                            } catch (JSONException e) {
                                                // If any of the four fields is missing, the update
                                                // screen is not opened, but the dialog has already
                                                // been dismissed.
                                                e.printStackTrace();
                                            }
                                            break;
                                        case R.id.dialog_sure_tv_cancel:
                                            DialogFragmentHelper.dismissDialog();
                                            // Declining the update continues the normal startup
                                            // chain.
                                            permission();
                                            break;
                                    }
                                }
                            });
                } else {
                    permission();
                }
            } else {
                TipsUtils.showToast(this, checkObject.getString("message"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Called from init() only for a logged-in user; the response body is ignored and a failure is
     * only logged, so it never blocks startup.
     */
    private void addAppTimes() {
        RequestBean timeReq = new RequestBean(this, 0);
        String timeStr = JsonUtils.JsonToString(timeReq);
        String encrypt = Tools.encrypt(timeStr);
        OkHttpUtils.post().url(ApiHelper.getLoginTimes())
                .addParams("apiVo", encrypt)
                .addParams("_token", token)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Log.i("<<<Welcome", "<ERROR><>" + e.getMessage());
                    }

                    @Override
                    public void onResponse(String response) {

                    }
                });
    }

    /**
     * insert status first, init localStorage
     */
    private void insertInfo() {
        adapter.open();
        // Writes one default row with id 1 and empty or zero fields; a result of -1 means the
        // insert failed, which is only logged.
        long res = adapter.insertContact(1, null, 0, null, 0.0, 0.0, 0, null, null, null, 0);
        if (res == -1)
            Log.i("<<WELCOME", "insert defeat");
        else
            Log.i("<<WELCOME", "insert success");
        adapter.close();
        // The province fetch runs whether or not the insert succeeded.
        updateProvince();
    }

    @Override
    public void registerListener() {
        skip.setOnClickListener(this);
    }

    @Override
    public void initData() {

    }

    /**
     * update province info
     */
    private void updateProvince() {
        RequestBean provinceReq = new RequestBean(this, 0);
        String provinceStr = JsonUtils.JsonToString(provinceReq);
        String encrypt = Tools.encrypt(provinceStr);
        OkHttpUtils.post().url(ApiHelper.getProvinceData())
                .addParams("apiVo", encrypt)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Log.i("<<<Welcome", "<ERROR><>" + e.getMessage());
                        TipsUtils.showToast(WelcomeActivity.this);
                    }

                    @Override
                    public void onResponse(String response) {
                        // The raw body is handed on unparsed; parsing happens on the worker thread
                        // in updateDataToDb.
                        updateDataToDb(response);
                    }
                });
    }

    /**
     * @param response  省份数据，写入本地数据库
     */
    private void updateDataToDb(final String response) {
        // Parsing and the per-row inserts run on a new thread so a long province list does not
        // block the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject pro = new JSONObject(response);
                    if (pro.getInt("status") == 1000) {
                        JSONArray arr = pro.getJSONArray("data");
                        ProvinceAdapter ad = new ProvinceAdapter(WelcomeActivity.this);
                        ad.open();
                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject ob = arr.getJSONObject(i);
                            // Each record needs id, code, province and father; a missing key
                            // throws JSONException, which ends the loop through the catch below
                            // and leaves isInsert true.
                            int id = ob.getInt("id");
                            int code = ob.getInt("code");
                            String province = ob.getString("province");
                            int father = ob.getInt("father");
                            ad.insertContact(id, code, province, father);
                        }
                        Log.i("<<data insert id", "<insert province success!!>");
                        ad.close();
                        // isInsert is cleared only after every province has been written, so a
                        // failed status or a parse error makes the next launch run insertInfo and
                        // the fetch again.
                        SharedPreferences.Editor editor = sf.edit();
                        editor.putBoolean("isInsert", false);
                        editor.commit();
                    } else if (pro.getInt("status") == 1111) {
                        // Status 1111 is handed to authOut() from the base class instead of being
                        // shown as a message.
                        authOut();
                    } else {
                        TipsUtils.showToast(WelcomeActivity.this, pro.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }).start();

    }

    @Override
    public void viewsClick(View view) {
        switch (view.getId()) {
            case R.id.activity_welcome_ll_skip:
                // Cancelling a running timer stops its onFinish from calling goMain a second time
                // after this tap has already navigated.
                if (startTimer != null) {
                    if (startTimer.getRunStatus()) {
                        startTimer.cancel();
                    }
                }
                goMain();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        OkHttpUtils.delete();
        // Cancelling here keeps a still-running countdown from opening MainActivity after the
        // splash has been destroyed.
        if (startTimer != null) {
            if (startTimer.getRunStatus()) {
                startTimer.cancel();
            }
        }
    }


    /**
     * 初始化监听，如果登录过，直接登录
     */
    public void navToHome() {
        // Builds the IM user configuration; it must be set on TIMManager before loginIm below, so
        // that forced-offline, expired-signature and connection events are caught from the first
        // session on.
        TIMUserConfig userConfig = new TIMUserConfig();
        userConfig.setUserStatusListener(new TIMUserStatusListener() {
            @Override
            public void onForceOffline() {
                offlineDo();
            }

            @Override
            public void onUserSigExpired() {
                offlineDo();
            }
        }).setConnectionListener(new TIMConnListener() {
            @Override
            public void onConnected() {
                Log.i("<<WELCOME", "onConnected");
            }

            @Override
            public void onDisconnected(int code, String desc) {
                Log.i("<<WELCOME", "onDisconnected");
            }

            @Override
            public void onWifiNeedAuth(String name) {
                Log.i("<<WELCOME", "onWifiNeedAuth");
            }
        });
        // 初始化刷新监听
        RefreshEvent.getInstance().init(userConfig);
        userConfig = MessageEvent.getInstance().init(userConfig);
        TIMManager.getInstance().setUserConfig(userConfig);
        SharedPreferences wmPref = getSharedPreferences("wanmi", MODE_PRIVATE);
        int userId = wmPref.getInt("userId", 0);
        String sign = wmPref.getString("sign", null);
        // Login and push registration need both a stored nonzero userId and a non-empty sign; for
        // example, userId 1024 becomes the string "1024" for both the IM login and the push
        // account.
        if (userId != 0 && !TextUtils.isEmpty(sign)) {
            LoginBusiness.loginIm(userId + "", sign, this);
            registerPush(userId + "");
        }
    }

    /**
     * 被踢下线操作
     */
    private void offlineDo() {
        // Reached from the IM status listener for both a forced logout and an expired signature.
        TipsUtils.showToast(this, getString(R.string.force_off_line));
        // Clearing isLogin makes the next launch skip addAppTimes and the IM login in init().
        SharedPreferences.Editor edit = sf.edit();
        edit.putBoolean("isLogin", false);
        edit.commit();
        // MainActivity is started without finishing this activity.
        Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
        startActivity(intent);
    }

    /**
     * Login callback for loginIm, since this activity is the TIMCallBack passed there.
     */
    @Override
    public void onError(int errorCode, String errorMessage) {
        Log.i("<<WELCOME", "login error");
        switch (errorCode) {
            case 6200://网络超时
                TipsUtils.showToast(this, getString(R.string.login_error_timeout));
                break;
            case 6208://sig过期
                // An expired signature is not shown to the user; clearing isLogin makes the next
                // launch skip the automatic login.
                SharedPreferences.Editor edit = sf.edit();
                edit.putBoolean("isLogin", false);
                edit.commit();
                break;
            default:
                TipsUtils.showToast(this, getString(R.string.login_error));
                break;
        }

    }

    @Override
    public void onSuccess() {
        Log.i("<<WELCOME", "login success");
        PushUtil.getInstance();
        MessageEvent.getInstance();
    }

    /**
     * start app entrance
     */
    private void init() {
        timeCount.setVisibility(View.VISIBLE);
        skip.setVisibility(View.VISIBLE);
        // 6000 ms in total with a tick every 1000 ms; once this is non-null, onResume stops
        // rerunning the update check.
        startTimer = new StartTimer(6000L, 1000L);
        startTimer.start();
        sf = getSharedPreferences("data", Context.MODE_PRIVATE);
        // The default of true marks a first launch; updateDataToDb sets it to false once the
        // province list is stored.
        isInsert = sf.getBoolean("isInsert", true);
        if (isInsert) {
            adapter = new DBAdapter(this);
            insertInfo();
        }
        isLogin = sf.getBoolean("isLogin", false);
        SharedPreferences.Editor editor = sf.edit();
        // versionName and isUnread are rewritten on every launch, so isUnread is true after each
        // startup.
        editor.putString("versionName", Tools.packageName(this));
        editor.putBoolean("isUnread", true);
        editor.commit();
        //初始化IMSDK
        int loglvl = sf.getInt("loglvl", TIMLogLevel.DEBUG.ordinal());
        Log.i("<<<<wel", "<log>>>" + loglvl);
        // The SDK is started here before navToHome, so the IM login always follows initialization.
        InitBusiness.start(this, loglvl);
        if (isLogin) {
            token = getSharedPreferences("wanmi", Context.MODE_PRIVATE).getString("_token", null);
            addAppTimes();
            navToHome();
        }
    }

    private void registerPush(String id) {
        // Debug logging is switched off before registration; success or failure is only logged and
        // changes no state.
        XGPushConfig.enableDebug(this, false);
        XGPushManager.registerPush(this, id,
                new XGIOperateCallback() {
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

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_PHONE_PERMISSIONS:
                // An empty grantResults array, as when the request is interrupted, takes the
                // denial path; only the first entry, which is the first permission in the
                // requested list, decides between init() and the settings dialog.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    init();
                } else {
                    myTipDialog();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }


    private void permission() {
        List<String> permissionsList = new ArrayList<>();
        // Below Android M, permissions are granted at install time, so init() runs directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // If any of the six permissions would show a rationale, meaning it was denied before,
            // the settings dialog is shown instead of a new request.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(WelcomeActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) &&
                    !ActivityCompat.shouldShowRequestPermissionRationale(WelcomeActivity.this, Manifest.permission.RECORD_AUDIO) &&
                    !ActivityCompat.shouldShowRequestPermissionRationale(WelcomeActivity.this, Manifest.permission.CAMERA) &&
                    !ActivityCompat.shouldShowRequestPermissionRationale(WelcomeActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) &&
                    !ActivityCompat.shouldShowRequestPermissionRationale(WelcomeActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
                    !ActivityCompat.shouldShowRequestPermissionRationale(WelcomeActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    permissionsList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
                if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    permissionsList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                }
                if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    permissionsList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
                }
                if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    permissionsList.add(Manifest.permission.CAMERA);
                }
                if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    permissionsList.add(Manifest.permission.RECORD_AUDIO);
                }
                if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    permissionsList.add(Manifest.permission.ACCESS_FINE_LOCATION);
                }
                // When every permission is already granted, init() runs at once and no request is
                // sent, so onRequestPermissionsResult is not reached.
                if (permissionsList.size() == 0) {
                    init();
                } else {
                    requestPermissions(permissionsList.toArray(new String[permissionsList.size()]),
                            REQUEST_PHONE_PERMISSIONS);
                }
            } else {
                myTipDialog();
            }
        } else {
            init();
        }
    }

    /**
     * Both buttons finish the splash; the positive one first opens this app's system settings page
     * so permissions can be granted by hand.
     */
    private void myTipDialog() {
        new AlertDialog.Builder(this).setMessage("需要开启权限才能使用此功能")
                .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.fromParts("package", getPackageName(), null));
                        startActivity(intent);
                        finish();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .create()
                .show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Because the check runs on every resume until init() has started the countdown,
        // returning from the update screen repeats the whole startup chain, while resuming after
        // the permission dialog does not start it twice.
        if (startTimer == null) checkUpdateVersion();
    }

    /**
     * wrapper class - countDowntTimer
     * custom style item skip button
     */
    class StartTimer extends CountDownTimer {
        /**
         * Starts true and only becomes false in onFinish; cancel() leaves it true, so the callers'
         * checks only guard against a countdown that has already finished.
         */
        private boolean isRunning = true;

        public StartTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        public boolean getRunStatus() {
            return isRunning;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            isRunning = true;
            if (timeCount != null) {
                // Shows whole seconds left followed by a space, for example 4980 ms becomes "4 ";
                // the 6000 ms limit keeps this a single digit, so the text is always two
                // characters long.
                timeCount.setText(millisUntilFinished / 1000 + " ");
                SpannableString spannableString = new SpannableString(timeCount.getText().toString());
                ForegroundColorSpan span = new ForegroundColorSpan(Color.WHITE);
                // Colours characters 0 to 2, which covers the whole two-character text built
                // above.
                spannableString.setSpan(span, 0, 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                timeCount.setText(spannableString);
            }
        }

        @Override
        public void onFinish() {
            isRunning = false;
            // Navigation when the countdown ends on its own, without the skip button.
            goMain();
        }
    }
}
