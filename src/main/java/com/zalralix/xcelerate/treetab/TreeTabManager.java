/*
 * Keeps tree tab definitions in one table, with role, site, section and item child tables keyed by
 * the tab id, and installs, removes, loads, saves, reorders and queries them. Reads go through
 * buildTab, which fills a TreeTab from the current row of a result list and then pulls in its
 * child objects by id. save writes the main row first and then hands the resulting id to each
 * child table. Display order comes from the ordinal column: new tabs are appended under a named
 * write lock, and moveUp and moveDown swap ordinals with the neighbouring row. The query methods
 * join the role and site tables to limit tabs to the logged-in user's roles and a site.
 */
package com.zalralix.xcelerate.treetab;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;
import COM.FutureTense.Interfaces.Utilities;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.basic.listobject.ListObject;
import com.zalralix.xcelerate.asset.AssetType;
import com.zalralix.xcelerate.common.ComplexObjectTable;
import com.zalralix.xcelerate.common.PublicationCache;
import com.zalralix.xcelerate.common.RoleList;
import com.zalralix.xcelerate.common.RolesTable;
import com.zalralix.xcelerate.common.SitesTable;
import com.zalralix.xcelerate.interfaces.ILockManager;
import com.zalralix.xcelerate.interfaces.IRoleList;
import com.zalralix.xcelerate.interfaces.ITreeTab;
import com.zalralix.xcelerate.interfaces.ITreeTabManager;
import com.zalralix.xcelerate.interfaces.IUserManager;
import com.zalralix.xcelerate.interfaces.LockManagerFactory;
import com.zalralix.xcelerate.interfaces.UserManagerFactory;
import com.zalralix.xcelerate.util.XcelErrorCode;
import com.zalralix.xcelerate.util.XcelProperties;

import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

