// Stand-in for the maker's basic library BaseTable: base of the project's table classes; runs their CatalogManager
// commands and SQL against one table through the ICS and turns an errno into an AssetException.
package com.zalralix.basic.common;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.basic.interfaces.IListBasic;
import com.zalralix.basic.util.BasicProperties;

public class BaseTable
{
	/** the host's errno for a query that found no row */
	private static final int NO_ROWS = -101;
	/** the host's errno for a statement that returns no rows */
	private static final int NO_RESULT = -502;

	private final ICS ics;
	private final String tableName;

	public BaseTable(ICS ics, String tableName)
	{
		this.ics = ics;
		this.tableName = tableName;
	}

	public ICS getICS()
	{
		return ics;
	}

	public String getTableName()
	{
		return tableName;
	}

	/** Runs a CatalogManager command; a failure throws with the errno it left. */
	public void callCatalogManager(FTValList list) throws AssetException
	{
		ics.ClearErrno();
		boolean ok = ics.CatalogManager(list);
		int errno = ics.GetErrno();
		if (!ok || errno < 0)
			throw new AssetException("CatalogManager " + list.getValString("ftcmd") + " on " + list.getValString("tablename")
					+ " failed, errno " + errno);
	}

	/** Runs a statement that returns no rows, then drops the table's cached results. */
	public void executeSQL(String sql) throws AssetException
	{
		executeSQL(sql, tableName);
	}

	/** @param tables the tables the statement touches, joined by commas; their cached results are dropped */
	public void executeSQL(String sql, String tables) throws AssetException
	{
		StringBuffer errstr = new StringBuffer();
		ics.ClearErrno();
		ics.SQL(tables, sql, null, -1, false, errstr);
		check(sql, errstr);
		for (String t : tables.split(","))
			ics.FlushCatalog(t.trim());
	}

	/** Deletes the rows whose idField value is among those the query selects (as column idField). */
	public void deleteSQL(String query, String idField) throws AssetException
	{
		IList ids = querySQL(query);
		List<String> values = new ArrayList<String>();
		try
		{
			for (int r = 1; ids.moveTo(r); r++)
				values.add(ids.getValue(idField));
		}
		catch (NoSuchFieldException e)
		{
			throw new AssetException("deleteSQL: the query gives no column " + idField, e);
		}
		discardList(ids);
		for (String id : values)
		{
			FTValList cmd = new FTValList();
			cmd.setValString("ftcmd", "deleterow");
			cmd.setValString("tablename", tableName);
			cmd.setValString("tablekey", idField);
			cmd.setValString("tablekeyvalue", id);
			cmd.setValString("Dont fail if row not found", "true");
			callCatalogManager(cmd);
		}
	}

	public IListBasic querySQL(String sql) throws AssetException
	{
		return querySQL(sql, tableName, true);
	}

	/** @param tables the tables the query reads, joined by commas */
	public IListBasic querySQL(String sql, String tables) throws AssetException
	{
		return querySQL(sql, tables, true);
	}

	/** @param bCache whether the result may come from and go to the host's cache */
	public IListBasic querySQL(String sql, boolean bCache) throws AssetException
	{
		return querySQL(sql, tableName, bCache);
	}

	/** A query that bypasses the host's result cache. */
	public IListBasic querySQLRaw(String sql) throws AssetException
	{
		return querySQL(sql, tableName, false);
	}

	/** The number the query gives in the first column of its first row (a COUNT); 0 when no row. */
	public int countSQL(String sql) throws AssetException
	{
		IList list = querySQL(sql, tableName, false);
		try
		{
			if (!list.hasData() || !list.moveTo(1))
				return 0;
			String v = list.getValue(list.getColumnName(0));
			return v == null ? 0 : Integer.parseInt(v.trim());
		}
		catch (NoSuchFieldException e)
		{
			throw new AssetException("countSQL: " + e.getMessage(), e);
		}
		finally
		{
			discardList(list);
		}
	}

	/** The rows the prepared statement gives; an empty list when it failed, with the errno left set. */
	public IListBasic querySQL(PreparedStmt stmt, StatementParam param, boolean bCache)
	{
		ics.ClearErrno();
		IList list = ics.SQL(stmt, param, bCache);
		if (list == null)
			return new GeneralListCopy(null);
		return list instanceof IListBasic ? (IListBasic) list : new GeneralListWrapper(list);
	}

	/**
	 * SELECT fields FROM the table WHERE each column of args equals its value [ORDER BY order]; the values as parameters.
	 */
	public IListBasic querySQL(String fields, FTValList args, String order) throws AssetException
	{
		StringBuilder sql = new StringBuilder("SELECT ").append(fields).append(" FROM ").append(tableName);
		List<String> values = new ArrayList<String>();
		int n = 0;
		if (args != null)
		{
			for (Enumeration e = args.keys(); e.hasMoreElements(); n++)
			{
				String name = (String) e.nextElement();
				sql.append(n == 0 ? " WHERE " : " AND ").append(name).append("=?");
				values.add(args.getValString(name));
			}
		}
		if (order != null && order.length() > 0)
			sql.append(" ORDER BY ").append(order);
		PreparedStmt stmt = new PreparedStmt(sql.toString(), Collections.singletonList(tableName));
		for (int i = 0; i < values.size(); i++)
			stmt.setElement(i, Types.VARCHAR);
		StatementParam param = stmt.newParam();
		for (int i = 0; i < values.size(); i++)
			param.setString(i, values.get(i));
		IListBasic list = querySQL(stmt, param, true);
		check(sql.toString(), new StringBuffer());
		return list;
	}

	/** Unregisters a list a query left in the ICS. */
	public void discardList(IList list)
	{
		if (list != null && list.getName() != null)
			ics.RegisterList(list.getName(), null);
	}

	/** Drops the table's cached query results. */
	public void flushTable()
	{
		ics.FlushCatalog(tableName);
	}

	public String quoteSQLString(String value) throws AssetException
	{
		return BasicProperties.quoteSQLString(ics, value);
	}

	public String prepareSQLDate(String date) throws AssetException
	{
		return BasicProperties.prepareSQLDate(ics, date);
	}

	private IListBasic querySQL(String sql, String tables, boolean bCache) throws AssetException
	{
		StringBuffer errstr = new StringBuffer();
		ics.ClearErrno();
		IList list = ics.SQL(tables, sql, null, -1, bCache, errstr);
		return result(list, sql, errstr);
	}

	/** the rows; an empty list when none matched; an AssetException for any other error */
	private IListBasic result(IList list, String sql, StringBuffer errstr) throws AssetException
	{
		check(sql, errstr);
		if (list == null)
			return new GeneralListCopy(null);
		return list instanceof IListBasic ? (IListBasic) list : new GeneralListWrapper(list);
	}

	private void check(String sql, StringBuffer errstr) throws AssetException
	{
		int errno = ics.GetErrno();
		if (errno == NO_ROWS || errno == NO_RESULT)
			ics.ClearErrno();
		else if (errno < 0)
			throw new AssetException("SQL on " + tableName + " failed, errno " + errno + " " + errstr + ": " + sql);
	}
}
