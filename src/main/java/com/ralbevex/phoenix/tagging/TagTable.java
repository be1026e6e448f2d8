/*
 * Stores tags on assets in the FW_Tag table, where each row ties a category, a name and an
 * optional value to an asset's resource type and id, along with an owner, an update date and a
 * status. The other methods need the table, which install creates through the catalog manager
 * before adding two indexes; deinstall drops the table again. Read methods build SQL, run it with
 * the base table's querySQL, and walk the result rows from 1 to numRows to build strings,
 * TagNodeImpl, TagImpl or AssetIdImpl objects. Tags are removed either by a hard DELETE or by a
 * soft void that sets status to 'VO', and deleteVoids purges those voided rows later.
 */
package com.ralbevex.phoenix.tagging;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;
import COM.FutureTense.Interfaces.Utilities;

import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.assetapi.data.Tag;
import com.ralbevex.assetapi.data.TagNode;
import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.ralbevex.cs.core.db.Util;
import com.zalralix.basic.common.BaseTable;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.gator.util.Properties;
import com.zalralix.xcelerate.asset.AssetIdImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * This class provides methods for the creation, installation refactoring and
 * deletion of Tags.
 */

public class TagTable extends BaseTable {

	/**
	 * Passed to BaseTable as the table name; every statement here reads it back through
	 * getTableName.
	 */
	public static final String TAGTABLENAME = "FW_Tag";
	// columns begin
	private static final String ID = "id";
	/**
	 * Column names serve both in SQL text and as the keys for getValue on result rows, so a rename
	 * must match the columns that install creates.
	 */
	private static final String CATEGORY = "category";
	private static final String TAGNAME = "name";
	private static final String TAGVALUE = "value";
	private static final String RESOURCEID = "resourceid";
	private static final String RESOURCETYPE = "resourcetype";
	private static final String UPDATEDDATE = "updateddate";
	private static final String OWNER = "ownedby";
	private static final String STATUS = "status";
	/**
	 * Read back with getValue as the count column produced by the query in getSystemTagTree.
	 */
	private static final String ASSETCOUNT = "assetcount";

	/**
	 * Binds this table helper to the request's ICS context, which the catalog manager and SQL
	 * calls use.
	 */
	public TagTable(ICS ics) {
		super(ics, TAGTABLENAME);
	}

	/**
	 * Creates the tag table and its indexes
	 * 
	 * @param aclList ACLs for the new table
	 * 
	 * @throws AssetException if the table cannot be created
	 */

	public void install(String aclList) throws AssetException {

		// The catalog manager reads the columns as colnameN/colvalueN pairs numbered 0 to 7 with
		// no gaps.
		FTValList ftvl = new FTValList();
		ftvl.setValString("ftcmd", "createtable");
		ftvl.setValString("aclList", aclList);
		ftvl.setValString("systable", "obj");
		ftvl.setValString("tablename", getTableName());

		// Each column type is built as the varchar type plus a size plus a null clause, for
		// example som + "(64)" + nul for category; only the varchar property is read without being
		// required.
		String som = Properties.getProperty(getICS(), "cc.varchar");
		String nul = Properties.getRequiredProperty(getICS(), "cc.null");
		String date = Properties.getRequiredProperty(getICS(), "cc.datetime");

		ftvl.setValString("colname0", CATEGORY);
		ftvl.setValString("colvalue0", som + "(64)" + nul);

		ftvl.setValString("colname1", TAGNAME);
		// Name, resource type, resource id, updated date and status are NOT NULL, so addTagToAsset
		// must always supply them.
		ftvl.setValString("colvalue1", som + "(128)" + " NOT NULL");

		ftvl.setValString("colname2", TAGVALUE);
		ftvl.setValString("colvalue2", som + "(128)" + nul);

		ftvl.setValString("colname3", RESOURCETYPE);
		ftvl.setValString("colvalue3", som + "(32)" + " NOT NULL");

		ftvl.setValString("colname4", RESOURCEID);
		ftvl.setValString("colvalue4", som + "(32)" + " NOT NULL");

		ftvl.setValString("colname5", UPDATEDDATE);
		ftvl.setValString("colvalue5", date + " NOT NULL");

		ftvl.setValString("colname6", OWNER);
		ftvl.setValString("colvalue6", som + "(32)" + nul);

		ftvl.setValString("colname7", STATUS);
		ftvl.setValString("colvalue7", som + "(10)" + " NOT NULL");
		// The table has to exist before the CREATE INDEX statements below can run.
		callCatalogManager(ftvl);

		// Index names take a generated id after "FW_" so that each install produces a distinct
		// name; this index covers the lookups by resource type and id that deleteTags performs.
		executeSQL("CREATE INDEX FW_" + getICS().genID(true) + " ON "
				+ getTableName() + " (" + RESOURCETYPE + "," + RESOURCEID
				+ ")");

		// Adds the tag name to the key, which serves filters on asset plus name, as in deleteTag
		// and voidTag.
		executeSQL("CREATE INDEX FW_" + getICS().genID(true) + " ON "
				+ getTableName() + " (" + RESOURCETYPE + "," + RESOURCEID + ","
				+ TAGNAME + ")");

	}

