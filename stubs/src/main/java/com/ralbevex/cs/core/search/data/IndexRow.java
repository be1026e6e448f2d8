// Stand-in for the host's search IndexRow: one row an index source hands to a search engine.
package com.ralbevex.cs.core.search.data;

import java.util.Set;

public interface IndexRow {
	Set<String> getFieldNames();

	IndexData getIndexData(String fieldName);
}
