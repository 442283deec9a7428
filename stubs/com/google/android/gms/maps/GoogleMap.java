/*
 * Plain stand-in for Google Maps Android API v2's GoogleMap (the map renderer can't run here). It keeps the
 * markers and the camera, and while my-location is enabled it reports the device's last known location and
 * later fixes from LocationManager to its OnMyLocationChangeListener. getMarkers() and clickMarker() let the
 * host see what would be drawn and tap a marker.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

	public interface OnMyLocationChangeListener {
		void onMyLocationChange(Location location);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	private final LocationManager locationManager;
	private final UiSettings uiSettings = new UiSettings();
	private final ArrayList<Marker> markers = new ArrayList<Marker>();
	private CameraPosition cameraPosition = new CameraPosition.Builder().build();
	private OnMyLocationChangeListener myLocationListener;
	private OnMarkerClickListener markerClickListener;
	private boolean myLocationEnabled;

	private final LocationListener locationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			if (myLocationListener != null)
				myLocationListener.onMyLocationChange(location);
		}
	};

	GoogleMap(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
		myLocationListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void setMyLocationEnabled(boolean enabled) {
		locationManager.removeUpdates(locationListener);
		myLocationEnabled = enabled;
		if (!enabled)
			return;
		Location last = null;
		for (String provider : locationManager.getProviders(true)) {
			try {
				locationManager.requestLocationUpdates(provider, 1000, 0, locationListener, Looper.getMainLooper());
				Location known = locationManager.getLastKnownLocation(provider);
				if (known != null && (last == null || known.getTime() > last.getTime()))
					last = known;
			} catch (SecurityException e) {
				// no permission for this provider
			}
		}
		final Location lastKnown = last;
		if (lastKnown != null)
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					if (myLocationEnabled)
						locationListener.onLocationChanged(lastKnown);
				}
			});
	}

	public void animateCamera(CameraUpdate update) {
		cameraPosition = update.apply(cameraPosition);
	}

	public CameraPosition getCameraPosition() {
		return cameraPosition;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		markers.add(marker);
		return marker;
	}

	public void clear() {
		markers.clear();
	}

	/** The markers on the map. */
	public List<Marker> getMarkers() {
		return new ArrayList<Marker>(markers);
	}

	/** A tap on the marker: the click listener gets it. */
	public boolean clickMarker(Marker marker) {
		return markerClickListener != null && markerClickListener.onMarkerClick(marker);
	}
}
