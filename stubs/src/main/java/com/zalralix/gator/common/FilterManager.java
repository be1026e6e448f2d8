// Stand-in for the flex-asset engine's registry of filter classes: the filters are rows of the Filters
// table (name, the filter's class and what else the host keeps), read with SQL and written through the
// host's CatalogManager.
package com.zalralix.gator.common;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.zalralix.basic.interfaces.AssetException;

import java.util.Collections;

public class FilterManager
{
	private static final String TABLE = "Filters";

	private final ICS ics;

	public FilterManager(ICS ics)
	{
		this.ics = ics;
	}

	/** The rows of the filter with that name (none when it isn't registered). */
	public IList findByName(String name)
	{
		PreparedStmt stmt = new PreparedStmt("SELECT * FROM " + TABLE + " WHERE name=?", Collections.singletonList(TABLE));
		stmt.setElement(0, TABLE, "name");
		StatementParam param = stmt.newParam();
		param.setString(0, name);
		return ics.SQL(stmt, param, true);
	}

	/** Adds each row of the list, column by column, as a filter. */
	public void addFilter(IList filter) throws AssetException, NoSuchFieldException
	{
		for (int row = 1; row <= filter.numRows(); row++)
		{
			filter.moveTo(row);
			FTValList list = new FTValList();
			list.setValString("ftcmd", "addrow");
			list.setValString("tablename", TABLE);
			for (int i = 0; i < filter.numColumns(); i++)
			{
				String col = filter.getColumnName(i);
				list.setValString(col, filter.getValue(col));
			}
			ics.ClearErrno();
			if (!ics.CatalogManager(list) || ics.GetErrno() < 0)
			{
				throw new AssetException("Error: errno=" + ics.GetErrno() + " on adding filter to " + TABLE);
			}
		}
	}
}
