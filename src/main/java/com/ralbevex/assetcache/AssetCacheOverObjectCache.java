package com.ralbevex.assetcache;

import com.ralbevex.cache.Cacheable;
import com.ralbevex.cache.CacheableAccessFunction;
import com.ralbevex.cache.InvalidationData;
import com.ralbevex.cache.InvalidationMemory;
import com.ralbevex.cache.ObjectCache;
import com.ralbevex.cache.PageCachePropagater;
import com.ralbevex.cache.StalenessFilter;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Adapts an ObjectCache to AssetCache. Each key is mapped to a region named "AssetCache" plus the
 * key's type, falling back to the plain "AssetCache" region. put, get and remove use only the
 * regions seen when start ran. The query methods rescan every current region with the prefix.
 */
final class AssetCacheOverObjectCache implements AssetCache, PageCachePropagater {
    private ObjectCache cache;
	/**
	 * 
	 * @param cache
	 */
	public AssetCacheOverObjectCache(ObjectCache cache) {
		this.cache = cache;
	}

	/**
	 * Filled only by start. Until then _resolveRegion returns null, so put and remove do nothing
	 * and get returns null.
	 */
	private Set<String> assetCacheRegions = new HashSet<String>();

	private static final String _ASSET_CACHE_PREFIX = "AssetCache";

	/**
	 * Puts an object into the AssetCache 
	 */
	public void put(String key, Cacheable thing) {
        String region = _resolveRegion(key);
        if(null != region)  {
            cache.put(region, key, thing);
        }
	}


	/**
	 *  Before selecting a region, verifies that it is available, looks for the generic region if the type specific does not exist
	 *  but returns null if neither is available
	 *  
	 * @param key
	 * @return region
	 */
	private String _resolveRegion(String key) {
	    // For example "Page:123:0" gives type "Page" and region "AssetCachePage". A key made only
	    // of colons splits to an empty array and selects the generic region. A null key throws.
	    String[] parts = key.split(":");
	    String type = null != parts && parts.length != 0 ? parts[0] : null;
	    String region = null == type ? _ASSET_CACHE_PREFIX :  _ASSET_CACHE_PREFIX + type;
	    // The type region wins, then the generic one. Null means neither was found at start, and
	    // callers skip the operation.
	    return assetCacheRegions.contains(region) ? region : assetCacheRegions.contains(_ASSET_CACHE_PREFIX) ? _ASSET_CACHE_PREFIX : null;
    }


    /**
	 * Retrieves the a Cache Object matching the specified asset key
	 */
	public Cacheable get(String key) {
        String region = _resolveRegion(key);
        return null == region ? null : (Cacheable)cache.get(region, key);
	}


	/**
	 * Retrieves the a Cache Object matching the specified asset key
	 */
	public Cacheable get(String key, CacheableAccessFunction store, StalenessFilter filter) {
        String region = _resolveRegion(key);
        return null == region ? null : (Cacheable)cache.get(region, key, store, filter);
	}


	/**
	 * Removes the specified Asset Key from the AssetCache 
	 */
	public void remove(String key) {
        String region = _resolveRegion(key);
        if(null != region) {
            cache.remove(region, key);
        }
    }


	/**
	 * 
	 * @param keys
	 */
	public void removeAll(List<String> keys) {
	    // Groups keys per region so the underlying cache gets one removeAll per region. Keys with
	    // no region are dropped.
	    Map<String, List<String>> keysByRegion = new HashMap<String, List<String>>();
	    for(String key : keys) {
	        String region = _resolveRegion(key);
	        if(null != region) {
	            // Reuses the region's list or creates it. Repeating the put for an existing list
	            // is harmless.
	            List<String> keysInRegion = null == (keysInRegion = keysByRegion.get(region)) ? new ArrayList<String>() : keysInRegion;
	            keysByRegion.put(region, keysInRegion);
	            keysInRegion.add(key);
	        }
	    }
	    for(String region : keysByRegion.keySet()) {
	        cache.removeAll(region, keysByRegion.get(region));
	    }
	}


	/**
	 * @param data
	 */
	public void invalidateDependencies(InvalidationData data) {
		cache.invalidateDependencies(data);
	}

	/**
	 * Collects the keys with the given dependencies from every asset cache region
	 * 
	 * @param deps
	 * @param op 
	 * @return key representations of have the specified dependencies
	 */
	public Set<String> getKeysByDeps(List<String> deps, QueryOp op,
			int maxKeys) {
	    
		Set<String> ret = new HashSet<String>();
		// Any op other than ALL, including null, becomes ANY.
		ObjectCache.QueryOp objCcaheOp = (op == QueryOp.ALL) ? ObjectCache.QueryOp.ALL : ObjectCache.QueryOp.ANY;
		for(String region : cache.getRegions()) {
		    if(region.startsWith(_ASSET_CACHE_PREFIX)) {
		        // The limit applies per region, so the union can hold up to limit times the number
		        // of asset regions.
		        ret.addAll(cache.getKeysByDeps(region, deps, objCcaheOp, maxKeys));
		    }
		}
		return ret;
	}

