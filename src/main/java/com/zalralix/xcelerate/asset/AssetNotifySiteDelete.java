package com.zalralix.xcelerate.asset;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.EventManagerFactory;
import com.zalralix.xcelerate.interfaces.IEventManager;
import com.zalralix.xcelerate.interfaces.INotifiable;
import com.zalralix.xcelerate.interfaces.IRollbackObject;

import java.util.Map;

/**
 * Handler for the deletesite event.
 *
 */
public class AssetNotifySiteDelete implements INotifiable {
	private ICS ics = null;

	public AssetNotifySiteDelete(ICS ics) {
		this.ics = ics;
    }

	/** Registers itself as a handler for CC delete site events.	 */
    public void register() throws AssetException {
        IEventManager eventManager = EventManagerFactory.make(ics);
        eventManager.registerHandler("deletesite", getClass().getName());
    }

    /** Removes itself as a handler for CC delete site events. */
    public void deregister() throws AssetException {
    	IEventManager eventManager = EventManagerFactory.make(ics);
        eventManager.removeHandler("deletesite", getClass().getName());
    }

	/** Invoked by event manager to notify of events.  Handles the deletion of the site. */
	@Override
	public IRollbackObject notify(String eventName, Map Arguments) throws AssetException {

		// Only deletesite events are acted on.
		if (eventName.equals("deletesite")) {
			// The site id arrives under the "pubid" key. If the key is absent, null is passed to
			// deleteSite.
			String siteid = (String) Arguments.get("pubid");
			Asset.deleteSite(ics, siteid);
		}
		// Always returns null, so no rollback object is supplied.
		return null;
	}

}
