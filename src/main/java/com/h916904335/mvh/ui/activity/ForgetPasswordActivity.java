/*
 * Lets a user reset a forgotten password by phone number. Tapping getCode with a non-empty phone
 * requests a code and starts a countdown on that button. Tapping sure checks the four fields and
 * opens a confirm dialog. Confirming fills the shared forgetReq, encrypts it and posts it to the
 * change-password API. All taps, including the dialog's buttons, go through viewsClick. onDestroy
 * stops a countdown that is still running.
 */
package com.h916904335.mvh.ui.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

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

public class ForgetPasswordActivity extends BaseActivity {
    /**
     * Request type handed to RequestBean in initViews; every submit from this screen uses it.
     */
    private static int FORGET_TYPE=2;
    private RelativeLayout back;
    private Button getCode;
    private Button sure;
    private EditText phone,passw,rePassword,code;
    /**
     * Null until the first code request with a phone number; onDestroy checks for that before
     * cancelling.
     */
    private CountDownTimerUtils countDownTimerUtils=null;
    /**
     * Built once in initViews and refilled by findMethod on each submit, so its fields keep the
     * last submitted values.
     */
    private RequestBean forgetReq=null;//请求数据

    @Override
    public int getLayoutID() {
        return R.layout.activity_forget_password;
    }

    @Override
    public void initViews() {
        StatusBarCompat.setStatusBarLightMode(this);
        back = findViewById(R.id.activity_forget_iv_back);
        getCode = findViewById(R.id.activity_forget_bt_getCode);
        passw = findViewById(R.id.activity_forget_ed_password);
        code = findViewById(R.id.activity_forget_ed_code);
        rePassword = findViewById(R.id.activity_forget_ed_rePassword);
        phone = findViewById(R.id.activity_forget_et_phoneNum);
        sure = findViewById(R.id.activity_forget_bt_sure);
        forgetReq=new RequestBean(this,FORGET_TYPE);
    }

    @Override
    public void registerListener() {
        // Needs initViews to have run first, since these views are null until then.
        back.setOnClickListener(this);
        getCode.setOnClickListener(this);
        sure.setOnClickListener(this);
    }

    @Override
    public void initData() {

    }

    @Override
    public void viewsClick(View view) {
        switch (view.getId()) {
            case R.id.activity_forget_iv_back:
                finish();
                break;
            case R.id.activity_forget_bt_getCode:
                String ph=phone.getText().toString();
                // Only emptiness is checked here; the phone format is checked later by checkInput
                // on submit.
                if (!ph.isEmpty()){
                    TipsUtils.getCodeMethod(ph,this,0,forgetReq.getPackageName());
                    // Each tap with a phone builds and starts a new countdown on the getCode
                    // button, 60000 ms long in 1000 ms steps, which makes 60 ticks.
                    countDownTimerUtils=new CountDownTimerUtils(getCode,60000,1000);
                    countDownTimerUtils.start();
                }else {
                    TipsUtils.showToast(this,getResources().getString(R.string.input_user_name));
                }
                break;
            case R.id.activity_forget_bt_sure:
                // While isFastClick reports a rapid repeat, the tap only shows a toast and
                // validation is skipped.
                if (TipsUtils.isFastClick()){
                    TipsUtils.showToast(this,getResources().getString(R.string.do_not_click));
                }else {
                    checkAndFind();
                }
                break;
            // The confirm dialog opened by checkAndFind is given this activity, so its sure and
            // cancel taps arrive here; password, phone and code are read again now rather than
            // carried over from checkAndFind.
            case R.id.dialog_sure_tv_sure://弹窗的确定事件
                DialogFragmentHelper.dismissDialog();
                String pa=passw.getText().toString();
                String p=phone.getText().toString();
                String c=code.getText().toString();
                findMethod(p,pa,c);
                break;
            case R.id.dialog_sure_tv_cancel:
                DialogFragmentHelper.dismissDialog();
                break;
        }
    }

    /**
     * Reads all four fields and lets checkInput decide. Only result 0 opens the confirm dialog,
     * and each error result focuses the field at fault and shows its hint. Any value outside 0 to
     * 7 does nothing.
     */
    private void checkAndFind(){
        String pass=passw.getText().toString();
        String ph=phone.getText().toString();
        String co=code.getText().toString();
        String re=rePassword.getText().toString();

        switch (TipsUtils.checkInput(ph,pass,re,co)){
            case 0://一切正常
                DialogFragmentHelper.showSureTipDialog(getSupportFragmentManager(),getResources().getString(R.string.sure_to_submit),true,this);
                break;
            case 1://手机号为空
                phone.requestFocus();
                TipsUtils.showToast(this,getResources().getString(R.string.input_user_name));
                break;
            case 2://密码为空
                passw.requestFocus();
                TipsUtils.showToast(this,getResources().getString(R.string.input_pass_word));
                break;
            case 3://重复密码为空
                rePassword.requestFocus();
                TipsUtils.showToast(this,getResources().getString(R.string.input_repass_word));
                break;
            case 4://验证码为空
                code.requestFocus();
                TipsUtils.showToast(this,getResources().getString(R.string.input_your_code));
                break;
            case 5://两次密码不同
                rePassword.requestFocus();
                TipsUtils.showToast(this,getResources().getString(R.string.repass_is_wrong));
                break;
            case 6://手机号不符合规则
                phone.requestFocus();
                TipsUtils.showToast(this,getResources().getString(R.string.right_phone));
                break;
            case 7://密码太短
                passw.requestFocus();
                TipsUtils.showToast(this,getResources().getString(R.string.pass_short));
                break;

        }
    }

    /**
     * Shows progress, fills forgetReq, turns it into JSON and encrypts it, then posts it as the
     * phoneVo parameter. Both callbacks close the progress before anything else.
     */
    private void findMethod(String p, String pass, String code){
        DialogFragmentHelper.showProgress(getSupportFragmentManager(),"");
        forgetReq.setName(p);
        forgetReq.setPass(pass);
        forgetReq.setCode(code);
        String forgetStr=JsonUtils.JsonToString(forgetReq);
        String encrypt = Tools.encrypt(forgetStr);//数据加密
        OkHttpUtils.post()
                .url(ApiHelper.changePassword())
                .addParams("phoneVo", encrypt)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {//请求错误
                        DialogFragmentHelper.dismissDialog();
                        TipsUtils.showToast(ForgetPasswordActivity.this);//后台服务错误
                        Log.i("<<FORGET","<><>"+e.getMessage());
                    }

                    @Override
                    public void onResponse(String response) {
                        DialogFragmentHelper.dismissDialog();
                        try {
                            JSONObject object=new JSONObject(response);
                            String message=object.getString("message");
                            // Status 1000 shows a toast and finishes the screen, 1111 goes to
                            // authOut, and any other status shows the server's message text.
                            if (object.getInt("status")==1000){
                                TipsUtils.showToast(ForgetPasswordActivity.this,getResources().getString(R.string.forget_success));//忘记密码成功
                                ForgetPasswordActivity.this.finish();
                            }else if (object.getInt("status")==1111){
                                authOut();//授权已过期
                            }else {
                                TipsUtils.showToast(ForgetPasswordActivity.this,message);
                            }

                        } catch (JSONException e) {
                            // A reply that isn't JSON, or that lacks message or status, only
                            // prints the stack trace, so the user sees no toast.
                            e.printStackTrace();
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
        // Only a timer created by a code request that still reports running is cancelled.
        if (countDownTimerUtils!=null){
            if (countDownTimerUtils.getRunStatus()){
                countDownTimerUtils.cancel();
            }
        }
    }
}
