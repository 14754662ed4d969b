/*
 * Shows the user's own posts under a profile header, with pull-to-refresh and load-more. initData
 * first fills the header from the local database and a background image on external storage, then
 * requests page 1. getData posts an encrypted page request, and parseData turns each record into a
 * MySendBean appended to list, which the adapter displays. parseData also decides which rows get a
 * year header, using tempYear, which persists between pages and is reset only by onRefresh, along
 * with page and list. token is read in initViews and again on every onResume, and getData uses
 * whatever value it holds at call time.
 */
package com.h916904335.mvh.ui.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.h916904335.mvh.R;
import com.h916904335.mvh.adapter.SendsListAdapter;
import com.h916904335.mvh.bean.MySendBean;
import com.h916904335.mvh.bean.RequestBean;
import com.h916904335.mvh.dao.DBAdapter;
import com.h916904335.mvh.helper.ApiHelper;
import com.h916904335.mvh.ui.BaseActivity;
import com.h916904335.mvh.utils.JsonUtils;
import com.h916904335.mvh.utils.StatusBarCompat;
import com.h916904335.mvh.utils.TipsUtils;
import com.h916904335.mvh.utils.Tools;
import com.h916904335.mvh.widget.MyCircleBorder;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MySendsActivity extends BaseActivity implements OnRefreshLoadMoreListener {

    private RecyclerView sendsList;
    private LinearLayout back;
    private TextView title;
    private TextView noData;
    private RefreshLayout refresh;
    private SendsListAdapter adapter;
    private List<MySendBean> list = new ArrayList<>();
    private ImageView userHead, imageViewBg;
    private TextView userName, autograph;
    private int page = 1;
    /**
     * Year of the last record that received a year header. "begin" never equals a real year, so
     * the first page's first record of a past year gets one. It is kept across pages, so a year that
     * continues onto the next page is not repeated.
     */
    private String tempYear = "begin";
    private String token = null;

    @Override
    public int getLayoutID() {
        return R.layout.activity_my_sends;
    }

    @Override
    public void initViews() {
        StatusBarCompat.setStatusBarLightMode(this);
        sendsList = findViewById(R.id.activity_sends_rv_sendsList);
        back = findViewById(R.id.common_title_ll_leftView);
        title = findViewById(R.id.common_title_tv_title);
        refresh = (RefreshLayout) findViewById(R.id.activity_sends_srl_refresh);
        userHead = findViewById(R.id.activity_sends_iv_userHead);
        userName = findViewById(R.id.activity_sends_tv_userName);
        autograph = findViewById(R.id.activity_sends_tv_autograph);
        imageViewBg = findViewById(R.id.activity_sends_iv_userBg);
        noData = findViewById(R.id.activity_sends_tv_noData);

        token = getSharedPreferences("wanmi", Context.MODE_PRIVATE).getString("_token", null);

        title.setText(getResources().getString(R.string.my_sends));

        LinearLayoutManager manager = new LinearLayoutManager(this);
        sendsList.setLayoutManager(manager);
        //设置自定义分割线
        int space = getResources().getDimensionPixelSize(R.dimen.dp_20);
        // Every row gets a bottom gap of dp_20 converted to pixels, and the first row also gets
        // one on top; see SpacesItemDecoration.
        sendsList.addItemDecoration(new SpacesItemDecoration(space));

        adapter = new SendsListAdapter(list, this);
        sendsList.setAdapter(adapter);
    }

    @Override
    public void registerListener() {
        back.setOnClickListener(this);
        refresh.setOnRefreshLoadMoreListener(this);
    }

    @Override
    public void initData() {
        getDataFormDb();
        getData(1);
    }

    @Override
    public void viewsClick(View view) {
        switch (view.getId()) {
            case R.id.common_title_ll_leftView:
                finish();
                break;
        }
    }

    private void getDataFormDb() {
        DBAdapter dbAdapter = new DBAdapter(this);
        dbAdapter.open();
        // Profile values come from getContact(1). The cursor and the database are closed before
        // the views are filled, so only the three copied strings are used afterwards.
        Cursor cursor = dbAdapter.getContact(1);
        String user_name = cursor.getString(cursor.getColumnIndex("user_name"));
        String head_url = cursor.getString(cursor.getColumnIndex("head_url"));
        String intro = cursor.getString(cursor.getColumnIndex("intro"));
        cursor.close();
        dbAdapter.close();

        userName.setText(user_name);
        // The fallback R.string.mysend_intro is used when intro is null, empty, or the literal
        // string "null".
        autograph.setText(intro == null || intro.equals("null") || "".equals(intro) ? getString(R.string.mysend_intro) : intro);

        RequestOptions options = new RequestOptions().circleCrop()
                .error(R.mipmap.mine_my_head).placeholder(R.mipmap.mine_my_head).
                        transform(new MyCircleBorder(this, 3, Color.parseColor("#7ff8f8f8")));

        // Glide shows mine_my_head while the picture loads and if loading fails.
        Glide.with(this).load(head_url).apply(options).into(userHead);

        // Memory and disk caching are both turned off, so each visit reads the file again and a
        // replaced image shows instead of a cached copy.
        RequestOptions options2 = new RequestOptions()
                .placeholder(R.mipmap.mine_my_publish_bg)
                .error(R.mipmap.mine_my_publish_bg)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE);
        // The file sits under the root of external storage; if it cannot be loaded, Glide shows
        // the error drawable mine_my_publish_bg.
        File appDir = new File(Environment.getExternalStorageDirectory(), "wm/my_send_bg.jpg");
        Glide.with(this).load(appDir.getPath()).apply(options2).into(imageViewBg);
    }


    /*获取服务器数据*/
    private void getData(int page) {
        // Each page holds 4 records. The page number comes from the parameter, which shadows the
        // page field.
        RequestBean sendReq = new RequestBean(this, 4);
        sendReq.setLimit(4);
        sendReq.setPage(page);
        String sendStr = JsonUtils.JsonToString(sendReq);
        String encrypt = Tools.encrypt(sendStr);
        // The serialized request is encrypted and sent as "pageVo" with the current token.
        OkHttpUtils.post().url(ApiHelper.getSendsData()).addParams("pageVo", encrypt).addParams("_token", token).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                Log.i("<<mySend", "<ERROR><>" + e.getMessage());
                // The page that failed is asked for again by the next load-more.
                MySendsActivity.this.page = page - 1;
                refresh.finishLoadMore(false);
                refresh.finishRefresh(false);
                TipsUtils.showToast(MySendsActivity.this);
            }

            @Override
            public void onResponse(String response) {
                parseData(response);
            }
        });
    }

    /*解析数据*/
    private void parseData(String response) {
        try {
            JSONObject sendOb = new JSONObject(response);
            // today is the current year as a string, compared with each record's createTimeYear.
            Calendar calendar=Calendar.getInstance();
            String today=calendar.get(Calendar.YEAR)+"";
            if (sendOb.getInt("status") == 1000) {
                // Here "data" is the record array itself; an empty array ends load-more.
                JSONArray arr = sendOb.getJSONArray("data");
                if (arr.length() != 0) {
                    noData.setVisibility(View.GONE);
                    List<MySendBean> sendList = new ArrayList<>();
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject ob = arr.getJSONObject(i);
                        MySendBean mySend = new MySendBean();
                        mySend.setBagType(ob.getString("barbieType"));
                        mySend.setContent(ob.getString("content"));
                        // fileNum and id arrive as numbers and are stored as strings.
                        mySend.setFileNum(ob.getInt("fileNum")+"");
                        mySend.setFileUrl(ob.getString("fileUrl"));
                        mySend.setId(ob.getInt("id") + "");
                        // With current year Y and records from Y, Y, Y-1, Y-1, Y-2, the headers
                        // come out as empty, empty, Y-1, empty, Y-2. tempYear ends at Y-2, so a
                        // next page starting with Y-2 gets no header.
                        String year = ob.getString("createTimeYear");
                        // A year header is set on the first record of each year other than the
                        // current one.
                        if (tempYear.equals(year)) {
                            mySend.setYear("");
                        } else {
                            if (year.equals(today)){
                                mySend.setYear("");
                            }else {
                                mySend.setYear(year);
                                tempYear = year;
                            }
                        }
                        mySend.setTime(ob.getString("createTime"));
                        sendList.add(mySend);
                    }
                    // Appended after the earlier pages; onRefresh empties the list first.
                    list.addAll(sendList);
                    adapter.notifyDataSetChanged();
                    refresh.finishLoadMore(true);
                    refresh.finishRefresh(true);
                } else {
                    // An empty page marks load-more as finished with no more data.
                    refresh.finishLoadMoreWithNoMoreData();
                    refresh.finishRefresh(true);
                }
            } else if (sendOb.getInt("status") == 1111) {
                authOut();
            } else {
                refresh.finishLoadMore(false);
                refresh.finishRefresh(false);
                TipsUtils.showToast(MySendsActivity.this, sendOb.getString("message"));
            }

        } catch (JSONException e) {
            // Parse errors are only printed. Rows already built for this page are dropped, because
            // sendList is appended only after the loop.
            e.printStackTrace();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    /*上拉加载另监听事件*/
    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // page is advanced first; onError in getData sets it back to one less than the number it
        // was called with.
        page++;
        getData(page);
    }

    /*下拉刷新监听事件*/
    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        page = 1;
        // tempYear is reset along with page and list, so the first past-year record of the new
        // page 1 gets its header again.
        tempYear = "begin";
        list.clear();
        adapter.notifyDataSetChanged();
        getData(1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences sharedPreferences = getSharedPreferences("wanmi", MODE_PRIVATE);
        token = sharedPreferences.getString("_token", null);
        // Stores isRob as false each time this screen resumes; commit writes it synchronously.
        sharedPreferences.edit().putBoolean("isRob", false).commit();
    }

    /*自定义分割线*/
    class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        /**
         * Gap size in pixels.
         */
        private int space;

        public SpacesItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Left and right stay 0, and top is set only for position 0. With space 60 the first
            // row has 60 pixels above and below it, and every later row has 60 below.
            outRect.left = 0;
            outRect.right = 0;
            outRect.bottom = space;
            if (parent.getChildPosition(view) == 0) {
                outRect.top = space;
            }
        }
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bitmap bitmap = (Bitmap) msg.obj;
            imageViewBg.setImageBitmap(bitmap);
        }
    };

}
