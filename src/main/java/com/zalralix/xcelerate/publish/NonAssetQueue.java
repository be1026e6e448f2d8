package com.zalralix.xcelerate.publish;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.ralbevex.cs.core.db.Util;
import com.ralbevex.cs.core.realtime.ResourceId;
import com.ralbevex.cs.core.realtime.ResourceType;
import com.ralbevex.realtime.ResourceIdImpl;
import com.zalralix.basic.common.BaseTable;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.util.XcelProperties;
import com.thoughtworks.xstream.XStream;

import java.io.UnsupportedEncodingException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *
 * NonAssetQueue
 * -------------
 * Implements a queue for non-asset objects (e.g., table row objects)
 * that are marked to be approved for a publishing target.
 * The value of residbytes column is an XML serialized ResourceID instance.
 *
 */
public class NonAssetQueue extends BaseTable 
{

	/**
	 * Rows are keyed by resource id; the type and id are stored as text beside the XML blob that
	 * getAll actually decodes.
	 */
	private static final String NONASSET_Q_TABLE = "FW_PubNonAssetQueue";

	protected static final String _ID_FIELD = "id";

	// name of column containing the publishing target id
	protected static final String _TARGET_FIELD = "cs_target";

	// name of column containing resource type
	protected static final String _RESTYPE_FIELD = "cs_restype";

	// name of column containing resourceid
	protected static final String _RESID_FIELD = "cs_resourceid";

	// name of the date column indicating when the non-asset was
	// last approved for publishing
	protected static final String _LASTAPPROVALDATE_FIELD = "cs_lastapproved";

	protected static final String _STATUS_FIELD = "cs_status";

	// name of the column containing the user that approved the non-asset
	// for publishing
	protected static final String _APPROVER_FIELD = "cs_approvedby";

	//name of column that has the blob data represent the resource id 
	//serialized XML form.
	protected static final String _RESIDBYTES_FIELD = "cs_residbytes";

	/**
	 * Constructs a new instance.
	 *
	 *
	 * @param ics  ICS context
	 */
	public NonAssetQueue (ICS ics) 
	{

		// Every catalog command below works on this table name.
		super(ics, NONASSET_Q_TABLE);

	}

	/**
	 * install the table containing PubNonAssetQueue details if not installed.
	 * @param aclList aclList to apply to the created table
	 * @throws AssetException if fails to creates object table
	 */
	// install the table containing PubNonAssetQueue details if not installed
	public void install (String aclList) throws AssetException 
	{

		// Creation is skipped when SystemInfo already lists the table, so install can be called
		// repeatedly.
		if (!isTableExist(this.getTableName())) 
		{
			FTValList lst = new FTValList();
			lst.setValString("ftcmd",      "createtable");
			lst.setValString("aclList",    aclList);
			lst.setValString("tablename",  this.getTableName());
			lst.setValString("systable",   "obj");
			lst.setValString("uploadDir",  "/");

			// Column type names come from properties so the DDL matches the database in use.
			String longValue     = XcelProperties.getRequiredProperty(getICS(), "cc.bigint");
			String dateValue     = XcelProperties.getRequiredProperty(getICS(), "cc.datetime");
			String varcharValue  = XcelProperties.getRequiredProperty(getICS(), "cc.varchar");
			String charValue     = XcelProperties.getRequiredProperty(getICS(), "cc.char");
			String blobValue     = XcelProperties.getRequiredProperty(getICS(), "cc.blob");

			lst.setValString("colname0",   _ID_FIELD);
			lst.setValString("colvalue0",  longValue + " PRIMARY KEY NOT NULL");

			lst.setValString("colname1", _TARGET_FIELD);
			lst.setValString("colvalue1", longValue + " NOT NULL");

			lst.setValString("colname2", _RESID_FIELD);
			lst.setValString("colvalue2", varcharValue + "(255) NOT NULL");

			lst.setValString("colname3", _RESTYPE_FIELD);
			lst.setValString("colvalue3", varcharValue + "(255) NOT NULL");

			lst.setValString("colname4", _LASTAPPROVALDATE_FIELD);
			lst.setValString("colvalue4", dateValue + " NULL ");

			lst.setValString("colname5", _STATUS_FIELD);
			lst.setValString("colvalue5", charValue + "(1) NULL");

			lst.setValString("colname6", _APPROVER_FIELD);
			lst.setValString("colvalue6", varcharValue + "(255) NULL");

			lst.setValString("colname7", _RESIDBYTES_FIELD);
			lst.setValString("colvalue7", blobValue);
			callCatalogManager(lst);

		}

	} // end install