	/**
	 * Deletes the tag table
	 * 
	 * @throws AssetException if the table cannot be deleted
	 */

	public void deinstall() throws AssetException {

		FTValList ftvl = new FTValList();
		ftvl.setValString("ftcmd", "deletetable");
		ftvl.setValString("tablename", getTableName());

		callCatalogManager(ftvl);

	}

	/**
	 * Returns a list of all tags along with the number of assets related to each
	 * tag name
	 * 
	 * @return
	 */
	List<TagNode> getSystemTagTree() {
		// Counts rows per name, so a tag "red" stored on rows for assets 5, 5 and 9 gives an asset
		// count of 3.
		String SQLStr = "SELECT " + TAGNAME + ", count("+RESOURCEID+") as ASSETCOUNT FROM "+getTableName()+" GROUP BY " + TAGNAME
				+ " ORDER BY " + TAGNAME + " ASC";
		// When there are no rows, the shared immutable empty list is returned, and callers must
		// not add to it.
		List<TagNode> tags = Collections.emptyList();
		try {
			IList list = querySQL(SQLStr, false);
			if (null != list && list.hasData()) {
				tags = new ArrayList<TagNode>();
			} else {
				return tags;
			}
			// IList rows are 1-based; x advances only after a row is read, so a missing column
			// aborts the loop through the exception.
			int x = 1;
			while (x <= list.numRows()) {
				list.moveTo(x);
				try {
					// The count text goes through Integer.valueOf, which throws an unchecked
					// NumberFormatException on non-numeric text.
					TagNode node = new TagNodeImpl(list.getValue(TAGNAME),
							Integer
									.valueOf(list.getValue(ASSETCOUNT))
									);
					tags.add(node);
					x++;
				} catch (NoSuchFieldException nsf) {
					throw new RuntimeException(nsf);
				}
			}
		} catch (AssetException ae) {
			// Checked query failures are rethrown unchecked, so callers see no AssetException from
			// this method.
			throw new RuntimeException(ae);
		}

		return tags;
	}
	
	/**
	 * Returns a list of all distinct tag names
	 * 
	 * @return
	 */
	public List<String> getSystemTags() {
		// DISTINCT with ORDER BY returns each name once, sorted ascending.
		String SQLStr = "SELECT DISTINCT " + TAGNAME + " FROM "+getTableName()+" ORDER BY " + TAGNAME
				+ " ASC";
		List<String> tags = Collections.emptyList();
		try {
			IList list = querySQL(SQLStr, false);
			if (null != list && list.hasData()) {
				tags = new ArrayList<String>();
			} else {
				return tags;
			}
			int x = 1;
			while (x <= list.numRows()) {
				list.moveTo(x);
				try {
					tags.add(list.getValue(TAGNAME));
					x++;
				} catch (NoSuchFieldException nsf) {
					throw new RuntimeException(nsf);
				}
			}
		} catch(AssetException ae) {
			throw new RuntimeException(ae);
		}

		return tags;
	}
	
