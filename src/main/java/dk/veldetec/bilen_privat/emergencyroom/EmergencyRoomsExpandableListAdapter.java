/*
 * Feeds an ExpandableListView with emergency rooms, one group per room showing its name and
 * distance from the user, and exactly one child row under it with address, opening hours and call
 * and route buttons. The adapter keeps its own copy of the distance-sorted list from App.data,
 * taken in the constructor and again on every notifyDataSetChanged, so the fragment refreshes rows
 * by calling that method. Distances are not stored; getGroupView computes them from App.myLocation
 * each time a group row is bound. Both row kinds reuse recycled views through an
 * ExpandableListItemViewHolder kept in the view tag, each filling only its own fields.
 */
package dk.veldetec.bilen_privat.emergencyroom;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import dk.taltaren.map.v2.NLocationCalculatorV2;
import dk.taltaren.utils.NLog;
import dk.veldetec.bilen_privat.App;
import dk.veldetec.bilen_privat.R;
import dk.veldetec.bilen_privat.util.model.EmergencyRoom;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

@SuppressLint("DefaultLocale")
public class EmergencyRoomsExpandableListAdapter extends BaseExpandableListAdapter {

	private final String TAG = EmergencyRoomsExpandableListAdapter.class.getSimpleName();
	/**
	 * Copy of the sorted list; all group and child lookups index into it, so positions follow the
	 * order App.data returned.
	 */
	private ArrayList<EmergencyRoom> emergencyRoomList;
	private LayoutInflater inflater;
	private Activity mActivity;

	public EmergencyRoomsExpandableListAdapter(Activity activity) {
		this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mActivity = activity;
		setList();
	}

	/**
	 * Copies the list into a new ArrayList so rows keep a fixed snapshot until the next refresh.
	 */
	private void setList() {
		emergencyRoomList = new ArrayList<EmergencyRoom>(App.data.getEmergencyRoomListSortedByDistance());
	}

	@Override
	public void notifyDataSetChanged() {
		// The snapshot must be renewed before super notifies the view, otherwise the list would
		// redraw stale or wrongly sized data.
		setList();
		super.notifyDataSetChanged();
	}

