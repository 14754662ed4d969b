// Stand-in for the AMap search SDK GeocodeSearch: reverse geocoding to the nearest place in places.json.
package com.amap.api.services.geocoder;

import android.content.Context;

import com.amap.api.Places;

import org.json.JSONObject;

public class GeocodeSearch {

    public static final String AMAP = "autonavi";

    public interface OnGeocodeSearchListener {

        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    /** Answers on the main thread with code 1000: the nearest place's address and name, and its adCode. */
    public void getFromLocationAsyn(RegeocodeQuery query) {
        JSONObject p = Places.nearest(query.point.getLatitude(), query.point.getLongitude());
        final RegeocodeResult result = new RegeocodeResult(
                new RegeocodeAddress(p.optString("address") + p.optString("name"), p.optString("adCode")));
        Places.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRegeocodeSearched(result, 1000);
                }
            }
        });
    }
}
