package com.zalralix.xcelerate.roles;

import COM.FutureTense.Access.SecurityManagerImpl;
import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;
import COM.FutureTense.Interfaces.Utilities;

import com.ralbevex.cs.core.security.CSObjectTypeEnum;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.IRole;
import com.zalralix.xcelerate.interfaces.IRoleManager;
import com.zalralix.xcelerate.util.BaseTable;
import com.zalralix.xcelerate.util.XcelErrorCode;
import com.zalralix.xcelerate.util.XcelProperties;

/**
 * The RoleManager is an implementation of <b>IRoleManager</b> for the CC Role feature.&nbsp;Roles are user-defined security
 * attributes which can be attached to CC users.
 *
 */
public class RoleManager extends BaseTable implements IRoleManager {

    private static final String tableName = "CCRoles";
    protected static final String nameField = "id";
    protected static final String descriptionField = "description";
    protected static final String uidField = "fw_uid";

    /**
     * Public constructor.
     *
     * @param ics
     *            The <b>ICS</b> context for this object.
     */

    public RoleManager(ICS ics) throws AssetException {
	super(ics, tableName);
    } // RoleManager( ICS )

    /**
     * Installs this classes database table(s).
     *
     * @exception AssetException
     *
     */
    @Override
    public void install() throws AssetException {
	FTValList list = new FTValList();
	String adminAcl = XcelProperties.getRequiredProperty(getICS(), "xcelerate.adminrole");
	String nullValue = XcelProperties.getProperty(getICS(), "cc.null");
	// The leading space separates the column type from the configured null keyword.
	String nullDescriptor = " " + nullValue;
	String notNullDescriptor = " NOT NULL";
	String varcharValue = XcelProperties.getProperty(getICS(), "cc.varchar");
	list.setValString("ftcmd", "createtable");
	list.setValString("aclList", "Browser,SiteGod," + adminAcl);
	list.setValString("systable", "no");
	list.setValString("tablename", getTableName());
	list.setValString("uploadDir", "/");
	list.setValString("colname0", nameField);
	// The role name is the primary key and is limited to 32 characters by its column.
	list.setValString("colvalue0", varcharValue + "(32)" + notNullDescriptor + " PRIMARY KEY");
	list.setValString("colname1", descriptionField);
	list.setValString("colvalue1", varcharValue + "(255)" + nullDescriptor);
	list.setValString("colname2", uidField);
	list.setValString("colvalue2", varcharValue + "(255)" + nullDescriptor);
	this.callCatalogManager(list);
    }

    /**
     * Drops the database table(s) associated with this class.
     *
     * @exception AssetException
     *
     */
    @Override
    public void deinstall() throws AssetException {
	AssetException ae = null;
	FTValList list = new FTValList();
	list.setValString("ftcmd", "deletetable");
	list.setValString("tablename", getTableName());
	this.callCatalogManager(list);
	if (ae != null)
	    throw ae;
    }

    /**
     * Get a list of all roles.
     *
     * @return An array of <b>IRole</b> objects.
     *
     * @exception AssetException
     *
     */
    @Override
    public IRole[] getAllRoles() throws AssetException {
	IList x = querySQL("SELECT * FROM " + getTableName() + " ORDER BY " + nameField + " ASC");
	// The array is sized from the row count and filled by 1-based row position, in name order.
	IRole[] rval = new IRole[x.numRows()];
	for (int i = 0; x.moveToRow(3, i + 1); i++)
	    rval[i] = buildItem(x);
	return rval;
    } // getAllRoles()

    @Override
    public IList getRoleNames() throws AssetException {
	return querySQL("SELECT " + nameField + " AS aclname FROM " + getTableName() + " ORDER BY " + nameField + " ASC");
    }

    /**
     * Creates a new <b>Role</b> object.
     *
     * @param roleName
     *            The name of the role.
     *
     * @return A new <b>Role</b> object.
     */
    @Override
    public IRole create(String roleName) {
	return new Role(roleName);
    }

    /**
     * Gets the role named <b>roleName</b> from the table.
     *
     * @param roleName
     *            The name of the role to fetch.
     *
     * @return A <b>Role</b> object with the contents of the desired row.
     */
    @Override
    public IRole load(String roleName) throws AssetException {
	// The name is quoted before it goes into the SQL. If there is no row, null is returned, and
	// subclasses use that to choose between save and updateRole.
	IList x = querySQL("SELECT * FROM " + getTableName() + " WHERE " + nameField + "=" + quoteSQLString(roleName));
	if (!x.hasData())
	    return null;
	x.moveToRow(3, 1);
	return buildItem(x);
    }

    private IRole buildItem(IList x) throws AssetException {
	try {
	    String name = x.getValue(nameField);
	    IRole r = new Role(name);
	    String desc = x.getValue(descriptionField);
	    // An empty stored description is left unset on the role rather than set to "".
	    if (desc != null && desc.length() > 0)
		r.setDescription(desc);
	    r.setUid(x.getValue(uidField));
	    return r;
	} catch (NoSuchFieldException e) {
	    getICS().SetErrno(XcelErrorCode.MISSING_FIELD);
	    throw new AssetException(e.getMessage());
	}
    }

    /**
     * Saves a <b>Role</b> to the table by deleting any existing row for it and writing out a new row.
     *
     * @param role
     *            The role to write to the database.
     *
     * @exception AssetException
     *
     */
    @Override
    public void save(IRole role) throws AssetException {
	// to save, do a delete then an add
	delete(role.getName());
	// The delete above also removes the role's entries from the security table, so this writes a
	// fresh row.
	FTValList list = new FTValList();
	list.setValString("ftcmd", "addrow");
	list.setValString("tablename", getTableName());
	list.setValString(nameField, role.getName());
	String desc = role.getDescription();
	if (desc != null)
	    list.setValString(descriptionField, desc);
	String uid = role.getUid();
	// An existing uid is kept. A missing or empty one is replaced by a newly generated UUID.
	if (!Utilities.goodString(uid))
	    uid = Utilities.generateUUID();
	list.setValString(uidField, uid);
	callCatalogManager(list);
    }

    /**
     * Deletes a row from the table for the specified role.
     *
     * @param roleName
     *            The name of the role to delete from the table.
     *
     * @exception AssetException
     *
     */
    @Override
    public void delete(String roleName) throws AssetException {
	executeSQL("DELETE FROM " + getTableName() + " WHERE " + nameField + "=" + quoteSQLString(roleName));
	// also delete from the security table
	SecurityManagerImpl sm = new SecurityManagerImpl(getICS());
	// Security entries are removed by role name along with the table row.
	sm.delete(CSObjectTypeEnum.ROLE, roleName);
    }

    /**
     * Update a row in the table for the specified role.
     *
     *
     * @exception AssetException
     *
     */
    protected void updateRole(IRole role) throws AssetException {
        // Only name and description are sent, so the stored uid is not written here. A null
        // description is not sent.
        FTValList list = new FTValList();
        list.setValString("ftcmd", "updaterow");
        list.setValString("tablename", getTableName());
        list.setValString(nameField, role.getName());
        String desc = role.getDescription();
        if (desc != null)
            list.setValString(descriptionField, desc);
        callCatalogManager( list );
    }
}
