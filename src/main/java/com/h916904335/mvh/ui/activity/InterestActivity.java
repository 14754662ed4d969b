/*
 * Lets the user pick up to three interests from a grid filled by a server request and hands the
 * choice back to the calling activity. initData fetches the options into the shared list.
 * onItemClick keeps the one/two/three slots and each item's selected flag in step. The complete
 * button runs setInterests, which builds the result from those flags. The token is read from the
 * "wanmi" preferences in initViews and sent with the request; getString yields null when no token
 * was saved.
 */
package com.h916904335.mvh.ui.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.h916904335.mvh.R;
import com.h916904335.mvh.adapter.InterestAdapter;
import com.h916904335.mvh.bean.InterestAndMoneyBean;
import com.h916904335.mvh.bean.RequestBean;
import com.h916904335.mvh.helper.ApiHelper;
import com.h916904335.mvh.ui.BaseActivity;
import com.h916904335.mvh.utils.JsonUtils;
import com.h916904335.mvh.utils.StatusBarCompat;
import com.h916904335.mvh.utils.TipsUtils;
import com.h916904335.mvh.utils.Tools;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InterestActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private GridView all;
    private InterestAdapter adapter;
    private LinearLayout back;
    private TextView title;
    private Button complete;
    /**
     * Grid data: empty when the adapter is built and filled by getInterestData. Its selected flags
     * are what setInterests reads.
     */
    private List<InterestAndMoneyBean> list = new ArrayList<>();
    private String token;
    /**
     * Collects the selected items in setInterests. Being a field, it is not cleared between calls.
     */
    private ArrayList<InterestAndMoneyBean> interests = new ArrayList<>();
    /**
     * one, two and three hold the selected grid positions, with -1 marking a free slot; clickTime
     * counts the picks less the deselections.
     */
    private int one = -1;
    private int two = -1;
    private int three = -1;
    private int clickTime = 0;

    @Override
    public int getLayoutID() {
        return R.layout.activity_interest;
    }

    @Override
    public void initViews() {
        SharedPreferences sharedPreferences = getSharedPreferences("wanmi", MODE_PRIVATE);
        token = sharedPreferences.getString("_token", null);
        StatusBarCompat.setStatusBarLightMode(this);
        all = findViewById(R.id.activity_interest_gv_all);
        back = findViewById(R.id.common_title_ll_leftView);
        title = findViewById(R.id.common_title_tv_title);
        complete = findViewById(R.id.activity_interest_bt_complete);
        title.setText(getResources().getString(R.string.attention_to));
        // The adapter is handed the still-empty list. Items appear once getInterestData appends to
        // it and calls notifyDataSetChanged.
        adapter = new InterestAdapter(list, this);
        all.setAdapter(adapter);
        all.setOnItemClickListener(this);
        back.setOnClickListener(this);
        complete.setOnClickListener(this);
    }

    @Override
    public void registerListener() {

    }

    @Override
    public void initData() {
        getInterestData();
    }

    @Override
    public void viewsClick(View v) {
        switch (v.getId()) {
            case R.id.activity_interest_bt_complete:
                setInterests();
                break;
            case R.id.common_title_ll_leftView:
                finish();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Up to three items can be selected; clicking a selected item deselects it
        if (position == one) {
            list.get(position).setSelected(false);
            one = -1;
            clickTime--;
        } else if (position == two) {
            list.get(position).setSelected(false);
            two = -1;
            clickTime--;
        } else if (position == three) {
            list.get(position).setSelected(false);
            three = -1;
            clickTime--;
        } else {
            // clickTime goes up here and deselecting lowers it. The fourth such click shows the
            // limit toast, selects nothing and resets the count to 0.
            clickTime++;
            if (clickTime > 3) {
                TipsUtils.showToast(this, getResources().getString(R.string.most_three));
                clickTime = 0;
            } else {
                // A new pick takes the first free slot. After deselecting the item held in two,
                // the next pick lands in two again even when one and three are full.
                if (one == -1) {
                    one = position;
                } else if (two == -1) {
                    two = position;
                } else if (three == -1) {
                    three = position;
                } else {
                    TipsUtils.showToast(this, getResources().getString(R.string.most_three));
                }
                // Rewrites every item's flag from the three slots, so the flags match the slots
                // after a pick. Example: the limit toast has reset clickTime to 0 while all three
                // slots stay full; the next new click counts 1, finds no free slot and shows the
                // toast; this loop then leaves the same three items selected.
                for (int i = 0; i < list.size(); i++) {
                    if (i == one) {
                        list.get(i).setSelected(true);
                    } else if (i == two) {
                        list.get(i).setSelected(true);
                    } else if (i == three) {
                        list.get(i).setSelected(true);
                    } else {
                        list.get(i).setSelected(false);
                    }
                }
            }
        }
        // Runs on every click, including deselects, so the grid redraws from the updated flags.
        adapter.notifyDataSetChanged();
    }

    private void setInterests() {
        String backInter = "";
        String showName = "";
        // Gathers selected items in grid order, not in the order they were clicked.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).isSelected()) {
                interests.add(list.get(i));
            }
        }
        if (interests.size() > 0) {
            for (int i = 0; i < interests.size(); i++) {
                // Each id and name is followed by a separator, and the trailing one is cut off
                // below. Ids 3 and 7 give "3,7," then "3,7"; names A and B give "A、B、" then "A、B".
                backInter += interests.get(i).getId() + ",";
                showName += interests.get(i).getText() + "、";
            }
            String finalInter = backInter.substring(0, backInter.length() - 1);
            String finalName = showName.substring(0, showName.length() - 1);
            // The caller receives the joined ids under "interest" and the display text under
            // "showName", with RESULT_OK. With nothing selected the activity stays open and only a
            // toast is shown.
            Intent intent = new Intent();
            intent.putExtra("interest", finalInter);
            intent.putExtra("showName", finalName);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            TipsUtils.showToast(this, getResources().getString(R.string.choose_one_more));
        }
    }

    private void getInterestData() {
        // The request is a RequestBean built with type 12 and code "1000". It is serialized to
        // JSON and encrypted, then posted as "valueVo" alongside the saved token.
        RequestBean interestReq = new RequestBean(this, 12);
        interestReq.setCode("1000");
        String interestStr = JsonUtils.JsonToString(interestReq);
        String encrypt = Tools.encrypt(interestStr);
        OkHttpUtils.post().url(ApiHelper.getValueByCode())
                .addParams("valueVo", encrypt)
                .addParams("_token", token)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        // A network failure only logs and shows the generic toast; the list is
                        // left unchanged.
                        Log.i("<<<interst", "<ERROR><>" + e.getMessage());
                        TipsUtils.showToast(InterestActivity.this);
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject object = new JSONObject(response);
                            // Status 1000 is success, and 1111 sends the user through authOut. Any
                            // other status shows the server's message.
                            if (object.getInt("status") == 1000) {
                                JSONArray array = object.getJSONArray("data");
                                // Items are parsed into a separate list first and appended in one
                                // step. A JSONException midway therefore leaves the grid's list
                                // untouched.
                                ArrayList<InterestAndMoneyBean> bean = new ArrayList<InterestAndMoneyBean>();
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject item = array.getJSONObject(i);
                                    InterestAndMoneyBean interestAndMoneyBean = new InterestAndMoneyBean();
                                    interestAndMoneyBean.setSelected(false);
                                    interestAndMoneyBean.setId(item.getInt("id"));
                                    interestAndMoneyBean.setText(item.getString("name"));
                                    bean.add(interestAndMoneyBean);
                                }
                                // Appends to whatever the list already holds rather than replacing
                                // it.
                                list.addAll(bean);
                                adapter.notifyDataSetChanged();
                            } else if (object.getInt("status") == 1111) {
                                authOut();
                            } else {
                                TipsUtils.showToast(InterestActivity.this, object.getString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
