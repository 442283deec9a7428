/*
 * Map marker model that gathers its settings in a MarkerOptions through chainable setters that
 * return this. Alongside the options it keeps a document id, the Marker placed on the map once
 * setMarker is called, and a free-form data map. The two compareTo overloads test equality rather
 * than ordering. One compares against another CustomMarker by id, title and snippet, and the other
 * compares against a live Marker by title and exact position.
 */
package dk.veldetec.bilen_privat.repairshops;

import android.text.TextUtils;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import dk.taltaren.map.v2.model.NMarkerV2;

import java.util.HashMap;

public class CustomMarker extends NMarkerV2 {

	/**
	 * Empty until setId is called. compareTo(CustomMarker) compares it with equals, so two markers
	 * that were never given an id match on id.
	 */
	private String docId = "";
	/**
	 * Null until setMarker links the marker that was placed on the map.
	 */
	private Marker mMarker = null;
	/**
	 * Holds arbitrary per-marker data. setDataHashMap replaces the whole map rather than merging
	 * into it.
	 */
	private HashMap<Object, Object> dataHashMap = new HashMap<Object, Object>();
	private MarkerOptions mMarkerOptions;

	public CustomMarker(MarkerOptions options) {
		mMarkerOptions = options;
	}

	public CustomMarker() {
		mMarkerOptions = new MarkerOptions();
	}

	public boolean compareTo(CustomMarker options) {
		// TextUtils.equals treats two null titles, or two null snippets, as equal.
		return getId().equals(options.getId()) && TextUtils.equals(mMarkerOptions.getTitle(), options.getTitle()) && TextUtils.equals(mMarkerOptions.getSnippet(), options.getSnippet());

	}

	@Override
	public boolean compareTo(Marker marker) {
		// A null title on either side skips the title check, so only the position decides the
		// result.
		if (mMarkerOptions != null && marker != null && (mMarkerOptions.getTitle() == null || marker.getTitle() == null || mMarkerOptions.getTitle().equals(marker.getTitle()))) {

			double latDiff = Math.abs(mMarkerOptions.getPosition().latitude - marker.getPosition().latitude);
			double lngDiff = Math.abs(mMarkerOptions.getPosition().longitude - marker.getPosition().longitude);

			// Positions must match exactly. For example, latitudes 55.6761 and 55.67611 differ by
			// 0.00001, so the result is false.
			if (latDiff > 0 || lngDiff > 0)
				return false;
			else
				return true;

		}

		return false;
	}

	@Override
	public CustomMarker position(LatLng position) {
		mMarkerOptions.position(position);

		return this;
	}

	@Override
	public CustomMarker title(String title) {
		mMarkerOptions.title(title);

		return this;
	}

	@Override
	public CustomMarker snippet(String snippet) {
		mMarkerOptions.snippet(snippet);

		return this;
	}

	@Override
	public CustomMarker draggable(boolean draggable) {
		mMarkerOptions.draggable(draggable);

		return this;
	}

	@Override
	public CustomMarker anchor(float x, float y) {
		mMarkerOptions.anchor(x, y);

		return this;
	}

	@Override
	public CustomMarker visible(boolean visible) {
		mMarkerOptions.visible(visible);

		return this;
	}

	@Override
	public String getTitle() {
		return mMarkerOptions.getTitle();
	}

	@Override
	public String getSnippet() {
		return mMarkerOptions.getSnippet();
	}

	@Override
	public LatLng getPosition() {
		return mMarkerOptions.getPosition();
	}

	@Override
	public String getId() {
		return docId;
	}

	@Override
	public void setId(String id) {
		docId = id;
	}

	@Override
	public MarkerOptions getOptions() {
		return this.mMarkerOptions;
	}

	@Override
	public Marker getMarker() {
		return mMarker;
	}

	@Override
	public void setMarker(Marker marker) {
		this.mMarker = marker;
	}

	@Override
	public CustomMarker icon(BitmapDescriptor des) {
		mMarkerOptions.icon(des);
		return this;
	}

	public HashMap<Object, Object> getDataHashMap() {
		return dataHashMap;
	}

	public void setDataHashMap(HashMap<Object, Object> dataHashMap) {
		this.dataHashMap = dataHashMap;
	}
}
