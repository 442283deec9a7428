/*
 * Holds shared constant values: integer codes for a fragment menu and for animation directions,
 * and string keys for overlays, the chosen repair-shop brand, the details of two cars, car images,
 * the reporting step data, personal and company data, consent flags, crash type and crash
 * timestamp. Every string key equals its own constant name except one, so code that matches on the
 * literal text has to use the value shown here. Nothing in this class reads or writes the keys.
 */
package dk.veldetec.bilen_privat.util;

public class Constants {

	// Fragment menu
	public static final int FRAGMENT_MENU = 0;
	
	/**
	 * Animation codes, where 0 means no animation; right-to-left is 1 and left-to-right is 2, the
	 * reverse of their declaration order.
	 */
	public static final int ANIMATION_NOTHING = 0;
	public static final int ANIMATION_DIRECTION_LEFT_TO_RIGHT = 2;
	public static final int ANIMATION_DIRECTION_RIGHT_TO_LEFT = 1;
	
	public final static String FIRST_MAP_SHOW = "FIRST_MAP_SHOW";
	
	public static final String OVERLAY_MENU = "OVERLAY_MENU";
	public static final String OVERLAY_REPORTING_STEP1 = "OVERLAY_REPORTING_STEP1";
	public static final String OVERLAY_REPAIRSHOPS = "OVERLAY_REPAIRSHOPS";
	public static final String OVERLAY_ROADHELP = "OVERLAY_ROADHELP";
	public static final String OVERLAY_MYDATA = "OVERLAY_MYDATA";
	
	public static final String REPAIRSHOPS_CHOSEN_BRAND_ID = "REPAIRSHOPS_CHOSEN_BRAND_ID";
	public static final String REPAIRSHOPS_CHOSEN_BRAND_NAME = "REPAIRSHOPS_CHOSEN_BRAND_NAME";
	
	public static final String MY_CAR_REGNR = "MY_CAR_REGNR";
	public static final String MY_CAR_YEAR = "MY_CAR_YEAR";
	public static final String MY_CAR_BRAND_ID = "MY_CAR_BRAND_ID";
	public static final String MY_CAR_BRAND_NAME = "MY_CAR_BRAND_NAME";
	public static final String MY_CAR_MODEL_ID = "MY_CAR_MODEL_ID";
	public static final String MY_CAR_MODEL_NAME = "MY_CAR_MODEL_NAME";
	public static final String MY_CAR_INSPECTED = "MY_CAR_INSPECTED";
	
	// SECOND CAR
	public static final String MY_CAR_REGNR2 = "MY_CAR_REGNR2";
	/**
	 * Second-car keys repeat the first car's set with a 2 suffix, but there is no second inspected
	 * flag.
	 */
	public static final String MY_CAR_YEAR2 = "MY_CAR_YEAR2";
	public static final String MY_CAR_BRAND_ID2 = "MY_CAR_BRAND_ID2";
	public static final String MY_CAR_BRAND_NAME2 = "MY_CAR_BRAND_NAME2";
	public static final String MY_CAR_MODEL_ID2 = "MY_CAR_MODEL_ID2";
	public static final String MY_CAR_MODEL_NAME2 = "MY_CAR_MODEL_NAME2";
	
	public static final String CAR_IMAGE_1 = "CAR_IMAGE_1";
	public static final String CAR_IMAGE_2 = "CAR_IMAGE_2";
	
	/**
	 * The stored text is STEP1_ADDRESS, not the constant's name, so anything matching on the
	 * literal must use that text.
	 */
	public static final String STEP1_PICKED_ADDRESS = "STEP1_ADDRESS";
	public static final String MY_COMMENT = "MY_COMMENT"; 
	
	// Step4
	public static final String MY_DATA_NAME = "MY_DATA_NAME";
	public static final String MY_DATA_ADDRESS = "MY_DATA_ADDRESS";
	public static final String MY_DATA_EMAIL = "MY_DATA_EMAIL";
	public static final String MY_DATA_PHONE = "MY_DATA_PHONE";
	
	/**
	 * Three separate consent flags: push messages, being contacted and GPS use.
	 */
	public static final String MY_DATA_ALLOW_PUSH = "MY_DATA_ALLOW_PUSH";
	public static final String MY_DATA_ALLOW_CONTACT = "MY_DATA_ALLOW_CONTACT";
	public static final String MY_DATA_ALLOW_GPS = "MY_DATA_ALLOW_GPS";
	
	public static final String MY_DATA_COMPANY_NAME = "MY_DATA_COMPANY_NAME";
	public static final String MY_DATA_COMPANY_ID = "MY_DATA_COMPANY_ID";
	
	// Crash type
	public static final String CRASH_TYPE_NAME = "CRASH_TYPE_NAME";
	public static final String CRASH_TYPE_ID = "CRASH_TYPE_ID"; 
	
	// Timestamp for crash
	public static final String CRASH_TIMESTAMP = "CRASH_TIMESTAMP";
	
	public static final String START_IN_MYDATA = "START_IN_MYDATA";
}
