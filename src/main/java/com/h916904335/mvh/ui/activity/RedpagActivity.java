/*
 * Shows a three-page pager for sending envelopes of three kinds, with one fragment per tab. When a
 * tab is selected, the pager moves to that page and the index is saved as "payType" in the "wanmi"
 * preferences. onResume writes "payFrom" and "isRob", and when "isPay" is set it posts a refresh
 * request. The request's reply goes through the main-thread handler, which shows a success dialog
 * for status 1000 and a toast for anything else. Both the back view and the Back key open a
 * confirmation dialog, and its sure and cancel clicks come back into viewsClick.
 */
package com.h916904335.mvh.ui.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.h916904335.mvh.R;
import com.h916904335.mvh.adapter.MyViewPagerAdapter;
import com.h916904335.mvh.bean.RequestBean;
import com.h916904335.mvh.helper.ApiHelper;
import com.h916904335.mvh.helper.DialogFragmentHelper;
import com.h916904335.mvh.ui.BaseActivity;
import com.h916904335.mvh.ui.fragment.CommonRedFragment;
import com.h916904335.mvh.ui.fragment.GoldRedFragment;
import com.h916904335.mvh.ui.fragment.SilverRedFragment;
import com.h916904335.mvh.utils.JsonUtils;
import com.h916904335.mvh.utils.StatusBarCompat;
import com.h916904335.mvh.utils.TipsUtils;
import com.h916904335.mvh.utils.Tools;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发红包界面
 */

public class RedpagActivity  extends BaseActivity implements TabLayout.OnTabSelectedListener{

    private TextView pubRecord;
    private ViewPager sendRed;
    private TabLayout menu;
    private LinearLayout back;
    /**
     * The order of these titles matches the order of fragmentList and the index mapping in
     * goHistory: 0 is common, 1 is silver, 2 is gold.
     */
    private String[] titles = new String[]{"红包", "银包", "金包"};
    private List<Fragment> fragmentList = new ArrayList<>();
    private MyViewPagerAdapter myViewPagerAdapter;


    @Override
    public int getLayoutID() {
        return R.layout.activity_redpag;
    }

    @Override
    public void initViews() {
        StatusBarCompat.setStatusBarLightMode(this);
        back = findViewById(R.id.activity_redpag_ll_back);
        menu = findViewById(R.id.activity_redpag_tl_menu);
        sendRed = findViewById(R.id.activity_redpag_vp_sendRed);
        pubRecord = findViewById(R.id.activity_redpag_tv_pubRecord);

        menu.setTabMode(TabLayout.MODE_FIXED);
        // These tabs carry only a tag and no text; setupWithViewPager below fills the tabs again
        // from the adapter.
        for(String tab : titles) {
            menu.addTab(menu.newTab().setTag(tab));
        }
        // The activity registers itself so that every tab change is written to preferences and
        // hides the keyboard.
        menu.setOnTabSelectedListener(this);
        fragmentList.add(new CommonRedFragment());
        fragmentList.add(new SilverRedFragment());
        fragmentList.add(new GoldRedFragment());

        // The adapter gets the same titles array, so page titles and fragments stay aligned by
        // index.
        myViewPagerAdapter = new MyViewPagerAdapter(getSupportFragmentManager(),fragmentList,titles);
        sendRed.setAdapter(myViewPagerAdapter);
         menu.setupWithViewPager(sendRed);

    }

    @Override
    public void registerListener() {
        // The activity is the click listener for both views; viewsClick handles them by id.
        back.setOnClickListener(this);
        pubRecord.setOnClickListener(this);
    }

    @Override
    public void initData() {

    }

    @Override
    public void viewsClick(View view) {
        switch (view.getId()){
            case R.id.activity_redpag_ll_back:
                // Passing this as the listener sends the dialog's sure and cancel clicks to the
                // dialog_sure cases below.
                DialogFragmentHelper.showSureTipDialog(getSupportFragmentManager(),
                        getResources().getString(R.string.sure_to_out_edit),true,this);
                break;
            case R.id.activity_redpag_tv_pubRecord:
                goHistory();
                break;
            // Confirming leaving the screen closes the dialog first and then finishes the
            // activity.
            case R.id.dialog_sure_tv_sure:
                DialogFragmentHelper.dismissDialog();
                finish();
                break;
            case R.id.dialog_sure_tv_cancel:
                DialogFragmentHelper.dismissDialog();
                break;
        }
    }

    /**
     * Turns the current page index into the "name" extra that SendHistoryActivity reads. A page
     * index outside 0 to 2 adds no extra at all.
     */
    private void goHistory() {
        Intent goHis = new Intent(this,SendHistoryActivity.class);
        switch (sendRed.getCurrentItem()){
            case 0:
                goHis.putExtra("name","common");
                break;
            case 1:
                goHis.putExtra("name","silver");
                break;
            case 2:
                goHis.putExtra("name","gold");
                break;
        }
        startActivity(goHis);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        sendRed.setCurrentItem(tab.getPosition());
        // The stored "payType" is the tab position (0, 1 or 2), not the type codes used by
        // SendHistoryActivity.
        SharedPreferences tokenPref = getSharedPreferences("wanmi", MODE_PRIVATE);
        tokenPref.edit().putInt("payType",tab.getPosition()).commit();
        Log.i("<<<tab lay","in the tab");
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Uses the pager's window token to hide the soft keyboard on every tab switch.
        imm.hideSoftInputFromWindow(sendRed.getWindowToken(), 0); //强制隐藏键盘
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        Log.i("<<<tab lay","in the tab");
    }

