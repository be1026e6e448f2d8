/*
 * Keeps the subtypes of each owner id in a table named after the parent with "_Subtypes" appended,
 * one row per owner and subtype. install creates the table with a unique index, and deinstall
 * drops it through the catalog manager. setSubtype replaces an owner's rows by deleting them
 * through deleteOwner and then adding the list's subtypes. getSubtype reads the rows back into a
 * SubtypeList, and deleteOwners removes the rows of many owners at once.
 */
package com.zalralix.xcelerate.common;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.ISubtypeList;
import com.zalralix.xcelerate.interfaces.ISubtypeTable;
import com.zalralix.xcelerate.util.BaseTable;
import com.zalralix.xcelerate.util.XcelErrorCode;
import com.zalralix.xcelerate.util.XcelProperties;

import java.sql.Types;
import java.util.Collections;

public class SubtypeTable extends BaseTable implements ISubtypeTable {

	private static final String idField = "id";

	// field names
	private static final String owneridField = "ownerid";

	private static final String subtypeField = "subtype";

	/**
	 * Example: the parent "Article" gives the table "Article_Subtypes".
	 */
	public SubtypeTable(ICS ics, String parentName) {
		super(ics, parentName + "_Subtypes");
	}

	// table installer
	@Override
	public void install(String aclList) throws AssetException {
		FTValList args = new FTValList();
		String nullValue = XcelProperties.getRequiredProperty(getICS(),
				"cc.null");
		// The configured varchar keyword is used for the subtype column, sized to 64 characters.
		String varcharValue = XcelProperties.getRequiredProperty(getICS(),
				"cc.varchar");
		XcelProperties.getRequiredProperty(getICS(),
				"cc.char");
		XcelProperties.getRequiredProperty(getICS(),
				"cc.primary");
		String nullString = " " + nullValue;
		String notNullString = " " + "NOT NULL";

		args.setValString("ftcmd", "createtable");
		args.setValString("aclList", aclList);
		args.setValString("systable", "obj");
		args.setValString("tablename", getTableName());
		args.setValString("uploadDir", "/");
		// colnum numbers the colnameN/colvalueN pairs from 0; two columns are defined.
		int colnum = 0;

		String idType = "BIGINT";
		String owneridFieldType = "BIGINT";
		String subtypeFieldType = varcharValue + "(64)";
		
		args.setValString("colname" + colnum + "", owneridField);
		args.setValString("colvalue" + colnum + "", owneridFieldType
				+ notNullString);
		++colnum;
		args.setValString("colname" + colnum + "", subtypeField);
		// The subtype column has no NOT NULL, so a row may hold a null subtype.
		args
				.setValString("colvalue" + colnum + "", subtypeFieldType
						);
		++colnum;
		
		callCatalogManager(args);
		// The unique index makes a repeated owner and subtype pair fail on insert, so the list
		// written by setSubtype must not contain duplicates.
		executeSQL("CREATE UNIQUE INDEX I" + getICS().genID(true) + " ON "
				+ getTableName() + " (" + owneridField + "," + subtypeField
				+ ")");

	}

	// deinstall
	@Override
	public void deinstall() throws AssetException {
		FTValList args = new FTValList();
		args.setValString("ftcmd", "deletetable");
		args.setValString("tablename", getTableName());
		callCatalogManager(args);
	}

	/*
	 * Replaces the subtypes stored for an owner
	 */

	@Override
	public void setSubtype(String ownerID, ISubtypeList subtypelist)
			throws AssetException {
		// Old rows are removed first, so the call replaces the owner's subtypes, and an empty list
		// leaves the owner with none.
		this.deleteOwner(ownerID);
		FTValList args = new FTValList();
		args.setValString("ftcmd", "addrows");
		args.setValString("tablename", getTableName());
		String subtype[] = subtypelist.getAllSubtypes();
		// Row i is described by ownerid<i> and subtype<i>, for example ownerid0 and subtype0 for
		// the first subtype.
		for (int i = 0; i < subtype.length; i++) {
			args.setValString(owneridField + i, ownerID);
			args.setValString(subtypeField + i, subtype[i]);
		}
		// addrows is skipped when there is nothing to insert.
		if (subtype.length > 0) {
			callCatalogManager(args);
		}

	}

	/*
	 * Returns the subtypes stored for an owner
	 */

	@Override
	public ISubtypeList getSubtype(String ownerID) throws AssetException {
		SubtypeList wsl = new SubtypeList();
		PreparedStmt pStmt = new PreparedStmt("SELECT * FROM " + getTableName()
				+ " WHERE " + owneridField + "=?",
				Collections.singletonList(getTableName()));
		// The owner id is bound as a VARCHAR parameter.
		pStmt.setElement(0, Types.VARCHAR);
		StatementParam param = pStmt.newParam();
		param.setString(0, ownerID);
		IList x = querySQL(pStmt, param, true);

		try {
			// Rows are read from 1 upward until moveToRow fails; addType keeps each subtype once
			// and moves a repeat to the end.
			for (int i = 0; x.moveToRow(3, i + 1); i++) {
				String str = x.getValue(subtypeField);
				wsl.addType(str);
			}
		} catch (NoSuchFieldException e) {
			// A missing subtype column sets MISSING_FIELD on the ICS and surfaces as
			// AssetException.
			getICS().SetErrno(XcelErrorCode.MISSING_FIELD);
			throw new AssetException(e.getMessage());
		}

		return wsl;
	}

	/*
	 * Removes all subtype rows of an owner
	 */

	@Override
	public void deleteOwner(String ownerID) throws AssetException {
		// Only the parsed numeric form of the id reaches the SQL text.
		executeSQL("DELETE FROM " + getTableName() + " WHERE " + owneridField
				+ "=" + toNumericID(ownerID));
	}

	/**
	 * Same parsing as in deleteOwner: "007" becomes "7", and a null or non-numeric id raises
	 * AssetException.
	 */
	private static String toNumericID(String id) throws AssetException {
		try {
			return Long.toString(Long.parseLong(id));
		} catch (NumberFormatException e) {
			throw new AssetException(e.getMessage());
		}
	}

	/*
	 * Removes the subtype rows of several owners
	 */

	@Override
	public void deleteOwners(String[] ownerids) throws AssetException {
		StringBuffer ids = new StringBuffer();
		boolean needscomma = false;
		// needscomma puts commas only between ids, so "12" and "007" give "12,7"; one bad id
		// aborts before any SQL runs.
		for (int i = 0; i < ownerids.length; i++) {
			if (needscomma)
				ids.append(",");
			needscomma = true;
			ids.append(toNumericID(ownerids[i]));
		}
		// Rather than deleting directly, this passes a query that selects the id column of the
		// matching rows, together with that column name, to the inherited deleteSQL.
		String query = "SELECT id FROM " + getTableName() + " WHERE "
				+ owneridField + " IN (" + ids.toString() + ")";
		deleteSQL(query, idField);
	}

	@Override
	public String getOwnerColumn() {
		// Returns the owner column name for callers that build queries on this table.
		return owneridField;
	}
}
