/*
 * Lets the user attach up to three images to each of eight damage areas, stored as lists in
 * App.data's car-2 area map keyed by area tag 0 to 7. Tapping an area records its index in
 * lastClickedAreaIndex and opens a dialog of thumbnails for that area. The add button launches a
 * gallery or camera chooser, and onActivityResult feeds the chosen image into the current area's
 * list. Thumbnail taps toggle a large preview and a delete overlay, and an "update_areas" local
 * broadcast clears the open area. Every change re-runs setAreaAmounts so each area shows its image
 * count.
 */
package dk.veldetec.bilen_privat.reporting;

import android.animation.LayoutTransition;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import dk.taltaren.controllers.NScreenParameters;
import dk.taltaren.controllers.NSpamController;
import dk.taltaren.utils.NLog;
import dk.taltaren.utils.NToast;
import dk.veldetec.bilen_privat.App;
import dk.veldetec.bilen_privat.R;
import dk.veldetec.bilen_privat.baseactivities.BaseFragment;
import dk.veldetec.bilen_privat.util.model.AccidentImage;

import java.io.File;
import java.util.ArrayList;

/**
 * Must be set up in this order: initResources (views, tags, area map, receiver), then setFragment
 * (listeners and sizes).
 */
public class ReportingStep4FragmentCar2 extends BaseFragment implements OnClickListener {
	private static String TAG = ReportingStep4FragmentCar2.class.getSimpleName();
	/**
	 * Request code passed with the chooser. onActivityResult does not check it.
	 */
	private static final int SELECT_PICTURE = 1;

	private LinearLayout snapshotListLl;
	private FrameLayout choosePicContentFl, choosePicButtonFl, choosePicButtonContainerFl;

	/**
	 * Static, so every instance of this fragment shares the selected area. Values 0 to 7 are map
	 * keys, not view ids.
	 */
	private static int lastClickedAreaIndex = 0;
	/**
	 * There is no area5. The eight frames map in order to tags 0 to 7, so area6 has key 4 and
	 * area9 has key 7.
	 */
	private FrameLayout area1, area2, area3, area4, area6, area7, area8, area9;
	private ImageView imagePreviewIv;

	/**
	 * Thumbnail and delete overlay from the latest thumbnail tap. They let the next tap tell a
	 * switch to another image from a second tap on the same image.
	 */
	private View lastClickedThumbnail;
	private View lastClickedDeleteFill;

	/**
	 * One key throttles thumbnail and delete taps together, so a delete within 1000 ms of a
	 * thumbnail tap is ignored.
	 */
	private NSpamController spamController = new NSpamController();
	private String spamKey = "spamKey";
	private int btnSpamDelay = 1000;

