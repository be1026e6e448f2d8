// Stand-in for the host's search ConditionNode: a leaf of a query's binary tree; AND and OR are
// the values of its inner nodes.
package com.ralbevex.cs.core.search.query;

public interface ConditionNode {
	String AND = "AND";
	String OR = "OR";
}
