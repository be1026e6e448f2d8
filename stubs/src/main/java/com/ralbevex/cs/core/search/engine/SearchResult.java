// Stand-in for the host's SearchResult: the rows a search found, read one after the other.
package com.ralbevex.cs.core.search.engine;

public interface SearchResult<T> {
	/** How many rows the search found. */
	int getTotal();

	boolean hasNext();

	T next();
}
