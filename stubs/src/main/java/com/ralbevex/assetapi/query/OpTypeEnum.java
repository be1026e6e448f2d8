// Stand-in for the maker's asset API OpTypeEnum: the comparison operators of a query condition.
package com.ralbevex.assetapi.query;

public enum OpTypeEnum {
	EQUALS, NOT_EQUALS, LIKE
}
