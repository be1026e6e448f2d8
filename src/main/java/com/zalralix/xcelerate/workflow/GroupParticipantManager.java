/*
 * Stores group membership in the GroupParticipants table, one row per user, role and owning group
 * id. install creates the table through the catalog manager, then adds a unique index on owner,
 * role and user and a plain index on owner. deinstall drops the table. The readers rebuild
 * Participants objects from rows. setParticipants replaces a group's rows by deleting them and
 * adding one row per user in each role. Deletes by group go through idLiteral, which only lets
 * numeric ids into the SQL text.
 */
package com.zalralix.xcelerate.workflow;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.IParticipants;
import com.zalralix.xcelerate.util.BaseTable;
import com.zalralix.xcelerate.util.XcelErrorCode;
import com.zalralix.xcelerate.util.XcelProperties;

import java.sql.Types;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class GroupParticipantManager extends BaseTable
{
	private static final String GROUPPARTICIPANTTABLE = "GroupParticipants";

	private static final String idField = "id";
	private static final String userField = "username";
	private static final String roleField = "userrole";
	private static final String ownerField = "ownerid";

	public GroupParticipantManager(ICS ics)
	{
		super(ics,GROUPPARTICIPANTTABLE);
	}

	// install table w/ correct fields, etc.
	public void install(String aclList) throws AssetException
 {
   FTValList list = new FTValList();

   String nullValue = XcelProperties.getRequiredProperty(getICS(), "cc.null");
   String varcharValue = XcelProperties.getRequiredProperty(getICS(), "cc.varchar");
   String primaryValue = XcelProperties.getRequiredProperty(getICS(), "cc.primary");

   String nullDescriptor = " " + nullValue;
   String notNullDescriptor = " NOT NULL";

   list.setValString("ftcmd","createtable");
   list.setValString("aclList",aclList);
   list.setValString("systable","obj");
   list.setValString("tablename",getTableName());
   list.setValString("uploadDir","/");

   String idType = "BIGINT";
   String userType = varcharValue + "(255)";
   String roleType = varcharValue + "(32)";

   // Columns are numbered from 0 and passed as a name plus a NOT NULL type. The owner id is a
   // BIGINT and must parse as a number for the later deletes.
   list.setValString("colname0",userField);
   list.setValString("colvalue0",userType + notNullDescriptor);

   list.setValString("colname1",ownerField);
   list.setValString("colvalue1",idType + notNullDescriptor);

   list.setValString("colname2",roleField);
   list.setValString("colvalue2",roleType + notNullDescriptor);

   // The table is created first because both index statements that follow refer to it. The unique
   // index rejects a repeated user, role and group triple.
   callCatalogManager(list);

   // create composite index on tables
   executeSQL("CREATE UNIQUE INDEX I" + getICS().genID(true) + " ON " + getTableName() + " (" + ownerField + "," + roleField + "," + userField + ")");

   // index on owner
   executeSQL("CREATE INDEX I" + getICS().genID(true) + " ON " + getTableName() + " (" + ownerField + ")");
 }

 public void deinstall() throws AssetException
 {
	 FTValList list = new FTValList();
	 list.setValString("ftcmd","deletetable");
	 list.setValString("tablename",getTableName());
	 callCatalogManager(list);
 }

	public IParticipants getParticipants(String groupID) throws AssetException
	{
		// The group id is bound as a VARCHAR parameter rather than placed in the SQL text. Each
		// row adds its user under its role, and a group with no rows yields an empty Participants.
		PreparedStmt stmt = new PreparedStmt("SELECT " + userField + "," + roleField + " FROM " + getTableName() + " WHERE " + ownerField + "=?", Collections.singletonList(getTableName()));
		stmt.setElement(0, Types.VARCHAR);
		StatementParam param = stmt.newParam();
		param.setString(0, groupID);
		IList x = querySQL(stmt, param, true);
		Participants rval = new Participants();
		try
		{
			for(int i = 0; x.moveToRow(3,i+1);i++)
				rval.addParticipant(x.getValue(roleField),x.getValue(userField));
		}
		catch (NoSuchFieldException nse)
		{
			getICS().SetErrno(XcelErrorCode.MISSING_FIELD);
			throw new AssetException(nse.getMessage());
          }
          return rval;
	}

	// get all the participants from the group IDs
	public Map getParticipantsMultiple(String[] ownerIDs) throws AssetException
	{
		HashMap map = new HashMap();

		// An empty array returns an empty map without querying. A null array drops the WHERE
		// clause and reads every group.
		if (ownerIDs != null && ownerIDs.length == 0)
		{
			return map;
		}

		StringBuffer sb = new StringBuffer("SELECT * ");
		sb.append(" FROM ").append(getTableName());

		if (ownerIDs != null)
		{
			// Builds one placeholder per id, so two ids give IN(?,?).
			sb.append(" WHERE ").append(ownerField).append(" IN(");
			for (int i = 0; i < ownerIDs.length; i++)
			{
				if (i > 0)
				{
					sb.append(",");
				}
				sb.append("?");
			}
			sb.append(")");
		}

		PreparedStmt stmt = new PreparedStmt(sb.toString(), Collections.singletonList(getTableName()));
		StatementParam param = stmt.newParam();

		if (ownerIDs != null)
		{
			// Each placeholder is typed VARCHAR and bound in array order.
			for (int i = 0; i < ownerIDs.length; i++)
			{
				stmt.setElement(i, Types.VARCHAR);
				param.setString(i, ownerIDs[i]);
			}
		}

		IList x = querySQL(stmt, param, true);
		if (x.hasData())
		{
			try
			{
				for (int i = 0; x.moveToRow(3, i + 1); i++)
				{
					String ownerID = x.getValue(ownerField);
					// Rows are grouped by owner id into one Participants per owner, and owners
					// with no rows get no map entry.
					Participants wsl = (Participants)map.get(ownerID);
					if (wsl == null)
					{
						wsl = new Participants();
						map.put(ownerID, wsl);
					}
					wsl.addParticipant(x.getValue(roleField), x.getValue(userField));
				}
			}
			catch (NoSuchFieldException nse)
			{
				getICS().SetErrno(XcelErrorCode.MISSING_FIELD);
				throw new AssetException(nse.getMessage());
			}
		}
		return map;
	}

	public void setParticipants(String groupID, IParticipants parts) throws AssetException
	{
		// delete existing participant for this group
		executeSQL("DELETE FROM " + getTableName() + " WHERE " + ownerField + "=" + idLiteral(groupID));
		// Existing rows are deleted first, so the new set replaces the old one. With no users the
		// group ends up empty and no insert runs.
		FTValList list = new FTValList();
		list.setValString("ftcmd","addrows");
		list.setValString("tablename",getTableName());
		int i = 0;
		int j = 0;
		String[] roles = parts.getAllRoles();
		while (j < roles.length)
		{
			String currentRole = roles[j++];
			String[] users = parts.getParticipantsForRole(currentRole);
			for (int k = 0; k < users.length; k++)
			{
				// The row index runs across all roles. Role A with users u1 and u2 plus role B
				// with u3 fill username0 through username2.
				list.setValString(userField + i,users[k]);
				list.setValString(ownerField + i,groupID);
				list.setValString(roleField + i,currentRole);
				i++;
			}
		}
		if (i > 0)   // if > 0 then do an insert
			callCatalogManager(list);
	}

	public void deleteParticipants(String groupID) throws AssetException
	{
		executeSQL("DELETE FROM " + getTableName() + " WHERE " + ownerField + "=" + idLiteral(groupID));
	}

	/**
	 * Turns an id into SQL text. Null becomes NULL, which under standard SQL comparison matches no
	 * row. Spaces are trimmed and leading zeros dropped, so 0042 becomes 42. Anything that does
	 * not parse as a long, including an overflowing value, raises an AssetException.
	 */
	private static String idLiteral(String id) throws AssetException
	{
		if (id == null)
			return "NULL";
		try
		{
			return String.valueOf(Long.parseLong(id.trim()));
		}
		catch (NumberFormatException nfe)
		{
			throw new AssetException("Invalid id: " + id);
		}
	}

	public void deleteUser(String userID) throws AssetException
	{
		// Users are matched by name through quoteSQLString rather than idLiteral, because username
		// is text.
		executeSQL("DELETE FROM " + getTableName() + " WHERE " + userField + "=" + quoteSQLString(userID));
	}

}
