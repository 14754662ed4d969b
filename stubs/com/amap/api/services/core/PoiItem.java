// Stand-in for the AMap search SDK PoiItem: one place found.
package com.amap.api.services.core;

public class PoiItem {

    private final LatLonPoint point;

    public PoiItem(String id, LatLonPoint point, String title, String snippet) {
        this.point = point;
    }

    public LatLonPoint getLatLonPoint() {
        return point;
    }
}
