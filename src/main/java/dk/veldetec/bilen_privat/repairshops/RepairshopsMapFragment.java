/*
 * Shows repair shops as pins on a Google map, filtered by a brand picked in a spinner, and opens a
 * popup from which the user can call a shop or get a route to it. onCreateView inflates the
 * layout, wraps it in a TouchableWrapper and looks up the widgets; setFragment then restores the
 * saved brand, reads the shop list from App.data, sets up the map and wires every listener,
 * starting an asynchronous load when the cached list is empty. Markers are always rebuilt through
 * addMarkersToMap, which keeps mNMarkerlist in step with the map so a marker click can recover the
 * shop's phone number. Location updates refresh the address text and re-center the camera until
 * the user touches the map, and the update button turns following back on.
 */
package dk.veldetec.bilen_privat.repairshops;

import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.NetworkImageView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ValueAnimator;

import dk.taltaren.controllers.NScreenParameters;
import dk.taltaren.map.v2.model.NMarkerList;
import dk.taltaren.webservice.models.NApiAsyncListener;
import dk.veldetec.bilen_privat.App;
import dk.veldetec.bilen_privat.R;
import dk.veldetec.bilen_privat.baseactivities.BaseFragment;
import dk.veldetec.bilen_privat.util.model.Repairshop;
import dk.veldetec.bilen_privat.util.tasks.LoadRepairShopsAsync;
import dk.veldetec.bilen_privat.util.widgets.TouchableWrapper;

import java.util.ArrayList;
import java.util.HashMap;

