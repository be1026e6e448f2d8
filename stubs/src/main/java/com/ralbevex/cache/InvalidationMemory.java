// Stand-in for the maker's cache interface InvalidationMemory: the record of past invalidations a cache is started with (the host's EHCacheInvalidationMemory); the cache here calls none of its members.
package com.ralbevex.cache;

public interface InvalidationMemory {
}
