/*
 * Plain stand-in for Google Maps Android API v2's CameraUpdate: a move of the camera to a position.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

	private final LatLng target;
	private final Float zoom;

	CameraUpdate(LatLng target, Float zoom) {
		this.target = target;
		this.zoom = zoom;
	}

	CameraPosition apply(CameraPosition current) {
		return new CameraPosition.Builder().target(target).zoom(zoom != null ? zoom : current.zoom).build();
	}
}
