/*
 * Edits the user's own profile. Fields start from the bean passed in. Sex has a fixed choice list,
 * age and trade lists are fetched by code, and a province/city/area picker is built from a local
 * database table. Each choice or upload only sets a pending field, and save posts those fields
 * together with the name and intro. Every request encrypts a RequestBean as JSON and posts it with
 * the stored token. Status 1000 is handled as success, 1111 goes to authOut, and any other status
 * shows the server's message. Phone binding is a separate request.
 */
package com.h916904335.mvh.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.h916904335.mvh.R;
import com.h916904335.mvh.adapter.TradeAdapter;
import com.h916904335.mvh.bean.InterestAndMoneyBean;
import com.h916904335.mvh.bean.ProvinceBean;
import com.h916904335.mvh.bean.RequestBean;
import com.h916904335.mvh.bean.WmUserBean;
import com.h916904335.mvh.dao.ProvinceAdapter;
import com.h916904335.mvh.helper.ApiHelper;
import com.h916904335.mvh.helper.DialogFragmentHelper;
import com.h916904335.mvh.helper.OSSUploadHelper;
import com.h916904335.mvh.interf.INumberChangeInter;
import com.h916904335.mvh.interf.UploadListener;
import com.h916904335.mvh.ui.BaseActivity;
import com.h916904335.mvh.utils.JsonUtils;
import com.h916904335.mvh.utils.StatusBarCompat;
import com.h916904335.mvh.utils.TipsUtils;
import com.h916904335.mvh.utils.Tools;
import com.h916904335.mvh.widget.MyDialogResult;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Edits the own profile (extra "userInfo") and sends it as request type 13; only the changed
 * choices are sent. The phone is changed at once through the change-phone dialog.
 */
public class ChangeInfoActivity extends BaseActivity implements MyDialogResult<String[]> {
    /**
     * These request codes tell onActivityResult whether the result came from the picture selector
     * or from the interest screen.
     */
    private static final int HEAD_CODE = 1201;
    private static final int INTEREST_CODE = 1202;
    private LinearLayout back, headArea, sexArea, ageArea, tradeArea, interestArea, regionArea, phoneArea;
    private RelativeLayout rightView;
    private TextView title, rightText, sex, age, trade, interest, region, phone;
    private EditText name, intro;
    private ImageView head;
    /**
     * After initViews this is never null, so save can read its id without a null check on the bean
     * itself.
     */
    private WmUserBean userInfo;
    private String token, versionName;
    // the new choices; null (or 0 for the trade) keeps the old value
    private String headUrl, sexCode, ageCode, hobbies, regionText;
    private int tradeId = 0;
    /**
     * sexList is filled in initViews. The age and trade lists start empty and are filled later by
     * getValues.
     */
    private List<InterestAndMoneyBean> sexList = new ArrayList<>();
    private List<InterestAndMoneyBean> agesList = new ArrayList<>();
    private List<InterestAndMoneyBean> tradeList = new ArrayList<>();
    private TradeAdapter sexAdapter, agesAdapter, tradeAdapter;
    /**
     * These three lists run in parallel: optionsCity.get(p) holds the cities of province p, and
     * optionsArea.get(p).get(c) holds the areas of that city.
     */
    private ArrayList<ProvinceBean> optionsProv = new ArrayList<>();
    private ArrayList<ArrayList<ProvinceBean>> optionsCity = new ArrayList<>();
    private ArrayList<ArrayList<ArrayList<ProvinceBean>>> optionsArea = new ArrayList<>();

    @Override
    public int getLayoutID() {
        return R.layout.activity_change_info;
    }

