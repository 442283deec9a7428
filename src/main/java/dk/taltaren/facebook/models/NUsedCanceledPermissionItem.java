/*
 * Serializable record of requested permission names and the time they were stored. Setting the
 * names, including through the constructor, resets the timestamp. The item counts as outdated only
 * when the elapsed milliseconds strictly exceed the limit the caller passes in.
 */
package dk.taltaren.facebook.models;

import java.io.Serializable;

public class NUsedCanceledPermissionItem implements Serializable
{
	private String[] askedPermission;
	private long storedTimeStamp;
	
	public NUsedCanceledPermissionItem(String[] askedPermission)
	{
		setAskedPermission(askedPermission);
	}

	public String[] getAskedPermission()
	{
		return askedPermission;
	}

	public void setAskedPermission(String[] askedPermission)
	{
		this.askedPermission = askedPermission;
		this.storedTimeStamp = System.currentTimeMillis();
	}

	public long getStoredTimeStamp()
	{
		return storedTimeStamp;
	}
	
	public boolean isAskedPermissionOutdated(long storeTimeInMs)
	{
		if ((System.currentTimeMillis() - storedTimeStamp) > storeTimeInMs)
		    return true;
		else
			return false;    
	}
}
