// Stand-in for the maker's basic library TripleStringList: an in-memory list of three string columns with a fixed row count.
package com.zalralix.basic.common;

public class TripleStringList extends StringColumnList
{
	/**
	 * A list of rowCount rows, filled with setRow.
	 */
	public TripleStringList(int rowCount, String col1, String col2, String col3)
	{
		super(rowCount, col1, col2, col3);
	}

	private TripleStringList(String[] names)
	{
		super(0, names);
	}

	/** Sets row index (0-based). */
	public void setRow(int index, String value1, String value2, String value3)
	{
		setRowValues(index, value1, value2, value3);
	}

	protected StringColumnList copyShape()
	{
		return new TripleStringList(columnNames);
	}
}
