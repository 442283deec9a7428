/*
 * Plain stand-in for Google Maps Android API v2's MarkerOptions: what a marker is to show.
 */
package com.google.android.gms.maps.model;

/**
 * Unlike Google Maps' MarkerOptions, only position, title and snippet can be read back; other
 * options are stored unread.
 */
public final class MarkerOptions {

	private LatLng position;
	private String title, snippet;
	private BitmapDescriptor icon;
	private boolean draggable, visible = true;
	private float anchorU = 0.5f, anchorV = 1f;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	public MarkerOptions snippet(String snippet) {
		this.snippet = snippet;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	public MarkerOptions draggable(boolean draggable) {
		this.draggable = draggable;
		return this;
	}

	public MarkerOptions anchor(float u, float v) {
		anchorU = u;
		anchorV = v;
		return this;
	}

	public MarkerOptions visible(boolean visible) {
		this.visible = visible;
		return this;
	}

	public LatLng getPosition() {
		return position;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}
}
