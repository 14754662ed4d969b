/*
 * Collects matching criteria into a RedPagBean and returns it to the caller under the extra
 * "goldSet". initViews binds the views and creates the shared goldMatch bean and two list
 * adapters; initData then reads the token, loads the region tree from the local database and posts
 * two requests that fill the age and trade lists. Clicks on the area, age, trade and interest rows
 * open a picker, a bottom dialog or InterestActivity, and each choice is written into goldMatch
 * and shown in its text view. Typing a count updates the money label through the TextWatcher, and
 * the sure button checks count and area before setResult and finish.
 */
package com.h916904335.mvh.ui.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.bigkoo.pickerview.OptionsPickerView;
import com.h916904335.mvh.R;
import com.h916904335.mvh.adapter.TradeAdapter;
import com.h916904335.mvh.bean.InterestAndMoneyBean;
import com.h916904335.mvh.bean.ProvinceBean;
import com.h916904335.mvh.bean.RedPagBean;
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
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置红包对象
 */
public class RedSettingActivity extends BaseActivity implements TextWatcher{
    /**
     * Request code for InterestActivity; onActivityResult reads the interest extras only when this
     * code comes back with RESULT_OK.
     */
    private static final int INTEREST_CODE_GOLD = 1088;
    /**
     * Top level of the region tree filled by getDatas; optionsCity and optionsArea stay
     * index-parallel to it, so optionsCity.get(i) holds the cities of province i and
     * optionsArea.get(i).get(j) the areas of city j, the shape choiceArea's picker indexes.
     */
    private ArrayList<ProvinceBean> optionsProv = new ArrayList<ProvinceBean>();
    private ArrayList<ArrayList<ProvinceBean>> optionsCity = new ArrayList<ArrayList<ProvinceBean>>();
    private ArrayList<ArrayList<ArrayList<ProvinceBean>>> optionsArea = new ArrayList<ArrayList<ArrayList<ProvinceBean>>>();
    /**
     * These are the list objects handed to tradeAdapter and agesAdapter in initViews; the request
     * callbacks fill them in place instead of assigning new lists.
     */
    private List<InterestAndMoneyBean> tradeList = new ArrayList<InterestAndMoneyBean>();
    private List<InterestAndMoneyBean> agesList = new ArrayList<InterestAndMoneyBean>();
    /**
     * Accumulates every choice made on this screen and is returned whole under "goldSet"; it is
     * created in initViews, so the click and result handlers depend on that having run.
     */
    private RedPagBean goldMatch = null;
    @InjectView(R.id.common_title_ll_leftView)
    LinearLayout backPic;
    @InjectView(R.id.common_title_tv_title)
    TextView title;
    @InjectView(R.id.activity_red_et_count)
    EditText count;
    @InjectView(R.id.activity_red_tv_allMoney)
    TextView money;
    @InjectView(R.id.activity_red_tv_ages)
    TextView ages;
    @InjectView(R.id.activity_red_ll_ageArea)
    LinearLayout ageArea;
    @InjectView(R.id.activity_red_tv_profess)
    TextView profess;
    @InjectView(R.id.activity_red_ll_trade)
    LinearLayout professArea;
    @InjectView(R.id.activity_red_tv_interests)
    TextView interests;
    @InjectView(R.id.activity_red_ll_interest)
    LinearLayout interestsArea;
    @InjectView(R.id.activity_red_et_linkName)
    EditText linkName;
    @InjectView(R.id.activity_red_et_linkAddress)
    EditText linkAddress;
    @InjectView(R.id.activity_red_bt_sure)
    Button sure;
    @InjectView(R.id.activity_red_rl_putArea)
    LinearLayout putArea;
    @InjectView(R.id.activity_red_tv_put)
    TextView put;
    /**
     * Read from the "wanmi" preferences in initData and sent as _token with both list requests;
     * null when the key is absent.
     */
    private String  token;
    private TradeAdapter tradeAdapter = null;
    private TradeAdapter agesAdapter = null;

    @Override
    public int getLayoutID() {
        return R.layout.activity_red_setting;
    }

