/*
 * Stores workflow privileges in the ObjectPrivs table, one row per owner id, function id and
 * allowed flag, with that combination's roles kept as a comma-joined list. setPrivs replaces an
 * owner's rows by grouping privileges by function and flag through appendRole. getPrivs reverses
 * this, splitting each row's roles with parseList into one WorkflowPriv per role. The flag is
 * stored as Y or N.
 */
package com.zalralix.xcelerate.workflow;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.IWorkflowPriv;
import com.zalralix.xcelerate.interfaces.IWorkflowPrivs;
import com.zalralix.xcelerate.util.BaseTable;
import com.zalralix.xcelerate.util.XcelErrorCode;
import com.zalralix.xcelerate.util.XcelProperties;

import java.util.Enumeration;
import java.util.Hashtable;

public class ObjectPrivsManager extends BaseTable
{
	private static final String OBJECTPRIVSTABLE = "ObjectPrivs";

	private static final String idField = "id";
	private static final String functionField = "cs_function";
	private static final String ownerIDField = "cs_ownerid";
	private static final String roleField = "cs_role";
	private static final String allowedField = "cs_allowed";


	public ObjectPrivsManager(ICS ics)
	{
		super(ics,OBJECTPRIVSTABLE);
	}

	// install table w/ correct fields, etc.
	public void install(String aclList) throws AssetException
 {
   FTValList list = new FTValList();

   String nullValue = XcelProperties.getRequiredProperty(getICS(), "cc.null");
   String varcharValue = XcelProperties.getRequiredProperty(getICS(), "cc.varchar");
   String charValue = XcelProperties.getRequiredProperty(getICS(), "cc.char");
   String primaryValue = XcelProperties.getRequiredProperty(getICS(), "cc.primary");

   String nullDescriptor = " " + nullValue;
   String notNullDescriptor = " NOT NULL";

   list.setValString("ftcmd","createtable");
   list.setValString("aclList",aclList);
   list.setValString("systable","obj");
   list.setValString("tablename",getTableName());
   list.setValString("uploadDir","/");

   String idType = "BIGINT";
   String roleType = varcharValue + "(4000)";
   String stateType = "BIGINT";
   String booleanType = charValue + "(1)";

   list.setValString("colname0",ownerIDField);
   list.setValString("colvalue0",idType + notNullDescriptor);

   list.setValString("colname1",functionField);
   list.setValString("colvalue1",idType + notNullDescriptor);

   list.setValString("colname2",roleField);
   list.setValString("colvalue2",roleType + notNullDescriptor);

   list.setValString("colname3",allowedField);
   list.setValString("colvalue3",booleanType + notNullDescriptor);

   // The unique index that follows covers owner, function and allowed flag. This matches setPrivs,
   // which writes at most one row per function and flag for each owner.
   callCatalogManager(list);

   // create unique composite index on tables
   executeSQL("CREATE UNIQUE INDEX I" + getICS().genID(true) + " ON " + getTableName() + " (" + ownerIDField + "," + functionField + "," + allowedField + ")");
 }

 public void deinstall() throws AssetException
 {
	 FTValList list = new FTValList();
	 list.setValString("ftcmd","deletetable");
	 list.setValString("tablename",getTableName());
	 callCatalogManager(list);
 }

	/** deletes the rows whose owner is matched by a row of joinTable selected by matchString */
	public void deleteObjects(String joinTable,String joinColumn,String matchString) throws AssetException
	{
		// Selects the ids of rows whose owner equals joinColumn in joinTable, with matchString
		// appended verbatim as an extra condition. With joinTable T, joinColumn T.k and
		// matchString T.x=1, the text ends WHERE T.k=ObjectPrivs.cs_ownerid AND T.x=1.
		deleteSQL("SELECT " + getTableName() + "." + idField + " FROM " +
			getTableName() + "," + joinTable + " WHERE " +
			joinColumn + "=" + getTableName() + "." + ownerIDField +
			" AND " + matchString, idField);
	}

	public IWorkflowPrivs getPrivs(String ownerID) throws AssetException
	{
		WorkflowPrivs wsl = new WorkflowPrivs();
		IList x = querySQL("SELECT * FROM " + getTableName() + " WHERE " + ownerIDField + "=" + idLiteral(ownerID));
		try
		{
			for(int i = 0; x.moveToRow(3,i+1);i++)
			{
				// A row with roles a,b and flag Y expands into two privileges that share the same
				// function and flag.
				String roles = x.getValue(roleField);
				String[] role = parseList(roles);
				String function = x.getValue(functionField);
				boolean allowed = stringToBoolean(x.getValue(allowedField));
				for (int j = 0; j < role.length; j++)
				{
					WorkflowPriv wp = new WorkflowPriv();
					wp.setRole(role[j]);
					wp.setFunctionID(function);
					wp.setAllowed(allowed);
					wsl.add(wp);
				}
			}
		}
		catch (NoSuchFieldException nse)
		{
			getICS().SetErrno(XcelErrorCode.MISSING_FIELD);
			throw new AssetException(nse.getMessage());
          }
          return wsl;
	}

