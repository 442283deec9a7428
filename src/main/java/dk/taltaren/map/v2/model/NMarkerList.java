package dk.taltaren.map.v2.model;

import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;

/**
 * The markers put on a map, to find one's own marker again from the map's marker.
 */
public class NMarkerList {

	private final ArrayList<NMarkerV2> items = new ArrayList<NMarkerV2>();

	public void addItem(NMarkerV2 item) {
		items.add(item);
	}

	/** The first item that is the given marker, or null. */
	public NMarkerV2 getMarker(Marker marker) {
		for (NMarkerV2 item : items)
			if (item.compareTo(marker))
				return item;
		return null;
	}
}
