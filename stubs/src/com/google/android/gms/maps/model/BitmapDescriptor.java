// Stand-in for Play services Maps' com.google.android.gms.maps.model.BitmapDescriptor
// (play-services-maps 8.x is not served by any registry): a marker icon, here the default pin in
// a hue.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    final float hue;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }
}
