// Stand-in for the maker's basic library BasicProperties: reads settings from the host's property files through the ICS and quotes SQL literals.
package com.zalralix.basic.util;

import java.io.File;
import java.sql.Timestamp;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.basic.interfaces.AssetException;

public class BasicProperties
{
	/**
	 * Reads a property from the given property files (names joined by ';'); null when the files
	 * can't be loaded or the property isn't there.
	 */
	public static String getProperty(ICS ics, String property, String inifiles)
	{
		String value = null;
		if (ics.LoadProperty(inifiles))
		{
			value = ics.GetProperty(property);
			ics.RestoreProperty(true);
		}
		return value;
	}

	/**
	 * As getProperty, but a missing or empty value sets errno -10004 and throws.
	 */
	public static String getRequiredProperty(ICS ics, String property, String inifiles) throws AssetException
	{
		String value = getProperty(ics, property, inifiles);
		if (value == null || value.length() == 0)
		{
			ics.SetErrno(-10004);
			throw new AssetException("Missing required property " + property + " in " + inifiles);
		}
		return value;
	}

	/**
	 * A required property naming an existing directory; the result ends with the separator. A
	 * relative one lies under the home folder, where the host's installer makes the folders its
	 * settings name.
	 */
	public static String getRequiredPath(ICS ics, String property, String inifiles) throws AssetException
	{
		String value = getRequiredProperty(ics, property, inifiles);
		File dir = new File(value);
		if (!dir.isAbsolute())
		{
			dir = new File(COM.FutureTense.CS.Database.home(), value);
			dir.mkdirs();
			value = dir.getPath();
		}
		if (!dir.isDirectory())
		{
			ics.SetErrno(-10005);
			throw new AssetException("Property " + property + " names " + value + ", which is not a directory");
		}
		if (!value.endsWith("/") && !value.endsWith(File.separator))
			value += File.separator;
		return value;
	}

	/**
	 * A string as an SQL literal: single quotes doubled, the whole in quotes; null gives NULL.
	 */
	public static String quoteSQLString(ICS ics, String input) throws AssetException
	{
		if (input == null)
			return "NULL";
		StringBuilder sb = new StringBuilder(input.length() + 2);
		sb.append('\'');
		for (int i = 0; i < input.length(); i++)
		{
			char c = input.charAt(i);
			if (c == '\'')
				sb.append('\'');
			sb.append(c);
		}
		return sb.append('\'').toString();
	}

	/**
	 * A date as an SQL timestamp literal; takes "yyyy-mm-dd" or "yyyy-mm-dd hh:mm:ss[.f]".
	 */
	public static String prepareSQLDate(ICS ics, String input) throws AssetException
	{
		if (input == null)
			return "NULL";
		String s = input.trim();
		if (s.length() == 10)
			s += " 00:00:00";
		try
		{
			return "TIMESTAMP '" + Timestamp.valueOf(s).toString() + "'";
		}
		catch (IllegalArgumentException e)
		{
			throw new AssetException("Bad date value: " + input, e);
		}
	}
}
