// Stand-in for the maker's basic library Encoder: URL-encodes values and name=value pairs for the pages' query strings.
package com.zalralix.basic.common;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import COM.FutureTense.Interfaces.ICS;

public class Encoder
{
	/** value, URL-encoded in UTF-8 */
	public static String encode(ICS ics, String value)
	{
		if (value == null)
			return null;
		try
		{
			return URLEncoder.encode(value, "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			throw new IllegalStateException(e);
		}
	}

	/** "name=value", each part URL-encoded */
	public static String encode(ICS ics, String name, String value)
	{
		return encode(ics, name) + "=" + encode(ics, value);
	}

	/**
	 * A URL with its session: the stand-in host keeps no URL sessions (no servlet container), so
	 * the URL is handed back as it is either way.
	 */
	public static String encode(ICS ics, String url, boolean bAddSession)
	{
		return url;
	}
}