	/**
	 * Returns the tags of a list of assets that are not shared by all of them
	 * 
	 * @param assetIds
	 * @return
	 */
	public List<String> getAllTags(List<Long> assetIds) {
		// Returning early also keeps an empty "IN ()" clause out of the SQL.
		if (null == assetIds || assetIds.isEmpty()) {
			return Collections.<String>emptyList();
		}
		// Longs join to digits and commas, for example [4, 7] becomes "4,7", which is placed
		// directly inside the IN list.
		String assetList = StringUtils.join(assetIds, ",");
		// Selects every name that appears on at least one listed asset; this query has no ORDER
		// BY, so the result keeps the database's grouping order.
		String commonTagsSQL = "SELECT " + TAGNAME + " FROM "+getTableName()+" WHERE "+RESOURCEID+" IN ("+assetList+")" + " GROUP BY " + TAGNAME;
		// Keeps the names whose row count equals the number of ids; with three ids, a tag on all
		// three gives a count of 3. Repeated ids or repeated rows for one asset also add to the
		// count.
		String deltaTagsSQL = "SELECT " + TAGNAME + " FROM "+getTableName()+" WHERE "+RESOURCEID+" IN ("+assetList+")" + " GROUP BY " + TAGNAME + " HAVING "
				+ "(COUNT("+TAGNAME+") = " + ((null == assetIds || assetIds.isEmpty())? "0" : assetIds.size()) + ")" 
				+" ORDER BY " + TAGNAME	+ " ASC";
		List<String> commonTags = Collections.emptyList();
		try {
			IList commonTagsList = querySQL(commonTagsSQL, false);
			if (null != commonTagsList && commonTagsList.hasData()) {
				commonTags = new ArrayList<String>();
				int x = 1;
				while (x <= commonTagsList.numRows()) {
					commonTagsList.moveTo(x);
					try {
						commonTags.add(commonTagsList.getValue(TAGNAME));
						x++;
					} catch (NoSuchFieldException nsf) {
						throw new RuntimeException(nsf);
					}
				}
			}
			
			IList deltaTagsList = querySQL(deltaTagsSQL, false);
			if (null != deltaTagsList && deltaTagsList.hasData()) {
				List<String> deltaTags = new ArrayList<String>();
				int x = 1;

				while (x <= deltaTagsList.numRows()) {
					deltaTagsList.moveTo(x);
					try {
						deltaTags.add(deltaTagsList.getValue(TAGNAME));
						x++;
					} catch (NoSuchFieldException nsf) {
						throw new RuntimeException(nsf);
					}
				}
				
				// Removing the shared names leaves those on only some of the assets; for example,
				// any tags {a, b} minus shared {a} gives [b].
				if(null != commonTags && !commonTags.isEmpty()) {
					commonTags.removeAll(deltaTags);
				}
			}
		} catch(Exception ae) {
			// Catches Exception, so runtime failures from the loops are wrapped once more as well.
			throw new RuntimeException(ae);
		}

		return commonTags;
	}	

	/**
	 * Returns the tags shared by all assets of a list
	 * 
	 * @param assetIds
	 * @return
	 */
	public List<String> getCommonTags(List<Long> assetIds) {
		if (null == assetIds || assetIds.isEmpty()) {
			return Collections.<String>emptyList();
		}
		String assetList = StringUtils.join(assetIds, ",");
		// Same HAVING rule as the delta query in getAllTags: a name is returned only when its row
		// count equals assetIds.size().
		String SQLStr = "SELECT " + TAGNAME + " FROM "+getTableName()+" WHERE "+RESOURCEID+" IN ("+assetList+")" + " GROUP BY " + TAGNAME + " HAVING "
				+ "(COUNT("+TAGNAME+") = " + ((null == assetIds || assetIds.isEmpty())? "0" : assetIds.size()) + ")" 
				+" ORDER BY " + TAGNAME	+ " ASC";
		List<String> tags = Collections.emptyList();
		try {
			IList list = querySQL(SQLStr, false);
			if (null != list && list.hasData()) {
				tags = new ArrayList<String>();
			} else {
				return tags;
			}
			int x = 1;
			while (x <= list.numRows()) {
				list.moveTo(x);
				try {
					tags.add(list.getValue(TAGNAME));
					x++;
				} catch (NoSuchFieldException nsf) {
					throw new RuntimeException(nsf);
				}
			}
		} catch(Exception ae) {
			throw new RuntimeException(ae);
		}

		return tags;
	}
	
