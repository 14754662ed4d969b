/*
 * Shows an about page: a title bar with a back area, and a WebView that loads the address from
 * ApiHelper.getAboutWanMi() with JavaScript turned on. Tapping the back area finishes the
 * activity.
 */
package com.h916904335.mvh.ui.activity;

import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.h916904335.mvh.R;
import com.h916904335.mvh.helper.ApiHelper;
import com.h916904335.mvh.ui.BaseActivity;
import com.h916904335.mvh.utils.StatusBarCompat;

public class AboutWanMiActivity extends BaseActivity implements View.OnClickListener{


    private LinearLayout back;
    private TextView title;
    private WebView webView;
    @Override
    public int getLayoutID() {
        return R.layout.activity_about_wan_mi;
    }

    @Override
    public void initViews() {
        StatusBarCompat.setStatusBarLightMode(this);
        back = findViewById(R.id.common_title_ll_leftView);
        title = findViewById(R.id.common_title_tv_title);
        title.setText(getResources().getString(R.string.about_wanmi));
        webView = findViewById(R.id.activity_about_wbv);
        // The listener is attached here, so registerListener can stay empty. viewsClick handles
        // this back area's id.
        back.setOnClickListener(this);
    }

    @Override
    public void registerListener() {

    }

    @Override
    public void initData() {
        // JavaScript is enabled before loadUrl so that scripts on the page run on the first load.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(ApiHelper.getAboutWanMi());
    }

    @Override
    public void viewsClick(View view) {
        switch (view.getId()) {
            case R.id.common_title_ll_leftView:
                finish();
                break;
            default:
                break;
        }
    }
}
