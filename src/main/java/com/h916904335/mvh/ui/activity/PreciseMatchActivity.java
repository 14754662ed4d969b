/*
 * Screen for choosing the targeting options of a red packet: gender, age range, trade, interests,
 * a map position and a link name and address, all gathered into one RedPagBean. A one-shot AMap
 * location fix, a POI search, or a finished camera drag (via reverse geocoding) each end in
 * setMarkerOptions, which writes latitude, longitude, address and area code into the bean and
 * redraws a pin held at a fixed screen point. Trade and age choices come from two encrypted POST
 * requests whose results fill lists shown in bottom dialogs. Interests come back from
 * InterestActivity through onActivityResult. The confirm button returns the bean to the caller
 * under the key "redPag" with RESULT_OK and closes the screen.
 */
package com.h916904335.mvh.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.help.Tip;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.h916904335.mvh.R;
import com.h916904335.mvh.adapter.SearchPositionAdapter;
import com.h916904335.mvh.adapter.TradeAdapter;
import com.h916904335.mvh.bean.InterestAndMoneyBean;
import com.h916904335.mvh.bean.RedPagBean;
import com.h916904335.mvh.bean.RequestBean;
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
 * Acts as its own listener for location fixes, POI search, input tips, text edits, list clicks,
 * camera moves and geocoding, so every asynchronous result lands in a method of this class and
 * shares its fields.
 */
