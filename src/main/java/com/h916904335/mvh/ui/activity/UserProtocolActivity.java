/*
 * Shows the user agreement by loading the address from ApiHelper.getUserProtocol into a WebView,
 * under the shared title bar whose left area closes the screen.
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

/**
 * The user agreement, a page of the server.
 */
public class UserProtocolActivity extends BaseActivity {

    private LinearLayout back;
    private TextView title;
    private WebView webView;

    @Override
    public int getLayoutID() {
        return R.layout.activity_user_protocol;
    }

    @Override
    public void initViews() {
        StatusBarCompat.setStatusBarLightMode(this);
        back = findViewById(R.id.common_title_ll_leftView);
        title = findViewById(R.id.common_title_tv_title);
        title.setText(getResources().getString(R.string.user_protocol));
        webView = findViewById(R.id.activity_protocol_wbv);
    }

    @Override
    public void registerListener() {
        back.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // The page is loaded once per creation; the WebView gets no client or settings here, so
        // the page opens with WebView defaults.
        webView.loadUrl(ApiHelper.getUserProtocol());
    }

    @Override
    public void viewsClick(View view) {
        switch (view.getId()) {
            case R.id.common_title_ll_leftView:
                // Back closes the page without setting a result.
                finish();
                break;
            default:
                break;
        }
    }
}
