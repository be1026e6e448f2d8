/*
 * Stores which roles each user holds on each site as rows of a three-column table (username, acl,
 * pubid), one row per user, site and role. install creates the table through the catalog manager
 * and adds two indexes. setUser and upateUserRoles first delete existing rows and then add new
 * ones with an "addrows" command. getUser and getUserRoles read rows back into IRoleList objects.
 * Each query declares its placeholder columns with setElement and then binds values with
 * StatementParam in the same positional order. Site ids are stored as BIGINT, so methods that take
 * a pubID string parse it with Long.parseLong and throw NumberFormatException on non-numeric text.
 */
package com.zalralix.xcelerate.user;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.common.RoleList;
import com.zalralix.xcelerate.interfaces.IRoleList;
import com.zalralix.xcelerate.interfaces.ISiteList;
import com.zalralix.xcelerate.interfaces.IUser;
import com.zalralix.xcelerate.site.Publication;
import com.zalralix.xcelerate.util.BaseTable;
import com.zalralix.xcelerate.util.XcelErrorCode;
import com.zalralix.xcelerate.util.XcelProperties;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class CCUserPub extends BaseTable
{
	private static final String USERTABLE = "UserPublication"; 
	private static final String ownerIDField = "username";
	private static final String idField = "id";
	private static final String pubIDField = "pubid"; 
	private static final String roleField = "acl"; 

    /**
     * Lazily cached id of the publication named by adminSite, shared by every instance; null means
     * the lookup has not yet succeeded, so a failed lookup is retried on the next call.
     */
    private static Long adminSiteId = null;
    private static final String adminSite = "AdminSite";

	public CCUserPub(ICS ics)
	{
		super(ics, USERTABLE);
	}

	public void install(String aclList) throws AssetException
	{
		FTValList members = new FTValList();

		/* reading in values */
		String null_s = XcelProperties.getRequiredProperty(getICS(), "cc.null");
		String varchar_s = XcelProperties.getRequiredProperty(getICS(), "cc.varchar");
		String index_s = XcelProperties.getRequiredProperty(getICS(), "cc.primary");

		String nonull = " " + null_s;
		// Appended to every column type below, so all three columns are NOT NULL.
		String nn = " NOT NULL";
		// Site ids are a 64-bit integer column, which is why the query methods bind pubid with
		// setLong rather than setString.
		String INTEGER = "BIGINT";
		String VARCHAR255 = varchar_s + "(255)";
		String VARCHAR32 = varchar_s + "(32)";

		/* Set up arguments for call to CatalogManager */
		members.setValString("ftcmd", "createtable");
		members.setValString("aclList", aclList);
        members.setValString("systable","obj");
        members.setValString("tablename", getTableName());
		members.setValString("uploadDir", "/");

		// createtable reads columns as numbered colnameN/colvalueN pairs from 0, e.g. colvalue0
		// becomes the configured varchar type followed by "(255) NOT NULL".
		members.setValString("colname0", ownerIDField);
		members.setValString("colvalue0", VARCHAR255 + nn);
		members.setValString("colname1", roleField);
		members.setValString("colvalue1", VARCHAR32 + nn);
		members.setValString("colname2", pubIDField);
		members.setValString("colvalue2", INTEGER + nn);
		
		
		this.callCatalogManager(members);

		// Composite index on (pubid, username) for the lookups that filter on both columns, such
		// as deleteUserSite, getUserRoles and doesUserHaveRole; genID makes the index name unique.
		String ind = "CREATE INDEX I" + getICS().genID(true) + " ON " + getTableName() + " (" + pubIDField + "," + ownerIDField + ")"; 
		this.executeSQL(ind);
		
		// Separate index on username alone serves getUser and deleteUser, which filter only by
		// user.
		String ind2 = "CREATE INDEX FW_" + getICS().genID(true) + " ON " + getTableName() + " (" + ownerIDField + ")"; 
		this.executeSQL(ind2);

	}

	public void deinstall() throws AssetException
	{
		FTValList members = new FTValList();

		members.setValString("ftcmd", "deletetable");
		members.setValString("tablename", getTableName());
		this.callCatalogManager(members);
	}

	public void getUser(IUser u) throws AssetException
	{
		String query =
			"SELECT * FROM " + getTableName() + " WHERE " + ownerIDField + " = ? ";
		
		PreparedStmt stmt = new PreparedStmt(query, Collections.singletonList(getTableName()));
		// Ties placeholder 0 to the username column of the table so the bound value is typed for
		// that column.
		stmt.setElement(0, getTableName(), ownerIDField);
		StatementParam param = stmt.newParam();
		param.setString(0, u.getID());
		IList x = this.getICS().SQL(stmt, param, true);

		// Roles are cleared before the empty check, so a user with no rows ends with no roles
		// instead of keeping whatever roles the object held.
		u.clearRoles();
		if (!x.hasData())
		{
			return;
		}
		try
		{
			// Rows are visited 1-based; the loop stops when moveToRow returns false past the last
			// row.
			for (int i = 0; x.moveToRow(3, i + 1); ++i)
			{
				String pubid = x.getValue(pubIDField);
				String role = x.getValue(roleField);
				// Rows for the same site accumulate: two rows for pubid 5 with roles Editor and
				// Author leave site 5 with both roles.
				IRoleList siteRoles = u.getSiteRoles(pubid);
				siteRoles.addRole(role);
				u.setSiteRoles(pubid, siteRoles);
			}
		}
		catch (NoSuchFieldException e)
		{
			// The ICS error number is set before throwing so callers can read MISSING_FIELD from
			// the ICS as well as catch the exception.
			this.getICS().SetErrno(XcelErrorCode.MISSING_FIELD);
			throw new AssetException(e.getMessage());
		}
	}
	
	/**
	 * Replaces the user's roles for one site only: that site's rows are deleted, then one row is
	 * added for each role the user object holds there.
	 */
	public void upateUserRoles(long siteid, IUser u) throws AssetException {
		String pubid = Long.toString(siteid);
		String ownerID = u.getID();
        FTValList members = new FTValList();
        members.setValString("ftcmd", "addrows");
        members.setValString("tablename", this.getTableName());
        List<String> siteList = new ArrayList<String>();
        siteList.add(pubid);
        
        // j is the running row index, so fields are named pubid0, username0, acl0, pubid1 and so
        // on; if the user holds no roles on the site, j stays 0 and the site's rows are only
        // deleted.
        int j = 0;
        for(String _pubid : siteList){
        	deleteUserSite(ownerID, _pubid);
        	IRoleList roles = u.getSiteRoles(_pubid);
            String[] rolearray = roles.getRoles();
            int k = 0;

            while (k < rolearray.length)
            {
                String role = rolearray[k++];
                members.setValString(pubIDField + j, _pubid);
                members.setValString(ownerIDField + j, ownerID);
                members.setValString(roleField + j, role);
                ++j;
            }
        }
        if (j > 0) {
            this.callCatalogManager(members);
        }
	}
	
	public void setUser(IUser u) throws AssetException
	{
		String ownerID = u.getID();
		// All of the user's rows are removed first, so the table ends up holding exactly the site
		// roles currently on the user object.
		this.deleteUser(ownerID);

		FTValList members = new FTValList();
		
		members.setValString("ftcmd", "addrows");
		members.setValString("tablename", this.getTableName());
		ISiteList sites = u.getSites();
		Long[] array = sites.getAllSites();
		// j keeps counting across sites: site 10 with roles A and B and site 20 with role C
		// produce rows 0 and 1 for site 10 and row 2 for site 20.
		int j = 0;
		for (int i = 0; i < array.length; ++i)
		{
			String pubid = array[i].toString();
			IRoleList roles = u.getSiteRoles(pubid);
			String[] rolearray = roles.getRoles();
			for (int k = 0; k < rolearray.length; ++k)
			{
				String role = rolearray[k];
				members.setValString(pubIDField + j, pubid);
				members.setValString(ownerIDField + j, ownerID);
				members.setValString(roleField + j, role);
				++j;
			}
		}
		// With no roles at all no rows are added, and the user is left with no rows after the
		// delete above.
		if (j > 0)
			this.callCatalogManager(members);
	}
    
    /***
     * Updates a user so that the SiteAdmin role on AdminSite matches whether
     * they are a SiteAdmin on any site other than AdminSite.
     *  
     */
    public static boolean updateUserForAdminSiteAccess(ICS _ics, IUser user) {
        // The AdminSite publication is looked up by name only until it is found once; after that
        // the cached id is reused.
        if(adminSiteId == null) {
            Publication p = Publication.Load(_ics, "name", adminSite);
            if(p != null) {
                adminSiteId = p.GetObjectId();
            }
        }
        // Without an AdminSite publication nothing is changed and false is returned.
        if(adminSiteId == null)
            return false;
        
        boolean _foundSA = false;
        ISiteList userSiteList = user.getSites();
        Long[] userSitesArray = userSiteList.getAllSites();
        
        // Scans every site except AdminSite and stops at the first one where the user holds
        // SiteAdmin.
        for (Long userSiteId : userSitesArray) {
            if(!userSiteId.equals(adminSiteId)) {
                IRoleList _userRolesList = user.getSiteRoles("" + userSiteId);
                List<String>userRolesList = Arrays.asList(_userRolesList.getRoles());
                if(userRolesList.contains("SiteAdmin")) {
                    _foundSA = true;
                    break;
                }
            }
        }

        // change the user
        boolean _updated = false;
        IRoleList _userAdminSiteRoles = user.getSiteRoles("" + adminSiteId);
        // A user with no AdminSite entry gets a fresh empty list, so the checks below need no null
        // handling.
        if (_userAdminSiteRoles == null) {
            _userAdminSiteRoles = new RoleList();
        }
        List<String> userAdminSiteRoles = Arrays.asList(_userAdminSiteRoles.getRoles());
        // Grants SiteAdmin on AdminSite when it is held elsewhere but missing here.
        if(_foundSA && !userAdminSiteRoles.contains("SiteAdmin")){
            _userAdminSiteRoles.addRole("SiteAdmin");
            _updated = true;
        }
        // This branch and the one above exclude each other, since one needs _foundSA true and the
        // other false; removal also sets the ICS variable siteAdminNotUpdated to "true".
        if(_userAdminSiteRoles.hasRole("SiteAdmin") && !_foundSA) {
            _userAdminSiteRoles.deleteRole("SiteAdmin");
            // flag that the SiteAdmin role was removed
            _ics.SetVar("siteAdminNotUpdated", "true");
            _updated = true;
        }
        // Only the IUser object is changed here; nothing is written to the table, and the return
        // value tells callers whether anything changed.
        if(_updated) {
            user.setSiteRoles("" + adminSiteId, _userAdminSiteRoles);
        }
        return _updated;
    }
	
	public void deleteUserSite(String ownerID, String pubID) throws AssetException
	{
		String deleteSQL = "delete from " + getTableName() + " where " + pubIDField + " = ? and " + ownerIDField + " = ?";
        
        PreparedStmt stmt = new PreparedStmt(deleteSQL, Collections.singletonList(getTableName()));
        stmt.setElement(0, getTableName(), pubIDField);
        stmt.setElement(1, getTableName(), ownerIDField);
        StatementParam param = stmt.newParam();
        // Placeholder order follows the SQL text: pubid at 0, username at 1.
        param.setLong(0, Long.parseLong(pubID));
        param.setString(1, ownerID);
        this.getICS().SQL(stmt, param, true);
	}

	public void deleteUser(String ownerID) throws AssetException
	{
		String deleteSQL = "delete from " + getTableName() + " where " + ownerIDField + " = ?";
 
        PreparedStmt stmt = new PreparedStmt(deleteSQL, Collections.singletonList(getTableName()));
        stmt.setElement(0, getTableName(), ownerIDField);
        StatementParam param = stmt.newParam();
        param.setString(0, ownerID);
        this.getICS().SQL(stmt, param, true);
	}

	public void deleteSite(String pubID) throws AssetException
	{
		String deleteSQL = "delete from " + getTableName() + " where " + pubIDField + " = ? ";
  
        PreparedStmt stmt = new PreparedStmt(deleteSQL, Collections.singletonList(getTableName()));
        stmt.setElement(0, getTableName(), pubIDField);
        StatementParam param = stmt.newParam();
        param.setLong(0, Long.parseLong(pubID));
        this.getICS().SQL(stmt, param, true);
	}

	public boolean doesUserHaveRole(String userID, String optionalRoleID, String pubID) throws AssetException
	{
		/* look for a row for the given user and publication, optionally with the given role */
		String table = getTableName();
		// The role condition is added only when optionalRoleID is non-null, making it placeholder
		// 2 after pubid (0) and username (1); the result is true if any row matches.
		String q =
			"SELECT * FROM "
				+ table
			    + " WHERE "
				+ pubIDField
				+ " = ? AND "
				+ ownerIDField
				+ " = ?"
				+ (optionalRoleID != null ? " AND " + roleField + " = ?" : "");
		
		PreparedStmt stmt2 = new PreparedStmt(q, Collections.singletonList(getTableName()));
		stmt2.setElement(0, table, pubIDField);
		stmt2.setElement(1, table, ownerIDField);
		if (optionalRoleID != null)
			stmt2.setElement(2, table, roleField);
		StatementParam param = stmt2.newParam();
		param.setLong(0, Long.parseLong(pubID));
		param.setString(1, userID);
		if (optionalRoleID != null)
			param.setString(2, optionalRoleID);
		IList x = this.getICS().SQL(stmt2, param, true);
		return x.hasData();
	}

	public IRoleList getUserRoles(String userID, String pubID) throws AssetException
	{
		String query = "select * from " + getTableName() + " where " + pubIDField + " = ? and " + ownerIDField + " = ?";
        
        PreparedStmt stmt = new PreparedStmt(query, Collections.singletonList(getTableName()));
        stmt.setElement(0, getTableName(), pubIDField);
        stmt.setElement(1, getTableName(), ownerIDField);
        StatementParam param = stmt.newParam();
        param.setLong(0, Long.parseLong(pubID));
        param.setString(1, userID);
        IList result = this.getICS().SQL(stmt, param, true);

		// A user with no rows for the site gets an empty RoleList, never null.
		IRoleList list = new RoleList();
		try
		{
			for (int i = 0; result.moveToRow(3, i + 1); ++i)
			{
				list.addRole(result.getValue(roleField));
			}
			return list;
		}
		catch (NoSuchFieldException e)
		{
			this.getICS().SetErrno(XcelErrorCode.MISSING_FIELD);
			throw new AssetException(e.getMessage());
		}
	}

	public IList getUsers(String optionalRoleID, String pubID, String fieldName) throws AssetException
	{
		// fieldName becomes the column alias, so callers choose the column name under which
		// usernames come back; DISTINCT lists a user with several roles on the site once.
		String query = "SELECT DISTINCT " + ownerIDField + " AS " + fieldName + " FROM " + getTableName() + " WHERE " + pubIDField + " = ?" + (optionalRoleID != null ? " AND " + roleField + " = ?" : "");
		PreparedStmt stmt = new PreparedStmt(query, Collections.singletonList(getTableName()));
		stmt.setElement(0, getTableName(), pubIDField);
		if (optionalRoleID != null)
			stmt.setElement(1, getTableName(), roleField);
		StatementParam param = stmt.newParam();
		param.setLong(0, Long.parseLong(pubID));
		if (optionalRoleID != null)
			param.setString(1, optionalRoleID);
		return this.getICS().SQL(stmt, param, true);
	}
	public IList getUsers(String optionalRoleID, String pubIDs[], String fieldName) throws AssetException
	{
		// The outer table is aliased mytable because the first EXISTS clause built by generateNext
		// refers to it by that name.
		String query = "SELECT DISTINCT " + ownerIDField + " AS " + fieldName + " FROM " + getTableName() + " mytable";
		StringBuffer sb = new StringBuffer();
		// With an empty array there is no WHERE and param stays null, so every distinct username
		// in the table is returned.
		if (pubIDs.length > 0)
		{
			sb.append(" WHERE");
			this.generateNext(sb, pubIDs, 0, optionalRoleID);
		}
		PreparedStmt stmt = new PreparedStmt(query + sb.toString(), Collections.singletonList(getTableName()));
		StatementParam param = null;
		if (pubIDs.length > 0)
		{
			int idx = 0;
			// Placeholder order must match the nesting generateNext writes: for each site, pubid
			// and then acl if a role is given, e.g. two sites with a role give pubid 0, acl 1,
			// pubid 2, acl 3.
			for (int i = 0; i < pubIDs.length; ++i)
			{
				stmt.setElement(idx++, getTableName(), pubIDField);
				if (optionalRoleID != null)
					stmt.setElement(idx++, getTableName(), roleField);
			}
			param = stmt.newParam();
			idx = 0;
			for (int i = 0; i < pubIDs.length; ++i)
			{
				param.setLong(idx++, Long.parseLong(pubIDs[i]));
				if (optionalRoleID != null)
					param.setString(idx++, optionalRoleID);
			}
		}
		return this.getICS().SQL(stmt, param, true);
	}
	// builds nested EXISTS clauses so that a user must belong to every given publication
	private void generateNext(StringBuffer sb, String pubIDs[], int i, String optionalRoleID) throws AssetException
	{
		// Each level aliases the table as t<i> and joins its username to the level above. For
		// sites {1,2} with no role this yields WHERE EXISTS(SELECT * FROM <table> t0 WHERE
		// mytable.username=t0.username AND t0.pubid = ? AND EXISTS(SELECT * FROM <table> t1 WHERE
		// t0.username=t1.username AND t1.pubid = ?)).
		sb.append(" EXISTS(SELECT * FROM ");
		sb.append(getTableName());
		sb.append(" t" + i + " WHERE ");
		if (i == 0)
			sb.append("mytable");
		else
			sb.append("t" + Integer.toString(i - 1));
		sb.append(".");
		sb.append(ownerIDField);
		sb.append("=t" + i + ".");
		sb.append(ownerIDField);
		sb.append(" AND t" + i + ".");
		sb.append(pubIDField);
		sb.append(" = ?");
		if (optionalRoleID != null)
		{
			sb.append(" AND t" + i + ".");
			sb.append(roleField);
			sb.append(" = ?");
		}
		++i;
		// Recursion continues while sites remain; callers must pass at least one site, since level
		// 0 is always written.
		if (i < pubIDs.length)
		{
			sb.append(" AND");
			this.generateNext(sb, pubIDs, i, optionalRoleID);
		}
		// Each closing parenthesis is appended after the deeper levels return, so the clauses
		// close innermost first.
		sb.append(")");
	}

}
