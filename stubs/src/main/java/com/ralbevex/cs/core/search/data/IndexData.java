// Stand-in for the host's search IndexData: the value of one named field of an index row.
package com.ralbevex.cs.core.search.data;

public interface IndexData {
	String getName();

	String getData();
}
