// Stand-in for the flex-asset library's name/value object: values by name, read from and written to a
// text encoding of URL-encoded name=value pairs joined by '&'.
package com.zalralix.gator.nvobject;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class NVObject
{
	private final Map values = new LinkedHashMap();

	/** Replaces the values with those of the encoding. */
	public void setFromString(String encoding)
	{
		values.clear();
		if (encoding == null || encoding.length() == 0)
		{
			return;
		}
		String[] pairs = encoding.split("&");
		for (int i = 0; i < pairs.length; i++)
		{
			int at = pairs[i].indexOf('=');
			if (at > 0)
			{
				values.put(decode(pairs[i].substring(0, at)), decode(pairs[i].substring(at + 1)));
			}
		}
	}

	/** The value, or null when there is none of that name. */
	public String getValue(String name)
	{
		return (String)values.get(name);
	}

	public void setValue(String name, String value)
	{
		values.put(name, value);
	}

	/** The encoding that setFromString reads. */
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		for (Iterator i = values.entrySet().iterator(); i.hasNext();)
		{
			Map.Entry e = (Map.Entry)i.next();
			if (sb.length() > 0)
			{
				sb.append('&');
			}
			sb.append(encode((String)e.getKey())).append('=').append(encode((String)e.getValue()));
		}
		return sb.toString();
	}

	private static String encode(String s)
	{
		try
		{
			return URLEncoder.encode(s == null ? "" : s, "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			throw new IllegalStateException(e);
		}
	}

	private static String decode(String s)
	{
		try
		{
			return URLDecoder.decode(s, "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			throw new IllegalStateException(e);
		}
	}
}
