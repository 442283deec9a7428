/*
 * Runs the app's main screen: one fragment container that starts with the menu and swaps in
 * feature fragments when the matching click handlers run. Each navigation handler logs a view with
 * NGoogleAnalytics, sets the shared top-bar title and pushes its fragment onto the back stack
 * through replaceFragment. Some handlers also show a help overlay once, recording in
 * App.sharePreferences that it has been shown. Back presses and a GO_TO_MENU broadcast both unwind
 * the stack to the menu. onCreate must look up the views and set fragmentResource before init
 * runs, because init and every transaction target that container.
 */
package dk.veldetec.bilen_privat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

import dk.taltaren.base.NBaseFragment;
import dk.taltaren.controllers.NSpamController;
import dk.taltaren.controllers.analytics.NGoogleAnalytics;
import dk.taltaren.controllers.versionsandcrashes.NVersionAndCrash;
import dk.veldetec.bilen_privat.baseactivities.BaseFragment;
import dk.veldetec.bilen_privat.baseactivities.BaseFragmentActivity;
import dk.veldetec.bilen_privat.emergencyroom.EmergencyRoomsFragment;
import dk.veldetec.bilen_privat.glassdamage.GlassDamageFragment;
import dk.veldetec.bilen_privat.menu.MenuFragment;
import dk.veldetec.bilen_privat.mydata.MyDataFragment;
import dk.veldetec.bilen_privat.phonenumbers.PhonenumbersFragment;
import dk.veldetec.bilen_privat.repairshops.RepairshopsMapFragment;
import dk.veldetec.bilen_privat.reporting.ReportingFragment;
import dk.veldetec.bilen_privat.roadhelp.RoadHelpFragment;
import dk.veldetec.bilen_privat.tips.TipsFragment;
import dk.veldetec.bilen_privat.tips.TipsWebViewsFragment;

public class MainFragmentActivity extends BaseFragmentActivity
{
	private final static String TAG = MainFragmentActivity.class.getSimpleName();

	/**
	 * Each feature fragment is created once per activity instance and reused on every later
	 * navigation to it.
	 */
	private MenuFragment mMenuFragment = new MenuFragment();
	private MyDataFragment mMyDataFragment = new MyDataFragment();
	private TipsFragment mTipsFragment = new TipsFragment();
	private TipsWebViewsFragment mTipsWebViewsFragment = new TipsWebViewsFragment();
	private PhonenumbersFragment mPhonenumbersFragment = new PhonenumbersFragment();
	private RoadHelpFragment mHelpFragment = new RoadHelpFragment();
	private ReportingFragment mReportingFlipperFragment = new ReportingFragment();
	private RepairshopsMapFragment mRepairshopsFragment = new RepairshopsMapFragment();
	private GlassDamageFragment mGlassDamageFragment = new GlassDamageFragment();
	private EmergencyRoomsFragment mEmergencyRoomsFragment = new EmergencyRoomsFragment();
	private ImageView fragmentOverlayweatherserviceText;
	/**
	 * Static so setMenuVisibility can reach it without an activity reference; it is null until
	 * onCreate assigns it, and each onCreate replaces it with that activity's view.
	 */
	private static LinearLayout topBar;
	public static TextView topBarTitleTv;

	private LinearLayout aboutParentLl;

	public static WebView aboutWv;

	private FrameLayout overlayFl;
	private LinearLayout overlayParentLl;

