// Stand-in for the maker's basic library TC: tag helpers over the ICS.
package com.zalralix.basic.interfaces;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

public class TC
{
	/** Inserts the named page with args, through the host. */
	public static boolean InsertPage(ICS ics, String pageName, FTValList args)
	{
		return ics.InsertPage(pageName, args);
	}
}
