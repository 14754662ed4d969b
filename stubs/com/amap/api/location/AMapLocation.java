// Stand-in for the AMap location SDK AMapLocation: a fix at one of the places in places.json.
package com.amap.api.location;

import android.location.Location;

import org.json.JSONObject;

public class AMapLocation extends Location {

    private final JSONObject place;
    private final boolean withAddress;

    AMapLocation(JSONObject place, boolean withAddress) {
        super("lbs");
        this.place = place;
        this.withAddress = withAddress;
        setLatitude(place.optDouble("lat"));
        setLongitude(place.optDouble("lng"));
    }

    /** 0 = located. */
    public int getErrorCode() {
        return 0;
    }

    public String getAddress() {
        return withAddress ? place.optString("address") : "";
    }

    public String getAdCode() {
        return withAddress ? place.optString("adCode") : "";
    }
}