public class RepairshopsMapFragment extends BaseFragment implements GoogleMap.OnMyLocationChangeListener,
		GoogleMap.OnMarkerClickListener {

	/**
	 * Root view kept across onCreateView calls; it is reused and re-wrapped rather than inflated
	 * from scratch only when inflation fails.
	 */
	private View view;
	private static String TAG = RepairshopsMapFragment.class.getSimpleName();
	private GoogleMap mMap;
	private TextView iAmHereTv;
	private TextView addressTv;
	private TextView brandTv;
	private TextView popupNameTv;
	private TextView popupAddressTv;
	private RelativeLayout popupRl;
	public TouchableWrapper mTouchView;
	private NetworkImageView brandIconIv;

	private TextView whyContentTv;

	private LinearLayout whyLl;
	private Button whyBtn;
	/**
	 * Most recent fix from onMyLocationChange; the update button re-centers only when this is
	 * non-null.
	 */
	private Location lastLocation;
	/**
	 * Set on any touch-down on the map wrapper and cleared by the update button; while true,
	 * location updates no longer move the camera, so the user's own panning is not undone.
	 */
	private boolean lastMapMoveWasManual = false;
	/**
	 * Becomes true once the user lifts a finger on the spinner; onItemSelected ignores selections
	 * until then, so programmatic selections do not overwrite the saved brand.
	 */
	private boolean spinnerClicked = false;
	private LinearLayout brandsContainerLl;
	private Spinner mySpinner;
	/**
	 * Display name of the chosen brand; markers are filtered by chosenBrandId, not by this name.
	 */
	private String chosenBrand = "";
	/**
	 * Brand id used as the marker filter; markers for every shop are shown when it equals the
	 * all-brands translation text.
	 */
	private String chosenBrandId = "";

	private BrandsAdapter brandsAdapter;

	private ImageButton popupCallBtn;
	private ImageButton popupRouteBtn;
	private ImageButton popupCloseBtn;
	private ArrayList<Repairshop> repairshopsList;
	/**
	 * Rebuilt together with the map markers in addMarkersToMap; onMarkerClick looks up the clicked
	 * Marker here to get its CustomMarker data.
	 */
	private NMarkerList mNMarkerlist;
	private ImageButton updateMyLocationBtn;
	private FrameLayout touchLayoutFl;

	@Override
	public void onResume() {
		super.onResume();
	}

	private void setMarkerList() {
		repairshopsList = App.data.getRepairShopsList();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (view != null) {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null)
				parent.removeView(view);
		}

		try {
			view = inflater.inflate(R.layout.fragment_repairshops_map, container, false);
		} catch (InflateException e) {
			e.printStackTrace();
		}
		// The wrapper only reports touch-down; any touch-down counts as a manual map move, even
		// one that does not pan.
		mTouchView = new TouchableWrapper(getActivity(), new TouchableWrapper.TouchableWrapperInterface() {

			@Override
			public void onTouchStateChanged(boolean down) {
				if (down) lastMapMoveWasManual = true;

			}
		});
		brandIconIv = (NetworkImageView) view.findViewById(R.id.repairshop_brand_icon_iv);
		whyBtn = (Button) view.findViewById(R.id.repairshops_why_btn);
		iAmHereTv = (TextView) view.findViewById(R.id.repairshops_iamhere_tv);
		addressTv = (TextView) view.findViewById(R.id.repairshops_address_tv);
		brandTv = (TextView) view.findViewById(R.id.repairshops_brands_tv);

		brandsContainerLl = (LinearLayout) view.findViewById(R.id.repairshops_pick_brand_ll);
		mySpinner = (Spinner) (view.findViewById(R.id.repairshops_spinner));
		whyContentTv = (TextView) view.findViewById(R.id.repairshops_why_body_tv);
		whyLl = (LinearLayout) view.findViewById(R.id.repairshops_why_ll);

		popupRl = (RelativeLayout) view.findViewById(R.id.repairshops_dialog_popup);
		popupCallBtn = (ImageButton) popupRl.findViewById(R.id.pin_call_btn);
		popupRouteBtn = (ImageButton) popupRl.findViewById(R.id.pin_route_btn);
		popupCloseBtn = (ImageButton) popupRl.findViewById(R.id.pin_close_btn);
		popupNameTv = (TextView) popupRl.findViewById(R.id.pin_popup_name_tv);
		popupAddressTv = (TextView) popupRl.findViewById(R.id.pin_popup_address_tv);
		touchLayoutFl = (FrameLayout) view.findViewById(R.id.repairshops_touch_layout_fl);

		// The yellow car icon shows both before a brand logo URL is set and when loading that logo
		// fails.
		brandIconIv.setDefaultImageResId(R.drawable.icon_car_with_border_yellow);
		brandIconIv.setErrorImageResId(R.drawable.icon_car_with_border_yellow);
		mTouchView.addView(view);
		// Provisional value; setBrandsDropdown replaces it with the saved brand name.
		chosenBrand = App.data.translation.carShopPageAllCarBrands;

		return mTouchView;
	}

	/***** Sets up the map if it is possible to do so *****/
	private void setUpMapIfNeeded() {
		// Do a null check to confirm that we have not already instantiated the map.
		if (mMap == null) {
			mMap = ((SupportMapFragment) this.getActivity().getSupportFragmentManager().findFragmentById(R.id.repairshop_map)).getMap();

			// Check if we were successful in obtaining the map.
			if (mMap != null) {
				setUpMap();
			}
		}
		// Runs even when the map is already set up; the async load's success callback refills
		// repairshopsList and redraws the markers.
		if (App.data.getRepairShopsList().size() == 0) loadRepairShopsAsync();
	}

	private void addMarkersToMap() {
		mMap.clear();
		mNMarkerlist = new NMarkerList();
		// Each shop gets a marker when the filter is the all-brands text; otherwise only when one
		// of its brands matches chosenBrandId case-insensitively.
		for (int i = 0; i < repairshopsList.size(); i++) {
			boolean shouldAddMarker = false;
			Repairshop repairshop = repairshopsList.get(i);

			if (chosenBrandId.equals(App.data.translation.carShopPageAllCarBrands))
				;
			else {
				for (int n = 0; n < repairshop.getBrandsList().size(); n++) {
					if (repairshop.getBrandsList().get(n).equalsIgnoreCase(chosenBrandId)) {
						shouldAddMarker = true;
					}
				}
			}
			if (shouldAddMarker || chosenBrandId.equals(App.data.translation.carShopPageAllCarBrands)) {
				// Only "phonenumber" is read back, in onMarkerClick; name and address there come
				// from the marker's title and snippet.
				HashMap<Object, Object> dataHashMap = new HashMap<Object, Object>();
				dataHashMap.put("name", repairshop.getName());
				dataHashMap.put("address", repairshop.getAddress());
				dataHashMap.put("phonenumber", repairshop.getPhoneNumber());
				int drawableResID = R.drawable.icon_map_pin_yellow;
				CustomMarker marker = new CustomMarker(new MarkerOptions().position(repairshop.getLocation())
						.title(repairshop.getName()).snippet(repairshop.getAddress())
						.icon(BitmapDescriptorFactory.fromResource(drawableResID)));
				marker.setDataHashMap(dataHashMap);
				mNMarkerlist.addItem(marker);

				mMap.addMarker(marker.getOptions());
				// The click listener is registered inside the loop, so it is set only when at
				// least one marker is added.
				mMap.setOnMarkerClickListener(this);
			}
		}
	}

	private void loadRepairShopsAsync() {
		new LoadRepairShopsAsync(new NApiAsyncListener() {

			@Override
			public void onSuccess(int callId) {
				// The list is read again from App.data after the load, then the map is cleared and
				// the markers are redrawn with the current brand filter.
				setMarkerList();
				resetMap();
			}

			@Override
			public void onError(int callId) {}

			@Override
			public void onAlways() {}

			@Override
			public void onConnectionError(int callId) {}
		}).execute();
	}

	private void setUpMap() {
		mMap.getUiSettings().setZoomControlsEnabled(false);
		mMap.getUiSettings().setMyLocationButtonEnabled(false);
		mMap.getUiSettings().setCompassEnabled(false);
		// Markers are added before location tracking starts, using chosenBrandId, which
		// setBrandsDropdown has already loaded.
		addMarkersToMap();
		mMap.setOnMyLocationChangeListener(this);
		mMap.setMyLocationEnabled(true);
	}

	private boolean checkReady() {
		if (mMap == null) {
			// Guards resetMap against a map that could not be obtained; the user sees a short
			// toast and no markers are drawn.
			Toast.makeText(getActivity(), "MAP NOT READY", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	private void resetMap() {
		if (checkReady()) {
			mMap.clear();
			addMarkersToMap();
		}
	}

	/**
	 * Compares raw screen coordinates with the view's on-screen rectangle using strict bounds: for
	 * a view at (100, 200) sized 50 by 40, x must lie strictly between 100 and 150, so a touch at
	 * exactly x = 100 counts as outside.
	 */
	private boolean isPointInsideView(float x, float y, View view) {
		int location[] = new int[2];
		view.getLocationOnScreen(location);
		int viewX = location[0];
		int viewY = location[1];

		// point is inside view bounds
		return ((x > viewX && x < (viewX + view.getWidth())) && (y > viewY && y < (viewY + view.getHeight())));
	}

	@Override
	public void setFragment() {
		// Order matters: the brand filter is restored before the marker list is read and the map
		// draws markers with it.
		setBrandsDropdown();
		setMarkerList();
		setUpMapIfNeeded();
		touchLayoutFl.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Hides the popup when a touch lands outside it; returning false lets the same
				// touch still reach the map.
				if (popupRl.getVisibility() == View.VISIBLE) if (!isPointInsideView(event.getRawX(), event.getRawY(), popupRl))
					popupRl.setVisibility(View.GONE);
				return false;
			}
		});

		brandsContainerLl.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Forwards touches on the whole brand row to the spinner and consumes them, so
				// tapping anywhere on the row opens the dropdown.
				mySpinner.dispatchTouchEvent(event);
				return true;
			}
		});
		// The explanation panel is sized to 30% of the screen height, for example 576 pixels on a
		// 1920-pixel-high screen; the animations below run between 0 and this height.
		whyLl.getLayoutParams().height = (int) (NScreenParameters.screenHeight * 0.3f);

		whyBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (whyLl.getVisibility() == View.GONE) {
					int currentapiVersion = android.os.Build.VERSION.SDK_INT;
					// Only on API levels 14 and 15 is the panel animated; every other version
					// shows it at once.
					if (currentapiVersion != Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1
							&& currentapiVersion != Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
						whyLl.setVisibility(View.VISIBLE);

					} else {
						// The target height is captured first because the animator overwrites the
						// layout height on every frame; it is written back when the animation
						// ends.
						final int whyLlHieght = whyLl.getLayoutParams().height;
						ValueAnimator anim1 = ValueAnimator.ofInt(0, whyLlHieght);
						anim1.setDuration(300);
						anim1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

							@Override
							public void onAnimationUpdate(ValueAnimator animation) {
								int animProgress = (Integer) animation.getAnimatedValue();
								whyLl.getLayoutParams().height = animProgress;
								whyLl.requestLayout();
							}
						});

						anim1.addListener(new Animator.AnimatorListener() {

							@Override
							public void onAnimationStart(Animator animator) {
								whyLl.setVisibility(View.VISIBLE);
							}

							@Override
							public void onAnimationRepeat(Animator animator) {
							}

							@Override
							public void onAnimationEnd(Animator animator) {
								whyLl.requestLayout();
								whyLl.setVisibility(View.VISIBLE);
								whyLl.getLayoutParams().height = whyLlHieght;
							}

							@Override
							public void onAnimationCancel(Animator animator) {
							}
						});
						AnimatorSet s = new AnimatorSet();
						s.setInterpolator(new AccelerateDecelerateInterpolator());
						s.play(anim1);
						s.start();
					}
					// The arrow points down while the panel is open and up while it is closed.
					whyBtn.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(
							R.drawable.img_arrow_small_white_down), null);
				} else {
					int currentapiVersion = android.os.Build.VERSION.SDK_INT;
					if (currentapiVersion != Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1
							&& currentapiVersion != Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
						whyLl.setVisibility(View.GONE);

					} else {
						// Collapsing animates the height to 0, then hides the panel and restores
						// the full height so the next expand has a non-zero target.
						final int whyLlHieght = whyLl.getLayoutParams().height;
						ValueAnimator anim1 = ValueAnimator.ofInt(whyLlHieght, 0);
						anim1.setDuration(300);
						anim1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

							@Override
							public void onAnimationUpdate(ValueAnimator animation) {
								int animProgress = (Integer) animation.getAnimatedValue();
								whyLl.getLayoutParams().height = animProgress;
								whyLl.requestLayout();
							}
						});

						anim1.addListener(new Animator.AnimatorListener() {

							@Override
							public void onAnimationStart(Animator animator) {
							}

							@Override
							public void onAnimationRepeat(Animator animator) {
							}

							@Override
							public void onAnimationEnd(Animator animator) {
								whyLl.requestLayout();
								whyLl.setVisibility(View.GONE);
								whyLl.getLayoutParams().height = whyLlHieght;
							}

							@Override
							public void onAnimationCancel(Animator animator) {
							}
						});
						AnimatorSet s = new AnimatorSet();
						s.setInterpolator(new AccelerateDecelerateInterpolator());
						s.play(anim1);
						s.start();
					}

					whyBtn.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(
							R.drawable.img_arrow_small_white_up), null);
				}

			}
		});

		updateMyLocationBtn = (ImageButton) view.findViewById(R.id.repairshops_update_btn);
		updateMyLocationBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Turns camera following back on; later location updates will re-center the map
				// again.
				lastMapMoveWasManual = false;
				if (lastLocation != null) moveToMyLastLocation();
			}
		});

		if (App.myLocation.getLocation() != null) {
			CameraPosition cameraPosition = new CameraPosition.Builder()
					.target(new LatLng(App.myLocation.getLocation().getLatitude(), App.myLocation.getLocation().getLongitude()))
					.zoom(10).build();

			// Any exception from animateCamera, such as a NullPointerException when no map was
			// obtained, is swallowed so the rest of the setup still runs.
			try {
				mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
			} catch (Exception e) {
				;
			}
		}

		iAmHereTv.setText(App.data.translation.utilGPSPositionIStandHere);
		addressTv.setText(App.data.translation.utilAddressPlaceholder);
		brandTv.setText(App.data.translation.carShopPageAllCarBrands);

		whyBtn.setText(App.data.repairShopsHeader);
		String formattedStr = App.data.repairShopsContent;
		formattedStr.replaceAll("\t", "\\t");
		whyContentTv.setText(formattedStr);
		App.setFont('r', brandTv, addressTv, whyBtn, iAmHereTv, whyContentTv);
	}

	/**
	 * Marks a real user interaction on ACTION_UP only; returning false keeps the spinner's own
	 * touch handling, so the dropdown still opens.
	 */
	private View.OnTouchListener spinnerOnTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_UP) spinnerClicked = true;
			return false;
		}
	};

	private void setBrandsDropdown() {
		brandsAdapter = new BrandsAdapter(getActivity());
		mySpinner.setOnTouchListener(spinnerOnTouchListener);
		mySpinner.setAdapter(brandsAdapter);
		chosenBrand = App.sharePreferences.getString("REPAIRSHOPS_CHOSEN_BRAND_NAME", App.data.translation.carShopPageAllCarBrands);
		chosenBrandId = App.sharePreferences.getString("REPAIRSHOPS_CHOSEN_BRAND_ID", "");
		mySpinner.setSelection(brandsAdapter.getPositionFromId(chosenBrandId));
		mySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> adapterView, View arg1, int position, long arg3) {
				// Once the user has touched the spinner, a selection updates the label, both
				// chosen fields, the saved preferences and the logo, then redraws the markers with
				// the new filter.
				if (spinnerClicked) {
					brandsAdapter.setSelectedBrandIndex(position);
					brandTv.setText(brandsAdapter.getItem(position).getName());
					chosenBrand = brandsAdapter.getItem(position).getName();
					chosenBrandId = brandsAdapter.getItem(position).getId();
					SharedPreferences.Editor editor = App.sharePreferences.edit();

					editor.putString("REPAIRSHOPS_CHOSEN_BRAND_NAME", chosenBrand);
					editor.putString("REPAIRSHOPS_CHOSEN_BRAND_ID", chosenBrandId);
					editor.commit();
					brandIconIv.setImageUrl(brandsAdapter.getItem(position).getLogoURL(), App.getInstance().mVolleyImageLoader);
					resetMap();
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		try {
			// With no saved id, the first adapter entry's id becomes the filter; any exception
			// while reading that entry is printed and the id stays empty.
			if (chosenBrandId == null || chosenBrandId.length() == 0) {
				chosenBrandId = brandsAdapter.getItem(0).getId();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void moveToMyLastLocation() {
		// Uses the same zoom level 10 as the automatic re-centering in onMyLocationChange.
		CameraPosition cameraPosition = new CameraPosition.Builder()
				.target(new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude())).zoom(10).build();

		mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
	}

	@Override
	public void onMyLocationChange(Location location) {
		lastLocation = location;
		// The address text below relies on App.myLocation having been updated with this fix first.
		App.myLocation.setMyLocation(getActivity(), location, true);
		if (App.myLocation.getAddress() != null) {
			if (App.myLocation.getAddress().getAddressLine(0) != null) addressTv.setText(App.myLocation.getAddress().getAddressLine(0));
			if (App.myLocation.getAddress().getAddressLine(0) != null && App.myLocation.getAddress().getAddressLine(1) != null) addressTv
					.setText(App.myLocation.getAddress().getAddressLine(0) + ", " + App.myLocation.getAddress().getAddressLine(1));
		}
		// Follows the user only until a touch on the map sets the manual flag.
		if (!lastMapMoveWasManual) {
			CameraPosition cameraPosition = new CameraPosition.Builder()
					.target(new LatLng(location.getLatitude(), location.getLongitude())).zoom(10).build();
			mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
		}
	}

	@Override
	public int getLayoutResource() {
		// Returns 0; onCreateView inflates and looks up its own layout instead.
		return 0;
	}

	@Override
	public void initResources(View rootView) {}

	@SuppressWarnings("unchecked")
	@Override
	public boolean onMarkerClick(Marker marker) {
		// Returning true consumes the click, so the map's default centering and info window are
		// skipped; the camera is moved here and the custom popup is shown instead.
		CustomMarker markerv2 = (CustomMarker) mNMarkerlist.getMarker(marker);
		HashMap<Object, Object> dataHashMap = markerv2.getDataHashMap();
		mMap.animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
		showPopup(marker.getTitle(), marker.getSnippet(), (String) dataHashMap.get("phonenumber"), marker.getPosition());
		return true;
	}

	/**
	 * The button listeners are replaced on every call so they capture the phone number and
	 * position of the marker just clicked.
	 */
	private void showPopup(String name, String address, final String phoneNumber, final LatLng latLng) {
		popupRl.setVisibility(View.VISIBLE);
		popupNameTv.setText(name.toUpperCase());
		popupAddressTv.setText(address);
		popupCloseBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupRl.setVisibility(View.GONE);
			}
		});
		popupCallBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				App.callNumber(getActivity(), phoneNumber);
			}
		});
		popupRouteBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				double lat = latLng.latitude;
				double lon = latLng.longitude;
				// Builds a geo URI with the position both as the location and as the query, for
				// example "geo:10.5,20.25?q=10.5,20.25", and leaves it to any app that handles geo
				// links.
				Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("geo:" + lat + "," + lon + "?q=" + lat + "," + lon));
				getActivity().startActivity(intent);
			}
		});
		App.setFont('r', popupNameTv, popupAddressTv);
	}

}
