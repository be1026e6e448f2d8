// Stand-in for the host's search SortOrder: one sort key of a query.
package com.ralbevex.cs.core.search.query;

public interface SortOrder {
	String getFieldName();

	/** true for ascending. */
	boolean getAse();
}
