// Helper of the asset API stand-ins (no counterpart of the maker's): reads rows through the ICS's SelectTo, whose
// where-columns take their values from ICS variables of the same names (set here for the call, then restored), and
// writes rows through CatalogManager; values never enter SQL text.
package com.ralbevex.assetapi.common;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class CatalogRows {

	private CatalogRows() {
	}

	/** The rows of table whose columns equal the given values (all rows when where is empty), as in rows(IList). */
	public static List<Map<String, String>> select(ICS ics, String table, Map<String, String> where, String orderBy, int limit)
			throws AssetAccessException {
		Map<String, String> old = new LinkedHashMap<String, String>();
		for (Map.Entry<String, String> e : where.entrySet()) {
			old.put(e.getKey(), ics.GetVar(e.getKey()));
			ics.SetVar(e.getKey(), e.getValue());
		}
		StringBuffer err = new StringBuffer();
		IList list;
		try {
			list = ics.SelectTo(table, "*", where.isEmpty() ? null : join(where.keySet()), orderBy, limit, null, false, err);
		} finally {
			for (Map.Entry<String, String> e : old.entrySet()) {
				if (e.getValue() == null) {
					ics.RemoveVar(e.getKey());
				} else {
					ics.SetVar(e.getKey(), e.getValue());
				}
			}
		}
		return rows(list);
	}

	/** Every row of a list, as column -> value, the column names in any case (upload columns give their file name). */
	public static List<Map<String, String>> rows(IList list) throws AssetAccessException {
		List<Map<String, String>> ret = new ArrayList<Map<String, String>>();
		if (list == null || !list.hasData()) {
			return ret;
		}
		try {
			for (int r = 1; r <= list.numRows(); r++) {
				list.moveTo(r);
				Map<String, String> row = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
				for (int c = 0; c < list.numColumns(); c++) {
					String col = list.getColumnName(c);
					row.put(col, list.getValue(col));
				}
				ret.add(row);
			}
		} catch (NoSuchFieldException e) {
			throw new AssetAccessException(e);
		}
		return ret;
	}

	/** The bytes of an upload column in the row of table whose idColumn equals id, or null. */
	public static byte[] fileData(ICS ics, String table, String idColumn, String id, String column) {
		String old = ics.GetVar(idColumn);
		ics.SetVar(idColumn, id);
		try {
			IList list = ics.SelectTo(table, column, idColumn, null, 1, null, false, new StringBuffer());
			if (list == null || !list.hasData()) {
				return null;
			}
			list.moveTo(1);
			return list.getFileData(column);
		} catch (NoSuchFieldException e) {
			return null;
		} finally {
			if (old == null) {
				ics.RemoveVar(idColumn);
			} else {
				ics.SetVar(idColumn, old);
			}
		}
	}

	/** The columns of a table: {name, type, size} each, as the catalog defines them. */
	public static List<String[]> columns(ICS ics, String table) throws AssetAccessException {
		List<String[]> ret = new ArrayList<String[]>();
		for (Map<String, String> row : rows(ics.CatalogDef(table, null, new StringBuffer()))) {
			ret.add(new String[] { row.get("COLNAME"), row.get("COLTYPE"), row.get("COLSIZE") });
		}
		return ret;
	}

	/** Runs a CatalogManager command; a failure (errno below zero) throws. */
	public static void catalog(ICS ics, FTValList args) throws AssetAccessException {
		ics.ClearErrno();
		ics.CatalogManager(args);
		if (ics.GetErrno() < 0) {
			throw new AssetAccessException(args.getValString("ftcmd") + " on " + args.getValString("tablename") + " failed: errno "
					+ ics.GetErrno());
		}
	}

	private static String join(Iterable<String> names) {
		StringBuilder sb = new StringBuilder();
		for (String n : names) {
			if (sb.length() > 0) {
				sb.append(',');
			}
			sb.append(n);
		}
		return sb.toString();
	}
}
