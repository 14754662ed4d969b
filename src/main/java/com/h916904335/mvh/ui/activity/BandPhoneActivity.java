/*
 * Screen for binding a phone number to the logged-in account. initViews injects the views and
 * reads the login token, initData prefills the phone number, and onClick drives the flow: request
 * a code with a 60-second countdown, validate the inputs, confirm in a dialog, then bandPhone
 * posts the encrypted request. Network results go to handler, which closes the progress dialog and
 * either shows an error toast or passes the reply to parseBand. On success goMain marks the user
 * as logged in and opens MainActivity.
 */
package com.h916904335.mvh.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.h916904335.mvh.R;
import com.h916904335.mvh.bean.RequestBean;
import com.h916904335.mvh.helper.ApiHelper;
import com.h916904335.mvh.helper.DialogFragmentHelper;
import com.h916904335.mvh.ui.BaseActivity;
import com.h916904335.mvh.utils.CountDownTimerUtils;
import com.h916904335.mvh.utils.JsonUtils;
import com.h916904335.mvh.utils.StatusBarCompat;
import com.h916904335.mvh.utils.TipsUtils;
import com.h916904335.mvh.utils.Tools;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定手机
 */
public class BandPhoneActivity extends BaseActivity {
    @InjectView(R.id.activity_band_ed_phoneNum)
    EditText phoneNum;
    @InjectView(R.id.activity_band_ed_verification)
    EditText verification;
    //获取验证码
    @InjectView(R.id.activity_band_bt_getCode)
    Button myCode;
    //绑定
    @InjectView(R.id.activity_band_bt_band)
    Button band;
    //密码
    @InjectView(R.id.activity_band_ed_userPass)
    EditText userPass;
    //倒计时
    private CountDownTimerUtils mCountDownTimerUtils = null;
    /**
     * Read once in initViews from the "wanmi" preferences, stays null when nothing was stored, and
     * is sent with both the code request and the bind request.
     */
    private String token;//登陆认证
    /**
     * Built during construction on the main thread, so messages sent from the network callbacks
     * are handled on that thread, where views may be touched. what 1 marks a failed request; any
     * other value carries the response body in obj.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The progress dialog opened by bandPhone is closed before any outcome is shown.
            DialogFragmentHelper.dismissDialog();
            if(msg.what == 1){
                TipsUtils.showToast(BandPhoneActivity.this);
            }else{
                parseBand((String) msg.obj);
            }
        }
    };

    @Override
    public int getLayoutID() {
        return R.layout.activity_band_phone;
    }

    @Override
    public void initViews() {
        // Must run before any injected field is used, because it fills the @InjectView fields.
        ButterKnife.inject(this);
        //状态栏浅色模式
        StatusBarCompat.setStatusBarLightMode(this);
        //读取认证
        token = getSharedPreferences("wanmi",MODE_PRIVATE).getString("_token" , null);
    }

    @Override
    public void registerListener() {

    }

    @Override
    public void initData() {
        // A missing extra, an empty string or the literal text "null" all leave the field empty,
        // so "null" is never shown as four letters.
        String phone = getIntent().getStringExtra("phone");
        if(!TextUtils.isEmpty(phone) && !"null".equals(phone)){
            phoneNum.setText(phone);
        }
    }

    @Override
    public void viewsClick(View view) {

    }

    @Override
    @OnClick({R.id.activity_band_bt_getCode, R.id.activity_band_bt_band})
    public void onClick(View view) {
        // One handler serves both this screen's buttons and the confirm dialog's buttons.
        InputMethodManager imm= (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        switch (view.getId()){
            case R.id.activity_band_bt_getCode:
                imm.hideSoftInputFromWindow(myCode.getWindowToken(), 0); //强制隐藏键盘
                String p = phoneNum.getText().toString();
                // Only emptiness is checked before requesting a code; format checks happen on the
                // bind path.
                if(!p.isEmpty()){
                    RequestBean registerReq = new RequestBean(BandPhoneActivity.this, 2);
                    TipsUtils.getCodeMethod(p,BandPhoneActivity.this,2,registerReq.getPackageName(),token);
                    // 60000 ms in steps of 1000 ms, so the countdown on myCode runs through 60
                    // ticks.
                    mCountDownTimerUtils = new CountDownTimerUtils(myCode, 60000L, 1000L);
                    mCountDownTimerUtils.start();
                }else{
                    TipsUtils.showToast(BandPhoneActivity.this,getResources().getString(R.string.input_user_name));
                }
                break;
            case R.id.activity_band_bt_band:
                imm.hideSoftInputFromWindow(band.getWindowToken(), 0); //强制隐藏键盘
                String pa = userPass.getText().toString();
                String ph = phoneNum.getText().toString();
                String vi = verification.getText().toString();
                // checkInput returns 0 when phone and password pass; each nonzero result from 1 to
                // 4 maps to one message string below.
                int i = TipsUtils.checkInput(ph,pa);
                switch (i){
                    case 0:
                        // The verification code is checked only for emptiness, and only after
                        // checkInput passes.
                        if(!TextUtils.isEmpty(vi)){
                            // Passing this activity as listener lets the dialog's sure and cancel
                            // buttons come back into onClick.
                            DialogFragmentHelper.showSureTipDialog(getSupportFragmentManager(),getString(R.string.sure_to_band),true,this);
                        }else{
                            TipsUtils.showToast(BandPhoneActivity.this,getResources().getString(R.string.input_code));
                        }
                        break;
                    case 1:
                        TipsUtils.showToast(BandPhoneActivity.this,getResources().getString(R.string.input_user_name));
                        break;
                    case 2:
                        TipsUtils.showToast(BandPhoneActivity.this,getResources().getString(R.string.input_pass_word));
                        break;
                    case 3:
                        TipsUtils.showToast(BandPhoneActivity.this,getResources().getString(R.string.right_phone));
                        break;
                    case 4:
                        TipsUtils.showToast(BandPhoneActivity.this,getResources().getString(R.string.pass_short));
                        break;
                }
                break;
            // Reached from the confirm dialog: sure starts the bind request, cancel only closes
            // the dialog.
            case R.id.dialog_sure_tv_sure:
                bandPhone();
                break;
            case R.id.dialog_sure_tv_cancel:
                DialogFragmentHelper.dismissDialog();
                break;
        }

    }

    private void bandPhone() {
        // The confirm dialog is closed first; the progress dialog then stays up until handler
        // receives a result.
        DialogFragmentHelper.dismissDialog();
        DialogFragmentHelper.showProgress(getSupportFragmentManager(),"");
        // Fields are read again at send time, so edits made while the dialog was open are
        // included.
        String pa = userPass.getText().toString();
        String ph = phoneNum.getText().toString();
        String vi = verification.getText().toString();
        //绑定手机
        RequestBean bandReq = new RequestBean(BandPhoneActivity.this, 23);
        bandReq.setCode(vi);
        bandReq.setName(ph);
        bandReq.setPass(pa);
        String bandStr = JsonUtils.JsonToString(bandReq);
        String encrypt = Tools.encrypt(bandStr);
        OkHttpUtils.post().url(ApiHelper.getBandPhone())
                .addParams("vo",encrypt)
                .addParams("_token",token)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        // The failure is logged, then message 1 makes handler show the generic
                        // error toast.
                        Log.i("<<bandPhone" , "" + e.getMessage());
                        handler.sendEmptyMessage(1);
                    }

                    @Override
                    public void onResponse(String response) {
                        // what 2 tells handler to parse the body held in obj.
                        Message message = new Message();
                        message.what = 2;
                        message.obj = response;
                        handler.sendMessage(message);
                    }
                });
    }

    private void parseBand(String response) {
        try {
            JSONObject object = new JSONObject(response);
            int status = object.getInt("status");
            // Status 1000 means the phone was bound. The server message is shown either way. A
            // reply that is not valid JSON shows the server error toast.
            if(status == 1000){
                TipsUtils.showToast(BandPhoneActivity.this,object.getString("message"));
                goMain();
            }else{
                TipsUtils.showToast(BandPhoneActivity.this,object.getString("message"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            TipsUtils.showToast(BandPhoneActivity.this);
        }
    }

    private void goMain(){
        // commit writes the two flags synchronously, so they are stored before MainActivity
        // starts.
        SharedPreferences preferences = getSharedPreferences("data",MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putBoolean("isLogin" , true);
        edit.putBoolean("isData" , true);
        edit.commit();
        Intent intent = new Intent(BandPhoneActivity.this,MainActivity.class);
        startActivity(intent);
        // Finishing removes this screen, so back from MainActivity does not return to it.
        finish();
    }

    /**
     * Back always goes to MainActivity instead of the previous screen. Other keys keep their
     * default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            Intent intent = new Intent(BandPhoneActivity.this,MainActivity.class);
            startActivity(intent);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the countdown only while it is running, so it stops updating myCode after the
        // activity is destroyed.
        if(mCountDownTimerUtils != null && mCountDownTimerUtils.getRunStatus()){
            mCountDownTimerUtils.cancel();
        }
    }
}
