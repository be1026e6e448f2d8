/*
 * Listens for the deletesite event and deletes the SITE security entries of the deleted site
 * through a new SecurityManagerImpl. register and deregister add this class name to, or remove it
 * from, the event manager's handlers for that event.
 */
package com.ralbevex.security;

import COM.FutureTense.Access.SecurityManagerImpl;
import COM.FutureTense.Interfaces.ICS;

import com.ralbevex.cs.core.security.CSObjectTypeEnum;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.EventManagerFactory;
import com.zalralix.xcelerate.interfaces.IEventManager;
import com.zalralix.xcelerate.interfaces.INotifiable;
import com.zalralix.xcelerate.interfaces.IRollbackObject;

import java.util.Map;

public class SecurityNotifySiteDelete implements INotifiable {

	/**
	 * Kept from construction and used to reach the event manager and the security manager.
	 */
	private ICS ics;

	/**
	 * @param ics
	 */
	public SecurityNotifySiteDelete(ICS ics) {
		this.ics = ics;
	}

	public void register() throws AssetException {
		IEventManager we = EventManagerFactory.make(ics);
		we.registerHandler("deletesite", this.getClass().getName());
	}

	public void deregister() throws AssetException {
		IEventManager we = EventManagerFactory.make(ics);
		we.removeHandler("deletesite", this.getClass().getName());
	}

	/**
	 * @param eventName
	 * @param arguments
	 * @see com.zalralix.xcelerate.interfaces.INotifiable#notify
	 * @return null
	 */
	public IRollbackObject notify(final String eventName, final Map arguments)
			throws AssetException {
		// remove all security references to the site being deleted
		if (eventName.equals("deletesite")) {
			// The site name arrives under the pubname key.
			String sitename = (String) arguments.get("pubname");

			// A missing pubname argument deletes nothing.
			if (null != sitename) {
				SecurityManagerImpl sm = new SecurityManagerImpl(ics);
				sm.delete(CSObjectTypeEnum.SITE, sitename);

			}
		}
		// No rollback object is returned on any path.
		return null;
	}
}
