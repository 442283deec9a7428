/*
 * Holds Facebook permission names as string constants and offers static helpers around the active
 * Facebook Session. getPermissionList copies any number of names into a new list.
 * isPermissionsInSession checks such a list against the session's granted permissions.
 * isPermissionInSession does the same for a single name, and logPermissions prints the granted
 * names. Each session helper reads Session.getActiveSession() first and, when it is null, logs an
 * error instead of throwing; the two checks then return false.
 */
package dk.taltaren.facebook;

import android.util.Log;

import com.facebook.Session;

import java.util.ArrayList;
import java.util.List;

/**
 * Every member is static and the class keeps no state, so the helpers can be called from anywhere
 * without an instance.
 */
public class NFacebookPermissions 
{
	/**
	 * The class name serves as the log tag prefix; the helpers append their method name to it.
	 */
	private static final String TAG = NFacebookPermissions.class.getName();
	
	/* The read permissions */
	public static final String READ_USER_ABOUT_ME 					= "user_about_me";
	/**
	 * Each READ_USER_ constant has a READ_FRIENDS_ counterpart below with the same suffix and
	 * friends_ in place of user_, so the two groups stay aligned name for name.
	 */
	public static final String READ_USER_ACTIVITIES 				= "user_activities";
	public static final String READ_USER_BIRTHDAY 					= "user_birthday";
	public static final String READ_USER_CHECKINS 					= "user_checkins";
	public static final String READ_USER_EDUCATION_HISTERORY 		= "user_education_history";
	public static final String READ_USER_EVENTS 					= "user_events";
	public static final String READ_USER_GROUPS 					= "user_groups";
	public static final String READ_USER_HOMETOWN 					= "user_hometown";
	public static final String READ_USER_INTERESTS 					= "user_interests";
	public static final String READ_USER_LIKES 						= "user_likes";
	public static final String READ_USER_LOCATION 					= "user_location";
	public static final String READ_USER_NOTES 						= "user_notes";
	public static final String READ_USER_PHOTOS 					= "user_photos";
	public static final String READ_USER_QUESTIONS 					= "user_questions";
	public static final String READ_USER_RELATIONSHIP 				= "user_relationships";
	public static final String READ_USER_RELATIONSHIP_DETAILS 		= "user_relationship_details";
	public static final String READ_USER_RELIGION_POLITICS 			= "user_religion_politics";
	public static final String READ_USER_STATUS 					= "user_status";
	public static final String READ_USER_SUBSCRIPTIONS 				= "user_subscriptions";
	public static final String READ_USER_VIDOES 					= "user_videos";
	public static final String READ_USER_WEBSITE 					= "user_website";
	public static final String READ_USER_WORK_HISTEROY 				= "user_work_history";
	/**
	 * This is the only read constant here without a user_ or friends_ prefix, and it has no
	 * friends counterpart.
	 */
	public static final String READ_EMAIL 							= "email";
	public static final String READ_FRIENDS_ABOUT_ME 				= "friends_about_me";
	public static final String READ_FRIENDS_ACTIVITIES 				= "friends_activities";
	public static final String READ_FRIENDS_BIRTHDAY 				= "friends_birthday";
	public static final String READ_FRIENDS_CHECKINS 				= "friends_checkins";
	public static final String READ_FRIENDS_EDUCATION_HISTERORY 	= "friends_education_history";
	public static final String READ_FRIENDS_EVENTS 					= "friends_events";
	public static final String READ_FRIENDS_GROUPS 					= "friends_groups";
	public static final String READ_FRIENDS_HOMETOWN 				= "friends_hometown";
	public static final String READ_FRIENDS_INTERESTS 				= "friends_interests";
	public static final String READ_FRIENDS_LIKES 					= "friends_likes";
	public static final String READ_FRIENDS_LOCATION 				= "friends_location";
	public static final String READ_FRIENDS_NOTES 					= "friends_notes";
	public static final String READ_FRIENDS_PHOTOS 					= "friends_photos";
	public static final String READ_FRIENDS_QUESTIONS 				= "friends_questions";
	public static final String READ_FRIENDS_RELATIONSHIP 			= "friends_relationships";
	public static final String READ_FRIENDS_RELATIONSHIP_DETAILS 	= "friends_relationship_details";
	public static final String READ_FRIENDS_RELIGION_POLITICS 		= "friends_religion_politics";
	public static final String READ_FRIENDS_STATUS 					= "friends_status";
	public static final String READ_FRIENDS_SUBSCRIPTIONS 			= "friends_subscriptions";
	public static final String READ_FRIENDS_VIDOES 					= "friends_videos";
	public static final String READ_FRIENDS_WEBSITE 				= "friends_website";
	public static final String READ_FRIENDS_WORK_HISTEROY 			= "friends_work_history";

