package com.zalralix.xcelerate.treetab;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.common.PublicationCache;
import com.zalralix.xcelerate.common.RolesTable;
import com.zalralix.xcelerate.common.SitesTable;
import com.zalralix.xcelerate.interfaces.IRoleList;
import com.zalralix.xcelerate.interfaces.ISection;
import com.zalralix.xcelerate.interfaces.ISectionList;
import com.zalralix.xcelerate.util.BaseTable;
import com.zalralix.xcelerate.util.XcelErrorCode;
import com.zalralix.xcelerate.util.XcelProperties;

/**
 * Handles the Sections of the Tab Groups
 */
public class SectionsManager extends BaseTable {

	/**
	 * The name of the table
	 */
	private static final String SECTIONSTABLE = "TreeTabs_Sect";

	/**
	 * The name of the id column
	 */
	private static final String idField = "id";

	/**
	 * The name of the owner id column
	 */
	final private static String ownerIDField = "ownerid";

	/**
	 * The name of the name column
	 */
	final private static String nameField = "name";

	/**
	 * The name of the container name column
	 */
	final private static String containerNameField = "containername";

	/**
	 * The name of the populate URL column
	 */
	final private static String populateURLField = "populateurl";

	/**
	 * The name of the ordinal column
	 */
	final private static String ordinalField = "ordinal";

	/**
	 * The underlying roles manager
	 */
	private RolesTable rolesTable;

	/**
	 * The underlying sites manager
	 */
	private SitesTable sitesTable;

	/**
	 * Constructs a new SectionsManager
	 * 
	 * @param ics
	 *            the ICS the table manager will execute against
	 */
	public SectionsManager(final ICS ics) {
		super(ics, SECTIONSTABLE);
		// Role and site rows live in their own tables, named from this one as TreeTabs_Sect_Roles
		// and TreeTabs_Sect_Sites. They are keyed by the section's row id.
		rolesTable = new RolesTable(ics, SECTIONSTABLE + "_Roles");
		sitesTable = new SitesTable(ics, SECTIONSTABLE + "_Sites");
	}

	/**
	 * Installs the sections manager
	 * 
	 * @param aclList
	 *            the ACL list for the objects
	 * @throws AssetException
	 *             if anything should go wrong
	 */
	public void install(final String aclList) throws AssetException {
		final FTValList list = new FTValList();

		final String nullValue = XcelProperties.getRequiredProperty(getICS(),
				"cc.null");

		final String varcharValue = XcelProperties.getRequiredProperty(
				getICS(), "cc.varchar");

		XcelProperties.getRequiredProperty(getICS(), "cc.primary");

		final String nullDescriptor = " " + nullValue;
		final String notNullDescriptor = " NOT NULL";

		list.setValString("ftcmd", "createtable");
		list.setValString("aclList", aclList);
		list.setValString("systable", "obj");
		list.setValString("tablename", getTableName());
		list.setValString("uploadDir", "/");

		final String idType = "BIGINT";
		final String nameType = varcharValue + "(64)";
		final String urlType = varcharValue + "(255)";
		final String ordinalType = "BIGINT";

		list.setValString("colname0", "name");
		list.setValString("colvalue0", nameType + notNullDescriptor);
		list.setValString("colname1", "ownerid");
		list.setValString("colvalue1", idType + notNullDescriptor);
		list.setValString("colname2", "containername");
		// containername and populateurl take the cc.null descriptor and so may hold no value. All
		// other columns are NOT NULL.
		list.setValString("colvalue2", nameType + nullDescriptor);
		list.setValString("colname3", "populateurl");
		list.setValString("colvalue3", urlType + nullDescriptor);
		list.setValString("colname4", "ordinal");
		list.setValString("colvalue4", ordinalType + notNullDescriptor);

		// The main table is created first, then its unique index, then the role and site tables.
		callCatalogManager(list);

		// Create an unique index on the ownerID and the Tab Name

		executeSQL("CREATE UNIQUE INDEX I" + getICS().genID(true) + " ON "
				+ getTableName() + " (" + ownerIDField + "," + nameField + ")");

		rolesTable.install(aclList);
		sitesTable.install(aclList);
	}

