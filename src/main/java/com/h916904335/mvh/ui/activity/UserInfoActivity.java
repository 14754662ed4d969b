/*
 * Shows a user profile loaded from the server, either the signed-in user's own or another user's.
 * initData picks the path from the "from" extra. "mine" goes through getMyData and parseMyData,
 * which also keep a WmUserBean for editing and update the local database; any other value hides
 * the phone and edit views and goes through getOtherInfo and parseData. Both requests encrypt a
 * JSON RequestBean with Tools.encrypt and send it with the token read in initViews, so initViews
 * has to run before initData. Tapping the edit view opens ChangeInfoActivity with the kept bean,
 * and a RESULT_OK return reloads the profile.
 */
package com.h916904335.mvh.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.h916904335.mvh.R;
import com.h916904335.mvh.bean.RequestBean;
import com.h916904335.mvh.bean.WmUserBean;
import com.h916904335.mvh.dao.DBAdapter;
import com.h916904335.mvh.helper.ApiHelper;
import com.h916904335.mvh.helper.DialogFragmentHelper;
import com.h916904335.mvh.ui.BaseActivity;
import com.h916904335.mvh.utils.JsonUtils;
import com.h916904335.mvh.utils.StatusBarCompat;
import com.h916904335.mvh.utils.TipsUtils;
import com.h916904335.mvh.utils.Tools;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoActivity extends BaseActivity {
    @InjectView(R.id.common_title_ll_leftView)
    LinearLayout back;
    @InjectView(R.id.common_title_tv_title)
    TextView title;
    @InjectView(R.id.activity_user_iv_userHead)
    ImageView userHead;
    @InjectView(R.id.activity_user_tv_userName)
    TextView userName;
    @InjectView(R.id.activity_user_tv_wanNum)
    TextView wanNum;
    @InjectView(R.id.activity_user_tv_userPhone)
    TextView userPhone;
    @InjectView(R.id.activity_user_tv_userTrade)
    TextView userTrade;
    @InjectView(R.id.activity_user_tv_careWhere)
    TextView careWhere;
    @InjectView(R.id.activity_user_tv_atCity)
    TextView atCity;
    @InjectView(R.id.activity_user_tv_changeInfo)
    TextView changeInfo;
    @InjectView(R.id.activity_user_tv_userSex)
    TextView userSex;
    @InjectView(R.id.activity_user_tv_userAge)
    TextView userAge;
    @InjectView(R.id.activity_user_tv_userIntro)
    TextView userIntro;
    /**
     * Set only when parseMyData reads a whole reply. It stays null on the other-user path and
     * before the first load, and onClick checks it before opening the editor.
     */
    private WmUserBean wmUserBean= null;
    /**
     * Request code for ChangeInfoActivity, matched again in onActivityResult.
     */
    private static final int CHANGE = 102;
    /**
     * Read from the "wanmi" preferences and null if nothing was stored there; sent as the _token
     * parameter on both requests.
     */
    private String token;

    @Override
    public int getLayoutID() {
        return R.layout.activity_user_info;
    }

    @Override
    public void initViews() {
        // Injection has to come first, since title below and every bound field are null until
        // ButterKnife assigns them.
        ButterKnife.inject(this);
        StatusBarCompat.setStatusBarLightMode(this);
        title.setText(getResources().getString(R.string.my_info));
        token = getSharedPreferences("wanmi", Context.MODE_PRIVATE).getString("_token", null);
    }

    @Override
    public void registerListener() {
        // Replaces the listener set by the injector with the activity itself; because this class
        // overrides onClick, the click still reaches onClick.
        changeInfo.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // Only the exact string "mine" selects the own-profile path.
        if (getIntent().getStringExtra("from").equals("mine")) {
            getMyData();
        } else {
            String userId = getIntent().getStringExtra("userId");
            // Set before the request and never overwritten, since parseData does not touch
            // userPhone.
            userPhone.setText(getString(R.string.he_set_hide));
            changeInfo.setVisibility(View.GONE);
            getOtherInfo(userId);
        }
    }

    private void getOtherInfo(String userId) {
        // The progress dialog is dismissed in both callbacks, on success and on error.
        DialogFragmentHelper.showProgress(getSupportFragmentManager(), "");
        RequestBean otherReq = new RequestBean(this, 21);
        // The other user's id travels in the request bean's union-id field.
        otherReq.setWxLoginUnionId(userId);
        String otherStr = JsonUtils.JsonToString(otherReq);
        String encrypt = Tools.encrypt(otherStr);
        OkHttpUtils.post().url(ApiHelper.getCheckUserInfo()).addParams("userIdVo", encrypt).addParams("_token", token).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                Log.i("<<<<<Chat", "<<ERROR><>" + e.getMessage());
                TipsUtils.showToast(UserInfoActivity.this);
                DialogFragmentHelper.dismissDialog();
            }

            @Override
            public void onResponse(String response) {
                DialogFragmentHelper.dismissDialog();
                parseData(response);
            }
        });
    }

    /**
     * Fills the views from a reply about another user; nothing is stored, and the phone view is
     * left alone.
     */
    private void parseData(String res) {
        try {
            JSONObject userOb = new JSONObject(res);
            // Only status 1000 reads the data object; 1111 calls authOut, and any other status
            // toasts the server's message.
            if (userOb.getInt("status") == 1000) {
                JSONObject data = userOb.getJSONObject("data");
                // These getters throw JSONException on a missing key, which jumps to the catch and
                // leaves the later views unfilled.
                String name = data.getString("name");
                String headPortrait = data.getString("headPortrait");
                int sex = data.getInt("sex");
                Long userId = data.getLong("id");
                String region = data.getString("region");
                String industry = data.getString("industry");
                String age = data.getString("age");
                String intro = data.getString("intro");
                JSONArray hobbies = data.getJSONArray("hobbies");
                String interest = "";
                String finInter = "";
                // Joins hobby names with "、" and then drops the trailing one: ["a","b"] builds
                // "a、b、" and ends as "a、b". An empty array leaves finInter as "", which is shown
                // as no_string.
                if (hobbies.length() > 0) {
                    for (int i = 0; i < hobbies.length(); i++) {
                        JSONObject object = hobbies.getJSONObject(i);
                        interest += object.getString("name") + "、";
                    }
                    if (interest.length() > 0) {
                        finInter = interest.substring(0, interest.length() - 1);
                    }
                }

                // The head is cropped to a circle, with the default head image used both as
                // placeholder and on load error.
                RequestOptions options = new RequestOptions()
                        .circleCrop().placeholder(R.mipmap.mine_my_head)
                        .error(R.mipmap.mine_my_head);
                // Skipped once the activity is destroyed, since Glide refuses to start a load for
                // a destroyed activity.
                if (!isDestroyed()) Glide.with(this).load(headPortrait).apply(options).into(userHead);
                userName.setText(name);
                userTrade.setText(checkStringEmpty(industry));
                careWhere.setText(checkStringEmpty(finInter));
                atCity.setText(checkStringEmpty(region));
                userAge.setText(checkStringEmpty(age));
                userIntro.setText(checkStringEmpty(intro));
                wanNum.setText("万mi号：" + userId);
                // 0 and 1 map to the girl and boy strings; any other value shows no_string.
                if (sex == 0) {
                    userSex.setText(getString(R.string.girl));
                } else if (sex == 1) {
                    userSex.setText(getString(R.string.boy));
                } else {
                    userSex.setText(getString(R.string.no_string));
                }
            } else if (userOb.getInt("status")==1111){
                authOut();
            }else{
                TipsUtils.showToast(this, userOb.getString("message"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns no_string for null, for empty text and for the literal "null", which org.json's
     * getString returns for a JSON null value.
     */
    private String checkStringEmpty(String str) {
        if (TextUtils.isEmpty(str) || "null".equals(str)) {
            return getResources().getString(R.string.no_string);
        } else {
            return str;
        }
    }

    /**
     * Builds the request from RequestBean(this, 0) and posts it encrypted under the apiVo
     * parameter; unlike getOtherInfo, no progress dialog is shown first.
     */
    private void getMyData() {
        RequestBean userInfoReq = new RequestBean(this, 0);
        String userInfoStr = JsonUtils.JsonToString(userInfoReq);
        String encrypt = Tools.encrypt(userInfoStr);
        OkHttpUtils.post().url(ApiHelper.getUserMessage()).addParams("apiVo", encrypt).addParams("_token", token).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                Log.e("<<<mine  ", "onError: " + e.getMessage());
                TipsUtils.showToast(UserInfoActivity.this);
                DialogFragmentHelper.dismissDialog();
            }

            @Override
            public void onResponse(String response) {
                DialogFragmentHelper.dismissDialog();
                parseMyData(response);
            }
        });
    }

    /**
     * Fills the views from the own-profile reply, then keeps a WmUserBean for editing and writes
     * the name, head and intro to the local database.
     */
    private void parseMyData(String res) {
        try {
            JSONObject userOb = new JSONObject(res);
            if (userOb.getInt("status") == 1000) {
                // Filled apart and kept only once the whole reply has been read.
                WmUserBean wmUserBean= new WmUserBean();
                JSONObject data = userOb.getJSONObject("data");
                String name = data.getString("name");
                userName.setText(name);
                String headPortrait = data.getString("headPortrait");
                int sex = data.getInt("sex");
                // The bean keeps the displayed sex text, not the number, so ChangeInfoActivity
                // receives the localized string.
                if (sex == 1) {
                    userSex.setText(getResources().getString(R.string.boy));
                    wmUserBean.setSex(getResources().getString(R.string.boy));
                } else if (sex == 0) {
                    userSex.setText(getResources().getString(R.string.girl));
                    wmUserBean.setSex(getResources().getString(R.string.girl));
                } else {
                    userSex.setText(getResources().getString(R.string.no_string));
                    wmUserBean.setSex(getResources().getString(R.string.no_string));
                }
                Long userId = data.getLong("id");
                String region = data.getString("region");
                String industry = data.getString("industry");
                String phone = data.getString("phone");
                String age = data.getString("age");
                String intro = data.getString("intro");
                JSONArray hobbies = data.getJSONArray("hobbies");
                String interest = "";
                String finInter = "";
                if (hobbies.length() > 0) {
                    for (int i = 0; i < hobbies.length(); i++) {
                        JSONObject object = hobbies.getJSONObject(i);
                        interest += object.getString("name") + "、";
                    }
                    if (interest.length() > 0) {
                        finInter = interest.substring(0, interest.length() - 1);
                    }
                }

                RequestOptions options = new RequestOptions()
                        .circleCrop().placeholder(R.mipmap.mine_my_head);
                if (!isDestroyed()) Glide.with(this).load(headPortrait).apply(options).into(userHead);
                // The phone is shown only on this path; the other-user path keeps the hidden-phone
                // text.
                userPhone.setText(checkStringEmpty(phone));
                userTrade.setText(checkStringEmpty(industry));
                careWhere.setText(checkStringEmpty(finInter));
                atCity.setText(checkStringEmpty(region));
                userAge.setText(checkStringEmpty(age));
                userIntro.setText(checkStringEmpty(intro));
                wanNum.setText("万米号：" + userId);
                // The bean gets the raw values, not the no_string substitutes shown in the views,
                // so finInter may be "" here.
                wmUserBean.setPhone(phone);
                wmUserBean.setIndustry(industry);
                wmUserBean.setInterest(finInter);
                wmUserBean.setRegion(region);
                wmUserBean.setAge(age);
                wmUserBean.setIntro(intro);
                wmUserBean.setName(name);
                wmUserBean.setHeadPortrait(headPortrait);
                wmUserBean.setId(userId);
                // The field changes only at this point, so a JSONException earlier in the parse
                // keeps the previous bean.
                this.wmUserBean = wmUserBean;

                // Runs only after a full parse; an earlier exception skips this step as well.
                updateDb(name, headPortrait, intro);
            } else if (userOb.getInt("status")==1111){
                authOut();
            }else{
                TipsUtils.showToast(this, userOb.getString("message"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Unlike parseData, a failed parse here also shows a toast.
            TipsUtils.showToast(this);
        }
    }

    /**
     * Opens a DBAdapter, passes the name, head and intro to updateContact with the other arguments
     * fixed, logs the boolean result and closes the adapter.
     */
    private void updateDb(String userName, String userHead, String intro) {
        DBAdapter dbAdapter = new DBAdapter(this);
        dbAdapter.open();
        boolean b = dbAdapter.updateContact(1, userName, 0, null, 0.0, 0.0, 0, userHead, null, intro, 0);
        if (b) {
            Log.i("<<user info", "<update success!>");
        } else {
            Log.i("<<user info", "<update defeat!>");
        }
        dbAdapter.close();
    }

    /**
     * Left empty; clicks in this activity are handled in onClick.
     */
    @Override
    public void viewsClick(View view) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads only when ChangeInfoActivity returns RESULT_OK for this request code; a cancel
        // keeps the data already shown.
        if (resultCode == RESULT_OK && requestCode == CHANGE) {
            getMyData();
        }
    }

    /**
     * The injector binds both ids, and registerListener also points changeInfo here.
     */
    @OnClick({R.id.common_title_ll_leftView, R.id.activity_user_tv_changeInfo})
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.common_title_ll_leftView:
                finish();
                break;
            case R.id.activity_user_tv_changeInfo:
                // Nothing to edit until the profile has loaded.
                if (wmUserBean == null) {
                    TipsUtils.showToast(this);
                    break;
                }
                Intent intent = new Intent(this, ChangeInfoActivity.class);
                // putExtra needs WmUserBean to be Serializable or Parcelable for this call to
                // compile.
                intent.putExtra("userInfo",wmUserBean);
                startActivityForResult(intent, CHANGE);
                break;
            default:
                break;
        }
    }
}
