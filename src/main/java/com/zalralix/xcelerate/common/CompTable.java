/*
 * Stores slot compositions for owner assets in a table named after the primary table plus
 * "_Composition", with one row per owner, slot, site and context and an optional asset reference,
 * tname and variant. The slot arguments live in an ArgumentTable ("_CArgs") keyed by each
 * composition row's id. Writes first delete matching rows and their arguments, then add rows
 * through the catalog manager and store arguments under the id read back from "newid". getSlotInfo
 * serves reads from a per-owner cache of CompositionValues, kept as an ICS object named
 * "_SLOTCACHE_" plus the table name, and the methods that change rows first drop the owner's cache
 * entry or the whole cache. Slot lookup falls back through shorter contexts and then an empty
 * site.
 */
package com.zalralix.xcelerate.common;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.zalralix.basic.common.BaseTable;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.IArgument;
import com.zalralix.xcelerate.interfaces.IArgumentList;
import com.zalralix.xcelerate.interfaces.ISlotData;
import com.zalralix.xcelerate.util.XcelErrorCode;
import com.zalralix.xcelerate.util.XcelProperties;

import java.net.URLEncoder;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;

public class CompTable extends BaseTable {

	private static final String idField = "id";
	private static final String ownerIDField = "cs_ownerid";
	private static final String slotField = "cs_slotname";
	private static final String siteField = "cs_site";
	private static final String contextField = "cs_context";
	private static final String tnameField = "cs_tname";
	private static final String themeField = "cs_variant";
	private static final String assettypeField = "cs_assettype";
	private static final String assetidField = "cs_assetid";

	protected static final String EMPTY = "";

	/**
	 * The table name without its suffix; listAssetReferers reports it as the table of each
	 * referring owner.
	 */
	private final String primaryTable;

	/**
	 * Holds the arguments of each composition row, keyed by that row's id, so rows and their
	 * arguments are removed together.
	 */
	private ArgumentTable argTable;

	protected static final String DOT = ".";
	protected static final String SELECT_STAR_FROM_ = "SELECT * FROM ";
	protected static final String _WHERE_ = " WHERE ";
	protected static final String EQUALS = "=";

	public CompTable(ICS ics, String primaryTableName) {
		super(ics, primaryTableName + "_Composition");

		primaryTable = primaryTableName;

		argTable = new ArgumentTable(ics, primaryTableName + "_CArgs");
	}

	public void install(String aclList) throws AssetException {

		FTValList list = new FTValList();

		// Column types come from properties; cc.null supplies the text appended to nullable
		// columns, while owner and slot are NOT NULL, matching the two columns the index below
		// covers.
		String nullValue = XcelProperties.getRequiredProperty(getICS(), "cc.null");
		String nullDescriptor = " " + nullValue;
		String notNullDescriptor = " NOT NULL";
		String varcharValue = XcelProperties.getRequiredProperty(getICS(), "cc.varchar");
		String primaryValue = XcelProperties.getRequiredProperty(getICS(), "cc.primary");
		String bigtextValue = XcelProperties.getRequiredProperty(getICS(), "cc.bigtext");

		list.setValString("ftcmd", "createtable");
		list.setValString("aclList", aclList);
		list.setValString("systable", "obj");
		list.setValString("tablename", getTableName());
		list.setValString("uploadDir", "/");

		list.setValString("colname0", ownerIDField);
		list.setValString("colvalue0", "BIGINT" + notNullDescriptor);

		list.setValString("colname1", slotField);
		list.setValString("colvalue1", varcharValue + "(64)" + notNullDescriptor);

		list.setValString("colname2", siteField);
		list.setValString("colvalue2", varcharValue + "(32)" + nullDescriptor);

		list.setValString("colname3", contextField);
		list.setValString("colvalue3", bigtextValue + nullDescriptor);

		list.setValString("colname4", assettypeField);
		list.setValString("colvalue4", varcharValue + "(32)" + nullDescriptor);

		list.setValString("colname5", assetidField);
		list.setValString("colvalue5", "BIGINT" + nullDescriptor);

		list.setValString("colname6", tnameField);
		list.setValString("colvalue6", varcharValue + "(64)" + nullDescriptor);

		list.setValString("colname7", themeField);
		list.setValString("colvalue7", varcharValue + "(32)" + nullDescriptor);

		callCatalogManager(list);

		// The index on owner and slot serves the owner lookups used by delete, getCompValues and
		// deleteBySiteContext.
		executeSQL("CREATE INDEX I" + getICS().genID(true) + " ON " + getTableName() + " (" + ownerIDField + "," + slotField + ")");

		// The argument table is created only after the composition table and its index.
		argTable.install(aclList);
	}