	/**
	 * Empties the open area on the "update_areas" broadcast, then refreshes the thumbnails and
	 * counts and closes the dialog.
	 */
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (!choosePicContentFl.isShown()) { // the discard is for the other car's area
				return;
			}
			App.data.getCar2AreaContainers().get(lastClickedAreaIndex).clear();
			showImageSnapshots();
			setAreaAmounts(area1, area2, area3, area4, area6, area7, area8, area9);
			setChoosePicDialogVisible(false);
		}
	};

	/**
	 * Rebuilds the thumbnail row for the current area, one inflated item per image. Each click
	 * listener captures its list position at build time. It hides the add button when the area
	 * holds exactly 3 images and shows it otherwise. With no list for the area it leaves the row
	 * empty and the button unchanged.
	 */
	private void showImageSnapshots() {
		snapshotListLl.removeAllViews();
		if (App.data.getCar2AreaContainers().get(lastClickedAreaIndex) != null) {
			for (int i = 0; i < App.data.getCar2AreaContainers().get(lastClickedAreaIndex).size(); i++) {
				final int index = i;
				final View view = inflater.inflate(R.layout.list_item_picked_image, null);
				final ImageView imageIv = (ImageView) view.findViewById(R.id.step4_pic_iv);
				imageIv.setImageBitmap(App.data.getCar2AreaContainers().get(lastClickedAreaIndex).get(index).getMiniThumbnalFromURI(getActivity()));
				imageIv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (spamController.isReady(spamKey)) {
							spamController.spamControll(btnSpamDelay, spamKey);
							if (lastClickedThumbnail != null && lastClickedDeleteFill != null) {
								// Tapping a different thumbnail while the previous one's delete
								// overlay shows keeps the preview open and swaps its image. Any
								// other tap lets showPreview toggle the preview.
								if (lastClickedThumbnail != imageIv && lastClickedDeleteFill.getVisibility() == FrameLayout.VISIBLE) {
									showPreview(index, true);
								} else {
									showPreview(index, false);
								}
							} else {
								showPreview(index, false);
							}

							if (lastClickedThumbnail != imageIv) {
								if (lastClickedDeleteFill != null) {
									lastClickedDeleteFill.setVisibility(FrameLayout.GONE);
								}
							}
							lastClickedThumbnail = imageIv;
							final ImageButton deleteBtn = (ImageButton) view.findViewById(R.id.step4_pic_delete_ib);
							lastClickedDeleteFill = view.findViewById(R.id.step4_pic_delete_fill_fl);
							// The delete overlay follows the preview: if showPreview just hid it,
							// the overlay is hidden too. Otherwise the overlay is shown and its
							// delete button is wired to this position.
							if (imagePreviewIv.getVisibility() == ImageView.GONE) {
								lastClickedDeleteFill.setVisibility(FrameLayout.GONE);
							} else {
								lastClickedDeleteFill.setVisibility(FrameLayout.VISIBLE);
								deleteBtn.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										if (spamController.isReady(spamKey)) {
											spamController.spamControll(btnSpamDelay, spamKey);
											// Removes by the captured position. Because
											// showPreview below finds the preview visible, it
											// hides it and rebuilds the row after one second, so
											// each thumbnail gets its new position.
											App.data.getCar2AreaContainers().get(lastClickedAreaIndex).remove(index);
											setAreaAmounts(area1, area2, area3, area4, area6, area7, area8, area9);
											lastClickedDeleteFill.setVisibility(FrameLayout.GONE);
											// Hides the deleted item at once, since the rebuild
											// only comes after the one-second delay.
											view.setVisibility(LinearLayout.GONE);
											showPreview(index, false);
										}
									}
								});
							}
						}
					}
				});
				snapshotListLl.addView(view);
			}

			if (App.data.getCar2AreaContainers().get(lastClickedAreaIndex).size() == 3) {
				choosePicButtonFl.setVisibility(FrameLayout.GONE);
			} else {
				choosePicButtonFl.setVisibility(FrameLayout.VISIBLE);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		// Starts the save of App.data before the fragment pauses, so added or deleted images are
		// saved when the user leaves.
		App.saveDataAsync();
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		// Matches the registration in initResources. Without it the receiver would keep this
		// fragment's views after they are gone.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
		super.onDestroyView();
	}

	/**
	 * Calls onResume directly, so anything added there also runs on this call.
	 */
	public void dispatchResume() {
		onResume();
	}

	@SuppressLint("NewApi")
	@Override
	public void setFragment() {
		setGrid();
		choosePicContentFl.setOnClickListener(this);
		choosePicButtonFl.setOnClickListener(this);
		// The add-picture container is 0.5625 of the screen width high, e.g. 1080 px gives (int)
		// 607.5 = 607.
		choosePicButtonContainerFl.getLayoutParams().height = (int) (NScreenParameters.screenWidth * .75f * .75f);
	}

	private void setGrid() {
		area1.setOnClickListener(this);
		area2.setOnClickListener(this);
		area3.setOnClickListener(this);
		area4.setOnClickListener(this);
		area6.setOnClickListener(this);
		area7.setOnClickListener(this);
		area8.setOnClickListener(this);
		area9.setOnClickListener(this);
		setAreaAmounts(area1, area2, area3, area4, area6, area7, area8, area9);
	}

	/**
	 * For each area with a list, shows its image count on the badge button with a yellow
	 * background. An empty list hides the badge and makes the background transparent. The view tag
	 * is the map key, so a view without a list is skipped.
	 */
	private void setAreaAmounts(View... views) {
		for (View view : views) {
			if (view != null && App.data.getCar2AreaContainers().get(view.getTag()) != null) {
				Button areaAmountBtn = (Button) view.findViewById(R.id.step4_area_btn);
				if (App.data.getCar2AreaContainers().get(view.getTag()).size() > 0) {
					App.setFont('r', areaAmountBtn);
					areaAmountBtn.setText("" + App.data.getCar2AreaContainers().get(view.getTag()).size());
					areaAmountBtn.setVisibility(Button.VISIBLE);
					view.setBackgroundResource(R.color.color_yellow_transparent);
				} else {
					areaAmountBtn.setVisibility(Button.GONE);
					view.setBackgroundResource(R.color.transparent);
				}
			}
		}
	}

	@Override
	public void initResources(View v) {
		NLog.l();

		snapshotListLl = (LinearLayout) v.findViewById(R.id.step4_snapshots_ll);
		choosePicContentFl = (FrameLayout) v.findViewById(R.id.step4_add_picture_dialog_fl);
		choosePicButtonFl = (FrameLayout) v.findViewById(R.id.step4_add_picture_fl);
		choosePicButtonContainerFl = (FrameLayout) v.findViewById(R.id.step4_add_picture_container_fl);
		imagePreviewIv = (ImageView) v.findViewById(R.id.step4_image_preview_iv);
		area1 = (FrameLayout) v.findViewById(R.id.step4_area1_fl);
		area2 = (FrameLayout) v.findViewById(R.id.step4_area2_fl);
		area3 = (FrameLayout) v.findViewById(R.id.step4_area3_fl);
		area4 = (FrameLayout) v.findViewById(R.id.step4_area4_fl);
		area6 = (FrameLayout) v.findViewById(R.id.step4_area6_fl);
		area7 = (FrameLayout) v.findViewById(R.id.step4_area7_fl);
		area8 = (FrameLayout) v.findViewById(R.id.step4_area8_fl);
		area9 = (FrameLayout) v.findViewById(R.id.step4_area9_fl);

		// These tags are the keys of the car-2 area map and must match the indexes set in onClick.
		area1.setTag(0);
		area2.setTag(1);
		area3.setTag(2);
		area4.setTag(3);
		area6.setTag(4);
		area7.setTag(5);
		area8.setTag(6);
		area9.setTag(7);

		// A map holding any number of entries other than 8 is emptied and refilled with eight
		// empty lists, which drops the images it held.
		if (App.data.getCar2AreaContainers().size() != 8) {
			App.data.getCar2AreaContainers().clear();
			App.data.getCar2AreaContainers().put((Integer) area1.getTag(), new ArrayList<AccidentImage>());
			App.data.getCar2AreaContainers().put((Integer) area2.getTag(), new ArrayList<AccidentImage>());
			App.data.getCar2AreaContainers().put((Integer) area3.getTag(), new ArrayList<AccidentImage>());
			App.data.getCar2AreaContainers().put((Integer) area4.getTag(), new ArrayList<AccidentImage>());
			App.data.getCar2AreaContainers().put((Integer) area6.getTag(), new ArrayList<AccidentImage>());
			App.data.getCar2AreaContainers().put((Integer) area7.getTag(), new ArrayList<AccidentImage>());
			App.data.getCar2AreaContainers().put((Integer) area8.getTag(), new ArrayList<AccidentImage>());
			App.data.getCar2AreaContainers().put((Integer) area9.getTag(), new ArrayList<AccidentImage>());
		}
		
		Button addBtn = (Button) v.findViewById(R.id.step4_add_btn);
		addBtn.setText(App.data.translation.registerDamagePageAddPicture);
			
		// Registered here and removed in onDestroyView, so the receiver lives only as long as the
		// view.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver, new IntentFilter("update_areas"));

		App.setFont('r', addBtn);
	}

	/**
	 * With the preview visible and keepPreviewView false, it hides the preview, shows the add
	 * button if there is room, and rebuilds the row after one second. In every other case it shows
	 * the preview with the image at index in the current area.
	 */
	@SuppressLint("NewApi")
	private void showPreview(final int index, boolean keepPreviewView) {
		if (imagePreviewIv.getVisibility() != FrameLayout.GONE && !keepPreviewView) {
			imagePreviewIv.setVisibility(ImageView.GONE);

			if (App.data.getCar2AreaContainers().get(lastClickedAreaIndex).size() < 3) {
				choosePicButtonFl.setVisibility(FrameLayout.VISIBLE);
			}

			// The layout transition is turned off around the rebuild so the list is not animated,
			// then a new one is set.
			Handler h = new Handler();
			h.postDelayed(new Runnable() {
				@Override
				public void run() {
					// Rebuild the list without the layout transition, then restore it
					int currentapiVersion = android.os.Build.VERSION.SDK_INT;
					if (currentapiVersion >= android.os.Build.VERSION_CODES.HONEYCOMB) {
						snapshotListLl.setLayoutTransition(null);
					}
					showImageSnapshots();
					if (currentapiVersion >= android.os.Build.VERSION_CODES.HONEYCOMB) {
						snapshotListLl.setLayoutTransition(new LayoutTransition());
					}
				}
			}, 1000);
		} else {
			// The add button stays hidden while a preview shows. It returns only when the preview
			// closes and the area holds fewer than 3 images.
			choosePicButtonFl.setVisibility(FrameLayout.GONE);
			imagePreviewIv.setVisibility(ImageView.VISIBLE);

			if (App.data.getCar2AreaContainers() != null && App.data.getCar2AreaContainers().get(lastClickedAreaIndex) != null
					&& App.data.getCar2AreaContainers().get(lastClickedAreaIndex).get(index) != null 
					&& App.data.getCar2AreaContainers().get(lastClickedAreaIndex).get(index).getThumbnalFromURI(getActivity()) != null) {
				Bitmap preview = App.data.getCar2AreaContainers().get(lastClickedAreaIndex).get(index).getThumbnalFromURI(getActivity());
				// The longer side takes 0.75 of the screen width and the other side 0.5625. With a
				// 1080 px screen a portrait image gets 607 × 810 and a landscape image 810 × 607.
				if (preview.getHeight() > preview.getWidth()) {
					imagePreviewIv.getLayoutParams().width = (int) (NScreenParameters.screenWidth * .75f * .75f);
					imagePreviewIv.getLayoutParams().height = (int) (NScreenParameters.screenWidth * .75f);
				} else {
					imagePreviewIv.getLayoutParams().height = (int) (NScreenParameters.screenWidth * .75f * .75f);
					imagePreviewIv.getLayoutParams().width = (int) (NScreenParameters.screenWidth * .75f);
				}
				// The view was made visible above, so this branch runs. Hiding the view, setting
				// the bitmap and showing it again applies the new size with the new image.
				if (imagePreviewIv.getVisibility() == ImageView.VISIBLE) {
					imagePreviewIv.setVisibility(ImageView.GONE);
					imagePreviewIv.setImageBitmap(preview);
					imagePreviewIv.setVisibility(ImageView.VISIBLE);
				}else{
					imagePreviewIv.setImageBitmap(preview);
				}
				
				// Tapping the preview closes it and its delete overlay. The thumbnail list is not
				// rebuilt.
				imagePreviewIv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						imagePreviewIv.setVisibility(ImageView.GONE);
						if (lastClickedDeleteFill != null && lastClickedDeleteFill.getVisibility() == FrameLayout.VISIBLE) {
							lastClickedDeleteFill.setVisibility(FrameLayout.GONE);
						}

						if (App.data.getCar2AreaContainers().get(lastClickedAreaIndex).size() < 3) {
							choosePicButtonFl.setVisibility(FrameLayout.VISIBLE);
						}
					}
				});
			}
		}
	}

	@Override
	public int getLayoutResource() {
		return R.layout.include_reporting_step4_car2;
	}

	/**
	 * Opens a chooser with the gallery picker as main choice and the camera as an extra choice.
	 * The camera is told to write into a fixed DCIM file.
	 */
	private void showChooseSourceDialog() {
		Intent pickIntent = new Intent();
		pickIntent.setType("image/*");
		pickIntent.setAction(Intent.ACTION_GET_CONTENT);

		Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		// Each camera shot overwrites the same file. onActivityResult rebuilds this exact path to
		// spot camera results.
		File output = new File(dir, "bilen_billede.jpeg");
		takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(output));

		String pickTitle = App.data.translation.registerDamagePageAddPicture;
		Intent chooserIntent = Intent.createChooser(pickIntent, pickTitle);
		chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] { takePhotoIntent });

		startActivityForResult(chooserIntent, SELECT_PICTURE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		NLog.l();
		// A cancelled pick adds nothing, but the area counts below are refreshed either way.
		if (resultCode == Activity.RESULT_OK) {
			Uri imageUri = data != null ? data.getData() : null;
			Uri cameraUri = Uri.fromFile(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "bilen_billede.jpeg"));
			// A result without data, or with data but no URI, is taken as a camera shot saved to
			// the fixed output file.
			if (imageUri == null) { // the camera wrote the photo to its output file
				imageUri = cameraUri;
			}
			// Only MediaStore content URIs or the camera file are accepted. For example, a URI
			// from another content provider gets the toast and is not added.
			if (imageUri.toString().startsWith("content://media/") || imageUri.equals(cameraUri)) {
				addImage(imageUri);
				showImageSnapshots();
			} else {
				NToast.execute(getActivity(), "Please try another image");
			}
		}

		setAreaAmounts(area1, area2, area3, area4, area6, area7, area8, area9);
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void addImage(Uri uri) {
		try {
			boolean fromCamera = "file".equals(uri.getScheme());
			// For MediaStore URIs the last path segment must be the numeric row id. A non-numeric
			// segment throws, which the catch below turns into the "Camera error!" toast.
			Long id = fromCamera ? null : Long.parseLong(uri.getLastPathSegment());

			// Camera files store their own path as the real path. Media URIs resolve it through
			// the content resolver.
			AccidentImage accidentImage = new AccidentImage(uri, uri.getPath(), fromCamera ? uri.getPath() : getRealPathFromURI(uri), id, lastClickedAreaIndex, true);
			App.data.getCar2AreaContainers().get(lastClickedAreaIndex).add(accidentImage);
		} catch (Exception e) {
			Toast.makeText(getBaseContext(), "Camera error!", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}

	/**
	 * Reads the DATA column of the first row the URI returns. getColumnIndexOrThrow throws if the
	 * column is missing, and the finally block closes the cursor on every path.
	 */
	public String getRealPathFromURI(Uri contentUri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = getActivity().getContentResolver().query(contentUri, proj, null, null, null);
		try {
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			return cursor.getString(column_index);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * The area's list always exists after initResources, so the tapped area ends up yellow even
	 * when empty. The view id is stored in App.data.
	 */
	private void setLastClickedArea(View v) {
		if (App.data.getCar2AreaContainers().get(lastClickedAreaIndex) != null
				&& App.data.getCar2AreaContainers().get(lastClickedAreaIndex).size() == 0) {
			v.setBackgroundResource(R.color.transparent);
		}
		App.data.setLastClickedAreaId(v.getId());
		if (App.data.getCar2AreaContainers().get(lastClickedAreaIndex) != null) {
			v.setBackgroundResource(R.color.color_yellow_transparent);
		}
	}

	/**
	 * Opening fills the thumbnail row before showing the dialog. Closing also hides the preview
	 * and refreshes all counts, and each case toggles the discard button in ReportingFragment.
	 */
	private void setChoosePicDialogVisible(boolean show) {
		if (show) {
			ReportingFragment.showDiscardButton(true);
			showImageSnapshots();
			choosePicContentFl.setVisibility(FrameLayout.VISIBLE);
		} else {
			ReportingFragment.showDiscardButton(false);
			snapshotListLl.removeAllViews();
			choosePicContentFl.setVisibility(FrameLayout.GONE);
			imagePreviewIv.setVisibility(ImageView.GONE);

			setAreaAmounts(area1, area2, area3, area4, area6, area7, area8, area9);
		}
	}

	@Override
	public void onClick(View v) {
		// Each area case sets the index before setLastClickedArea and the dialog, since both read
		// lastClickedAreaIndex. A tap on the dialog background closes it.
		switch (v.getId()) {
		case R.id.step4_area1_fl:
			lastClickedAreaIndex = 0;
			setLastClickedArea(v);
			setChoosePicDialogVisible(true);
			break;
		case R.id.step4_area2_fl:
			lastClickedAreaIndex = 1;
			setLastClickedArea(v);
			setChoosePicDialogVisible(true);
			break;
		case R.id.step4_area3_fl:
			lastClickedAreaIndex = 2;
			setLastClickedArea(v);
			setChoosePicDialogVisible(true);
			break;
		case R.id.step4_area4_fl:
			lastClickedAreaIndex = 3;
			setLastClickedArea(v);
			setChoosePicDialogVisible(true);
			break;
		case R.id.step4_area6_fl:
			lastClickedAreaIndex = 4;
			setLastClickedArea(v);
			setChoosePicDialogVisible(true);
			break;
		case R.id.step4_area7_fl:
			lastClickedAreaIndex = 5;
			setLastClickedArea(v);
			setChoosePicDialogVisible(true);
			break;
		case R.id.step4_area8_fl:
			lastClickedAreaIndex = 6;
			setLastClickedArea(v);
			setChoosePicDialogVisible(true);
			break;
		case R.id.step4_area9_fl:
			lastClickedAreaIndex = 7;
			setLastClickedArea(v);
			setChoosePicDialogVisible(true);
			break;
		case R.id.step4_add_picture_dialog_fl:
			setChoosePicDialogVisible(false);
			break;
		case R.id.step4_add_picture_fl:
			// Checked again here as well as by hiding the button, so an area never holds more than
			// 3 images.
			if (App.data.getCar2AreaContainers().get(lastClickedAreaIndex) != null
					&& App.data.getCar2AreaContainers().get(lastClickedAreaIndex).size() < 3) {
				showChooseSourceDialog();
			}
			break;
		default:
			break;
		}
	}
}