	// a local parse that handles commas
	private static String[] parseList(String x)
	{
		int j;
		int i = 0;

		// Empty input gives an empty array rather than one empty role.
		if (x.length() == 0)
			return new String[0];

		// The first pass counts pieces as commas plus one, and the second fills the array. Pieces
		// are not trimmed and empty ones are kept: a,,b gives a, an empty piece and b, and a
		// trailing comma adds an empty last piece.
		int count = 0;
		while (true)
		{
			j = x.indexOf(",",i);
			count += 1;
			if (j == -1)
				break;

			i = j + 1;
		}
		String[] rval = new String[count];
		count = 0;
		i = 0;
		while (true)
		{
			j = x.indexOf(",",i);
			if (j == -1)
			{
				rval[count] = x.substring(i);
				break;
			}
			rval[count++] = x.substring(i,j);
			i = j + 1;
		}
		return rval;
	}

	public static boolean stringToBoolean(String x)
	{
		// Only an exact uppercase Y is true, and y, N and empty text are false. Null throws,
		// because equals is called on it.
		if (x.equals("Y"))
			return true;
		return false;
	}

	public static String booleanToString(boolean x)
	{
		return ((x)?"Y":"N");
	}

	public void deleteOwner(String ownerID) throws AssetException
	{
		executeSQL("DELETE FROM " + getTableName() + " WHERE " + ownerIDField + "=" + idLiteral(ownerID));
	}

	public void setPrivs(String ownerID,IWorkflowPrivs sitelist) throws AssetException
	{
		// delete existing privs for this group
		deleteOwner(ownerID);
		// Old rows are deleted before any insert, so an empty privilege set leaves the owner with
		// no rows.
		FTValList list = new FTValList();
		list.setValString("ftcmd","addrows");
		list.setValString("tablename",getTableName());
		int i = 0;
		IWorkflowPriv[] privs = sitelist.getAllPrivs();

		// create store for function + role. we
		// track these separately because some will be t/f
		Hashtable allowedTable = new Hashtable();
		Hashtable disallowedTable = new Hashtable();
		String lk;

		// Groups roles by function id, separately for allowed and denied privileges. For f1
		// allowed to r1 and r2 and denied to r3, allowedTable maps f1 to r1,r2 and disallowedTable
		// maps f1 to r3.
		for (; i < privs.length; i++)
		{
			lk = privs[i].getFunctionID();
			if (privs[i].getAllowed())
				appendRole(allowedTable,lk,privs[i].getRole());
			else
				appendRole(disallowedTable,lk,privs[i].getRole());
		}

		// The row counter restarts and runs on across both tables, so allowed rows take the lower
		// indexes and denied rows follow. Within each table, rows follow Hashtable key order.
		i = 0;
		Enumeration enoom = allowedTable.keys();
		while (enoom.hasMoreElements())
		{
			lk = (String)enoom.nextElement();
			list.setValString(ownerIDField + i,ownerID);
			list.setValString(roleField + i,(String)allowedTable.get(lk));  // retrieve roles concatenated
			list.setValString(functionField + i,lk);
			list.setValString(allowedField + i,booleanToString(true));
			i += 1;
		}
		enoom = disallowedTable.keys();
		while (enoom.hasMoreElements())
		{
			lk = (String)enoom.nextElement();
			list.setValString(ownerIDField + i,ownerID);
			list.setValString(roleField + i,(String)disallowedTable.get(lk));  // retrieve roles concatenated
			list.setValString(functionField + i,lk);
			list.setValString(allowedField + i,booleanToString(false));
			i += 1;
		}

		if (i > 0)
			callCatalogManager(list);
	}

	private static void appendRole(Hashtable ht,String lk,String role)
	{
		// The first role for a function is stored alone, and later ones are appended after a comma
		// in the order given.
		String currentRole = (String)ht.get(lk);
		if (currentRole == null)
			currentRole = role;
		  else
			currentRole = currentRole + "," + role;

		ht.put(lk,currentRole);
	}

	public void deleteFunction(String functionID) throws AssetException
	{
		executeSQL("DELETE FROM " + getTableName() + " WHERE " + functionField + "=" + idLiteral(functionID));
	}

	/**
	 * Null becomes NULL and spaces are trimmed. Ids that are not numeric, or that overflow a long,
	 * raise an AssetException.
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
}
