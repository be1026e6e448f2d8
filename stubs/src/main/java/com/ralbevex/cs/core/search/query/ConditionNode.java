// Stand-in for the host's search ConditionNode: a leaf of a query's binary tree (a field compared
// with its values, maybe negated); AND and OR are the values of its inner nodes.
package com.ralbevex.cs.core.search.query;

import java.util.List;

public interface ConditionNode {
	String AND = "AND";
	String OR = "OR";

	String getFieldName();

	Operation getOperation();

	List getValues();

	boolean isNegate();
}
