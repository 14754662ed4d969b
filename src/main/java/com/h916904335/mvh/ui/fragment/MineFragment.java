/*
 * Backs the personal tab: a set of rows that each open another screen, plus a header showing the
 * user's own name, avatar and numeric id. initViews binds the rows and header views, and
 * registerListener hands each row to setOnclick so that taps reach viewsClick. viewsClick maps the
 * tapped row's id to an activity. On every onResume, getMyInfoFromDb reloads the name and avatar
 * URL from local database record 1 and the id from the "wanmi" preferences, so the header reflects
 * changes made on other screens.
 */
package com.h916904335.mvh.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.h916904335.mvh.R;
import com.h916904335.mvh.dao.DBAdapter;
import com.h916904335.mvh.ui.BaseFragment;
import com.h916904335.mvh.ui.activity.IncomingActivity;
import com.h916904335.mvh.ui.activity.MoneyBagActivity;
import com.h916904335.mvh.ui.activity.MySendsActivity;
import com.h916904335.mvh.ui.activity.RedRecordsActivity;
import com.h916904335.mvh.ui.activity.SettingsActivity;
import com.h916904335.mvh.ui.activity.UserInfoActivity;
import com.h916904335.mvh.ui.activity.VipActivity;

public class MineFragment extends BaseFragment {

    private RelativeLayout mySends, incoming, vipInfo, userInfo, moneyBag, redRecords, settings;
    private TextView userName, wanmiNum;
    private ImageView userHead;
    private final String TAG = "<<";

    @Override
    public int getLayoutID() {
        return R.layout.fragment_mine;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        mySends = (RelativeLayout) findView(R.id.fragment_mine_rl_mySends);
        incoming = (RelativeLayout) findView(R.id.fragment_mine_rl_incoming);
        vipInfo = (RelativeLayout) findView(R.id.fragment_mine_rl_vipInfo);
        userInfo = (RelativeLayout) findView(R.id.fragment_mine_rl_userInfo);
        moneyBag = (RelativeLayout) findView(R.id.fragment_mine_rl_moneyBag);
        redRecords = (RelativeLayout) findView(R.id.fragment_mine_rl_redRecords);
        settings = (RelativeLayout) findView(R.id.fragment_mine_rl_settings);

        userName = (TextView) findView(R.id.fragment_mine_tv_userName);
        userHead = (ImageView) findView(R.id.fragment_mine_iv_userHead);
        wanmiNum = (TextView) findView(R.id.fragment_mine_tv_wanmiNum);

    }

    @Override
    public void registerListener() {
        setOnclick(mySends);
        setOnclick(incoming);
        setOnclick(vipInfo);
        setOnclick(userInfo);
        // Only the wallet row is checked for null before a listener is set; the other rows are
        // passed on exactly as findView returned them.
        if (moneyBag != null) {
            setOnclick(moneyBag);
        }
        setOnclick(redRecords);
        setOnclick(settings);

    }

    @Override
    public void initData() {
    }

    @Override
    public void viewsClick(View view) {
        // Stays null for the user-info row, which starts its own intent, and for any id not
        // listed, so the check below never starts a second screen.
        Intent intent = null;
        switch (view.getId()) {
            case R.id.fragment_mine_rl_userInfo:
                // This row needs a "from" extra set to "mine", so it builds and starts its own
                // intent instead of using the shared one.
                Intent goUserInfo = new Intent(getActivity(), UserInfoActivity.class);
                goUserInfo.putExtra("from", "mine");
                startActivity(goUserInfo);
                break;
            case R.id.fragment_mine_rl_mySends:
                intent = new Intent(getActivity(), MySendsActivity.class);
                break;
            case R.id.fragment_mine_rl_redRecords:
                intent = new Intent(getActivity(), RedRecordsActivity.class);
                break;
            case R.id.fragment_mine_rl_vipInfo:
                intent = new Intent(getActivity(), VipActivity.class);
                break;
            case R.id.fragment_mine_rl_moneyBag:
                intent = new Intent(getActivity(), MoneyBagActivity.class);
                break;
            case R.id.fragment_mine_rl_incoming:
                intent = new Intent(getActivity(), IncomingActivity.class);
                break;
            case R.id.fragment_mine_rl_settings:
                intent = new Intent(getActivity(), SettingsActivity.class);
                break;
        }
        if (intent != null) {
            startActivity(intent);
        }
    }

    //获取自己的消息
    private void getMyInfoFromDb() {
        //获取我的信息
        DBAdapter db = new DBAdapter(getActivity());
        db.open();
        // Record 1 holds the signed-in user's own profile. Both columns are read first, and the
        // cursor and database are closed before any view is updated.
        Cursor cursor = db.getContact(1);
        String myName = cursor.getString(cursor
                .getColumnIndex("user_name"));
        String myHead = cursor.getString(cursor
                .getColumnIndex("head_url"));
        cursor.close();
        db.close();

        // Crops the avatar to a circle and uses the default head image as both placeholder and
        // error image, so a null or unloadable URL still shows a picture.
        RequestOptions options = new RequestOptions().circleCrop().placeholder(R.mipmap.mine_my_head).error(R.mipmap.mine_my_head);
        Log.d(TAG, "getMyInfoFromDb: " + myHead);
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("wanmi", Context.MODE_PRIVATE);
        // A missing "userId" defaults to 0, so the label then reads "万mi号: 0".
        String userIds = "万mi号: "+sharedPreferences.getInt("userId",0);
        wanmiNum.setText(userIds);
        Glide.with(this).load(myHead).apply(options).into(userHead);

        userName.setText(myName);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloading here rather than once at creation means edits made in the user-info screen
        // show when the user comes back to this tab.
        getMyInfoFromDb();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

}
