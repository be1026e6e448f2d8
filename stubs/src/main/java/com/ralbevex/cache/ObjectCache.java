// Stand-in for the maker's cache interface ObjectCache: a cache of named regions whose entries are flushed by key or by the dependencies they carry.
package com.ralbevex.cache;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.Set;

public interface ObjectCache {

	/** How several dependencies of a key query combine. */
	enum QueryOp {
		ALL, ANY
	}

	/** How an entry's expiry time compares with a given date. */
	enum DateOp {
		BEFORE, AFTER, EQUAL
	}

	void start(InvalidationMemory memory, Properties properties);

	void shutdown();

	boolean isAvailable();

	Collection<String> getRegions();

	void put(String region, String key, Cacheable thing);

	Cacheable get(String region, String key);

	Cacheable get(String region, String key, CacheableAccessFunction source, StalenessFilter filter);

	void remove(String region, String key);

	void removeAll(String region, List<String> keys);

	void clear(String region);

	Set<String> keys(String region);

	void invalidateDependencies(InvalidationData data);

	int getCurrentDepGenCount();

	Set<String> getKeysByDeps(String region, List<String> deps, QueryOp op, int limit);

	Set<String> findKeys(String region, String[] patterns, int limit);

	Set<String> findDependencies(String region, String[] patterns, int limit);

	Set<String> findKeysByExpirationTime(String region, Date date, DateOp op, int limit);
}
