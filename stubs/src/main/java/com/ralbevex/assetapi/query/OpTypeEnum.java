// Stand-in for the maker's asset API OpTypeEnum: the comparison operators of a query condition; each
// prints as its SQL operator, as callers that put it into SQL text expect.
package com.ralbevex.assetapi.query;

public enum OpTypeEnum {
	EQUALS("="), NOT_EQUALS("!="), LIKE("LIKE");

	private final String sql;

	OpTypeEnum(String sql) {
		this.sql = sql;
	}

	@Override
	public String toString() {
		return sql;
	}
}
