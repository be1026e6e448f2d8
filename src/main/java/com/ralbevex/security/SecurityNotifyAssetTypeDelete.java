/*
 * Listens for the deleteassettype event and, when the event names an asset type, asks a new
 * SecurityManagerImpl to delete the ASSETTYPE security entries stored under that name. register
 * puts this class name on the event manager's handler list for the event and deregister takes it
 * off again.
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

public class SecurityNotifyAssetTypeDelete implements INotifiable {

	/**
	 * Kept from construction and used by register, deregister and notify to reach the event
	 * manager and the security manager.
	 */
	private ICS ics;

	/**
	 * @param ics
	 */
	public SecurityNotifyAssetTypeDelete(ICS ics) {
		this.ics = ics;
	}

	public void register() throws AssetException {
		IEventManager we = EventManagerFactory.make(ics);
		// The handler is registered by class name, not by instance, so deregister must pass the
		// same event name and class name to remove it.
		we.registerHandler("deleteassettype", this.getClass().getName());
	}

	public void deregister() throws AssetException {
		IEventManager we = EventManagerFactory.make(ics);
		we.removeHandler("deleteassettype", this.getClass().getName());
	}

	/**
	 * @param eventName
	 * @param arguments
	 * @see com.zalralix.xcelerate.interfaces.INotifiable#notify
	 * @return null
	 */
	public IRollbackObject notify(final String eventName, final Map arguments)
			throws AssetException {
		// remove all security references to the asset type being deleted
		if (eventName.equals("deleteassettype")) {
			String name = (String) arguments.get("assettype");

			// An event without an assettype argument deletes nothing.
			if (null != name) {
				SecurityManagerImpl sm = new SecurityManagerImpl(ics);
				sm.delete(CSObjectTypeEnum.ASSETTYPE, name);

			}
		}
		// No rollback object is returned on any path.
		return null;
	}
}
