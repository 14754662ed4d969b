/*
 * Lists the VIP plans a user can buy, lets the user pick one row, and starts a payment for it. The
 * plan list is filled from a server reply, and its first entry is marked selected. The pay button
 * opens a confirm dialog whose buttons come back through onClick. Confirming posts the chosen
 * plan, and the reply passes through handler to pay, which builds a payment request and stores the
 * plan id. Each onResume checks an isPay flag in the shared preferences file and, when it is set,
 * clears it and reports the upgrade to the server.
 */
package com.h916904335.mvh.ui.activity;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.h916904335.mvh.R;
import com.h916904335.mvh.adapter.VipAdapter;
import com.h916904335.mvh.bean.RequestBean;
import com.h916904335.mvh.bean.VipBean;
import com.h916904335.mvh.helper.ApiHelper;
import com.h916904335.mvh.helper.DialogFragmentHelper;
import com.h916904335.mvh.ui.BaseActivity;
import com.h916904335.mvh.utils.JsonUtils;
import com.h916904335.mvh.utils.StatusBarCompat;
import com.h916904335.mvh.utils.TipsUtils;
import com.h916904335.mvh.utils.Tools;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VipActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    /**
     * Built in initViews over vipBeanList; every change to the list is followed by
     * notifyDataSetChanged so the rows redraw.
     */
    private VipAdapter adapter;
    /**
     * Plans in server order; tempPosition indexes into this list.
     */
    private List<VipBean> vipBeanList = new ArrayList<>();

    @InjectView(R.id.common_title_ll_leftView)
    LinearLayout back;
    @InjectView(R.id.common_title_tv_title)
    TextView title;

    @InjectView(R.id.activity_vip_bt_payMoney)
    Button payMoney;
    @InjectView(R.id.activity_vip_ll_vipList)
    ListView vipList;
    @InjectView(R.id.activity_vip_tv_dayNum)
    TextView dayNum;
    /**
     * Read from the shared preferences file in initViews and again in each onResume, then sent as
     * _token with every request; it is null if nothing is stored.
     */
    private String token;
    @InjectView(R.id.activity_vip_iv_two)
    ImageView activityVipIvTwo;
    /**
     * Index of the selected row. It starts at 0 to match the row preselected after loading, and
     * uploadInternet uses it to pick the plan to charge.
     */
    private int tempPosition=0;


    @Override
    public int getLayoutID() {
        return R.layout.activity_vip;
    }

    @Override
    public void initViews() {
        StatusBarCompat.setStatusBarLightMode(this);
        // Must run before any injected field is used, as the following lines do.
        ButterKnife.inject(this);
        title.setText(getResources().getString(R.string.vip));
        token = getSharedPreferences("wanmi",MODE_PRIVATE).getString("_token",null);
        adapter = new VipAdapter(vipBeanList, VipActivity.this);
        vipList.setAdapter(adapter);
    }

    @Override
    public void registerListener() {
        vipList.setOnItemClickListener(this);
    }

    @Override
    public void initData() {
        // If the extra is absent, string concatenation puts the text "null" between the two
        // labels.
        String intentDayNum = getIntent().getStringExtra("dayNum");
        dayNum.setText(getString(R.string.end_time) + intentDayNum + getString(R.string.time_my_day));
        getVipData();
    }

    private void getVipData() {
        // Request type 0 is serialized to JSON, passed through Tools.encrypt and sent as apiVo. On
        // status 1000, each element of data becomes an unselected VipBean.
        RequestBean vipReq = new RequestBean(VipActivity.this,0);
        String vipStr = JsonUtils.JsonToString(vipReq);
        String encrypt = Tools.encrypt(vipStr);
        OkHttpUtils.post().url(ApiHelper.getVipInfo())
                .addParams("apiVo", encrypt)
                .addParams("_token", token)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {

            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    int status = object.getInt("status");
                    // Any other status, or a JSON error, leaves the list unchanged.
                    if (status==1000){
                        JSONArray array = object.getJSONArray("data");
                        List<VipBean> vipBeens = new ArrayList<VipBean>();
                        for (int i=0;i<array.length();i++){
                            JSONObject jsonObject = array.getJSONObject(i);
                            VipBean vipBean = new VipBean();
                            vipBean.setDaySum(jsonObject.getString("daySum"));
                            vipBean.setDiscount(jsonObject.getString("discount"));
                            vipBean.setPrice(jsonObject.getString("price"));
                            vipBean.setVipName(jsonObject.getString("name"));
                            vipBean.setVipId(jsonObject.getString("id"));
                            vipBean.setSelect(false);
                            vipBeens.add(vipBean);
                        }
                        // Rows are added to the existing list, then row 0 is selected so the list
                        // agrees with tempPosition's starting value.
                        vipBeanList.addAll(vipBeens);
                        if (vipBeanList.size()>0){
                            vipBeanList.get(0).setSelect(true);
                        }
                        adapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    @Override
    public void viewsClick(View view) {
    }

    @Override
    @OnClick({R.id.common_title_ll_leftView, R.id.activity_vip_bt_payMoney})
    public void onClick(View view) {
        // The dialog ids are handled here because the confirm dialog is created with this
        // activity. The pay button only asks for confirmation, and the charge starts from the
        // dialog's confirm button.
        switch (view.getId()) {
            case R.id.common_title_ll_leftView:
                finish();
                break;
            case R.id.activity_vip_bt_payMoney:
                // 准备微信支付
                DialogFragmentHelper.showSureTipDialog(getSupportFragmentManager(), getResources().getString(R.string.sure_to_buy_vip), true, VipActivity.this);
                break;
            case R.id.dialog_sure_tv_sure:
                DialogFragmentHelper.dismissDialog();
                uploadInternet();
                break;
            case R.id.dialog_sure_tv_cancel:
                DialogFragmentHelper.dismissDialog();
                break;
        }
    }
    //对上传接口和回调进行处理
    private void uploadInternet() {
        // 列表尚未加载时无可购买的套餐
        if (vipBeanList.isEmpty()) {
            return;
        }
        // This progress dialog is closed when handler receives message 3 or 4.
        DialogFragmentHelper.showProgress(getSupportFragmentManager(), "");
        // Request type 22 carries the selected plan's daySum in code, its price in name and its
        // vipId in pass, and is sent encrypted as vipVo.
        RequestBean chargeReq = new RequestBean(VipActivity.this, 22);
        chargeReq.setCode(vipBeanList.get(tempPosition).getDaySum());
        chargeReq.setName(vipBeanList.get(tempPosition).getPrice());
        chargeReq.setPass(vipBeanList.get(tempPosition).getVipId());
        String chargeStr = JsonUtils.JsonToString(chargeReq);
        String encrypt = Tools.encrypt(chargeStr);
        OkHttpUtils.post().url(ApiHelper.getChargeVip())
                .addParams("vipVo", encrypt)
                .addParams("_token", token)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                // Network callbacks report through handler codes: 3 for a failed request, 4 to
                // pass the raw reply to pay.
                handler.sendEmptyMessage(3);
                Log.e("<<<<", "onError: " + e.getMessage());
            }

            @Override
            public void onResponse(String response) {
                Message message = new Message();
                message.what = 4;
                message.obj = response;
                handler.sendMessage(message);
            }
        });
    }

    /**
     * Message codes: 1 means the upgrade request failed, 2 carries the upgrade reply text, 3 means
     * the charge request failed, and 4 carries the charge reply to parse. Each case closes the
     * progress dialog.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    DialogFragmentHelper.dismissDialog();
                    break;
                case 2:
                    DialogFragmentHelper.dismissDialog();
                    Log.i("<<<vip","<msg.obj>"+msg.obj.toString()+"<arg2>"+msg.arg2);
                    TipsUtils.showToast(VipActivity.this, (String) msg.obj);
                    break;
                case 3:
                    TipsUtils.showToast(VipActivity.this, getResources().getString(R.string.internet_error));
                    DialogFragmentHelper.dismissDialog();
                    break;
                case 4:
                    DialogFragmentHelper.dismissDialog();
                    pay((String) msg.obj);
                    break;
            }
        }
    };


    /**
     * Status 1000 fills a PayReq from the data object (mch_id as partner, prepay_id, nonce_str,
     * timeStamp, sign_new) and hands it to the SDK. Status 1111 calls authOut, and any other
     * status toasts the server's message.
     */
    private void pay(String obj) {
        IWXAPI api = WXAPIFactory.createWXAPI(VipActivity.this, null);
        api.registerApp("YOUR_WECHAT_APP_ID");
        try {
            JSONObject vipOb = new JSONObject(obj);
            int status = vipOb.getInt("status");
            if (status == 1000) {
                JSONObject vipData = vipOb.getJSONObject("data");
                PayReq request = new PayReq();
                request.appId = "YOUR_WECHAT_APP_ID";
                request.partnerId = vipData.getString("mch_id");
                request.prepayId = vipData.getString("prepay_id");
                request.packageValue = "Sign=WXPay";
                request.nonceStr = vipData.getString("nonce_str");
                request.timeStamp = vipData.getString("timeStamp");
                request.sign = vipData.getString("sign_new");
                // The plan id is committed before sendReq, so a later onResume that finds isPay
                // true can pass it to updateVip.
                String vipId = vipData.getString("vipId");
                SharedPreferences vipPref = getSharedPreferences("wanmi", MODE_PRIVATE);
                SharedPreferences.Editor edit = vipPref.edit();
                edit.putString("vipId", vipId);
                edit.commit();
                // 发起请求
                api.sendReq(request);
            } else if (status == 1111) {
                authOut();
            } else {
                TipsUtils.showToast(VipActivity.this, vipOb.getString("message"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences commonsPref = getSharedPreferences("wanmi", MODE_PRIVATE);
        // token
        token = commonsPref.getString("_token", null);
        // 是否支付成功
        boolean isPay = commonsPref.getBoolean("isPay", false);
        //标志跳转页面
        commonsPref.edit().putString("payFrom", "vip").commit();
        // May be null if pay never stored a plan id; it is passed to updateVip unchanged.
        String vipId = commonsPref.getString("vipId", null);
        if (isPay) {
            // isPay is cleared before the request is sent, so one set flag triggers only one
            // upgrade call, even if the activity resumes again before the reply.
            commonsPref.edit().putBoolean("isPay", false).commit();
            updateVip(vipId, token);
        }
    }
    // 调用接口升级vip
    private void updateVip(String vipId, String token) {
        // Request type 25 carries the stored plan id in code and is sent encrypted as vipNotesId.
        // A failure posts message 1. A reply posts message 2 with the status in arg1 and the
        // server text in obj, and either message closes this progress dialog.
        DialogFragmentHelper.showProgress(getSupportFragmentManager(), "");
        RequestBean vipReq = new RequestBean(VipActivity.this, 25);
        vipReq.setCode(vipId);
        String vipStr = JsonUtils.JsonToString(vipReq);
        String encrypt = Tools.encrypt(vipStr);
        OkHttpUtils.post().url(ApiHelper.getVipUpdate())
                .addParams("vipNotesId", encrypt)
                .addParams("_token", token)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                Log.e("<<<<", "onError: " + e.getMessage());
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(String response) {
                try {
                    // response 是一个json 需要解析 然后返回handler
                    JSONObject jsonObject = new JSONObject(response);
                    Message message = new Message();
                    message.what = 2;
                    message.arg1 = jsonObject.getInt("status");
                    message.obj = jsonObject.getString("message");
                    handler.sendMessage(message);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The old row is cleared only when it differs from the tapped one, which keeps a single
        // row selected. For example, tapping row 2 while row 0 is selected turns row 0 off and row
        // 2 on.
        if (tempPosition != position)
        {
            vipBeanList.get(tempPosition).setSelect(false);
        }
        tempPosition = position;
        vipBeanList.get(position).setSelect(true);
        adapter.notifyDataSetChanged();
    }
}
