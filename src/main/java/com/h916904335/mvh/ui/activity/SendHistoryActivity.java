/*
 * Lists the stored envelope entries of one kind, chosen by the "name" extra. initViews maps that
 * name to a type code and sets up the list adapter. initData reads rows of that type, parses each
 * row's JSON into a RedPagBean and skips rows that fail to parse. Tapping a row marks it and asks
 * for confirmation. Confirming writes the type and the row's id into the "wanmi" preferences and
 * closes the screen, while cancelling restores the unselected icon. initData relies on type and
 * sendHistoryAdapter having been set in initViews.
 */
package com.h916904335.mvh.ui.activity;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.h916904335.mvh.R;
import com.h916904335.mvh.adapter.SendHistoryAdapter;
import com.h916904335.mvh.bean.RedPagBean;
import com.h916904335.mvh.dao.RedPagAdapter;
import com.h916904335.mvh.helper.DialogFragmentHelper;
import com.h916904335.mvh.ui.BaseActivity;
import com.h916904335.mvh.utils.StatusBarCompat;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布历史界面
 */

public class SendHistoryActivity extends BaseActivity implements AdapterView.OnItemClickListener{


    @InjectView(R.id.common_title_ll_leftView)
    LinearLayout back;
    @InjectView(R.id.common_title_tv_title)
    TextView title;
    @InjectView(R.id.activity_history_lv_history)
    ListView history;
    /**
     * Holds -1 until initViews runs. After that, common is 0, silver is 2 and any other name is 1.
     */
    private int type = -1;
    private List<RedPagBean> redPagBeanList = new ArrayList<>();
    private SendHistoryAdapter sendHistoryAdapter = null;
    private String name;

    @Override
    public int getLayoutID() {
        return R.layout.activity_send_history;
    }

    @Override
    public void initViews() {
        // Injection must come before title and history are used below.
        ButterKnife.inject(this);
        StatusBarCompat.setStatusBarLightMode(this);
        // Any name other than "common" or "silver" falls through to the gold type 1.
        name = getIntent().getStringExtra("name");
        if(name.equals("common")){
            title.setText(getString(R.string.comment_his));
            type = 0;
        } else if(name.equals("silver")){
            type = 2;
            title.setText(getString(R.string.silver_his));
        } else{
            title.setText(getString(R.string.gold_his));
            type = 1;
        }
        // The adapter keeps redPagBeanList, which initData later fills in place.
        sendHistoryAdapter = new SendHistoryAdapter(redPagBeanList,this);
        history.setAdapter(sendHistoryAdapter);
    }

    @Override
    public void registerListener() {
        history.setOnItemClickListener(this);
    }

    @Override
    public void initData() {
        RedPagAdapter redPagAdapter = new RedPagAdapter(this);
        redPagAdapter.open();
        Cursor contact = redPagAdapter.getContact(type);
        List<RedPagBean> list = new ArrayList<>();

        // An empty cursor skips the loop, leaving the list empty; the adapter is still notified.
        if(contact.moveToFirst()){
            do {
                String content = contact.getString(contact.getColumnIndex("content"));
                int pag_id = contact.getInt(contact.getColumnIndex("pag_id"));
                RedPagBean redPagBean = parseDbData(content,pag_id);
                // Rows whose JSON fails to parse come back as null and are left out, so list
                // positions count only parsed rows.
                if(redPagBean != null){
                    list.add(redPagBean);
                }
            } while (contact.moveToNext());
        }
        // Adds to the list the adapter already holds, then notifies the adapter so the rows
        // appear.
        redPagBeanList.addAll(list);

        sendHistoryAdapter.notifyDataSetChanged();
        contact.close();
        redPagAdapter.close();

    }

    /**
     * Parses the stored JSON according to type. Type 0 reads "content" and copies "imageUrls" into
     * a String array; for example, ["a","b"] becomes a 2-element array. Type 1 keeps "text" and
     * "title" and stores the "data" array as JSON text. Any other type reads "videoUrl",
     * "videoImgUrl" and "content". A missing key or bad JSON throws JSONException, which returns
     * null.
     */
    private RedPagBean parseDbData(String str,int pag_id) {
        JSONObject object = null;
        try {
            object = new JSONObject(str);
            if(type == 0){
               RedPagBean redPagBean= new RedPagBean();
                redPagBean.setCommonContent(object.getString("content"));
                JSONArray imageUrls = object.getJSONArray("imageUrls");
                String[] imgStr = new String[imageUrls.length()];
                for(int i=0;i<imageUrls.length();i++){
                    imgStr[i] = imageUrls.getString(i);
                }
                redPagBean.setCommonImgUrls(imgStr);
                redPagBean.setType(0);
                // The row's pag_id is stored as userId; submitData reads it back as "pagId".
                redPagBean.setUserId(pag_id);
                return redPagBean;
            } else if(type ==1){
                RedPagBean redPagBean= new RedPagBean();
                redPagBean.setGoldText(object.getString("text"));
                redPagBean.setGoldTitle(object.getString("title"));
                redPagBean.setGoldContent(object.getJSONArray("data").toString());
                redPagBean.setType(1);
                redPagBean.setUserId(pag_id);
                return redPagBean;
            } else{
                RedPagBean redPagBean= new RedPagBean();
                redPagBean.setSilverVideoUrl(object.getString("videoUrl"));
                redPagBean.setSilverImgUrl(object.getString("videoImgUrl"));
                redPagBean.setSilverContent(object.getString("content"));
                redPagBean.setType(2);
                redPagBean.setUserId(pag_id);
                return redPagBean;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void viewsClick(View view) {

    }

    /**
     * ButterKnife's injector wires only the back view to this method, so that is the one id
     * handled.
     */
    @OnClick(R.id.common_title_ll_leftView)
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.common_title_ll_leftView:
                finish();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // The selected icon is set before confirmation. Cancel restores the unselected icon, while
        // confirm closes the screen.
        final ImageView isSelect = view.findViewById(R.id.item_history_iv_isSelected);
        isSelect.setImageResource(R.mipmap.vip_has_select);
        DialogFragmentHelper.showSureTipDialog(getSupportFragmentManager(), getString(R.string.sure_to_choose), false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.dialog_sure_tv_sure:
                        DialogFragmentHelper.dismissDialog();
                        // position indexes redPagBeanList, which matches the list rows because
                        // both come from the same filtered list.
                        submitData(position);
                        break;
                    case R.id.dialog_sure_tv_cancel:
                        isSelect.setImageResource(R.mipmap.vip_dis_select);
                        DialogFragmentHelper.dismissDialog();
                        break;
                }
            }
        });
    }

    /**
     * Stores the type code and the chosen row's id with a synchronous commit, so both values are
     * written before the activity finishes.
     */
    private void submitData(int position) {

        SharedPreferences tokenPref = getSharedPreferences("wanmi", MODE_PRIVATE);
        SharedPreferences.Editor edit = tokenPref.edit();
        edit.putInt("type",type);
        edit.putInt("pagId",redPagBeanList.get(position).getUserId());
        edit.commit();
        finish();


    }
}
