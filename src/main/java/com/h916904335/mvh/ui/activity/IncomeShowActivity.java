/*
 * Shows a paged, pull-to-refresh list of per-user income rows from one of two endpoints, chosen by
 * the "name" extra the caller passes. initView picks the source, sets from, dataType and shopId,
 * and issues the first request; onRefresh and onLoadMore then ask again for page 1 or the next
 * page. Each network callback only posts a message to handler, so dataPer and every list and
 * refresh-layout update run on the main thread. page goes up before a load-more and back down on a
 * failed reply, while list is cleared on refresh and appended on each non-empty reply.
 */
package com.h916904335.mvh.ui.activity;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.h916904335.mvh.R;
import com.h916904335.mvh.adapter.IncomeShopAdapter;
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

public class IncomeShowActivity extends BaseActivity implements OnRefreshLoadMoreListener {
    private ListView data;
    /**
     * Backing store shared with adapter: rows are only appended to it in dataPer, and only
     * onRefresh empties it.
     */
    private List<HandShopBean> list = new ArrayList<>();
    private IncomeShopAdapter adapter = null;
    private LinearLayout back;
    private TextView title;
    /**
     * Read in initView before the first request and sent as the _token form field on every call.
     */
    private String token;
    private RefreshLayout refresh;
    //不同的来源
    private int from = 1;
    //区分listview中的数据 选哪个值
    private int dataType = 1;
    //获取子vip里面的子vip有用
    private int shopId = 0;
    /**
     * Hidden as soon as a reply brings rows; no code in this class makes it visible again.
     */
    private TextView noData;
    //下滑的页数累加
    private int page = 1;

    @Override
    public int getLayoutID() {
        return R.layout.activity_income_show;
    }

    @Override
    public void initViews() {
        initView();
    }

    @Override
    public void registerListener() {
        setListener();
    }

    @Override
    public void initData() {

    }

    @Override
    public void viewsClick(View view) {

    }

    private void initView() {
        token = getSharedPreferences("wanmi", Context.MODE_PRIVATE).getString("_token", null);
        StatusBarCompat.setStatusBarLightMode(this);
        data = findViewById(R.id.activity_show_lv_data);
        back = findViewById(R.id.common_title_ll_leftView);
        title = findViewById(R.id.common_title_tv_title);
        refresh = (RefreshLayout) findViewById(R.id.activity_show_srl_refresh);
        noData = findViewById(R.id.activity_show_tv_noData);

        //区分哪个页面过来的
        String name = getIntent().getStringExtra("name");
        // The "name" extra is compared with these two string resources to pick the data source,
        // and the same text becomes the title.
        String userListName = getResources().getString(R.string.user_detial_list);
        String areaListName = getResources().getString(R.string.area_come_list);
        title.setText(name);
        // Example: a caller passing the user-detail title gets from = 2 and keeps shopId at 0, so
        // no pass value is sent; any other title reads shopId from the intent and uses from = 1.
        if (name.equals(userListName)) {
            dataType = getIntent().getIntExtra("dataType", 0);
            from = 2;
            getUserData(1);
        } else if (name.equals(areaListName)) {
            dataType = getIntent().getIntExtra("dataType", 0);
            from = 3;
            getAreaData(1);
        } else {//根据shopId选择显示哪个子vip的数据
            shopId = getIntent().getIntExtra("shopId", 0);
            dataType = getIntent().getIntExtra("dataType", 0);
            from = 1;
            getUserData(1);
        }
        // The request above returns before its reply is handled; the reply reaches dataPer only
        // through a later handler message on the main thread, after initView has returned, so
        // adapter is set by then.
        adapter = new IncomeShopAdapter(list);
        data.setAdapter(adapter);
    }

    private void setListener() {
        // Passing this needs View.OnClickListener, which this class gets only through
        // BaseActivity; back clicks then reach onClick below.
        back.setOnClickListener(this);
        refresh.setOnRefreshLoadMoreListener(this);
    }

