/*
 * Type built from a current LatLng, a pin LatLng and a float distance.
 */
package com.dalnoria.social.wizzluck.ui;

import com.google.android.gms.maps.model.LatLng;

public class PinGLObject {

	public PinGLObject(LatLng currentPosition, LatLng pinPosition, float distance) {
	}

}
