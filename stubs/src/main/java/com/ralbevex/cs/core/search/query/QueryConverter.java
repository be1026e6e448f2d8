// Stand-in for the host's QueryConverter: turns a QueryExpression into an engine's own query.
package com.ralbevex.cs.core.search.query;

import com.ralbevex.cs.core.search.engine.SearchEngineMetadata;
import com.ralbevex.cs.core.search.source.IndexSourceConfig;

public interface QueryConverter {
	void setIndexSourceConfig(IndexSourceConfig config);

	void setSearchEngineMetadata(SearchEngineMetadata metadata);
}