    @Override
    public void initViews() {
        StatusBarCompat.setStatusBarLightMode(this);
        back = findViewById(R.id.common_title_ll_leftView);
        title = findViewById(R.id.common_title_tv_title);
        rightView = findViewById(R.id.common_title_rl_rightView);
        rightText = findViewById(R.id.common_title_tv_rightText);
        headArea = findViewById(R.id.activity_change_ll_head);
        sexArea = findViewById(R.id.activity_change_ll_sex);
        ageArea = findViewById(R.id.activity_change_ll_age);
        tradeArea = findViewById(R.id.activity_change_ll_trade);
        interestArea = findViewById(R.id.activity_change_ll_interest);
        regionArea = findViewById(R.id.activity_change_ll_region);
        phoneArea = findViewById(R.id.activity_change_ll_phone);
        head = findViewById(R.id.activity_change_iv_head);
        name = findViewById(R.id.activity_change_et_name);
        sex = findViewById(R.id.activity_change_tv_sex);
        age = findViewById(R.id.activity_change_tv_age);
        trade = findViewById(R.id.activity_change_tv_trade);
        interest = findViewById(R.id.activity_change_tv_interest);
        region = findViewById(R.id.activity_change_tv_region);
        phone = findViewById(R.id.activity_change_tv_phone);
        intro = findViewById(R.id.activity_change_et_intro);
        title.setText(getString(R.string.user_change_info));
        rightText.setText(getString(R.string.edit_complete));
        rightText.setVisibility(View.VISIBLE);

        // A missing extra gives an empty bean, so every field shows blank and the id sent on save
        // is "".
        userInfo = (WmUserBean) getIntent().getSerializableExtra("userInfo");
        if (userInfo == null) {
            userInfo = new WmUserBean();
        }
        // shown turns null, empty and the literal text "null" into a blank field.
        name.setText(shown(userInfo.getName()));
        sex.setText(shown(userInfo.getSex()));
        age.setText(shown(userInfo.getAge()));
        trade.setText(shown(userInfo.getIndustry()));
        interest.setText(shown(userInfo.getInterest()));
        region.setText(shown(userInfo.getRegion()));
        phone.setText(shown(userInfo.getPhone()));
        intro.setText(shown(userInfo.getIntro()));
        loadHead(userInfo.getHeadPortrait());

        // the server's sex codes: 1 man, 0 woman
        sexList.add(choice(1, getString(R.string.boy)));
        sexList.add(choice(0, getString(R.string.girl)));
        // Each adapter wraps the list object itself, so rows that getValues adds later appear once
        // notifyDataSetChanged is called.
        sexAdapter = new TradeAdapter(sexList, this);
        agesAdapter = new TradeAdapter(agesList, this);
        tradeAdapter = new TradeAdapter(tradeList, this);
    }

    @Override
    public void registerListener() {
        back.setOnClickListener(this);
        rightView.setOnClickListener(this);
        headArea.setOnClickListener(this);
        sexArea.setOnClickListener(this);
        ageArea.setOnClickListener(this);
        tradeArea.setOnClickListener(this);
        interestArea.setOnClickListener(this);
        regionArea.setOnClickListener(this);
        phoneArea.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // The token is read before the getValues calls below, because each request sends it.
        token = getSharedPreferences("wanmi", Context.MODE_PRIVATE).getString("_token", null);
        versionName = new RequestBean(this, 0).getPackageName();
        // The two list requests run at the same time and may finish in either order, since each
        // fills only its own list and adapter.
        getValues("1002", agesList, agesAdapter);
        getValues("1001", tradeList, tradeAdapter);
        // The region lists are built synchronously here, inside onCreate, so they are complete
        // before the region row can be tapped.
        getDatas();
    }

    private String shown(String text) {
        // For example, null becomes "", "null" becomes "", and "Tom" stays "Tom".
        return TextUtils.isEmpty(text) || "null".equals(text) ? "" : text;
    }

    private InterestAndMoneyBean choice(int id, String text) {
        InterestAndMoneyBean bean = new InterestAndMoneyBean();
        bean.setId(id);
        bean.setText(text);
        return bean;
    }

    private void loadHead(String url) {
        RequestOptions options = new RequestOptions().circleCrop()
                .placeholder(R.mipmap.mine_my_head).error(R.mipmap.mine_my_head);
        Glide.with(this).load(url).apply(options).into(head);
    }

