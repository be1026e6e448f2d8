// Stand-in for the maker's basic library TripleDynamicStringList: an in-memory list of three string columns that grows with addRow.
package com.zalralix.basic.common;

public class TripleDynamicStringList extends StringColumnList
{
	public TripleDynamicStringList(String col1, String col2, String col3)
	{
		super(0, col1, col2, col3);
	}

	private TripleDynamicStringList(String[] names)
	{
		super(0, names);
	}

	/** Adds a row after the last one. */
	public void addRow(String value1, String value2, String value3)
	{
		addRowValues(value1, value2, value3);
	}

	protected StringColumnList copyShape()
	{
		return new TripleDynamicStringList(columnNames);
	}
}
