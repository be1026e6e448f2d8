/*
 * Registers this class by name as a handler for "deletesite" events and, when notified, passes the
 * deleted site's "pubid" argument to the user manager's deleteSite. The register and deregister
 * calls act on the event manager; notify does the work.
 */
package com.zalralix.xcelerate.user;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.EventManagerFactory;
import com.zalralix.xcelerate.interfaces.IEventManager;
import com.zalralix.xcelerate.interfaces.INotifiable;
import com.zalralix.xcelerate.interfaces.IRollbackObject;
import com.zalralix.xcelerate.interfaces.IUserManager;
import com.zalralix.xcelerate.interfaces.UserManagerFactory;

import java.util.Map;

public class UserNotifySiteDelete implements INotifiable
{
	private ICS ics = null;

	public UserNotifySiteDelete(ICS cs)
	{
		ics = cs;
	}

	public void register() throws AssetException
	{
		IEventManager we = EventManagerFactory.make(ics);
		// The class name, not this instance, is registered, so deregister must pass the same event
		// name and class name to remove it.
		we.registerHandler("deletesite", getClass().getName());
	}

	public void deregister() throws AssetException
	{
		IEventManager we = EventManagerFactory.make(ics);
		we.removeHandler("deletesite", getClass().getName());
	}


	@Override
	public IRollbackObject notify(String eventName, Map arguments)
		throws AssetException
	{
		IUserManager usermgr = UserManagerFactory.make(ics);
		if (eventName.equals("deletesite"))
		{
			String siteid = (String)arguments.get("pubid");
			// A missing or empty pubid is ignored, and notify returns null whatever the event.
			if (siteid != null && siteid.length() > 0)
			{
				usermgr.deleteSite(siteid);
			}
		}
		return null;
	}
}
