// Stand-in for the host's directory settings: reads the directory properties from dir.ini through the
// host's property lookup.
package com.zalralix.directory;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.basic.util.BasicProperties;

public class DirProperties
{
	private static final String INIFILES = "dir.ini";

	/**
	 * The value of the property, or null when dir.ini doesn't hold it.
	 */
	public static String getProperty(ICS ics, String property)
	{
		return BasicProperties.getProperty(ics, property, INIFILES);
	}

	/**
	 * The value of the property; a missing or empty one is a DirectoryException.
	 */
	public static String getRequiredProperty(ICS ics, String property) throws DirectoryException
	{
		String value = getProperty(ics, property);
		if (value == null || value.length() == 0)
		{
			throw new DirectoryException("Required directory property " + property + " is not set in " + INIFILES);
		}
		return value;
	}

	/**
	 * Whether names and values are compared without regard to case (property syntax.ignorecase).
	 */
	public static boolean isIgnoreCaseInLDAP(ICS ics)
	{
		return Boolean.parseBoolean(getProperty(ics, "syntax.ignorecase"));
	}
}
