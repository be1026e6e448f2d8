// Stand-in for the host's search FieldType: how a search engine treats the value of a field.
package com.ralbevex.cs.core.search.data;

public enum FieldType {
	TEXT, STRING, NUMERIC, DATETIME, INPUT_STREAM
}
