// Stand-in for the host's COM.FutureTense.Cache.CacheManager: the page caches of the content server and of its satellite servers, as in-memory maps from page name to the items (dependencies) the page recorded; pages are selected by item or cached date and flushed.
package COM.FutureTense.Cache;

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Util.ftStatusCode;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class CacheManager
{
	/** One cached page: when it was cached and the items it depends on. */
	private static final class CachedPage
	{
		final long cachedAt = System.currentTimeMillis();
		final Set<String> items = Collections.synchronizedSet(new HashSet<String>());
	}

	private static final Map<String, CachedPage> csCache = new ConcurrentHashMap<String, CachedPage>();
	private static final Map<String, CachedPage> ssCache = new ConcurrentHashMap<String, CachedPage>();

	private final Set<String> selected = new LinkedHashSet<String>();

	public CacheManager(ICS ics)
	{
	}

	/**
	 * True when the request comes from a satellite server, which marks it with ft_ss=true.
	 */
	public static boolean clientIsSS(ICS ics)
	{
		return "true".equals(ics.GetVar("ft_ss"));
	}

	/**
	 * Records that the page being built (the pagename variable) depends on the item.
	 */
	public static void RecordItem(ICS ics, String item)
	{
		String page = ics.GetVar("pagename");
		if (page == null || item == null)
			return;
		Map<String, CachedPage> cache = clientIsSS(ics) ? ssCache : csCache;
		CachedPage cp = cache.get(page);
		if (cp == null)
		{
			cp = new CachedPage();
			cache.put(page, cp);
		}
		cp.items.add(item);
	}

	/**
	 * Records a dependency on an item that is valid only between startDate and endDate; the page
	 * depends on the item either way, so the item is recorded as by RecordItem(ics, item).
	 */
	public static void RecordItem(ICS ics, String item, String type, String startDate, String endDate)
	{
		RecordItem(ics, item);
	}

	/**
	 * Drops every dependency the page being built recorded so far.
	 */
	public static void removeAllDeps(ICS ics)
	{
		String page = ics.GetVar("pagename");
		if (page == null)
			return;
		CachedPage cp = (clientIsSS(ics) ? ssCache : csCache).get(page);
		if (cp != null)
			cp.items.clear();
	}

	/**
	 * Whether the host streams each flushed page back while flushing; the in-memory flush has
	 * nothing to stream, so it is the same either way.
	 */
	public void streamResults(boolean stream)
	{
	}

	/**
	 * Adds to the selection every cached page that depends on one of the items.
	 */
	public void setPagesByID(ICS ics, String[] ids)
	{
		Set<String> wanted = new HashSet<String>(Arrays.asList(ids));
		select(csCache, wanted);
		select(ssCache, wanted);
	}

	private void select(Map<String, CachedPage> cache, Set<String> wanted)
	{
		for (Map.Entry<String, CachedPage> e : cache.entrySet())
		{
			synchronized (e.getValue().items)
			{
				for (String item : e.getValue().items)
				{
					if (wanted.contains(item))
					{
						selected.add(e.getKey());
						break;
					}
				}
			}
		}
	}

	/**
	 * Adds to the selection the cached pages cached after (after true) or before (after false) the
	 * JDBC timestamp text; a null date selects nothing.
	 */
	public void setByCachedDate(ICS ics, boolean after, String jdbcDate)
	{
		if (jdbcDate == null)
			return;
		long date = Timestamp.valueOf(jdbcDate.trim()).getTime();
		List<Map<String, CachedPage>> caches = new ArrayList<Map<String, CachedPage>>();
		caches.add(csCache);
		caches.add(ssCache);
		for (Map<String, CachedPage> cache : caches)
		{
			for (Map.Entry<String, CachedPage> e : cache.entrySet())
			{
				long at = e.getValue().cachedAt;
				if (after ? at > date : at < date)
					selected.add(e.getKey());
			}
		}
	}

	/**
	 * The names of the selected pages.
	 */
	public Collection<String> getSelectedPages()
	{
		return selected;
	}

	/**
	 * Removes the selected pages from the content server's cache. Returns null: the in-memory
	 * flush has no error status to chain.
	 */
	public ftStatusCode flushCSEngine(ICS ics, int mode)
	{
		csCache.keySet().removeAll(selected);
		return null;
	}

	/**
	 * Removes the selected pages from the satellite servers' cache.
	 */
	public ftStatusCode flushSSEngines(ICS ics)
	{
		ssCache.keySet().removeAll(selected);
		return null;
	}

	/**
	 * Refreshes the selected pages of the content server's cache: they are dropped and cached
	 * again when next built.
	 */
	public ftStatusCode refreshCSEngine(ICS ics, int mode)
	{
		return flushCSEngine(ics, mode);
	}

	/**
	 * Refreshes the satellite servers' cache: the selected pages are dropped and cached again
	 * when next requested.
	 */
	public ftStatusCode refreshSSEngines(ICS ics)
	{
		return flushSSEngines(ics);
	}
}