	public void deinstall() throws AssetException {

		AssetException ae = null;
		int errcode = 0;

		try {
			// Arguments go first; a failure there is held so the composition table is still
			// deleted.
			argTable.deinstall();
		}
		catch (AssetException e) {
			ae = e; // Want to remove this table even if above fails

			errcode = getICS().GetErrno();
		}

		FTValList list = new FTValList();

		list.setValString("ftcmd", "deletetable");
		list.setValString("tablename", getTableName());

		callCatalogManager(list);

		// The held exception is rethrown only after the table delete, with the errno saved from
		// the argument failure.
		if (ae != null) {
			getICS().SetErrno(errcode); // Insurance
			throw ae;
		}
	}

	public void delete(String ownerid) throws AssetException {

		Hashtable ht = findCache();
		if (ht != null)
			ht.remove(ownerid);

		// Converting to a numeric literal rejects a non-numeric owner with AssetException before
		// any SQL runs; "0012" becomes "12".
		String ownerKey = toIdLiteral(ownerid);

		IList x = querySQL("SELECT * FROM " + getTableName() + " WHERE " + ownerIDField + "=" + ownerKey);

		try {
			// Rows are numbered from 1 and the loop ends when moveToRow returns false; arguments
			// are deleted per row id before the rows themselves, since their keys are those ids.
			for (int i = 0; x.moveToRow(3, i + 1); i++) {
				String ownerID = x.getValue(idField);

				argTable.deleteOwner(ownerID);
			}
		}
		catch (NoSuchFieldException e) {
			getICS().SetErrno(XcelErrorCode.MISSING_FIELD);
			throw new AssetException(e.getMessage());
		}

		executeSQL("DELETE FROM " + getTableName() + " WHERE " + ownerIDField + "=" + ownerKey);
	}

	public void deleteOwners(String[] ownerids) throws AssetException {

		// Clears the whole cache rather than one entry per owner.
		deleteCache();

		StringBuffer ids = new StringBuffer();

		boolean needscomma = false;
		// needscomma puts a comma before every id but the first, so owners "12" and "34" give IN
		// (12,34).
		for (int i = 0; i < ownerids.length; i++) {
			if (needscomma)
				ids.append(",");
			needscomma = true;

			ids.append(toIdLiteral(ownerids[i]));
		}

		String query = "SELECT " + idField + " FROM " + getTableName() + " WHERE " + ownerIDField + " IN (" + ids.toString() + ")";
		IList x = querySQL(query);

		try {
			String[] myids = new String[x.numRows()];

			int i = 0;
			for (i = 0; x.moveToRow(3, i + 1); i++) {
				myids[i] = x.getValue(idField);
			}

			// i counts the rows read, so argTable is called only when some composition row
			// matched.
			if (i > 0)
				argTable.deleteOwners(myids);
		}
		catch (NoSuchFieldException e) {
			getICS().SetErrno(XcelErrorCode.MISSING_FIELD);
			throw new AssetException(e.getMessage());
		}

		deleteSQL(query, "id");
	}

