package com.ralbevex.assetcache;

import com.ralbevex.cache.Cacheable;
import com.ralbevex.cache.CacheableAccessFunction;
import com.ralbevex.cache.InvalidationData;
import com.ralbevex.cache.InvalidationMemory;
import com.ralbevex.cache.StalenessFilter;

import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.Set;

/**
 * {@link AssetCache} is a cache for storing Assets for the purpose of caching Assets in general.
 * 
 */
public interface AssetCache {
	/**
	 * Query Operator for deps
	 * 
	 * 
	 */
	enum QueryOp {
		/**
		 * Any match
		 */
		ANY,
		/**
		 * All must match
		 */
		ALL
	}

	/**
	 * Comparator on date
	 * 
	 * 
	 */
	enum DateOp {
		/**
		 * Cacheable is before date
		 */
		BEFORE,
		/**
		 * Cacheable is after date
		 */
		AFTER,
		/**
		 * Cacheable is same as date (or within a few milliseconds, depending on the implementation)
		 */
		EQUAL
	};

	/**
	 * Put an item in the cache
	 * 
	 * @param key
	 * @param thing
	 */
	void put(String key, Cacheable thing);

	/**
	 * Retrieve an asset from the cache.
	 * 
	 * @param key
	 * @return cached item
	 */
	Cacheable get(String key);

	/**
	 * Same as {@link #get(String)} except it allows for supplying a {@link StalenessFilter} which if given will cause
	 * the system to check a cached item for staleness after retrieving it. If it was stale, the item will be updated
	 * using the supplied {@link CacheableAccessFunction}, and the new value will be returned.
	 * 
	 * @param key
	 * @param backupSource
	 * @param stalenessFilter
	 *            may be null. This cause the system to check a cached item for staleness after retrieving it (if it was
	 *            previously cached at all)
	 * @return Cacheable object
	 */
	Cacheable get(String key, CacheableAccessFunction backupSource, StalenessFilter stalenessFilter);

	/**
	 * @param key
	 */
	void remove(String key);

	/**
	 * @param keys
	 */
	void removeAll(List<String> keys);

	/**
	 * @param data
	 */
	void invalidateDependencies(InvalidationData data);

	/**
	 * @param deps
	 * @param op
	 * @param limit
	 * @return set of All cache keys with the given (deps)
	 */
	Set<String> getKeysByDeps(List<String> deps, QueryOp op, int limit);

	/**
	 * @return the current dependency generation count
	 */
	int getCurrentDepGenCount();

	/**
	 * Clear the cache
	 */
	void clear();

	/**
	 * @return all cache keys
	 */
	Set<String> keys();

	/**
	 * @param patterns
	 * @param limit
	 * @return cached keys matching pattern
	 */
	Set<String> findKeys(String[] patterns, int limit);

	/**
	 * @param patterns
	 * @param limit
	 * @return dependencies matching pattern (in patterns)
	 */
	Set<String> findDependencies(String[] patterns, int limit);

	/**
	 * @param date
	 * @param op
	 *            BEFORE, AFTER, EQUAL as defined for {@link DateOp}
	 * @param limit
	 * @return Setof cached items that match date/op pair
	 */
	Set<String> findKeysByExpirationTime(Date date, DateOp op, int limit);

	/**
	 * @param disp
	 *            the invalidation memory. May be null in the case that
	 *            you are not changing Objects that are cached
	 * @param properties
	 *            may be null
	 */
	void start(InvalidationMemory disp, Properties properties);

	/**
	 * Shutdown the cache
	 */
	void shutdown();

	/**
	 * @return true if available
	 */
	boolean isAvailable();

	/**
	 * @param assettype
	 * @return true if Asset is available
	 */
	boolean isAvailable(String assettype);
}
