// Stand-in for Play services Maps' com.google.android.gms.maps.model.LatLng (play-services-maps
// 8.x is not served by any registry): a latitude/longitude pair in degrees.
package com.google.android.gms.maps.model;

public final class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
