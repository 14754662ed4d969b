package com.h916904335.mvh.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.h916904335.mvh.R;
import com.h916904335.mvh.ui.activity.MainActivity;
import com.h916904335.mvh.utils.TipsUtils;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMManager;

/**
 * Base of the app's screens: sets the layout, then runs initViews, registerListener and initData
 * in that order, and hands every click on to viewsClick.
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    public abstract int getLayoutID();

    public abstract void initViews();

    public abstract void registerListener();

    public abstract void initData();

    public abstract void viewsClick(View view);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutID());
        initViews();
        registerListener();
        initData();
    }

    @Override
    public void onClick(View v) {
        viewsClick(v);
    }

    /**
     * The server said the session expired (status 1111): log out locally and go back to the main
     * screen, which asks for a login. Safe to call from any thread.
     */
    public void authOut() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TipsUtils.showToast(BaseActivity.this, getString(R.string.auth_out));
                getSharedPreferences("data", MODE_PRIVATE).edit().putBoolean("isLogin", false).commit();
                TIMManager.getInstance().logout(new TIMCallBack() {
                    @Override
                    public void onError(int code, String desc) {
                    }

                    @Override
                    public void onSuccess() {
                    }
                });
                startActivity(new Intent(BaseActivity.this, MainActivity.class));
                finish();
            }
        });
    }
}