	/**
	 * Returns a list of a tag objects
	 * 
	 * @param category
	 * @param name
	 * @param value
	 * @param resourceType
	 * @param resourceId
	 * @param owner
	 * @param excludeVoid
	 * @return
	 */
	public List<Tag> getTags(String category, String name, String value,
			String resourceType, String resourceId, String owner,
			boolean excludeVoid) {
		// LinkedHashMap keeps insertion order, so the i-th entry lines up with the i-th "?" in the
		// SQL; the first condition added gets WHERE and later ones get AND.
		LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
		List<Tag> tags = new ArrayList<Tag>();

		String SQLstatement = "SELECT * FROM " + getTableName();
		
		if (Utilities.goodString(category)) {
			SQLstatement += (map.size()>0) ? " AND " : " WHERE ";
			SQLstatement += CATEGORY + " = ?";
			map.put(CATEGORY, category);
		}
		if (Utilities.goodString(resourceType)) {
			SQLstatement += (map.size()>0) ? " AND " : " WHERE ";
			SQLstatement += RESOURCETYPE + " = ?";
			map.put(RESOURCETYPE, resourceType);
		}
		if (Utilities.goodString(resourceId)) {
			SQLstatement += (map.size()>0) ? " AND " : " WHERE ";
			SQLstatement += RESOURCEID + " = ?";
			map.put(RESOURCEID, resourceId);
		}
		if (Utilities.goodString(name)) {
			SQLstatement += (map.size()>0) ? " AND " : " WHERE ";
			SQLstatement += TAGNAME + " = ?";
			map.put(TAGNAME, name);
		}
		if (Utilities.goodString(value)) {
			SQLstatement += (map.size()>0) ? " AND " : " WHERE ";
			SQLstatement += TAGVALUE + " = ?";
			map.put(TAGVALUE, value);
		}
		if (Utilities.goodString(owner)) {
			SQLstatement += (map.size()>0) ? " AND " : " WHERE ";
			SQLstatement += OWNER + " = ?";
			map.put(OWNER, owner);
		}
		// The void filter is a literal with no placeholder, so it adds nothing to the map and
		// shifts no parameter index.
		if (excludeVoid) {
			SQLstatement += (map.size()>0) ? " AND " : " WHERE ";
			SQLstatement += STATUS + " != 'VO'";
		}
		// Newest tags come first.
		SQLstatement += " ORDER BY "+UPDATEDDATE+" DESC";
		PreparedStmt stmt = new PreparedStmt(SQLstatement, Collections
				.singletonList(getTableName()));
		StatementParam param = stmt.newParam();

		int i = 0;
		for (Map.Entry<String, String> entry : map.entrySet()) {
			// Each placeholder is typed from its column in this table and then given its string
			// value, in the same order as the map.
			stmt.setElement(i, getTableName(), entry.getKey());
			param.setString(i, entry.getValue());
			i++;
		}
		IList list = querySQL(stmt, param, true);

		Tag tempTag;
		for (int x = 1; x <= list.numRows(); x++) {
			list.moveTo(x);
			tempTag = null;
			try {
				// Resource id is parsed with Long.parseLong, so a non-numeric value throws
				// NumberFormatException; owner may come back null.
				tempTag = new TagImpl(list.getValue(CATEGORY),
						list.getValue(TAGNAME), list.getValue(TAGVALUE),
						new AssetIdImpl(list.getValue(RESOURCETYPE), Long
								.parseLong(list.getValue(RESOURCEID))), list
								.getValue(OWNER));

				tempTag.setUpddateddate(list.getValue(UPDATEDDATE));
				tempTag.setStatus(list.getValue(STATUS));
			} catch (NoSuchFieldException nsfe) {
				throw new RuntimeException(nsfe);
			}

			tags.add(tempTag);
		}

		return tags;
	}

