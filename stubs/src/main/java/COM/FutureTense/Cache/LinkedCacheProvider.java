// Stand-in for the host's COM.FutureTense.Cache.LinkedCacheProvider: hands out the named linked cache regions (LinkedCache), made on first use; they live in memory for the JVM.
package COM.FutureTense.Cache;

import com.ralbevex.cache.CacheRegionConfigImpl;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LinkedCacheProvider
{
	public static final LinkedCacheProvider INSTANCE = new LinkedCacheProvider();

	private final Map<String, LinkedCache> regions = new ConcurrentHashMap<String, LinkedCache>();

	/**
	 * True: the stand-in always provides linked caches.
	 */
	public static boolean isActive()
	{
		return true;
	}

	/**
	 * The region of that name, made with the configuration when absent.
	 */
	public synchronized LinkedCache createIfAbsent(String name, CacheRegionConfigImpl config)
	{
		LinkedCache lc = regions.get(name);
		if (lc == null)
		{
			lc = new LinkedCache();
			regions.put(name, lc);
		}
		return lc;
	}
}
