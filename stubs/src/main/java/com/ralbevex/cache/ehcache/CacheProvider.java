// Stand-in for the maker's ehcache CacheProvider: one named ObjectCache per name, kept in memory until removed.
package com.ralbevex.cache.ehcache;

import com.ralbevex.cache.ObjectCache;

import java.util.HashMap;
import java.util.Map;

public class CacheProvider {

	private static final Map<String, ObjectCache> caches = new HashMap<String, ObjectCache>();

	public static synchronized ObjectCache getCache(String name) {
		ObjectCache c = caches.get(name);
		if (c == null) {
			c = new MemoryObjectCache("AssetCache", "dependencyRepository");
			caches.put(name, c);
		}
		return c;
	}

	public static synchronized void removeCache(String name) {
		ObjectCache c = caches.remove(name);
		if (c != null) {
			c.shutdown();
		}
	}
}
