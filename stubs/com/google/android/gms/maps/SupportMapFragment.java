/*
 * Plain stand-in for Google Maps Android API v2's SupportMapFragment (Google Play services and its map
 * renderer can't run here): the fragment shows an empty view and hands out one GoogleMap stand-in.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {

	private GoogleMap map;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return new FrameLayout(getActivity());
	}

	public GoogleMap getMap() {
		if (map == null && getActivity() != null)
			map = new GoogleMap(getActivity());
		return map;
	}
}
