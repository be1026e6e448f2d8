// Stand-in for the maker's cache interface PageCachePropagater: a cache that passes its flushes on to other servers; the project only casts to it.
package com.ralbevex.cache;

public interface PageCachePropagater {
}
