/*
 * Keeps the link rows between a history group and its attribute definitions in a table named after
 * the asset type plus _Attr. Each row pairs an ownerid with one attrid. Table setup and row
 * changes are sent as catalog manager commands built in an FTValList, while reads use a SQL query.
 * install must run before the row methods. A group is written with one addrows command and removed
 * by deleting every row with its owner id.
 */
package com.ralbevex.engage.data.impl;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.basic.common.BaseTable;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.gator.util.Properties;

import java.util.ArrayList;
import java.util.List;

public class HistoryGroupAttrsTable extends BaseTable{
	
	public static final String ATTR_ATTRID = "attrid";
	
	private static final String TABLE_SUFFIX = "_Attr";
	private static final String COLUMN_OWNERID = "ownerid";
	private static final String COLUMN_ATTRID = "attrid";
	private static final String NOT_NULL = "NOT NULL";

	public HistoryGroupAttrsTable(ICS ics, String assetType) {
		super(ics, assetType + TABLE_SUFFIX);
	}
	
	public void install(String aclList) throws AssetException{
        // Both columns use the column type text from the cc.bigint property, followed by NOT NULL.
        String bigintValue = Properties.getRequiredProperty(getICS(), "cc.bigint");

        FTValList list = new FTValList();

        list.setValString("ftcmd", "createtable");
        list.setValString("aclList", aclList);
        list.setValString("systable", "obj");
        list.setValString("tablename", getTableName());
        list.setValString("uploadDir", "/");

        list.setValString("colname0", COLUMN_OWNERID);
        list.setValString("colvalue0", bigintValue + " " + NOT_NULL);

        list.setValString("colname1", COLUMN_ATTRID);
        list.setValString("colvalue1", bigintValue + " " + NOT_NULL);

        callCatalogManager(list);
        
        // The same list is reused for the index command, so clearing it keeps createtable keys
        // such as systable and colname1 from carrying over.
        list.clear();
        list.setValString("ftcmd", "creteIndex");
        list.setValString("tablename", getTableName());
        list.setValString("aclList", aclList);
        list.setValString("colname0", COLUMN_OWNERID);

        callCatalogManager(list);
	}
	
	public void deinstall() throws AssetException{
		FTValList list = new FTValList();

        list.setValString("ftcmd", "deletetable");
        list.setValString("tablename", getTableName());

        callCatalogManager(list);
	}

	public void deleteGroup(String groupId) throws AssetException{
		FTValList list = new FTValList();
		
        list.put("ftcmd", "deleterow");
        list.put("tablename", getTableName());
        list.put("tablekey", COLUMN_OWNERID);
        list.put("tablekeyvalue", groupId);
        // Sends the option whose key asks the command not to fail when no row matches the owner
        // id.
        list.put("Dont fail if row not found", "true");

        callCatalogManager(list);
	}
	
	public void createGroup(String groupId, List<Long> attrs) throws AssetException{
		FTValList list = new FTValList();
		
        list.put("ftcmd", "addrows");
        list.put("tablename", getTableName());
        
        // Key names are numbered from 0. For group "7" and attrs [5, 9], the list gets ownerid0=7,
        // attrid0=5, ownerid1=7 and attrid1=9. An empty attrs list still sends addrows, just with
        // no row keys.
        for(int i=0; i < attrs.size(); i++){
        	list.put("ownerid"+i, groupId);
            list.put("attrid"+i, String.valueOf(attrs.get(i)));
        }
        
        callCatalogManager(list);		
	}

	public List<Long> readGroup(String groupId) throws AssetException{
		try{
			String sql = "SELECT " + COLUMN_ATTRID + " AS " + ATTR_ATTRID + " FROM " + getTableName() + 
			  			" WHERE " + COLUMN_OWNERID + " = " + groupId;

			IList idsList = querySQL(sql);
		   
			List<Long> rv = new ArrayList<Long>(idsList.numRows());
			
			// IList rows start at 1, so index i reads row i+1. An attrid that is not a number
			// throws NumberFormatException, which neither catch handles.
			for(int i=0; i < idsList.numRows(); i++){
				idsList.moveToRow(3, i+1);
				rv.add(Long.parseLong(idsList.getValue(ATTR_ATTRID)));
		    }
	       
			return rv;
		}
		catch (NoSuchFieldException ex){
			getICS().SetErrno(-13000);
			throw new AssetException("Failed to read history attribute in the group, id = "+groupId, ex);
		}
		catch (AssetException ex){
			// Both failures are rethrown as AssetException naming the group id, with the original
			// exception kept as the cause.
			throw new AssetException("Failed to read history attribute in the group, id = "+groupId, ex);
		}
	}
}
