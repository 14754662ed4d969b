/*
 * Receives WeChat's reply after a payment. onCreate and onNewIntent hand the intent to the SDK,
 * which calls onResp; onResp stores a successful payment in the "wanmi" preferences or toasts a
 * cancel or a failure, and the activity then closes itself.
 */
package com.h916904335.mvh.wxapi;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.h916904335.mvh.R;
import com.h916904335.mvh.utils.TipsUtils;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat's pay answer. A paid order sets "isPay"; the screen that started the payment ("payFrom":
 * "red" or "vip") finishes the job in its onResume.
 */
public class WXPayEntryActivity extends AppCompatActivity implements IWXAPIEventHandler {

    private IWXAPI iwxapi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        iwxapi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
        // not an answer from WeChat: nothing to show
        if (!iwxapi.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent() pointing at the latest reply when this activity instance is reused.
        setIntent(intent);
        iwxapi.handleIntent(intent, this);
    }

    /**
     * Requests that WeChat starts are ignored.
     */
    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Only payment replies touch the preferences; a reply of any other type just closes the
        // screen.
        if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            SharedPreferences pref = getSharedPreferences("wanmi", MODE_PRIVATE);
            Log.i("<<wxPay", "<payFrom>" + pref.getString("payFrom", null) + "<errCode>" + baseResp.errCode);
            if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
                // commit() writes synchronously, so the flag is already stored when the paying
                // screen resumes after this one finishes.
                pref.edit().putBoolean("isPay", true).commit();
            } else if (baseResp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                TipsUtils.showToast(this, getString(R.string.pay_cancel));
            } else {
                TipsUtils.showToast(this, getString(R.string.pay_defeat));
            }
        }
        // The activity has no screen of its own and closes after every reply.
        finish();
    }
}
