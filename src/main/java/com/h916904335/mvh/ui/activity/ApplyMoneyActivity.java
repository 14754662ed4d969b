/*
 * Lets the user withdraw part of their balance in one of six fixed amounts. initViews fills
 * moneyList with the amount labels, with the first one selected, and shows them in the howMoney
 * grid; onItemClick moves the selection and keeps cash in step with it. initData loads the balance
 * through getMyMoney into pagMoneys and the pagMoney label. The withdraw button compares the
 * chosen amount with that balance, then asks for confirmation. Confirming calls applyCash, which
 * posts the amount and reloads the balance when the server answers with status 1000.
 */
package com.h916904335.mvh.ui.activity;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.h916904335.mvh.R;
import com.h916904335.mvh.adapter.InterestAdapter;
import com.h916904335.mvh.bean.InterestAndMoneyBean;
import com.h916904335.mvh.bean.RequestBean;
import com.h916904335.mvh.helper.ApiHelper;
import com.h916904335.mvh.helper.DialogFragmentHelper;
import com.h916904335.mvh.ui.BaseActivity;
import com.h916904335.mvh.utils.JsonUtils;
import com.h916904335.mvh.utils.StatusBarCompat;
import com.h916904335.mvh.utils.TipsUtils;
import com.h916904335.mvh.utils.Tools;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提取余额
 */

public class ApplyMoneyActivity extends BaseActivity implements AdapterView.OnItemClickListener{

    /**
     * These widget fields are package-private because the view injector in this package assigns
     * them directly; ButterKnife.inject in initViews fills them, and they are null before that.
     */
    @InjectView(R.id.common_title_ll_leftView)
    LinearLayout back;
    @InjectView(R.id.common_title_tv_title)
    TextView title;
    @InjectView(R.id.activity_get_money_wxName)
    TextView wxName;
    @InjectView(R.id.activity_get_money_howMoney)
    GridView howMoney;
    @InjectView(R.id.activity_get_money_pagMoney)
    TextView pagMoney;
    @InjectView(R.id.activity_get_money_sureGet)
    Button sureGet;
    private InterestAdapter applyAdapter = null;
    /**
     * Amount options shown by the grid; onItemClick changes their selected flags in place and then
     * asks the adapter to redraw.
     */
    private List<InterestAndMoneyBean> moneyList = new ArrayList<>();
    private String token;
    /**
     * Label of the selected option, the amount digits followed by the yuan unit; it starts as the
     * first option and is what onClick and applyCash parse.
     */
    private String cash = null;
    /**
     * Balance text from the last getMyMoney answer with status 1000; it stays null until one
     * arrives.
     */
    private String pagMoneys;

    @Override
    public int getLayoutID() {
        return R.layout.activity_apply_money;
    }

    @Override
    public void initViews() {
        // Must run first: the title and grid used below are null until injection.
        ButterKnife.inject(this);
        StatusBarCompat.setStatusBarLightMode(this);
        title.setText(getResources().getString(R.string.get_money));
        String yuan = getResources().getString(R.string.yuan);
        // Exactly one option starts selected, and the cash value set right after matches it.
        moneyList.add(new InterestAndMoneyBean("1" + yuan,true));
        moneyList.add(new InterestAndMoneyBean("10" + yuan,false));
        moneyList.add(new InterestAndMoneyBean("50" + yuan,false));
        moneyList.add(new InterestAndMoneyBean("100" + yuan,false));
        moneyList.add(new InterestAndMoneyBean("500" + yuan,false));
        moneyList.add(new InterestAndMoneyBean("1000" + yuan,false));
        cash = moneyList.get(0).getText();
        applyAdapter = new InterestAdapter(moneyList,this);
        howMoney.setAdapter(applyAdapter);
    }

    @Override
    public void registerListener() {

        howMoney.setOnItemClickListener(this);

    }

    @Override
    public void initData() {
        getMyMoney();
    }

    @Override
    public void viewsClick(View view) {

    }

