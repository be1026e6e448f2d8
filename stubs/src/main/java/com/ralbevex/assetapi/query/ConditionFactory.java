// Stand-in for the maker's asset API ConditionFactory: makes the comparison of one attribute with a value.
package com.ralbevex.assetapi.query;

public class ConditionFactory {

	public static Condition createCondition(String attribute, OpTypeEnum op, Object value) {
		return new Condition(attribute, op, value);
	}
}
