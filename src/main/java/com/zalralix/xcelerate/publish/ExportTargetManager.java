/*
 * Stores per-asset export settings, an optional file name and path for each target id and asset,
 * in the AssetExportData table. install creates the table and an index, then registers
 * ExportTargetNotifyAssetsDelete so that deleting assets also deletes their rows; deinstall
 * reverses both steps. load returns the stored row as an AssetExportTarget, or a new unsaved one
 * if there is none. save inserts, updates or deletes depending on the object's id and on whether a
 * filename or path is set. The delete methods pass deleteSQL a query that selects the ids of the
 * rows to remove.
 */
package com.zalralix.xcelerate.publish;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.IAssetExportTarget;
import com.zalralix.xcelerate.interfaces.IAssetExportTargetManager;
import com.zalralix.xcelerate.util.BaseTable;
import com.zalralix.xcelerate.util.XcelErrorCode;
import com.zalralix.xcelerate.util.XcelProperties;

import java.util.Iterator;
import java.util.Map;

public class ExportTargetManager extends BaseTable implements IAssetExportTargetManager {
	private static final String TABLENAME = "AssetExportData";
	private static final String idField = "id";
    private static final String targetIDField = "targetid";
    private static final String assetTypeField = "assettype";
    private static final String assetIDField = "assetid";
    private static final String filenameField = "filename";
    private static final String pathField = "path";
    
    public ExportTargetManager(ICS ics) {
	   super(ics, TABLENAME);
    }

    /**
     * The caller supplies the table's ACL list.
     */
    public void install(String acllist) throws AssetException {
	  FTValList list = new FTValList();
	
	  // load the required database properties
	  String nullValue = XcelProperties.getRequiredProperty(getICS(), "cc.null");
	  String varcharValue = XcelProperties.getRequiredProperty(getICS(), "cc.varchar");
	  XcelProperties.getRequiredProperty(getICS(), "cc.char");
	  XcelProperties.getRequiredProperty(getICS(), "cc.primary");
	   
	  String nullDescriptor = " " + nullValue;
	  String notNullDescriptor = " NOT NULL";
	
	  list.setValString("ftcmd", "createtable");
	  list.setValString("aclList", acllist);
	  list.setValString("systable", "obj");
	  list.setValString("tablename", getTableName());
	  list.setValString("uploadDir", "/");
	
	  String typeType = varcharValue + "(32)";
	  String idType = "BIGINT";
	  String filenameType = varcharValue + "(64)";
	  String pathFieldType = varcharValue + "(255)";
	
	  // targetid and assetid are BIGINT NOT NULL and assettype is varchar(32) NOT NULL. filename
	  // (64) and path (255) take the descriptor from the cc.null property instead of NOT NULL.
	  list.setValString("colname0", targetIDField);
	  list.setValString("colvalue0", idType + notNullDescriptor);
	  list.setValString("colname1", assetTypeField);
	  list.setValString("colvalue1", typeType + notNullDescriptor);
	  list.setValString("colname2", assetIDField);
	  list.setValString("colvalue2", idType + notNullDescriptor);
	  list.setValString("colname3", filenameField);
	  list.setValString("colvalue3", filenameType + nullDescriptor);
	  list.setValString("colname4", pathField);
	  list.setValString("colvalue4", pathFieldType + nullDescriptor);	  
	  
	  callCatalogManager(list);
	  // The index covers targetid and assetid, the two columns that load filters on.
	  executeSQL("CREATE INDEX I" + getICS().genID(true) + " ON " + getTableName() +
		   " (" + targetIDField + "," + assetIDField +")");
          
		// Registering the handler ties asset-deletion events to deleteAssets on this table.
		ExportTargetNotifyAssetsDelete nad = new ExportTargetNotifyAssetsDelete(getICS());
		nad.register();
    }

    public void deinstall() throws AssetException {
	  FTValList list = new FTValList();
	  list.setValString("ftcmd", "deletetable");
	  list.setValString("tablename", getTableName());
	  callCatalogManager(list);
	  
	  ExportTargetNotifyAssetsDelete nad = new ExportTargetNotifyAssetsDelete(getICS());
	  nad.deregister();
    }	
    
	/**
	 * create a new AssetExportTarget object that is empty.
	 * this would never be saved to the database.
	 */
	public IAssetExportTarget create() {
		return new AssetExportTarget(null, null, null);
	}

	public IAssetExportTarget load(Long targetID, String assetType, Long assetID) throws AssetException {
		// Rows are matched on target id and asset id only; assetType is not part of the filter.
		IList x = querySQL("SELECT * FROM " + getTableName() + " WHERE " + targetIDField + "=" + targetID + " AND " + assetIDField + "=" + assetID);
		if (!x.hasData()) {
			// With no stored row, the caller gets a target with no id, which save will insert.
			return new AssetExportTarget(targetID, assetType, assetID);
		}
		// go to the first row
		x.moveToRow(3, 1);
		return buildTarget(x); 
    }