	@Override
	public EmergencyRoom getChild(int groupPosition, int childPosition) {
		// Since every group has a single child, childPosition is ignored and the child is the
		// group's own room.
		return emergencyRoomList.get(groupPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		// A view recycled by the list already carries its holder in its tag, so lookups and font
		// setup run only when a view is first inflated.
		View vi = convertView;
		ExpandableListItemViewHolder mViewHolder;
		if (vi == null) {

			mViewHolder = new ExpandableListItemViewHolder();
			vi = inflater.inflate(R.layout.list_item_expandable_menu_emergencyroom_child, null);

			mViewHolder.emergency_address = (TextView) vi.findViewById(R.id.emergency_child_adresse);
			mViewHolder.emergency_postcode = (TextView) vi.findViewById(R.id.emergency_child_postnr);
			mViewHolder.emergency_city = (TextView) vi.findViewById(R.id.emergency_child_city);

			mViewHolder.emergency_opening = (TextView) vi.findViewById(R.id.emergency_child_open);
			mViewHolder.emergency_openinghours = (TextView) vi.findViewById(R.id.emergency_child_openinghours);

			mViewHolder.emergency_call = (Button) vi.findViewById(R.id.emergency__child_room_call);
			mViewHolder.emergency_route = (Button) vi.findViewById(R.id.emergency_child_findit);
			App.setFont('r', mViewHolder.emergency_address, mViewHolder.emergency_call, mViewHolder.emergency_opening,
					mViewHolder.emergency_openinghours, mViewHolder.emergency_parent_header,
					mViewHolder.emergency_postcode, mViewHolder.emergency_route);

			vi.setTag(mViewHolder);
		} else
			mViewHolder = (ExpandableListItemViewHolder) vi.getTag();

		mViewHolder.emergency_address.setText(getGroup(groupPosition).getAddress());
		mViewHolder.emergency_call.setText(App.data.translation.callDialogTitle);
		mViewHolder.emergency_opening.setText(App.data.translation.emergencyRoomPageOpeningHours);
		mViewHolder.emergency_openinghours.setText(getGroup(groupPosition).getOpeningHours());

		mViewHolder.emergency_postcode.setText(getGroup(groupPosition).getPostcode());
		mViewHolder.emergency_city.setText(getGroup(groupPosition).getCity());
		mViewHolder.emergency_route.setText(App.data.translation.emergencyRoomFindRoute);

		// Listeners are set again on every bind because a recycled row may now show a different
		// room; the final groupPosition ties each click to this bind's room.
		mViewHolder.emergency_call.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				App.callNumber(mActivity, emergencyRoomList.get(groupPosition).getPhoneNumber());
			}
		});
		mViewHolder.emergency_route.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses the current App.myLocation at click time as the start point and the room's
				// coordinates as the destination.
				showLocationInGoogleMaps(mActivity, App.myLocation.getLocation().getLatitude(), App.myLocation
						.getLocation().getLongitude(), getGroup(groupPosition).getLatitude(), getGroup(groupPosition)
						.getLongitude());
			}
		});

		return vi;
	}
	
	/**
	 * Builds a Google Maps directions URL from start to destination with walking mode and opens it
	 * through mActivity; any exception, such as no app to handle the intent, is logged rather than
	 * thrown.
	 */
	public void showLocationInGoogleMaps(Context mContext , double fromLat, double fromLng, double toLat,
			double toLng) {
		try {
			mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?" + "saddr="
					+ fromLat + "," + fromLng + "&" + "daddr=" + toLat + "," + toLng + "&" + "dirflg=w")));
		} catch (Exception e) {
			NLog.e(TAG + " onGetDirections", e);
		}
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		View vi = convertView;
		ExpandableListItemViewHolder mViewHolder;
		if (vi == null) {
			mViewHolder = new ExpandableListItemViewHolder();
			vi = inflater.inflate(R.layout.list_item_expandable_menu_emergencyroom_parent, null);

			mViewHolder.emergency_parent_header = (TextView) vi.findViewById(R.id.emergency_parent_title_tv);
			mViewHolder.emergency_parent_distance = (TextView) vi.findViewById(R.id.emergency_parent_distance_tv);
			mViewHolder.emergency_parent_indicator = (ImageView) vi.findViewById(R.id.emergency_parent_indicator_iv);

			App.setFont('r', mViewHolder.emergency_parent_header, mViewHolder.emergency_parent_distance);

			vi.setTag(mViewHolder);
		} else
			mViewHolder = (ExpandableListItemViewHolder) vi.getTag();

		// The up arrow shows only for an expanded group that has children; since getChildrenCount
		// is always 1, this follows isExpanded alone.
		if (isExpanded && getChildrenCount(groupPosition) > 0)
			mViewHolder.emergency_parent_indicator.setImageResource(R.drawable.img_arrow_up);
		else
			mViewHolder.emergency_parent_indicator.setImageResource(R.drawable.img_arrow_down);

		mViewHolder.emergency_parent_header.setText(getGroup(groupPosition).getName());

		LatLng toLatLng = NLocationCalculatorV2.toLatLng(getGroup(groupPosition).getLatitude(), getGroup(groupPosition)
				.getLongitude());
		double distance = NLocationCalculatorV2.getDistanceBetweenLatLngs(App.myLocation.getLatLng(), toLatLng);

		// Under 1000 m the value is shown in meters with at most one decimal in German style, e.g.
		// 850.25 gives "850,3 m."; from 1000 m on it is rounded to whole km, e.g. 1499 gives "1
		// km" and 1500 gives "2 km".
		if (distance < 1000) {
			NumberFormat nf = NumberFormat.getInstance(Locale.GERMAN);
			nf.setMaximumFractionDigits(1);
			String dist = nf.format(distance);
			mViewHolder.emergency_parent_distance.setText(dist + " m.");
		} else {
			int roundedDistance = (int) Math.round(distance / 1000);
			mViewHolder.emergency_parent_distance.setText(roundedDistance + " km");
		}

		return vi;
	}

	public double roundDouble(double mDistance) {
		return mDistance;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Each emergency room has exactly one child row with its details
		return 1;
	}

	@Override
	public int getGroupCount() {
		NLog.d(TAG, "emergencyRoomList " + emergencyRoomList.size());
		return emergencyRoomList.size();
	}

	@Override
	public EmergencyRoom getGroup(int groupPosition) {
		return emergencyRoomList.get(groupPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are constant 0, which is consistent with hasStableIds returning false.
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
