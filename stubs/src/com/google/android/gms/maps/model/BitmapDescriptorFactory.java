// Stand-in for Play services Maps' com.google.android.gms.maps.model.BitmapDescriptorFactory
// (play-services-maps 8.x is not served by any registry): makes the default pin in a hue.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor defaultMarker(float hue) {
        if (hue < 0 || hue >= 360) {
            throw new IllegalArgumentException("Hue must be in [0, 360)");
        }
        return new BitmapDescriptor(hue);
    }
}