    @Override
    public void initViews() {
        // The bound fields are null until this call, and the title text and TextWatcher lines
        // below depend on them.
        ButterKnife.inject(this);
        StatusBarCompat.setStatusBarLightMode(this);
        title.setText(this.getResources().getString(R.string.gold_set));
        count.addTextChangedListener(this);
        goldMatch = new RedPagBean();
        // matchSex starts at -1 and nothing on this screen changes it.
        goldMatch.setMatchSex(-1);
        // The adapters must exist before initData, because the request callbacks call
        // notifyDataSetChanged on them.
        tradeAdapter = new TradeAdapter(tradeList,this);
        agesAdapter = new TradeAdapter(agesList,this);
    }

    @Override
    public void registerListener() {

    }

    @Override
    public void initData() {
        SharedPreferences sharedPreferences = getSharedPreferences("wanmi", MODE_PRIVATE);
        token = sharedPreferences.getString("_token",null);
            // The region tree is read synchronously here, while the two list requests answer
            // asynchronously and in no fixed order, each filling only its own list.
            getDatas();
            getAgesData();
            getTradeData();
    }

    @Override
    public void viewsClick(View view) {

    }

    /*获取行业信息*/
    private void getTradeData(){
        // Cleared before posting, so the list stays empty until a status 1000 response arrives; a
        // network error or any other status leaves it empty.
        tradeList.clear();
        // The request is turned into JSON, passed through Tools.encrypt and sent as valueVo; it
        // differs from the ages request only in its code, 1001 here and 1002 there.
        RequestBean tradeReq = new RequestBean(this,12);
        tradeReq.setCode("1001");
        String tradeStr = JsonUtils.JsonToString(tradeReq);
        String encrypt = Tools.encrypt(tradeStr);
        OkHttpUtils
                .post()
                .url(ApiHelper.getValueByCode())
                .addParams("valueVo", encrypt)
                .addParams("_token",token)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Log.e("<<<redSetting", "onError: "+e.getMessage() );
                        TipsUtils.showToast(RedSettingActivity.this);
                    }
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject object = new JSONObject(response);
                            // Status 1000 turns each data entry into an InterestAndMoneyBean with
                            // its id and name, 1111 calls authOut, and any other status shows the
                            // server's message.
                            if(object.getInt("status")==1000){
                                JSONArray array = object.getJSONArray("data");
                                // Rows go into a temporary list first, so a JSONException on any
                                // entry leaves tradeList empty rather than half filled.
                                ArrayList<InterestAndMoneyBean> bean = new ArrayList<>();
                                for(int i = 0;i< array.length(); i++){
                                    JSONObject item = array.getJSONObject(i);
                                    InterestAndMoneyBean interestAndMoneyBean = new InterestAndMoneyBean();
                                    interestAndMoneyBean.setId(item.getInt("id"));
                                    interestAndMoneyBean.setText(item.getString("name"));
                                    bean.add(interestAndMoneyBean);
                                }
                                tradeList.addAll(bean);
                                tradeAdapter.notifyDataSetChanged();
                            }else if(object.getInt("status") == 1111){
                                authOut();
                            }else{
                                TipsUtils.showToast(RedSettingActivity.this, object.getString("message"));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    //获取年龄信息
    private void getAgesData(){
        // Same flow as getTradeData with code 1002, filling agesList and refreshing agesAdapter.
        agesList.clear();
        RequestBean agesReq = new RequestBean(this,12);
        agesReq.setCode("1002");
        String agesStr = JsonUtils.JsonToString(agesReq);
        String encrypt = Tools.encrypt(agesStr);
        OkHttpUtils
                .post()
                .url(ApiHelper.getValueByCode())
                .addParams("valueVo", encrypt)
                .addParams("_token",token)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Log.e("<<<redSetting", "onError: "+e.getMessage() );
                        TipsUtils.showToast(RedSettingActivity.this);
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject object = new JSONObject(response);
                            if(object.getInt("status")==1000){
                                JSONArray array = object.getJSONArray("data");
                                ArrayList<InterestAndMoneyBean> bean = new ArrayList<>();
                                for(int i = 0;i< array.length(); i++){
                                    JSONObject item = array.getJSONObject(i);
                                    InterestAndMoneyBean interestAndMoneyBean = new InterestAndMoneyBean();
                                    interestAndMoneyBean.setId(item.getInt("id"));
                                    interestAndMoneyBean.setText(item.getString("name"));
                                    bean.add(interestAndMoneyBean);
                                }
                                agesList.addAll(bean);
                                agesAdapter.notifyDataSetChanged();
                            }else if(object.getInt("status") == 1111){
                                authOut();
                            }else{
                                TipsUtils.showToast(RedSettingActivity.this, object.getString("message"));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    @OnClick({R.id.common_title_ll_leftView,R.id.activity_red_ll_ageArea,R.id.activity_red_ll_interest,R.id.activity_red_bt_sure,
            R.id.activity_red_rl_putArea,R.id.activity_red_ll_trade})
    public void onClick(View v) {
        InputMethodManager imm =
                (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                // Branches on the clicked view's id; the injector forwards clicks from all six
                // bound clickable views to this method.
                switch (v.getId()){
            case R.id.activity_red_rl_putArea:
                choiceArea();
                break;
            case R.id.activity_red_ll_ageArea:
                showAges();
                break;
            case R.id.activity_red_ll_trade:
                showTrades();
                break;
            case R.id.activity_red_ll_interest:
                Intent intent = new Intent(this,InterestActivity.class);
                // The chosen interest comes back in onActivityResult under INTEREST_CODE_GOLD.
                startActivityForResult(intent,INTEREST_CODE_GOLD);
                break;
            case R.id.activity_red_bt_sure:
                // Both closing actions hide the soft keyboard first, since the count or contact
                // fields may still hold focus.
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                produceIntent();
                break;
            case R.id.common_title_ll_leftView:
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                finish();
                break;
        }
    }

    /**
     * Shows a three-level picker over the tree from getDatas; the selected indices address
     * optionsProv, optionsCity and optionsArea directly, so the three lists must share one shape.
     */
    private void choiceArea(){
        OptionsPickerView option = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                String city = optionsCity.get(options1).get(options2).getName();
                ProvinceBean provinceBean = optionsArea.get(options1).get(options2).get(options3);
                String area = provinceBean.getName();
                // The stored match area is always the third-level code; for a city without area
                // rows that is the city's own code, copied down by getDatas.
                goldMatch.setMatchArea(provinceBean.getCode());
                String province = optionsProv.get(options1).getPickerViewText();
                // Levels that repeat the one above are left out of the label; a city without area
                // rows has a single area carrying its own name, so city equals area and the label
                // becomes province plus city.
                if(province.equals(city)){
                    city = "";
                    area = "";
                }else if(city.equals(area)){
                    area = "";
                }
                String tx = province + city + area;
                put.setText(tx);
            }
        }).setTitleText("区域选择").build();
        option.setPicker(optionsProv,optionsCity,optionsArea);
        option.show();
    }
    /*从数据库获取省市区信息*/
    private void getDatas() {
        // Walks the region table three levels deep: getContact(0) yields the top rows, and each
        // row's pro_code is passed to getContact to fetch the level below.
        ProvinceAdapter proAdapter = new ProvinceAdapter(this);
        proAdapter.open();
        Cursor proCursor = proAdapter.getContact(0);
        // The option lists are appended to and never cleared here, so each call adds the whole
        // tree again.
        if (proCursor.moveToFirst()) {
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
                ArrayList<ProvinceBean> cities = new ArrayList<ProvinceBean>();
                ArrayList<ArrayList<ProvinceBean>> districts = new ArrayList<ArrayList<ProvinceBean>>();
                Log.i("<<DB is fine","<cursor>"+cityCursor+"<name>"+provinceBean.getName());
                // A province without city rows gets one city and one area copied from itself, so
                // every province has at least one city and every city at least one area, which the
                // picker needs to address a third level.
                if(cityCursor.getCount() == 0){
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
                    ArrayList<ProvinceBean> areas = new ArrayList<ProvinceBean>();
                    areas.add(areaBean);
                    districts.add(areas);
                }else if(cityCursor.moveToFirst()){
                    do {
                        ProvinceBean cityBean = new ProvinceBean();
                        cityBean.setName(cityCursor.getString(cityCursor.getColumnIndex("pro_name")));
                        cityBean.setId(cityCursor.getInt(cityCursor.getColumnIndex("pro_id")));
                        int city_code = cityCursor.getInt(cityCursor.getColumnIndex("pro_code"));
                        cityBean.setCode(city_code);
                        int city_father = cityCursor.getInt(cityCursor.getColumnIndex("pro_father"));
                        cityBean.setFather(city_father);
                        cities.add(cityBean);
                        ArrayList<ProvinceBean> areas = new ArrayList<ProvinceBean>();
                        Cursor areaCursor = proAdapter.getContact(city_code);
                        // Same fill-in one level down: a city with no area rows gets a single area
                        // copied from the city.
                        if(areaCursor.getCount() == 0){
                            ProvinceBean areaBean = new ProvinceBean();
                            areaBean.setName(cityBean.getName());
                            areaBean.setId(cityBean.getId());
                            areaBean.setCode(cityBean.getCode());
                            areas.add(areaBean);
                        }else if(areaCursor.moveToFirst()){
                            do {
                                ProvinceBean areaBean = new ProvinceBean();
                                areaBean.setName(areaCursor.getString(areaCursor.getColumnIndex("pro_name")));
                                areaBean.setId(areaCursor.getInt(areaCursor.getColumnIndex("pro_id")));
                                areaBean.setCode(areaCursor.getInt(areaCursor.getColumnIndex("pro_code")));
                                int father = areaCursor.getInt(areaCursor.getColumnIndex("pro_father"));
                                areaBean.setFather(father);
                                areas.add(areaBean);
                            }while (areaCursor.moveToNext());

                        }
                        // districts gets exactly one entry per city, keeping optionsArea aligned
                        // with optionsCity.
                        districts.add(areas);
                        areaCursor.close();
                    }while (cityCursor.moveToNext());
                }
                optionsArea.add(districts);
                optionsCity.add(cities);
                cityCursor.close();
            }while (proCursor.moveToNext());
        }
        // City and area cursors are closed inside their loops; the top cursor and then the adapter
        // are closed last.
        proCursor.close();
        proAdapter.close();
    }
    /*点击确认按钮，设置金币比赛需要*/
    private void produceIntent(){
        // Only two checks are made: a count must be typed and the area label must no longer show
        // the put_area text; age, trade and interest may remain unset.
        String c = count.getText().toString();
        String p = put.getText().toString();
        if(TextUtils.isEmpty(c)){
            TipsUtils.showToast(this,getResources().getString(R.string.input_count));
        }else if(p.equals(getResources().getString(R.string.put_area))){
            TipsUtils.showToast(this,getResources().getString(R.string.please_set_put));
        }else{
            goldMatch.setNumber(Integer.parseInt(c));
            // The displayed money amount is stored multiplied by 100, so a label showing 10 is
            // stored as 1000.
            goldMatch.setMoney(Integer.parseInt(money.getText().toString())*100);
            Intent intent = new Intent();
            // RedPagBean travels as an Intent extra, which requires it to be Parcelable or
            // Serializable.
            intent.putExtra("goldSet",goldMatch);
            setResult(RESULT_OK,intent);
            finish();
        }
    }
    /*显示行业*/
    private void showTrades(){
        // Choosing a row marks it in the adapter, stores the trade's numeric id as matchProfess,
        // shows its name and closes the dialog.
        DialogFragmentHelper.showBottomDialog(getSupportFragmentManager(), true, tradeAdapter,new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                tradeAdapter.setSelectPosition(position);
                String name = tradeList.get(position).getText();
                int proId = tradeList.get(position).getId();
                goldMatch.setMatchProfess(proId);
                profess.setText(name);
                DialogFragmentHelper.dismissDialog();
            }
        });

    }

    private void showAges(){
        DialogFragmentHelper.showBottomDialog(getSupportFragmentManager(), true, agesAdapter,new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                agesAdapter.setSelectPosition(position);
                String name = agesList.get(position).getText();
                // Unlike the trade, the age is stored by its text rather than its id.
                goldMatch.setMatchAge(name);
                ages.setText(name);
                DialogFragmentHelper.dismissDialog();
            }
        });

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int c) {
        String co = count.getText().toString();
        if(!co.isEmpty()) {
            // On every edit the money label is rebuilt by passing the count, "2" and 0 to
            // TipsUtils.mul; an empty count shows 0, the text produceIntent later parses and
            // multiplies by 100.
            money.setText(TipsUtils.mul(co, "2", 0));
        }else{
            money.setText("0");
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results for INTEREST_CODE_GOLD are read; the raw "interest" value goes
        // into goldMatch while "showName" is only displayed.
        if(resultCode == RESULT_OK){
            switch (requestCode){
                case INTEREST_CODE_GOLD:
                    String interest = data.getStringExtra("interest");
                    String name = data.getStringExtra("showName");
                    Log.i("<<Precise interest","<>"+interest+"<>"+name);
                    goldMatch.setMatchInterest(interest);
                    interests.setText(name);
                    break;
            }
        }
    }

}