    /**
     * Runs on every return to this screen and always rewrites "payFrom" and "isRob". The refresh
     * request is sent only when an earlier step has stored "isPay" as true, because it defaults to
     * false.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.i("<<red pag","in the resume");
        SharedPreferences tokenPref = getSharedPreferences("wanmi", MODE_PRIVATE);
        String token = tokenPref.getString("_token",null);
        // barbieId defaults to "0", which updateRed turns into a limit of 0.
        String barbieId = tokenPref.getString("barbieId","0");
        boolean isPay = tokenPref.getBoolean("isPay",false);
        // Each commit writes synchronously, so both flags are stored before the isPay check.
        tokenPref.edit().putString("payFrom","red").commit();
        tokenPref.edit().putBoolean("isRob",true).commit();
        if(isPay){
            updateRed(barbieId,token);
        }
    }

    /**
     * Returns true for every key code, so no key reaches the default handling. For Back, this
     * replaces the normal finish with the confirmation dialog.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Dismisses any dialog shown through the helper before the confirmation is shown
            // again.
            DialogFragmentHelper.dismissDialog();
            DialogFragmentHelper.showSureTipDialog(getSupportFragmentManager(),
                    getResources().getString(R.string.sure_to_out_edit),true,this);
        }
        return true;
    }

    /**
     * Builds a type-14 RequestBean whose limit is barbieId, serializes it to JSON, encrypts it and
     * posts it as "barbieIdVo" along with the token. barbieId must be a decimal integer string.
     */
    private void updateRed(String barbieId ,String token) {
        // The handler dismisses this progress dialog for every outcome.
        DialogFragmentHelper.showProgress(getSupportFragmentManager(),"");
        Log.i("<<pay","<in the pay>");
        final RequestBean updateReq = new RequestBean(this,14);
        Log.i("<<pay","<barbieid in wxpay:>" + barbieId);
        updateReq.setLimit(Integer.parseInt(barbieId));
        String updateStr = JsonUtils.JsonToString(updateReq);
        String encrypt = Tools.encrypt(updateStr);
        OkHttpUtils.post().url(ApiHelper.getRefreshRed())
                .addParams("barbieIdVo",encrypt)
                .addParams("_token",token)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Log.e("<<<<", "onError: "+e.getMessage() );
                        // An empty message leaves arg1 at 0, so the handler takes the non-success
                        // branch.
                        handler.sendEmptyMessage(1);
                    }

                    @Override
                    public void onResponse(String response) {

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // arg1 carries the server status and obj carries its message text; the
                            // handler compares arg1 with 1000.
                            Message message = new Message();
                            message.arg1 = jsonObject.getInt("status");
                            message.obj = jsonObject.getString("message");
                            handler.sendMessage(message);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // arg1 stays 0 and obj is the service error text, so the handler shows
                            // that text as a toast.
                            handler.obtainMessage(1, getString(R.string.service_error)).sendToTarget();
                        }


                    }
                });

    }

    /**
     * Created during construction on the main thread, so this Handler is bound to the main looper
     * and handleMessage runs on the UI thread.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Closes the progress dialog opened in updateRed before showing the result.
            DialogFragmentHelper.dismissDialog();
            if(msg.arg1==1000){
                DialogFragmentHelper.showSendSuccessDialog(getSupportFragmentManager(),false,new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogFragmentHelper.dismissDialog();
                    }
                });
            }else{
                TipsUtils.showToast(RedpagActivity.this,(String)msg.obj);

            }


        }
    };

    /**
     * Uses reflection to read TabLayout's declared field mTabStrip as a LinearLayout, then gives
     * each tab view equal width plus the given side margins. It requires the runtime TabLayout
     * class to declare that field.
     */
    public  void setIndicator(TabLayout tabs, int leftDip, int rightDip) {
        Class<?> tabLayout = tabs.getClass();
        Field tabStrip = null;
        try {
            tabStrip = tabLayout.getDeclaredField("mTabStrip");
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        tabStrip.setAccessible(true);
        LinearLayout llTab = null;
        try {
            llTab = (LinearLayout) tabStrip.get(tabs);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        // Converts dip to pixels using the system display metrics. For example, leftDip 10 at
        // density 2.0 gives 20 px.
        int left = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, leftDip, Resources.getSystem().getDisplayMetrics());
        int right = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, rightDip, Resources.getSystem().getDisplayMetrics());

        for (int i = 0; i < llTab.getChildCount(); i++) {
            View child = llTab.getChildAt(i);
            // Clears the padding so each tab's width comes only from its weight and margins.
            child.setPadding(0, 0, 0, 0);
            // A width of 0 with weight 1 gives every tab an equal share of the strip.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
                    LinearLayout.LayoutParams.MATCH_PARENT, 1);
            params.leftMargin = left;
            params.rightMargin = right;
            child.setLayoutParams(params);
            child.invalidate();
        }
    }

}
