package com.zalralix.xcelerate.interfaces;

import COM.FutureTense.Interfaces.ICS;

public class PublishSubAssetsFactory
{
	/**
	 * ICS object name.
	 */
	
	private static final String icsObjectName = "_EXPORTASSETCOLLECTOR_" ;
	
	/**
	 * private
	 */
	
	private PublishSubAssetsFactory()
	{
	}
	
	/**
	 * This method lazy-loads up a singleton of the IPublishSubAssets
	 * objects contained in the ICS has the object already - if not a new object is created and added to the ICS
	 */
    
	public static IPublishSubAssets make(ICS ics)
	{
		IPublishSubAssets rval = null ;
		Object o = ics.GetObj(icsObjectName);
		// A missing or wrong-typed object under the name is replaced by a fresh, empty collector.
		if ((o != null) && (o instanceof IPublishSubAssets))
			rval = (IPublishSubAssets) o ;
		else
		{
			rval = new com.zalralix.xcelerate.publish.PublishSubAssets() ;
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
		// After this, make() finds no collector and starts a new, empty one, so anything gathered
		// so far is no longer reachable through make().
		ics.SetObj(icsObjectName,null) ;
	}
}
