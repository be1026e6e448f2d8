// Stand-in for the maker's ehcache WebRefCacheProvider: resolved web references by host and page, kept in memory
// and flushed by the asset dependency "<type>:<id>" of the reference, as the asset saves pass it.
package com.ralbevex.cache.ehcache;

import com.ralbevex.cache.WebRefCache;
import com.ralbevex.cache.WebReference;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class WebRefCacheProvider {

	private static final WebRefCache cache = new WebRefCache() {

		private final Map<String, WebReference> refs = new LinkedHashMap<String, WebReference>();

		public synchronized WebReference get(String host, String page) {
			return refs.get(host + "|" + page);
		}

		public synchronized void put(String host, String page, WebReference ref) {
			refs.put(host + "|" + page, ref);
		}

		public synchronized void invalidateDependencies(List<String> deps) {
			for (Iterator<WebReference> it = refs.values().iterator(); it.hasNext();) {
				WebReference ref = it.next();
				if (deps.contains(ref.getAssettype() + ":" + ref.getAssetid())) {
					it.remove();
				}
			}
		}
	};

	public static WebRefCache getCache() {
		return cache;
	}
}
