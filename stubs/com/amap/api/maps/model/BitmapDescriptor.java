// Stand-in for the AMap 3D map SDK BitmapDescriptor: an icon (the stand-in map draws none).
package com.amap.api.maps.model;

public class BitmapDescriptor {
}