	public CompositionValues getCompValues(String ownerid) throws AssetException {

		String ownerKey = toIdLiteral(ownerid);

		IList x = querySQL("SELECT * FROM " + getTableName() + " WHERE " + ownerIDField + "=" + ownerKey);

		// Loads the argument lists for all of this owner's rows in one call, keyed by composition
		// row id as the lookup below uses.
		Hashtable ht = argTable.getAllArgs(getTableName(), getTableName() + DOT + idField, getTableName() + "." + ownerIDField + "=" + ownerKey);

		CompositionValues rval = new CompositionValues();

		try {
			for (int i = 0; x.moveToRow(3, i + 1); i++) {
				String id = x.getValue(idField);

				String slot = x.getValue(slotField);

				// Site and context become empty strings when null, while the other fields turn
				// empty into null; getSlotInfo relies on empty site and context for its fallback.
				String site = x.getValue(siteField);
				if (site == null)
					site = EMPTY;

				String context = x.getValue(contextField);
				if (context == null)
					context = EMPTY;

				String assetType = x.getValue(assettypeField);
				if (assetType != null && assetType.length() == 0)
					assetType = null;

				String assetID = x.getValue(assetidField);
				if (assetID != null && assetID.length() == 0)
					assetID = null;

				String tname = x.getValue(tnameField);
				if (tname != null && tname.length() == 0)
					tname = null;

				String theme = x.getValue(themeField);
				if (theme != null && theme.length() == 0)
					theme = null;

				// A row with no stored arguments still gets an empty list, so every entry is set
				// with an argument list.
				IArgumentList targs = (IArgumentList) ht.get(id);
				if (targs == null)
					targs = new ArgumentList();

				rval.setCompositionEntry(slot, site, context, assetType, assetID, tname, theme, targs);

			}
		}
		catch (NoSuchFieldException e) {
			getICS().SetErrno(XcelErrorCode.MISSING_FIELD);
			throw new AssetException(e.getMessage());
		}

		return rval;
	}

	public void setCompValues(String ownerid, CompositionValues compValues) throws AssetException {

		Hashtable ht = findCache();
		if (ht != null)
			ht.remove(ownerid);

		// delete also removes the cache entry and every existing row for the owner, so this
		// replaces the whole composition rather than merging.
		delete(ownerid);

		_setCompValues(ownerid, compValues);
	}

	static protected final String PREFIX = "_SLOTCACHE_";

	protected Hashtable getCache() {

		String objectName = PREFIX + getTableName();
		Object o = getICS().GetObj(objectName);

		// A missing value or an object of another type is replaced with a new empty Hashtable
		// stored under the same name.
		if (o == null || !(o instanceof Hashtable)) {
			o = new Hashtable();
			getICS().SetObj(objectName, o);
		}

		return (Hashtable) o;
	}
	/**
	 * Unlike getCache it never creates the cache, so the invalidating methods do nothing when no
	 * cache exists yet.
	 */
	protected Hashtable findCache() {

		String objectName = PREFIX + getTableName();
		Object o = getICS().GetObj(objectName);

		if (o != null && o instanceof Hashtable) {
			return (Hashtable) o;
		}

		return null;
	}

	static protected final String SEMICOLON = ";";

	protected void deleteCache() {
		// Setting the object to null makes the next getCache start from an empty table.
		getICS().SetObj(PREFIX + getTableName(), null);
	}

	public ISlotData getSlotInfo(
		String ownerid,
		String slotname,
		String site,
		String context,
		String assettype,
		String assetid,
		String tname,
		String theme,
		FTValList inputargs,
		boolean isInputPacked)
		throws AssetException {

		Hashtable ht = getCache();

		// A cached composition is reused until a method of this class drops it; otherwise it is
		// loaded from the database and cached.
		CompositionValues rval = (CompositionValues) ht.get(ownerid);

		if (rval == null) {
			rval = getCompValues(ownerid);

			ht.put(ownerid, rval);
		}

		// With site "S" and context "a;b;c" the lookup tries (S, a;b;c), (S, b;c), (S, c), (S,
		// ""), then the same four contexts with site "", and returns null once ("", "") fails.
		// site and context must be non-null, since their lengths are read.
		String matchSite = site;

		while (true) {

			String matchContext = context;

			while (true) {
				IArgumentList targs = rval.getTArgs(slotname, matchSite, matchContext);

				if (targs != null) {
					// The slot's own tname and theme win over the caller's, but the caller's asset
					// type and id win over the slot's, which fill in only when the caller passed
					// null.
					String slottname = rval.getTName(slotname, matchSite, matchContext);
					if (slottname == null)
						slottname = tname;

					String slottheme = rval.getTheme(slotname, matchSite, matchContext);
					if (slottheme == null)
						slottheme = theme;

					if (assettype == null)
						assettype = rval.getAssetType(slotname, matchSite, matchContext);

					if (assetid == null)
						assetid = rval.getAssetID(slotname, matchSite, matchContext);

					FTValList slotList = new FTValList();

					// Input arguments are copied first, so a slot argument with the same name
					// replaces the input value.
					for (Enumeration enoom = inputargs.keys(); enoom.hasMoreElements();) {
						String argname = (String) enoom.nextElement();
						String argvalue = inputargs.getValString(argname);
						slotList.setValString(argname, argvalue);
					}

					IArgument[] targArray = targs.getAll();
					for (int l = 0; l < targArray.length; l++) {

						String argname = targArray[l].getName();
						String argvalue = targArray[l].getValue();

						// Packed input gets URL-encoded names and values; for example "a b"
						// becomes "a+b".
						if (isInputPacked) {
							argname = URLEncoder.encode(argname);
							argvalue = URLEncoder.encode(argvalue);
						}

						slotList.setValString(argname, argvalue);
					}

					// Reports the site and context that actually matched, which may be shorter
					// than those requested.
					return new SlotData(matchSite, matchContext, assettype, assetid, slottname, slottheme, slotList);
				}

				if (matchContext.length() == 0) {
					if (matchSite.length() > 0) {
						matchSite = EMPTY;
						break;
					}

					return null; // Didn't even find it with no context or site defined.
				}

				// Drops the leading segment up to and including the first semicolon; a context
				// with no semicolon falls to empty.
				int index = matchContext.indexOf(SEMICOLON);
				if (index == -1)
					matchContext = EMPTY;
				else
					matchContext = matchContext.substring(index + 1);
			}
		}
	}

