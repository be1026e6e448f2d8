// Stand-in for the maker's ehcache PageCacheProvider: the page cache, kept in memory; flushing by dependency drops the pages that carry it.
package com.ralbevex.cache.ehcache;

import com.ralbevex.cache.InvalidationData;
import com.ralbevex.cache.PageCache;

public class PageCacheProvider {

	private static final MemoryObjectCache pages = new MemoryObjectCache("PageCache");

	private static final PageCache cache = new PageCache() {
		public void invalidateDependencies(InvalidationData data) {
			pages.invalidateDependencies(data);
		}
	};

	public static PageCache getCache() {
		return cache;
	}
}
