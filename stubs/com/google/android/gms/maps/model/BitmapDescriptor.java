/*
 * Plain stand-in for Google Maps Android API v2's BitmapDescriptor: the drawable resource of a marker icon.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

	final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
