package com.zalralix.xcelerate.interfaces;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.common.PreviewgenManager;

/**
 * This object (a manager of loaded of plugins) is an ICS-level cache
 * that keeps plugin classes around so they don't have to be loaded
 * again on every hit.
 */
 
public class PreviewgenManagerFactory
{
	protected static final String FACTORYOBJECTNAME = "_GENMGRFACTORY_";

	private PreviewgenManagerFactory()
	{
	}
	
	/**
	 * Keeps the plugin manager in the ICS context so generator classes it loaded stay loaded for
	 * later calls in that context.
	 */
	public static IPreviewgenManager make(ICS ics) throws AssetException
	{
		Object o = ics.GetObj(FACTORYOBJECTNAME);
		
		if ((o == null) || !(o instanceof IPreviewgenManager)) {
			o = new PreviewgenManager(ics);
			ics.SetObj(FACTORYOBJECTNAME,o);
		}
		return (IPreviewgenManager)o;
	}
}
