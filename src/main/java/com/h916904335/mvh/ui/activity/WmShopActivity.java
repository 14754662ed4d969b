/*
 * Shows a paged list of shop income records for the type passed in the "dataTypes" intent extra,
 * with pull-to-refresh and load-more. initData reads the saved token, attaches the adapter to
 * shopList and requests page 1. Each request serializes a RequestBean to JSON, encrypts it and
 * posts it, and both outcomes of the HTTP callback are forwarded to handler, which parses the
 * response, appends rows to shopList and ends the refresh or load indicators. The page field is
 * shared by onLoadMore, onRefresh and the handler's failure branch, which steps it back.
 */
package com.h916904335.mvh.ui.activity;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.h916904335.mvh.R;
import com.h916904335.mvh.adapter.DividerItemDecoration;
import com.h916904335.mvh.adapter.WmShopAdapter;
import com.h916904335.mvh.bean.HandShopBean;
import com.h916904335.mvh.bean.RequestBean;
import com.h916904335.mvh.helper.ApiHelper;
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

public class WmShopActivity extends BaseActivity implements OnRefreshLoadMoreListener {

    private RefreshLayout refresh;
    private RecyclerView wmList;
    private WmShopAdapter wmShopAdapter = null;
    /**
     * Rows shown by the list; the adapter receives this list in initData, and each change here is
     * followed by notifyDataSetChanged.
     */
    private List<HandShopBean> shopList = new ArrayList<>();
    /**
     * Read once in initData from the "wanmi" preferences key "_token"; it is null when that key is
     * absent and is sent as the _token form field.
     */
    private String token = null;
    private TextView title;
    private LinearLayout back;
    /**
     * Sent as the request code and also handed to the adapter.
     */
    private String dataTypes;
    /**
     * 1-based page number of the latest request; onLoadMore raises it before requesting, and a
     * failure lowers it again unless it is already 1.
     */
    private int page = 1;
    @Override
    public int getLayoutID() { return R.layout.activity_wm_shop; }

    @Override
    public void initViews() {
        StatusBarCompat.setStatusBarLightMode(this);
        refresh = (RefreshLayout) findViewById(R.id.activity_wm_srl_refresh);
        wmList = findViewById(R.id.activity_wm_rl_wmList);
        title = findViewById(R.id.common_title_tv_title);
        back = findViewById(R.id.common_title_ll_leftView);
        title.setText(getString(R.string.wm_shop_list));
    }

    @Override
    public void registerListener() {
        back.setOnClickListener(this);
        refresh.setOnRefreshLoadMoreListener(this);
    }

    @Override
    public void initData() {
        token = getSharedPreferences("wanmi", Context.MODE_PRIVATE).getString("_token", null);
        dataTypes = getIntent().getStringExtra("dataTypes");
        wmList.setLayoutManager(new LinearLayoutManager(this, OrientationHelper.VERTICAL, false));
        wmList.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        wmShopAdapter = new WmShopAdapter(shopList, this, dataTypes);
        wmList.setAdapter(wmShopAdapter);
        // The first load always asks for page 1, using the page field's initial value.
        handShopIncome(page);

    }

    @Override
    public void viewsClick(View v) {
        // The back view is the only view given this activity as its click listener, so any click
        // reaching here closes the screen.
        finish();
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // Once page reaches 1000 it stops rising, so later load-more calls request page 1000
        // again.
        if (page < 1000)  page ++;
        handShopIncome(page);
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // The old rows are cleared and redrawn before page is reset, so the list empties at once
        // while page 1 loads.
        shopList.clear();
        wmShopAdapter.notifyDataSetChanged();
        page = 1;
        handShopIncome(page);
    }
    /**
     * The page parameter shadows the field; the request uses the argument passed in.
     */
    private void handShopIncome(int page) {
        // Request type 7 asks for 12 rows per page, with dataTypes as the code; the JSON is
        // encrypted and sent as the pageDateTypeVo field.
        RequestBean handShopReq = new RequestBean(this, 7);
        handShopReq.setLimit(12);
        handShopReq.setPage(page);
        handShopReq.setCode(dataTypes);
        String handShopStr = JsonUtils.JsonToString(handShopReq);
        String encrypt = Tools.encrypt(handShopStr);
        OkHttpUtils.post().url(ApiHelper.getHandShopIncome()).addParams("pageDateTypeVo", encrypt)
                .addParams("_token", token).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                Log.i("<<<incoming", "<ERROR><>"+e.getMessage());
                // what 1 routes to the failure branch, which rolls back page and shows a toast.
                handler.sendEmptyMessage(1);

            }

            @Override
            public void onResponse(String response) {
                // The raw body travels in obj with what 2 and is parsed by the handler, not here.
                Message message = new Message();
                message.what = 2;
                message.obj = response;
                handler.sendMessage(message);
            }
        });
    }
    /**
     * Created during construction on the main thread, so it runs there. what 1 means the request
     * failed (both indicators end and a failed load-more's page is put back), and what 2 carries
     * the raw response body.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Example: a load-more that moved page from 2 to 3 and then failed sets it
                    // back to 2, so the next load-more asks for page 3 again.
                    if (page > 1) page--;
                    refresh.finishRefresh(false);
                    refresh.finishLoadMore(false);
                    TipsUtils.showToast(WmShopActivity.this);
                    break;
                case 2:
                    parseHandIncomeShopData((String)msg.obj);
                    break;
            }
        }
    };

    private void parseHandIncomeShopData(String response) {
        try {
            JSONObject object = new JSONObject(response);
            // Status 1000 is success, 1111 logs the user out, and any other status shows the
            // server's "message" text.
            switch (object.getInt("status")) {
                case 1000 :
                    JSONArray array = object.getJSONArray("data");
                    // A non-empty page is appended after the rows already shown, so page 2's rows
                    // follow page 1's 12.
                    if (array.length() != 0) {
                        List<HandShopBean> handList = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject item = array.getJSONObject(i);
                            HandShopBean bean = new HandShopBean();
                            bean.setShopId(item.getInt("userId"));
                            bean.setIncomeType(item.getInt("incomeType"));
                            bean.setMoney(item.getString("incomeMoney"));
                            bean.setShopHead(item.getString("imageUrl"));
                            bean.setShopName(item.getString("userName"));
                            // vipFlag is read as a string and converted to int.
                            bean.setVipFlag(Integer.parseInt(item.getString("vipFlag")));
                            handList.add(bean);
                        }
                        shopList.addAll(handList);
                        wmShopAdapter.notifyDataSetChanged();
                        refresh.finishRefresh(true);
                        refresh.finishLoadMore(true);
                    } else {
                        // An empty page marks the end of the data; load-more stays disabled until
                        // a refresh, and page is not stepped back.
                        refresh.finishLoadMoreWithNoMoreData();
                        refresh.finishRefresh(true);
                    }
                    break;
                case 1111:
                    // In this branch authOut is called and the refresh and load indicators are not
                    // finished.
                    authOut();
                    break;
                default:
                    refresh.finishRefresh(false);
                    refresh.finishLoadMore(false);
                    TipsUtils.showToast(WmShopActivity.this, object.getString("message"));
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Malformed JSON or a missing key takes the same failure path as a network error,
            // including the page rollback.
            handler.sendEmptyMessage(1);
        }
    }
}