	/**
	 * Deinstalls the section manager
	 *  
	 * @throws AssetException
	 *             if anything goes wrong
	 */
	public void deinstall() throws AssetException {
		// We should attempt to delete the subobjects first.
		// If we have problems, we will rethrow them after
		// we attempt to delete the table

		AssetException ae = null;

		try {
			// Each child-table failure is held so the next step still runs. Only the last one
			// caught is rethrown, after the main table is deleted, and an exception from deleting
			// the main table replaces it.
			rolesTable.deinstall();
		} catch (final AssetException e) {
			ae = e;
		}

		try {
			sitesTable.deinstall();
		} catch (final AssetException e) {
			ae = e;
		}

		final FTValList list = new FTValList();

		list.setValString("ftcmd", "deletetable");
		list.setValString("tablename", getTableName());

		callCatalogManager(list);

		if (ae != null) {
			throw ae;
		}
	}

	/**
	 * Deletes any section for a specific section group from the backing store
	 * 
	 * @param ownerID
	 *            the id of the owner
	 */
	public void deleteOwner(final String ownerID) throws AssetException {
		// Section rows are read first because their ids are needed to clear the role and site rows
		// each section owns.
		final IList x = querySQL("SELECT * FROM " + getTableName() + " WHERE "
				+ ownerIDField + "=" + toNumericID(ownerID));

		if (!x.hasData()) {
			return;
		}

		try {
			int i;
			final FTValList list = new FTValList();

			list.setValString("ftcmd", "deleterows");
			list.setValString("tablename", getTableName());

			// Each row's id is added as id0, id1, ... Role and site rows are removed section by
			// section before the single deleterows call.
			for (i = 0; x.moveToRow(3, i + 1); i++) {
				final String id = x.getValue(idField);

				list.setValString(idField + i, id);
				rolesTable.deleteOwner(id);
				sitesTable.deleteOwner(id);
			}

			if (i > 0) {
				callCatalogManager(list);
			}
		} catch (final NoSuchFieldException e) {
			getICS().SetErrno(XcelErrorCode.MISSING_FIELD);
			throw new AssetException(e.getMessage());
		}
	}

	/**
	 * Stores the section for the UI element
	 * 
	 * @param ownerID
	 *            the id of the owner
	 * @param mylist
	 *            the list of sections
	 * @param pc
	 *            the publications for the sections
	 * @throws AssetException
	 *             if anything occurs during the process
	 */
	public void setSections(final String ownerID, final ISectionList mylist,
			final PublicationCache pc) throws AssetException {
		// First, delete any existing sections for this owner id

		deleteOwner(ownerID);

		// Now, loop though and add all of the new sections

		final FTValList list = new FTValList();

		final ISection[] sections = mylist.getAll();

		for (int i = 0; i < sections.length; i++) {
			final ISection section = sections[i];

			// One addrow is issued per section, because each new row id is needed for its roles
			// and sites. The list is emptied first so no field carries over; otherwise a container
			// set on section 0 would also be written for section 1 when that section has none.
			list.removeAll();
			list.setValString("ftcmd", "addrow");
			list.setValString("tablename", getTableName());

			list.setValString(nameField, section.getName());
			list.setValString(ownerIDField, ownerID);

			final String container = section.getContainerName();

			// A null container or URL is left out, so the column stays empty.
			if (container != null) {
				list.setValString(containerNameField, container);
			}

			final String populateURL = section.getPopulateURL();

			if (populateURL != null) {
				list.setValString(populateURLField, populateURL);
			}

			list.setValString(ordinalField, Integer.toString(i));

			callCatalogManager(list);

			// The id read from newid right after addrow serves as the key for this section's role
			// and site rows.
			final String id = getICS().GetVar("newid");

			// set up the roles here!

			rolesTable.setRoles(id, section.getRoles());
			sitesTable.setSites(id, section.getSites(), pc);
		}
	}

	/**
	 * Retrieves the sections for a section group
	 * 
	 * @param ownerID
	 *            the id of the section group
	 * @return the list of sections for the sections group
	 * @throws AssetException
	 *             if anything bad happens
	 */
	public ISectionList getSections(final String ownerID) throws AssetException {
		final IList x = querySQL("SELECT * FROM " + getTableName() + " WHERE "
				+ ownerIDField + "=" + toNumericID(ownerID) + " ORDER BY " + ordinalField
				+ " ASC");

		final ISectionList sList = new SectionList();

		try {
			int i = 0;

			// SectionList appends new names in arrival order, so the ORDER BY on ordinal decides
			// the order of the returned list.
			while (x.moveToRow(3, i + 1)) {
				final String id = x.getValue(idField);
				final ISection section = new Section();

				section.setName(x.getValue(nameField));

				String temp = x.getValue(containerNameField);

				// An empty column value is treated the same as a null one and leaves the field
				// unset.
				if (temp != null && temp.length() > 0) {
					section.setContainerName(temp);
				}

				temp = x.getValue(populateURLField);

				if (temp != null && temp.length() > 0) {
					section.setPopulateURL(temp);
				}

				section.setSites(sitesTable.getSites(id));
				section.setRoles(rolesTable.getRoles(id));
				sList.set(section);
				i++;
			}
		} catch (final NoSuchFieldException e) {
			getICS().SetErrno(XcelErrorCode.MISSING_FIELD);
			throw new AssetException(e.getMessage());
		}

		return sList;
	}

