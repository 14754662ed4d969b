/*
 * Shows an income summary: all, day, week and month totals, the subVipNum and subOrdNum counts,
 * and new-member counts for a chosen period. initData reads the token and calls getUIData, whose
 * reply goes through handler to initUI; a 1000 status there fires newAddPerson("1"), whose reply
 * setAddPerson turns into the plus counts. Both requests share handler, which uses what 1 for a
 * failure of either, 2 for the summary and 3 for the new counts. Tapping day, week or month
 * recolours those labels, asks for new counts and stores the period in dataTypes, which is passed
 * on to IncomeShowActivity or WmShopActivity.
 */
package com.h916904335.mvh.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.h916904335.mvh.R;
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

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Views are bound by ButterKnife in initViews rather than by findViewById, which is why the bound
 * fields are package-private.
 */
public class IncomingActivity extends BaseActivity {
    @InjectView(R.id.common_title_ll_leftView)
    LinearLayout back;
    @InjectView(R.id.common_title_tv_title)
    TextView title;
    @InjectView(R.id.color_tv_day)
    TextView colorDay;
    @InjectView(R.id.activity_incoming_tv_dayMoney)
    TextView dayMoney;
    @InjectView(R.id.activity_incoming_ll_dayIncome)
    LinearLayout dayIncome;
    @InjectView(R.id.color_tv_week)
    TextView colorWeek;
    @InjectView(R.id.activity_incoming_tv_weekMoney)
    TextView weekMoney;
    @InjectView(R.id.activity_incoming_ll_weekIncome)
    LinearLayout weekIncome;
    @InjectView(R.id.color_tv_month)
    TextView colorMonth;
    @InjectView(R.id.activity_incoming_tv_monthMoney)
    TextView monthMoney;
    @InjectView(R.id.activity_incoming_ll_monthIncome)
    LinearLayout monthIncome;
    @InjectView(R.id.activity_incoming_tv_handShop)
    TextView handShop;
    @InjectView(R.id.activity_incoming_tv_users)
    TextView users;
    @InjectView(R.id.activity_incoming_tv_shopAdd)
    TextView shopAdd;
    @InjectView(R.id.activity_incoming_ll_wanShopArea)
    LinearLayout wanShopArea;
    @InjectView(R.id.activity_incoming_tv_userAdd)
    TextView userAdd;
    @InjectView(R.id.activity_incoming_ll_detailArea)
    LinearLayout detailArea;
    @InjectView(R.id.activity_incoming_tv_areaAdd)
    TextView areaAdd;
    @InjectView(R.id.activity_incoming_ll_areaArea)
    LinearLayout areaArea;
    @InjectView(R.id.activity_incoming_tv_allMoney)
    TextView allMoney;
    /**
     * Set in initData before getUIData runs and sent as _token with every request.
     */
    private String token;

    /**
     * Chosen period as set in onClick: 1 day, 2 week, 3 month. It starts at 1 to match the
     * newAddPerson("1") sent once the summary loads.
     */
    private int dataTypes = 1;
    /**
     * Filled from the summary reply and 0 until then, so shopShowAndHide refuses to open
     * WmShopActivity before that reply or when the server reports zero.
     */
    private int subVipNum;

    @Override
    public int getLayoutID() {
        return R.layout.activity_incoming;
    }

    @Override
    public void initViews() {
        // Must run before title and the other bound fields are used below and in handler.
        ButterKnife.inject(this);
        StatusBarCompat.setStatusBarLightMode(this);
        title.setText(getResources().getString(R.string.income));
    }

    @Override
    public void registerListener() {

    }

    @Override
    public void initData() {
        // The token has to be read before getUIData, because that method posts it.
        token = getSharedPreferences("wanmi", Context.MODE_PRIVATE).getString("_token", null);
        getUIData();
    }

