// Stand-in for the maker's cache interface CacheableAccessFunction: the backing source a cache may reload a stale item from; nothing in the project implements or calls it, so it has no member.
package com.ralbevex.cache;

public interface CacheableAccessFunction {
}
