/*
 * Completes WeChat sign-in and share callbacks. A successful sign-in runs a chain of asynchronous
 * steps, each started from the previous callback: exchange the code for an access token, fetch the
 * WeChat profile, log in to the backend, store the session, log in to TIM, then check for a bound
 * phone and password to open the main or binding screen. Backend replies and failures go through
 * the handler by code: 1 fails and finishes, 2 parses login, 3 parses the binding check. The
 * addresscode field must be read before the login request is built, and token stored before TIM
 * success uses it.
 */
package com.h916904335.mvh.wxapi;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.h916904335.mvh.R;
import com.h916904335.mvh.bean.RequestBean;
import com.h916904335.mvh.dao.DBAdapter;
import com.h916904335.mvh.helper.ApiHelper;
import com.h916904335.mvh.im.MessageEvent;
import com.h916904335.mvh.ui.activity.BandPhoneActivity;
import com.h916904335.mvh.ui.activity.MainActivity;
import com.h916904335.mvh.utils.JsonUtils;
import com.h916904335.mvh.utils.PushUtil;
import com.h916904335.mvh.utils.TipsUtils;
import com.h916904335.mvh.utils.Tools;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMManager;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends AppCompatActivity implements IWXAPIEventHandler, TIMCallBack {

    /**
     * Entry point to the WeChat SDK, created in onCreate with this activity's context; every
     * incoming intent is passed to it so that onReq or onResp fires.
     */
    private IWXAPI iwxapi;
    /**
     * Read from the local database in getCodeFromDb and copied into the login request; it stays 0
     * if that read never happens.
     */
    private int addresscode;
    /**
     * Backend session token saved in upDateDb; onSuccess sends it with the phone-binding check, so
     * it must be set before TIM login completes.
     */
    private String token;
    private SendAuth.Resp authResp;
    private SendMessageToWX.Resp msgResp;

    //异步任务，use Handler handler
    Handler handler = new Handler() {
        // The handler is built with no looper argument while the activity is constructed, so it
        // runs on that thread's looper, and network callbacks reach the screen through here: 1
        // shows a generic tip and closes the activity, 2 carries the raw login reply, 3 the raw
        // phone-binding reply.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.i("<<<wxEntry", "<msg what>" + msg.what);
            switch (msg.what) {
                case 1: //噢，失败了
                    TipsUtils.showToast(WXEntryActivity.this);
                    finish();
                    break;
                //登陆后返回结果
                case 2:
                    parseLoginData((String) msg.obj);
                    break;
                case 3:
                    parseBandData((String) msg.obj);
                    break;
            }
        }
    };


    //初始化
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wx_entry);
        //初始化
        iwxapi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
        // WeChat starts this activity with its result in the intent, and handleIntent dispatches
        // it to onReq or onResp.
        iwxapi.handleIntent(getIntent(), this);

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent keeps getIntent current when WeChat reuses an existing
        // instance; handleIntent then delivers the new response.
        setIntent(intent);
        iwxapi.handleIntent(intent, this);
    }

    /**
     * 微信客户端向第三方应用请求数据时 回调
     */
    @Override
    public void onReq(BaseReq baseReq) {
        // Requests coming from WeChat are only logged; nothing is sent back.
        Log.i("<<WXENTR", "<><>" + baseReq.toString());
    }

    /**
     * 响应
     */
    @Override
    public void onResp(BaseResp baseResp) {
        //类型 1 为授权登录
        if (baseResp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            //登录
            authResp = (SendAuth.Resp) baseResp;
            // An error code other than these three leaves the activity open with no message.
            switch (authResp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    String code = String.valueOf(authResp.code);
                    //  1.0 取到微信传过来的code后 再从本地数据库取addresscode
                    getCodeFromDb();
                    // getCodeFromDb above ran synchronously, so addresscode is already in place
                    // when loginService reads it several callbacks later; getAccessToken only
                    // queues the first request and returns.
                    getAccessToken(code);
                    break;
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    Toast.makeText(this, "用户拒绝授权", Toast.LENGTH_LONG).show();
                    finish();
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    Toast.makeText(this, "用户取消登录", Toast.LENGTH_LONG).show();
                    finish();
                    break;
            }
        } else {
            // Every response that is not an authorization is treated as a share result; the
            // activity finishes at once, denial and cancel show a toast, and success shows
            // nothing.
            msgResp = (SendMessageToWX.Resp) baseResp;
            finish();
            Log.d("<<", "onResp: " + msgResp.errCode);
            switch (msgResp.errCode) {
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    Toast.makeText(this, "分享拒绝", Toast.LENGTH_LONG).show();
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    Toast.makeText(this, "分享取消", Toast.LENGTH_LONG).show();
                    break;
                case BaseResp.ErrCode.ERR_OK:
                    break;
            }
        }
    }


    /**
     * 请求后台服务。。。。。。。。。。。开始
     */

    //  1.3 从返回的json中取出access_token和openid
    private void getAccessToken(String code) {
        // First of two chained GET requests; the app id, secret and one-time code go in the query
        // string, and a transport error ends the flow through message 1.
        final String wechat = ApiHelper.wxApi() + "oauth2/access_token?" +
                "appid=" + "YOUR_WX_APP_ID" +
                "&secret=" + "YOUR_WX_APP_SECRET" +
                "&code=" + code +
                "&grant_type=authorization_code";
        //  2.0 根据微信给的 code 拿到accesstoken
        OkHttpUtils.get().url(wechat).build().execute(new StringCallback() {
            @Override
            public void onError(okhttp3.Call call, Exception e) {
                Log.i("<<wxEntry", "" + e.getMessage());
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(String response) {
                Log.i("<<WXENTR", "<getAccessToken>>>received");

                // getString throws when a key is absent, so a reply without access_token or openid
                // lands in the catch and fails the flow instead of building the next URL.
                String access = null, openId = null;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    access = jsonObject.getString("access_token");
                    openId = jsonObject.getString("openid");
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(1);
                    return;
                }


                //  3.0  再根据accesstoken拿到登录者信息
                String getUserInfo = ApiHelper.wxApi() + "userinfo?access_token=" +
                        access + "&openid=" + openId + "&lang=zh_CN";


                // Started only from inside the first callback, so this profile request is made
                // only after a token and openid were parsed; lang=zh_CN selects the reply
                // language.
                OkHttpUtils.get().url(getUserInfo).build().execute(new StringCallback() {
                    @Override
                    public void onError(okhttp3.Call call, Exception e) {
                        Log.i("<<wxEntry", "" + e.getMessage());
                        handler.sendEmptyMessage(1);
                    }

                    @Override
                    public void onResponse(String response) {
                        Log.i("<<wxEntry", "<<getAccessToken>>" + response);
                        try {
                            // A JSONException thrown by loginService, for example when the profile
                            // lacks unionid, is caught here as well and sent to the failure path.
                            JSONObject object = new JSONObject(response);
                            //根据返回值，登录后台 。。 loginService
                            loginService(object);

                        } catch (JSONException e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(1);
                        }
                    }
                });
            }
        });
    }

    private void getCodeFromDb() {
        // The adapter is opened and closed around one read: the value comes from the addresscode
        // column of what getContact(1) returns, and the cursor is closed before the adapter.
        DBAdapter dbAdapter = new DBAdapter(this);
        dbAdapter.open();
        Cursor dc = dbAdapter.getContact(1);
        addresscode = dc.getInt(dc.getColumnIndex("addresscode"));
        dc.close();
        dbAdapter.close();
    }

    //  4.0  此处拼接字符串，将信息作为参数传给loginService

    private void loginService(JSONObject object) throws JSONException {

        RequestBean requestBean = new RequestBean(this, 20);

        // Each profile field is read with getString, so a missing nickname, openid, headimgurl,
        // unionid, city or sex throws before any request is sent.
        requestBean.setWxLoginName(object.getString("nickname"));
        requestBean.setWxLoginOpenId(object.getString("openid"));
        requestBean.setWxLoginHead(object.getString("headimgurl"));
        requestBean.setWxLoginUnionId(object.getString("unionid"));
        requestBean.setWxLoginCity(object.getString("city"));
        requestBean.setWxLoginSex(object.getString("sex"));
        requestBean.setAddressCode(addresscode);

        //把requestbean 转成json字符串。。
        String JSONStr = JsonUtils.JsonToString(requestBean);
        //加密
        JSONStr = Tools.encrypt(JSONStr);
        // The bean is serialized to JSON, encrypted with Tools.encrypt and posted as the single
        // form field loginVo; the raw reply is not parsed here but handed to the handler as
        // message 2.
        OkHttpUtils.post().url(ApiHelper.loginApi())
                .addParams("loginVo", JSONStr)
                .build().execute(new StringCallback() {
            @Override
            public void onError(okhttp3.Call call, Exception e) {
                Log.i("<<wxLOGIN", "" + e.getMessage());
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(String response) {

                //返回的数据不在这处理  handler传值
                Message message = new Message();
                message.what = 2;
                message.obj = response;
                handler.sendMessage(message);
            }
        });
    }

    private void parseLoginData(String string) {
        //  5.0 获得返回值信息  userid、token、头像、sex、tim签名 等

        Log.i("<<WXENTR", "<loginService>>>received");

        try {
            JSONObject object = new JSONObject(string);
            // Status 1000 is the success code; any other status shows the server's message and
            // closes the activity.
            int code = object.getInt("status");
            String mes = object.getString("message");
            //解析数据，key
            if (code == 1000) {
                //更新登录人数据，将监听者跳转到后续界面
                upDateDb(object);


            } else {
                TipsUtils.showToast(this, mes);
                finish();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void upDateDb(JSONObject jsonObject) throws JSONException {
        // The session fields sit under data, so the parameter is replaced by that nested object,
        // and every later read, including those for updateContact, uses it.
        jsonObject = jsonObject.getJSONObject("data");
        //保存登录状态
        SharedPreferences pref = WXEntryActivity.this.getSharedPreferences("wanmi", MODE_PRIVATE);
        // Token, user id and TIM signature go to the wanmi preferences file; commit writes
        // synchronously, so they are stored before push registration and TIM login start.
        SharedPreferences.Editor editor = pref.edit();
        token = jsonObject.getString("token");
        editor.putString("_token", token);

        int userId = jsonObject.getInt("id");
        editor.putInt("userId", userId);

        String userSig = jsonObject.getString("userSig");
        editor.putString("sign", userSig);
        editor.commit();

        // The numeric user id as text is the push account name; the same string is the TIM
        // identifier below.
        registerPush("" + userId);

        // An empty value or the literal text null means no avatar and skips the blur step;
        // otherwise that step runs on its own thread and does not hold up the steps below.
        String imgUrl = jsonObject.getString("headPortrait");

        //  背景处理 ——————————————————————
        if (!TextUtils.isEmpty(imgUrl) && !imgUrl.equals("null"))
            doWithPicture(imgUrl);


        DBAdapter dbAdapter = new DBAdapter(WXEntryActivity.this);
        dbAdapter.open();
        Log.d("<<", "upDateDb: " + userId);
        // Updates contact row 1 with the name, sex, avatar URL and region from the reply; the
        // remaining slots get null or 0.
        boolean s = dbAdapter.updateContact(1,
                jsonObject.getString("name"),
                0,
                null,
                0,
                0,
                jsonObject.getInt("sex"),
                jsonObject.getString("headPortrait"),
                jsonObject.getString("region"),
                null,
                0);
        // The result only picks a log line; the method goes on to TIM login either way, and its
        // outcome arrives in this activity's onError or onSuccess.
        if (s)
            Log.i("<<WXLOGIN>>", "<update success>");
        else
            Log.i("<<WXLOGIN>>", "<update defeat>");
        //存储之。。。。
        dbAdapter.close();
        //===========================================================
        //  TIM ——  tim登录 后续。 TIM登录的第一步。。。。
        //  参数： 标识用户的身份和签名
        TIMManager.getInstance().login("" + userId, userSig, this);//回调本类的onSuccess/onError
    }

    @Override
    public void onError(int code, String desc) {
        // TIM login failed: the session is already in preferences, but the flow ends through
        // message 1.
        Log.i("<<WXLOGIN", "《" + code + "》login err_or" + desc);
        handler.sendEmptyMessage(1);
    }

    @Override
    public void onSuccess() {
        Log.i("<<WXLOGIN", "login SUCCESS");
        PushUtil.getInstance();
        MessageEvent.getInstance();

        // A RequestBean built with 0 is encrypted and posted as apiVo together with the token
        // saved in upDateDb; the reply reaches the handler as message 3.
        RequestBean requestBean = new RequestBean(this, 0);
        String JSONStr = JsonUtils.JsonToString(requestBean);
        JSONStr = Tools.encrypt(JSONStr);
        OkHttpUtils.post().url(ApiHelper.getCheckPhone())
                .addParams("apiVo", JSONStr)
                .addParams("_token", token)
                .build().execute(new StringCallback() {
            @Override
            public void onError(okhttp3.Call call, Exception e) {
                Log.i("<<wxLOGIN", "" + e.getMessage());
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(String response) {
                Message message = new Message();
                message.what = 3;
                message.obj = response;
                handler.sendMessage(message);
            }
        });
    }

    private void parseBandData(String response) {
        try {
            JSONObject object = new JSONObject(response);
            if (object.getInt("status") == 1000) {
                JSONObject data = object.getJSONObject("data");
                String phone = data.getString("phone");
                String password = data.getString("password");
                // Phone and password must both be non-empty and not the literal text null to reach
                // the main screen; a reply with a phone number but password null opens the binding
                // screen with that number as the phone extra.
                if (TextUtils.isEmpty(phone) || "null".equals(phone)
                        || TextUtils.isEmpty(password) || "null".equals(password)) {
                    goBand(phone);
                } else {
                    goMain();
                }
            } else {
                TipsUtils.showToast(this, object.getString("message"));
                finish();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 25.0 信鸽推送 注册
    private void registerPush(String userName) {
        // Push debug logging is turned off before registering; both result callbacks below only
        // log.
        XGPushConfig.enableDebug(this, false);
        XGPushManager.registerPush(this, userName, new XGIOperateCallback() {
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

    private void goMain() {
        // These flags go to the data preferences file, separate from the wanmi file that holds the
        // token.
        SharedPreferences spf = getSharedPreferences("data", MODE_PRIVATE);
        SharedPreferences.Editor edit = spf.edit();
        edit.putBoolean("isLogin", true);
        edit.putBoolean("isData", true);
        edit.commit();
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        // finish removes this activity, so pressing back on the main screen does not return here.
        finish();
    }

    private void goBand(String phone) {
        Intent intent = new Intent(this, BandPhoneActivity.class);
        // The phone value, which may be empty or the text null, is handed on unchanged.
        intent.putExtra("phone", phone);
        startActivity(intent);
        finish();
    }

    //  微信登陆 背景特殊处理——图片模糊
    private void doWithPicture(final String path) {
        // Glide's submit().get() blocks until the image has loaded, so this work runs on a plain
        // background thread rather than the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Bitmap bitmap = Glide.with(WXEntryActivity.this)
                            .asBitmap()
                            .load(path)
                            .submit().get();
                    //模糊处理……
                    int blur = 5;   //模糊程度
                    // Integer division halves each side before blurring, for example 640x480
                    // becomes 320x240; the blur value 5 is passed to Tools.doBlur and the result
                    // is saved with Tools.savePictures.
                    int size = 2;   //图片缩小倍数
                    Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / size,bitmap.getHeight() / size,false);
                    bitmap = Tools.doBlur(newBitmap, blur, true);
                    Tools.savePictures(bitmap);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }

            }
        }).start();
    }

}
