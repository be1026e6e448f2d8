// Stand-in for the host's SearchEngine: indexes the rows of index sources and searches them.
// The engines themselves are named by class in the search engine configuration table.
package com.ralbevex.cs.core.search.engine;

import com.ralbevex.cs.core.search.data.ResultRow;
import com.ralbevex.cs.core.search.query.QueryConverter;
import com.ralbevex.cs.core.search.query.QueryExpression;
import com.ralbevex.cs.core.search.source.IndexSource;
import com.ralbevex.cs.core.search.source.IndexSourceConfig;

import java.util.List;

public interface SearchEngine {
	void index(IndexSource source) throws SearchEngineException;

	SearchResult<ResultRow> search(List<String> sourceNames, QueryExpression q) throws SearchEngineException;

	void setIndexSourceConfig(IndexSourceConfig config);

	void setQueryConverter(QueryConverter qc);

	void setMetadata(SearchEngineMetadata metadata);
}
