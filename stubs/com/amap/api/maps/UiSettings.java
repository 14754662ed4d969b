// Stand-in for the AMap 3D map SDK UiSettings (the stand-in map draws no controls).
package com.amap.api.maps;

public class UiSettings {

    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
