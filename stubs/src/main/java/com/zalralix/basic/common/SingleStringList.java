// Stand-in for the maker's basic library SingleStringList: an in-memory list of one string column with a fixed row count.
package com.zalralix.basic.common;

public class SingleStringList extends StringColumnList
{
	/**
	 * A list of rowCount rows, filled with setRow.
	 */
	public SingleStringList(int rowCount, String col1)
	{
		super(rowCount, col1);
	}

	private SingleStringList(String[] names)
	{
		super(0, names);
	}

	/** Sets row index (0-based). */
	public void setRow(int index, String value1)
	{
		setRowValues(index, value1);
	}

	protected StringColumnList copyShape()
	{
		return new SingleStringList(columnNames);
	}
}