	public void deleteAssetReference(String assetType, String assetID) throws AssetException {

		deleteCache(); // Could be more efficient about this

		String assetKey = toIdLiteral(assetID);

		// Every row pointing at this asset id is removed along with its arguments, whatever its
		// owner.
		IList x = querySQL("SELECT * FROM " + getTableName() + " WHERE " + assetidField + "=" + assetKey);

		try {
			for (int i = 0; x.moveToRow(3, i + 1); i++) {
				String ownerID = x.getValue(idField);

				argTable.deleteOwner(ownerID);
			}
		}
		catch (NoSuchFieldException e) {
			getICS().SetErrno(XcelErrorCode.MISSING_FIELD);
			throw new AssetException(e.getMessage());
		}

		executeSQL("DELETE FROM " + getTableName() + " WHERE " + assetidField + "=" + assetKey);
	}

	/**
	 * list all the assets refering to another asset that has changed
	 * @param assetType the type of the asset that has changed
	 * @param assetID the id of the asset that has changed
	 * @param referringAssets FTValList to which the referers will be added
	 * @throws AssetException for any problems getting the referrers
	 */
	public void listAssetReferers(String assetType, String assetID, FTValList referringAssets) throws AssetException {

		// Type and id are bound as parameters of a prepared statement, tied to their columns by
		// setElement.
		PreparedStmt ps =
			new PreparedStmt(
				"SELECT " + ownerIDField + " FROM " + getTableName() + " WHERE " + assettypeField + "= ? AND " + assetidField + "= ?",
				Collections.singletonList(this.getTableName()));
		ps.setElement(0, this.getTableName(), assettypeField);
		ps.setElement(1, this.getTableName(), assetidField);

		StatementParam param = ps.newParam();
		param.setString(0, assetType);
		param.setString(1, assetID);

		IList x = querySQL(ps, param, true);
		try {
			if (x.hasData())
				for (int i = 0; x.moveToRow(3, i + 1); i++) {
					String compositionOwner = x.getValue(ownerIDField);
					// Each owner becomes a key in referringAssets with the primary table name as
					// value, so an owner referring through several slots appears once.
					referringAssets.setValString(compositionOwner, this.primaryTable);
				}
		}
		catch (NoSuchFieldException e) {
			getICS().SetErrno(XcelErrorCode.MISSING_FIELD);
			throw new AssetException(e.getMessage(), false);
		}
	}

	public void update(String ownerid, CompositionValues compValues) throws AssetException {

		// Only the slot, site and context pairs present in compValues are removed and re-added;
		// the owner's other entries stay.
		deleteBySiteContext(ownerid, compValues);

		_setCompValues(ownerid, compValues);
	}