    /**
     * Builds a RequestBean with 20 rows per page, the given page, and dataType as its code, turns
     * it into JSON, encrypts it with Tools.encrypt and posts it as ordIncomeVo with the token. A
     * failure posts what 1, and any reply posts what 2 with the raw body; only dataPer judges the
     * body.
     */
    private void getUserData(int page) {
        RequestBean requestBean = new RequestBean(this,9);
        requestBean.setLimit(20);
        requestBean.setPage(page);
        requestBean.setCode(""+dataType);
        // shopId is 0 on the user-detail path, so only the path keyed by shopId adds pass.
        if (shopId != 0)
            requestBean.setPass(""+shopId);
        String json = JsonUtils.JsonToString(requestBean);
        String encrypt = Tools.encrypt(json);
        OkHttpUtils.post().url(ApiHelper.getUserAndIncome())
                .addParams("ordIncomeVo", encrypt)
                .addParams("_token", token)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Log.e("<<<incomeShow", "onError: " + e.getMessage());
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
     * Follows getUserData's flow against the area income endpoint, under the field pageDateTypeVo
     * and never with a shopId.
     */
    private void getAreaData(int page) {
        RequestBean requestBean = new RequestBean(this,7);
        requestBean.setLimit(20);
        requestBean.setPage(page);
        requestBean.setCode(""+dataType);
        String json = JsonUtils.JsonToString(requestBean);
        String encrypt = Tools.encrypt(json);
        OkHttpUtils.post().url(ApiHelper.getAreaIncome())
                .addParams("pageDateTypeVo", encrypt)
                .addParams("_token", token)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Log.e("<<<incomeShow", "onError: " + e.getMessage());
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
     * Built during construction on the main thread, so handleMessage runs there; what 1 is a
     * transport failure and what 2 a body to parse.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // A failed load-more asks for the same page next time.
                    if (page > 1) {
                        page--;
                    }
                    // Both finish calls are made because the handler does not record whether a
                    // refresh or a load-more started the request.
                    refresh.finishLoadMore(false);
                    refresh.finishRefresh(false);
                    TipsUtils.showToast(IncomeShowActivity.this);
                    break;
                case 2:
                    dataPer((String) msg.obj);
                    break;
            }
        }
    };

    /**
     * Status 1000 with a non-empty data array maps each entry to a HandShopBean and appends the
     * batch; an empty array ends paging; 1111 goes to authOut(); any other status rolls page back
     * and shows the server's message. A JSONException is only printed.
     */
    private void dataPer(String response) {
        try {
            JSONObject object = new JSONObject(response);
            if (object.getInt("status") == 1000) {
                JSONArray array = object.getJSONArray("data");
                if (array.length() != 0) {
                    noData.setVisibility(View.GONE);
                    List<HandShopBean> handList = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject item = array.getJSONObject(i);
                        HandShopBean bean = new HandShopBean();
                        bean.setShopId(item.getInt("userId"));
                        bean.setIncomeType(item.getInt("incomeType"));
                        bean.setMoney(item.getString("incomeMoney"));
                        bean.setShopHead(item.getString("imageUrl"));
                        bean.setShopName(item.getString("userName"));
                        handList.add(bean);
                    }
                    list.addAll(handList);
                    adapter.notifyDataSetChanged();
                    refresh.finishLoadMore(true);
                    refresh.finishRefresh(true);
                } else {
                    // page is not rolled back here: after page 3 comes back empty, page stays 3,
                    // so a later load-more asks for page 4.
                    refresh.finishLoadMoreWithNoMoreData();
                    refresh.finishRefresh(true);
                }
            } else if (object.getInt("status")==1111){
                authOut();
            } else {
                if (page > 1) {
                    page--;
                }
                refresh.finishLoadMore(false);
                refresh.finishRefresh(false);
                TipsUtils.showToast(this,object.getString("message"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_title_ll_leftView:
                finish();
                break;
        }
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // page stops growing at 1000, so once it reaches 1000 each load-more asks for page 1000
        // again.
        if (page < 1000)
            page++;
        switch (from) {
            case 1:
                getUserData(page);
                break;
            case 2:
                getUserData(page);
                break;
            case 3:
                getAreaData(page);
                break;
        }
    }

    /**
     * Resets page to 1 and empties the list before asking, so the view stays blank until the reply
     * arrives; the next load-more then asks for page 2.
     */
    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        page = 1;
        list.clear();
        adapter.notifyDataSetChanged();
        switch (from) {
            case 1:
                getUserData(1);
                break;
            case 2:
                getUserData(1);
                break;
            case 3:
                getAreaData(1);
                break;
        }
    }
}
