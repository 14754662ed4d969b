/*
 * Shows the system notice list in a RecyclerView with pull-to-refresh and load-more, fetching nine
 * notices per page from the server. onRefresh resets the shared page counter to 1 and onLoadMore
 * advances it, and both call getData. The network callbacks of getData post to handler, which
 * either reports an error or hands the body to parseMyData. parseMyData clears noticeList when
 * page is 1, appends the parsed notices and notifies the adapter, which holds the same list. After
 * its push-click check, initViews also sets the "isUnread" preference to true.
 */
package com.h916904335.mvh.ui.activity;

import android.content.SharedPreferences;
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
import com.h916904335.mvh.adapter.SpaceItemDecoration;
import com.h916904335.mvh.adapter.SystemNoticeAdapter;
import com.h916904335.mvh.bean.RequestBean;
import com.h916904335.mvh.bean.SystemNoticeBean;
import com.h916904335.mvh.helper.ApiHelper;
import com.h916904335.mvh.ui.BaseActivity;
import com.h916904335.mvh.utils.JsonUtils;
import com.h916904335.mvh.utils.StatusBarCompat;
import com.h916904335.mvh.utils.TipsUtils;
import com.h916904335.mvh.utils.Tools;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushManager;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description：系统通知界面
 */
public class SystemNoticeActivity extends BaseActivity implements OnRefreshLoadMoreListener {
    private RecyclerView notices;
    private RefreshLayout refresh;
    private LinearLayout back;
    private TextView title;
    private TextView noData;
    /**
     * The adapter is built over this same list object, so parseMyData changes it in place and
     * calls notifyDataSetChanged rather than handing the adapter a new list.
     */
    private List<SystemNoticeBean> noticeList = new ArrayList<>();
    private SystemNoticeAdapter noticeAdapter = null;
    /**
     * The page last requested, starting at 1. parseMyData reads this field, not the page argument
     * of getData, to decide whether to clear the list.
     */
    private int page = 1;
    /**
     * Rebuilt on every getData call and used only to build that request's body.
     */
    private RequestBean noticeReq=null;
    /**
     * what 1 is a request error: it ends both indicators and puts back the page a failed load-more
     * advanced. Any other value is treated as a response string in obj.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what==1) {
                if (page > 1) page--;
                refresh.finishRefresh(false);
                refresh.finishLoadMore(false);
                TipsUtils.showToast(SystemNoticeActivity.this);
            }else{
                parseMyData((String) msg.obj);
            }
        }
    };

    @Override
    public int getLayoutID() {
        return R.layout.activity_system_notice;
    }

    @Override
    public void initViews() {
        StatusBarCompat.setStatusBarLightMode(this);
        notices = findViewById(R.id.activity_system_rv_notices);
        refresh = (RefreshLayout) findViewById(R.id.activity_system_srl_refresh);
        back = findViewById(R.id.common_title_ll_leftView);
        title = findViewById(R.id.common_title_tv_title);
        noData=findViewById(R.id.activity_system_tv_noData);

        title.setText(getResources().getString(R.string.system_notify));



        XGPushClickedResult click = XGPushManager.onActivityStarted(this);
        if (click != null) {
            // 判断是否来自信鸽的打开方式
            if (isTaskRoot()) {
                return;
            } else {
                //app已经在运行了
                finish();
            }
        }



        SharedPreferences dataPref = getSharedPreferences("data", MODE_PRIVATE);
        // commit stores the flag synchronously each time this line is reached.
        dataPref.edit().putBoolean("isUnread",true).commit();

        noticeAdapter = new SystemNoticeAdapter(noticeList, this);
        notices.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        notices.addItemDecoration(new SpaceItemDecoration(0, 30));
        notices.setAdapter(noticeAdapter);

    }

    @Override
    public void registerListener() {
        back.setOnClickListener(this);
        refresh.setOnRefreshLoadMoreListener(this);
    }

    @Override
    public void initData() {
        // Loads the first page; page already holds 1 from its initializer.
        getData(1);
    }

    @Override
    public void viewsClick(View v) {
        switch (v.getId()) {
            case R.id.common_title_ll_leftView:
                finish();
                break;
        }
    }

    /**
     * The page parameter shadows the field. Callers pass either 1 or the field's current value.
     */
    private void getData(int page) {
        noticeReq=new RequestBean(this,4);
        // Each request asks for 9 notices on the given page. The RequestBean is serialized,
        // encrypted and posted as "pageVo", with the token read fresh from the "wanmi" preferences
        // (null when absent).
        noticeReq.setLimit(9);
        noticeReq.setPage(page);
        String noticeStr = JsonUtils.JsonToString(noticeReq);
        SharedPreferences useTokenPre = getSharedPreferences("wanmi", MODE_PRIVATE);
        String token = useTokenPre.getString("_token", null);
        String encrypt = Tools.encrypt(noticeStr);
        OkHttpUtils.post().url(ApiHelper.getNoticeList()).addParams("pageVo", encrypt).addParams("_token", token).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                Log.i("<<<systemNotice", "<ERROR><>" + e.getMessage());
                // Errors reach handler as what 1, and responses as what 2 with the body in obj, so
                // parsing and view updates run on handler's thread.
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(String response) {
                Log.i("<<<systemNotice", "<response><>" + response);
                Message message=new Message();
                message.obj=response;
                message.what=2;
                handler.sendMessage(message);
            }
        });
    }


    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // The page counter advances before the request; a request error puts it back.
        page++;
        getData(page);
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // The list is replaced once the refreshed page has come, so a failed refresh keeps it.
        page = 1;
        getData(1);
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void parseMyData(String response) {
        try {
            JSONObject o=new JSONObject(response);
            if (o.getInt("status")==1000){
                JSONArray ar=o.getJSONArray("data");
                // Page 1 means a refresh or the first load. The old items are dropped and noData
                // is shown, then hidden again below if the array has any items. For example, a
                // refresh returning 9 notices leaves 9 items, and a later load-more returning 3
                // brings the list to 12.
                if (page == 1) {
                    noticeList.clear();
                    noticeAdapter.notifyDataSetChanged();
                    noData.setVisibility(View.VISIBLE);
                }
                // An empty array ends load-more with no more data. Existing items of earlier pages
                // stay.
                if (ar.length()!=0){
                    noData.setVisibility(View.GONE);
                    ArrayList<SystemNoticeBean> beanList=new ArrayList<>();
                    for (int i=0;i<ar.length();i++){
                        JSONObject ob=ar.getJSONObject(i);
                        SystemNoticeBean notice=new SystemNoticeBean();
                        notice.setNoticeContent(ob.getString("content"));
                        notice.setNoticeName(ob.getString("title"));
                        // signFlag and type are stored as ints. All six keys must be present;
                        // otherwise getString or getInt throws, and none of this page's items are
                        // added, since addAll runs only after the loop.
                        notice.setNoticeRead(ob.getInt("signFlag"));
                        notice.setNoticeType(ob.getInt("type"));
                        notice.setNoticeTime(ob.getString("createTime"));
                        notice.setNoticeId(ob.getInt("id"));
                        beanList.add(notice);
                    }
                    noticeList.addAll(beanList);
                    noticeAdapter.notifyDataSetChanged();
                    refresh.finishRefresh(true);
                    refresh.finishLoadMore(true);
                }else{
                    // An empty page turns off further load-more; on page 1, the noData text stays
                    // visible.
                    refresh.finishLoadMoreWithNoMoreData();
                    refresh.finishRefresh(true);
                }


            }else if (o.getInt("status")==1111){
                authOut();
            }else{
                // Any other status ends both indicators as failed and shows the server's message.
                refresh.finishRefresh(false);
                refresh.finishLoadMore(false);
                TipsUtils.showToast(this,o.getString("message"));
            }
        } catch (JSONException e) {
            // A JSON error is only printed.
            e.printStackTrace();
        }
    }
}