	/**
	 * The type parameter filters the category column, not the resource type. An asset is added
	 * once for each matching row, so it can appear more than once.
	 */
	public List<com.ralbevex.assetapi.data.AssetId> getAssets(String type,
			String name, String value, String owner) {
		LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
		List<com.ralbevex.assetapi.data.AssetId> assets = new ArrayList<com.ralbevex.assetapi.data.AssetId>();

		String SQLstatement = "SELECT * FROM " + getTableName();
		
		if (Utilities.goodString(type)) {
			SQLstatement += (map.size()>0) ? " AND " : " WHERE ";
			SQLstatement += CATEGORY + " = ?";
			map.put(CATEGORY, type);
		}
		if (Utilities.goodString(name)) {
			SQLstatement += (map.size()>0) ? " AND " : " WHERE ";
			SQLstatement += TAGNAME + " = ?";
			map.put(TAGNAME, name);
		}
		if (Utilities.goodString(value)) {
			SQLstatement += (map.size()>0) ? " AND " : " WHERE ";
			SQLstatement += TAGVALUE + " = ?";
			map.put(TAGVALUE, value);
		}
		if (Utilities.goodString(owner)) {
			SQLstatement += (map.size()>0) ? " AND " : " WHERE ";
			SQLstatement += OWNER + " = ?";
			map.put(OWNER, owner);
		}
		// Voided rows are always excluded here, whether or not any other filter was given.
		SQLstatement += (map.size()>0) ? " AND " : " WHERE ";
		SQLstatement += STATUS + "!='VO'";

		PreparedStmt stmt = new PreparedStmt(SQLstatement, Collections
				.singletonList(getTableName()));
		StatementParam param = stmt.newParam();

		int i = 0;
		for (Map.Entry<String, String> entry : map.entrySet()) {
			stmt.setElement(i, getTableName(), entry.getKey());
			param.setString(i, entry.getValue());
			i++;
		}
		// The loop turns every returned row into an AssetIdImpl built from resourcetype and
		// resourceid.
		IList list = querySQL(stmt, param, true);
		int x = 1;
		while (x <= list.numRows()) {
			list.moveTo(x);
			try {
				assets.add(new AssetIdImpl(list.getValue(RESOURCETYPE), Long
						.parseLong(list.getValue(RESOURCEID))));
				x++;
			} catch (NoSuchFieldException nsf) {
				throw new RuntimeException(nsf);
			}
		}

		return assets;
	}

	/**
	 * Deletes the tags matching the given parameters; a null or blank
	 * parameter does not restrict the deletion
	 * 
	 * @param type
	 * @param tagname
	 * @param resourceType
	 * @param resourceId
	 * @throws AssetException
	 */
	public void deleteTag(String type, String tagname, String resourceType,
			String resourceId) throws AssetException {
		// isAND records whether a WHERE has already been written. Only category treats a blank
		// value as absent; the other three add a condition for any non-null value, including an
		// empty string.
		boolean isAND = false;
		String deleteStatment = "DELETE FROM " + getTableName();
		if (Utilities.goodString(type)) {
			// Values are passed through quoteSQLString before being placed in the statement text.
			deleteStatment += " WHERE " + CATEGORY + "=" + quoteSQLString(type);
			isAND = true;
		}
		if (null != resourceType) {
			deleteStatment += (isAND) ? " AND " : " WHERE ";
			deleteStatment += RESOURCETYPE + "=" + quoteSQLString(resourceType);
			isAND = true;
		}
		if (null != resourceId) {
			deleteStatment += (isAND) ? " AND " : " WHERE ";
			deleteStatment += RESOURCEID + "=" + quoteSQLString(resourceId);
			isAND = true;
		}
		if (null != tagname) {
			deleteStatment += (isAND) ? " AND " : " WHERE ";
			deleteStatment += TAGNAME + "=" + quoteSQLString(tagname);
		}

		executeSQL(deleteStatment);
	}