public class PreciseMatchActivity extends BaseActivity implements AMapLocationListener,PoiSearch.OnPoiSearchListener,
                                    Inputtips.InputtipsListener,TextWatcher,AdapterView.OnItemClickListener, AMap.OnCameraChangeListener,
                                    GeocodeSearch.OnGeocodeSearchListener {

    @InjectView(R.id.activity_match_ll_back)
    LinearLayout back;
    @InjectView(R.id.activity_match_ed_searchInput)
    EditText searchInput;
    @InjectView(R.id.activity_match_bt_searchBtn)
    Button searchBtn;
    @InjectView(R.id.activity_match_mv_mMap)
    MapView mMap;

    @InjectView(R.id.activity_match_tv_ages)
    TextView ages;
    @InjectView(R.id.activity_match_ll_ageArea)
    LinearLayout ageArea;
    @InjectView(R.id.activity_match_tv_profess)
    TextView profess;
    @InjectView(R.id.activity_match_ll_trade)
    LinearLayout trade;
    @InjectView(R.id.activity_match_tv_interests)
    TextView interests;
    @InjectView(R.id.activity_match_ll_interest)
    LinearLayout lInterest;
    @InjectView(R.id.activity_match_bt_sure)
    Button sure;
    @InjectView(R.id.activity_match_lv_position)
    ListView positions;
    @InjectView(R.id.activity_match_tv_man)
    TextView man;
    @InjectView(R.id.activity_match_tv_woman)
    TextView woman;
    @InjectView(R.id.activity_match_et_linkName)
    EditText linkName;
    @InjectView(R.id.activity_match_et_linkAddress)
    EditText linkAddress;

    //声明AMapLocationClient类对象
    private AMapLocationClient mlocationClient = null;
    //声明mLocationOption对象
    private AMapLocationClientOption mLocationOption = null;
    /**
     * Obtained from mMap in initViews; every map call here assumes it is non-null, so initViews
     * must run before registerListener.
     */
    private AMap aMap;
    private MyLocationStyle myLocationStyle;
    private int sexCode = -1; //默认用户不选择明确性别的客户，即用户男女通吃
    private int page = 0;
    private PoiSearch.Query query;// Poi查询条件类
    private PoiSearch poiSearch;// POI搜索
    private List<String> positionList = new ArrayList<>();
    private SearchPositionAdapter adapter;
    /**
     * Request code passed with the InterestActivity launch and matched in onActivityResult.
     */
    private static final int INTEREST_CODE = 5088;
    private RedPagBean redPagBean = null;
    private TradeAdapter tradeAdapter = null;
    private TradeAdapter agesAdapter = null;
    private List<InterestAndMoneyBean> tradeList = new ArrayList<>();
    private List<InterestAndMoneyBean> agesList = new ArrayList<>();
    /**
     * Latest camera centre, updated on every camera change. onRegeocodeSearched reads it when the
     * answer arrives, not the point that was sent in the query.
     */
    private LatLng mLatLng;
    //图标的标识
    private Marker mGPSMarker;
    private MarkerOptions markOptions;
    private GeocodeSearch geocoderSearch;  //逆地理编码
    /**
     * Session token read from shared preferences; it is sent as "_token" with both option requests
     * and may be null when none is stored.
     */
    private String token = null;

    @Override
    public int getLayoutID() {
        return R.layout.activity_precise_match;
    }

    /**
     * Must run after the layout is set, since ButterKnife.inject fills mMap and the other views
     * used below. The progress dialog opened here is closed by onLocationChanged, on success or
     * failure alike.
     */
    @Override
    public void initViews() {
        ButterKnife.inject(this);
        StatusBarCompat.setStatusBarLightMode(this);
        SharedPreferences s = getSharedPreferences("wanmi", Context.MODE_PRIVATE);
        token = s.getString("_token", null);
        // The map is fetched once, so a repeat call keeps the same AMap instance.
        if (aMap == null) {
            aMap = mMap.getMap();
        }
        geocoderSearch = new GeocodeSearch(this);
        DialogFragmentHelper.showProgress(getSupportFragmentManager(),"");
        // Zoom 13 matches the zoom used when the camera jumps to a POI in onPoiSearched, so the
        // scale stays the same across both.
        aMap.moveCamera(CameraUpdateFactory.zoomTo(13));
        myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATE);//定位一次，且将视角移动到地图中心点。
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.mipmap.locate_reb_dot));
        myLocationStyle.showMyLocation(true);
        aMap.setMyLocationStyle(myLocationStyle);
        //隐藏放大缩小按钮
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.getUiSettings().setMyLocationButtonEnabled(true);
        aMap.setMyLocationEnabled(true);
        // Starts the location request; its result arrives later in onLocationChanged.
        initLocation();
        redPagBean = new RedPagBean();
        // The adapters wrap the same list objects that later code clears and fills, so
        // notifyDataSetChanged on them is enough to refresh the display.
        adapter = new SearchPositionAdapter(positionList,this);
        positions.setAdapter(adapter);
        tradeAdapter = new TradeAdapter(tradeList,this);
        agesAdapter = new TradeAdapter(agesList,this);
    }

    /**
     * Configures a high-accuracy, single-fix request that also asks for an address; the result, or
     * an error code, is delivered to onLocationChanged.
     */
    private void initLocation(){
        //初始化定位
        mlocationClient = new AMapLocationClient(this.getApplicationContext());
        //设置定位回调监听
        mlocationClient.setLocationListener(this);
        //初始化定位参数
        mLocationOption = new AMapLocationClientOption();
        //设置定位模式为Hight_Accuracy高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //获取一次定位结果
        mLocationOption.setOnceLocation(true);
        //设置是否返回地址信息
        mLocationOption.setNeedAddress(true);
        //允许模拟位置
        mLocationOption.setMockEnable(true);
        mLocationOption.setWifiActiveScan(true);
        // 设置定时定位的时间间隔(单位:毫秒)
        mLocationOption.setInterval(20 * 1000);
        //给定位客户端对象设置定位参数
        mlocationClient.setLocationOption(mLocationOption);
        //启动定位
        mlocationClient.startLocation();
    }

    /**
     * geocoderSearch and aMap are created in initViews, so this must follow it or these calls
     * throw NullPointerException.
     */
    @Override
    public void registerListener() {
        searchInput.addTextChangedListener(this);
        positions.setOnItemClickListener(this);
        geocoderSearch.setOnGeocodeSearchListener(this);
        aMap.setOnCameraChangeListener(this);
    }

    /**
     * Starts both option requests together; each fills its own list independently, in whichever
     * order the responses arrive.
     */
    @Override
    public void initData() {

        getTradeData();
        getAgesData();
    }

    @Override
    public void viewsClick(View v) {

    }

    /**
     * Forwards creation to the MapView as the AMap SDK requires. It relies on super.onCreate
     * having already bound the views, because mMap is dereferenced here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMap.onCreate(savedInstanceState);
    }

    /**
     * The location client is stopped before it is destroyed, then the MapView is released; the
     * null check covers an activity closed before initLocation ran.
     */
    @Override
    public void onDestroy(){
        super.onDestroy();
        //销毁定位客户端，同时销毁本地定位服务。
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        mMap.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        mMap.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mMap.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
        mMap.onSaveInstanceState(outState);
    }

    /**
     * Single handler for the eight clickable views bound by the injector. The two gender buttons
     * act as a tri-state toggle over sexCode, and the confirm button ends the screen through
     * setIntent.
     */
    @Override
    @OnClick({R.id.activity_match_ll_back,R.id.activity_match_bt_searchBtn,R.id.activity_match_tv_man,R.id.activity_match_tv_woman
            ,R.id.activity_match_ll_ageArea,R.id.activity_match_ll_trade,R.id.activity_match_ll_interest,
            R.id.activity_match_bt_sure})
    public void onClick(View v){
        switch (v.getId()){
            case R.id.activity_match_ll_back:
                finish();
                break;
            case R.id.activity_match_bt_searchBtn:
                // Clears tip suggestions before the POI search so the list does not cover the map
                // while the camera moves.
                positionList.clear();
                adapter.notifyDataSetChanged();
                search(searchInput.getText().toString());
                break;
            case R.id.activity_match_tv_man://男
                // Example: sexCode -1 and man tapped gives 1 with man highlighted; tapping man
                // again gives -1; tapping woman while it is 1 gives 0 and resets man's styling.
                // Going back to -1 does not touch the bean here; setIntent writes the current
                // sexCode anyway.
                if(sexCode == 1){
                    man.setBackgroundResource(R.drawable.sex_shape_before);
                    man.setTextColor(Color.BLACK);
                    sexCode = -1;
                }else{
                    man.setBackgroundResource(R.drawable.sex_shape_after);
                    woman.setBackgroundResource(R.drawable.sex_shape_before);
                    woman.setTextColor(Color.BLACK);
                    man.setTextColor(Color.WHITE);
                    sexCode = 1;
                    redPagBean.setMatchSex(sexCode);
                }
                break;
            case R.id.activity_match_tv_woman: //女
               if(sexCode == 0){
                    woman.setBackgroundResource(R.drawable.sex_shape_before);
                    woman.setTextColor(Color.BLACK);
                    sexCode = -1;
                }else{
                    woman.setBackgroundResource(R.drawable.sex_shape_after);
                    man.setBackgroundResource(R.drawable.sex_shape_before);
                    man.setTextColor(Color.BLACK);
                    woman.setTextColor(Color.WHITE);
                    sexCode = 0;
                   redPagBean.setMatchSex(sexCode);
                }
                break;
            case R.id.activity_match_ll_ageArea://年龄区间
                showAges();
                break;
            case R.id.activity_match_ll_trade: //行业
                showTrades();
                break;
            case R.id.activity_match_ll_interest: //兴趣爱好
                // The selected interests come back in onActivityResult under INTEREST_CODE.
                Intent intent = new Intent(this,InterestActivity.class);
                startActivityForResult(intent,INTEREST_CODE);
                break;
            case R.id.activity_match_bt_sure: //确定提交
                setIntent();
                break;
            default:
                break;
        }
    }

    /**
     * Fetches the trade options. The request bean with code "1001" is serialized to JSON,
     * encrypted with Tools.encrypt, and posted as "valueVo" together with the token.
     */
    private void getTradeData(){
        RequestBean tradeReq = new RequestBean(this, 12);
        tradeReq.setCode("1001");
        String tradeStr = JsonUtils.JsonToString(tradeReq);
        String encrypt = Tools.encrypt(tradeStr);
        OkHttpUtils.post().url(ApiHelper.getValueByCode())
                .addParams("valueVo",encrypt)
                .addParams("_token",token)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                Log.i("<<precise><","<ERROR><>"+e.getMessage());
                TipsUtils.showToast(PreciseMatchActivity.this);
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    // Status 1000 is success, 1111 signs the user out through authOut, and any
                    // other status shows the server's message. Malformed JSON is only printed.
                    if (object.getInt("status") == 1000) {

                        JSONArray array = object.getJSONArray("data");
                        ArrayList<InterestAndMoneyBean> bean = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject item = array.getJSONObject(i);
                            InterestAndMoneyBean interestAndMoneyBean = new InterestAndMoneyBean();
                            interestAndMoneyBean.setId(item.getInt("id"));
                            interestAndMoneyBean.setText(item.getString("name"));
                            bean.add(interestAndMoneyBean);
                        }
                        // Parsed items are added to tradeList, which the dialog adapter wraps, so
                        // the next showTrades shows them. The list is appended to, not replaced.
                        tradeList.addAll(bean);
                        tradeAdapter.notifyDataSetChanged();
                    }else if(object.getInt("status")==1111){
                        authOut();
                    } else {
                        TipsUtils.showToast(PreciseMatchActivity.this, object.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Same request and response handling as getTradeData, except for code "1002" and the target
     * list, agesList.
     */
    private void getAgesData() {
        RequestBean agesReq = new RequestBean(this, 12);
        agesReq.setCode("1002");
        String agesStr = JsonUtils.JsonToString(agesReq);
        String encrypt = Tools.encrypt(agesStr);

        OkHttpUtils.post().url(ApiHelper.getValueByCode())
                .addParams("valueVo", encrypt)
                .addParams("_token", token)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
              TipsUtils.showToast(PreciseMatchActivity.this);
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.getInt("status") == 1000) {

                        JSONArray array = object.getJSONArray("data");
                        ArrayList<InterestAndMoneyBean> bean = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject item = array.getJSONObject(i);
                            InterestAndMoneyBean interestAndMoneyBean = new InterestAndMoneyBean();
                            interestAndMoneyBean.setId(item.getInt("id"));
                            interestAndMoneyBean.setText(item.getString("name"));
                            bean.add(interestAndMoneyBean);
                        }
                        agesList.addAll(bean);
                        agesAdapter.notifyDataSetChanged();
                    }else if(object.getInt("status")==1111){
                        authOut();
                    } else {
                        TipsUtils.showToast(PreciseMatchActivity.this, object.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * 展开行业布局
     */
    private void showTrades() {
        // Opens a bottom dialog over tradeAdapter. A pick marks the row as selected, shows its
        // name and stores its id (not its text) as the match profession, then closes the dialog.
        DialogFragmentHelper.showBottomDialog(getSupportFragmentManager(),true,tradeAdapter, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                tradeAdapter.setSelectPosition(position);
                String name = tradeList.get(position).getText();
                int proId = tradeList.get(position).getId();
                profess.setText(name);
                redPagBean.setMatchProfess(proId);
                DialogFragmentHelper.dismissDialog();
            }
        });
    }

    /**
     * 展示年龄区间
     */
    private void showAges() {
        // Like showTrades, but the bean stores the age range's display text instead of its id.
        DialogFragmentHelper.showBottomDialog(getSupportFragmentManager(),true,agesAdapter, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                agesAdapter.setSelectPosition(position);
                String name = agesList.get(position).getText();
                redPagBean.setMatchAge(name);
                ages.setText(name);

                DialogFragmentHelper.dismissDialog();
            }
        });
    }

    /**
     * Copies the final gender and the two link fields into the bean and returns it to the caller.
     * sexCode is -1 when neither gender is chosen. The string concatenation with "" always passes
     * a String, even when a field is empty.
     */
    private void setIntent(){
        Intent intent = new Intent();
        redPagBean.setMatchSex(sexCode);
        redPagBean.setMathUrl(""+linkAddress.getText().toString());
        redPagBean.setMathBtTitle(""+linkName.getText().toString());
        intent.putExtra("redPag", redPagBean);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

   /**
    * Runs an asynchronous POI keyword search with no type or city filter, asking for page `page`
    * with up to 10 results; the answer goes to onPoiSearched.
    */
   private void search(String address) {
        query = new PoiSearch.Query(address,"", "");
        query.setPageSize(10);// 设置每页最多返回多少条poiitem
        query.setPageNum(page);// 设置查询页码

        poiSearch = new PoiSearch(this, query);
        poiSearch.searchPOIAsyn();
        poiSearch.setOnPoiSearchListener(this);
    }

    /**
     * 输入提示
     */
    private void input(String text) {
        // Requests input tips for the typed text with a null city and city limiting on; results go
        // to onGetInputtips.
        InputtipsQuery inputquery = new InputtipsQuery(text, null);
        inputquery.setCityLimit(true);
        Inputtips inputTips = new Inputtips(this, inputquery);
        inputTips.setInputtipsListener(this);
        inputTips.requestInputtipsAsyn();
    }

    /**
     * Handles the one fix requested in initLocation. A failed fix (no place, no area code) is
     * reported as a failure.
     */
    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // Requires a fix with error code 0 and a non-empty area code, because that code is parsed
        // to a long for the bean.
        if (aMapLocation != null && aMapLocation.getErrorCode() == 0 && !TextUtils.isEmpty(aMapLocation.getAdCode())) {
            String address = aMapLocation.getAddress();
            double latitude = aMapLocation.getLatitude();//获取纬度
            double longitude = aMapLocation.getLongitude();//获取经度
            String adCode = aMapLocation.getAdCode();
            long lCode = Long.parseLong(adCode);
            Log.i("<<precise locate>","<address>"+address+"<lat>"+latitude+"<lng>"+longitude);

            setMarkerOptions(address,latitude,longitude,lCode);

            // The request was already single-shot; stopping it here ends the client's work as soon
            // as a valid fix arrives.
            mlocationClient.stopLocation();

            DialogFragmentHelper.dismissDialog();
        }else {
            // The progress dialog is closed on failure as well, so a failed fix leaves only the
            // toast.
            DialogFragmentHelper.dismissDialog();
            TipsUtils.showToast(this,getResources().getString(R.string.locate_wrong));
            Log.i("<<PRECISE","locate defeat!!");
        }
    }

    /**
     * Only the first POI is used. Moving the camera ends in onCameraChangeFinish, which
     * reverse-geocodes the new centre and re-places the pin. With no results, or a failed search,
     * the camera stays put.
     */
    @Override
    public void onPoiSearched(PoiResult poiResult, int rCode) {
        // A result code of 1000 is success; anything else, or a null result, is ignored.
        if (rCode != 1000 || poiResult == null) {
            return;
        }
        ArrayList<PoiItem> pois = poiResult.getPois();
        if (pois.size() > 0) {

            double la = pois.get(0).getLatLonPoint().getLatitude();
            double lo = pois.get(0).getLatLonPoint().getLongitude();
            CameraPosition cameraPosition = new CameraPosition(new LatLng(la,lo),13,0,0);
            CameraUpdate mCameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition);
            aMap.moveCamera(mCameraUpdate);
        }
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {

    }


    /**
     * Sole writer of the bean's position fields. Any earlier pin is removed first, so at most one
     * pin exists. The pin is then moved to screen pixels, so it stays at a fixed point while the
     * map slides under it. Example: on a 1080×1920 display the pin sits at x = 540, y = 960 − 380
     * = 580.
     */
    private void setMarkerOptions(String name, double latitude, double longitude,long areaCode) {

        redPagBean.setMatchLat(latitude);
        redPagBean.setMatchLng(longitude);
        redPagBean.setMatchAddress(name);
        redPagBean.setMatchArea(areaCode);

       if (mGPSMarker != null) {
           mGPSMarker.remove();
       }
       WindowManager wm = this.getWindowManager();
       int width = wm.getDefaultDisplay().getWidth()/2;
       int height = wm.getDefaultDisplay().getHeight()/2-380;

       markOptions = new MarkerOptions();
       markOptions.draggable(false);
       LatLng latLng = new LatLng(latitude, longitude);
       markOptions
               .icon(BitmapDescriptorFactory.fromResource(R.mipmap.locate_red_pin))  //加载自定义的图片资源
               .anchor(0.5f, 1.4f);  //锚点：横向居中，纵向位于图片底部以下

       // The marker is given its geographic position, title and info window, after which
       // setPositionByPixels below decides where it is drawn.
       mGPSMarker = aMap.addMarker(markOptions);
       mGPSMarker.setPosition(latLng);
       mGPSMarker.setTitle(name);
       mGPSMarker.setSnippet("");
       // 固定在屏幕水平中央、垂直中心上方380像素处
       mGPSMarker.setPositionByPixels(width, height);


       mGPSMarker.showInfoWindow();
       mMap.invalidate();
    }

    /**
     * Every tip string is its district followed by its name. A non-1000 code leaves the list
     * empty, but the adapter is still refreshed.
     */
    @Override
    public void onGetInputtips(List<Tip> list, int rCode) {

        positionList.clear();
        if (rCode == 1000) {
            for (Tip tip : list) {
                positionList.add(tip.getDistrict() + tip.getName());
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Each keystroke clears the list and sends a new tip request, so the list shows whichever
     * response comes back last.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        positionList.clear();
        adapter.notifyDataSetChanged();
        input(s.toString());
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Setting the text fires onTextChanged again, which requests tips for the chosen entry.
        // The cursor is then moved to the end of the text.
        searchInput.setText(positionList.get(position));
        //设置光标
        searchInput.setSelection(searchInput.getText().toString().length());
    }

    /**
     * Only tracks the centre during a drag; geocoding waits for onCameraChangeFinish.
     */
    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        mLatLng = cameraPosition.target;
    }

    /**
     * False until the first camera move finishes, which makes that move skip reverse geocoding.
     */
    private boolean isOnce = false;
    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        mLatLng = cameraPosition.target;
        double latitude =mLatLng.latitude;
        double longitude = mLatLng.longitude;
        Log.i("<<precise latitude",""+latitude+"nu"+longitude);
        // 首次镜头移动不做逆地理编码
        if(isOnce) {
               getAddress(mLatLng);
        }
        // The flag is set after the check, so the first finish never geocodes and every later
        // finish does.
        isOnce = true;
    }

    /**
     * Reverse-geocodes the point within a 500 m radius using the AMAP coordinate system; the
     * answer arrives in onRegeocodeSearched.
     */
    public void getAddress(LatLng latLng) {
        LatLonPoint latLonPoint = new LatLonPoint(latLng.latitude, latLng.longitude);
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 500,
                GeocodeSearch.AMAP);
        geocoderSearch.getFromLocationAsyn(query);
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {

        // Non-1000 codes and empty results (no address or no area code) leave the pin and bean
        // unchanged.
        if (rCode == 1000) {
            if (regeocodeResult != null && regeocodeResult.getRegeocodeAddress() != null
                    && regeocodeResult.getRegeocodeAddress().getFormatAddress() != null
                    && !TextUtils.isEmpty(regeocodeResult.getRegeocodeAddress().getAdCode())) {

               String addressName=regeocodeResult.getRegeocodeAddress().getFormatAddress();
                String adCode = regeocodeResult.getRegeocodeAddress().getAdCode();
                long lAdCode = Long.parseLong(adCode);
                Log.i("<<precise regeo>","<addressName>"+addressName+"<dd>"+lAdCode);

                // Uses mLatLng as it is when the answer arrives, so a drag that is still going on
                // can move the stored point away from the point that was geocoded.
                setMarkerOptions(addressName,mLatLng.latitude,mLatLng.longitude,lAdCode);
            }
        }
    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

    }

    /**
     * Only RESULT_OK from the interest screen is handled: the "interest" value goes into the bean,
     * and "showName" is shown in the interests field.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(resultCode == RESULT_OK){
            switch (requestCode){
                case INTEREST_CODE:
                    String interest = data.getStringExtra("interest");
                    String name = data.getStringExtra("showName");
                    redPagBean.setMatchInterest(interest);
                    interests.setText(name);
                    break;
            }
        }
    }
}
