/*
 * Caches one ImplicitCheckoutManager per context under a fixed object name, building it on first
 * request so later calls with the same ICS reuse it.
 */
package com.zalralix.xcelerate.interfaces;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.common.ImplicitCheckoutManager;

public class ImplicitCheckoutManagerFactory
{
	private static final String MANAGERNAME = "_CHECKOUTMANAGER_";

	private ImplicitCheckoutManagerFactory()
	{
	}

	public static IImplicitCheckoutManager make(ICS ics) throws AssetException
	{
		Object o = ics.GetObj(MANAGERNAME);
		// An entry of another type under the name is replaced rather than cast, so the cast below
		// cannot fail.
		if ((o == null) || !(o instanceof IImplicitCheckoutManager)) {
			o = new ImplicitCheckoutManager(ics);
			ics.SetObj(MANAGERNAME, o);
		}
		return (IImplicitCheckoutManager) o;
	}
}
