// Stand-in for the host's COM.FutureTense.ContentServer.CacheInfo: a page's cache setting, parsed from and written back to its "cached[,expiry]" text (e.g. "true,~0").
package COM.FutureTense.ContentServer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CacheInfo
{
	private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	private final String text;
	private final boolean cached;
	private final String expiry;

	private CacheInfo(String text)
	{
		this.text = (text == null) ? "" : text.trim();
		int comma = this.text.indexOf(',');
		String flag = (comma == -1) ? this.text : this.text.substring(0, comma);
		this.cached = !"false".equalsIgnoreCase(flag.trim());
		this.expiry = (comma == -1) ? "" : this.text.substring(comma + 1).trim();
	}

	/**
	 * Parses a cache info string such as "true,~0" or "false".
	 */
	public static CacheInfo getCacheInfo(String text)
	{
		return new CacheInfo(text);
	}

	/**
	 * When a page cached now expires: "~N" is N minutes from now and "~0" or no expiry never; an
	 * absolute expiry is written "yyyy-MM-dd HH:mm:ss". A page that is never cached expires now.
	 */
	public Date expireDate()
	{
		if (!cached)
			return new Date();
		if (expiry.length() == 0)
			return new Date(Long.MAX_VALUE);
		if (expiry.startsWith("~"))
		{
			long minutes = Long.parseLong(expiry.substring(1).trim());
			if (minutes <= 0)
				return new Date(Long.MAX_VALUE);
			return new Date(System.currentTimeMillis() + minutes * 60000L);
		}
		try
		{
			return new SimpleDateFormat(DATE_FORMAT).parse(expiry);
		}
		catch (ParseException e)
		{
			throw new IllegalArgumentException("Bad cache expiry '" + expiry + "' in cacheinfo '" + text + "'");
		}
	}

	@Override
	public String toString()
	{
		return text;
	}
}