	/* The NEW read permissions on friends */
	public static final String NEW_READ_FRIENDS_ONLINE_PRESENCE  	= "friends_online_presence";

	/* The NEW read permissions on user */
	public static final String NEW_READ_USER_ONLINE_PRESENCE  		= "user_online_presence";

	/* The NEW publish permissions */
	public static final String NEW_PUBLISH_MANAGE_NOTIFICATIONS  	= "manage_notifications";
	public static final String NEW_PUBLISH_STREAM  					= "publish_stream";
	public static final String NEW_PUBLISH_CRECKINS 				= "publish_checkins";		
	public static final String NEW_PUBLISH_ADS_MANAGEMENT  			= "ads_management";
	public static final String NEW_PUBLISH_CREATE_EVENT  			= "create_event";
	public static final String NEW_PUBLISH_RSVP_EVENT  				= "rsvp_event";
	public static final String NEW_PUBLISH_MANAGE_FRIENDLISTS  		= "manage_friendlists";
	
	/* The NEW read */
	public static final String NEW_READ_STREAM  						= "read_stream";
	public static final String NEW_READ_INSIGHT  						= "read_insights";
	public static final String NEW_READ_MAILBOX  					= "read_mailbox";
	public static final String NEW_READ_REQUESTS  					= "read_requests";
	public static final String NEW_READ_FRIENDLIST  					= "read_friendlists";
	public static final String NEW_READ_XMPP_LOGIN  					= "xmpp_login";
	
	/**
	 * 
	 * Converts strings to stringlist as input permission parameter
	 * 
	 * @param permissions
	 * @return
	 */
	public static List<String> getPermissionList(String... permissions) 
	{
		// A fresh ArrayList is built on every call, so the caller may change it freely. For
		// example, getPermissionList(READ_EMAIL, READ_USER_BIRTHDAY) gives [email, user_birthday]
		// in argument order, and no arguments give an empty list.
		ArrayList<String> output = new ArrayList<String>();
		// An explicitly passed null array makes this loop throw NullPointerException; null
		// elements are copied as they are.
		for(String s : permissions)
			output.add(s);
		return output;
	}
	
	/**
	 * 
	 * Prints granted permissions to logCat with debug priorty
	 * 
	 */
	public static void logPermissions() 
	{
		// The null check comes before iterating the granted list, so a missing session is logged
		// as an error rather than failing. Each granted name is logged on its own line under the
		// fixed tag FB Permission.
		if (Session.getActiveSession() != null)
			for(String s : Session.getActiveSession().getPermissions())
				Log.d("FB Permission",s);
		else
			Log.e(TAG+"logPermissions", "Session is null");
	}
	
	/**
	 * 
	 * Checks if a permission is in the granted permissions
	 * 
	 * @param permission
	 * @return
	 */
	public static boolean isPermissionInSession(String permission)
	{
		// The result stays false unless a session exists and grants the permission.
		boolean output = false;
		if (Session.getActiveSession() == null)
			Log.e(TAG+" isPermissionInSession", "Session is null, returning false");
		else 
		{
			List<String> perms = Session.getActiveSession().getPermissions();
			// Matching uses equals, so it is exact and case-sensitive; "email" matches only if the
			// session lists exactly "email".
			if (perms.contains(permission))
				output = true;
		}
		return output;
	}
	
	/*
	 * 
	 * Checks if a permissionsList is granted
	 * 
	 * return true if permissionList is granted, otherwise return false
	 * 
	 */
	public static boolean isPermissionsInSession(List<String> permissions)
	{
		boolean output = false;
		if (Session.getActiveSession() == null)
			Log.e(TAG+" isPermissionInSession", "Session is null, returning false");
		else 
		{
			List<String> perms = Session.getActiveSession().getPermissions();
			// containsAll ignores order and duplicates, and an empty list yields true whenever a
			// session is active. For example, [email, user_birthday] against a granted
			// [user_birthday, email, user_likes] gives true; without user_birthday granted it
			// gives false.
			if (perms.containsAll(permissions))
				output = true;
		}
		return output;
	}
}
