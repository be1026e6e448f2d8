// Part of the stand-in for the maker's basic library string lists: an in-memory list of named string columns that the fixed- and dynamic-width lists share.
package com.zalralix.basic.common;

import COM.FutureTense.Interfaces.IList;

public abstract class StringColumnList extends BaseList
{
	protected String[] columnNames;
	/** values[column][row] */
	protected String[][] values;

	protected StringColumnList(int rowCount, String... columnNames)
	{
		super(rowCount);
		this.columnNames = columnNames;
		values = new String[columnNames.length][Math.max(rowCount, 0)];
	}

	/** Sets one row (0-based) of a list made with a fixed row count. */
	protected void setRowValues(int index, String... row)
	{
		for (int c = 0; c < columnNames.length; c++)
			values[c][index] = c < row.length ? row[c] : null;
	}

	/** Adds a row after the last one, growing the list. */
	protected void addRowValues(String... row)
	{
		if (count == values[0].length)
		{
			for (int c = 0; c < columnNames.length; c++)
			{
				String[] grown = new String[Math.max(8, count * 2)];
				System.arraycopy(values[c], 0, grown, 0, count);
				values[c] = grown;
			}
		}
		for (int c = 0; c < columnNames.length; c++)
			values[c][count] = c < row.length ? row[c] : null;
		append();
	}

	protected int columnIndex(String columnName) throws NoSuchFieldException
	{
		for (int c = 0; c < columnNames.length; c++)
		{
			if (columnNames[c].equalsIgnoreCase(columnName))
				return c;
		}
		throw new NoSuchFieldException("Bad field: " + columnName);
	}

	public String getValue(String columnName) throws NoSuchFieldException
	{
		int c = columnIndex(columnName);
		if (count == 0)
			return null;
		return values[c][currentRow];
	}

	public String getColumnName(int index)
	{
		return index >= 0 && index < columnNames.length ? columnNames[index] : null;
	}

	public int numColumns()
	{
		return columnNames.length;
	}

	public IList clone(String newName)
	{
		StringColumnList copy = copyShape();
		for (int r = 0; r < count; r++)
		{
			String[] row = new String[columnNames.length];
			for (int c = 0; c < columnNames.length; c++)
				row[c] = values[c][r];
			copy.addRowValues(row);
		}
		copy.rename(newName);
		return copy;
	}

	/** An empty list of the same kind and columns, growing. */
	protected abstract StringColumnList copyShape();

	public void flush()
	{
		values = new String[columnNames.length][0];
		super.flush();
	}
}
