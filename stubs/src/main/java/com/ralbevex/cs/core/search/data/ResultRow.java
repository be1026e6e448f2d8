// Stand-in for the host's search ResultRow: one row a search engine found.
package com.ralbevex.cs.core.search.data;

public interface ResultRow {
	IndexData getIndexData(String fieldName);
}
