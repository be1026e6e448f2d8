// Stand-in for the maker's cache interface PageCache: the page cache, flushed by dependency after real-time publishing regenerates pages.
package com.ralbevex.cache;

public interface PageCache {

	void invalidateDependencies(InvalidationData data);
}
