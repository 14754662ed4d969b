/*
 * Shows the signed-in user's wallet balance and opens the exchange records and
 * withdrawal-application screens. getMyMoney reads the saved token, sends an encrypted RequestBean
 * to the balance endpoint and writes the returned amount into yourMoney. It runs from initData and
 * again on every onResume, so coming back from either linked screen fetches the balance again.
 * Clicks on the back area, the title bar's right-hand area and the submit button all go through
 * viewsClick.
 */
package com.h916904335.mvh.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.h916904335.mvh.R;
import com.h916904335.mvh.bean.RequestBean;
import com.h916904335.mvh.helper.ApiHelper;
import com.h916904335.mvh.ui.BaseActivity;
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
 * 我的钱包界面
 */
public class MoneyBagActivity extends BaseActivity {

    private LinearLayout back;
    private TextView title;
    private RelativeLayout recordArea;
    private TextView recordText;
    private TextView yourMoney;
    private Button getMoney;
    /**
     * Read again from the "wanmi" preferences on each balance request; null when no "_token" entry
     * is stored.
     */
    private String token;


    @Override
    public int getLayoutID() {
        return R.layout.activity_money_bag;
    }

    @Override
    public void initViews() {

        StatusBarCompat.setStatusBarLightMode(this);

        back = findViewById(R.id.common_title_ll_leftView);
        title= findViewById(R.id.common_title_tv_title);
        recordArea= findViewById(R.id.common_title_rl_rightView);
        recordText= findViewById(R.id.common_title_tv_rightText);

        yourMoney= findViewById(R.id.activity_money_tv_yourMoney);
        getMoney= findViewById(R.id.activity_money_bt_submit);

        title.setText(getResources().getText(R.string.pocket));

        // The shared title bar's right text is made visible here, and its parent recordArea acts
        // as the button to the exchange records.
        recordText.setVisibility(View.VISIBLE);
        recordText.setText(getResources().getText(R.string.change_records));
    }

    @Override
    public void registerListener() {

        back.setOnClickListener(this);
        recordArea.setOnClickListener(this);
        getMoney.setOnClickListener(this);

    }

    @Override
    public void initData() {

        getMyMoney();
    }


    /**
     * 获取我的余额
     */
    private void getMyMoney() {

        SharedPreferences sharedPreferences = this.getSharedPreferences("wanmi", Context.MODE_PRIVATE);
        token = sharedPreferences.getString("_token", null);
        RequestBean myMoneyReq = new RequestBean(this, 0);
        String myMoneyStr = JsonUtils.JsonToString(myMoneyReq);
        // The request bean is serialized to JSON and passed through Tools.encrypt; the result goes
        // out as the "apiVo" form field alongside the plain token.
        String encrypt = Tools.encrypt(myMoneyStr);
        OkHttpUtils.post().url(ApiHelper.getMyMoney()).addParams("apiVo", encrypt).addParams("_token", token).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                Log.e("<<<moneyPag", "onError: " + e.getMessage());
                TipsUtils.showToast(MoneyBagActivity.this);
            }

            @Override
            public void onResponse(String response) {

                try {
                    JSONObject object = new JSONObject(response);
                    // Status 1000 carries the balance as a string in "data", so "12.50" is shown
                    // as "12.50" followed by the R.string.yuan text. Status 1111 goes to authOut,
                    // and any other status shows the server's message.
                    if (object.getInt("status") == 1000) {

                        yourMoney.setText(object.getString("data") + getResources().getString(R.string.yuan));

                    } else if (object.getInt("status") == 1111) {
                        authOut();

                    } else {

                        TipsUtils.showToast(MoneyBagActivity.this, object.getString("message"));
                    }

                } catch (JSONException e) {
                    // A body that is not valid JSON is only printed, so the balance text keeps
                    // whatever it showed before.
                    e.printStackTrace();
                }

            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Sends the balance request again each time the screen comes back to the foreground.
        getMyMoney();
    }



    @Override
    public void viewsClick(View view) {

        // Ids not listed here fall through and do nothing.
        switch (view.getId()){
            case R.id.common_title_ll_leftView:
                finish();
                break;
            case R.id.common_title_rl_rightView:
                Intent goExchange=new Intent(this,ExchangeRecordsActivity.class);
                startActivity(goExchange);
                break;
            case R.id.activity_money_bt_submit:
                Intent goGetMoney=new Intent(this,ApplyMoneyActivity.class);
                startActivity(goGetMoney);
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }



}
