// Stand-in for the AMap 3D map SDK MyLocationStyle.
package com.amap.api.maps.model;

public class MyLocationStyle {

    /** Shows the place without moving the map. */
    public static final int LOCATION_TYPE_SHOW = 0;
    /** Locates once and centres the map there. */
    public static final int LOCATION_TYPE_LOCATE = 1;

    private int type = LOCATION_TYPE_LOCATE;

    public MyLocationStyle myLocationType(int type) {
        this.type = type;
        return this;
    }

    public int getMyLocationType() {
        return type;
    }

    /** The stand-in map draws no location dot, so icon and visibility change nothing. */
    public MyLocationStyle myLocationIcon(BitmapDescriptor icon) {
        return this;
    }

    public MyLocationStyle showMyLocation(boolean show) {
        return this;
    }
}
