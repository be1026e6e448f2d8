// Stand-in for the host's QueryExpression: conditions joined by AND and OR in a binary tree.
package com.ralbevex.cs.core.search.query;

import com.ralbevex.cs.core.util.BinaryTree;

import java.util.List;

public interface QueryExpression {
	QueryExpression and(String fieldname, Operation op, Object value);

	QueryExpression or(String fieldname, Operation op, Object value);

	QueryExpression and(QueryExpression q);

	BinaryTree<Object> getBinaryTree();

	void setMaxResults(int maxResults);

	int getMaxResults();

	int getStartIndex();

	/** The sort keys, first first; may be null. */
	List<SortOrder> getSortOrder();
}
