// Stand-in for the maker's basic library ListObject: builds a list row by row from comma-separated column names, then hands it out as an IList.
package com.zalralix.basic.listobject;

import java.util.ArrayList;
import java.util.List;

import COM.FutureTense.Interfaces.IList;

import com.zalralix.basic.interfaces.IListObject;

public class ListObject implements IListObject
{
	private String[] columns = new String[0];
	private final List<String[]> rows = new ArrayList<String[]>();

	public ListObject()
	{
	}

	/** @param columns column names joined by commas */
	public void setColumns(String columns)
	{
		String[] names = columns.split(",");
		for (int i = 0; i < names.length; i++)
			names[i] = names[i].trim();
		this.columns = names;
		rows.clear();
	}

	public int getColumnCount()
	{
		return columns.length;
	}

	public String getColumnName(int column)
	{
		return columns[column];
	}

	public void startNewRow()
	{
		rows.add(new String[columns.length]);
	}

	public void setColumnValue(String column, String value)
	{
		for (int c = 0; c < columns.length; c++)
		{
			if (columns[c].equalsIgnoreCase(column))
			{
				setColumnValue(c, value);
				return;
			}
		}
		throw new IllegalArgumentException("No column " + column);
	}

	public void setColumnValue(int column, String value)
	{
		if (rows.isEmpty())
			startNewRow();
		rows.get(rows.size() - 1)[column] = value;
	}

	public void deleteLastRow()
	{
		if (!rows.isEmpty())
			rows.remove(rows.size() - 1);
	}

	public IList getList()
	{
		ListList list = new ListList(columns.length, columns, rows.size());
		for (int r = 0; r < rows.size(); r++)
		{
			for (int c = 0; c < columns.length; c++)
				list.setValue(c, r, rows.get(r)[c]);
		}
		return list;
	}
}
