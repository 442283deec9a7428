/*
 * Shows the emergency room list together with the user's current address, and keeps both up to
 * date while the fragment is visible. Each onResume starts an async load of the rooms, whose
 * success refreshes the adapter, and a fresh position lookup whose results update App.myLocation
 * and the address text. onPause stops that lookup. initResources must run before setFragment and
 * onResume, since both dereference the views and adapter it assigns.
 */
package dk.veldetec.bilen_privat.emergencyroom;

import android.location.Location;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.TextView;

import dk.taltaren.map.NGetMyPositionNow;
import dk.taltaren.webservice.models.NApiAsyncListener;
import dk.veldetec.bilen_privat.App;
import dk.veldetec.bilen_privat.R;
import dk.veldetec.bilen_privat.baseactivities.BaseFragment;
import dk.veldetec.bilen_privat.util.tasks.LoadEmergencyRoomsAsync;

public class EmergencyRoomsFragment extends BaseFragment {

	private static String TAG = EmergencyRoomsFragment.class.getSimpleName();

	private EmergencyRoomsExpandableListAdapter adapter;
	private ExpandableListView mExpandableListView;

	private NGetMyPositionNow mNGetMyPositionNow;

	private ImageButton updatePositionBtn;

	private TextView iAmHereTv;
	private TextView currentAddressTv;

	@Override
	public void onResume() {
		super.onResume();
		// The load and the lookup run at the same time; whichever finishes later triggers the
		// adapter refresh that reflects both.
		loadEmergencyRooms();
		getPositionNow();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Null until the first getPositionNow call.
		if (mNGetMyPositionNow != null)
			mNGetMyPositionNow.stop();
	}

	private void loadEmergencyRooms() {
		LoadEmergencyRoomsAsync getEmergencyRoomTask = new LoadEmergencyRoomsAsync(new NApiAsyncListener() {

			@Override
			public void onSuccess(int statusCode) {
				// Only success refreshes the list; error, connection-error and always callbacks
				// leave it as it was.
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onError(int statusCode) {

			}

			@Override
			public void onConnectionError(int statusCode) {

			}

			@Override
			public void onAlways() {

			}
		});
		getEmergencyRoomTask.execute();
	}

	@Override
	public void initResources(View v) {
		updatePositionBtn = (ImageButton) v.findViewById(R.id.emergencyrooms_update_btn);
		iAmHereTv = (TextView) v.findViewById(R.id.emergencyrooms_iamhere_tv);
		currentAddressTv = (TextView) v.findViewById(R.id.emergencyrooms_address_tv);
		adapter = new EmergencyRoomsExpandableListAdapter(getActivity());
		mExpandableListView = (ExpandableListView) v.findViewById(R.id.emergencyrooms_expandable_list_elv);
	}

	private void getPositionNow() {
		// The button keeps spinning until one of the three callbacks clears the animation.
		updatePositionBtn.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_indefinitely));
		// Stops any running lookup before replacing it, so at most one is active and a stale one
		// cannot later overwrite the address.
		if (mNGetMyPositionNow != null)
			mNGetMyPositionNow.stop();
		mNGetMyPositionNow = new NGetMyPositionNow(getActivity(), 30000, new NGetMyPositionNow.NGetMyPositionNowListener2() {

			@Override
			public void onFirstLocationFound(Location location) {
				updatePositionBtn.clearAnimation();
				// Fixes with a reported accuracy worse than 100 m are ignored, leaving the earlier
				// location and address in place.
				if (location.getAccuracy() <= 100f) {
					App.myLocation.setMyLocation(getActivity(), location, false);
					// Distances in the group rows depend on App.myLocation, so they are redrawn
					// after the first accepted fix.
					adapter.notifyDataSetChanged();
					if (App.myLocation.getAddress() != null) {
						if (App.myLocation.getAddress().getAddressLine(0) != null)
							currentAddressTv.setText(App.myLocation.getAddress().getAddressLine(0));
						if (App.myLocation.getAddress().getAddressLine(0) != null
								&& App.myLocation.getAddress().getAddressLine(1) != null)
							currentAddressTv.setText(App.myLocation.getAddress().getAddressLine(0) + ", "
									+ App.myLocation.getAddress().getAddressLine(1));
					}
				}
			}

			@Override
			public void onOtherLocationsFound(Location location) {
				updatePositionBtn.clearAnimation();
				if (location.getAccuracy() <= 100f) {
					// Later fixes update the stored location and address but do not refresh the
					// list.
					App.myLocation.setMyLocation(getActivity(), location, true);
					if (App.myLocation.getAddress() != null) {
						if (App.myLocation.getAddress().getAddressLine(0) != null)
							currentAddressTv.setText(App.myLocation.getAddress().getAddressLine(0));
						if (App.myLocation.getAddress().getAddressLine(0) != null
								&& App.myLocation.getAddress().getAddressLine(1) != null)
							currentAddressTv.setText(App.myLocation.getAddress().getAddressLine(0) + ", "
									+ App.myLocation.getAddress().getAddressLine(1));
					}

				}
			}

			@Override
			public void onNoLocationFound() {
				updatePositionBtn.clearAnimation();
				currentAddressTv.setText(App.data.translation.utilAddressNotFoundPlaceholder);
			}
		});
	}

	@Override
	public void setFragment() {
		updatePositionBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				getPositionNow();
			}
		});
		mExpandableListView.setAdapter(adapter);
		iAmHereTv.setText(App.data.translation.utilGPSPositionIStandHere);
		// Placeholder text stays unless App.myLocation already has an address from earlier.
		currentAddressTv.setText(App.data.translation.utilAddressPlaceholder);
		if (App.myLocation.getAddress() != null) {
			if (App.myLocation.getAddress().getAddressLine(0) != null)
				currentAddressTv.setText(App.myLocation.getAddress().getAddressLine(0));
			if (App.myLocation.getAddress().getAddressLine(0) != null
					&& App.myLocation.getAddress().getAddressLine(1) != null)
				currentAddressTv.setText(App.myLocation.getAddress().getAddressLine(0) + ", "
						+ App.myLocation.getAddress().getAddressLine(1));
		}
		App.setFont('r', currentAddressTv, iAmHereTv);
	}

	@Override
	public int getLayoutResource() {
		return R.layout.fragment_emergency_room;
	}

}