	/**
	 * An empty filename or path stays null on the target, so save later treats a target with
	 * neither value set as a deletion.
	 */
	private IAssetExportTarget buildTarget(IList x) throws AssetException {
		try {
			Long targetID = new Long(x.getValue(targetIDField));
			String assetType = x.getValue(assetTypeField);
			Long assetID = new Long(x.getValue(assetIDField));
			AssetExportTarget rval = new AssetExportTarget(targetID, assetType, assetID);
			
			rval.setID(new Long(x.getValue(idField)));
			String fileName = x.getValue(filenameField);
			if (fileName != null && fileName.length() > 0) {
				rval.setFileName(fileName);
			}
			String path = x.getValue(pathField);
			if (path != null && path.length() > 0) {
				rval.setPath(path);
			}
			return rval;
		}
		catch(NoSuchFieldException e) {
			// A missing column sets the MISSING_FIELD errno on ICS before the AssetException is
			// thrown.
			getICS().SetErrno(XcelErrorCode.MISSING_FIELD);
			throw new AssetException(e.getMessage());
		}
	}
    
	public void save(IAssetExportTarget data) throws AssetException {
		Long existingID = data.getID();
		
		// if neither filename nor path is specified, then we're being passed an object used to delete
		if (data.getFileName() == null && data.getPath() == null) {
			// Without an id there is no stored row, so nothing is done.
			if (existingID != null) {
				FTValList list = new FTValList();
				list.setValString("ftcmd", "deleterow");
				list.setValString("tablename", getTableName());
				list.setValString("id", existingID.toString());
				callCatalogManager(list);
			}
		}
		else {
			FTValList list = new FTValList();
			list.setValString("tablename", getTableName());
			list.setValString("targetid", data.getTargetID().toString());
			list.setValString("assettype", data.getAssetType());
			list.setValString("assetid", data.getAssetID().toString());
			String fileName = data.getFileName();
			if (fileName != null) {
				list.setValString("filename", fileName);
			}
			String path = data.getPath();
			if (path != null) {
				list.setValString("path", path);
			}
			if (existingID != null) {
				// if it's an update, filename and path must be in nulls list, 'cause when null they don't show up in the list!
				list.setValString("ftcmd", "updaterow2");
				list.setValString("updaterowNullColumns", filenameField+ "," + pathField);
				list.setValString("id", existingID.toString());
				callCatalogManager(list);
			}
			else {
				// After addrow, the new row's id is read from the newid ICS variable and stored on
				// the object, which must be an AssetExportTarget for the cast to succeed.
				list.setValString("ftcmd", "addrow");
				callCatalogManager(list);
				((AssetExportTarget)data).setID(new Long(getICS().GetVar("newid")));
			}			
		}		
    }
   
    /**
     * Removes every row for the target, across all assets and types.
     */
    public void deleteTarget(Long targetid) throws AssetException {
		String qry = new String("SELECT id FROM " + getTableName() + " WHERE " 
			+ targetIDField + "=" + targetid);

		deleteSQL(qry, idField);
    }

    /**
     * Matches on both asset id and type, unlike load.
     */
    public void deleteAsset(String assettype, Long assetid) throws AssetException {
		String qry = new String("SELECT id FROM " + getTableName() + " WHERE " 
			+ assetIDField + "=" + assetid + " AND " + assetTypeField + "=" + quoteSQLString(assettype));

		deleteSQL(qry, idField);
    }

    /**
     * Deletes the rows of the given type for the ids held as the map's values. Each value must be
     * a String holding a number, or the cast or parse throws.
     */
    public void deleteAssets(String assettype, Map assetids) throws AssetException {
		if (assetids != null && assetids.size() > 0) {
			String qry = new String("SELECT id FROM " + getTableName() + " WHERE "
				+ assetTypeField + "=" + quoteSQLString(assettype) + " AND " + assetIDField + " IN (");
			StringBuffer assets = new StringBuffer();
			int i = 0;
			boolean needsComma = false;
			for (Iterator iter = assetids.values().iterator(); iter.hasNext(); ) {
				if (needsComma) {
					assets.append(",");
				}
				needsComma = true;
				assets.append(Long.valueOf((String)iter.next()));
				// i reaches 200 only after the 201st id, so the first batch holds 201 ids. After
				// the reset i restarts at 1, so later batches hold 200, and the last batch is
				// flushed when the iterator runs out. For example, 450 ids give batches of 201,
				// 200 and 49.
				if ( i == 200 || ! iter.hasNext() ) {
					deleteSQL(qry + assets.toString() + ")", idField);
					assets.setLength(0);
					i = 0;
					needsComma = false;
				}
				i++;
			}
		}
	}
    
}