    /* value list by code: 1001 trades, 1002 ages */
    private void getValues(String code, final List<InterestAndMoneyBean> list, final TradeAdapter adapter) {
        // Request type 12 carries the code that picks the list, 1001 or 1002 as the comment above
        // says.
        RequestBean valueReq = new RequestBean(this, 12);
        valueReq.setCode(code);
        // The request object is serialised to JSON, encrypted, and sent as the single form
        // parameter valueVo.
        String encrypt = Tools.encrypt(JsonUtils.JsonToString(valueReq));
        OkHttpUtils.post().url(ApiHelper.getValueByCode())
                .addParams("valueVo", encrypt)
                .addParams("_token", token)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Log.e("<<<changeInfo", "onError: " + e.getMessage());
                        TipsUtils.showToast(ChangeInfoActivity.this);
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject object = new JSONObject(response);
                            // Each entry's id and name become a choice and are appended to the
                            // list. This runs once per code, from initData.
                            if (object.getInt("status") == 1000) {
                                JSONArray array = object.getJSONArray("data");
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject one = array.getJSONObject(i);
                                    list.add(choice(one.getInt("id"), one.getString("name")));
                                }
                                adapter.notifyDataSetChanged();
                            } else if (object.getInt("status") == 1111) {
                                authOut();
                            } else {
                                TipsUtils.showToast(ChangeInfoActivity.this, object.getString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    public void viewsClick(View view) {
        switch (view.getId()) {
            case R.id.common_title_ll_leftView:
                finish();
                break;
            case R.id.common_title_rl_rightView:
                save();
                break;
            case R.id.activity_change_ll_head:
                // Only one image can be picked, and it comes back to onActivityResult under
                // HEAD_CODE.
                PictureSelector.create(this)
                        .openGallery(PictureMimeType.ofImage())
                        .maxSelectNum(1)
                        .forResult(HEAD_CODE);
                break;
            case R.id.activity_change_ll_sex:
                // The last argument tells showChoices which pending field to set: 0 sex, 1 age, 2
                // trade.
                showChoices(sexAdapter, sexList, sex, 0);
                break;
            case R.id.activity_change_ll_age:
                showChoices(agesAdapter, agesList, age, 1);
                break;
            case R.id.activity_change_ll_trade:
                showChoices(tradeAdapter, tradeList, trade, 2);
                break;
            case R.id.activity_change_ll_interest:
                startActivityForResult(new Intent(this, InterestActivity.class), INTEREST_CODE);
                break;
            case R.id.activity_change_ll_region:
                // The keyboard is hidden first, so it does not cover the region picker.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(name.getWindowToken(), 0);
                choiceArea();
                break;
            case R.id.activity_change_ll_phone:
                // This activity is passed both as the click listener and as the result receiver.
                // The dialog's cancel button therefore comes back here as dialog_change_tv_cancel,
                // and its input arrives in onDataResult.
                DialogFragmentHelper.showChangePhoneDialog(getSupportFragmentManager(), true, this, this);
                break;
            case R.id.dialog_change_tv_cancel:
                DialogFragmentHelper.dismissDialog();
                break;
            default:
                break;
        }
    }

    /**
     * which: 0 sex, 1 age, 2 trade.
     */
    private void showChoices(final TradeAdapter adapter, final List<InterestAndMoneyBean> list, final TextView shownText, final int which) {
        DialogFragmentHelper.showBottomDialog(getSupportFragmentManager(), true, adapter, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Marking the row in the adapter keeps it highlighted when the same dialog is
                // opened again.
                adapter.setSelectPosition(position);
                InterestAndMoneyBean bean = list.get(position);
                if (which == 0) {
                    // Sex and age are sent as strings, so choosing the woman row (id 0) sets
                    // sexCode to "0".
                    sexCode = "" + bean.getId();
                } else if (which == 1) {
                    ageCode = "" + bean.getId();
                } else {
                    tradeId = bean.getId();
                }
                // Only the label on screen changes here; nothing reaches the server until save.
                shownText.setText(bean.getText());
                DialogFragmentHelper.dismissDialog();
            }
        });
    }

    /**
     * The change-phone dialog: {phone} asks for a code, {phone, code} binds the phone.
     */
    @Override
    public void onDataResult(String[] object) {
        // One element means only a phone number was entered, so a verification code is requested
        // for it, with purpose 2.
        if (object.length == 1) {
            TipsUtils.getCodeMethod(object[0], this, 2, versionName, token);
        } else {
            // Two elements mean the number and its code, which are sent for binding.
            bandPhone(object[0], object[1]);
        }
    }

