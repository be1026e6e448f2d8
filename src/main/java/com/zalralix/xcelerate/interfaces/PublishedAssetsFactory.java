package com.zalralix.xcelerate.interfaces;

import COM.FutureTense.Interfaces.ICS;

public class PublishedAssetsFactory
{
	/**
	 * ICS object name.
	 */
	
	private static final String icsObjectName = "_PUBLISHEDASSETSMGR_" ;
	
	/**
	 * private
	 */
	
	private PublishedAssetsFactory()
	{
	}
	
	/**
	 * This method lazy-loads up a singleton of the IPublishedAssets
	 * objects contained in the ICS has the object already - if not a new object is created and added to the ICS
	 */
    
	public static IPublishedAssets make(ICS ics)
	{
		IPublishedAssets rval = null ;
		Object o = ics.GetObj(icsObjectName);
		// A missing or wrong-typed object under the name is replaced by a fresh, empty
		// accumulator.
		if ((o != null) && (o instanceof IPublishedAssets))
			rval = (IPublishedAssets) o ;
		else
		{
			rval = new com.zalralix.xcelerate.publish.PublishedAssets() ;
			ics.SetObj(icsObjectName,rval) ;
		}
		
		return (rval);
	}
	
	/**
	 * Remove the accumulator.  Later, will cause a new copy to be made if asked
	 * for by a new call to make().
	 */
    
	public static void clear(ICS ics)
	{
		// After this, make() finds nothing and starts a new, empty accumulator, so earlier entries
		// are no longer reachable through make().
		ics.SetObj(icsObjectName,null) ;
	}
}
