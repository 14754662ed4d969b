/*
 * Shows one place sent in a chat on a map, with a marker at zoom 17, and offers navigation through
 * an installed map app. viewsClick handles the title and button clicks as well as the rows of the
 * map chooser dialog, because that dialog gets this activity as its click listener. Each row
 * passes a key to MapUtil together with the stored coordinates and label. The MapView's lifecycle
 * calls are forwarded from the activity's own.
 */
package com.h916904335.mvh.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.h916904335.mvh.R;
import com.h916904335.mvh.helper.DialogFragmentHelper;
import com.h916904335.mvh.ui.BaseActivity;
import com.h916904335.mvh.utils.MapUtil;
import com.h916904335.mvh.utils.StatusBarCompat;
import com.h916904335.mvh.utils.TipsUtils;

import java.util.List;

/**
 * Shows a place sent in a chat (extras lat, lng, tag) on the map, and navigates there with an
 * installed map app.
 */
public class MapSelectActivity extends BaseActivity {

    private LinearLayout back;
    private TextView title;
    private TextView placeName;
    private Button navigate;
    private MapView mMap;
    private double lat;
    private double lng;
    private String tag;

    @Override
    public int getLayoutID() {
        return R.layout.activity_map_select;
    }

    @Override
    public void initViews() {
        StatusBarCompat.setStatusBarLightMode(this);
        back = findViewById(R.id.common_title_ll_leftView);
        title = findViewById(R.id.common_title_tv_title);
        placeName = findViewById(R.id.activity_map_tv_name);
        navigate = findViewById(R.id.activity_map_bt_navigate);
        mMap = findViewById(R.id.activity_map_mv_mMap);
        title.setText(getResources().getString(R.string.map_select_title));

        // Missing coordinates default to 0, so the marker is then placed at latitude 0, longitude
        // 0.
        lat = getIntent().getDoubleExtra("lat", 0);
        lng = getIntent().getDoubleExtra("lng", 0);
        tag = getIntent().getStringExtra("tag");
        // A missing tag becomes "", so neither the label nor the marker title is null.
        if (tag == null) {
            tag = "";
        }
        placeName.setText(tag);
    }

    @Override
    public void registerListener() {
        back.setOnClickListener(this);
        navigate.setOnClickListener(this);
    }

    @Override
    public void initData() {
        AMap aMap = mMap.getMap();
        LatLng latLng = new LatLng(lat, lng);
        // The zoom buttons are hidden. The camera jumps straight to the point at zoom 17, without
        // animation.
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17));
        aMap.addMarker(new MarkerOptions()
                .position(latLng)
                .title(tag)
                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.locate_red_pin)));
    }

    @Override
    public void viewsClick(View view) {
        switch (view.getId()) {
            case R.id.common_title_ll_leftView:
                finish();
                break;
            case R.id.activity_map_bt_navigate:
                List<String> maps = MapUtil.mapData(this);
                // mapData gives the installed map apps. With none, only a toast is shown and no
                // dialog opens.
                if (maps.isEmpty()) {
                    TipsUtils.showToast(this, getResources().getString(R.string.no_map_app));
                } else {
                    // The dialog rows come back to this method by their ids.
                    DialogFragmentHelper.showMapSelectDialog(getSupportFragmentManager(), true, maps, this);
                }
                break;
            // The keys are the ones MapUtil.mapData lists.
            case R.id.popup_map_tv_gaode:
                goNavigate("gaode");
                break;
            case R.id.popup_map_tv_baidu:
                goNavigate("baidu");
                break;
            case R.id.popup_map_tv_tecent:
                goNavigate("tecent");
                break;
            case R.id.popup_map_tv_cancel:
                DialogFragmentHelper.dismissDialog();
                break;
            default:
                break;
        }
    }

    private void goNavigate(String map) {
        // The chooser is closed before MapUtil is handed the destination and its label.
        DialogFragmentHelper.dismissDialog();
        MapUtil.onClickChange(lat, lng, map, this, tag);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // super.onCreate runs initViews, which assigns mMap, so this call must come after it.
        mMap.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each lifecycle call is passed on to the MapView, which needs them to draw, pause, keep
        // its state, and free its resources.
        mMap.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mMap.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMap.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mMap.onDestroy();
    }
}