    private void bandPhone(final String newPhone, String code) {
        // Request type 23 puts the new phone in the name field and the verification code in the
        // code field.
        RequestBean bandReq = new RequestBean(this, 23);
        bandReq.setName(newPhone);
        bandReq.setCode(code);
        String encrypt = Tools.encrypt(JsonUtils.JsonToString(bandReq));
        OkHttpUtils.post().url(ApiHelper.getBandPhone())
                .addParams("vo", encrypt)
                .addParams("_token", token)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Log.e("<<<changeInfo", "onError: " + e.getMessage());
                        TipsUtils.showToast(ChangeInfoActivity.this);
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject object = new JSONObject(response);
                            if (object.getInt("status") == 1000) {
                                DialogFragmentHelper.dismissDialog();
                                // The new number is shown at once, without waiting for a profile
                                // reload.
                                phone.setText(newPhone);
                                // already saved on the server: the profile screen reloads
                                setResult(RESULT_OK);
                                TipsUtils.showToast(ChangeInfoActivity.this, object.getString("message"));
                            } else if (object.getInt("status") == 1111) {
                                authOut();
                            } else {
                                TipsUtils.showToast(ChangeInfoActivity.this, object.getString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void save() {
        // The nickname is trimmed, and a blank nickname stops the save and puts focus back on the
        // field.
        String n = name.getText().toString().trim();
        if (TextUtils.isEmpty(n)) {
            TipsUtils.showToast(this, getString(R.string.input_nick_name));
            name.requestFocus();
            return;
        }
        RequestBean changeReq = new RequestBean(this, 13);
        // The request's fields are reused for the profile. The union id carries the user id, the
        // name the nickname, the open id the intro, the head the uploaded URL, the sex the sex
        // code, the code the age code, the page the trade id, the pass the hobbies, and the city
        // the region text.
        changeReq.setWxLoginUnionId(userInfo.getId() == null ? "" : "" + userInfo.getId());
        changeReq.setWxLoginName(n);
        changeReq.setWxLoginOpenId(intro.getText().toString().trim());
        changeReq.setWxLoginHead(headUrl);
        changeReq.setWxLoginSex(sexCode);
        changeReq.setCode(ageCode);
        changeReq.setPage(tradeId);
        changeReq.setPass(hobbies);
        changeReq.setWxLoginCity(regionText);
        String encrypt = Tools.encrypt(JsonUtils.JsonToString(changeReq));
        // The progress dialog opens before the post, and each callback dismisses it before doing
        // anything else.
        DialogFragmentHelper.showProgress(getSupportFragmentManager(), "");
        OkHttpUtils.post().url(ApiHelper.changeUserInfo())
                .addParams("userVo", encrypt)
                .addParams("_token", token)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Log.e("<<<changeInfo", "onError: " + e.getMessage());
                        DialogFragmentHelper.dismissDialog();
                        TipsUtils.showToast(ChangeInfoActivity.this);
                    }

                    @Override
                    public void onResponse(String response) {
                        DialogFragmentHelper.dismissDialog();
                        try {
                            JSONObject object = new JSONObject(response);
                            if (object.getInt("status") == 1000) {
                                TipsUtils.showToast(ChangeInfoActivity.this, getString(R.string.save_success));
                                // RESULT_OK tells the calling screen to reload the profile before
                                // this screen closes.
                                setResult(RESULT_OK);
                                finish();
                            } else if (object.getInt("status") == 1111) {
                                authOut();
                            } else {
                                TipsUtils.showToast(ChangeInfoActivity.this, object.getString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * The image is uploaded right away, but the head is only changed on the server when save sends
     * headUrl.
     */
    private void uploadHead(String path) {
        DialogFragmentHelper.showProgress(getSupportFragmentManager(), "");
        ArrayList<String> paths = new ArrayList<>();
        paths.add(path);
        OSSUploadHelper.getInstance(token, "head").setDatas(paths, new UploadListener() {
            @Override
            public void onUploadComplete(List<String> success, List<String> failure) {
                DialogFragmentHelper.dismissDialog();
                // Any failed file discards the result. On success, the first returned path goes
                // through Tools.appendUrl, and the new head is drawn as a circle.
                if (failure.size() > 0) {
                    TipsUtils.showToast(ChangeInfoActivity.this, getString(R.string.upload_defeat));
                } else {
                    headUrl = Tools.appendUrl(success.get(0));
                    loadHead(headUrl);
                }
            }

            @Override
            public void onUploadComplete(Map<String, String> success, List<String> failure) {
            }
        }, new INumberChangeInter() {
            @Override
            public void onNumberChange(int position) {
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or an empty result leaves every pending field as it was.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == HEAD_CODE) {
            List<LocalMedia> medias = PictureSelector.obtainMultipleResult(data);
            // Only the first selected item is used, and the picker allows just one.
            if (medias != null && medias.size() > 0) {
                uploadHead(medias.get(0).getPath());
            }
        } else if (requestCode == INTEREST_CODE) {
            // The "interest" extra is kept for save, while "showName" is only shown in the row.
            hobbies = data.getStringExtra("interest");
            interest.setText(data.getStringExtra("showName"));
        }
    }

    private void choiceArea() {
        OptionsPickerView option = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                // The picker indices address the three parallel lists. children guarantees that
                // each level has at least one entry, so every get finds an item.
                String province = optionsProv.get(options1).getName();
                String city = optionsCity.get(options1).get(options2).getName();
                String area = optionsArea.get(options1).get(options2).get(options3).getName();
                // a level with nothing under it repeats its parent's name
                if (province.equals(city)) {
                    city = "";
                }
                if (area.equals(optionsCity.get(options1).get(options2).getName())) {
                    area = "";
                }
                // The names are joined with no separator between them.
                regionText = province + city + area;
                region.setText(regionText);
            }
        }).setTitleText(getString(R.string.user_label_city)).build();
        option.setPicker(optionsProv, optionsCity, optionsArea);
        option.show();
    }

    /**
     * Three parallel lists for the picker from the local region table.
     */
    private void getDatas() {
        // The adapter is opened once for every query below and closed after the last one.
        ProvinceAdapter proAdapter = new ProvinceAdapter(this);
        proAdapter.open();
        // A null parent queries code 0, which gives the top-level entries.
        optionsProv.addAll(children(proAdapter, null));
        // Cities and areas are added in the same order as the provinces, so index p lines up
        // across all three lists.
        for (ProvinceBean province : optionsProv) {
            ArrayList<ProvinceBean> cities = children(proAdapter, province);
            ArrayList<ArrayList<ProvinceBean>> areas = new ArrayList<>();
            for (ProvinceBean city : cities) {
                areas.add(children(proAdapter, city));
            }
            optionsCity.add(cities);
            optionsArea.add(areas);
        }
        proAdapter.close();
    }

    /**
     * The regions under parent (null: the provinces); a region with none under it stands in for
     * its own lower level, so no picker column is empty.
     */
    private ArrayList<ProvinceBean> children(ProvinceAdapter proAdapter, ProvinceBean parent) {
        ArrayList<ProvinceBean> list = new ArrayList<>();
        // Children are looked up by the parent's code, not by its id.
        Cursor cursor = proAdapter.getContact(parent == null ? 0 : parent.getCode());
        // An empty cursor adds nothing, and the cursor is still closed below.
        if (cursor.moveToFirst()) {
            do {
                ProvinceBean bean = new ProvinceBean();
                bean.setName(cursor.getString(cursor.getColumnIndex("pro_name")));
                bean.setId(cursor.getInt(cursor.getColumnIndex("pro_id")));
                bean.setCode(cursor.getInt(cursor.getColumnIndex("pro_code")));
                bean.setFather(cursor.getInt(cursor.getColumnIndex("pro_father")));
                list.add(bean);
            } while (cursor.moveToNext());
        }
        cursor.close();
        // With no children, the parent itself fills its own lower level. The top level is left
        // empty if the table has no provinces.
        if (list.isEmpty() && parent != null) {
            list.add(parent);
        }
        return list;
    }
}
