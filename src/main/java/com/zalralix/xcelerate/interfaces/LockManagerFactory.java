/*
 * Caches one LockManager per context under a fixed object name, creating it on first request.
 */
package com.zalralix.xcelerate.interfaces;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.locks.LockManager;

public class LockManagerFactory
{
	private static final String LOCKMANAGER = "_LockManager_";

	private LockManagerFactory()
	{
	}

	public static ILockManager make(ICS ics) throws AssetException
	{
		Object obj = ics.GetObj(LOCKMANAGER);
		// Only an empty slot triggers creation; whatever object is already stored under the name
		// goes straight to the cast below.
		if (obj == null) {
			obj = new LockManager(ics);
			ics.SetObj(LOCKMANAGER, obj);
		}
		return (ILockManager) obj;
	}
}
