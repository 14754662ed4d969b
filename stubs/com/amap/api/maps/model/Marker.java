// Stand-in for the AMap 3D map SDK Marker: a pin kept by its map.
package com.amap.api.maps.model;

import java.util.List;

public class Marker {

    private final List<Marker> owner;
    private LatLng position;
    private String title;

    /** Made by AMap.addMarker; owner is the map's marker list. */
    public Marker(List<Marker> owner, MarkerOptions options) {
        this.owner = owner;
        position = options.position;
        title = options.title;
    }

    public void remove() {
        owner.remove(this);
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    /** The stand-in map draws nothing: snippet, screen pinning and info window change nothing. */
    public void setSnippet(String snippet) {
    }

    public void setPositionByPixels(int x, int y) {
    }

    public void showInfoWindow() {
    }
}
