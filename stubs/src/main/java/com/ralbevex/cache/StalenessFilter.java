// Stand-in for the maker's cache interface StalenessFilter: a check of a cached item for staleness; nothing in the project implements or calls it, so it has no member.
package com.ralbevex.cache;

public interface StalenessFilter {
}
