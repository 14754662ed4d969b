/*
 * Hosts the app's four bottom tabs and prompts for sign-in when no login has been recorded.
 * onResume reads the isLogin flag that LoginActivity sets and, when it is false, shows a login
 * dialog, passing this activity. The dialog's button ids are handled in viewsClick. From there the
 * user can open the protocol screen, go to LoginActivity, or start WeChat authorization once a
 * nonzero addresscode is stored in contact row 1. setUnReadBot is public so other classes can
 * toggle the unread marker.
 */
package com.h916904335.mvh.ui.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.h916904335.mvh.R;
import com.h916904335.mvh.dao.DBAdapter;
import com.h916904335.mvh.helper.DialogFragmentHelper;
import com.h916904335.mvh.ui.BaseActivity;
import com.h916904335.mvh.ui.fragment.ChatFragment;
import com.h916904335.mvh.ui.fragment.FirstPageFragment;
import com.h916904335.mvh.ui.fragment.MineFragment;
import com.h916904335.mvh.ui.fragment.ShareFragment;
import com.h916904335.mvh.utils.StatusBarCompat;
import com.h916904335.mvh.utils.TipsUtils;
import com.h916904335.mvh.widget.BottomBar;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class MainActivity extends BaseActivity {
    private BottomBar bottomMenu;
    private TextView redBot;
    /**
     * Read from contact row 1 by getCodeFromDb just before a WeChat login attempt; 0 blocks the
     * attempt.
     */
    private int addresscode = 0;

    @Override
    public int getLayoutID() {
        return R.layout.activity_main;
    }

    @Override
    public void initViews() {
        StatusBarCompat.translucentStatusBar(this);
        bottomMenu = findViewById(R.id.activity_main_BB_bottomMenu);
        redBot = findViewById(R.id.activity_main_tv_redBot);
        // Sizes are converted from dimension resources to pixels before being given to the bottom
        // bar.
        int titleSize = getResources().getDimensionPixelSize(R.dimen.dp_11);
        int titleMar = getResources().getDimensionPixelSize(R.dimen.dp_4);
        int iconSize = getResources().getDimensionPixelSize(R.dimen.dp_26);
        // Four tabs are registered, each pairing a fragment class with a title and two icons;
        // their fragments are shown in the container view set first.
        bottomMenu
                .setContainer(R.id.activity_main_fl_fragment)
                .setTitleBeforeAndAfterColor("#989898", "#f45a5a")
                .setTitleSize(titleSize)
                .setTitleIconMargin(titleMar)
                .setIconHeight(iconSize)
                .setIconWidth(iconSize)
                .addItem(FirstPageFragment.class, "首页", R.mipmap.wanmi_pic_before, R.mipmap.wanmi_pic_after)
                .addItem(ShareFragment.class, "分享", R.mipmap.share_pic_before, R.mipmap.share_pic_after)
                .addItem(ChatFragment.class, "聊天", R.mipmap.message_pic_before, R.mipmap.message_pic_after)
                .addItem(MineFragment.class, "我的", R.mipmap.mine_pic_before, R.mipmap.mine_pic_after)
                .build();
    }

    @Override
    public void registerListener() {

    }

    @Override
    public void initData() {

    }

    public void setUnReadBot(boolean isRead) {
        // true hides the red dot, false shows it.
        if (isRead) {
            redBot.setVisibility(View.GONE);
        } else {
            redBot.setVisibility(View.VISIBLE);
        }
    }

    private void getCodeFromDb() {
        DBAdapter adapter = new DBAdapter(this);
        adapter.open();
        Cursor contact = adapter.getContact(1);
        // Reads the addresscode column of contact row 1; the cursor and database are closed right
        // after.
        addresscode = contact.getInt(contact.getColumnIndex("addresscode"));
        contact.close();
        adapter.close();
    }

    @Override
    public void viewsClick(View view) {
        switch (view.getId()) {
            case R.id.dialog_login_tv_userRule:
                Intent intent = new Intent(this, UserProtocolActivity.class);
                startActivity(intent);
                break;
            case R.id.dialog_login_bt_wxLogin:
                getCodeFromDb();
                // A zero code stops WeChat login with a message. Otherwise, isFastClick keeps
                // quick repeat taps from sending a second authorization request.
                if (addresscode == 0) {
                    TipsUtils.showToast(this, getString(R.string.locate_defeat_go));
                } else {
                    if (!TipsUtils.isFastClick()) {
                        loginToWeiXin();
                    } else {
                        TipsUtils.showToast(this, getString(R.string.open_wx_ing));
                    }
                }
                break;
            case R.id.dialog_login_tv_phoneLogin:
                goLogin();
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void goLogin() {
        DialogFragmentHelper.dismissDialog();
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
    }

    private void loginToWeiXin() {
        // Unlike the login screen's version, this one keeps the activity open after sending the
        // request and uses its own state value.
        DialogFragmentHelper.dismissDialog();
        Log.d("<<<", "loginToWeiXin: 登陆 ");
        DialogFragmentHelper.showProgress(this.getSupportFragmentManager(), "");
        IWXAPI mApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        mApi.registerApp("YOUR_WECHAT_APP_ID");
        if (mApi != null && mApi.isWXAppInstalled()) {
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "com_h916904335_mvh";
            mApi.sendReq(req);
            DialogFragmentHelper.dismissDialog();
        } else {
            DialogFragmentHelper.dismissDialog();
            TipsUtils.showToast(this, getResources().getString(R.string.wx_not_install));
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences sharedPreferences = getSharedPreferences("data", MODE_PRIVATE);
        boolean isLogin = sharedPreferences.getBoolean("isLogin", false);
        Log.i("<<<main", "in the resume<isLogin>" + isLogin);
        // Checked on every resume, so returning here without a recorded login shows the dialog
        // again.
        if (!isLogin) {
            DialogFragmentHelper.showLoginDialog(this.getSupportFragmentManager(), false, this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i("<<<main", "in the destory");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i("<<<main", "in the pause");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // getIntent still returns the intent that first started this activity, not the new one.
        // The activity is finished and started again with it, so the new intent's extras are not
        // used.
        Intent intents = getIntent();
        finish();
        startActivity(intents);
    }
}
