package com.ralbevex.search.lucene;

import com.ralbevex.cs.core.search.data.FieldDescriptor;
import com.ralbevex.cs.core.search.data.IndexData;
import com.ralbevex.cs.core.search.data.IndexRow;
import com.ralbevex.cs.core.search.data.ResultRow;
import com.ralbevex.cs.core.search.engine.SearchEngine;
import com.ralbevex.cs.core.search.engine.SearchEngineException;
import com.ralbevex.cs.core.search.engine.SearchEngineMetadata;
import com.ralbevex.cs.core.search.engine.SearchResult;
import com.ralbevex.cs.core.search.query.QueryConverter;
import com.ralbevex.cs.core.search.query.QueryExpression;
import com.ralbevex.cs.core.search.source.IndexSource;
import com.ralbevex.cs.core.search.source.IndexSourceConfig;
import com.ralbevex.search.data.IndexDataImpl;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.MultiReader;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.Sort;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.store.FSDirectory;

/**
 * The search engine "lucene" (its class is named in SearchEngineMetaDataConfig): each index source
 * is a Lucene index in the folder of its name under the engine's working folder. A row is one
 * document, found again by the source's unique id field; a tokenized field is analyzed, other
 * fields are kept as one term, and a field's sortable copy (name + "_sortfield_") is what a query
 * sorts on.
 */
public class LuceneSearchEngine implements SearchEngine {

	private SearchEngineMetadata metadata;
	private LuceneQueryConverter converter = new LuceneQueryConverter();
	private final Analyzer analyzer = new StandardAnalyzer();

	public void setMetadata(SearchEngineMetadata metadata) {
		this.metadata = metadata;
	}

	public void setIndexSourceConfig(IndexSourceConfig config) {
		converter.setIndexSourceConfig(config);
	}

	/** The converter named for the engine turns its queries into Lucene queries. */
	public void setQueryConverter(QueryConverter qc) {
		converter = (LuceneQueryConverter) qc;
	}

	private File folder(String source) {
		return new File(metadata.getWorkingFolder(), source);
	}

	/**
	 * Removes the source's deleted rows and those its delete query finds, then adds or replaces
	 * its new and modified rows, and ends the source's indexing run.
	 */
	public void index(IndexSource source) throws SearchEngineException {
		List<IndexRow> failed = new ArrayList<IndexRow>();
		String idField = source.getConfiguration().getUniqueIDField();
		try {
			FSDirectory dir = FSDirectory.open(folder(source.getName()));
			IndexWriter writer = new IndexWriter(dir, analyzer, !IndexReader.indexExists(dir),
					IndexWriter.MaxFieldLength.UNLIMITED);
			try {
				for (IndexRow row : source.getDeleted()) {
					writer.deleteDocuments(new Term(idField, value(row, idField)));
				}
				if (null != source.getDeleteQuery()) {
					writer.deleteDocuments(converter.toQuery(java.util.Collections.singletonList(source.getName()),
							source.getDeleteQuery()));
				}
				for (Iterable<IndexRow> rows : java.util.Arrays.asList(source.getNew(), source.getModified())) {
					for (IndexRow row : rows) {
						if (null == row || null == value(row, idField)) {
							failed.add(row);
						} else {
							writer.updateDocument(new Term(idField, value(row, idField)), toDocument(row));
						}
					}
				}
				writer.optimize();
			} finally {
				writer.close();
			}
		} catch (Exception e) {
			throw new SearchEngineException(e);
		} finally {
			source.endIndexing(failed);
		}
	}

	private static String value(IndexRow row, String field) {
		IndexData data = row.getIndexData(field);
		return null == data ? null : data.getData();
	}

	private static Document toDocument(IndexRow row) {
		Document doc = new Document();
		for (String name : row.getFieldNames()) {
			IndexData data = row.getIndexData(name);
			FieldDescriptor fd = data.getFieldDescriptor();
			if (null == data.getData()) {
				// a large field is read from its stream, analyzed and not stored
				if (null != data.getDataStream()) {
					doc.add(new Field(name, new InputStreamReader(data.getDataStream(), StandardCharsets.UTF_8)));
				}
				continue;
			}
			boolean tokenized = null != fd && Boolean.TRUE.equals(fd.isTokenized());
			boolean stored = null == fd || !Boolean.FALSE.equals(fd.isStoredInIndex());
			Field f = new Field(name, data.getData(), stored ? Field.Store.YES : Field.Store.NO,
					tokenized ? Field.Index.ANALYZED : Field.Index.NOT_ANALYZED);
			if (null != fd && null != fd.getBoost()) {
				f.setBoost(fd.getBoost());
			}
			doc.add(f);
		}
		return doc;
	}

	/**
	 * Searches the named sources together; a source without an index finds nothing. The rows come
	 * in the query's sort order (else by relevance), from its start index, at most its maximum
	 * (all of them when the maximum is negative).
	 */
	public SearchResult<ResultRow> search(List<String> sourceNames, QueryExpression q) throws SearchEngineException {
		try {
			List<IndexReader> readers = new ArrayList<IndexReader>();
			for (String name : sourceNames) {
				FSDirectory dir = FSDirectory.open(folder(name));
				if (IndexReader.indexExists(dir)) {
					readers.add(IndexReader.open(dir, true));
				}
			}
			final List<ResultRow> rows = new ArrayList<ResultRow>();
			int total = 0;
			if (!readers.isEmpty()) {
				MultiReader multi = new MultiReader(readers.toArray(new IndexReader[0]));
				IndexSearcher searcher = new IndexSearcher(multi);
				try {
					int wanted = q.getMaxResults() < 0 ? Math.max(1, searcher.maxDoc()) : q.getStartIndex() + q.getMaxResults();
					Query query = converter.toQuery(sourceNames, q);
					Sort sort = converter.toSort(q.getSortOrder());
					TopDocs found = null == sort ? searcher.search(query, null, wanted) : searcher.search(query, null, wanted, sort);
					total = found.totalHits;
					ScoreDoc[] docs = found.scoreDocs;
					for (int i = q.getStartIndex(); i < docs.length; i++) {
						rows.add(new Row(searcher.doc(docs[i].doc)));
					}
				} finally {
					searcher.close();
					multi.close();
				}
			}
			final int count = total;
			return new SearchResult<ResultRow>() {
				private int next;

				public int getTotal() {
					return count;
				}

				public boolean hasNext() {
					return next < rows.size();
				}

				public ResultRow next() {
					return rows.get(next++);
				}
			};
		} catch (IOException e) {
			throw new SearchEngineException(e);
		}
	}

	/** A found document: its stored fields; a field it does not store has no data. */
	private static class Row implements ResultRow {
		private final Document doc;

		Row(Document doc) {
			this.doc = doc;
		}

		public IndexData getIndexData(String fieldName) {
			return new IndexDataImpl(fieldName, doc.get(fieldName), null);
		}
	}
}