public class TreeTabManager
		extends ComplexObjectTable
		implements ITreeTabManager {
	private static final String TREETABTABLE = "TreeTabs";
	private static final String LOCKNAME = "TreeTabLock";
	/**
	 * Column names of the tab table; uidField and fwuidField hold the same column name.
	 */
	private static final String idField = "id";
	private static final String uidField = "fw_uid";
	private static final String titleField = "title";
	private static final String fwuidField = "fw_uid";
	private static final String lineStyleField = "linestyle";
	private static final String actionURLField = "actionurl";
    private static final String globalPopupURLField = "globalpopurl";
	private static final String ordinalField = "ordinal";
	private static final String tooltipField = "tooltip";
	private static final String paneTypeField = "panetype";
	private static final String nodeOpenedPicField = "nodeopened";
	private static final String nodeClosedPicField = "nodeclosed";
	/**
	 * Accepts one or more identifier-like names, optionally dot-qualified and not starting with a
	 * digit, separated by commas with optional spaces. For example "title, TreeTabs.ordinal"
	 * matches, while "title DESC" does not, because a space may only appear next to a comma or at
	 * either end.
	 */
	private static final Pattern ORDER_COLUMNS = Pattern.compile(
		"\\s*[A-Za-z_][A-Za-z0-9_.]*(\\s*,\\s*[A-Za-z_][A-Za-z0-9_.]*)*\\s*");

	/**
	 * Child tables; each stores rows owned by a tab id, and all four are installed, saved and
	 * deleted together with the main table.
	 */
	private RolesTable rolesTable;
	private SitesTable sitesTable;
	private SectionsManager sectionsTable;
	private ItemsManager itemsTable;
	private ILockManager lockManager;
	private IUserManager userManager;

	/**
	 * The role and site child tables are named after the main table, giving "TreeTabs_Roles" and
	 * "TreeTabs_Sites".
	 */
	public TreeTabManager(ICS ics) throws AssetException {
		super(ics,TREETABTABLE);
		rolesTable = new RolesTable(ics,TREETABTABLE + "_Roles");
		sitesTable = new SitesTable(ics,TREETABTABLE + "_Sites");
		sectionsTable = new SectionsManager(ics);
		itemsTable = new ItemsManager(ics);
		lockManager = LockManagerFactory.make(ics);
		userManager = UserManagerFactory.make(ics);
	}

	@Override
	public void install(String aclList) throws AssetException {
		FTValList list = new FTValList();
		String nullValue;
		String varcharValue;
		String nullDescriptor;
		String notNullDescriptor;
		String idType;
		String titleType;
		String urlType;
		String stateType;
		String ordinalType;
		String lineStyleType;
		String paneTypeType;
		String descriptionType;
		String uidType;
		// Database-specific type words come from required properties, so every column type below
		// is built from them.
		nullValue = XcelProperties.getRequiredProperty(getICS(), "cc.null");
		varcharValue = XcelProperties.getRequiredProperty(getICS(), "cc.varchar");
		XcelProperties.getRequiredProperty(getICS(), "cc.primary");
		// the space before the "nullValue" below is important!
		nullDescriptor = " " + nullValue;
		notNullDescriptor = " NOT NULL";
		// Columns are passed as numbered colnameN/colvalueN pairs, from 0 to 9, in one createtable
		// call.
		list.setValString("ftcmd", "createtable");
		list.setValString("aclList",aclList);
		list.setValString("systable","obj");
		list.setValString("tablename",getTableName());
		list.setValString("uploadDir","/");
		idType = "BIGINT";
		titleType = varcharValue + "(64)";
		urlType = varcharValue + "(255)";
		stateType = "BIGINT";
		ordinalType = "BIGINT";
		lineStyleType = varcharValue + "(16)";
		paneTypeType = varcharValue + "(16)";
		descriptionType = varcharValue + "(255)";
		uidType = varcharValue + "(255)";
		list.setValString("colname0",titleField);
		list.setValString("colvalue0",titleType + notNullDescriptor);
		list.setValString("colname1",nodeOpenedPicField);
		list.setValString("colvalue1",urlType + nullDescriptor);
		list.setValString("colname2",nodeClosedPicField);
		list.setValString("colvalue2",urlType + nullDescriptor);
		list.setValString("colname3",lineStyleField);
		list.setValString("colvalue3",lineStyleType + notNullDescriptor);
		list.setValString("colname4",actionURLField);
		list.setValString("colvalue4",urlType + nullDescriptor);
		list.setValString("colname5",globalPopupURLField);
		list.setValString("colvalue5", urlType + nullDescriptor);
		list.setValString("colname6",ordinalField);
		list.setValString("colvalue6",ordinalType + notNullDescriptor);
		list.setValString("colname7",tooltipField);
		list.setValString("colvalue7",descriptionType + nullDescriptor);
		list.setValString("colname8",paneTypeField);
		list.setValString("colvalue8",paneTypeType + notNullDescriptor);
		list.setValString("colname9",fwuidField);
		list.setValString("colvalue9",uidType + nullDescriptor);
		callCatalogManager(list);
		// Enforces unique tab titles, which loadName depends on; the index name is made unique
		// with a generated id.
		executeSQL("CREATE UNIQUE INDEX I" + getICS().genID(true) + " ON " +
			getTableName() + " (" + titleField + ")");
		rolesTable.install(aclList);
		sitesTable.install(aclList);
		sectionsTable.install(aclList);
		itemsTable.install(aclList);
		// Runs only after the main and all child tables have been created.
		registerForNotify();
	}

	@Override
	public void deinstall() throws AssetException {
		// Each child removal is attempted even if an earlier one fails; only the most recently
		// caught failure is kept.
		AssetException ae = null;
		try {
			itemsTable.deinstall();
		} catch (AssetException e) {
			ae = e;
		}
		try {
			sectionsTable.deinstall();
		} catch (AssetException e) {
			ae = e;
		}
		try {
			rolesTable.deinstall();
		} catch (AssetException e) {
			ae = e;
		}
		try {
			sitesTable.deinstall();
		} catch (AssetException e) {
			ae = e;
		}
		FTValList list = new FTValList();
		list.setValString("ftcmd","deletetable");
		list.setValString("tablename",getTableName());
		// The main table is deleted whether or not a child removal failed, but a failure is
		// rethrown before deregisterForNotify runs.
		callCatalogManager(list);
		if (ae != null) {
			throw ae;
		}
		deregisterForNotify();
	}

	@Override
	protected void serializeInstance(String instanceId,ObjectOutput objOut)
		throws AssetException {
		// The tab is loaded in full, child objects included, so the serialized object carries
		// everything save needs on the other side.
		ITreeTab item = loadID(instanceId);
		try {
			objOut.writeObject(item);
		} catch (Exception e) {
			getICS().SetErrno(XcelErrorCode.MIRROR_FAILED);
			e.printStackTrace();
			throw new AssetException(e.getMessage());
		}
	}

	@Override
	protected void deserializeInstance(ObjectInput objInput) throws AssetException {
		try {
			ITreeTab x = (ITreeTab) objInput.readObject();
			// A tab that arrives with an id takes save's update path rather than being inserted as
			// a new row.
			save(x);
		} catch (AssetException e) {
			throw e;
		} catch (Exception e) {
			getICS().SetErrno(XcelErrorCode.MIRROR_FAILED);
			e.printStackTrace();
			throw new AssetException(e.getMessage());
		}
	}

	@Override
	protected String getRemoteElementName() throws AssetException {
		return("TreeTabRemoteElement");
	}

	/**
	 * Returns a blank ITreeTab object.
	 */
	@Override
	public ITreeTab create() {
		return new TreeTab();
	}

	@Override
	public ITreeTab loadID(String id) throws AssetException {
		// The id goes through sqlNumber before being placed in the SQL, so a non-numeric id fails
		// with BAD_VALUE instead of reaching the query.
		IList x = querySQL("SELECT * FROM " + getTableName() + " WHERE " +
				idField + "=" + sqlNumber(id));

		if (!x.hasData()) {
			return(null);
		}
		// Positions the list on its first row; buildTab reads from whatever row is current.
		x.moveToRow(3,1);
		return(buildTab(x));
	}

	@Override
	public ITreeTab loadName(String name) throws AssetException {
		// Titles are unique through the index created in install, so this matches at most one row.
		IList x = querySQL("SELECT * FROM " + getTableName() + " WHERE " +
			titleField + "=" + quoteSQLString(name));

		if (!x.hasData()) {
			return(null);
		}
		x.moveToRow(3,1);
		return(buildTab(x));
	}

	/**
	 * Optional columns are copied only when non-empty, so an empty string in the table leaves the
	 * property unset on the tab. The child roles, sites, sections and items are then loaded by the
	 * same id. A non-numeric ordinal is reported as BAD_VALUE, and a missing column as
	 * MISSING_FIELD.
	 */
	private ITreeTab buildTab(IList x) throws AssetException {
		TreeTab tt = new TreeTab();
		try {
			String id;
			String temp;
			id= x.getValue(idField);
			tt.setID(id);
			tt.setUid(x.getValue(uidField));
			tt.setTitle(x.getValue(titleField));
			tt.setOrdinal(Integer.parseInt(x.getValue(ordinalField)));
			tt.setLineStyle(x.getValue(lineStyleField));
			temp = x.getValue(actionURLField);
			if ((temp != null) && (temp.length() > 0)) {
				tt.setGlobalActionURL(temp);
			}
            temp = x.getValue(globalPopupURLField);
            if ((temp != null) && (temp.length() > 0)) {
                tt.setGlobalPopupURL(temp);
            }
			temp = x.getValue(tooltipField);
			if ((temp != null) && (temp.length() > 0)) {
				tt.setTooltip(temp);
			}
			tt.setPaneType(x.getValue(paneTypeField));
			temp = x.getValue(nodeOpenedPicField);
			if ((temp != null) && (temp.length() > 0)) {
				tt.setNodeOpenedPicURL(temp);
			}
			temp = x.getValue(nodeClosedPicField);
			if ((temp != null) && (temp.length() > 0)) {
				tt.setNodeClosedPicURL(temp);
			}
			// go get the other associated objects
			tt.setGlobalItems(itemsTable.getItems(id));
			tt.setRoles(rolesTable.getRoles(id));
			tt.setSites(sitesTable.getSites(id));
			tt.setSections(sectionsTable.getSections(id));
		} catch (NumberFormatException e) {
			getICS().SetErrno(XcelErrorCode.BAD_VALUE);
			throw new AssetException(e.getMessage());
		} catch (NoSuchFieldException e) {
			getICS().SetErrno(XcelErrorCode.MISSING_FIELD);
			throw new AssetException(e.getMessage());
		}
		return(tt);
	}

	@Override
	public void save(ITreeTab tt) throws AssetException {
		// One cache instance is shared by the site and section updates at the end of this method.
		PublicationCache pc = new PublicationCache(this.getICS());
		FTValList list = new FTValList();
		list.setValString("tablename",getTableName());
		list.setValString(titleField,tt.getTitle());
		list.setValString(lineStyleField,tt.getLineStyle());
		String actionURL = tt.getGlobalActionURL();
		// Optional values are added only when non-null; on update they are also listed in
		// updaterowNullColumns below.
		if (actionURL != null) {
			list.setValString(actionURLField,actionURL);
		}
        String popupURL = tt.getGlobalPopupURL();
        if (popupURL != null) {
            list.setValString(globalPopupURLField, popupURL);
        }
		String tooltip = tt.getTooltip();
		if (tooltip != null) {
			list.setValString(tooltipField,tooltip);
		}
		list.setValString(paneTypeField,tt.getPaneType());
		String nodeTurner = tt.getNodeOpenedPicURL();
		if (nodeTurner != null) {
			list.setValString(nodeOpenedPicField,nodeTurner);
		}
		nodeTurner = tt.getNodeClosedPicURL();
		if (nodeTurner != null) {
			list.setValString(nodeClosedPicField,nodeTurner);
		}
		String uid = tt.getUid();
		// A tab without a usable uid gets a generated one; the cast means tt must be a TreeTab on
		// this path and on the insert path.
		if (!Utilities.goodString(uid)) {
			((TreeTab)tt).setUid(Utilities.generateUUID());
		}
		list.setValString(uidField,tt.getUid());
		String id = tt.getID();
		if (id == null) {
			// The lock covers both reading the maximum ordinal and inserting the row, so two saves
			// that use this lock cannot compute the same ordinal.
			lockManager.enterWriteLock(LOCKNAME);
			try {
				IList x = querySQL("SELECT MAX(" + ordinalField +
					") AS myvalue FROM " + getTableName());
				// The new tab goes after the current last one. With ordinals 1, 2 and 5 it gets 6,
				// and with no stored ordinal the MAX value is empty, so it gets 1. If the query
				// returns no rows at all, the ordinal stays 0.
				int max = 0;
				if (x.hasData()) {
					x.moveToRow(3,1);
					String maxval = x.getValue("myvalue");
					if ((maxval == null) || (maxval.length() == 0)) {
						maxval = "0";
					}
					max = Integer.parseInt(maxval) + 1;
				}
				((TreeTab)tt).setOrdinal(max);
				list.setValString(ordinalField,Integer.toString(max));
				list.setValString("ftcmd","addrow");
				callCatalogManager(list);
				// The id of the inserted row is read from the "newid" variable after addrow and
				// stored on the tab, so callers see the new id.
				id = getICS().GetVar("newid");
				((TreeTab)tt).setID(id);
			} catch (NoSuchFieldException e) {
				getICS().SetErrno(XcelErrorCode.MISSING_FIELD);
				throw new AssetException(e.getMessage());
			} finally {
				lockManager.leaveWriteLock(LOCKNAME);
			}
		} else {
			// An update keeps the tab's current ordinal; reordering is done only through moveUp
			// and moveDown.
			list.setValString(ordinalField,Integer.toString(tt.getOrdinal()));
			list.setValString(idField,id);
			list.setValString("ftcmd","updaterow2");
			// Names the five optional columns, which are the only ones left out of the list when
			// their values are null.
			list.setValString("updaterowNullColumns",
				nodeOpenedPicField + "," + nodeClosedPicField + "," +
				actionURLField + "," + globalPopupURLField + "," + tooltipField);
			callCatalogManager(list);
		}
		// The child tables are written after the main row so that they have the id, which for a
		// new tab exists only after the insert.
		rolesTable.setRoles(id,tt.getRoles());
		sitesTable.setSites(id,tt.getSites(),pc);
		itemsTable.setItems(id,tt.getGlobalItems());
		sectionsTable.setSections(id,tt.getSections(),pc);
	}

	@Override
	public void delete(String id) throws AssetException {
		// The id is checked before any child rows are removed, so a bad id throws before anything
		// is deleted.
		String idValue = sqlNumber(id);
		rolesTable.deleteOwner(id);
		sitesTable.deleteOwner(id);
		sectionsTable.deleteOwner(id);
		itemsTable.deleteOwner(id);
		executeSQL("DELETE FROM " + getTableName() + " WHERE " + idField + "=" +
			idValue);
	}

	@Override
	public void moveUp(String id) throws AssetException {
		// If the id has no row, the method returns without doing anything.
		IList x = querySQL("SELECT * FROM " + getTableName() + " WHERE " +
			idField + "=" + sqlNumber(id));

		if (!x.hasData()) {
			return;
		}
		x.moveToRow(3,1);
		try {
			String ordinalValue = x.getValue(ordinalField);
			// Finds the nearest lower ordinal. With ordinals 1, 3 and 7, moving the tab at 7 gives
			// 3. The first tab has no lower ordinal, so MAX is empty and the method returns
			// unchanged.
			IList y = querySQL("SELECT MAX(" + ordinalField +
				") AS myvalue FROM " + getTableName() + " WHERE " +
				ordinalField + "<" + ordinalValue);

			if (!y.hasData()) {
				return;
			}
			y.moveToRow(3,1);
			String newOrdinalValue = y.getValue("myvalue");
			if ((newOrdinalValue == null) || (newOrdinalValue.length() == 0)) {
				return;
			}
			// the aggregate query has no id column, so look up the neighbouring row
			IList z = querySQL("SELECT " + idField + " FROM " + getTableName() +
				" WHERE " + ordinalField + "=" + newOrdinalValue);
			if (!z.hasData()) {
				return;
			}
			z.moveToRow(3,1);
			String newID = z.getValue(idField);
			
			// Swaps the two ordinals in a single updaterows call: in the example, this tab gets 3
			// and its neighbour gets 7.
			FTValList list = new FTValList();
			list.setValString("ftcmd","updaterows");
			list.setValString("tablename",getTableName());
			list.setValString("id0",id);
			list.setValString(ordinalField + "0",newOrdinalValue);
			list.setValString("id1",newID);
			list.setValString(ordinalField + "1",ordinalValue);
			callCatalogManager(list);
		} catch (NoSuchFieldException e) {
			getICS().SetErrno(XcelErrorCode.MISSING_FIELD);
			throw new AssetException(e.getMessage());
		}
	}

	@Override
	public void moveDown(String id) throws AssetException {
		IList x = querySQL("SELECT * FROM " + getTableName() + " WHERE " +
			idField + "=" + sqlNumber(id));

		if (!x.hasData()) {
			return;
		}
		x.moveToRow(3,1);
		try {
			String ordinalValue = x.getValue(ordinalField);
			// Mirror of moveUp: finds the nearest higher ordinal, so with 1, 3 and 7, moving the
			// tab at 1 swaps it with the one at 3. The last tab gets an empty MIN and stays in
			// place.
			IList y = querySQL("SELECT MIN(" + ordinalField +
				") AS myvalue FROM " + getTableName() + " WHERE " +
				ordinalField + ">" + ordinalValue);

			if (!y.hasData()) {
				return;
			}
			y.moveToRow(3,1);
			String newOrdinalValue = y.getValue("myvalue");
			if ((newOrdinalValue == null) || (newOrdinalValue.length() == 0)) {
				return;
			}
			// the aggregate query has no id column, so look up the neighbouring row
			IList z = querySQL("SELECT " + idField + " FROM " + getTableName() +
				" WHERE " + ordinalField + "=" + newOrdinalValue);
			if (!z.hasData()) {
				return;
			}
			z.moveToRow(3,1);
			String newID = z.getValue(idField);
			
			FTValList list = new FTValList();
			list.setValString("ftcmd","updaterows");
			list.setValString("tablename",getTableName());
			list.setValString("id0",id);
			list.setValString(ordinalField + "0",newOrdinalValue);
			list.setValString("id1",newID);
			list.setValString(ordinalField + "1",ordinalValue);
			callCatalogManager(list);
		} catch (NoSuchFieldException e) {
			getICS().SetErrno(XcelErrorCode.MISSING_FIELD);
			throw new AssetException(e.getMessage());
		}
	}

	@Override
	public ITreeTab[] getAll() throws AssetException {
		// Returns all tabs in ordinal order with no role or site filtering.
		IList x = querySQL("SELECT * FROM " + getTableName() + " ORDER BY " +
				ordinalField + " ASC");
		ITreeTab[] t;

		t = new ITreeTab[x.numRows()];
		// The loop stops when moveToRow reports that no row exists at that 1-based position, so
		// the array is filled in result order.
		for (int i=0; x.moveToRow(3,i+1); ++i) {
			t[i] = buildTab(x);
		}
		return(t);
	}

	@Override
	public ITreeTab[] getOrderedMatching(Long siteID) throws AssetException {
		StringBuffer whereClause = new StringBuffer();
		// With no logged-in user, null is returned rather than an empty array.
		String userID = userManager.getLoginUserID();
		if (userID == null) {
			return(null);
		}
		// siteID is converted to a string here, so this method needs a non-null site;
		// getOrderedTabs is the variant that accepts null.
		IRoleList roles = userManager.getUserRoles(userID,siteID.toString());

		String rolesPrefix = rolesTable.getTableName() + ".";
		String sitesPrefix = sitesTable.getTableName() + ".";
		String thisPrefix = getTableName() + ".";
		// A tab matches if one of its role rows lists one of the user's roles or has a null role,
		// and one of its site rows is this site or has a null site. DISTINCT removes duplicates
		// that come from several matching role or site rows.
		whereClause.append("SELECT DISTINCT " + thisPrefix + "* FROM " +
			getTableName() + "," + rolesTable.getTableName() + "," +
			sitesTable.getTableName() + " WHERE " + rolesPrefix +
			RolesTable.getOwnerColumn() + "=" + thisPrefix + idField + " AND " +
			sitesPrefix + SitesTable.getOwnerColumn() + "=" + thisPrefix + idField + 
			" AND (" + rolesPrefix + RolesTable.getRoleColumn() + " IN ("); 
		String[] rolesArray = roles.getRoles();
		int i;
		for (i = 0; i < rolesArray.length; ++i) {
			if (i > 0) {
				whereClause.append(",");
			}
			// Each role name is quoted before being added to the IN list.
			whereClause.append(quoteSQLString(rolesArray[i]));
		}
		whereClause.append(") OR " + rolesPrefix + RolesTable.getRoleColumn() +
			" IS NULL) AND (" + sitesPrefix + SitesTable.getSiteColumn() +
			"=" + siteID + " OR " + sitesPrefix + SitesTable.getSiteColumn() +
			" IS NULL) ORDER BY " + thisPrefix + ordinalField + " ASC");
		IList x = querySQL(whereClause.toString());
		ITreeTab[] t;

		t = new ITreeTab[x.numRows()];
		for (i=0; x.moveToRow(3,i+1); ++i) {
			t[i] = buildTab(x);
		}
		return(t);
	}

	@Override
	public IList getOrderedTabs(Long siteID) throws AssetException {
		StringBuffer whereClause = new StringBuffer();
		String userID = userManager.getLoginUserID();
		if (userID == null) {
			return(null);
		}
		// With no site there are no site-specific roles, so an empty role list is used and only
		// tabs with a null role row match.
		IRoleList roles = siteID == null ? new RoleList() : userManager.getUserRoles(userID,siteID.toString());

		String rolesPrefix = rolesTable.getTableName() + ".";
		String sitesPrefix = sitesTable.getTableName() + ".";
		String thisPrefix = getTableName() + ".";
		// Returns a raw result list with columns renamed to short aliases, such as globalaction
		// and fwuid, instead of TreeTab objects.
		whereClause.append("SELECT DISTINCT " + thisPrefix + idField +
			" AS id," + thisPrefix + titleField + " AS title," + thisPrefix +
			fwuidField + " AS fwuid," + thisPrefix + lineStyleField + " AS linestyle," + thisPrefix +
			actionURLField + " AS globalaction," + thisPrefix + globalPopupURLField + " AS globalpopup," + thisPrefix + 
			nodeOpenedPicField + " AS nodeopened," + thisPrefix + nodeClosedPicField + " AS nodeclosed," +
			thisPrefix + tooltipField + " AS tooltip," + thisPrefix + paneTypeField +
			" AS panetype," + thisPrefix + ordinalField + " AS ordinal FROM " +
			getTableName() + "," + rolesTable.getTableName() + "," +
			sitesTable.getTableName() + " WHERE " + rolesPrefix +
			RolesTable.getOwnerColumn() + "=" + thisPrefix + idField + " AND " +
			sitesPrefix + SitesTable.getOwnerColumn() + "=" + thisPrefix +
			idField + " AND (" + rolesPrefix + RolesTable.getRoleColumn() +
			" IN ("); 
		String[] rolesArray = roles.getRoles();
		int i;
		for (i = 0; i < rolesArray.length; ++i) {
			if (i > 0) {
				whereClause.append(",");
			}
			whereClause.append(quoteSQLString(rolesArray[i]));
		}
		whereClause.append(") OR " + rolesPrefix + RolesTable.getRoleColumn() +
			" IS NULL)");
		// Without a site, tabs are not filtered by site at all.
		if (siteID != null) {
			whereClause.append(" AND (" + sitesPrefix + SitesTable.getSiteColumn() +
				"=" + siteID + " OR " + sitesPrefix + SitesTable.getSiteColumn() +
				" IS NULL)");
		}
		whereClause.append(" ORDER BY " + ordinalField + " ASC");

		// The joined child table names are passed with the query along with the SQL text.
		String extraTables = rolesTable.getTableName() + "," + sitesTable.getTableName();
		return(querySQL(whereClause.toString(), extraTables));
	}


	@Override
	public IList getAllOrderedTabs(String order, Long siteID) throws AssetException {
		IList x;
		String thisPrefix = getTableName() + ".";
		StringBuffer whereClause = new StringBuffer("SELECT distinct " + thisPrefix + "* FROM " + getTableName());
		String sitesPrefix = null;
		if (siteID != null) {
			sitesPrefix = sitesTable.getTableName() + ".";
			whereClause.append("," + sitesTable.getTableName());
			whereClause.append(" WHERE ( " + sitesPrefix + SitesTable.getSiteColumn() +
							   "=" + siteID + " OR " + sitesPrefix + SitesTable.getSiteColumn() + " IS NULL ) " + " AND " +
							   sitesPrefix  + SitesTable.getOwnerColumn() + "=" + thisPrefix + idField);
		}

		if (order != null) {
			// The caller's order string is checked by sortColumns before it is put into the SQL;
			// ASC follows the whole list, so it applies to the last column only.
			whereClause.append(" ORDER BY " + sortColumns(order) + " ASC");
		} else {
			whereClause.append(" ORDER BY " + thisPrefix + ordinalField + " ASC");
		}
		x = querySQL(whereClause.toString());
		return(x);
	}

	@Override
	public IList getAllFilteredTabs(String order, Long siteID) throws AssetException {
        String userID = userManager.getLoginUserID();
        // Lists every table the final query reads; the site and role tables are added only when a
        // site is given.
        StringBuilder tablesReferenced = new StringBuilder(getTableName() + "," + sectionsTable.getTableName());
        if (userID == null) {
            return(null);
        }		
		String thisPrefix = getTableName() + ".";	
		String sectionsPrefix = sectionsTable.getTableName() + ".";
		// Joins each tab with its section rows, so a tab appears once per section name, and the
		// name column is needed by getFilteredTabs.
		StringBuffer whereClause = new StringBuffer("SELECT distinct " +
								  thisPrefix + idField + " AS id," + thisPrefix + titleField +
								  " AS title," + thisPrefix + fwuidField + " AS fwuid," + thisPrefix +
								  lineStyleField + " AS linestyle," + thisPrefix + actionURLField +
								  " AS globalaction," + thisPrefix + globalPopupURLField + " AS globalpopup," + thisPrefix +
								  nodeOpenedPicField + " AS nodeopened," + thisPrefix + nodeClosedPicField +
								  " AS nodeclosed," + thisPrefix + tooltipField + " AS tooltip," +
								  thisPrefix + paneTypeField + " AS panetype," + thisPrefix + ordinalField +
								  " AS ordinal," + "  " + sectionsPrefix + "name as name FROM "
								  + getTableName() );
		whereClause.append("," + sectionsTable.getTableName());
		String sitesPrefix = null;
		if (siteID != null) {
			sitesPrefix = sitesTable.getTableName() + ".";
			tablesReferenced.append("," + sitesTable.getTableName());
			tablesReferenced.append("," + rolesTable.getTableName());
			whereClause.append("," + sitesTable.getTableName());
			whereClause.append("," + rolesTable.getTableName());
			whereClause.append(" WHERE ( " + sitesPrefix + SitesTable.getSiteColumn() +
							   "=" + siteID + " OR " + sitesPrefix + SitesTable.getSiteColumn() + " IS NULL ) " + " AND " +
							   sitesPrefix + SitesTable.getOwnerColumn() + "=" + thisPrefix + idField);
			// With a site given, the results are filtered by both site and the user's roles; the
			// roles join uses the cs_ownerid column directly.
			whereClause.append(" AND " + thisPrefix + idField + " = " + sectionsPrefix + "ownerid");
			String rolesPrefix = rolesTable.getTableName() + ".";
			String rColumn = rolesPrefix + RolesTable.getRoleColumn();
			IRoleList roles = userManager.getUserRoles(userID,siteID.toString());
			whereClause.append(" AND  " + rolesPrefix + "cs_ownerid = " + thisPrefix + idField
							   + " AND ( " + rColumn + " IS NULL OR " + rColumn + " IN (" ); 
			String[] rolesArray = roles.getRoles();
			for (int i = 0; i < rolesArray.length; ++i) {
				if (i > 0) {
					whereClause.append(",");
				}
				whereClause.append(quoteSQLString(rolesArray[i]));
			}
			whereClause.append(" )) ");		
		} else {
			// Without a site, only the tab-to-section join applies and no role filter is used.
			whereClause.append(" WHERE " + thisPrefix + idField + " = " + sectionsPrefix + "ownerid");
		}
		if (order != null) {
			whereClause.append(" ORDER BY " + sortColumns(order) + " ASC");
		} else {
			whereClause.append(" ORDER BY " + thisPrefix + ordinalField + " ASC");
		}
		IList allTabs = querySQL(whereClause.toString(),tablesReferenced.toString());
		// The SQL result is filtered again in memory before it is returned.
		return getFilteredTabs(allTabs);
	}

	/**
	 * Copies into a new list only the rows whose navigateLink variable is not "true", keeping the
	 * first such row for each title. The result has the same column names as the input, joined
	 * with commas.
	 */
	private IList getFilteredTabs(final IList allTabs) throws AssetException {
		ListObject filteredTabs = new ListObject();
		ICS ics = getICS();
		
		final StringBuilder strListOfColumnNames = new StringBuilder("");
		
		for(int i =0; i < allTabs.numColumns(); i++) {
			strListOfColumnNames.append(allTabs.getColumnName(i) + ",");
		}
		
		// Removes the trailing comma; the length check skips this for a list with no columns.
		if(strListOfColumnNames.length() != 0) {
			strListOfColumnNames.deleteCharAt(strListOfColumnNames.length()-1);
		}

		
		filteredTabs.setColumns(strListOfColumnNames.toString());
		
		final Set<String> uniqueNames = new HashSet<String>();
		
		try {
			
			// Rows are visited by 1-based position, so for a title the first qualifying row in
			// query order is the one kept.
			for(int i=1; i <= allTabs.numRows() ; i++) { 
				allTabs.moveTo(i);	
				
				AssetType type = null;
				// For the "Site Plan" title no asset type is loaded, so type stays null and the
				// row is treated as a non-link row.
				if(!"Site Plan".equals(allTabs.getValue("title"))) {
					type =	AssetType.Load(ics, allTabs.getValue("name"));
				}
				if(null == type) {
					ics.SetVar("navigateLink", "false");
				} else {
					FTValList valList = new FTValList();
					valList.setValString("assettype", allTabs.getValue("name"));			
					// The element is expected to set navigateLink for this asset type; the value
					// is read back from the same ICS variable just below.
					ics.CallElement("OpenMarket/Xcelerate/Util/CheckTypeForGenerateLink", valList);								
				}
				
				// parseBoolean is true only for "true", ignoring case, so a null or any other
				// value keeps the row.
				final boolean isAdvUIAsset = !Boolean.parseBoolean(ics.GetVar("navigateLink"));
				
				if(isAdvUIAsset) {
					
					// With two qualifying rows titled "Content", for sections A and B, only the A
					// row is copied.
					if(!uniqueNames.contains(allTabs.getValue("title"))) {			
						
						filteredTabs.startNewRow();
						
						for(int j=0; j < allTabs.numColumns(); j++) {
							filteredTabs.setColumnValue(j, allTabs.getValue(allTabs.getColumnName(j)));
						}	
						
						uniqueNames.add(allTabs.getValue("title"));
					}
				}			
			}
		} catch(Exception ex) {		
			// Every failure during filtering, including a missing column, is rethrown as an
			// AssetException with the same message.
			throw new AssetException(ex.getMessage());		
		}
		return filteredTabs.getList();
	}
	
	@Override
	public ITreeTab [] getAllForSite(Long siteId) throws AssetException {
		// Passing null as the order sorts by ordinal, and the site filter applies only when siteId
		// is non-null.
		IList ttlist = getAllOrderedTabs(null, siteId);
		ITreeTab[] tt;
			// Returns null, not an empty array, when no tab matches.
			if (ttlist != null && ttlist.hasData()) {
				tt = new TreeTab[ttlist.numRows()];
				for (int i = 0; ttlist.moveToRow(3,i+1); ++i) {
					tt[i] = buildTab(ttlist);
				}
				return(tt);
			} else
				return null;
	}

	@Override
	public IList getOrderedItems(String id) throws AssetException {
		return(itemsTable.getOrderedItems(id));
	}

	@Override
	public IList getOrderedSections(String id, Long siteID) throws AssetException {
		String userID = userManager.getLoginUserID();
		if (userID == null) {
			return(null);
		}
		// As in getOrderedTabs, a null site means an empty role list; the sections table applies
		// the role and site filtering.
		IRoleList roles = siteID == null ? new RoleList() : userManager.getUserRoles(userID,siteID.toString());
		return(sectionsTable.getOrderedSections(id,roles,siteID));
	}

	/**
	 * Returns the id in canonical form, so " 042 " becomes "42". A null, blank or non-numeric id,
	 * or one outside the long range, is reported as BAD_VALUE.
	 */
	private String sqlNumber(String id) throws AssetException {
		try {
			return Long.toString(Long.parseLong(id.trim()));
		} catch (RuntimeException e) {
			getICS().SetErrno(XcelErrorCode.BAD_VALUE);
			throw new AssetException(e.getMessage());
		}
	}

	/**
	 * Returns the trimmed list only when the whole string matches ORDER_COLUMNS; anything else,
	 * including a direction keyword, is rejected.
	 */
	private String sortColumns(String order) throws AssetException {
		if (!ORDER_COLUMNS.matcher(order).matches()) {
			getICS().SetErrno(XcelErrorCode.BAD_VALUE);
			throw new AssetException("Invalid sort column: " + order);
		}
		return order.trim();
	}

	/**
	 * Called last in install; the matching deregistration runs in deinstall only when all child
	 * removals have succeeded.
	 */
	private void registerForNotify() throws AssetException {
		TreeTabNotifySiteDelete ttnsd = new TreeTabNotifySiteDelete(getICS());

		ttnsd.register();
	}

	private void deregisterForNotify() throws AssetException {
		TreeTabNotifySiteDelete ttnsd = new TreeTabNotifySiteDelete(getICS());

		ttnsd.deregister();
	}
}
