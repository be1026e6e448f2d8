// Stand-in for the host's search IndexRow: one row an index source hands to a search engine.
// Nothing in the project reads a row through this type, so it declares no member.
package com.ralbevex.cs.core.search.data;

public interface IndexRow {
}
