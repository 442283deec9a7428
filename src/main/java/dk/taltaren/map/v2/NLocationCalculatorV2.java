package dk.taltaren.map.v2;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

/**
 * Positions and distances for Google Maps v2.
 */
public class NLocationCalculatorV2 {

	public static LatLng toLatLng(double latitude, double longitude) {
		return new LatLng(latitude, longitude);
	}

	/** The distance in metres; 0 when either position is unknown. */
	public static double getDistanceBetweenLatLngs(LatLng from, LatLng to) {
		if (from == null || to == null)
			return 0;
		float[] results = new float[1];
		Location.distanceBetween(from.latitude, from.longitude, to.latitude, to.longitude, results);
		return results[0];
	}
}
