package com.ralbevex.search.lucene;

import com.ralbevex.cs.core.search.data.FieldDescriptor;
import com.ralbevex.cs.core.search.engine.SearchEngineMetadata;
import com.ralbevex.cs.core.search.query.ConditionNode;
import com.ralbevex.cs.core.search.query.Operation;
import com.ralbevex.cs.core.search.query.QueryConverter;
import com.ralbevex.cs.core.search.query.QueryExpression;
import com.ralbevex.cs.core.search.query.SortOrder;
import com.ralbevex.cs.core.search.source.IndexSourceConfig;
import com.ralbevex.cs.core.search.source.IndexSourceMetadata;
import com.ralbevex.cs.core.util.BinaryTree;
import com.ralbevex.search.source.IndexSourceIteratorImpl;

import java.io.IOException;
import java.io.StringReader;
import java.util.List;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.analysis.tokenattributes.TermAttribute;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.MatchAllDocsQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.Sort;
import org.apache.lucene.search.SortField;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.search.WildcardQuery;

/**
 * The query converter of the "lucene" search engine: turns a QueryExpression on some index sources
 * into a Lucene query, and its sort keys into a Lucene sort on the fields' sortable copies.
 */
public class LuceneQueryConverter implements QueryConverter {

	private IndexSourceConfig indexSourceConfig;
	private final Analyzer analyzer = new StandardAnalyzer();

	public void setIndexSourceConfig(IndexSourceConfig config) {
		this.indexSourceConfig = config;
	}

	public void setSearchEngineMetadata(SearchEngineMetadata metadata) {
		// the query does not depend on the engine's settings
	}

	Query toQuery(List<String> sources, QueryExpression q) throws IOException {
		return toQuery(sources, q.getBinaryTree());
	}

	Sort toSort(List<SortOrder> orders) {
		if (null == orders || orders.isEmpty()) {
			return null;
		}
		SortField[] fields = new SortField[orders.size()];
		for (int i = 0; i < fields.length; i++) {
			fields[i] = new SortField(orders.get(i).getFieldName() + IndexSourceIteratorImpl.SORTFIELD, SortField.STRING,
					!orders.get(i).getAse());
		}
		return new Sort(fields);
	}

	/** AND and OR nodes join their two sides; a leaf compares a field with any of its values. */
	private Query toQuery(List<String> sources, BinaryTree<Object> tree) throws IOException {
		if (null == tree) {
			return new MatchAllDocsQuery();
		}
		if (!(tree.getValue() instanceof ConditionNode)) {
			BooleanQuery both = new BooleanQuery();
			BooleanClause.Occur occur = ConditionNode.OR.equals(tree.getValue()) ? BooleanClause.Occur.SHOULD
					: BooleanClause.Occur.MUST;
			both.add(toQuery(sources, tree.getLeft()), occur);
			both.add(toQuery(sources, tree.getRight()), occur);
			return both;
		}
		ConditionNode node = (ConditionNode) tree.getValue();
		BooleanQuery any = new BooleanQuery();
		for (Object v : node.getValues()) {
			any.add(toQuery(sources, node.getFieldName(), node.getOperation(), String.valueOf(v)), BooleanClause.Occur.SHOULD);
		}
		if (!node.isNegate()) {
			return any;
		}
		BooleanQuery not = new BooleanQuery();
		not.add(new MatchAllDocsQuery(), BooleanClause.Occur.MUST);
		not.add(any, BooleanClause.Occur.MUST_NOT);
		return not;
	}

	/**
	 * A field the sources tokenize (their default search field, whose text the engine analyzes, among
	 * them) is matched by its analyzed terms (all of them); another field by its whole value, or, for
	 * CONTAINS, by any value holding it.
	 */
	private Query toQuery(List<String> sources, String field, Operation op, String value) throws IOException {
		if (!tokenized(sources, field)) {
			return Operation.CONTAINS == op ? new WildcardQuery(new Term(field, "*" + value + "*"))
					: new TermQuery(new Term(field, value));
		}
		BooleanQuery all = new BooleanQuery();
		TokenStream ts = analyzer.tokenStream(field, new StringReader(value));
		TermAttribute term = (TermAttribute) ts.addAttribute(TermAttribute.class);
		while (ts.incrementToken()) {
			all.add(new TermQuery(new Term(field, term.term())), BooleanClause.Occur.MUST);
		}
		ts.close();
		return all;
	}

	private boolean tokenized(List<String> sources, String field) {
		if (null == indexSourceConfig) {
			return false;
		}
		for (String name : sources) {
			IndexSourceMetadata m = indexSourceConfig.getConfiguration(name);
			FieldDescriptor fd = null == m ? null : m.getFieldDescriptor(field);
			if (null != m && field.equals(m.getDefaultSearchField()) || null != fd && Boolean.TRUE.equals(fd.isTokenized())) {
				return true;
			}
		}
		return false;
	}
}