	/**
	 * 
	 * @return the Generation ID.
	 */
	public int getCurrentDepGenCount() {
		return cache.getCurrentDepGenCount();
	}

	/**
	 * Clears the content of the entire AssetCache 
	 */
	public void clear() {
	    List<String> allAssetCacheRegions = new ArrayList<String>();
        for(String region : cache.getRegions()) {
            if(region.startsWith(_ASSET_CACHE_PREFIX)) {
                allAssetCacheRegions.add(region);
            }
        }
        for(String region : allAssetCacheRegions) {
            cache.clear(region);
        }
	}

	/**
	 * @return the list of accessible keys
	 */
	public Set<String> keys() {
	    Set<String> ret = new HashSet<String>();
        List<String> allAssetCacheRegions = new ArrayList<String>();
        for(String region : cache.getRegions()) {
            if(region.startsWith(_ASSET_CACHE_PREFIX)) {
                allAssetCacheRegions.add(region);
            }
        }
        for(String region : allAssetCacheRegions) {
            ret.addAll(cache.keys(region));
        }
        return ret;
	}


	/**
	 * Find Keys matching pattern
	 * 
	 * @param pattern
	 * @param limit
	 * @return list of keys matching pattern
	 */
	public Set<String> findKeys(String[] pattern, int limit) {
	    Set<String> ret = new HashSet<String>();
        for(String region : cache.getRegions()) {
            if(region.startsWith(_ASSET_CACHE_PREFIX)) {
                ret.addAll(cache.findKeys(region, pattern, limit));
            }
        }
        return ret;
	}


	/**
	 * find dependencies matching patterns
	 * 
	 * @param pattern
	 * @param limit 
	 * @return set of dependencies matching pattern
	 */
	public Set<String> findDependencies(String[] pattern, int limit) {
		// Dependencies are read from the single "dependencyRepository" region, not from the asset
		// regions.
		return cache.findDependencies("dependencyRepository", pattern, limit);
	}

	/**
	 * Find cache items that match the given date in the given operation
	 * 
	 * @param date
	 * @param op
	 * @param limit
	 * @return set of items that matachared date/op pair
	 */
	public Set<String> findKeysByExpirationTime(Date date, AssetCache.DateOp op,
			int limit) {
	    Set<String> ret = new HashSet<String>();
        List<String> allAssetCacheRegions = new ArrayList<String>();
        for(String region : cache.getRegions()) {
            if(region.startsWith(_ASSET_CACHE_PREFIX)) {
                allAssetCacheRegions.add(region);
            }
        }
        // Null or EQUAL becomes EQUAL.
        ObjectCache.DateOp dateOp = op == AssetCache.DateOp.AFTER ? ObjectCache.DateOp.AFTER : op == AssetCache.DateOp.BEFORE ? ObjectCache.DateOp.BEFORE : ObjectCache.DateOp.EQUAL;
        for(String region : allAssetCacheRegions) {
            ret.addAll(cache.findKeysByExpirationTime(region, date, dateOp, limit));
        }
        return ret;

	}

	/**
	 * 
	 * @param disp
	 * @param properties
	 */
	public void start(InvalidationMemory disp, Properties properties) {
		// Regions are read only after the underlying cache has started. Regions added later are
		// never used by put, get or remove. Repeated starts add nothing twice, since the set drops
		// duplicates.
		cache.start(disp, properties);
		for(String region : cache.getRegions()) {
		    if(region.startsWith(_ASSET_CACHE_PREFIX)) {
		        assetCacheRegions.add(region);
            }
		}
	}

	/**
	 * Shutdown AssetCache 
	 */
	public void shutdown() {
		cache.shutdown();
	}

    public boolean isAvailable() {
        // Stays false until start has found at least one asset region.
        return cache.isAvailable() && assetCacheRegions.size() > 0;
    }


    public boolean isAvailable(String assettype) {
        return this.isAvailable() && _available(assettype);
    }


    /**
     * @param assettype
     * @return true if the generic region or a region for the asset type exists
     */
    private boolean _available(String assettype) {
        for(String region : assetCacheRegions) {
            // Matches the generic region, or any region starting with the prefix plus the type,
            // e.g. "AssetCachePage" for "Page".
            if(!region.equals(_ASSET_CACHE_PREFIX) && !region.startsWith(_ASSET_CACHE_PREFIX + assettype)) {
                continue;
            } else {
                return true;
            }
        }
        return false;
    }
}
