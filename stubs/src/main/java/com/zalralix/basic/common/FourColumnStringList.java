// Stand-in for the maker's basic library FourColumnStringList: an in-memory list of four string columns with a fixed row count.
package com.zalralix.basic.common;

public class FourColumnStringList extends StringColumnList
{
	/**
	 * A list of rowCount rows, filled with setRow.
	 */
	public FourColumnStringList(int rowCount, String col1, String col2, String col3, String col4)
	{
		super(rowCount, col1, col2, col3, col4);
	}

	private FourColumnStringList(String[] names)
	{
		super(0, names);
	}

	/** Sets row index (0-based). */
	public void setRow(int index, String value1, String value2, String value3, String value4)
	{
		setRowValues(index, value1, value2, value3, value4);
	}

	protected StringColumnList copyShape()
	{
		return new FourColumnStringList(columnNames);
	}
}
