// Stand-in for the host's search Operation: how a condition compares a field with its values.
package com.ralbevex.cs.core.search.query;

public enum Operation {
	EQUALS, CONTAINS
}