	private void _setCompValues(String ownerid, CompositionValues compValues) throws AssetException {

		String[] slots = compValues.getSlotNames();

		for (int i = 0; i < slots.length; i++) {
			String slotname = slots[i];

			IList x = compValues.getSitesContexts(slotname);

			try {
				for (int k = 0; x.moveToRow(3, k + 1); k++) {
					String site = x.getValue("site");
					String context = x.getValue("context");

					String assettype = compValues.getAssetType(slotname, site, context);
					String assetid = compValues.getAssetID(slotname, site, context);
					String tname = compValues.getTName(slotname, site, context);
					String theme = compValues.getTheme(slotname, site, context);
					IArgumentList targs = compValues.getTArgs(slotname, site, context);

					FTValList list = new FTValList();

					// Each site and context pair of each slot becomes one addrow call, and null
					// fields are simply not set.
					list.setValString("ftcmd", "addrow");
					list.setValString("tablename", getTableName());
					list.setValString(ownerIDField, ownerid);
					list.setValString(slotField, slotname);

					if (site != null)
						list.setValString(siteField, site);

					if (context != null)
						list.setValString(contextField, context);

					if (assettype != null)
						list.setValString(assettypeField, assettype);

					if (assetid != null)
						list.setValString(assetidField, assetid);

					if (tname != null)
						list.setValString(tnameField, tname);

					if (theme != null)
						list.setValString(themeField, theme);

					callCatalogManager(list);

					// The row id is taken from the newid variable right after addrow, before the
					// next row is added, and keys this row's arguments.
					String id = getICS().GetVar("newid");

					if (targs != null)
						argTable.setArgs(id, targs);

				}
			}
			catch (NoSuchFieldException e) {
				getICS().SetErrno(XcelErrorCode.MISSING_FIELD);
				throw new AssetException(e.getMessage());
			}
		}
	}

	// Renders a BIGINT id column value as a numeric SQL literal.
	private static String toIdLiteral(String value) throws AssetException {
		try {
			// Parsing and then printing normalizes the text: "007" becomes "7", while "7a" or null
			// throws AssetException.
			return Long.toString(Long.parseLong(value));
		}
		catch (NumberFormatException e) {
			throw new AssetException("Invalid id: " + value);
		}
	}

	// Escapes single quotes so the value can be placed inside a quoted SQL literal.
	private static String quoteSQL(String value) {
		// String.valueOf turns null into "null"; "it's" becomes "it''s".
		return String.valueOf(value).replace("'", "''");
	}

	public void deleteBySiteContext(String ownerid, CompositionValues compValues) throws AssetException {

		Hashtable ht = findCache();
		if (ht != null)
			ht.remove(ownerid);

		String slots[] = compValues.getSlotNames();

		for (int i = 0; i < slots.length; ++i) {

			String slotname = slots[i];

			IList x = compValues.getSitesContexts(slotname);

			// A missing field ends the remaining pairs of this slot without an error and moves on
			// to the next slot.
			try {

				for (int k = 0; x.moveToRow(3, k + 1); k++) {

					String site = x.getValue("site");
					String context = x.getValue("context");

					StringBuilder sql = new StringBuilder();
					sql.append("SELECT * FROM ").append(this.getTableName());
					// Owner, slot and site are matched in SQL, with IS NULL for a null site;
					// context is compared in Java below.
					sql.append(" WHERE ").append(ownerIDField).append("='").append(quoteSQL(ownerid)).append("'");
					sql.append(" AND ").append(slotField).append(" = '").append(quoteSQL(slotname)).append("'");
					if (site == null)
						sql.append(" AND ").append(siteField).append(" IS NULL");
					else
						sql.append(" AND ").append(siteField).append(" = '").append(quoteSQL(site)).append("'");
					IList list = this.querySQL(sql.toString());

					for (int j = 0; list.moveToRow(3, j + 1); j++) {

						String id = list.getValue(idField);
						String contextF = list.getValue(contextField);
						// Null and empty context count as equal on both sides.
						if (null == context)
							context = "";
						if (null == contextF)
							contextF = "";

						if (context.equals(contextF)) {

							// Arguments are deleted before their row, as in the other delete
							// methods.
							this.argTable.deleteOwner(id);
							this.executeSQL("delete from " + this.getTableName() + " where id=" + id);

						}
					}
				}
			}
			catch (NoSuchFieldException e) {}
		}

		// After the deletes the table's catalog is flushed, and a failed flush raises
		// AssetException.
		if (! this.getICS().FlushCatalog(this.getTableName()))
			throw new AssetException("Flush Catalog failed for Catalog " + this.getTableName());
	}
}
