/*
 * Plain stand-in for Google Maps Android API v2's UiSettings: it keeps the switches the app sets.
 */
package com.google.android.gms.maps;

public class UiSettings {

	private boolean zoomControlsEnabled = true, myLocationButtonEnabled = true, compassEnabled = true;

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControlsEnabled = enabled;
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
		myLocationButtonEnabled = enabled;
	}

	public void setCompassEnabled(boolean enabled) {
		compassEnabled = enabled;
	}
}
