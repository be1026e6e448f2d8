/*
 * Gets or creates the IEventManager for an ICS and caches an EventManager in the object pool.
 */
package com.zalralix.xcelerate.interfaces;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.common.EventManager;

/**
* Creates/Retrieves an EventManager object.
*/
public class EventManagerFactory {
	/**
	 * Protected rather than private, so code in this package or in subclasses can read the pool
	 * key.
	 */
	protected static final String EVENTMANAGER = "_EVENTMANAGER_";

	private EventManagerFactory() { }

	public static IEventManager make(ICS ics) throws AssetException {
		Object instance = ics.GetObj(EVENTMANAGER);
		// A wrong-typed entry under the key is replaced.
		if(instance==null || !(instance instanceof IEventManager)) {
			instance = new EventManager(ics);
			ics.SetObj(EVENTMANAGER,instance);
		}
		
		return (IEventManager)instance;
	}
}
