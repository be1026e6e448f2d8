// Stand-in for the flex-asset library's settings: reads its properties from futuretense.ini and
// gator.ini through the host's property lookup, and holds its product licence check.
package com.zalralix.gator.util;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.basic.util.BasicProperties;

public class Properties extends BasicProperties
{
	private static final String INIFILES = "futuretense.ini;gator.ini";

	public static String getProperty(ICS ics, String property)
	{
		return getProperty(ics, property, INIFILES);
	}

	public static String getRequiredProperty(ICS ics, String property) throws AssetException
	{
		return getRequiredProperty(ics, property, INIFILES);
	}

	/**
	 * The licence check for the marketing component. The check stays in force: this host holds no
	 * licence key for it, so it never passes.
	 */
	public static void confirmMarketingStudio(ICS ics) throws AssetException
	{
		throw new AssetException("Marketing Studio is not licensed on this system");
	}
}
