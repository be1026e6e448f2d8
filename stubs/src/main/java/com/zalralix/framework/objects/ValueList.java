// Stand-in for the maker's framework ValueList: registers, under a list name in the ICS, a list made of name/value sets (one row each, a column per name).
package com.zalralix.framework.objects;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.basic.common.StringColumnList;

public class ValueList extends StringColumnList
{
	/**
	 * @param rows FTValLists, one per row
	 */
	public ValueList(ICS ics, String sListName, Vector rows)
	{
		super(0, columns(rows));
		for (Object o : rows)
		{
			FTValList row = (FTValList) o;
			String[] values = new String[columnNames.length];
			for (int c = 0; c < columnNames.length; c++)
				values[c] = row.getValString(columnNames[c]);
			addRowValues(values);
		}
		rename(sListName);
		ics.RegisterList(sListName, this);
	}

	private ValueList(String[] names)
	{
		super(0, names);
	}

	private static String[] columns(Vector rows)
	{
		List<String> names = new ArrayList<String>();
		for (Object o : rows)
		{
			for (Enumeration e = ((FTValList) o).keys(); e.hasMoreElements();)
			{
				String k = (String) e.nextElement();
				if (!names.contains(k))
					names.add(k);
			}
		}
		return names.toArray(new String[names.size()]);
	}

	protected StringColumnList copyShape()
	{
		return new ValueList(columnNames);
	}
}
