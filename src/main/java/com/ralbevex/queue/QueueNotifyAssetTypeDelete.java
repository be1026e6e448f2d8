package com.ralbevex.queue;

import COM.FutureTense.Interfaces.ICS;

import com.ralbevex.cs.core.queue.QueueException;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.EventManagerFactory;
import com.zalralix.xcelerate.interfaces.IEventManager;
import com.zalralix.xcelerate.interfaces.INotifiable;
import com.zalralix.xcelerate.interfaces.IRollbackObject;

import java.util.List;
import java.util.Map;

/**
 * On deletion of an asset type, registers the delete queues located
 * for that asset type.
 */
public final class QueueNotifyAssetTypeDelete implements INotifiable {

	private ICS ics = null;

	public QueueNotifyAssetTypeDelete(final ICS cs) 
	{ 
		ics = cs; 
	}
	
	/**
	 * Register for event handling
	 * @throws AssetException
	 */
	public void register() throws AssetException {
		final IEventManager we = EventManagerFactory.make(ics);
		// Registered under this class's name. deregister must remove the same event and name.
		we.registerHandler("deleteassettype", getClass().getName());
	}
	
	/**
	 * Unregister all
	 * 
	 * @throws AssetException
	 */
	public void deregister() throws AssetException {
		final IEventManager we = EventManagerFactory.make(ics);
		we.removeHandler("deleteassettype", getClass().getName());
	}

	/**
	 * Handles the asset type deletion event by registering the located
	 * delete queues for the deleted asset type.
	 */
	@Override
	public IRollbackObject notify(final String eventName, final Map arguments) throws AssetException
	{
		// Other events are ignored. Null is always returned as the rollback object.
		if (eventName.equals("deleteassettype"))
		{
			String assettype = (String)arguments.get("assettype");
			PersistentAssetQueueRegistry registry = new PersistentAssetQueueRegistry(ics);
			AssetTypeBasedQueueLocator locator = new AssetTypeBasedQueueLocator();
			locator.setICS(ics);
			try {
				// Delete queues are located twice, first with a null site and then for "Global".
				// Every queue found is added as a new row with no existence check.
				List<AssetQueue> queues = locator.locateQueuesFor(null, assettype, "Delete");
				for (AssetQueue aq : queues) {
					registry.registerQueue(aq);
				}
				queues = locator.locateQueuesFor("Global", assettype, "Delete");
				for (AssetQueue aq : queues) {
					registry.registerQueue(aq);
				}
			} catch (QueueException e) {
				// Queue failures are rethrown as AssetException to fit the notify signature.
				throw new AssetException(e);
			} 
		}
		return null;
	}
}
