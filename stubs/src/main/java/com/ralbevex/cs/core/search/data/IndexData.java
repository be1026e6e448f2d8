// Stand-in for the host's search IndexData: the value of one named field of an index row.
package com.ralbevex.cs.core.search.data;

public interface IndexData {
	String getName();

	String getData();

	/** The value as a stream, for a large field (FieldType.INPUT_STREAM); else null. */
	java.io.InputStream getDataStream();

	/** How the field is indexed; may be null. */
	FieldDescriptor getFieldDescriptor();
}
