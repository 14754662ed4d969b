/*
 * Shows HTML content in a WebView, with the "from" extra choosing the source and the title. A
 * value of 5000 renders the goldStr markup as a picture preview. A value of 6000 loads the picUrl
 * address as an ad page with JavaScript on. Any other value, including the default of 1, renders
 * noticeStr as a system notice and first reports that notice as read to the server. onPause and
 * onDestroy pass the lifecycle on to the WebView, and the title bar's left view closes the screen.
 */
package com.h916904335.mvh.ui.activity;

import android.net.http.SslError;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.h916904335.mvh.R;
import com.h916904335.mvh.bean.RequestBean;
import com.h916904335.mvh.helper.ApiHelper;
import com.h916904335.mvh.utils.JsonUtils;
import com.h916904335.mvh.utils.StatusBarCompat;
import com.h916904335.mvh.utils.TipsUtils;
import com.h916904335.mvh.utils.Tools;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

public class GoldPreviewActivity extends AppCompatActivity implements View.OnClickListener{
    private WebView showGold;
    private LinearLayout back;
    private TextView title;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gold_preview);
        initView();
    }
    private void initView(){
        StatusBarCompat.setStatusBarLightMode(this);
        showGold= findViewById(R.id.activity_gold_wv_showGold);
        back= findViewById(R.id.common_title_ll_leftView);
        title= findViewById(R.id.common_title_tv_title);
        // A missing "from" reads as 1, which falls into the notice branch.
        int from=getIntent().getIntExtra("from",1);
        if (from==5000){//查看内容
            title.setText(getResources().getString(R.string.picture_preview));//图片预览
            String goldStr=getIntent().getStringExtra("goldStr");
            // With a null base URL, relative links inside the markup have no base address to
            // resolve against.
            showGold.loadDataWithBaseURL(null,goldStr,"text/html","utf-8",null);//{UTF-8}解决乱码问题
        }else if (from==6000){//广告
            title.setText(getResources().getString(R.string.ad_content));
            // picUrl is loaded as a full page address, unlike the other two branches, which render
            // markup strings.
            String picUrl=getIntent().getStringExtra("picUrl");
            WebSettings webSettings = showGold.getSettings();
            showGold.loadUrl(picUrl);
            webSettings.setJavaScriptEnabled(true);// 支持js
            showGold.setWebViewClient(new WebViewClient() {//防止跳转到手机默认浏览器中显示
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);
                    return true;
                }
            });
            showGold.setWebViewClient(new WebViewClient() {//证书错误时不继续加载
                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                    handler.cancel();
                }
            });
        }else {
            String noticeStr=getIntent().getStringExtra("noticeStr");
            // A missing noticeId reads as 1 and is still reported as read.
            int noticeId=getIntent().getIntExtra("noticeId",1);
            // The read report is sent before the notice is rendered, and the notice is shown
            // whatever the report's outcome.
            hasReadNotice(noticeId);
            title.setText(getResources().getString(R.string.system_notify));
            showGold.loadDataWithBaseURL(null,noticeStr,"text/html","utf-8",null);//{UTF-8}解决乱码问题
        }

        // The left view comes from a shared title layout; if it is absent, the screen has no back
        // tap.
        if (back!=null){
            back.setOnClickListener(this);
        }
    }

    /**
     * Fire and forget. Type 5 with the page field carries the notice id, and the token is empty
     * if none is stored. The reply is ignored; only request errors show a toast.
     */
    private void hasReadNotice(int id){//通知已读
        RequestBean readBean=new RequestBean(this,5);
        readBean.setPage(id);
        String readStr=JsonUtils.JsonToString(readBean);
        String token=getSharedPreferences("wanmi",MODE_PRIVATE).getString("_token","");
        String encrypt = Tools.encrypt(readStr);//数据加密
        OkHttpUtils.post()
                .url(ApiHelper.getNoticeRead())
                .addParams("signVo",encrypt)
                .addParams("_token", token)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {//请求错误
                        Log.i("<<goldPreview><","<ERROR><>"+e.getMessage());
                        TipsUtils.showToast(GoldPreviewActivity.this);//后台服务错误
                    }

                    @Override
                    public void onResponse(String s) {

                    }
                });
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the WebView along with the activity.
        showGold.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Child views are detached before destroy releases the WebView.
        showGold.removeAllViews();
        showGold.destroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_title_ll_leftView:
                finish();
                break;
        }
    }
}