	/**
	 * uninstall the table NonAssetQueue
	 * @throws AssetException if fails to delete the table
	 */
	public void deinstall () throws AssetException 
	{

		FTValList list = new FTValList();
		list.setValString("ftcmd", "deletetable");
		list.setValString("tablename", this.getTableName());
		callCatalogManager(list);

	}

	/**
	 * add an entry into a publishing target to notify that asset must be published
	 * @param pubtarget 
	 * @param resid resourceid
	 * @param type resourcetype
	 * @throws AssetException if fails to add the entry
	 */
	public void add(String pubtarget, String resid, String type) throws AssetException 
	{

		ResourceId res = createResource(resid, type);
		add(pubtarget, res);

	}

	/**
	 * add an entry into a publishing target to notify that asset must be published
	 * @param pubtarget 
	 * @param res ResourceId
	 * @throws AssetException if fails to add the entry
	 */
	public void add(String pubtarget, ResourceId res) throws AssetException 
	{
		// UTF-8 is a charset every Java platform must support, so this catch is not expected to
		// run.
		byte[] serializedRes = null;
		try 
		{
			String temp = new XStream().toXML(res);
			serializedRes = temp.getBytes("UTF-8");
		} 
		catch (UnsupportedEncodingException e) 
		{
			throw new RuntimeException(e);
		}
		// Removes any earlier row for the same target and resource id first, so re-approving a
		// resource for a target does not leave a second row for it.
		delete(pubtarget, res);

		FTValList list = new FTValList();
		list.setValString("ftcmd", "addrow");
		list.setValString("tablename", this.getTableName());
		list.setValString(_RESTYPE_FIELD, String.valueOf(res.getType()));
		list.setValString(_RESID_FIELD, String.valueOf(res.getResourceId()));
		list.setValString(_LASTAPPROVALDATE_FIELD, Util.formatJdbcDate(new Date()));
		list.setValString(_TARGET_FIELD, pubtarget);
		// The approver is whatever the session var "username" holds when add runs.
		list.setValString(_APPROVER_FIELD, getICS().GetSSVar("username"));
		list.setValBLOB(_RESIDBYTES_FIELD, serializedRes);
		callCatalogManager(list);

	} // end add

	/**
	 * get all entries from the queue
	 * @param pubtarget publishing target for which to return entries
	 * @return List a list of ResourceId
	 */
	public List<ResourceId> getAll(String pubtarget) 
	{
		List<ResourceId> retList = new ArrayList<ResourceId>();

		PreparedStmt stmt = new PreparedStmt("select * from " + getTableName() + " where " + _TARGET_FIELD + "=?", Collections.singletonList(getTableName()));
		stmt.setElement(0, Types.VARCHAR);
		StatementParam data = stmt.newParam();
		data.setString(0, pubtarget);

		// XStream is given only the ResourceId hierarchy and com.ralbevex types; a blob naming any
		// other class makes fromXML throw.
		IList result = querySQL(stmt, data, true);

		XStream xstream = newResourceIdReader();

		// No rows, or a null result, yields an empty list, never null.
		if (null != result && result.hasData()) 
		{
			try 
			{
				int numRows = result.numRows();
				for (int row = 0; row < numRows; row++) 
				{
					// IList rows are 1-based, so loop index 0 reads row 1.
					result.moveTo(row + 1);
					Object blobObj = result.getObject(_RESIDBYTES_FIELD);
					byte[] serializedRes = (byte[])blobObj;
					retList.add((ResourceId)xstream.fromXML(new String(serializedRes,"UTF-8")));
				} // end for(int row = 0; row < numRows; row ++)
			} 
			catch (NoSuchFieldException e) 
			{
				throw new RuntimeException(e);
			}
			catch (UnsupportedEncodingException e) 
			{
				throw new RuntimeException(e);
			}
			finally 
			{
				// Releases the result even when a row fails to decode.
				discardList(result);
			}
		}

		return retList;

	} // end getAll

