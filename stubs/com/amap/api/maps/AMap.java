// Stand-in for the AMap 3D map SDK AMap: keeps the camera and the markers and reports camera moves.
package com.amap.api.maps;

import com.amap.api.Places;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class AMap {

    public interface OnCameraChangeListener {

        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    private CameraPosition camera = new CameraPosition(new LatLng(39.908823, 116.39747), 10, 0, 0);
    private final List<Marker> markers = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private MyLocationStyle myLocationStyle;
    private OnCameraChangeListener cameraListener;
    private boolean settling;

    AMap() {
    }

    /** Moves at once; the listener hears of it later on the main thread, once for moves made together. */
    public void moveCamera(CameraUpdate update) {
        camera = update.apply(camera);
        if (settling) {
            return;
        }
        settling = true;
        Places.post(new Runnable() {
            @Override
            public void run() {
                settling = false;
                if (cameraListener != null) {
                    cameraListener.onCameraChange(camera);
                    cameraListener.onCameraChangeFinish(camera);
                }
            }
        });
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(markers, options);
        markers.add(marker);
        return marker;
    }

    public List<Marker> getMapScreenMarkers() {
        return new ArrayList<>(markers);
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraListener = listener;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMyLocationStyle(MyLocationStyle style) {
        myLocationStyle = style;
    }

    /** The location layer centres the map on the device's place, except in the show-only style. */
    public void setMyLocationEnabled(boolean enabled) {
        if (enabled && (myLocationStyle == null
                || myLocationStyle.getMyLocationType() != MyLocationStyle.LOCATION_TYPE_SHOW)) {
            JSONObject p = Places.current();
            moveCamera(CameraUpdateFactory.newLatLng(new LatLng(p.optDouble("lat"), p.optDouble("lng"))));
        }
    }
}
