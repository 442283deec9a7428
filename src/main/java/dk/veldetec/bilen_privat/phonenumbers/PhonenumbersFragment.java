/*
 * Screen with an expandable list of phone numbers, the user's current address and a button that
 * calls the alarm number. initResources finds the views and builds the adapter, and setFragment
 * then wires the listeners and fills in the texts; setFragment reads fields that initResources
 * sets, so it must run second. Each resume starts a fresh position lookup and each pause stops it.
 * The user's location and the address text change only when a fix is accurate to within 100
 * metres.
 */
package dk.veldetec.bilen_privat.phonenumbers;

import android.location.Location;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dk.taltaren.map.NGetMyPositionNow;
import dk.taltaren.utils.NLog;
import dk.veldetec.bilen_privat.App;
import dk.veldetec.bilen_privat.R;
import dk.veldetec.bilen_privat.baseactivities.BaseFragment;

public class PhonenumbersFragment extends BaseFragment {

	private static String TAG = PhonenumbersFragment.class.getSimpleName();

	/**
	 * Holds the lookup that is currently running; getPositionNow stops it before replacing it, so
	 * only one lookup runs at a time.
	 */
	private NGetMyPositionNow mNGetMyPositionNow;

	private ImageButton updatePositionBtn;
	private TextView iAmHereTv, currentAddressTv;
	private TextView callTv;
	private RelativeLayout callButtonRl;

	private ExpandableListAdapter adapter;
	private ExpandableListView mExpandableListView;

	public void onResume() {
		super.onResume();
		// This uses updatePositionBtn, so initResources must have run before the fragment resumes.
		getPositionNow();
	}

	public void onPause() {
		super.onPause();
		if (mNGetMyPositionNow != null) {
			// Stops the lookup so it does not keep delivering fixes while the fragment is paused.
			mNGetMyPositionNow.stop();
		}
	}

	@Override
	public void initResources(View v) {

		updatePositionBtn = (ImageButton) v.findViewById(R.id.phonenumbers_update_btn);
		iAmHereTv = (TextView) v.findViewById(R.id.phonenumbers_iamhere_tv);
		currentAddressTv = (TextView) v.findViewById(R.id.phonenumbers_address_tv);
		callTv = (TextView) v.findViewById(R.id.phonenumbers_call_tv);
		callButtonRl = (RelativeLayout) v.findViewById(R.id.phonenumbers_call_emergency_button_rl);
		// The adapter takes its snapshot of categories here and is attached to the list in
		// setFragment.
		adapter = new ExpandableListAdapter(getActivity());
		mExpandableListView = (ExpandableListView) v.findViewById(R.id.phonenumbers_expandable_list_elv);

	}

	private void getPositionNow() {
		// The button spins until one of the three callbacks clears the animation.
		updatePositionBtn.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_indefinitely));
		// Tapping the button again stops the lookup in progress and starts a new one.
		if (mNGetMyPositionNow != null) {
			mNGetMyPositionNow.stop();
		}

		mNGetMyPositionNow = new NGetMyPositionNow(getActivity(), 30000, new NGetMyPositionNow.NGetMyPositionNowListener2() {

			@Override
			public void onFirstLocationFound(Location location) {
				// The spinner stops for any fix, even one too coarse to be used.
				updatePositionBtn.clearAnimation();

				// getAccuracy is a radius in metres: a fix at 80 is stored and shown, while one at
				// 150 leaves the location and the text unchanged.
				if (location.getAccuracy() <= 100f) {

					App.myLocation.setMyLocation(getActivity(), location, false);

					try {
						if (App.myLocation.getAddress() != null) {
							if (App.myLocation.getAddress().getAddressLine(0) != null)
								currentAddressTv.setText(App.myLocation.getAddress().getAddressLine(0));

							if (App.myLocation.getAddress().getAddressLine(0) != null && App.myLocation.getAddress().getAddressLine(1) != null)
								currentAddressTv.setText(App.myLocation.getAddress().getAddressLine(0) + ", " + App.myLocation.getAddress().getAddressLine(1));
						}
					} catch (Exception e) {
						NLog.e(e);
					}

				}

			}

			@Override
			public void onOtherLocationsFound(Location location) {
				updatePositionBtn.clearAnimation();
				if (location.getAccuracy() <= 100f) {
					App.myLocation.setMyLocation(getActivity(), location, true);
					try {
						if (App.myLocation.getAddress() != null) {
							if (App.myLocation.getAddress().getAddressLine(0) != null)
								currentAddressTv.setText(App.myLocation.getAddress().getAddressLine(0));

							if (App.myLocation.getAddress().getAddressLine(0) != null && App.myLocation.getAddress().getAddressLine(1) != null)
								currentAddressTv.setText(App.myLocation.getAddress().getAddressLine(0) + ", " + App.myLocation.getAddress().getAddressLine(1));
						}
					} catch (Exception e) {
						NLog.e(e);
					}
				}
			}

			@Override
			public void onNoLocationFound() {
				updatePositionBtn.clearAnimation();
				currentAddressTv.setText(App.data.translation.utilAddressNotFoundPlaceholder.toUpperCase());
			}
		});
	}

	@Override
	public void setFragment() {

		mExpandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				// The tag holds the holder that getChildView filled, so the number dialled is the
				// one bound to the tapped row.
				ExpandableListItemViewHolder viewHolder = (ExpandableListItemViewHolder) v.getTag();

				viewHolder.titleTv.setTextColor(getResources().getColor(R.color.color_white));

				// The highlight lasts until the adapter binds this view again and resets its
				// colours.
				v.setBackgroundColor(getResources().getColor(R.color.color_yellow));

				String phoneNumber = viewHolder.phoneNumber;
				App.callNumber(getActivity(), phoneNumber);

				// Returning false leaves the click unconsumed, so the list's default child-click
				// handling still runs.
				return false;
			}
		});

		updatePositionBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getPositionNow();
			}
		});

		mExpandableListView.setAdapter(adapter);

		callButtonRl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The alarm number comes from the translation data, not from the category list.
				App.callNumber(getActivity(), App.data.translation.utilAlarmPhoneNumber);
			}
		});

		// The placeholder is shown first, then replaced by any address kept from an earlier
		// lookup, using the same line-0 and two-line order as the callbacks.
		currentAddressTv.setText(App.data.translation.utilAddressPlaceholder);

		if (App.myLocation.getAddress() != null) {
			if (App.myLocation.getAddress().getAddressLine(0) != null)
				currentAddressTv.setText(App.myLocation.getAddress().getAddressLine(0));

			if (App.myLocation.getAddress().getAddressLine(0) != null && App.myLocation.getAddress().getAddressLine(1) != null)
				currentAddressTv.setText(App.myLocation.getAddress().getAddressLine(0) + ", " + App.myLocation.getAddress().getAddressLine(1));
		}

		callTv.setText(App.data.translation.utilCallAlarm);
		iAmHereTv.setText(App.data.translation.utilGPSPositionIStandHere);

		App.setFont('r', currentAddressTv, iAmHereTv, callTv);

	}

	@Override
	public int getLayoutResource() {
		return R.layout.fragment_phonenumbers;
	}
}