	/**
	 * delete an entry from the queue
	 * @param ownerID ownerid
	 * @param res ResourceId
	 * @throws AssetException if fails to delete the entry
	 */
	public void delete(String ownerID, ResourceId res) throws AssetException 
	{
		// The row is matched on the target and resource id columns.
		PreparedStmt stmt = new PreparedStmt("delete from " + getTableName() + " where " + _TARGET_FIELD + "=? and " + _RESID_FIELD + "=?", Collections.singletonList(getTableName()));
		stmt.setElement(0, Types.VARCHAR);
		stmt.setElement(1, Types.VARCHAR);
		StatementParam data = stmt.newParam();
		data.setString(0, ownerID);
		data.setString(1, String.valueOf(res.getResourceId()));
		// A missing row is not an error; add relies on this because it deletes before every
		// insert, including the first.
		getICS().SQL(stmt, data, false);
		flushTable();
	}

	/**
	 * delete entries for a publishing target
	 * @param ownerID ownerid
	 * @throws AssetException if fails to delete entries for a target
	 */
	public void deleteTarget(String ownerID) throws AssetException 
	{
		// the target id is numeric; anything else must not reach the SQL text
		long targetId;
		try 
		{
			// Surrounding blanks are trimmed, so " 42 " deletes target 42; a null owner becomes
			// "null", fails parsing and deletes nothing.
			targetId = Long.parseLong(String.valueOf(ownerID).trim());
		}
		catch (NumberFormatException e) 
		{
			return;
		}
		executeSQL("DELETE FROM " + this.getTableName() + " WHERE " + _TARGET_FIELD + "=" + targetId);
	}

	// queries the table SystemInfo to see if tableName exists.
	/**
	 * check whether table exists or not
	 * @param tableName table name
	 * @return true if the table exists
	 */	
	protected boolean isTableExist(String tableName) 
	{

		final String existsQry = "SELECT * from SystemInfo where tblname='" + tableName + "'";
		boolean ret = false; // safe default
		PreparedStmt stmt = new PreparedStmt(existsQry, Collections.singletonList("SystemInfo"));
		StatementParam param = stmt.newParam();
		IList result = getICS().SQL(stmt, param, false);

		// Any matching SystemInfo row counts as existing; a null result counts as absent.
		if (null != result && result.hasData())
		ret = true; 

		return ret;

	} // end isTableExist

	// reader for the residbytes column, limited to the types that make up a serialized ResourceId
	private static XStream newResourceIdReader()
	{
		XStream xstream = new XStream();
		XStream.setupDefaultSecurity(xstream);
		xstream.allowTypeHierarchy(ResourceId.class);
		xstream.allowTypesByWildcard(new String[] { "com.ralbevex.**" });
		return xstream;
	}

	private ResourceId createResource(String id, String type) 
	{
		ResourceId retval = null;
		ResourceType restype = ResourceType.valueOf(type);
		// For a table row resource the id is used as the table name, and the statement selects
		// every row of that table.
		if (ResourceType.TABLE_ROW.equals(restype)) 
		{
			Map<String, Object> themap = new HashMap<String, Object>();
			PreparedStmt stmt = new PreparedStmt("select * from " + id, Collections.singletonList(id));
			themap.put("PREP_STATEMENT", stmt);
			themap.put("TABLEROWS_ID", id);
			themap.put("TABLENAME", id);
			retval = new ResourceIdImpl<>(themap, restype);
		}
		else 
		{
			retval = new ResourceIdImpl<>(id, restype);
		}
		return retval;
	} // end createResource

} // end NonAssetQueue
