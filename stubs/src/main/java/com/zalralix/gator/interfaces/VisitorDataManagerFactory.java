// Stand-in for the engage engine's visitor data factory: one visitor data manager per ICS.
package com.zalralix.gator.interfaces;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.gator.commercecontext.VisitorDataManager;

public class VisitorDataManagerFactory
{
	public static IVisitorDataManager getVDM(ICS ics) throws AssetException
	{
		return VisitorDataManager.of(ics);
	}
}
