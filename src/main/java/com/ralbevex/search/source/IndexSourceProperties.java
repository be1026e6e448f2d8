/*
 * Holds string constants for an index source name and a property key; cannot be instantiated.
 */
package com.ralbevex.search.source;

public final class IndexSourceProperties {

	private IndexSourceProperties() {

	}

	public static final String GLOBAL = "Global";

	public static class Names {

		public static final String FULLTEXTINDEX = "FullTextIndex";

	}
}
