/*
 * Runs the registration screen, which collects a phone number, password, repeated password and
 * verification code. Requesting a code starts a 60-second countdown on the button. Registering
 * first runs TipsUtils.checkInput, and each result code is turned into a focused field plus a
 * toast. Valid input is placed into one reused RequestBean, serialized, encrypted and posted. On
 * status 1000 the screen closes. The request bean is created in initViews and gets its address
 * code from local database row 1 before any send.
 */
package com.h916904335.mvh.ui.activity;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.h916904335.mvh.R;
import com.h916904335.mvh.bean.RequestBean;
import com.h916904335.mvh.dao.DBAdapter;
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
 * 注册界面
 */

public class RegisterActivity extends BaseActivity {
    /**
     * The request type passed to RequestBean for registration.
     */
    private static int REGISTER_TYPE = 2;

    private EditText phoneNum;
    private EditText password;
    private EditText verification;
    private EditText rePassword;
    private Button getCode;
    private RelativeLayout back;
    private Button register;
    /**
     * Stays null until the first code request; onDestroy checks it before cancelling.
     */
    private CountDownTimerUtils mCountDownTimerUtils = null;
    private RequestBean registerReq = null;

    @Override
    public int getLayoutID() {
        return R.layout.activity_register;
    }

    @Override
    public void initViews() {
        StatusBarCompat.setStatusBarLightMode(this);
        getCode = findViewById(R.id.activity_register_bt_getCode);
        back = findViewById(R.id.activity_register_iv_back);
        register = findViewById(R.id.activity_register_bt_register);
        phoneNum = findViewById(R.id.activity_register_ed_phoneNum);
        password = findViewById(R.id.activity_register_ed_password);
        rePassword = findViewById(R.id.activity_register_ed_rePassword);
        verification = findViewById(R.id.activity_register_ed_verification);

        // A single bean is built and reused. Each register attempt overwrites its name, pass and
        // code.
        registerReq = new RequestBean(this,REGISTER_TYPE);

        // Must run after registerReq is assigned, because it writes the address code into it.
        getDbData();

    }

    @Override
    public void registerListener() {
        getCode.setOnClickListener(this);
        back.setOnClickListener(this);
        register.setOnClickListener(this);
    }

    @Override
    public void initData() {

    }

    @Override
    public void viewsClick(View view) {

        switch (view.getId()){
            case R.id.activity_register_iv_back:
                finish();
            break;
            case R.id.activity_register_bt_getCode:
                String phone = phoneNum.getText().toString();
                // Only emptiness is checked here; the full checks run through checkInput when
                // registering.
                if(!phone.isEmpty()){
                    TipsUtils.getCodeMethod(phone,this,1,registerReq.getPackageName());
                    // A 60000 ms total with a 1000 ms tick gives 60 ticks. Every tap that passes
                    // the check creates and starts a new timer.
                    mCountDownTimerUtils = new CountDownTimerUtils(getCode, 60000, 1000);
                    mCountDownTimerUtils.start();
                }else {
                    TipsUtils.showToast(this,getResources().getString(R.string.input_user_name));
                }
                break;
            case R.id.activity_register_bt_register:
                // Rapid repeated taps show a toast and skip the request, so duplicate
                // registrations are not posted.
                if (TipsUtils.isFastClick()) {
                    TipsUtils.showToast(this, getResources().getString(R.string.do_not_click));
                    break;
                }
                checkAndRegister();
                break;
        }
    }

    private void checkAndRegister() {
        String phone = phoneNum.getText().toString();
        String pass = password.getText().toString();
        String code = verification.getText().toString();
        String rePass =rePassword.getText().toString();
        // Result 0 means the input is valid and starts the request. Results 1 to 7 each focus one
        // field and show its message; for example, 5 focuses the repeated-password field. Any
        // other value does nothing.
        int result = TipsUtils.checkInput(phone,pass,rePass,code);
        switch (result){
            case 0:
                // The progress dialog is dismissed in both network callbacks of registerMethod.
                DialogFragmentHelper.showProgress(getSupportFragmentManager(),getResources().getString(R.string.registering),false);
                registerMethod(phone,pass,code);
                break;
            case 1:
                phoneNum.requestFocus();
                TipsUtils.showToast(this,getResources().getString(R.string.input_user_name));
                break;
            case 2:
                password.requestFocus();
                TipsUtils.showToast(this,getResources().getString(R.string.input_pass_word));
                break;
            case 3:
                rePassword.requestFocus();
                TipsUtils.showToast(this,getResources().getString(R.string.input_repass_word));
                break;
            case 4:
                verification.requestFocus();
                TipsUtils.showToast(this,getResources().getString(R.string.input_your_code));
                break;
            case 5:
                rePassword.requestFocus();
                TipsUtils.showToast(this,getResources().getString(R.string.repass_is_wrong));
                break;
            case 6:
                phoneNum.requestFocus();
                TipsUtils.showToast(this,getResources().getString(R.string.right_phone));
                break;
            case 7:
                password.requestFocus();
                TipsUtils.showToast(this,getResources().getString(R.string.pass_short));
                break;
        }
    }

    /**
     * Reads the address code from contact row 1 through DBAdapter. The finally block closes both
     * the cursor and the adapter even if reading the column throws.
     */
    private  void getDbData() {
        DBAdapter dbAdapter = new DBAdapter(this);
        dbAdapter.open();
        Cursor contact = dbAdapter.getContact(1);
        try {
            int addressCode = contact.getInt(contact.getColumnIndex("addresscode"));
            registerReq.setAddressCode(addressCode);
        } finally {
            contact.close();
            dbAdapter.close();
        }

    }

    /**
     * Copies phone, password and code into the shared bean, serializes it to JSON, encrypts the
     * result and posts it as "phoneVo".
     */
    private void registerMethod(String phone, String pass, String code) {

        registerReq.setName(phone);
        registerReq.setPass(pass);
        registerReq.setCode(code);
        String registerStr = JsonUtils.JsonToString(registerReq);
        String phoneVo = Tools.encrypt(registerStr);
        OkHttpUtils.post().url(ApiHelper.registerPhone())
                .addParams("phoneVo",phoneVo)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        DialogFragmentHelper.dismissDialog();
                        TipsUtils.showToast(RegisterActivity.this,getResources().getString(R.string.can_not_connect));

                    }

                    @Override
                    public void onResponse(String response) {
                        // Dismisses the dialog before parsing, so every response path clears the
                        // progress dialog.
                        DialogFragmentHelper.dismissDialog();
                        try {
                            JSONObject object = new JSONObject(response);
                            String message = object.getString("message");
                            int status = object.getInt("status");
                            // Status 1000 shows the success text and closes the screen; any other
                            // status shows the server's message.
                            if(status == 1000){
                                TipsUtils.showToast(RegisterActivity.this,getResources().getString(R.string.register_success));
                                finish();
                            }else {
                                TipsUtils.showToast(RegisterActivity.this,message);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A reply that isn't valid JSON shows the no-text toast overload
                            // instead.
                            TipsUtils.showToast(RegisterActivity.this);
                        }

                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the countdown only if it is still running, so the timer does not keep updating
        // the button after the screen is destroyed.
        if (mCountDownTimerUtils != null && mCountDownTimerUtils.getRunStatus()) {
            mCountDownTimerUtils.cancel();
        }
    }
}
