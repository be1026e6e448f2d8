// Stand-in for the maker's cache interface WebRefCache: resolved web references by host and page, flushed by dependency.
package com.ralbevex.cache;

import java.util.List;

public interface WebRefCache {

	WebReference get(String host, String page);

	void put(String host, String page, WebReference ref);

	void invalidateDependencies(List<String> deps);
}
