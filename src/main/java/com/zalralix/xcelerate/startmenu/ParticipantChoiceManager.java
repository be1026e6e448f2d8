/*
 * Manages the table of participant choices for each owner id. Each row holds an owner, a
 * participant, a user role and a required flag stored as "R" or "N". install creates the
 * four-column table and a unique index on owner, role and participant; deinstall drops the table.
 * getParticipants rebuilds a ParticipantList by routing each row to the required or the optional
 * set. setParticipants replaces an owner's rows, writing the required participants before the
 * optional ones. getMatchingParticipantChoices returns the raw rows, and deleteParticipant removes
 * a participant's rows for every owner.
 */
package com.zalralix.xcelerate.startmenu;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.IParticipantList;
import com.zalralix.xcelerate.interfaces.IParticipants;
import com.zalralix.xcelerate.util.BaseTable;
import com.zalralix.xcelerate.util.XcelErrorCode;
import com.zalralix.xcelerate.util.XcelProperties;

/**
 * This class manages the table that identifies the participants and user roles
 * of a given startmenu. For each StartMenu, there will be some number of
 * these items in the table, one for each participant and role.
 */
public class ParticipantChoiceManager
	extends BaseTable
{
	private static final String PARTICIPANTCHOICETABLE = "StartParticipantChoice";
	private static final String idField				   = "id";
	private static final String ownerIDField		   = "ownerid";
	private static final String participantField	   = "participant";
	private static final String roleField			   = "userrole";
	private static final String requiredField		   = "required";

	/**
	 * Class Constructor.
	 */
	public ParticipantChoiceManager(ICS ics) {
		super(ics, PARTICIPANTCHOICETABLE);
	}
	
	/**
	 * Initialize the participant choice table.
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
		// Participant values are limited to 255 characters, roles to 32, and the flag to 1
		// character.
		String participantType   = varcharValue + "(255)";
		String roleType   = varcharValue + "(32)";
		String requiredType   = charValue + "(1)";

		// Four columns, numbered 0 to 3, are defined, all NOT NULL; the order of the pairs sets
		// the column order.
		list.setValString("colname0",  ownerIDField);
		list.setValString("colvalue0", idType + notNullDescriptor);
		list.setValString("colname1",  participantField);
		list.setValString("colvalue1", participantType + notNullDescriptor);
		list.setValString("colname2",  requiredField);
		list.setValString("colvalue2", requiredType + notNullDescriptor);
		list.setValString("colname3",  roleField);
		list.setValString("colvalue3", roleType + notNullDescriptor);

		callCatalogManager(list);

		// Uniqueness on owner, role and participant lets a participant hold several roles but
		// appear only once per role for an owner. As a result, the same pair cannot be both
		// required and optional.
		executeSQL("CREATE UNIQUE INDEX I" + getICS().genID(true) + " ON " + getTableName() + " (" + ownerIDField + "," + roleField + "," + participantField + ")");
	}

	/**
	 * Deinstall the catalog for the participant choice table.
	 */
	public void deinstall()
		throws AssetException
	{
		FTValList list = new FTValList();
		list.setValString("ftcmd",     "deletetable");
		list.setValString("tablename", getTableName());
		callCatalogManager(list);
	}

	public static String getParticipantColumn() { return participantField; }
	public static String getRequiredColumn() { return requiredField; }
	public static String getOwnerColumn() { return ownerIDField; }
	public static String getRoleColumn() { return roleField; }

	public IParticipantList getParticipants(String ownerID)
		throws AssetException
	{
		// The list starts empty, so an owner with no rows yields empty required and optional sets.
		ParticipantList wsl = new ParticipantList();
		IList x = querySQL("SELECT * FROM "  + getTableName()
										     + " WHERE "
										     + ownerIDField
										     + "=" + toIdLiteral(ownerID));

        try {
			// Rows are visited from 1 upward until moveToRow reports no further row.
			for (int i = 0; x.moveToRow(3, i + 1); i++) {
				String part = x.getValue(participantField);
				String role = x.getValue(roleField);
				// "R" routes the row to the required set, and any other value, such as "N", routes
				// it to the optional set.
				boolean isRequired = stringToRequired(x.getValue(requiredField));

				if(isRequired) {
					// addRequired and addOptional remove the pair from the other set, so a pair
					// ends up in one set only.
					wsl.addRequired(part, role);
				}
				else {
					wsl.addOptional(part, role);
				}
            }
        }
        catch (NoSuchFieldException e) {
			// The error number is set before the missing-column failure is rethrown.
			getICS().SetErrno(XcelErrorCode.MISSING_FIELD);
			throw new AssetException(e.getMessage());
        }

        return wsl;
	}

	/**
	 * Deletes the rows of the given owner from the table.
	 *
	 * @param ownerID The menu id.
	 * @throws AssetException
	 */
	public void deleteOwner(String ownerID)
		throws AssetException
	{
		// The owner id is normalised by toIdLiteral, so a non-numeric id fails before any SQL
		// runs.
		executeSQL(	"DELETE FROM "
						+ getTableName()
						+ " WHERE "
						+ ownerIDField
						+ "=" + toIdLiteral(ownerID)
				  );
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

	public void deleteParticipant(String participantID)
		throws AssetException
	{
		// Quotes inside the value are doubled so it stays one SQL string literal
		String quotedID = participantID == null ? null : participantID.replace("'", "''");
		// No owner filter is applied, so the participant's rows are removed under every owner and
		// role. For example, O'Neil is sent as 'O''Neil'.
		executeSQL("DELETE FROM "
                          + getTableName()
                          + " WHERE "
                          + participantField
                          + "='" + quotedID + "'"
				  );
	}

	public void setParticipants(String ownerID, IParticipantList sitelist)
		throws AssetException
	{
		// Deleting first makes this a full replacement, and an empty list leaves the owner with no
		// rows.
		deleteOwner(ownerID);

		FTValList list = new FTValList();
		list.setValString("ftcmd",     "addrows");
		list.setValString("tablename", getTableName());

		// i indexes roles only, while j is the row number shared by both loops, so row numbers run
		// on without gaps. For example, two required users in one role and one optional user give
		// rows 0 and 1 with "R" and row 2 with "N".
		int i = 0;
		int j = 0;

		IParticipants parts = sitelist.getRequired();
		String[] roles = parts.getAllRoles();
		for(;i<roles.length;i++) {
			String currentRole = roles[i];
			String[] users = parts.getParticipantsForRole(currentRole);
			for(int k=0;k<users.length;k++) {
				// Fields carry the row suffix, so row 0 is ownerid0, participant0, userrole0 and
				// required0.
				list.setValString(ownerIDField     + j, ownerID);
				list.setValString(participantField + j, users[k]);
				list.setValString(roleField        + j, currentRole);
				list.setValString(requiredField    + j, requiredToString(true));
				j++;
			}
		}

		parts = sitelist.getOptional();
		roles = parts.getAllRoles();
		// i is reset for the optional roles, but j continues from the required rows.
		for(i=0;i<roles.length;i++) {
			String currentRole = roles[i];
			String[] users = parts.getParticipantsForRole(currentRole);
			for(int k=0;k<users.length;k++) {
				list.setValString(ownerIDField     + j, ownerID);
				list.setValString(participantField + j, users[k]);
				list.setValString(roleField        + j, currentRole);
				list.setValString(requiredField    + j, requiredToString(false));
				j++;
			}
		}

		// j holds the total row count, and when no participants exist the addrows call is skipped.
		if(j>0)
			callCatalogManager(list);
    }

	public IList getMatchingParticipantChoices(String id)
		throws AssetException
	{
		// The aliases equal the column names, so callers read the columns participant, userrole
		// and required.
		return querySQL("SELECT " +
						participantField + " AS participant," +
						roleField + " AS userrole," +
						requiredField + " AS required FROM " +
						getTableName() + " WHERE " +
						ownerIDField + "=" + toIdLiteral(id));
	}

	/**
	 * Only "R" counts as required. A null argument throws NullPointerException, but the column is
	 * NOT NULL.
	 */
	public static boolean stringToRequired(String x) {
		if(x.equals("R"))
			return true;

		return false;
	}

	/**
	 * Optional is stored as "N" here, unlike the "A" used by LegalArgManager.
	 */
	public static String requiredToString(boolean x) {
		if(x)
			return "R";

		return "N";
	}
}
