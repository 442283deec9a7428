package dk.taltaren.map.v2.model;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * A map marker of one's own, built like MarkerOptions, that can tell whether a marker on the map is its own.
 */
public abstract class NMarkerV2 {

	/** True when the marker on the map is the one made from this. */
	public abstract boolean compareTo(Marker marker);

	public abstract NMarkerV2 position(LatLng position);

	public abstract NMarkerV2 title(String title);

	public abstract NMarkerV2 snippet(String snippet);

	public abstract NMarkerV2 draggable(boolean draggable);

	public abstract NMarkerV2 anchor(float u, float v);

	public abstract NMarkerV2 visible(boolean visible);

	public abstract NMarkerV2 icon(BitmapDescriptor icon);

	public abstract String getTitle();

	public abstract String getSnippet();

	public abstract LatLng getPosition();

	public abstract String getId();

	public abstract void setId(String id);

	public abstract MarkerOptions getOptions();

	public abstract Marker getMarker();

	public abstract void setMarker(Marker marker);
}
