/*
 * Reads the argument rows stored for one owner id and returns them as a multi-valued argument
 * list. getArgs builds a query whose owner id has first been reduced to a plain number by
 * toIdLiteral. Each row's argument and value are then passed to InputArgListMv.set, so rows that
 * share an argument name are merged into one comma-joined value.
 */
package com.zalralix.xcelerate.startmenu;

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.common.ArgumentTable;
import com.zalralix.xcelerate.interfaces.IArgumentList;
import com.zalralix.xcelerate.util.XcelErrorCode;

/**
 * Class that tracks arguments against a given StartMenu object.
 */
public class ArgumentManager
	extends ArgumentTable
{
	private static final String ARGUMENTTABLE    = "MenuArgs";

	/**
	 * Class Constructor.
	 */
	public ArgumentManager(ICS ics) { super(ics, ARGUMENTTABLE); }

	/**
	 * Returns an empty list when the owner has no rows; a non-numeric owner id fails in
	 * toIdLiteral before any query runs.
	 */
	public IArgumentList getArgs(String ownerID) throws AssetException {
		InputArgListMv ial = new InputArgListMv();
		String sqlcmd = "SELECT * FROM "
								   + getTableName()
								   + " WHERE "
								   + "ownerid"
								   + "=" + toIdLiteral(ownerID);
		IList x = querySQL(sqlcmd);

		try {
			// Rows are visited from 1 upward until moveToRow reports no further row.
			for (int i = 0; x.moveToRow(3, i + 1); i++) {
				String val = x.getValue("value");
				// A null value becomes empty so that set never joins the text null into a merged
				// value.
				if (val == null) {
					val = "";
				}
				ial.set(x.getValue("argument"), val);
			}
        }
        catch (NoSuchFieldException e) {
			// The error number is set on the ICS before the missing-column failure is rethrown as
			// an AssetException.
			getICS().SetErrno(XcelErrorCode.MISSING_FIELD);
			throw new AssetException(e.getMessage());
        }

        return ial;
	}

	/**
	 * Parsing and re-printing limits the id to a decimal long: "007" becomes "7", while "12a", "
	 * 7" or null raise AssetException.
	 */
	private static String toIdLiteral(String id) throws AssetException {
		try {
			return Long.toString(Long.parseLong(id));
		}
		catch (NumberFormatException e) {
			throw new AssetException("Invalid id: " + id);
		}
	}
}
