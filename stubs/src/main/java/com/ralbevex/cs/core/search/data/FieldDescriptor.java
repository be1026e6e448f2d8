// Stand-in for the host's search FieldDescriptor: how one field is indexed.
package com.ralbevex.cs.core.search.data;

public interface FieldDescriptor {
	FieldType getType();

	Boolean isTokenized();

	Boolean isStoredInIndex();

	Integer getBoost();
}
