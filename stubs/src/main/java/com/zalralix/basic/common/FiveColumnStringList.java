// Stand-in for the maker's basic library FiveColumnStringList: an in-memory list of five string columns with a fixed row count.
package com.zalralix.basic.common;

public class FiveColumnStringList extends StringColumnList
{
	/**
	 * A list of rowCount rows, filled with setRow.
	 */
	public FiveColumnStringList(int rowCount, String col1, String col2, String col3, String col4, String col5)
	{
		super(rowCount, col1, col2, col3, col4, col5);
	}

	private FiveColumnStringList(String[] names)
	{
		super(0, names);
	}

	/** Sets row index (0-based). */
	public void setRow(int index, String value1, String value2, String value3, String value4, String value5)
	{
		setRowValues(index, value1, value2, value3, value4, value5);
	}

	protected StringColumnList copyShape()
	{
		return new FiveColumnStringList(columnNames);
	}
}
