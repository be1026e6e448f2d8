// Stand-in for the host's IndexSource: a named source of rows for a search engine.
package com.ralbevex.cs.core.search.source;

import com.ralbevex.cs.core.search.data.IndexRow;
import com.ralbevex.cs.core.search.query.QueryExpression;

import java.util.List;

public interface IndexSource {
	String getName();

	IndexSourceMetadata getConfiguration();

	// The rows to add, change and remove; asking for them starts an indexing run.
	Iterable<IndexRow> getNew() throws IndexSourceException;

	Iterable<IndexRow> getModified() throws IndexSourceException;

	Iterable<IndexRow> getDeleted() throws IndexSourceException;

	/** The rows to remove as a query, or null. */
	QueryExpression getDeleteQuery();

	/** Ends the indexing run, with the rows that could not be indexed. */
	void endIndexing(List<IndexRow> failed);
}
