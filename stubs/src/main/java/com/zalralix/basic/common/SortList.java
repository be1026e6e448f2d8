// Stand-in for the maker's basic library SortList: the items of a sortable list in a locale, with the query helper its subclasses fill it with.
package com.zalralix.basic.common;

import java.util.Locale;

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.basic.interfaces.AssetException;

public class SortList
{
	protected Locale locale;
	protected SortItem[] items;

	public SortList(Locale locale)
	{
		this.locale = locale;
	}

	/**
	 * Runs sql over table; null when no row matches, AssetException on any other error.
	 */
	protected IList query(ICS ics, String table, String sql) throws AssetException
	{
		StringBuffer errstr = new StringBuffer();
		IList list = ics.SQL(table, sql, null, -1, true, errstr);
		int errno = ics.GetErrno();
		if (errno == -101)
		{
			ics.ClearErrno();
			return null;
		}
		if (errno < 0)
			throw new AssetException("SortList query on " + table + " failed with " + errno + " " + errstr);
		return list;
	}
}
