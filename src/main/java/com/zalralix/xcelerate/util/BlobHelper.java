/*
 * Static helpers that find attribute and blob records through parameterized SQL run with ics.SQL.
 * getParentIds builds parent identifiers from a comma-separated string or from an asset id and
 * type. getAttributeProperty looks up an attribute's id and type by name, joining a caller-named
 * table with its _Extension table. getBlobId reads the blob value or row id from an asset type's
 * _Mungo table for one owner and attribute id. Both lookups return data from the first row whose
 * columns can be read.
 */
package com.zalralix.xcelerate.util;

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;
import COM.FutureTense.Interfaces.Utilities;

import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BlobHelper {

	// Blob table available fields
	public static final String URLVALUE = "urlvalue";
	public static final String BLOBVALUE = "blobvalue";
	public static final String ID = "id";
	public static final String attributeOwnerid = "cs_ownerid";
	public static final String attributeAttrid = "cs_attrid";
	public static final String attributetype = "type";

	/**
	 * A non-null string wins even if it is empty, and "" splits into one empty entry. Otherwise
	 * the asset id and type must both pass goodString: 12 and Page give asset-12:Page. If neither
	 * case applies, the list is empty.
	 */
	public static List getParentIds(String parentIdsasstring, String assetId, String assetType) {

		List ret = new ArrayList();

		if (null != parentIdsasstring) {
			String[] ids = parentIdsasstring.split(",");
			for (String id : ids) {
				ret.add(id);
			}
		} else if (Utilities.goodString(assetId) && Utilities.goodString(assetType)) {
			ret.add("asset-" + assetId + ":" + assetType);
		}

		return ret;
	}

	/**
	 * This method - lookup - given a ics and the name of an attribute will find
	 * out the id , type associated with the attribute
	 */
	public static Map<String, String> getAttributeProperty(final ICS ics, final String attributeName, String attributeTableName) {

		Map<String, String> _ret = new HashMap<String, String>(2);
		// The table name is spliced into the SQL text, while the attribute name is bound as
		// statement parameter 0.
		String sql = "select m.id id , mx.type type from " + attributeTableName
				+ " m," + attributeTableName + "_Extension mx where m.id=mx.ownerid and m.name=?";
		IList result;
		// result set

		PreparedStmt stmt = new PreparedStmt(sql, Collections
				.singletonList(attributeTableName));
		// Declares parameter 0 as the name column of the attribute table, so the setString call
		// below binds against it.
		stmt.setElement(0, attributeTableName, "name");
		StatementParam param = stmt.newParam();
		param.setString(0, attributeName);
		result = ics.SQL(stmt, param, true);

		// ensure result-set isn't null
		if (null != result) {
			if (result != null && result.hasData() == true) {

				for (int j = 0; j < result.numRows(); j++) {

					// IList rows are one-based, hence j + 1.
					result.moveTo(j + 1);

					try {

						String assetid = result.getValue("id");

						String type = result.getValue("type");

						_ret.put(BlobHelper.attributeAttrid, assetid);
						_ret.put(BlobHelper.attributetype, type);
						// Returns after the first readable row. A missing field prints the trace
						// and the loop tries the next row. With no rows, the map comes back empty.
						return _ret;
					} catch (NoSuchFieldException e) {
						e.printStackTrace();

					}

				}
			}
		}
		return _ret;
	}

	public static String getBlobId(final ICS ics, final String assetType, final String assetid, final String attributeid) {

		String _ret = null;

		String sql = "select id , blobvalue from " + assetType + "_Mungo where " + BlobHelper.attributeOwnerid + "=? and "
				+ BlobHelper.attributeAttrid + "=?";
		IList result;
		// result set

		PreparedStmt stmt = new PreparedStmt(sql, Collections
				.singletonList(assetType + "_Mungo"));
		stmt.setElement(0, assetType + "_Mungo", BlobHelper.attributeOwnerid);
		stmt.setElement(1, assetType + "_Mungo", BlobHelper.attributeAttrid);
		StatementParam param = stmt.newParam();
		// new Long parses the id strings, so a non-numeric assetid or attributeid throws
		// NumberFormatException before the query runs.
		Long owid = new Long(assetid);
		param.setLong(0, owid);
		Long attid = new Long(attributeid);
		param.setLong(1, attid);
		result = ics.SQL(stmt, param, true);

		// ensure result-set isn't null
		if (null != result) {
			if (result != null && result.hasData() == true) {

				for (int j = 0; j < result.numRows(); j++) {

					result.moveTo(j + 1);

					try {

						String id = result.getValue(BlobHelper.ID);

						String blobvalue = result.getValue(BlobHelper.BLOBVALUE);

						// Prefers the blobvalue column and falls back to the row id only when
						// blobvalue is null.
						if (blobvalue != null) {
							_ret = blobvalue;
						} else {
							_ret = id;
						}
						return _ret;

					} catch (NoSuchFieldException e) {
						e.printStackTrace();

					}

				}
			}
		}
		// Still null here when no row matched or every row failed its field lookup.
		return _ret;
	}

}
