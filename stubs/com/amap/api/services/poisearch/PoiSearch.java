// Stand-in for the AMap search SDK PoiSearch: keyword search over the places in places.json.
package com.amap.api.services.poisearch;

import android.content.Context;

import com.amap.api.Places;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {

    public interface OnPoiSearchListener {

        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    public static class Query {

        private final String keyword;
        private final String city;
        private int pageSize = 20;
        private int pageNum;

        /** The category (ctgr) is not used: the places have none. */
        public Query(String keyword, String ctgr, String city) {
            this.keyword = keyword;
            this.city = city;
        }

        public void setPageSize(int size) {
            pageSize = size;
        }

        /** Pages count from 0. */
        public void setPageNum(int num) {
            pageNum = num;
        }
    }

    private final Query query;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    /** Answers on the main thread with code 1000. */
    public void searchPOIAsyn() {
        // Matching runs on the calling thread and only the callback is posted, unlike the SDK,
        // which queries its server in the background.
        List<JSONObject> found = Places.match(query.keyword, query.city);
        final ArrayList<PoiItem> page = new ArrayList<>();
        for (int i = query.pageNum * query.pageSize; i < found.size() && page.size() < query.pageSize; i++) {
            JSONObject p = found.get(i);
            // Item ids here are match indices, not server place ids.
            page.add(new PoiItem(String.valueOf(i), new LatLonPoint(p.optDouble("lat"), p.optDouble("lng")), p.optString("name"), p.optString("address")));
        }
        Places.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onPoiSearched(new PoiResult(page), 1000);
                }
            }
        });
    }
}
