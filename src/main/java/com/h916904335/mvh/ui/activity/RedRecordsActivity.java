/*
 * Shows a user's red packet records as a paged list with pull-to-refresh and load-more. Each page
 * is requested by getData, which sends an encrypted page request plus the stored token by POST and
 * parses the JSON reply into RedRecordBean rows. Those rows are appended to redRecordLists and the
 * adapter is notified. The fields page, tempYear and redRecordLists are shared between the loaders
 * and the reply callback, and onRefresh resets all three. initView must run before getData,
 * because the request and its callback use the token, refresh layout and adapter that initView
 * sets up.
 */
package com.h916904335.mvh.ui.activity;

import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.h916904335.mvh.R;
import com.h916904335.mvh.adapter.RedRecordsAdapter;
import com.h916904335.mvh.bean.RedRecordBean;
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
import java.util.Calendar;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RedRecordsActivity extends BaseActivity implements OnRefreshLoadMoreListener
{
    private LinearLayout       back;
    private TextView           title;
    private RecyclerView       recordsList;
    private RefreshLayout      refresh;
    /**
     * Holds every row loaded so far, in page order; replies append to it and onRefresh clears it.
     */
    private List<RedRecordBean> redRecordLists = new ArrayList<>();
    private RedRecordsAdapter  adapter;
    /**
     * The last page requested: onLoadMore raises it, a failed request steps it back and onRefresh
     * sets it to 1.
     */
    private int page = 1;
    private RequestBean redRecordReq = null;
    private TextView            noData;
    /**
     * "begin" never equals a year string, so page 1's first record of a past year carries its year.
     */
    private String              tempYear = "begin";  //记录前一条记录的年 判断是否加年标志
    /**
     * Sent as the _token parameter on each request; it is read in initView and read again in every
     * onResume.
     */
    private String              token    = null;

    @Override
    public int getLayoutID()
    {
        return R.layout.activity_red_records;
    }

    @Override
    public void initViews()
    {
        this.initView();
    }

    @Override
    public void registerListener()
    {
        // This one listener handles both the pull-down refresh and the load-more at the bottom.
        refresh.setOnRefreshLoadMoreListener(this);
    }

    @Override
    public void initData()
    {
        // Loads the first page, while the field page is still at its starting value of 1.
        getData(1);
    }

    @Override
    public void viewsClick(View v)
    {
        switch(v.getId()){
            case R.id.common_title_ll_leftView :
                // The title bar's left view is the only click handled; it closes the screen.
                finish();
                break;
        }
    }

    /**
     * Initialize view
     */
    private void initView()
    {
        //状态栏底部字黑色
        StatusBarCompat.setStatusBarLightMode(this);

        recordsList = findViewById(R.id.activity_records_rv_recordsList);
        refresh = (RefreshLayout)findViewById(R.id.activity_records_srl_refresh);
        back = findViewById(R.id.common_title_ll_leftView);
        title = findViewById(R.id.common_title_tv_title);
        noData = findViewById(R.id.activity_records_tv_noData);
        // The token is null when none is stored.
        token = getSharedPreferences("wanmi", MODE_PRIVATE).getString("_token", null);
        title.setText(getResources().getString(R.string.red_records));
        back.setOnClickListener(this);

        LinearLayoutManager manager = new LinearLayoutManager(this);
        recordsList.setLayoutManager(manager);

        // The adapter is given the same list object that the reply callback appends to and that
        // onRefresh clears.
        adapter = new RedRecordsAdapter(redRecordLists, this);
        recordsList.setAdapter(adapter);
    }

    /**
     * Loads one page of the red packet records.
     * @param page
     */
    private void getData(int page)
    {
        Log.d("<<", "getData: " + page);
        redRecordReq = new RequestBean(RedRecordsActivity.this, 4);
        redRecordReq.setPage(page);
        // Each request asks for at most 9 records.
        redRecordReq.setLimit(9);

        String redRecordStr = JsonUtils.JsonToString(redRecordReq);
        // The request bean is serialized to JSON, and the encrypted string is sent as the pageVo
        // form parameter.
        String encrypt = Tools.encrypt(redRecordStr);

        OkHttpUtils.post().url(ApiHelper.getRedRecord()).
                addParams("pageVo", encrypt)
                .addParams("_token", token)
                .build().execute(new StringCallback()
        {
            @Override
            public void onError(Call call, Exception e)
            {
                Log.i("<<redRecords", "<ERROR><>" + e.getMessage());
                // The page that failed is asked for again by the next load-more.
                RedRecordsActivity.this.page = page - 1;
                // Both indicators are finished, because the failed request may have come from
                // either a refresh or a load-more.
                refresh.finishLoadMore(false);
                refresh.finishRefresh(false);
                TipsUtils.showToast(RedRecordsActivity.this);
            }

            @Override
            public void onResponse(String response)
            {
                try
                {
                    final JSONObject object = new JSONObject(response);
                    final Calendar calendar = Calendar.getInstance();
                    // Holds the current year as a string, so it can be compared with each record's
                    // createTimeYear value.
                    final String today = calendar.get(Calendar.YEAR)+"";

                    // Only status 1000 parses records; status 1111 goes to authOut, and any other
                    // status is reported as a failure.
                    if(1000 == object.getInt("status"))
                    {
                        /**
                         * 1.是否有下一页
                         * 2.数据合并到redRecordLists中
                         * 3.修改是否有下一页
                         */
                        JSONArray array = object.getJSONArray("data");
                        // An empty data array is taken as the end of the list, so load-more is
                        // closed with no more data and the noData view is left unchanged.
                        if(array.length()!=0){
                            noData.setVisibility(View.GONE);
                            //先加入临时集合reList 再合并到adapter的数据集合中
                            ArrayList<RedRecordBean> reList = new ArrayList<RedRecordBean>();
                            for(int i = 0;i<array.length();i++){
                                final JSONObject item = array.getJSONObject(i);
                                final RedRecordBean redRecordBean = new RedRecordBean();
                                redRecordBean.setDay(item.getString("createTimeDay"));
                                redRecordBean.setMonth(item.getString("createTimeMonth"));
                                redRecordBean.setTime(item.getString("createTime"));
                                redRecordBean.setType(item.getInt("barbieType"));
                                redRecordBean.setMoney(item.getDouble("money"));
                                redRecordBean.setId(item.getInt("id"));

                                // The year label goes only on the first record of a year other
                                // than the current one. tempYear carries across pages, so a page
                                // that starts in the same year as the last label gets no label.
                                String year = item.getString("createTimeYear");
                                /**
                                 * 判断这条记录年份与前一条是否相同
                                 * 若相同 则不显示
                                 * 若不相同,则显示年份并记录
                                 */
                                if(tempYear.equals(year))
                                {
                                    redRecordBean.setYear("");
                                }
                                else if(year.equals(today)){
                                    redRecordBean.setYear("");
                                }
                                else{
                                    // For example, with current year Y and tempYear at "begin",
                                    // records from Y, Y, Y-1, Y-1 get the labels "", "", "Y-1",
                                    // "", and tempYear ends as Y-1.
                                    redRecordBean.setYear(year);
                                    tempYear = year;
                                }

                                reList.add(redRecordBean);
                            }
                            // Rows are added only after the whole page parses, so a JSONException
                            // partway through adds none of that page.
                            redRecordLists.addAll(reList);
                            adapter.notifyDataSetChanged();
                            refresh.finishLoadMore(true);
                            refresh.finishRefresh(true);
                        }else{
                            refresh.finishRefresh(true);
                            refresh.finishLoadMoreWithNoMoreData();
                        }
                    }
                    else if(1111 == object.getInt("status")){
                        // authOut comes from the base activity; no rows change and no indicator is
                        // finished on this path.
                        authOut();
                    }
                    else{
                        // The server's message field is shown to the user as the failure text.
                        refresh.finishLoadMore(false);
                        refresh.finishRefresh(false);
                        TipsUtils.showToast(RedRecordsActivity.this, object.getString("message"));
                    }
                }
                catch(JSONException e)
                {
                    e.printStackTrace();
                }
            }
        });
    }


    @Override
    protected void onResume()
    {
        super.onResume();
        SharedPreferences sharedPreferences = getSharedPreferences("wanmi", MODE_PRIVATE);
        // Reading the token again here means a token stored while this screen was in the
        // background is used by the next request.
        token = sharedPreferences.getString("_token", null);
        // Each time the screen resumes, the isRob flag in the same preferences file is written as
        // false; commit writes synchronously.
        sharedPreferences.edit().putBoolean("isRob", false).commit();
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshlayout)
    {
        // The page number stops rising at 100, so any load-more after that asks for page 100
        // again.
        if(page < 100){
            page += 1;
        }
        getData(page);
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshlayout)
    {
        // The list is emptied before the new request, so the rows go until the reply refills it.
        redRecordLists.clear();
        // Notifying right after clearing keeps the adapter's item count in step with the emptied
        // list.
        adapter.notifyDataSetChanged();
        page = 1;
        // Resetting tempYear lets the first old-year record of the new first page carry its year
        // label again.
        tempYear = "begin";
        getData(1);
    }
}
