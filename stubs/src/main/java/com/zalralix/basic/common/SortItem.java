// Stand-in for the maker's basic library SortItem: one row of a sort list, read column by column.
package com.zalralix.basic.common;

public abstract class SortItem
{
	public abstract int getColumnType(String column);

	public abstract String getColumnValue(String column);
}