	/**
	 * Id of the container that every transaction targets; it is set in onCreate before init uses
	 * it.
	 */
	protected static int fragmentResource;
	/**
	 * Starts true and becomes false the first time backToMenu runs; other classes read it through
	 * getFirstTimeMyData.
	 */
	private boolean firstTimeShowMyData = true;

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_main);

		Intent i = getIntent();
		Bundle extras = i.getExtras();
		// Stays false when the intent has no extras or lacks the START_IN_MYDATA key.
		boolean startInMyData = false;
		if(extras != null)
			startInMyData = extras.getBoolean("START_IN_MYDATA", false);

		registerGoToMenuBroadCastReciever();

		fragmentResource = R.id.fragment_main_container_fl;
		topBar = (LinearLayout) findViewById(R.id.main_title_bar_ll);
		topBarTitleTv = (TextView) findViewById(R.id.main_title_bar_title_tv);
		aboutParentLl = (LinearLayout) findViewById(R.id.about_btn_parent_ll);
		aboutWv = (WebView) findViewById(R.id.main_info_webview_wv);

		overlayParentLl = (LinearLayout) findViewById(R.id.main_overlay_parent_ll);

		overlayFl = (FrameLayout) findViewById(R.id.main_overlay_fl);

		fragmentOverlayweatherserviceText = (ImageView)findViewById( R.id.fragment_main_overlay_weatherservice_text_iv );

		// init must come after the view lookups, because it commits the menu into fragmentResource
		// and may show the menu overlay.
		init();
		// MyData is pushed on top of the menu, so a back press from it returns to the menu instead
		// of closing the activity.
		if(startInMyData)
			onMyData(null);
	}

	public void onMyData(View v)
	{
		NGoogleAnalytics.trackView("Mine Data");
		topBarTitleTv.setText(App.data.translation.myDataPageNavigationHeader);
		replaceFragment(mMyDataFragment, null);
		showOverlay("OVERLAY_MYDATA");
	}

	public void onTips(View v)
	{
		NGoogleAnalytics.trackView("Tips til Bilen");
		topBarTitleTv.setText(App.data.translation.carTipsPageNavigationHeader);
		replaceFragment(mTipsFragment, null);
	}

	public void onTipsWebviews()
	{
		topBarTitleTv.setText(App.data.translation.carTipsPageNavigationHeader);
		replaceFragment(mTipsWebViewsFragment, null);
	}

	public void onPhoneNumbers(View v)
	{
		NGoogleAnalytics.trackView("Vigtige Tlf. Numre");
		topBarTitleTv.setText(App.data.translation.importantTelephoneNumbersPageNavigationHeader);
		replaceFragment(mPhonenumbersFragment, null);
	}

	public void onGlassDamage(View v)
	{
		NGoogleAnalytics.trackView("Glas Skade");
		topBarTitleTv.setText(App.data.translation.glassPageHeaderTitle);
		replaceFragment(mGlassDamageFragment, null);
	}

	public void onFindEmergency(View v)
	{
		NGoogleAnalytics.trackView("Skadestue");
		topBarTitleTv.setText(App.data.translation.emergencyRoomPageNavigationHeaderTitle);
		replaceFragment(mEmergencyRoomsFragment, null);
	}

	public void onRoadHelp(View v)
	{
		NGoogleAnalytics.trackView("Vejhjælp");
		topBarTitleTv.setText(App.data.translation.breakdownAssistancePageInformationHeader);
		replaceFragment(mHelpFragment, null);
		showOverlay("OVERLAY_ROADHELP");

	}

	public void onReporting(View v)
	{
		NGoogleAnalytics.trackView("Registrer Skade");
		topBarTitleTv.setText(App.data.translation.registerDamagePageNavigationHeaderTimeAndPlace);
		if(mReportingFlipperFragment != null)
			replaceFragment(mReportingFlipperFragment, null);
		else
			replaceFragment(new ReportingFragment(), null);

		showOverlay("OVERLAY_REPORTING_STEP1");
	}

	public void onRepairShop(View v)
	{
		NGoogleAnalytics.trackView("Fordelsværksteder");
		topBarTitleTv.setText(App.data.translation.carShopPageNavigationHeader);
		replaceFragment(mRepairshopsFragment, null);

		showOverlay("OVERLAY_REPAIRSHOPS");

	}

	/**
	 * Shows the overlay for a key only until that key is stored as true. For example, on first
	 * launch "OVERLAY_MENU" sets the menu background, shows the overlay and stores true. Every
	 * later call reads true and does nothing. A key that none of the branches below match still
	 * shows the overlay with whatever background it already has, and is still stored as shown.
	 */
	private void showOverlay(String overlay)
	{
		boolean alreadyshown = App.sharePreferences.getBoolean(overlay, false);
		if(!alreadyshown)
		{
			if(overlay.equals("OVERLAY_REPORTING_STEP1"))
			{
				overlayFl.setBackgroundResource(R.drawable.overlay_repoting_step1_9p);
			}
			else if(overlay.equals("OVERLAY_REPAIRSHOPS"))
			{
				overlayFl.setBackgroundResource(R.drawable.overlay_repairshops_9p);
			}
			else if(overlay.equals("OVERLAY_MENU"))
			{
				overlayFl.setBackgroundResource(R.drawable.overlay_menu_9p);
			}
			else if(overlay.equals("OVERLAY_ROADHELP"))
			{
				overlayFl.setBackgroundResource(R.drawable.overlay_roadhelp_9p);
			}
			else if(overlay.equals("OVERLAY_MYDATA"))
			{
				// The MyData overlay uses a translucent black fill with alpha 0xAA and a separate
				// image view, instead of a drawable background.
				overlayFl.setBackgroundColor(0xAA000000);
				fragmentOverlayweatherserviceText.setVisibility(View.VISIBLE);
			}

			overlayParentLl.setVisibility(View.VISIBLE);
			storeShownOverlay(overlay);
		}
	}

	public boolean getFirstTimeMyData(){
		return firstTimeShowMyData;
	}

	private void storeShownOverlay(String overlay)
	{
		SharedPreferences.Editor editor = App.sharePreferences.edit();
		editor.putBoolean(overlay, true);
		editor.commit();
	}

	public void onOverlayClick(View v)
	{		
		overlayParentLl.setVisibility(View.GONE);
		// The image view is hidden here as well, because only the MyData overlay makes it visible.
		fragmentOverlayweatherserviceText.setVisibility(View.GONE);
	}

	/**
	 * Static and reads topBar, so calling it before any onCreate has assigned topBar fails on a
	 * null reference.
	 */
	public static void setMenuVisibility(int visibility)
	{
		topBar.setVisibility(visibility);
	}

	public void backToMenu(View v)
	{
		// Popping with a null name and POP_BACK_STACK_INCLUSIVE removes every back-stack entry.
		// That leaves the menu, which init committed without a back-stack entry.
		this.getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Called with a null view from the GO_TO_MENU broadcast
		if(v != null)
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		firstTimeShowMyData = false;
	}

	public int getFragmentContainer()
	{
		return fragmentResource;
	}

	/**
	 * Replaces whatever is in the container and records the transaction. A back press then
	 * restores the previous fragment using the second pair of animations. Arguments are set only
	 * when data is non-null.
	 */
	public void replaceFragment(BaseFragment newFragment, Bundle data)
	{
		if(data != null)
			newFragment.setArguments(data);

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.setCustomAnimations(R.anim.transition_drag_right, R.anim.transition_push_left,  R.anim.transition_drag_left, R.anim.transition_push_right);
		ft.replace(fragmentResource, newFragment);
		ft.addToBackStack(null);
		ft.commit();
	}

	/**
	 * Unlike replaceFragment, this adds the new fragment on top of the current one, which stays in
	 * the container underneath while the new one slides up from the bottom.
	 */
	public void slideUpFragment(BaseFragment newFragment, Bundle data)
	{
		if(data != null)
			newFragment.setArguments(data);

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.setCustomAnimations(R.anim.slide_in_from_bottom, R.anim.slide_out_to_bottom,  R.anim.slide_out_to_bottom, R.anim.slide_out_to_bottom);
		ft.add(fragmentResource, newFragment);
		ft.addToBackStack(null);
		ft.commit();
	}

	/* Google Analytics */
	@Override
	public void onStart()
	{
		super.onStart();
		EasyTracker.getInstance().activityStart(this);
	}            

	@Override
	protected void onResume()
	{
		super.onResume();
		// The version and crash check runs only when NSpamController reports the
		// NEW_VERSION_DIALOG_SHOWED key as ready. The key is then re-armed with 1000*60*60*24 =
		// 86,400,000 ms, which is one day.
		if(NSpamController.getInstance().isReady("NEW_VERSION_DIALOG_SHOWED"))
		{
			NVersionAndCrash.getInstance().checkForEverything(mActivity, App.getInstance().HOCKEY_API);
			NSpamController.getInstance().spamControll( 1000 * 60 * 60 * 24, "NEW_VERSION_DIALOG_SHOWED" );
		}
	}

	private void init()
	{
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// Committed without addToBackStack, so the menu is the root. A back press with an empty
		// stack falls through to the default behaviour.
		ft.replace(fragmentResource, mMenuFragment);
		ft.commit();
		showOverlay("OVERLAY_MENU");

		App.setFont('r', topBarTitleTv);		
		// Written in seconds only when nothing is stored yet; for example, 5,000 ms is stored as
		// 5. A nonzero stored value is never overwritten here.
		long crashTimestamp = App.sharePreferences.getLong("CRASH_TIMESTAMP", 0);
		if(crashTimestamp == 0)
		{
			SharedPreferences.Editor editor = App.sharePreferences.edit();
			editor.putLong("CRASH_TIMESTAMP", System.currentTimeMillis()/1000);
			editor.commit();
		}
	}

	public void showAboutButton(boolean show)
	{
		if(show)
			aboutParentLl.setVisibility(View.VISIBLE);
		else
			aboutParentLl.setVisibility(View.GONE);
	}

	/**
	 * Toggles the about web view. When it is gone, this enables JavaScript and plugins, loads
	 * App.data.aboutPageContent as HTML, shows the view and sets the about title. Otherwise it
	 * hides the view and puts back the MyData header.
	 */
	public void showAboutView(View v)
	{
		if(aboutWv.getVisibility() == View.GONE)
		{
			NGoogleAnalytics.trackView("Betingelser");
			aboutWv.setWebChromeClient(new WebChromeClient());
			aboutWv.getSettings().setPluginState(WebSettings.PluginState.ON);
			aboutWv.getSettings().setJavaScriptEnabled(true);
			aboutWv.getSettings().setLoadWithOverviewMode(false);
			aboutWv.getSettings().setUseWideViewPort(false);
			aboutWv.getSettings().setDefaultFontSize(30);
			aboutWv.setInitialScale(0);
			aboutWv.loadData(App.data.aboutPageContent, "text/html", null);
			aboutWv.setVisibility(View.VISIBLE);
			topBarTitleTv.setText(App.data.aboutPageHeader);
		}
		else
		{
			aboutWv.setVisibility(View.GONE);
			topBarTitleTv.setText(App.data.translation.myDataPageNavigationHeader);
		}
	}

	@Override
	public void onBackPressed()
	{
		// A visible overlay takes the back press, so the press only dismisses the overlay and does
		// not navigate.
		if(overlayParentLl.getVisibility() == View.VISIBLE)
			overlayParentLl.setVisibility(View.GONE);	
		else
		{
			FragmentManager manager = getSupportFragmentManager();
			if(manager.getBackStackEntryCount() > 0)
			{
				// Casts the current container fragment to NBaseFragment and pops only when its
				// onBackClicked returns false. If the container holds no fragment, nothing
				// happens.
				NBaseFragment mFragment = (NBaseFragment) manager.findFragmentById(fragmentResource);
				if(mFragment != null && !mFragment.onBackClicked())
					manager.popBackStack();
			}
			else
				super.onBackPressed();
		}
	}
	
	/**
	 * The receiver unwinds to the menu with backToMenu(null). An exception during registration is
	 * printed and swallowed, and the broadcast then goes unhandled.
	 */
	protected void registerGoToMenuBroadCastReciever()
	{
		BroadcastReceiver goToMenuReciever = new BroadcastReceiver() 
		{			
			@Override
			public void onReceive(Context context, Intent intent)
			{
				backToMenu(null);
			}
		};
		try
		{
			registerExtraBroadCastReciever("GO_TO_MENU", goToMenuReciever);	
		}
		catch(Exception e){e.printStackTrace();}
	}

}
