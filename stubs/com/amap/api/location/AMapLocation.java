// Stand-in for the AMap location SDK AMapLocation: a fix at one of the places in places.json.
package com.amap.api.location;

import android.location.Location;

import org.json.JSONObject;

public class AMapLocation extends Location {

    private final JSONObject place;
    private final boolean withAddress;

    /** A null place: no fix. */
    AMapLocation(JSONObject place, boolean withAddress) {
        super("lbs");
        this.place = place == null ? new JSONObject() : place;
        this.withAddress = withAddress;
        setLatitude(this.place.optDouble("lat", 0));
        setLongitude(this.place.optDouble("lng", 0));
    }

    /** 0 = located, 12 = no fix (location off). */
    public int getErrorCode() {
        return place.length() == 0 ? 12 : 0;
    }

    public String getAddress() {
        return withAddress ? place.optString("address") : "";
    }

    public String getAdCode() {
        return withAddress ? place.optString("adCode") : "";
    }
}