    private void getMyMoney() {

        // The token is read again on each call and kept in the field that applyCash also sends.
        token = getSharedPreferences("wanmi", Context.MODE_PRIVATE).getString("_token",null);
        RequestBean myMoneyReq = new RequestBean(ApplyMoneyActivity.this,0);
        // The request object is serialized to JSON, encrypted by Tools and sent as the apiVo form
        // field next to the plain _token.
        String myMoneyStr = JsonUtils.JsonToString(myMoneyReq);
        String encrypt = Tools.encrypt(myMoneyStr);
        OkHttpUtils.post()
                .url(ApiHelper.getMyMoney())
                .addParams("apiVo", encrypt)
                .addParams("_token",token)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Log.e("<<<moneyPag", "onError: " + e.getMessage());
                        TipsUtils.showToast(ApplyMoneyActivity.this);
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject object = new JSONObject(response);
                            // Status 1000 shows the data value plus the unit, 1111 hands over to
                            // authOut, and any other status shows the server's message; a body
                            // that is not JSON with these keys is only logged.
                            if (object.getInt("status") == 1000) {
                                pagMoneys = object.getString("data");
                                pagMoney.setText(pagMoneys + getResources().getString(R.string.yuan));
                            } else if (object.getInt("status") == 1111){
                                authOut();
                            }else {
                                TipsUtils.showToast(ApplyMoneyActivity.this,object.getString("message"));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the token on every return to this screen, so a later applyCash sends whatever
        // is stored by then.
        token = getSharedPreferences("wanmi", Context.MODE_PRIVATE).getString("_token",null);

    }

    @OnClick({R.id.activity_get_money_sureGet, R.id.common_title_ll_leftView})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_get_money_sureGet:
                Log.d("<< 提现", "onClick: " + cash + " $$ " + pagMoneys);
                // Strip the trailing currency unit from the selected amount
                String substring = cash.substring(0, cash.length() - 1);


                // Example: a label of 50 plus the unit becomes "50" and mm 50; dropping only one
                // character relies on the unit text being one character long, or parseInt throws.
                int mm = Integer.parseInt(substring);
                // A balance that has not loaded (yet) counts as none, so nothing is sent.
                float pagMoneysF = pagMoneys == null ? 0 : Float.valueOf(pagMoneys);
                // Example: mm 50 against a balance of "30.5" shows the tip and no dialog, while a
                // balance of "80" opens the confirm dialog; an amount equal to the balance is
                // allowed.
                if (mm>pagMoneysF) {

                    TipsUtils.showToast(this,getString(R.string.cash_money_tips));

                } else {

                    // The dialog's button clicks land in this listener: sure starts applyCash,
                    // which closes the dialog itself, and cancel only closes it.
                    DialogFragmentHelper.showSureTipDialog(getSupportFragmentManager(), getResources().getString(R.string.sure_get_money) + "?", true, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            switch (v.getId()) {

                                case R.id.dialog_sure_tv_sure:

                                    applyCash();

                                    break;

                                case R.id.dialog_sure_tv_cancel:

                                    DialogFragmentHelper.dismissDialog();

                                    break;


                                default:
                                    break;

                            }

                        }
                    });

                }

                break;
            case R.id.common_title_ll_leftView:

                finish();

                break;

            default:
                break;

        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Marks only the tapped position as selected and clears the rest, so exactly one option
        // stays selected and cash follows it.
        for (int i= 0;i < moneyList.size();i++) {

            if (position == i) {

                moneyList.get(i).setSelected(true);
                cash = moneyList.get(i).getText();
            } else {

                moneyList.get(i).setSelected(false);

            }

        }

        // The list was changed in place, so the grid only shows the new selection after this
        // notification.
        applyAdapter.notifyDataSetChanged();

    }

    private void applyCash() {
        // Closes the confirm dialog before opening the progress dialog; both callbacks below close
        // the progress dialog again.
        DialogFragmentHelper.dismissDialog();
        DialogFragmentHelper.showProgress(getSupportFragmentManager(), "");
        RequestBean cashReq = new RequestBean(ApplyMoneyActivity.this,11);

        String substring = cash.substring(0, cash.length() - 1);

        // Parsed again from cash by the same one-character rule as in onClick; e.g. 100 becomes a
        // limit of 10000.
        int mm = Integer.parseInt(substring);
        // Amount is sent in cents
        cashReq.setLimit(mm*100);

        String cashStr = JsonUtils.JsonToString(cashReq);

        String encrypt = Tools.encrypt(cashStr);

        OkHttpUtils.post()
                .url(ApiHelper.getCashMoney())
                .addParams("cashVo", encrypt)
                .addParams("_token",token)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {

                        Log.i("<<<applyMoney", "<ERROR><>" + e.getMessage());

                        TipsUtils.showToast(ApplyMoneyActivity.this);
                        DialogFragmentHelper.dismissDialog();

                    }

                    @Override
                    public void onResponse(String response) {
                        DialogFragmentHelper.dismissDialog();
                        try {
                            JSONObject object = new JSONObject(response);
                            // After status 1000 the balance is fetched again, so pagMoney shows
                            // the amount the server now reports; 1111 goes to authOut and other
                            // statuses show the server message.
                            if (object.getInt("status") == 1000) {


                                TipsUtils.showToast(ApplyMoneyActivity.this,getResources().getString(R.string.apply_success));

                                getMyMoney();

                            } else if (object.getInt("status") == 1111){
                                authOut();
                            }else {
                                TipsUtils.showToast(ApplyMoneyActivity.this,object.getString("message"));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

    }

}
