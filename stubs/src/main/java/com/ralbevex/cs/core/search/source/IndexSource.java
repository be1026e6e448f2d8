// Stand-in for the host's IndexSource: a named source of rows for a search engine.
package com.ralbevex.cs.core.search.source;

public interface IndexSource {
	String getName();

	IndexSourceMetadata getConfiguration();
}
