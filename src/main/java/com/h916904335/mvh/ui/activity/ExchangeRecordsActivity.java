/*
 * Android screen that lists exchange records page by page, with two tabs that choose the record
 * kind sent as request code "0" or "1". Each load builds a RequestBean, turns it into JSON,
 * encrypts it and posts it with a stored token. The network callback forwards the outcome to a
 * Handler, which dismisses the progress dialog and either rolls back the page or parses the rows
 * into the list shared with the adapter. Tab clicks, pull-to-refresh and load-more all change the
 * page and list fields before they start a request.
 */
package com.h916904335.mvh.ui.activity;

import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.h916904335.mvh.R;
import com.h916904335.mvh.adapter.ExchangeListAdapter;
import com.h916904335.mvh.bean.HandShopBean;
import com.h916904335.mvh.bean.RequestBean;
import com.h916904335.mvh.helper.ApiHelper;
import com.h916904335.mvh.helper.DialogFragmentHelper;
import com.h916904335.mvh.ui.BaseActivity;
import com.h916904335.mvh.utils.JsonUtils;
import com.h916904335.mvh.utils.StatusBarCompat;
import com.h916904335.mvh.utils.TipsUtils;
import com.h916904335.mvh.utils.Tools;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExchangeRecordsActivity extends BaseActivity implements OnRefreshLoadMoreListener {

    private RecyclerView exchangeList;
    private TextView title, robRed, getMoney,noData;
    private LinearLayout back;
    /**
     * Same instance the adapter displays, so every clear or addAll must be followed by
     * notifyDataSetChanged.
     */
    private List<HandShopBean> list = new ArrayList<>();
    private ExchangeListAdapter adapter;
    /**
     * 0 for the robRed tab, 1 for the getMoney tab; sent as the request code string.
     */
    private int exchangeType = 0;
    /**
     * 1-based index of the last page requested; load-more raises it before the request and failure
     * paths lower it again, never below 1.
     */
    private int page = 1;
    private RefreshLayout refresh;

    @Override
    public int getLayoutID() {
        return R.layout.activity_exchange_records;
    }

    @Override
    public void initViews() {
        StatusBarCompat.setStatusBarLightMode(this);
        exchangeList = findViewById(R.id.activity_ex_rv_exchangeList);
        title = findViewById(R.id.common_title_tv_title);
        back = findViewById(R.id.common_title_ll_leftView);
        robRed = findViewById(R.id.activity_ex_tv_robRed);
        getMoney = findViewById(R.id.activity_ex_tv_getMoney);

        refresh = (RefreshLayout) findViewById(R.id.activity_ex_srl_refresh);
        noData = findViewById(R.id.activity_ex_tv_noData);

        title.setText(getResources().getString(R.string.change_records));

        LinearLayoutManager manager = new LinearLayoutManager(this);
        exchangeList.setLayoutManager(manager);

        // The adapter wraps the field list itself, so later changes to list show up after a notify
        // call.
        adapter = new ExchangeListAdapter(list);
        exchangeList.setAdapter(adapter);

        // First page loads with type 0 as soon as the views exist.
        getExchangeData(1);

    }

    @Override
    public void registerListener() {
        back.setOnClickListener(this);
        robRed.setOnClickListener(this);
        getMoney.setOnClickListener(this);

        refresh.setOnRefreshLoadMoreListener(this);

    }

    @Override
    public void initData() {

    }

    @Override
    public void viewsClick(View view) {
        switch (view.getId()) {
            // Switching tabs resets the list, the page and the no-more-data flag, then reloads
            // page 1; without setNoMoreData(false), an earlier empty page would keep load-more
            // disabled on the new tab.
            case R.id.activity_ex_tv_robRed:
                robRed.setTextColor(android.graphics.Color.WHITE);
                getMoney.setTextColor(android.graphics.Color.RED);
                robRed.setBackgroundResource(R.drawable.rob_red_after_shape);
                getMoney.setBackgroundResource(R.drawable.get_money_shape);
                exchangeType = 0;
                list.clear();
                adapter.notifyDataSetChanged();
                refresh.setNoMoreData(false);
                page = 1;
                getExchangeData(page);
                break;
            case R.id.activity_ex_tv_getMoney:
                robRed.setTextColor(android.graphics.Color.RED);
                getMoney.setTextColor(android.graphics.Color.WHITE);
                robRed.setBackgroundResource(R.drawable.rob_red_shape);
                getMoney.setBackgroundResource(R.drawable.get_money_after_shape);
                exchangeType = 1;
                list.clear();
                adapter.notifyDataSetChanged();
                refresh.setNoMoreData(false);
                page = 1;
                getExchangeData(page);
                break;
            case R.id.common_title_ll_leftView:
                finish();
                break;
        }
    }


    /**
     * The parameter shadows the field and is the value sent; e.g. page 3 with type 1 sends page 3,
     * limit 7, code "1". The dialog shown here is dismissed by the handler for both outcomes.
     */
    private void getExchangeData(int page) {
        DialogFragmentHelper.showProgress(getSupportFragmentManager(), "");
        RequestBean exchangeReq = new RequestBean(this, 10);
        exchangeReq.setLimit(7);
        exchangeReq.setPage(page);
        exchangeReq.setCode(exchangeType + "");

        String exchangeStr = JsonUtils.JsonToString(exchangeReq);
        String encrypt = Tools.encrypt(exchangeStr);
        // Token is read from private preferences on every request.
        String token = getSharedPreferences("wanmi", MODE_PRIVATE).getString("_token", null);

        OkHttpUtils.post()
                .url(ApiHelper.getExchangeRecords())
                .addParams("recordVo", encrypt)
                .addParams("_token", token)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        // Failure becomes message 1; a body becomes message 2 carrying the
                        // response string in obj.
                        Log.i("<<exchangeRecord", e.getMessage() + "<ERROR>");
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
     * Built during activity construction on the main thread, so handleMessage runs where the views
     * may be touched.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            DialogFragmentHelper.dismissDialog();
            switch (msg.what) {
                // network failure
                case 1:
                    // A failed load-more asks for the same page next time.
                    if (page > 1) {
                        page--;
                    }
                    refresh.finishLoadMore(false);
                    refresh.finishRefresh(false);
                    TipsUtils.showToast(ExchangeRecordsActivity.this);
                    break;
                // response received
                case 2:
                    parseData((String) msg.obj);
                    break;
            }
        }
    };

    private void parseData(String response) {
        try {
            JSONObject object = new JSONObject(response);
            Log.d("<<< 交易", "onResponse: " + object.toString());
            // Status 1000 means success; an empty data array marks the end, and load-more stays
            // off until a tab switch clears the flag.
            if (object.getInt("status") == 1000) {
                //data array
                JSONArray array = object.getJSONArray("data");
                if (array.length() == 0) { //没有数据了
                    refresh.finishLoadMoreWithNoMoreData();
                    refresh.finishRefresh(true);
                } else {
                    ArrayList<HandShopBean> handList = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject item = array.getJSONObject(i);
                        HandShopBean bean = new HandShopBean();
                        // Row fields are stored in the bean as type→incomeType, money→shopName,
                        // createTime→shopHead.
                        bean.setIncomeType(item.getInt("type"));
                        bean.setShopName(item.getString("money"));
                        bean.setShopHead(item.getString("createTime"));

                        handList.add(bean);

                    }
                    // Pages accumulate, e.g. two full pages of 7 leave 14 records.
                    list.addAll(handList);
                    adapter.notifyDataSetChanged();
                    //加载成功
                    refresh.finishLoadMore(true);
                    refresh.finishRefresh(true);
                }
            } else if (object.getInt("status") == 1111) {
                //token已过期
                authOut();
            } else {
                // Any other status is treated like a network failure and shows the server's
                // message.
                if (page > 1) {
                    page--;
                }
                refresh.finishLoadMore(false);
                refresh.finishRefresh(false);
                TipsUtils.showToast(ExchangeRecordsActivity.this, object.getString("message"));
            }
            // Based on the whole accumulated list, so an empty later page keeps earlier records
            // visible and hides the empty-state text.
            if (list.size() == 0) {
                noData.setVisibility(View.VISIBLE);
            } else {
                noData.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            // Malformed JSON only prints the trace; the refresh indicators are not finished and
            // the page is not rolled back.
            e.printStackTrace();
        }
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // The field is raised first so that the failure paths can undo it if the request fails.
        page++;
        getExchangeData(page);
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // Refresh restarts from page 1 and empties the list before requesting.
        page = 1;
        list.clear();
        adapter.notifyDataSetChanged();
        getExchangeData(1);
    }
}
