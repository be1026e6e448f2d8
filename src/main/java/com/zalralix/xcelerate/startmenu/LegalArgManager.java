/*
 * Manages the table that lists, for each owner id, the arguments it allows and whether each is
 * required. install creates the table through the catalog manager, with three NOT NULL columns,
 * and adds a unique index on owner and argument name. deinstall drops the table. getArgs reads an
 * owner's rows into an InputArgList. setArgs replaces an owner's rows by deleting them and then
 * adding one row per argument. Usage is stored as "R" for required and "A" otherwise.
 */
package com.zalralix.xcelerate.startmenu;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.IInputArg;
import com.zalralix.xcelerate.interfaces.IInputArgList;
import com.zalralix.xcelerate.util.BaseTable;
import com.zalralix.xcelerate.util.XcelErrorCode;
import com.zalralix.xcelerate.util.XcelProperties;

/**
 * This class manages the table that identifies the arguments that are
 * allowed on a given StartMenu. For each StartMenu, there will be some
 * number of these items in the table, one for each argument.
 */
public class LegalArgManager
	extends BaseTable
{
	private static final String LEGALARGTABLE	= "MenuLegalArgs";
	private static final String idField			= "id";
	private static final String ownerIDField	= "cs_ownerid";
	private static final String argField		= "cs_argument";
	private static final String usageField		= "cs_usage";

	/**
	 * Class Constructor.
	 */
	public LegalArgManager(ICS ics) { super(ics, LEGALARGTABLE); }
	
	/**
	 * Initialize the legal argument table.
	 *
	 * @param aclList The world acllist.
	 */
	public void install(String aclList)
		throws AssetException
	{
		FTValList list  = new FTValList();
		// These property values supply the type keywords used in the column definitions below.
		String nullValue      = XcelProperties.getRequiredProperty(getICS(), "cc.null");
		String varcharValue   = XcelProperties.getRequiredProperty(getICS(), "cc.varchar");
		String charValue      = XcelProperties.getRequiredProperty(getICS(), "cc.char");
		XcelProperties.getRequiredProperty(getICS(), "cc.primary");
		String nullDescriptor = " " + nullValue;
		String notNullDescriptor = " NOT NULL";

		list.setValString("ftcmd",     "createtable");
		list.setValString("aclList",   aclList);
		list.setValString("systable",  "obj");
		list.setValString("tablename", getTableName());
		list.setValString("uploadDir", "/");

		String idType       = "BIGINT";
		// If cc.varchar were "VARCHAR", the argument column would be declared "VARCHAR(64) NOT
		// NULL".
		String argType      = varcharValue + "(64)";
		String booleanType  = charValue + "(1)";

		// Each colnameN and colvalueN pair defines one column, numbered from 0.
		list.setValString("colname0",  ownerIDField);
		list.setValString("colvalue0", idType + notNullDescriptor);
		list.setValString("colname1",  argField);
		list.setValString("colvalue1", argType + notNullDescriptor);
		list.setValString("colname2",  usageField);
		list.setValString("colvalue2", booleanType + notNullDescriptor);

		callCatalogManager(list);

		// The generated id gives each index a distinct name. Uniqueness on owner and argument
		// allows one row per argument name per owner, which matches the name-keyed InputArgList.
		executeSQL("CREATE UNIQUE INDEX I" + getICS().genID(true) + " ON " + getTableName() + " (" + ownerIDField + "," + argField + ")");
	}

	/**
	 * Deinstall the catalog for the legal argument table.
	 */
	public void deinstall()
		throws AssetException
	{
		FTValList list = new FTValList();
		list.setValString("ftcmd",     "deletetable");
		list.setValString("tablename", getTableName());
		// Only the table name is passed; no other columns or options are set.
		callCatalogManager(list);
	}

	public static String getArgColumn() { return argField; }
	public static String getUsageColumn() { return usageField; }
	public static String getOwnerColumn() { return ownerIDField; }

	/**
	 * Each row is passed to InputArgList.add, so a repeated name would replace the earlier entry.
	 * An owner with no rows yields an empty list.
	 */
	public IInputArgList getArgs(String ownerID)
		throws AssetException
	{
		InputArgList ial = new InputArgList();
		IList x = querySQL("SELECT * FROM " + getTableName() + " WHERE " + ownerIDField + "=" + toIdLiteral(ownerID));

        try {
			// Rows are visited from 1 upward until moveToRow reports no further row.
			for (int i = 0; x.moveToRow(3, i + 1); i++) {
				ial.add(x.getValue(argField), stringToUsage(x.getValue(usageField)));
            }
        }
        catch (NoSuchFieldException e) {
			// The error number is set before the missing-column failure is rethrown.
			getICS().SetErrno(XcelErrorCode.MISSING_FIELD);
			throw new AssetException(e.getMessage());
        }

        return ial;
	}

	/**
	 * Only "R" means required, and any other text means allowed. A null argument throws
	 * NullPointerException, but the column is NOT NULL.
	 */
	public static boolean stringToUsage(String x)
	{
		if(x.equals("R"))
			return true;

		return false;
	}

	/**
	 * This is the inverse of stringToUsage: true is stored as "R" and false as "A".
	 */
	public static String usageToString(boolean x)
	{
		if(x)
			return "R";

		return "A";
	}

	/**
	 * Deletes the rows of the given owner from the table.
	 *
	 * @param ownerID The menu id.
	 * @throws AssetException
	 */
	public void deleteOwner(String ownerID) throws AssetException {
		executeSQL(	"DELETE FROM "
				   + getTableName()
				   + " WHERE "
				   + ownerIDField
				   + "=" + toIdLiteral(ownerID));
	}

	/**
	 * Restricts the id to a decimal long, so "007" becomes "7", and null or "7x" raise
	 * AssetException.
	 */
	private static String toIdLiteral(String id) throws AssetException {
		try {
			return Long.toString(Long.parseLong(id));
		}
		catch (NumberFormatException e) {
			throw new AssetException("Invalid id: " + id);
		}
	}

	public void setArgs(String ownerID, IInputArgList sitelist)
		throws AssetException
	{
		// Deleting first makes the call a full replacement: an empty list leaves the owner with no
		// rows.
		deleteOwner(ownerID);

		FTValList list = new FTValList();
		list.setValString("ftcmd",     "addrows");
		list.setValString("tablename", getTableName());

		int i = 0;
		IInputArg[] args = sitelist.getAll();
		for(;i<args.length;i++) {
			// Fields are suffixed with the row index, so row 0 is cs_ownerid0, cs_argument0 and
			// cs_usage0. The owner id is written as given, not as the normalised literal.
			list.setValString(ownerIDField + i, ownerID);
			list.setValString(argField     + i, args[i].getName());
			list.setValString(usageField   + i, usageToString(args[i].isRequired()));
		}

		// After the loop i equals the argument count, and with no arguments the addrows call is
		// skipped.
		if(i>0)
			callCatalogManager(list);
	}
}
