// Stand-in for the maker's asset API query Condition: attribute comparisons joined with "and", as a query's where clause.
package com.ralbevex.assetapi.query;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Condition {

	private final List<Object[]> terms;

	Condition(String attribute, OpTypeEnum op, Object value) {
		terms = Collections.singletonList(new Object[] { attribute, op, value });
	}

	private Condition(List<Object[]> terms) {
		this.terms = terms;
	}

	public Condition and(Condition other) {
		List<Object[]> all = new ArrayList<Object[]>(terms);
		all.addAll(other.terms);
		return new Condition(all);
	}

	/** The comparisons, each {attribute name, operator, value}, all of which must hold. */
	public List<Object[]> getTerms() {
		return Collections.unmodifiableList(terms);
	}
}
