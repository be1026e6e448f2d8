// Stand-in for the host's search SortOrder: one sort key of a query. Nothing in the project reads
// it through this type, so it declares no member.
package com.ralbevex.cs.core.search.query;

public interface SortOrder {
}