	/**
	 * Void a Tag and make it a Soft delete as opposed to a Hard delete
	 * 
	 * @param type
	 * @param tagname
	 * @param resourceType
	 * @param resourceId
	 * @throws AssetException
	 */
	public void voidTag(String type, String tagname, String resourceType,
			String resourceId) throws AssetException {
		// One updaterows command carries every matched row, with suffixed keys.
		FTValList idList = new FTValList();
		idList.setValString("ftcmd", "updaterows");
		idList.setValString("tablename", getTableName());
		// Formatted once, so every voided row gets the same timestamp.
		String currentDate = Util.formatJdbcDate(new Date());
		boolean isAND = false;
		// Row selection uses the same filter rules as deleteTag, so the same arguments void the
		// rows that deleteTag would delete.
		String SQLstatement = "SELECT " + ID + " FROM " + getTableName();
		if (Utilities.goodString(type)) {
			SQLstatement += " WHERE " + CATEGORY + "=" + quoteSQLString(type);
			isAND = true;
		}
		if (null != resourceType) {
			SQLstatement += (isAND) ? " AND " : " WHERE ";
			SQLstatement += RESOURCETYPE + "=" + quoteSQLString(resourceType);
			isAND = true;
		}
		if (null != resourceId) {
			SQLstatement += (isAND) ? " AND " : " WHERE ";
			SQLstatement += RESOURCEID + "=" + quoteSQLString(resourceId);
			isAND = true;
		}
		if (null != tagname) {
			SQLstatement += (isAND) ? " AND " : " WHERE ";
			SQLstatement += TAGNAME + "=" + quoteSQLString(tagname);
		}

		IList x = querySQL(SQLstatement);
		// i is the zero-based key suffix, so the first row fills id0, status0 and updateddate0.
		int i = 0;
		if (x.hasData()) {
			// get list of Ids and set appropriate status
			while (x.moveToRow(3, (i + 1))) {
				try {
					// the current row's Tag ID
					idList.setValString("id" + i, x.getValue(ID));
				} catch (NoSuchFieldException nfe) {
					// A missing id column is reported as an AssetException, matching the method's
					// signature.
					throw new AssetException(nfe);
				}
				// Status 'VO' hides the row from getAssets and from getTags when excludeVoid is
				// set, until deleteVoids removes it.
				idList.setValString("status" + i, "VO");

				idList.setValString("updateddate" + i, currentDate);
				i++;
			}
		}

		// Update the rows
		callCatalogManager(idList);
	}

	/**
	 * Delete all of the Tags who's status is Void (VO)
	 * 
	 * @throws AssetException
	 */
	public void deleteVoids() throws AssetException {
		// delete all of the void tags
		String deleteStatment = "DELETE FROM " + getTableName() + " WHERE "
				+ STATUS + "='VO'";
		// Hard-deletes every voided row, whatever its asset or category.
		executeSQL(deleteStatment);
	}

	/**
	 * Delete all of the tags for a specific asset
	 * 
	 * @param resourceType
	 * @param resourceId
	 * @throws AssetException
	 */
	public void deleteTags(String resourceType, String resourceId)
			throws AssetException {
		// Both values are always placed in the condition, so only the tags of that one asset are
		// deleted.
		String deleteStatement = "DELETE FROM " + getTableName() + " WHERE "
				+ RESOURCETYPE + "=" + quoteSQLString(resourceType) + " AND "
				+ RESOURCEID + "=" + quoteSQLString(resourceId);
		executeSQL(deleteStatement);
	}

	/**
	 * Adds a tag row for an asset
	 * 
	 * @param type
	 * @param tagname
	 * @param tagvalue
	 * @param asset
	 * @param jdbcDate
	 * @param status
	 * @throws AssetException if the tag name is blank or longer than 32 characters
	 */
	public void addTagToAsset(String type, String tagname, String tagvalue,
			AssetId asset, String jdbcDate, String status)
			throws AssetException {
		// The name must be non-blank and at most 32 characters; a 33-character name throws even
		// though the column allows 128.
		if(!StringUtils.isBlank(tagname) && tagname.length() <= 32) {
		FTValList ftvl = new FTValList();
		ftvl.setValString("ftcmd", "addrow");
		ftvl.setValString("tablename", getTableName());
		
		// Category and value are left unset when null, which leaves those nullable columns empty.
		if (null != type)
			ftvl.setValString("category", type);
		
		ftvl.setValString("name", tagname);
		
		if (null != tagvalue)
			ftvl.setValString("value", tagvalue);
		
		ftvl.setValString("resourcetype", asset.getType());
		// The numeric asset id is stored as its decimal text in the varchar resourceid column.
		ftvl.setValString("resourceid", String.valueOf(asset.getId()));
		
		// The date must already be in JDBC form, for example from Util.formatJdbcDate as voidTag
		// uses.
		ftvl.setValString("updateddate", jdbcDate);
		ftvl.setValString("status", status);

		callCatalogManager(ftvl);
		} else {
			// The exception message embeds the rejected name, including null when none was given.
			throw new AssetException("Tag ["+tagname+"] is blank or it's length is greater than 32 characters.");
		}
	}
}
