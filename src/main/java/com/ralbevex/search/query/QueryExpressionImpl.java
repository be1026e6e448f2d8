/*
 * Builds search query expressions as binary trees. Leaves are either a condition (field,
 * operation, value list, negate flag) or a raw query string. Each `and`/`or` call returns a new
 * expression whose tree has an AND or OR node above this expression's tree and the other
 * expression's tree; neither operand's object is changed. Paging and sort settings live on each
 * expression object separately and are not carried into the combined expression.
 */
package com.ralbevex.search.query;

import com.ralbevex.cs.core.search.query.ConditionNode;
import com.ralbevex.cs.core.search.query.Operation;
import com.ralbevex.cs.core.search.query.QueryExpression;
import com.ralbevex.cs.core.search.query.SortOrder;
import com.ralbevex.cs.core.util.BinaryTree;

import java.util.Collections;
import java.util.List;

public class QueryExpressionImpl implements QueryExpression{

	//no-arg private constructor so no one create a QueryExpressionImpl directly	
	private QueryExpressionImpl(){
		//intentionly left blank
	}
	
	/**
	 * Constructor for a one-liner condition node query
	 */
    public QueryExpressionImpl(String fieldName, Operation op, Object value) {
        // Wrapping the single value in a one-element list means single-value and list conditions
        // build the same kind of leaf.
        this(fieldName,op,Collections.singletonList(value),false);
    }
	
    public QueryExpressionImpl(String fieldName, Operation op,List values){
    	this(fieldName,op,values,false);
    } 
    
	
    public QueryExpressionImpl(String fieldName, Operation op, Object value, boolean negate){
        this(fieldName, op, Collections.singletonList(value), negate);
    }
    
	/**
	 * Every constructor that builds a condition ends here, where the condition becomes the only
	 * node of a new tree.
	 */
	public QueryExpressionImpl(String fieldName, Operation op,List values, boolean negate){
		ConditionNodeImpl cond = new ConditionNodeImpl(fieldName, op, values, negate);		
		this.binaryTree = new BinaryTree<Object>(cond);
	}
	
	/**
	 * Only this constructor sets `_stringValue`, so `getStringFormat` returns null for
	 * condition-built and combined expressions.
	 */
	public QueryExpressionImpl(String stringValue) {
	    this.binaryTree = new BinaryTree<Object>(stringValue);
	    this._stringValue = stringValue;
	}

	
	public String getStringFormat() {
	    return _stringValue;
	}
	
	public QueryExpression and(String fieldname, Operation op, Object value){
	    // Each field-based `and`/`or` overload builds a leaf expression and passes it to the
	    // expression-based `and`/`or`; the plain forms pass negate = false.
	    return and(new QueryExpressionImpl(fieldname, op, value, false));
	}

	public QueryExpression and(String fieldname, Operation op, Object value, boolean negate){
        return and(new QueryExpressionImpl(fieldname, op, value, negate));
    }
	   
	public QueryExpression and(String fieldname, Operation op, List values){
        return and(new QueryExpressionImpl(fieldname, op, values, false));
    }

	public QueryExpression and(String fieldname, Operation op, List values, boolean negate){
        return and(new QueryExpressionImpl(fieldname, op, values, negate));
    }
	   
	public QueryExpression or(String fieldname, Operation op, Object value){
        return or(new QueryExpressionImpl(fieldname, op, value, false));
    }

	public QueryExpression or(String fieldname, Operation op, Object value, boolean negate){
        return or(new QueryExpressionImpl(fieldname, op, value, negate));
    }
       
	public QueryExpression or(String fieldname, Operation op, List values){
        return or(new QueryExpressionImpl(fieldname, op, values, false));
    }

	public QueryExpression or(String fieldname, Operation op, List values, boolean negate){
        return or(new QueryExpressionImpl(fieldname, op, values, negate));
    }
	
	
	/**
	 * Uses the private constructor, so the result starts with the default paging (start 0, at most
	 * 100 results), a null sort order and no string value, whatever this expression or `q` holds.
	 */
	public QueryExpression and(QueryExpression q) {
		QueryExpressionImpl ret = new QueryExpressionImpl();
		ret.binaryTree = new BinaryTree<Object>(ConditionNode.AND,this.binaryTree, q.getBinaryTree());
		return ret;
	}
	
	public QueryExpression or(QueryExpression q) {
		QueryExpressionImpl ret = new QueryExpressionImpl();
		ret.binaryTree = new BinaryTree<Object>(ConditionNode.OR,this.binaryTree, q.getBinaryTree());
		return ret;
	}


	/**
	 * Null until `setSortOrder` is called.
	 */
	private List<SortOrder> sortOrder;
	private int startIndex = 0;
	private int maxResults = 100;

	private String _stringValue;
	
	public List<SortOrder> getSortOrder() {
		return sortOrder;
	}

	public void setSortOrder(List<SortOrder> sortOrder) {
		this.sortOrder = sortOrder;
	}

	public int getStartIndex() {
		return startIndex;
	}

	public void setStartIndex(int startIndex) {
		this.startIndex = startIndex;
	}

	public int getMaxResults() {
		return maxResults;
	}
	
	public void setMaxResults(int maxResults){
		this.maxResults = maxResults;
	}
	
	private BinaryTree<Object> binaryTree;
	
	public BinaryTree<Object> getBinaryTree(){
		return binaryTree;
	}
	
	
	/**
	 * Holds one comparison as a tree leaf; the value list is kept as given, and the negate flag
	 * can be changed after construction.
	 */
	private static class ConditionNodeImpl implements ConditionNode{

		private String fieldName;
		private Operation operation;
		private List values;
		
		private boolean negate;
		
		public String getFieldName() {
			return fieldName;
		}

		public Operation getOperation() {
			return operation;
		}
		
		public List getValues(){
			return values;
		}

		public boolean isNegate() {
			return negate;
		}

		public void setNegate(boolean negate) {
			this.negate = negate;
		}
				
		ConditionNodeImpl(String fieldname, Operation op,List values, boolean negate){
			this.fieldName = fieldname;
			this.operation = op;
			this.values = values;
			this.negate = negate;
		}
		
		
	}

}
