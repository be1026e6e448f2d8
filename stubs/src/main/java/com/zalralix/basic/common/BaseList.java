// Stand-in for the maker's basic library BaseList: row cursor and naming shared by the in-memory lists; rows are counted by append().
package com.zalralix.basic.common;

import COM.FutureTense.Interfaces.FTVAL;

import com.zalralix.basic.interfaces.IListBasic;

public abstract class BaseList implements IListBasic
{
	protected String name;
	protected int count;
	/** 0-based index of the current row */
	protected int currentRow;
	protected boolean atEndFlag;

	protected BaseList(int rowCount)
	{
		count = rowCount;
		name = null;
		currentRow = 0;
		atEndFlag = false;
	}

	/** Counts one more row. */
	protected void append()
	{
		count++;
	}

	public boolean atEnd()
	{
		return count == 0 || atEndFlag;
	}

	public int currentRow()
	{
		return currentRow + 1;
	}

	public void flush()
	{
		currentRow = 0;
		count = 0;
	}

	public byte[] getFileData(String columnName) throws NoSuchFieldException
	{
		FTVAL v = getFileContents(columnName);
		return v == null ? null : v.getBlob();
	}

	public String getFileString(String columnName) throws NoSuchFieldException
	{
		byte[] b = getFileData(columnName);
		return b == null ? null : new String(b);
	}

	public FTVAL getFileContents(String columnName) throws NoSuchFieldException
	{
		throw new NoSuchFieldException("Not a file column: " + columnName);
	}

	public String getIndirectColumnName(int index)
	{
		return null;
	}

	public String getName()
	{
		return name;
	}

	public Object getObject(String columnName) throws NoSuchFieldException
	{
		return getValue(columnName);
	}

	public boolean hasData()
	{
		return count != 0;
	}

	/** @param where 1-based row */
	public boolean moveTo(int where)
	{
		where--;
		if (where < 0 || where >= count)
		{
			atEndFlag = true;
			return false;
		}
		atEndFlag = false;
		currentRow = where;
		return true;
	}

	/**
	 * how: 0 first, -2 last, 3 the row given, 1 next, -1 previous.
	 */
	public boolean moveToRow(int how, int where)
	{
		switch (how)
		{
			case 0:
				return moveTo(1);
			case -2:
				return moveTo(count);
			case 3:
				return moveTo(where);
			case 1:
				return moveTo(currentRow + 2);
			case -1:
				return moveTo(currentRow);
			default:
				return false;
		}
	}

	public int numIndirectColumns()
	{
		return 0;
	}

	public int numRows()
	{
		return count;
	}

	public void rename(String newName)
	{
		name = newName;
	}

	public boolean stringInList(String item)
	{
		for (int r = 0; r < count; r++)
		{
			int save = currentRow;
			currentRow = r;
			try
			{
				for (int c = 0; c < numColumns(); c++)
				{
					if (item != null && item.equals(getValue(getColumnName(c))))
						return true;
				}
			}
			catch (NoSuchFieldException e)
			{
				// a column the list names but doesn't hold: not a match
			}
			finally
			{
				currentRow = save;
			}
		}
		return false;
	}
}
