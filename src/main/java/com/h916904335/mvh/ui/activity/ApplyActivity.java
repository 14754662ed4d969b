/*
 * Runs an agency application. initData reads the stored _token, posts an encrypted request for the
 * intro, and shows the returned HTML in a WebView; it also fills three parallel picker lists
 * (province, city, district) from a local database. Skip swaps the intro for the form. Picking an
 * area stores the chosen code in applyReq and shows the joined name. Submit checks the three
 * fields, asks for confirmation, and on confirm posts applyReq with the name and phone. For both
 * requests, status 1000 is success, 1111 calls authOut, and any other status toasts the server's
 * message.
 */
package com.h916904335.mvh.ui.activity;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.h916904335.mvh.R;
import com.h916904335.mvh.bean.ProvinceBean;
import com.h916904335.mvh.bean.RequestBean;
import com.h916904335.mvh.dao.ProvinceAdapter;
import com.h916904335.mvh.helper.ApiHelper;
import com.h916904335.mvh.helper.DialogFragmentHelper;
import com.h916904335.mvh.ui.BaseActivity;
import com.h916904335.mvh.utils.JsonUtils;
import com.h916904335.mvh.utils.StatusBarCompat;
import com.h916904335.mvh.utils.TipsUtils;
import com.h916904335.mvh.utils.Tools;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplyActivity extends BaseActivity{

    private LinearLayout applyForm;
    private TextView skip;
    private EditText name,phone;
    private TextView put,title;
    private LinearLayout back,putArea;
    private WebView inform;
    private Button submit;
    /**
     * Read once in initData from the "wanmi" preferences; it is null if no "_token" was ever
     * stored. Both requests send it.
     */
    private String token;
    /**
     * Index i here matches optionsCity.get(i) and optionsArea.get(i); the picker needs all three
     * lists to have the same shape.
     */
    private ArrayList<ProvinceBean> optionsProv = new ArrayList<>();
    /**
     * optionsCity.get(i).get(j) is city j of province i.
     */
    private ArrayList<ArrayList<ProvinceBean>> optionsCity = new ArrayList<>();
    /**
     * optionsArea.get(i).get(j) holds the districts of city j in province i.
     */
    private ArrayList<ArrayList<ArrayList<ProvinceBean>>> optionsArea = new ArrayList<>();
    /**
     * Created in initViews and kept for the whole screen, so the code set by the picker is still
     * there when apply runs.
     */
    private RequestBean applyReq = null;

    @Override
    public int getLayoutID() {
        return R.layout.activity_apply;
    }

    @Override
    public void initViews() {
        StatusBarCompat.setStatusBarLightMode(this);
        inform = findViewById(R.id.activity_apply_wv_inform);
        skip = findViewById(R.id.activity_apply_tv_skip);
        applyForm = findViewById(R.id.activity_apply_ll_applyForm);
        title = findViewById(R.id.common_title_tv_title);
        name = findViewById(R.id.activity_apply_et_name);
        phone = findViewById(R.id.activity_apply_et_phone);
        putArea = findViewById(R.id.activity_apply_rl_putArea);
        put = findViewById(R.id.activity_apply_tv_put);
        back = findViewById(R.id.common_title_ll_leftView);
        submit = findViewById(R.id.activity_apply_bt_submit);
        title.setText(getResources().getString(R.string.apply_agency));
        // applyReq collects the area code and form fields from picker selection until submit.
        applyReq = new RequestBean(this,24);
    }

    @Override
    public void registerListener() {
        skip.setOnClickListener(this);
        submit.setOnClickListener(this);
        back.setOnClickListener(this);
        putArea.setOnClickListener(this);
    }

    @Override
    public void initData() {
        token = getSharedPreferences("wanmi",MODE_PRIVATE).getString("_token", null);
        // The bean is turned into JSON, encrypted with Tools.encrypt, and sent as apiVo together
        // with _token.
        RequestBean apply = new RequestBean(this,0);
        String applyStr = JsonUtils.JsonToString(apply);
        String encrypt = Tools.encrypt(applyStr);
        OkHttpUtils.post().url(ApiHelper.getApplyIntro())
                .addParams("apiVo",encrypt)
                .addParams("_token",token)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Log.i("<<Apply",e.getMessage()+"<ERROR>");
                        TipsUtils.showToast(ApplyActivity.this);
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject object = new JSONObject(response);
                            // 1000 means success, and data.content then holds HTML markup for
                            // loadUrl. 1111 leads to authOut, and any other status shows the
                            // message field.
                            if (object.getInt("status")==1000){
                                String content = object.getJSONObject("data").getString("content");
                                loadUrl(content);
                            }else if (object.getInt("status")==1111){
                                authOut();
                            }else {
                                TipsUtils.showToast(ApplyActivity.this,object.getString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
        // Runs on this thread while the intro request is in flight, so the picker lists are filled
        // before the area row can be tapped.
        getDatas();
    }

    private void loadUrl(String url){
        // Takes HTML markup, not an address. With a null base URL, relative links in it have no
        // site to resolve against. The reply may come after onDestroy has let the WebView go.
        if (inform == null){
            return;
        }
        inform.loadDataWithBaseURL(null,url,"text/html","utf-8",null);
    }

    @Override
    public void viewsClick(View view) {
        switch (view.getId()) {
            case R.id.activity_apply_tv_skip:
                // Shows the form and hides both the intro and the skip button, so this swap
                // happens only once.
                applyForm.setVisibility(View.VISIBLE);
                inform.setVisibility(View.GONE);
                skip.setVisibility(View.GONE);
                break;
            case R.id.activity_apply_rl_putArea:
                // Hides the keyboard from both fields before the picker opens; the picker itself
                // does not use text input.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(name.getWindowToken(),0);
                imm.hideSoftInputFromWindow(phone.getWindowToken(),0);
                choiceArea();
                break;
            case R.id.activity_apply_bt_submit:
                checkAndApply();
                break;
            case R.id.common_title_ll_leftView:
                finish();
                break;
            // These ids come from the confirmation dialog that checkAndApply opens with this
            // activity as its listener. The fields are read again at confirm time, so edits made
            // while the dialog was open are sent.
            case R.id.dialog_sure_tv_sure:
                DialogFragmentHelper.dismissDialog();
                String n = name.getText().toString();
                String p = phone.getText().toString();
                apply(n,p);
                break;
            case R.id.dialog_sure_tv_cancel:
                DialogFragmentHelper.dismissDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Fields are checked in order: name, phone, area. The first empty one shows a toast and stops
     * the check. Only name and phone get focus, because the area is a picker label. No format is
     * checked, so any non-empty phone text passes.
     */
    private void checkAndApply(){
        String names = name.getText().toString();
        String phones = phone.getText().toString();
        String areas = put.getText().toString();
        if (TextUtils.isEmpty(names)){
            TipsUtils.showToast(this,getResources().getString(R.string.your_name));
            name.requestFocus();
        }else if (TextUtils.isEmpty(phones)){
            TipsUtils.showToast(this,getResources().getString(R.string.input_phone));
            phone.requestFocus();
        }else if (TextUtils.isEmpty(areas)){
            TipsUtils.showToast(this,getResources().getString(R.string.input_your_area));
        }else {
            DialogFragmentHelper.showSureTipDialog(getSupportFragmentManager(),getResources().getString(R.string.sure_to_submit),true,this);
        }
    }

    /**
     * The progress dialog is dismissed in both callbacks. The name goes to setName and the phone
     * to setPass; the area code was already set by the picker.
     */
    private void apply(String n,String p){
        DialogFragmentHelper.showProgress(getSupportFragmentManager(),"");
        applyReq.setName(n);
        applyReq.setPass(p);
        String applyStr =JsonUtils.JsonToString(applyReq);
        String encrypt = Tools.encrypt(applyStr);
        OkHttpUtils.post().url(ApiHelper.getApply())
                .addParams("agencyVo",encrypt)
                .addParams("_token",token)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Log.i("<<<apply","<ERROR><>"+e.getMessage());
                        TipsUtils.showToast(ApplyActivity.this);
                        DialogFragmentHelper.dismissDialog();
                    }

                    @Override
                    public void onResponse(String response) {
                        // Dismissing before parsing means the progress dialog closes even when the
                        // JSON is bad and the catch below only prints.
                        DialogFragmentHelper.dismissDialog();
                        try {
                            JSONObject o = new JSONObject(response);
                            if (o.getInt("status")==1000){
                                TipsUtils.showToast(ApplyActivity.this,getResources().getString(R.string.apply_success));
                                // On success the activity finishes, so the user cannot send the
                                // same form twice from this screen.
                                finish();
                            }else if (o.getInt("status")==1111){
                                authOut();
                            }else {
                                TipsUtils.showToast(ApplyActivity.this,o.getString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }


    /**
     * A new picker is built on every tap, and the three selected indexes are used on the parallel
     * lists.
     */
    private void choiceArea(){
        OptionsPickerView option = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                String city = optionsCity.get(options1).get(options2).getName();
                ProvinceBean provinceBean = optionsArea.get(options1).get(options2).get(options3);
                String area = provinceBean.getName();
                // The code comes from the district-level bean. For a province with no cities,
                // getDatas copies the province's own code down into that bean, so the province
                // code is sent.
                applyReq.setCode(provinceBean.getCode()+"");
                String province = optionsProv.get(options1).getPickerViewText();
                // avoid repeating a name when the province or city has no lower level
                if (province.equals(city)){
                    city = "";
                    area = "";
                } else if (city.equals(area)){
                    area = "";
                }
                String tx = province +city + area;
                put.setText(tx);
            }
        }).setTitleText("区域选择").build();
        // The lists are taken as built by getDatas; if the database gave no provinces, all three
        // lists are empty.
        option.setPicker(optionsProv,optionsCity,optionsArea);
        option.show();
    }

    /**
     * Fills the three picker lists. getContact(0) gives the first level, and each row's pro_code
     * is then passed to getContact to get the next level, down to districts.
     */
    private void getDatas(){
        ProvinceAdapter proAdapter = new ProvinceAdapter(this);
        proAdapter.open();
        Cursor proCursor = proAdapter.getContact(0);
        if (proCursor.moveToFirst()){
            do {
                ProvinceBean provinceBean = new ProvinceBean();
                provinceBean.setName(proCursor.getString(proCursor.getColumnIndex("pro_name")));
                provinceBean.setId(proCursor.getInt(proCursor.getColumnIndex("pro_id")));
                int pro_code = proCursor.getInt(proCursor.getColumnIndex("pro_code"));
                provinceBean.setCode(pro_code);
                int pro_father = proCursor.getInt(proCursor.getColumnIndex("pro_father"));
                provinceBean.setFather(pro_father);
                optionsProv.add(provinceBean);
                Cursor cityCursor = proAdapter.getContact(pro_code);
                ArrayList<ProvinceBean> cities = new ArrayList<>();
                ArrayList<ArrayList<ProvinceBean>> districts = new ArrayList<>();
                Log.i("<<DB is fine","<cursor>"+cityCursor+"<name>"+provinceBean.getName());
                // A province without cities gets a single copy of itself as its city and district,
                // so every index the picker can select exists.
                if (cityCursor.getCount()==0){
                    Log.i("<<DB is fine","<cursor is zero>");
                    ProvinceBean cityBean = new ProvinceBean();
                    cityBean.setName(provinceBean.getName());
                    cityBean.setId(provinceBean.getId());
                    cityBean.setCode(provinceBean.getCode());
                    cities.add(cityBean);
                    ProvinceBean areaBean = new ProvinceBean();
                    areaBean.setName(cityBean.getName());
                    areaBean.setId(cityBean.getId());
                    areaBean.setCode(cityBean.getCode());
                    ArrayList<ProvinceBean> areas = new ArrayList<>();
                    areas.add(areaBean);
                    districts.add(areas);
                }else if (cityCursor.moveToFirst()){
                    do {
                        ProvinceBean cityBean = new ProvinceBean();
                        cityBean.setName(cityCursor.getString(cityCursor.getColumnIndex("pro_name")));
                        cityBean.setId(cityCursor.getInt(cityCursor.getColumnIndex("pro_id")));
                        int city_code = cityCursor.getInt(cityCursor.getColumnIndex("pro_code"));
                        cityBean.setCode(city_code);
                        int city_father = cityCursor.getInt(cityCursor.getColumnIndex("pro_father"));
                        cityBean.setFather(city_father);
                        cities.add(cityBean);
                        ArrayList<ProvinceBean> areas = new ArrayList<>();
                        Cursor areaCursor = proAdapter.getContact(city_code);
                        // A city without districts gets a copy of itself as its only district,
                        // which keeps optionsArea.get(i).get(j) non-empty.
                        if (areaCursor.getCount()==0){
                            ProvinceBean areaBean = new ProvinceBean();
                            areaBean.setName(cityBean.getName());
                            areaBean.setId(cityBean.getId());
                            areaBean.setCode(cityBean.getCode());
                            areas.add(areaBean);
                        }else if (areaCursor.moveToFirst()){
                            do {
                                ProvinceBean areaBean = new ProvinceBean();
                                areaBean.setName(areaCursor.getString(areaCursor.getColumnIndex("pro_name")));
                                areaBean.setId(areaCursor.getInt(areaCursor.getColumnIndex("pro_id")));
                                areaBean.setCode(areaCursor.getInt(areaCursor.getColumnIndex("pro_code")));
                                areaBean.setFather(areaCursor.getInt(areaCursor.getColumnIndex("pro_father")));
                                areas.add(areaBean);
                            }while (areaCursor.moveToNext());
                        }
                        districts.add(areas);
                        // Each child cursor is closed after its rows are read. The province cursor
                        // is closed next, and the adapter last.
                        areaCursor.close();
                    }while (cityCursor.moveToNext());

                }
                // Both lists are added in the same pass as optionsProv.add, so province i lines up
                // with its cities and districts.
                optionsArea.add(districts);
                optionsCity.add(cities);
                cityCursor.close();
            }while (proCursor.moveToNext());
        }
        proCursor.close();
        proAdapter.close();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Child views are removed before destroy, and the field is set to null so that loadUrl's
        // check ignores intro replies that arrive after this point.
        if (inform!=null){
            inform.removeAllViews();
            inform.destroy();
            inform = null;
        }
    }
}
