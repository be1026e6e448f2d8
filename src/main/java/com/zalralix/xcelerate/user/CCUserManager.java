package com.zalralix.xcelerate.user;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.IUser;
import com.zalralix.xcelerate.util.BaseTable;
import com.zalralix.xcelerate.util.XcelErrorCode;
import com.zalralix.xcelerate.util.XcelProperties;

/**
 * Stores each user's email in the CCUserData table, one row per owner id.
 */
public class CCUserManager  extends BaseTable {

	/**
	 * <p><em>public <b>CCUserManager</b> (ICS ics)</em></p>
	 * <p>This is the public constructor for a CCUserManager which exposes methods to
	 * retrieve and store information about a user to the database.  The purpose
	 * of the CCUserManager is to enable the CommonClasses to track information about
	 * users assigned to roles and sites.
	 * @param ics the ics context
	*/
	public CCUserManager (ICS ics){
		super (ics,USERTABLE);
	}

	/**
	 * <p><em>public void <b>install</b> (String aclList)</em></p>
	 * <p>This method is executed during the classe's install process.  It simply
	 * creates the class's database table and populates it with the basic
	 * properties that require setup during class install.
	 * The following methods are executed:
	 * <li>1. calls CatalogManager to create  database table for the class</li>
	 * @param aclList the ACLs that you wish to be applied to the table
	 * @exception AssetException throws exception if there is a problem creating
	 * the table
	 */
	public void install (String aclList) throws AssetException {
		FTValList list = new FTValList();
		// The null keyword and the varchar type name come from properties, so the column
		// definitions follow the configured database.
		String nullValue = XcelProperties.getProperty (getICS(),"cc.null");
		String varcharValue = XcelProperties.getProperty (getICS(),"cc.varchar");
		String dbNullOperator = " " + nullValue;
		String dbNotNullOperator = " NOT NULL";

		list.setValString("ftcmd", "createtable");
		list.setValString("aclList", aclList);
		list.setValString("systable", "obj");
		list.setValString("tablename", getTableName());
		list.setValString("uploadDir", "/");

		String field1_type = "BIGINT";
		String field2_type = varcharValue + "(255)";
		String field3_type = varcharValue + "(64)";

		// Columns: id BIGINT primary key, email of up to 255 characters and nullable, ownerid of
		// up to 64 characters and not null.
		list.setValString("colname0", idField);
		list.setValString("colvalue0", field1_type + dbNotNullOperator + " PRIMARY KEY");
		list.setValString("colname1", emailField);
		list.setValString("colvalue1", field2_type + dbNullOperator);
		list.setValString("colname2", ownerIDField);
		list.setValString("colvalue2", field3_type + dbNotNullOperator);

		// Once the table exists, a unique index on ownerid is added, named "I" plus a generated id
		// so names do not clash; it allows at most one row per owner.
		callCatalogManager(list);

		//create a unique index on the owner id
		executeSQL (("CREATE UNIQUE INDEX I" + getICS().genID(true) + " ON " + getTableName()+ " (" + ownerIDField + ")"));

	}

	/**
	 * <p><em>public void <b>deinstall</b> ()</em></p>
	 * <p>This method is executed during the classe's deinstall process.  It simply
	 * removes the class's database table.
	 * The following methods are executed:
	 * <li>1. calls CatalogManager to delete the table for the classes</li>
	 * @exception AssetException throws exception if there is a problem deleting
	 * the table
	 */
	public void deinstall () throws AssetException {
		FTValList list = new FTValList();
		list.setValString("ftcmd", "deletetable");
		list.setValString("tablename", getTableName());
		callCatalogManager(list);
	}


	public void getUser(IUser u) throws AssetException {
		String ownerID = u.getID ();
		// When the owner has no row, the user is left untouched.
		IList x = querySQL ("SELECT * FROM " + getTableName() + " WHERE " + ownerIDField + "=" + quoteSQLString (ownerID));

		if (!x.hasData())
			return;

		try {
			// An empty or null stored email does not overwrite the email already on the user.
			String temp = x.getValue (emailField);
			if (temp != null && temp.length() > 0)
				u.setEmail (temp);

		} catch (NoSuchFieldException e) {
			// A missing email column sets errno -12001 and is rethrown as AssetException.
			getICS().SetErrno (XcelErrorCode.MISSING_FIELD);
			throw new com.zalralix.basic.interfaces.AssetException (e.getMessage());
		}
	}

	public void setUser(IUser u) throws AssetException {
		String ownerID = u.getID ();
		// The old row is deleted before the insert, since the unique ownerid index would reject a
		// second row.
		deleteUser (ownerID);

		FTValList list = new FTValList();

		list.setValString("ftcmd","addrow");
		list.setValString("tablename",getTableName());
	   	list.setValString(ownerIDField,ownerID);


		String email = u.getEmail ();
		// A null email leaves the column unset, which the nullable email column allows.
		if (email != null)
			list.setValString(emailField, email);

		callCatalogManager(list);
	}

	public void deleteUser (String ownerID) throws AssetException {
		// Deleting an owner with no row does nothing.
		executeSQL ("DELETE FROM " + getTableName() + " WHERE " + ownerIDField + "=" + quoteSQLString (ownerID));
	}

	private static final String USERTABLE = "CCUserData";
	private static final String idField = "id";
	private static final String ownerIDField = "ownerid";
	private static final String emailField = "email";
}
