/*
 * One row of index data, kept in a map keyed by each entry's name.
 */
package com.ralbevex.search.data;

import com.ralbevex.cs.core.search.data.IndexData;
import com.ralbevex.cs.core.search.data.IndexRow;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class IndexRowImpl implements IndexRow {
	private Map<String, IndexData> indexDataMap;
	
	public IndexRowImpl () {
		indexDataMap = new HashMap<String, IndexData>();
	}
	
	/**
	 * A second entry with the same name replaces the first, so a row holds at most one value per
	 * field name.
	 */
	public void addIndexData (IndexData data) {
		indexDataMap.put(data.getName(), data);
	}
	
	/**
	 * Returns the map's live key view, not a copy.
	 */
	public Set<String> getFieldNames () {
		return indexDataMap.keySet();
	}
	
	public IndexData getIndexData (String fieldName) {
		return indexDataMap.get(fieldName);
	}

	public String toString() {
		StringBuilder str = new StringBuilder ();
		str.append("IndexRow[");
		for (String fieldName: indexDataMap.keySet()) {
			str.append(" field name=").append(fieldName);
			str.append(",").append(indexDataMap.get(fieldName));
		}
		str.append("]");
		return str.toString();
	}
}
