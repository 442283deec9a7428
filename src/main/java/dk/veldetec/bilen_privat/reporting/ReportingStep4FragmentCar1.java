/*
 * Runs the damage-photo step for the first car: a grid of eight tappable car areas, each tagged 0
 * to 7 and keyed by that number into App.data's car1 area map of AccidentImage lists. Tapping an
 * area stores its index in lastClickedAreaIndex, highlights it and opens a dialog that lists that
 * area's thumbnails. The add box launches a gallery-or-camera chooser, and onActivityResult
 * appends the picked image to the current area's list, which holds at most three. Tapping a
 * thumbnail opens a preview with a delete control, an "update_areas" local broadcast clears the
 * open area, and setAreaAmounts redraws the count badges after each change.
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

public class ReportingStep4FragmentCar1 extends BaseFragment implements OnClickListener {

	private static String TAG = ReportingStep4FragmentCar1.class.getSimpleName();
	/**
	 * Static, so the selected area survives across instances of this fragment; onClick sets it,
	 * and the dialog, add, delete and broadcast code all read it as the key into the car1 area
	 * map.
	 */
	private static int lastClickedAreaIndex = 0; // can be between 0 and 7
	
	
	private FrameLayout choosePicContentFl, choosePicButtonContainerFl, choosePicButtonFl;
	private LinearLayout snapshotListLl;
	/**
	 * The thumbnail tapped last and its delete overlay; the next thumbnail tap compares against
	 * them to pick a preview case and to hide the old overlay.
	 */
	private View lastClickedThumbnail, lastClickedDeleteFill;
	private ImageView imagePreviewIv; 
	
	/**
	 * There is no area5; initResources tags these in the order listed, so area6 maps to key 4 and
	 * area9 to key 7.
	 */
	private FrameLayout 	area1,
						  		area2,
						  		area3,
						  		area4,
						  		area6,
						  		area7,
						  		area8,
						  		area9;
	
	
	
	/* SPAM THROTTLE */
	private NSpamController spamController = new NSpamController();
	/**
	 * The thumbnail listener and the delete listener both check and set this one key with
	 * btnSpamDelay, so they share a single throttle.
	 */
	private String spamKey = "spamKey";
	private int btnSpamDelay = 1000;

	
	@Override
	public void onResume(){
		NLog.l();
		super.onResume();
	}
	
	@Override
	public void onPause(){
		// Starts a save of the collected image lists each time the fragment leaves the foreground.
		App.saveDataAsync();
		super.onPause();
	}

	@Override
	public void onDestroyView(){
		// Balances the registerReceiver call in initResources.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
		super.onDestroyView();
	}

	/**
	 * Lets other code trigger this fragment's resume handling directly.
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
		// The add box container is sized from the screen width, e.g. 1080 * 0.75 * 0.75 = 607.5,
		// stored as 607 px tall.
		choosePicButtonContainerFl.getLayoutParams().height = (int) (NScreenParameters.screenWidth * 0.75f * 0.75f);
	}	
	
	/**
	 * Depends on the area fields that initResources fills in; called earlier, these calls would
	 * hit null fields.
	 */
	private void setGrid(){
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
	 * For each view, reads the list stored under its tag. A non-empty list shows its size on the
	 * badge (two images show "2") and a yellow background. An empty list hides the badge and
	 * clears the background, and a view whose tag has no list is left as it is.
	 */
	private void setAreaAmounts(View...views){
		for(View view : views){
			if(view != null && App.data.getCar1AreaContainers().get(view.getTag()) != null ){
				Button areaAmountBtn = (Button) view.findViewById(R.id.step4_area_btn);
				if(App.data.getCar1AreaContainers().get(view.getTag()).size() > 0){
					App.setFont('r', areaAmountBtn);
					areaAmountBtn.setText(App.data.getCar1AreaContainers().get(view.getTag()).size() + "");
					areaAmountBtn.setVisibility(View.VISIBLE);
					view.setBackgroundResource(R.color.color_yellow_transparent);
				}else{
					areaAmountBtn.setVisibility(View.GONE);
					view.setBackgroundResource(R.color.transparent);
				}
				
			}
		}
		
		
	}
	
	@Override
	public void initResources(View v) {
		snapshotListLl = (LinearLayout) v.findViewById(R.id.step4_snapshots_ll);
		choosePicContentFl 	= (FrameLayout) v.findViewById(R.id.step4_add_picture_dialog_fl);
		choosePicButtonFl 	= (FrameLayout) v.findViewById(R.id.step4_add_picture_fl);
		choosePicButtonContainerFl = (FrameLayout) v.findViewById(R.id.step4_add_picture_container_fl);
		imagePreviewIv		= (ImageView) v.findViewById(R.id.step4_image_preview_iv);
		/* Grid areas */
		area1 				= (FrameLayout) v.findViewById(R.id.step4_area1_fl);
		area2 				= (FrameLayout) v.findViewById(R.id.step4_area2_fl);
		area3 				= (FrameLayout) v.findViewById(R.id.step4_area3_fl);
		area4 				= (FrameLayout) v.findViewById(R.id.step4_area4_fl);
		area6 				= (FrameLayout) v.findViewById(R.id.step4_area6_fl);
		area7 				= (FrameLayout) v.findViewById(R.id.step4_area7_fl);
		area8 				= (FrameLayout) v.findViewById(R.id.step4_area8_fl);
		area9 				= (FrameLayout) v.findViewById(R.id.step4_area9_fl);
		
		area1.setTag(0);
		area2.setTag(1);
		area3.setTag(2);
		area4.setTag(3);
		area6.setTag(4);
		area7.setTag(5);
		area8.setTag(6);
		area9.setTag(7);
		
		
		
		
		// Any map that does not hold exactly eight entries is rebuilt with empty lists under keys
		// 0 to 7, so images already stored in it are dropped.
		if(App.data.getCar1AreaContainers().size() != 8){
			App.data.getCar1AreaContainers().clear();
			
			App.data.getCar1AreaContainers().put((Integer)area1.getTag(), new ArrayList<AccidentImage>());
			App.data.getCar1AreaContainers().put((Integer)area2.getTag(), new ArrayList<AccidentImage>());
			App.data.getCar1AreaContainers().put((Integer)area3.getTag(), new ArrayList<AccidentImage>());
			App.data.getCar1AreaContainers().put((Integer)area4.getTag(), new ArrayList<AccidentImage>());
			App.data.getCar1AreaContainers().put((Integer)area6.getTag(), new ArrayList<AccidentImage>());
			App.data.getCar1AreaContainers().put((Integer)area7.getTag(), new ArrayList<AccidentImage>());
			App.data.getCar1AreaContainers().put((Integer)area8.getTag(), new ArrayList<AccidentImage>());
			App.data.getCar1AreaContainers().put((Integer)area9.getTag(), new ArrayList<AccidentImage>());
			
		}
		addBtn = (Button) v.findViewById(R.id.step4_add_btn);
		addBtn.setText(App.data.translation.registerDamagePageAddPicture);
		// Matched by the unregister call in onDestroyView.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver, new IntentFilter("update_areas"));
		
		App.setFont('r', addBtn);
	}
	
	private Button addBtn;
	
	@Override
	public int getLayoutResource() {
		return R.layout.include_reporting_step4_car1;
	}
	

	/**
	 * START: AddPicture
	 */
	
	private static final int SELECT_PICTURE = 1;
	/**
	 * Builds a chooser for picking an image, with camera capture added as an extra option. Every
	 * capture is told to write to the same DCIM file, bilen_billede.jpeg, and onActivityResult
	 * rebuilds that path to find the photo.
	 */
	private void showChooseSourceDialog(){
        Intent pickintent = new Intent();
        pickintent.setType("image/*");
        pickintent.setAction(Intent.ACTION_GET_CONTENT);
        
        Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        
        File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File newFile = new File(file, "bilen_billede.jpeg");
        takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(newFile));
        
        String title = App.data.translation.registerDamagePageAddPicture;
        Intent chooserIntent = Intent.createChooser(pickintent, title);
        
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] {takePhotoIntent});
        
        startActivityForResult(chooserIntent, SELECT_PICTURE);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	  if (resultCode == Activity.RESULT_OK) {
		  
		  Uri finalImageURI = data != null ? data.getData() : null;
		  Uri cameraImageURI = Uri.fromFile(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "bilen_billede.jpeg"));
		  if(finalImageURI == null){ // the camera wrote the photo to its output file
			  finalImageURI = cameraImageURI;
		  }
		  
		  if(finalImageURI.toString().startsWith("content://media/") || finalImageURI.equals(cameraImageURI)){
			  addImage(finalImageURI);
			  showImageSnapshots();
		  }else{
			  NToast.execute(getActivity(), "Please try another image");
		  }
	  }
	  setAreaAmounts(area1, area2, area3, area4, area6, area7, area8, area9);
	  super.onActivityResult(requestCode, resultCode, data);
	  
	}
	

	/**
	 * Rebuilds the thumbnail row from the current area's list. Each row captures its position as
	 * index, which the preview and delete listeners later use to address the list.
	 */
	private void showImageSnapshots(){
		
		// Clear all added listlayout snapshotItemViews
		snapshotListLl.removeAllViews();
		
	
		// Load pictures from App.data
		if(App.data.getCar1AreaContainers().get(lastClickedAreaIndex) != null){
			for(int i = 0; i < App.data.getCar1AreaContainers().get(lastClickedAreaIndex).size(); i++){
				final int index = i; 
				final View view = inflater.inflate(R.layout.list_item_picked_image, null);
				final ImageView imageIv = (ImageView) view.findViewById(R.id.step4_pic_iv);
				imageIv.setImageBitmap(App.data.getCar1AreaContainers().get(lastClickedAreaIndex).get(index).getMiniThumbnalFromURI(getActivity()));
				
				imageIv.setOnClickListener(new OnClickListener(){

					@SuppressLint("NewApi")
					@Override
					public void onClick(View v) {
						/* This is to prevent the user from triggering the onClick while the preview image is animating in/out */
						if(spamController.isReady(spamKey)){
							spamController.spamControll(btnSpamDelay, spamKey);
						
							/* 
							 * 3 cases can happen when pressing the thumb 
							 * 	 
							 * 	1. [NOT DOUBLE PRESS] First press
							 * 		- Just preview the pic
							 *  2. [DOUBLE PRESS] When preview on an already pressed thumb (by this we want to show/hide the delete btn)
							 * 		- Preview the clicked thumb and a flag is set to keep it visible after press
							 *  3. [DOUBLE PRESS] When preview on another thumb
							 * 		- Preview the clicked thumb and app decides by itself if it should keep it visible
							 * 
							 * */
							
							
							if(lastClickedThumbnail != null && lastClickedDeleteFill != null){

								
								// Case 3: a different thumbnail while the previous overlay is
								// showing passes keepPreviewView=true, so the preview switches to
								// the new image instead of closing.
								if(lastClickedThumbnail != imageIv && lastClickedDeleteFill.getVisibility() == View.VISIBLE){// case 3.
									
									showPreview(index, true);
								}else{ // case 2.
									showPreview(index, false);
								}
								
							}else{ // case 1.
								showPreview(index, false);
							}
							
							// Hides the overlay on the previously tapped thumbnail so that only
							// one delete control shows at a time.
							if(lastClickedThumbnail != imageIv && lastClickedDeleteFill != null){
								lastClickedDeleteFill.setVisibility(View.GONE);
							}
							lastClickedThumbnail = imageIv;
							
							/* inits delete stuff*/
							final ImageButton deleteBtn = (ImageButton) view.findViewById(R.id.step4_pic_delete_ib);
							lastClickedDeleteFill = view.findViewById(R.id.step4_pic_delete_fill_fl);
	
							// The overlay follows the preview state left by showPreview: the first
							// tap opens the preview and shows this row's delete button, and a
							// second tap on the same thumbnail closes both.
							if(imagePreviewIv.getVisibility() == View.GONE){
								lastClickedDeleteFill.setVisibility(View.GONE);
							}else{
								lastClickedDeleteFill.setVisibility(View.VISIBLE);
								
								deleteBtn.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										/* This is to prevent the user from triggering the onClick while the preview image is animating in/out */
										if(spamController.isReady(spamKey)){
											spamController.spamControll(btnSpamDelay, spamKey);
											
											// Removes by list position. The hidden row and the
											// delayed rebuild started by showPreview(index, false)
											// bring the remaining rows' captured indexes back in
											// line with the list.
											App.data.getCar1AreaContainers().get(lastClickedAreaIndex).remove(index);
											setAreaAmounts(area1, area2, area3, area4, area6, area7, area8, area9);
											lastClickedDeleteFill.setVisibility(View.GONE);
											view.setVisibility(View.GONE);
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
			
			// Three images is the cap per area, so the add box is hidden once a list reaches it.
			if(App.data.getCar1AreaContainers().get(lastClickedAreaIndex).size() == 3){
				choosePicButtonFl.setVisibility(View.GONE);
			}else{
				choosePicButtonFl.setVisibility(View.VISIBLE);
			}
		}	
	}

	/**
	 * If the preview is hidden or keepPreviewView is set, loads the image at index into the
	 * preview and sizes it. Otherwise it hides the preview, shows the add box if there is room,
	 * and rebuilds the thumbnails after a 1000 ms delay.
	 */
	@SuppressLint("NewApi")
	private void showPreview(final int index, boolean keepPreviewView){
		
		if(imagePreviewIv.getVisibility() == View.GONE || keepPreviewView){
			choosePicButtonFl.setVisibility(View.GONE);
			imagePreviewIv.setVisibility(View.VISIBLE);
			
			if(App.data.getCar1AreaContainers() != null){
				if(App.data.getCar1AreaContainers().get(lastClickedAreaIndex) != null){
					if(App.data.getCar1AreaContainers().get(lastClickedAreaIndex).get(index) != null){
						if(App.data.getCar1AreaContainers().get(lastClickedAreaIndex).get(index).getThumbnalFromURI(getActivity()) != null){
							Bitmap bitmap = App.data.getCar1AreaContainers().get(lastClickedAreaIndex).get(index).getThumbnalFromURI(getActivity());
							
							// Portrait gets width 0.5625 and height 0.75 of the screen width,
							// landscape the reverse; on a 1080 px screen these are 607 x 810 and
							// 810 x 607.
							if(bitmap.getHeight() > bitmap.getWidth()){ // image is portrait
								imagePreviewIv.getLayoutParams().width = (int) (NScreenParameters.screenWidth * 0.75f * 0.75f);
								imagePreviewIv.getLayoutParams().height = (int) (NScreenParameters.screenWidth * 0.75f);
							}else{                                      // image is landscape
								imagePreviewIv.getLayoutParams().height = (int) (NScreenParameters.screenWidth * 0.75f * 0.75f);
								imagePreviewIv.getLayoutParams().width = (int) (NScreenParameters.screenWidth * 0.75f);
							}
		
							if(imagePreviewIv.getVisibility() == View.VISIBLE){
								imagePreviewIv.setVisibility(View.GONE);
								imagePreviewIv.setImageBitmap(bitmap);
								imagePreviewIv.setVisibility(View.VISIBLE);
							}else{
								imagePreviewIv.setImageBitmap(bitmap);
							}
							
							
							// Tapping the preview closes it and any delete overlay, and brings
							// back the add box while the area has fewer than three images.
							imagePreviewIv.setOnClickListener(new OnClickListener(){
								@Override
								public void onClick(View v) {
									
									imagePreviewIv.setVisibility(View.GONE);
									
									if(lastClickedDeleteFill != null){
										if(lastClickedDeleteFill.getVisibility() == View.VISIBLE){
											lastClickedDeleteFill.setVisibility(View.GONE);
										}
									}
									
									if(App.data.getCar1AreaContainers().get(lastClickedAreaIndex).size() < 3){
										choosePicButtonFl.setVisibility(View.VISIBLE);
									}
									
								}
								
							});
						}
					}
				}
			}
		} else { // The preview is shown and should not be kept: hide it and reload the thumbnails.
			
			imagePreviewIv.setVisibility(View.GONE);

			if(App.data.getCar1AreaContainers().get(lastClickedAreaIndex).size() < 3){
				choosePicButtonFl.setVisibility(View.VISIBLE);
			}
			
			/* set a high delay to prevent onClick collision even before imageview has been removed*/
			Handler h = new Handler();		
			// The rebuild runs with the row's LayoutTransition removed and a new one set
			// afterwards, so re-added thumbnails are not animated. The version check is there
			// because setLayoutTransition needs API 11.
			h.postDelayed(new Runnable(){
	    		@Override
	    		public void run() {
	    			if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB){
	    				snapshotListLl.setLayoutTransition(null);
	    			}

	    			showImageSnapshots();

	    			if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB){
	    				snapshotListLl.setLayoutTransition(new LayoutTransition());
	    			}
	    		}
	    	}, 1000);
			
		}
	}
	
	/**
	 * A file-scheme URI is taken as the camera output: it has no media id and its own path is
	 * stored. For a MediaStore URI, the numeric last segment is parsed as the id and the file path
	 * is looked up. Any exception shows a toast, and nothing is added to the list.
	 */
	private void addImage(Uri uri){
			try{
				//Pass here only MediaStore URIs (or the camera's output file) and not URIs coming from a Content Provider like Dropbox
				boolean fromCamera = "file".equals(uri.getScheme());

				Long mediaImageId = fromCamera ? null : Long.parseLong(uri.getLastPathSegment()); // retrieve the last segment of the MediaStore Uri which is composed by MediaStore.Images.ImageColumns._ID

				AccidentImage item = new AccidentImage(uri, uri.getPath(), fromCamera ? uri.getPath() : getRealPathFromURI(uri), mediaImageId, lastClickedAreaIndex, false);

				App.data.getCar1AreaContainers().get(lastClickedAreaIndex).add(item);	
 
			}catch(NumberFormatException nfe){
				//Image inserted from a Content Provider
				Toast.makeText(getBaseContext(), "Camera error!", Toast.LENGTH_SHORT).show();
				nfe.printStackTrace();				
			}
			catch(Exception e){
				Toast.makeText(getBaseContext(), "Camera error!", Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
	}
	
	
	/**
	 * Queries the DATA column for the URI and returns its first row. With a null cursor or an
	 * empty result this throws, which addImage catches.
	 */
	public String getRealPathFromURI(Uri contentUri) {
	    String[] proj = { MediaStore.Images.Media.DATA };
	    @SuppressWarnings("deprecation")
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
	 * END: AddPicture
	 */

	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		  // Empties the current area's list, then refreshes the thumbnails and badges and closes
		  // the dialog.
		  @Override
		  public void onReceive(Context context, Intent intent) {
				if(!choosePicContentFl.isShown()) // the discard is for the other car's area
					return;
				App.data.getCar1AreaContainers().get(lastClickedAreaIndex).clear();
					showImageSnapshots();
					setAreaAmounts(area1, area2, area3, area4, area6, area7, area8, area9);
					setChoosePicDialogVisible(false);
		  }
		};
		
	/**
	 * onClick has already changed lastClickedAreaIndex, so both checks test the newly tapped area,
	 * and any area with a list ends up yellow. Empty areas go back to transparent when
	 * setAreaAmounts runs as the dialog closes.
	 */
	private void setLastClickedArea(View v){
		if(App.data.getCar1AreaContainers().get(lastClickedAreaIndex) != null){
			if(App.data.getCar1AreaContainers().get(lastClickedAreaIndex).size() == 0){ // if current area has no pictures. revert color
				v.setBackgroundResource(R.color.transparent);
			}
		}
		App.data.setLastClickedAreaId(v.getId());
		
		if(App.data.getCar1AreaContainers().get(lastClickedAreaIndex) != null){
			v.setBackgroundResource(R.color.color_yellow_transparent);
		}

	}
	
	/**
	 * Opening shows the discard button and builds the thumbnail row. Closing clears the row, hides
	 * the preview and redraws the badges.
	 */
	private void setChoosePicDialogVisible(boolean visible){
		
		if(visible){
			ReportingFragment.showDiscardButton(true);
			showImageSnapshots();
			choosePicContentFl.setVisibility(View.VISIBLE);
			
		}
		else{
			ReportingFragment.showDiscardButton(false);
			snapshotListLl.removeAllViews();
			choosePicContentFl.setVisibility(View.GONE);
			imagePreviewIv.setVisibility(View.GONE);
			
			setAreaAmounts(area1, area2, area3, area4, area6, area7, area8, area9);
		}
			
	}

	
	@Override
	public void onClick(View v) {
		// Each area case sets an index equal to that view's tag before calling setLastClickedArea
		// and setChoosePicDialogVisible, because both read the index.
		switch(v.getId()){
		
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
				
				
			case R.id.step4_add_picture_dialog_fl: // when the whole background is clicked
				setChoosePicDialogVisible(false);
				break;
				
			// Opens the source chooser only while the current area holds fewer than three images.
			case R.id.step4_add_picture_fl: // when the actual box is clicked
				if(App.data.getCar1AreaContainers().get(lastClickedAreaIndex) != null){
					if(App.data.getCar1AreaContainers().get(lastClickedAreaIndex).size() < 3){
						showChooseSourceDialog();
					}
				}
				break;
				
		}
	}
}
