package com.zalralix.xcelerate.common;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.IRoleList;
import com.zalralix.xcelerate.util.BaseTable;
import com.zalralix.xcelerate.util.XcelErrorCode;
import com.zalralix.xcelerate.util.XcelProperties;

import java.sql.Types;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * This class facilitates extracting information about users, roles and groups.
 */
public class RolesTable extends BaseTable {

	///////////////////////////////////////////////////////////////////////////
	//
	// RolesTable members
	//
	///////////////////////////////////////////////////////////////////////////

	//
	// Name of ID field
	//
	private static final String idField = "id";

	//
	// Name of owner ID field
	//
	private static final String ownerIDField="cs_ownerid";

	//
	// Name of role name field
	//
	private static final String roleField="cs_rolename";

	///////////////////////////////////////////////////////////////////////////
	//
	// Welcome to our lovely constructors
	//
	///////////////////////////////////////////////////////////////////////////
	
	/**
	 * Creates a RolesTable with a given table name for the site associated with a given ICS object
	 */
	public RolesTable(ICS ics, String parm) {

		// parm is the table name used by every query and catalog call below.
		super(ics, parm);
	}

	/**
	 * Create a table holding role information
	 * @param aclList is a string that should specify the name of xcelerate ACL
	 *        that controls access to the roles table (example: "SiteAdmin") 
	 * @exception AssetException on failure (including failure of table creation)
	 */
	public void install(String aclList) throws AssetException
	{

		FTValList catalogList = new FTValList();
		// These properties are required: if one is missing, install fails before any table is
		// created.
		String nullEquiv=XcelProperties.getRequiredProperty(getICS(),"cc.null");
		String varcharType=XcelProperties.getRequiredProperty(getICS(),"cc.varchar");
		XcelProperties.getRequiredProperty(getICS(),"cc.primary");
		
		//
		// Pre-process some constants related to SQL
		//
		String constant_or_null=" "+nullEquiv;
		String constant_not_null=" NOT NULL";
		
		//
		// Catalog manager command: create a table
		//
		catalogList.setValString("ftcmd","createtable");

		//
		// Specify xcelerate-specific ACL that would control access
		// to the roles table itself
		//
		catalogList.setValString("aclList",aclList);
		
		//
		// Obligatory parameters 
		//
		catalogList.setValString("systable","obj"); //let it be filed in obj table
		catalogList.setValString("tablename",getTableName()); //User Roles table name
		catalogList.setValString("uploadDir","/"); //upload blobs into root folder of our site (it does not matter)
		
		String ownerIDTypeValue="BIGINT";
		// Role names are limited to 32 characters by the column type.
		String roleTypeValue=varcharType+"(32)"; //32characters
		
		//
		// Separately add all the fields to the field list, one by one.
		//

		//
		// Column for owner ID
		//
		catalogList.setValString("colname0",ownerIDField);
		catalogList.setValString("colvalue0",ownerIDTypeValue+constant_not_null);

		//
		// Column for role name (null means all roles)
		//
		catalogList.setValString("colname1",roleField);
		// The role column accepts null; a null or empty role is read back as "all roles".
		catalogList.setValString("colvalue1",roleTypeValue+constant_or_null);

		// The indexes are created only after the catalog manager has made the table. genID(true)
		// supplies a new number for each index name.
		callCatalogManager(catalogList);

		//
		// Set a unique index on owner ID and role, and an index on owner ID
		//
		executeSQL("CREATE UNIQUE INDEX I"+getICS().genID(true)+" ON "+getTableName()
				+" ("+ownerIDField+","+roleField+")");
		executeSQL("CREATE INDEX I"+getICS().genID(true)+" ON "+getTableName()
				+" ("+ownerIDField+")");
	}

	/**
	 * Remove a table from the database
	 * @exception AssetException on failiure
	 */
	public void deinstall() throws AssetException
	{
		FTValList fList = new FTValList();
		//
		// Catalog manager command: delete a table
		//
		fList.setValString("ftcmd", "deletetable");
		//
		// Specify the table to delete
		//
		fList.setValString("tablename",getTableName());

		callCatalogManager(fList);
	}

	///////////////////////////////////////////////////////////////////////////
	//
	// Column names
	//
	///////////////////////////////////////////////////////////////////////////

	/**
	 * Get name of a field that stores role names
	 * @return a string of a field that contains names of roles
	 */
	public static String getRoleColumn() {
		return roleField;
	}

	/**
	 * Get name of a field that stores owner IDs
	 * @return a string of a field that contains owner IDs
	 */
	public static String getOwnerColumn() {
		return ownerIDField;
	}

	/**
	 * Get list of roles for a specified owner ID. If role list is undefined (*)
	 * then the return value is set such that method isAll returns true.
	 * @param ownerID is an ID of an owner to be looked up
	 * @exception AssetException on failure
	 */
	public IRoleList getRoles(String ownerID) throws AssetException
	{
		RoleList wsl=new RoleList();
		IList iList;
		String query;

		//
		// Query retrieving role names of the given owner
		//
		query="SELECT "+roleField+" FROM "+getTableName();
		// The owner ID is passed as a VARCHAR statement parameter and is not placed in the SQL
		// text.
		query+=" WHERE "+ownerIDField+"=?";
		PreparedStmt ps = new PreparedStmt(query, Collections.singletonList(getTableName()));
		StatementParam params=ps.newParam();
		ps.setElement(0, Types.VARCHAR);
		params.setString(0, ownerID);
		iList=querySQL(ps,params,true);
		try {
			// Result rows are numbered from 1; the loop ends when moveToRow returns false. No rows
			// gives an empty list, not "all".
			for (int i=0;iList.moveToRow(3,i+1);++i) {
				String value = iList.getValue(roleField);
				if (value != null && value.length() != 0)
					{
						wsl.addRole(value);
					} else {
						//
						// This means - everyone
						// NULL field in database means everybody
						//
						wsl.setAll();
					}
			}
		} catch (NoSuchFieldException nse) {
			getICS().SetErrno(XcelErrorCode.MISSING_FIELD);
			throw new AssetException(nse.getMessage());
		}
		return wsl;
	}

