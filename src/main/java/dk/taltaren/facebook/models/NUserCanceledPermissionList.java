package dk.taltaren.facebook.models;

import android.util.Log;

import java.util.ArrayList;

/**
 * Remembers canceled permission requests so the same set is not asked for again until it is
 * outdated.
 */
public class NUserCanceledPermissionList 
{
	private static final String TAG = NUserCanceledPermissionList.class.getName();

	private long outdatedCanceledPermissionRequestInMs = 3600000;//default is 1 hour = 60*60 sec = 3600 sec = 3600*1000 = 3600000 ms 
	private ArrayList<NUsedCanceledPermissionItem> askedPermissionList = new ArrayList<NUsedCanceledPermissionItem>();
	
	/**
	 * The time in millisecond before asking for the canceled permission-request again
	 * 
	 * @return outdatedCanceledPermissionRequestInMs
	 */
	public long getOutdatedCanceledPermissionRequestInMs()
	{
		return outdatedCanceledPermissionRequestInMs;
	}

	/**
	 * The time in millisecond before asking for the canceled permission-request again
	 * 
	 * @param outdatedCanceledPermissionRequestInMs the outdatedCanceledPermissionRequestInMs to set
	 */
	public void setOutdatedCanceledPermissionRequestInMs(long outdatedCanceledPermissionRequestInMs)
	{
		this.outdatedCanceledPermissionRequestInMs = outdatedCanceledPermissionRequestInMs;
	}

	/**
	 * @return the askedPermissionList
	 */
	public ArrayList<NUsedCanceledPermissionItem> getAskedPermissionList()
	{
		// Returns the live list, but clearOutDatedPermissions swaps in a new one, so a reference
		// taken earlier stops tracking this object.
		return askedPermissionList;
	}

	/**
	 * @param askedPermissionList the askedPermissionList to set
	 */
	public void setAskedPermissionList(ArrayList<NUsedCanceledPermissionItem> askedPermissionList)
	{
		this.askedPermissionList = askedPermissionList;
	}

	/**
	 * Delete out dated permissions
	 * 
	 * @param outdatedCanceledPermissionRequestInMs The time in millisecond before asking for the canceled permission-request again
	 */
	public void clearOutDatedPermissions(long outdatedCanceledPermissionRequestInMs)
	{
        // Builds a new list instead of removing while iterating, which would throw
        // ConcurrentModificationException.
        ArrayList<NUsedCanceledPermissionItem> tempList = new ArrayList<NUsedCanceledPermissionItem>();

        for (NUsedCanceledPermissionItem item : askedPermissionList)
        {
            if (!item.isAskedPermissionOutdated(outdatedCanceledPermissionRequestInMs))
                tempList.add(item);
        }
        askedPermissionList = tempList;
	}
	
	/**
	 * Returns true if the permissions has been canceled by the user before and they arent outdated. Otherwise false.
	 * 
	 * @param askedPermissions
	 * @return the status of the permissions has already been canceled by the the user
	 */
	public boolean isPermissionsCanceledAlready(String[] askedPermissions)
	{
		try
		{	
			boolean cleanUpInPermissions = false;

			// A match needs equal length and equal order: {"a","b"} does not match {"b","a"}.
			for (NUsedCanceledPermissionItem item : askedPermissionList)//each item holds permissions that have been rejected once
            {
                if (item.getAskedPermission().length == askedPermissions.length)//checks if quantity of permissions is equal
                {
                    int equalCounter = 0;

                    for (int j = 0; j < askedPermissions.length; j++)//compares each previously rejected permission with the permission to be checked
                    {
                        if (item.getAskedPermission()[j].equals(askedPermissions[j]))//checks if the permission names are equal
                        {
                            if (!item.isAskedPermissionOutdated(outdatedCanceledPermissionRequestInMs))
                                equalCounter++;//increase the equalCounter if the permission name are equal
                            else
                                cleanUpInPermissions = true;
                        }
                    }

                    // This replaces askedPermissionList, but the loop keeps iterating the old list
                    // object, so no exception follows.
                    if (cleanUpInPermissions)
                        clearOutDatedPermissions(outdatedCanceledPermissionRequestInMs);

                    // Outdated items add nothing to equalCounter, so an outdated identical set
                    // returns false and may be asked for again.
                    if (equalCounter == askedPermissions.length)//all the permission names and count are equal with the previous rejection permissions
						return true; //this permission rejection has been asked before
                }
            }
		}
		catch (Exception e) 
		{
			// Any exception, such as a null array or entry, is logged and reported as "not
			// canceled".
			Log.e(TAG+" isPermissionsCanceledOnce", e.toString());
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Adds a NUsedCanceledPermissionItem to the list if it's not in the list already
	 * 
	 * @param nUsedCanceledPermissionItem
	 */
	public void addItemIfNeeded(NUsedCanceledPermissionItem nUsedCanceledPermissionItem)
	{
		// An outdated identical set fails the check, so it is added again as a new item with a
		// fresh timestamp.
		if(!isPermissionsCanceledAlready(nUsedCanceledPermissionItem.getAskedPermission()))
			askedPermissionList.add(nUsedCanceledPermissionItem);
	}
}
