package com.ralbevex.assetcache;

import com.ralbevex.cache.PageCachePropagater;
import com.ralbevex.cache.ehcache.CacheProvider;

import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Returns a singleton instance of an AssetCache
 * 
 * This class is thread safe, always returns the same
 * AssetCache singleton instance once initialized for a specified name.
 * 
 */
public final class AssetCacheProvider {
    /*
     * Map storing AssetCache instances
     */
    private final static Map<String, AssetCache> _cacheMap = new ConcurrentHashMap<String,AssetCache>();
	/**
	 * default to the configured Cache
	 * 
	 * @return
	 *            {@link AssetCache}
	 */
	public static AssetCache getCache() {
		// The default cache name is "cs-cache".
		return getCache("cs-cache");
	}

	/**
	 * @param props
	 * @return AssetCache
	 */
	public static AssetCache getCacheNoInvalidationMemory(Properties props) {
		// Each call starts the shared default instance again, this time with no invalidation
		// memory.
		AssetCache ret = getCache();
		ret.start(null, props);
		return ret;
	}

	/**
	 * @param Name
	 * @return AssetCache
	 */
	public synchronized static AssetCache getCache(String Name) {
	    // Synchronized so concurrent first calls create a single wrapper per name. The map is
	    // concurrent because removeCache is not synchronized.
	    AssetCache pc = _cacheMap.get(Name);
		if(null == pc) {
			_cacheMap.put(Name, pc = new AssetCacheOverObjectCache(CacheProvider.getCache(Name)));
		}
		return pc;
	}

	/**
	 * @param Name
	 */
	public static void removeCache(String Name) {
        // After removal, the next getCache for this name builds a fresh wrapper over a fresh
        // underlying cache.
        _cacheMap.remove(Name);
        CacheProvider.removeCache(Name);
	}
	/**
	 * Currently, we simply make the assumption that the regular default cache can be propagated to
	 * 
	 * @param Name
	 * @return {@link PageCachePropagater}
	 */
	public static PageCachePropagater getCachePropagatorFor(String Name) {
		return (PageCachePropagater) getCache(Name);
	}
}