	/**
	 * Get a number of roles for a mulitple owner IDs. This is a vector-based
	 * alternative to getRoles.
	 * @param ownerIDs an array of owner IDs, or null for all owners
	 * @return a hash table mapping owner IDs (strings) into RoleLists
	 * @exception AssetException on failure
	 */
	public Map getRolesMultiple(String[] ownerIDs) throws AssetException
	{
		HashMap hashMap=new HashMap();
		IRoleList wsl;
		IList iList;

		// An empty array returns an empty map without running a query; null means every owner in
		// the table.
		if((ownerIDs != null) && (ownerIDs.length == 0)) {
			return hashMap;
		}
		
		StringBuffer query = new StringBuffer("SELECT * " // * to read everything
				+" FROM ");
		query.append(getTableName());
		if(ownerIDs != null) {
			// Adds one placeholder per ID. For example, three IDs give "IN(?,?,?)", bound by index
			// below.
			query.append(" WHERE ").append(ownerIDField).append(" IN(");

			for( int i=0; i < ownerIDs.length; i++) {
				if( i > 0 ) {
					query.append(",");
				}
				query.append("?");
			}
			query.append(")");
		}
		PreparedStmt ps = new PreparedStmt(query.toString(), Collections.singletonList(getTableName()));
		StatementParam params=ps.newParam();
		if(ownerIDs != null) {
			for( int i=0; i < ownerIDs.length; i++) {
				ps.setElement(i, Types.VARCHAR);
				params.setString(i, ownerIDs[i]);
			}
		}
		iList=querySQL(ps,params,true);
		if ( iList.hasData() ) {
			try {
				for (int i=0;iList.moveToRow(3,i+1);++i) {
					String ownerID = iList.getValue(ownerIDField);
					// Owners that have no rows get no map entry, so a lookup for them returns
					// null, not an empty list.
					wsl = (RoleList) hashMap.get(ownerID);
					if (wsl == null) {
						wsl=new RoleList();
						hashMap.put(ownerID, wsl);
					}
					String value = iList.getValue(roleField);
					if (value != null && value.length() != 0)
						{
							wsl.addRole(value);
						} else {
							//
							// This means - everyone
							// NULL field in database means everybody
							//
							wsl.setAll();
						}
				}
			} catch (NoSuchFieldException nse) {
				getICS().SetErrno(XcelErrorCode.MISSING_FIELD);
				throw new AssetException(nse.getMessage());
			}
		}
		return hashMap;
	}

	/**
	 * Delete information about roles associated with a given owner ID
	 * @param ownerID - ID of an owner to delete roles from
	 * @exception AssetException on failure
	 */
	public void deleteOwner(String ownerID) throws AssetException
	{
		String query;

		//
		// Query deleting all role rows of the given owner
		//
		long id;
		try {
			if (ownerID == null) {
				throw new NumberFormatException("null");
			}
			// Only a parsed long goes into the SQL. For example, " 42 " becomes 42, while null or
			// "4x" throws AssetException before anything is deleted.
			id = Long.parseLong(ownerID.trim());
		} catch (NumberFormatException nfe) {
			throw new AssetException("Invalid owner ID: " + ownerID);
		}
		query="DELETE FROM "+getTableName();
		query+=" WHERE "+ownerIDField+"="+id;
		executeSQL(query);
	}
	
	/**
	 * Set role for a given owner ID
	 * @param ownerID - ID of an owner to add roles to
	 * @param sitelist - list of roles to be added.
	 *	   If its getRoles() returns null, all roles are set
	 *	   (a single row with a null role name is stored for this owner)
	 * @exception AssetException on failure
	 */
	public void setRoles(String ownerID, IRoleList sitelist) throws AssetException
	{
		String[] roles;

		//
		// First remove everything from the table for this owner ID
		//
		deleteOwner(ownerID);

		//
		// Add roles again
		//
		int roleNameIndex=0;

		FTValList args = new FTValList();

		int arrayIndex=0;
		
		args.setValString("ftcmd", "addrows");
		args.setValString("tablename", getTableName());

		roles = sitelist.getRoles();

		// For "all", the role column is left unset in this row, so it is stored as null.
		if (roles == null) {
			//
			// Add one row with this owner ID
			// and null role name (= all)
			//
			args.setValString(ownerIDField+arrayIndex, ownerID);
			arrayIndex++;
		} else {
			for(arrayIndex=0 ; arrayIndex < roles.length; arrayIndex++) {
				// addrows takes indexed column names (cs_ownerid0, cs_rolename0, cs_ownerid1,
				// ...), one suffix per row.
				args.setValString(ownerIDField+arrayIndex, ownerID);
				args.setValString(roleField+arrayIndex, roles[roleNameIndex++]);
			}
		}
		// An empty, non-null role list writes no rows. The owner then has no roles, which is not
		// the same as "all".
		if (arrayIndex>0) {
			callCatalogManager(args);
		}
	}
}