    private void getUIData() {
        // The progress dialog is dismissed on a failed request (what 1), on a non-1000 or
        // unreadable summary reply, or when the new-count reply arrives (what 3). On success it
        // therefore stays up across both requests.
        DialogFragmentHelper.showProgress(getSupportFragmentManager(), "");
        // apiVo carries the encrypted JSON of a RequestBean with no paging or code set here.
        RequestBean requestBean = new RequestBean(this,0);
        String json = JsonUtils.JsonToString(requestBean);
        String encrypt = Tools.encrypt(json);
        OkHttpUtils.post().url(ApiHelper.getIncomeCount())
                .addParams("apiVo", encrypt)
                .addParams("_token", token)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Log.i("<<<incoming", "<ERROR><>" + e.getMessage());
                        handler.sendEmptyMessage(1);
                    }

                    @Override
                    public void onResponse(String response) {
                        Message message = new Message();
                        message.what = 2;
                        message.obj = response;
                        handler.sendMessage(message);
                    }
                });
    }

    /**
     * Built during construction on the main thread, so every UI update from a reply happens there.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    DialogFragmentHelper.dismissDialog();
                    TipsUtils.showToast(IncomingActivity.this);
                    break;
                case 2:
                    initUI((String) msg.obj);
                    break;
                case 3:
                    // The dialog is closed before parsing, so a malformed new-count reply cannot
                    // leave it up.
                    DialogFragmentHelper.dismissDialog();
                    setAddPerson((String) msg.obj);
                    break;
            }
        }
    };

    /**
     * Status 1000 fills the totals; subVipNum is kept as an int for shopShowAndHide, while the
     * other values go straight into text. Example: subVipNum 3 makes handShop read the hand_shop
     * string followed by 3.
     */
    private void initUI(String response) {
        try {
            JSONObject o = new JSONObject(response);
            if (o.getInt("status") == 1000) {
                // Sent before the summary fields are read. If one of them is missing, the error
                // toast shows and the dialog closes, but this request is already out.
                newAddPerson("1");
                JSONObject ob = o.getJSONObject("data");
                allMoney.setText(ob.getString("countAll"));
                dayMoney.setText(ob.getString("countDay"));
                monthMoney.setText(ob.getString("countMonth"));
                // The week label is filled from countYearWeek.
                weekMoney.setText(ob.getString("countYearWeek"));
                subVipNum = ob.getInt("subVipNum");
                handShop.setText(getResources().getString(R.string.hand_shop) + subVipNum);
                users.setText(getResources().getString(R.string.common_user) + ob.getString("subOrdNum"));
            } else if (o.getInt("status")==1111){
                DialogFragmentHelper.dismissDialog();
                authOut();
            } else {
                DialogFragmentHelper.dismissDialog();
                TipsUtils.showToast(this,o.getString("message"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            DialogFragmentHelper.dismissDialog();
            TipsUtils.showToast(this);
        }
    }

    /**
     * Asks for the new cooperNum and ordNum counts for one period code (1, 2 or 3 as sent from
     * this class) and posts the reply as what 3; unlike getUIData, it opens no progress dialog of
     * its own.
     */
    private void newAddPerson(String type) {
        RequestBean requestBean = new RequestBean(this,8);
        requestBean.setCode(type);
        String json = JsonUtils.JsonToString(requestBean);
        String encrypt = Tools.encrypt(json);
        OkHttpUtils.post().url(ApiHelper.getPeopleAdd())
                .addParams("incomeDateTypeVo", encrypt)
                .addParams("_token", token)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Log.i("<<<incoming", "<ERROR><>" + e.getMessage());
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

    /**
     * Shows each count with a leading plus, so a cooperNum of "5" reads +5; on a JSONException the
     * earlier values stay.
     */
    private void setAddPerson(String response) {
        try {
            JSONObject addOb = new JSONObject(response);
            if (addOb.getInt("status") == 1000) {
                JSONObject jo = addOb.getJSONObject("data");
                shopAdd.setText("+" + jo.getString("cooperNum"));//新增vip数量
                userAdd.setText("+" + jo.getString("ordNum"));//用户数量
            } else if (addOb.getInt("status")==1111){
                authOut();
            } else {
                TipsUtils.showToast(this,addOb.getString("message"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void viewsClick(View view) {

    }

    @Override
    @OnClick({R.id.common_title_ll_leftView, R.id.activity_incoming_ll_dayIncome,
            R.id.activity_incoming_ll_weekIncome, R.id.activity_incoming_ll_monthIncome,
            R.id.activity_incoming_ll_wanShopArea, R.id.activity_incoming_ll_detailArea,
            R.id.activity_incoming_ll_areaArea})
    public void onClick(View view) {
        // Day, week and month send the same code that dataTypes stores, so the list screens later
        // open for the period whose counts are shown.
        switch (view.getId()) {
            case R.id.activity_incoming_ll_dayIncome:
                changeColor(1);
                newAddPerson("1");
                dataTypes = 1;
                break;
            case R.id.activity_incoming_ll_weekIncome:
                changeColor(2);
                newAddPerson("2");
                dataTypes = 2;
                break;
            case R.id.activity_incoming_ll_monthIncome:
                changeColor(3);
                newAddPerson("3");
                dataTypes = 3;
                break;
            case R.id.activity_incoming_ll_wanShopArea:
                shopShowAndHide();
                break;
            case R.id.activity_incoming_ll_detailArea:
                Intent detail = new Intent(this, IncomeShowActivity.class);
                detail.putExtra("name", getResources().getString(R.string.user_detial_list));
                // Sent as an int extra, which IncomeShowActivity reads with getIntExtra and uses
                // as its request code.
                detail.putExtra("dataType", dataTypes);
                startActivity(detail);
                break;
            case R.id.activity_incoming_ll_areaArea:
                Intent area = new Intent(this, IncomeShowActivity.class);
                area.putExtra("name", getResources().getString(R.string.area_come_list));
                area.putExtra("dataType", dataTypes);
                startActivity(area);
                break;
            case R.id.common_title_ll_leftView:
                finish();
                break;
        }
    }

    private void shopShowAndHide() {
        if (subVipNum > 0) {
            //跳转到下级vip页面
            Intent goWmShop = new Intent(this, WmShopActivity.class);
            // WmShopActivity gets the period as a String extra named "dataTypes", unlike the int
            // "dataType" extra sent to IncomeShowActivity.
            goWmShop.putExtra("dataTypes", "" + dataTypes);
            startActivity(goWmShop);
        } else {
            TipsUtils.showToast(this, getString(R.string.you_no_user));
        }
    }

    /**
     * Turns the chosen period's label and amount yellow and the other two white; any type other
     * than 1 to 3 changes nothing.
     */
    private void changeColor(int type) {
        switch (type) {
            case 1:
                colorDay.setTextColor(Color.YELLOW);
                dayMoney.setTextColor(Color.YELLOW);
                colorWeek.setTextColor(Color.WHITE);
                weekMoney.setTextColor(Color.WHITE);
                colorMonth.setTextColor(Color.WHITE);
                monthMoney.setTextColor(Color.WHITE);
                break;
            case 2:
                colorDay.setTextColor(Color.WHITE);
                dayMoney.setTextColor(Color.WHITE);
                colorWeek.setTextColor(Color.YELLOW);
                weekMoney.setTextColor(Color.YELLOW);
                colorMonth.setTextColor(Color.WHITE);
                monthMoney.setTextColor(Color.WHITE);
                break;
            case 3:
                colorDay.setTextColor(Color.WHITE);
                dayMoney.setTextColor(Color.WHITE);
                colorWeek.setTextColor(Color.WHITE);
                weekMoney.setTextColor(Color.WHITE);
                colorMonth.setTextColor(Color.YELLOW);
                monthMoney.setTextColor(Color.YELLOW);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
