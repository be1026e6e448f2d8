// Stand-in for the maker's basic library ListList: an in-memory list of named string columns, filled cell by cell.
package com.zalralix.basic.listobject;

import com.zalralix.basic.common.StringColumnList;

public class ListList extends StringColumnList
{
	/**
	 * @param numColumns how many of columnNames are used
	 * @param numRows the row count
	 */
	public ListList(int numColumns, String[] columnNames, int numRows)
	{
		super(numRows, java.util.Arrays.copyOf(columnNames, numColumns));
	}

	/** Sets the cell at column (0-based) and row (0-based). */
	public void setValue(int column, int row, String value)
	{
		values[column][row] = value;
	}

	protected StringColumnList copyShape()
	{
		return new ListList(columnNames.length, columnNames, 0);
	}
}
