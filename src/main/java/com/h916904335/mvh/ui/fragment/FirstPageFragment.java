/*
 * Locates the user once through the AMap client, stores the place in the local contact row with id
 * 1 and, for a signed-in user, fetches and lists red packets near that place. The location
 * callback fills addressCode, lat and lng, which getNearRed needs. The list is fetched again
 * whenever the fragment is shown or resumed. Tapping a row stores it in chosen and opens the grab
 * dialog; the dialog's grab button is handled in viewsClick, which starts RobRedActivity with that
 * packet's id and type.
 */
package com.h916904335.mvh.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.h916904335.mvh.R;
import com.h916904335.mvh.bean.RequestBean;
import com.h916904335.mvh.dao.DBAdapter;
import com.h916904335.mvh.helper.ApiHelper;
import com.h916904335.mvh.helper.DialogFragmentHelper;
import com.h916904335.mvh.ui.BaseFragment;
import com.h916904335.mvh.ui.activity.RedpagActivity;
import com.h916904335.mvh.ui.activity.RobRedActivity;
import com.h916904335.mvh.utils.JsonUtils;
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
 * 首页: locates the user once, keeps the place in contact row 1 and lists the red packets near it.
 * A tap opens the grab dialog; its button opens RobRedActivity.
 */
public class FirstPageFragment extends BaseFragment implements AMapLocationListener {

    private TextView sendRed, address, noData;
    private ListView redList;
    /**
     * This is the adapter's backing list. Each successful reply replaces it in full, and both the
     * adapter and the item click read from it.
     */
    private List<JSONObject> reds = new ArrayList<>();
    private NearRedAdapter adapter;
    private AMapLocationClient locationClient;
    /**
     * A value of 0 means no usable location yet; getNearRed does nothing while it stays 0.
     */
    private int addressCode = 0;
    private double lat, lng;
    // the packet whose grab dialog is open
    private JSONObject chosen;

    @Override
    public int getLayoutID() {
        return R.layout.fragment_first_page;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        sendRed = (TextView) findView(R.id.fragment_first_tv_sendRed);
        address = (TextView) findView(R.id.fragment_first_tv_address);
        noData = (TextView) findView(R.id.fragment_first_tv_noData);
        redList = (ListView) findView(R.id.fragment_first_lv_redList);
        adapter = new NearRedAdapter();
        redList.setAdapter(adapter);
    }

