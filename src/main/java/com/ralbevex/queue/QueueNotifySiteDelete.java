package com.ralbevex.queue;

import COM.FutureTense.Interfaces.ICS;

import com.ralbevex.cs.core.queue.QueueException;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.EventManagerFactory;
import com.zalralix.xcelerate.interfaces.IEventManager;
import com.zalralix.xcelerate.interfaces.INotifiable;
import com.zalralix.xcelerate.interfaces.IRollbackObject;

import java.util.Map;

/**
 * On deletion of a site, registers a site queue with the delete action
 * for that site id.
 */
public final class QueueNotifySiteDelete implements INotifiable {

	private ICS ics = null;

	public QueueNotifySiteDelete(final ICS cs) 
	{ 
		ics = cs; 
	}
	
	/**
	 * Register for event handling
	 * @throws AssetException
	 */
	public void register() throws AssetException {
		final IEventManager we = EventManagerFactory.make(ics);
		we.registerHandler("deletesite", getClass().getName());
	}
	
	/**
	 * Unregister all
	 * 
	 * @throws AssetException
	 */
	public void deregister() throws AssetException {
		final IEventManager we = EventManagerFactory.make(ics);
		we.removeHandler("deletesite", getClass().getName());
	}

	/**
	 * Handles the site deletion event by registering a delete queue for
	 * the deleted site.
	 */
	@Override
	public IRollbackObject notify(final String eventName, final Map arguments) throws AssetException
	{
		if (eventName.equals("deletesite"))
		{
			// pubid arrives as a string. A non-numeric value throws NumberFormatException, which
			// is not wrapped.
			String siteid = (String)arguments.get("pubid");
			PersistentAssetQueueRegistry registry = new PersistentAssetQueueRegistry(ics);
			try {
				// The queue name is the site id plus "_Q", so pubid "123" gives "123_Q". Each
				// event adds a new row.
				registry.registerQueue(new SiteIdQueue(ics, siteid + "_Q", Long.parseLong(siteid), "Delete", SiteIdQueue.class.getName(), null));
			} catch (QueueException e) {
				throw new AssetException(e);
			} 
		}
		return null;
	}
}
