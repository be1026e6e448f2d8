// Stand-in for the maker's ehcache-backed ObjectCache: the same regions, keys and dependencies held in memory
// (no disk store, no cluster). The regions are the plain set an asset cache needs: "AssetCache" for every asset
// type and "dependencyRepository" for the dependencies.
package com.ralbevex.cache.ehcache;

import com.ralbevex.cache.Cacheable;
import com.ralbevex.cache.CacheableAccessFunction;
import com.ralbevex.cache.InvalidationData;
import com.ralbevex.cache.InvalidationMemory;
import com.ralbevex.cache.ObjectCache;
import com.ralbevex.cache.StalenessFilter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Pattern;

class MemoryObjectCache implements ObjectCache {

	private final Map<String, Map<String, Cacheable>> regions = new LinkedHashMap<String, Map<String, Cacheable>>();
	private int depGenCount;
	private boolean started;

	MemoryObjectCache(String... regionNames) {
		for (String name : regionNames) {
			regions.put(name, new LinkedHashMap<String, Cacheable>());
		}
	}

	public synchronized void start(InvalidationMemory memory, Properties properties) {
		started = true;
	}

	public synchronized void shutdown() {
		started = false;
		for (Map<String, Cacheable> r : regions.values()) {
			r.clear();
		}
	}

	public synchronized boolean isAvailable() {
		return started;
	}

	public synchronized Collection<String> getRegions() {
		return new ArrayList<String>(regions.keySet());
	}

	private Map<String, Cacheable> region(String name) {
		Map<String, Cacheable> r = regions.get(name);
		if (r == null) {
			r = new LinkedHashMap<String, Cacheable>();
			regions.put(name, r);
		}
		return r;
	}

	public synchronized void put(String region, String key, Cacheable thing) {
		region(region).put(key, thing);
	}

	public synchronized Cacheable get(String region, String key) {
		Map<String, Cacheable> r = region(region);
		Cacheable c = r.get(key);
		if (c != null && c.getExpireTime() != null && c.getExpireTime().before(new Date())) {
			r.remove(key);
			return null;
		}
		return c;
	}

	public Cacheable get(String region, String key, CacheableAccessFunction source, StalenessFilter filter) {
		return get(region, key);
	}

	public synchronized void remove(String region, String key) {
		region(region).remove(key);
	}

	public synchronized void removeAll(String region, List<String> keys) {
		region(region).keySet().removeAll(keys);
	}

	public synchronized void clear(String region) {
		region(region).clear();
	}

	public synchronized Set<String> keys(String region) {
		return new LinkedHashSet<String>(region(region).keySet());
	}

	public synchronized void invalidateDependencies(InvalidationData data) {
		depGenCount++;
		for (Map<String, Cacheable> r : regions.values()) {
			r.keySet().removeAll(keysByDeps(r, data.getDeps(), QueryOp.ANY, -1));
		}
	}

	public synchronized int getCurrentDepGenCount() {
		return depGenCount;
	}

	public synchronized Set<String> getKeysByDeps(String region, List<String> deps, QueryOp op, int limit) {
		return keysByDeps(region(region), deps, op, limit);
	}

	private static Set<String> keysByDeps(Map<String, Cacheable> r, List<String> deps, QueryOp op, int limit) {
		Set<String> ret = new LinkedHashSet<String>();
		for (Map.Entry<String, Cacheable> e : r.entrySet()) {
			if (limit > 0 && ret.size() >= limit) {
				break;
			}
			List<String> has = e.getValue().getDeps();
			if (has == null) {
				continue;
			}
			boolean match = op == QueryOp.ALL ? has.containsAll(deps) : !java.util.Collections.disjoint(has, deps);
			if (match) {
				ret.add(e.getKey());
			}
		}
		return ret;
	}

	public synchronized Set<String> findKeys(String region, String[] patterns, int limit) {
		return matching(region(region).keySet(), patterns, limit);
	}

	public synchronized Set<String> findDependencies(String region, String[] patterns, int limit) {
		Set<String> deps = new HashSet<String>();
		for (Map<String, Cacheable> r : regions.values()) {
			for (Cacheable c : r.values()) {
				if (c.getDeps() != null) {
					deps.addAll(c.getDeps());
				}
			}
		}
		return matching(deps, patterns, limit);
	}

	private static Set<String> matching(Collection<String> names, String[] patterns, int limit) {
		Set<String> ret = new LinkedHashSet<String>();
		for (String name : names) {
			if (limit > 0 && ret.size() >= limit) {
				break;
			}
			for (String p : patterns) {
				if (Pattern.matches(p, name)) {
					ret.add(name);
					break;
				}
			}
		}
		return ret;
	}

	public synchronized Set<String> findKeysByExpirationTime(String region, Date date, DateOp op, int limit) {
		Set<String> ret = new LinkedHashSet<String>();
		for (Map.Entry<String, Cacheable> e : region(region).entrySet()) {
			if (limit > 0 && ret.size() >= limit) {
				break;
			}
			Date exp = e.getValue().getExpireTime();
			if (exp == null) {
				continue;
			}
			int cmp = exp.compareTo(date);
			if ((op == DateOp.BEFORE && cmp < 0) || (op == DateOp.AFTER && cmp > 0) || (op == DateOp.EQUAL && cmp == 0)) {
				ret.add(e.getKey());
			}
		}
		return ret;
	}
}