	/**
	 * Gets the sections for a specific section group
	 * 
	 * @param ownerID
	 *            the ID of the section group to retrieve
	 * @param roles
	 *            the roles the sections are filtered by
	 * @param siteID
	 *            the site ID against which we will need the sections for
	 * @return the list of the sections
	 * @throws AssetException
	 *             if anything bad happens
	 */
	public IList getOrderedSections(String ownerID, IRoleList roles, Long siteID)
			throws AssetException {
		// The select

		final StringBuffer whereClause = new StringBuffer();

		final String rolesPrefix = rolesTable.getTableName() + ".";
		final String sitesPrefix = sitesTable.getTableName() + ".";
		final String thisPrefix = getTableName() + ".";

		// DISTINCT is needed because the join gives one row per matching role row and site row of
		// each section.
		whereClause.append("SELECT DISTINCT " + thisPrefix + nameField
				+ " AS name," + thisPrefix + containerNameField
				+ " AS containername," + thisPrefix + populateURLField
				+ " AS populateurl," + thisPrefix + ordinalField
				+ " AS ordinal FROM " + getTableName() + ","
				+ rolesTable.getTableName() + "," + sitesTable.getTableName()
				+ " WHERE " + thisPrefix + ownerIDField + "=" + toNumericID(ownerID)
				+ " AND " + rolesPrefix + RolesTable.getOwnerColumn() + "="
				+ thisPrefix + idField + " AND " + sitesPrefix
				+ SitesTable.getOwnerColumn() + "=" + thisPrefix + idField
				+ " AND (");

		int i = 0;

		final String[] rolesArray = roles.getRoles();

		// A section matches if one of its role rows is in the caller's roles or if its role is
		// NULL. With roles {a,b} this gives "(role IN ('a','b') OR role IS NULL)", and with no
		// roles only the IS NULL test is left.
		if (rolesArray != null && rolesArray.length > 0) {
			whereClause.append(rolesPrefix + RolesTable.getRoleColumn())
					.append(" IN (");

			for (i = 0; i < rolesArray.length; i++) {
				if (i > 0) {
					whereClause.append(",");
				}
				whereClause.append("'");
				// Double any quotes so a role name cannot end the literal
				whereClause.append(rolesArray[i] == null ? null : rolesArray[i].replace("'", "''"));
				whereClause.append("'");
			}

			whereClause.append(") OR ");
		}

		whereClause.append(rolesPrefix + RolesTable.getRoleColumn()
				+ " IS NULL)");

		// With no site id there is no site filter. Otherwise a section matches the given site or a
		// NULL site.
		if (siteID != null) {
			whereClause.append(" AND (" + sitesPrefix + SitesTable.getSiteColumn() + "="
					+ siteID + " OR " + sitesPrefix + SitesTable.getSiteColumn()
					+ " IS NULL)");
		}

		// ordinal here is the column alias from the select list.
		whereClause.append(" ORDER BY ordinal ASC");

		// The names of the joined role and site tables are passed along with the query text.
		final IList x = querySQL(whereClause.toString(), rolesTable
				.getTableName()
				+ "," + sitesTable.getTableName());

		return x;
	}

	/**
	 * Renders an owner id as the numeric literal stored in the owner column
	 * 
	 * @param ownerID
	 *            the id of the owner
	 * @return the id as a decimal number
	 * @throws AssetException
	 *             if the id is not a number
	 */
	private static String toNumericID(final String ownerID) throws AssetException {
		if (ownerID == null) {
			return null;
		}
		try {
			// Surrounding spaces and leading zeros are dropped, e.g. " 0042 " becomes "42". A null
			// id is returned unchanged.
			return Long.toString(Long.parseLong(ownerID.trim()));
		} catch (final NumberFormatException e) {
			throw new AssetException(e.getMessage());
		}
	}
}
