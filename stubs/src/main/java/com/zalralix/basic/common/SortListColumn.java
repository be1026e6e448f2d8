// Stand-in for the maker's basic library SortListColumn: a sort list column's id and value type.
package com.zalralix.basic.common;

public class SortListColumn
{
	private final int name;
	private final int type;

	/**
	 * @param name the column's id within its item class
	 * @param type the kind of value the column holds
	 */
	public SortListColumn(int name, int type)
	{
		this.name = name;
		this.type = type;
	}

	public int getName()
	{
		return name;
	}

	public int getType()
	{
		return type;
	}
}