    @Override
    public void registerListener() {
        setOnclick(sendRed);
        redList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The ListView has no header views here, so position indexes reds directly.
                chosen = reds.get(position);
                DialogFragmentHelper.showRobRedDialog(getFragmentManager(), chosen.optString("name"),
                        chosen.optString("headPortrait"), chosen.optInt("type"), true, FirstPageFragment.this);
            }
        });
    }

    @Override
    public void initData() {
        locationClient = new AMapLocationClient(getActivity().getApplicationContext());
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // Only one fix is taken for each startLocation call. setNeedAddress asks for reverse
        // geocoding, which fills the address text and area code read in the callback.
        option.setOnceLocation(true);
        option.setNeedAddress(true);
        locationClient.setLocationOption(option);
        locationClient.setLocationListener(this);
        locationClient.startLocation();
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        // A failed fix, or one without an area code, leaves the stored place and the list
        // untouched and only shows the locate-failed text.
        if (location == null || location.getErrorCode() != 0 || TextUtils.isEmpty(location.getAdCode())) {
            address.setText(getString(R.string.locate_wrong));
            return;
        }
        // The area code arrives as digit text; once parsed into an int it becomes the addressCode
        // sent to the server.
        addressCode = Integer.parseInt(location.getAdCode());
        lat = location.getLatitude();
        lng = location.getLongitude();
        address.setText(location.getAddress());
        DBAdapter db = new DBAdapter(getActivity());
        db.open();
        // Writes the place into contact row 1; only the place fields carry real values in this
        // call.
        db.updateContact(1, null, addressCode, location.getAddress(), lat, lng, 0, null, null, null, 0);
        db.close();
        getNearRed();
    }

    // Only for a signed-in user with a known place; otherwise a 1111 reply would loop through authOut.
    private void getNearRed() {
        boolean isLogin = getActivity().getSharedPreferences("data", Context.MODE_PRIVATE).getBoolean("isLogin", false);
        String token = getActivity().getSharedPreferences("wanmi", Context.MODE_PRIVATE).getString("_token", null);
        // Before the first fix addressCode is 0, so a call from onResume returns here without
        // sending a request.
        if (addressCode == 0 || !isLogin || token == null) {
            return;
        }
        RequestBean nearReq = new RequestBean(getActivity(), 3);
        nearReq.setAddressCode(addressCode);
        nearReq.setLat(lat);
        nearReq.setLng(lng);
        // The request bean is serialised to JSON and encrypted, and the server receives it as
        // apiVo next to the raw token.
        String encrypt = Tools.encrypt(JsonUtils.JsonToString(nearReq));
        OkHttpUtils.post().url(ApiHelper.getNearRed())
                .addParams("apiVo", encrypt)
                .addParams("_token", token)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Log.i("<<<first", "<ERROR>" + e.getMessage());
                        // The reply can arrive after the fragment is detached, when getActivity is
                        // null; such replies are dropped.
                        if (getActivity() != null) {
                            TipsUtils.showToast(getActivity());
                        }
                    }

                    @Override
                    public void onResponse(String response) {
                        if (getActivity() != null) {
                            parseNearRed(response);
                        }
                    }
                });
    }

    private void parseNearRed(String response) {
        try {
            JSONObject object = new JSONObject(response);
            // Status 1000 means success, 1111 means a rejected session that goes to authOut, and
            // any other status carries a message that is shown as a toast.
            if (object.getInt("status") == 1000) {
                JSONArray data = object.getJSONArray("data");
                // Clearing first makes each reply replace the list rather than extend it, so
                // repeated refreshes from onResume add no duplicates.
                reds.clear();
                for (int i = 0; i < data.length(); i++) {
                    reds.add(data.getJSONObject(i));
                }
                adapter.notifyDataSetChanged();
                // An empty data array shows the no-data text instead of a blank list.
                noData.setVisibility(reds.size() == 0 ? View.VISIBLE : View.GONE);
            } else if (object.getInt("status") == 1111) {
                authOut();
            } else {
                TipsUtils.showToast(getActivity(), object.getString("message"));
            }
        } catch (JSONException e) {
            // A malformed reply is only logged, and the previous list stays on screen.
            e.printStackTrace();
        }
    }

    @Override
    public void viewsClick(View view) {
        switch (view.getId()) {
            case R.id.fragment_first_tv_sendRed:
                startActivity(new Intent(getActivity(), RedpagActivity.class));
                break;
            case R.id.dialog_rob_red_rob:
                DialogFragmentHelper.dismissDialog();
                Intent rob = new Intent(getActivity(), RobRedActivity.class);
                // chosen was set by the row tap that opened this dialog. Its id and type are read
                // with optInt, so a missing field is sent as 0.
                rob.putExtra("redId", chosen.optInt("id"));
                rob.putExtra("redType", chosen.optInt("type"));
                rob.putExtra("from", "firstpage");
                startActivity(rob);
                break;
            default:
                break;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // With show/hide switching, onResume does not run on a tab change, so the list is
            // refreshed here when the tab becomes visible.
            getNearRed();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // back from a grab or a login: the list may have changed
        if (!isHidden()) {
            getNearRed();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (locationClient != null) {
            // Stops and frees the location client created in initData.
            locationClient.onDestroy();
        }
    }

    private class NearRedAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return reds.size();
        }

        @Override
        public Object getItem(int position) {
            return reds.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Rows are recycled: convertView is inflated only when it is null, and every field
                // below is set again for each position, so no value from a previous row remains.
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_near_red, parent, false);
            }
            JSONObject red = reds.get(position);
            ImageView head = convertView.findViewById(R.id.item_near_iv_head);
            TextView name = convertView.findViewById(R.id.item_near_tv_name);
            TextView kind = convertView.findViewById(R.id.item_near_tv_kind);
            name.setText(red.optString("name"));
            // type: 0 common, 1 gold, 2 silver
            int type = red.optInt("type");
            // For example, type 2 shows send_silver_you. Any value other than 1 or 2, including a
            // missing type read as 0, shows the common text.
            kind.setText(getString(type == 1 ? R.string.send_gold_you
                    : type == 2 ? R.string.send_silver_you : R.string.send_common_you));
            RequestOptions options = new RequestOptions().circleCrop()
                    .placeholder(R.mipmap.mine_my_head).error(R.mipmap.mine_my_head);
            Glide.with(parent.getContext()).load(red.optString("headPortrait")).apply(options).into(head);
            return convertView;
        }
    }
}
