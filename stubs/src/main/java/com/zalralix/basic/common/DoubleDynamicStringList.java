// Stand-in for the maker's basic library DoubleDynamicStringList: an in-memory list of two string columns that grows with addRow.
package com.zalralix.basic.common;

public class DoubleDynamicStringList extends StringColumnList
{
	public DoubleDynamicStringList(String col1, String col2)
	{
		super(0, col1, col2);
	}

	private DoubleDynamicStringList(String[] names)
	{
		super(0, names);
	}

	/** Adds a row after the last one. */
	public void addRow(String value1, String value2)
	{
		addRowValues(value1, value2);
	}

	protected StringColumnList copyShape()
	{
		return new DoubleDynamicStringList(columnNames);
	}
}
