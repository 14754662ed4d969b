/*
 * Lists, page by page, the users recorded for the id passed in the "redId" extra, with
 * pull-to-refresh and load-more. getData posts an encrypted RequestBean for the current page, and
 * its network callback does no UI work itself. Instead it posts a Message to handler, which on
 * failure steps the page counter back and on success calls parseData. parseData appends the page's
 * records to list, which the adapter displays, and ends the refresh and load-more indicators. page
 * and list are the shared state: onLoadMore advances page, while onRefresh resets both before
 * fetching page 1.
 */
package com.h916904335.mvh.ui.activity;

import android.content.Context;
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
import com.h916904335.mvh.adapter.DividerItemDecoration;
import com.h916904335.mvh.adapter.MoreUsersAdapter;
import com.h916904335.mvh.bean.CommentBean;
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

/**
 * 更多用户
 */
public class MoreUsersActivity extends BaseActivity implements OnRefreshLoadMoreListener {

    private RecyclerView userList;
    private LinearLayout back;
    private TextView title;
    private TextView noData;
    private RefreshLayout refresh;
    private MoreUsersAdapter adapter;
    /**
     * Passed to MoreUsersAdapter; this code changes it in place and then calls
     * notifyDataSetChanged.
     */
    private List<CommentBean> list = new ArrayList<>();
    /**
     * -1 when the starting intent has no "redId" extra.
     */
    private int redId = -1;
    /**
     * 1-based number of the last page requested.
     */
    private int page = 1;

    @Override
    public int getLayoutID() {
        return R.layout.activity_more_users;
    }

    @Override
    public void initViews() {

        StatusBarCompat.setStatusBarLightMode(this);

        redId = getIntent().getIntExtra("redId", -1);
        userList = findViewById(R.id.activity_more_rv_userList);
        back = findViewById(R.id.common_title_ll_leftView);
        title = findViewById(R.id.common_title_tv_title);
        refresh = (RefreshLayout) findViewById(R.id.activity_more_srl_refresh);
        noData = findViewById(R.id.activity_more_tv_noData);

        title.setText(getResources().getString(R.string.rob_user_detail));
        userList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        //设置分隔符
        userList.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        adapter = new MoreUsersAdapter(list, this);
        userList.setAdapter(adapter);
    }

    @Override
    public void registerListener() {
        setListener();
    }

    @Override
    public void initData() {
        getData();
    }

    @Override
    public void viewsClick(View view) {
        // back is the only view registered with this listener, so any click closes the screen.
        finish();
    }

    private void setListener() {
        back.setOnClickListener(this);
        refresh.setOnRefreshLoadMoreListener(this);
    }

    //获取网络返回值
    private void getData() {
        // Each request asks for 8 records of the current page.
        RequestBean robDetailReq = new RequestBean(this, 26);
        robDetailReq.setLimit(8);
        // The id is sent as a string, so redId 42 goes out as "42".
        robDetailReq.setCode("" + redId);
        robDetailReq.setPage(page);
        String robDetailStr = JsonUtils.JsonToString(robDetailReq);
        String token = getSharedPreferences("wanmi", Context.MODE_PRIVATE).getString("_token", null);
        String encrypt = Tools.encrypt(robDetailStr);
        // The encrypted JSON is posted as "barbieIdVo", together with the token read from
        // preferences at call time.
        OkHttpUtils.post().url(ApiHelper.getRobDetail()).addParams("barbieIdVo", encrypt).addParams("_token", token).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                Log.i("<<moreUser", "<ERROR><>" + e.getMessage());
                // Result handling is posted to handler, so parseData and the view updates run on
                // the thread that created handler rather than inside the HTTP callback.
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(String response) {
                Message message = new Message();
                // what 2 marks a response; handler treats any value other than 1 as a response.
                message.what = 2;
                message.obj = response;
                handler.sendMessage(message);

            }
        });
    }

    /**
     * 解析抢包详情数据
     *
     * @param response
     */
    private void parseData(String response) {
        try {
            JSONObject robOb = new JSONObject(response);
            if (robOb.getInt("status") == 1000) {
                // Records come under data.records. An empty array means the previous page was the
                // last one, so load-more is switched off and no rows are added.
                JSONArray arr = robOb.getJSONObject("data").getJSONArray("records");
                if (arr.length() != 0) {
                    noData.setVisibility(View.GONE);
                    // The page is collected into coList first. A record missing createTime,
                    // imageUrl, userName or userId throws, and the whole page is dropped before
                    // anything reaches list.
                    List<CommentBean> coList = new ArrayList<>();
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject obj = arr.getJSONObject(i);
                        CommentBean comb = new CommentBean();
                        comb.setCoTime(obj.getString("createTime"));
                        comb.setCoUserHead(obj.getString("imageUrl"));
                        comb.setCoUserName(obj.getString("userName"));
                        comb.setCoUserId(obj.getString("userId"));
                        coList.add(comb);

                    }
                    // Appended rather than replaced, so earlier pages stay; only onRefresh clears
                    // the list.
                    list.addAll(coList);
                    adapter.notifyDataSetChanged();
                    refresh.finishLoadMore(true);
                    refresh.finishRefresh(true);

                } else {
                    refresh.finishLoadMoreWithNoMoreData();
                    refresh.finishRefresh(true);
                }

            } else if (robOb.getInt("status") == 1111) {
                authOut();

            } else {
                refresh.finishLoadMore(false);
                refresh.finishRefresh(false);
                TipsUtils.showToast(MoreUsersActivity.this, robOb.getString("message"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {
        finish();
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // page is advanced before the request; handler moves it back if the request fails.
        page++;
        getData();
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        page = 1;
        // The list is cleared and the adapter told before the request, so rows from old pages are
        // not mixed with the new page 1.
        list.clear();
        adapter.notifyDataSetChanged();
        getData();
    }

    /**
     * Created by the field initializer, so it is bound to the Looper of the thread that constructs
     * the activity. what 1 is a network failure; any other value carries the response body in obj.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                // The page that failed is asked for again by the next load-more.
                page--;
                refresh.finishLoadMore(false);
                refresh.finishRefresh(false);
                TipsUtils.showToast(MoreUsersActivity.this);
                // The empty-state text appears only when nothing at all has been loaded.
                if (list.size()==0){
                    noData.setVisibility(View.VISIBLE);
                }

            } else {

                parseData((String) msg.obj);
            }
        }
    };
}
