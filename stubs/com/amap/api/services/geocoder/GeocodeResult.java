// Stand-in for the AMap search SDK GeocodeResult (forward geocoding is not used by the app).
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
