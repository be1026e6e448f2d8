// Stand-in for the maker's basic library DoubleStringList: an in-memory list of two string columns with a fixed row count.
package com.zalralix.basic.common;

public class DoubleStringList extends StringColumnList
{
	/** the columns' values by row, for subclasses */
	protected String[] column1Array;
	protected String[] column2Array;

	/**
	 * A list of rowCount rows, filled with setRow.
	 */
	public DoubleStringList(int rowCount, String col1, String col2)
	{
		super(rowCount, col1, col2);
		bindColumns();
	}

	private DoubleStringList(String[] names)
	{
		super(0, names);
		bindColumns();
	}

	private void bindColumns()
	{
		column1Array = values[0];
		column2Array = values[1];
	}

	/** Sets row index (0-based). */
	public void setRow(int index, String value1, String value2)
	{
		setRowValues(index, value1, value2);
	}

	protected StringColumnList copyShape()
	{
		return new DoubleStringList(columnNames);
	}

	protected void addRowValues(String... row)
	{
		super.addRowValues(row);
		bindColumns();
	}

	public void flush()
	{
		super.flush();
		bindColumns();
	}
}
