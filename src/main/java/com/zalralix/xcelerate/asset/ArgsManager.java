package com.zalralix.xcelerate.asset;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.framework.interfaces.IAbstractBase;
import com.zalralix.framework.objects.AbstractObject;
import com.zalralix.framework.objects.ColumnConstraint;
import com.zalralix.framework.objects.ColumnDefinition;

import java.sql.Types;
import java.util.Enumeration;
import java.util.Vector;

public class ArgsManager {
	private String argsTable = null;

	//ICS object 
	private ICS ics = null;
	
	private static final String OWNERID = "ownerid";
	private static final String ARGUMENT = "argument";
	private static final String VALUE = "value";

	public ArgsManager(String primaryTableName) {
		// For example, the primary table "Article" gives "Article_Args".
		argsTable = primaryTableName + "_Args";
	}
	
	/**
	 * Must be called before any other method, because every database call uses this context.
	 */
	public void SetICS(ICS context) {
		ics = context;
	}

	private static final AssetColDef ArgsTable_Def[] =
		{
		 new AssetColDef(OWNERID, Types.BIGINT, -1, true, false),
		 new AssetColDef(ARGUMENT, Types.VARCHAR, 255, true, false),
		 new AssetColDef(VALUE, Types.VARCHAR, 255, false, false) // value may be null
		};

	/**
	 * Create the objects that this asset depends on, for asset table installations.
	 */
	public void install(Vector schema, String uploadDir, String aclList, boolean bTrack) throws AssetException {
		// create argument table
		schema.removeAllElements();

		// Not Null
		Vector cc_NotNull = new Vector(2);
		cc_NotNull.addElement(new ColumnConstraint(ics, 2));

		ColumnDefinition coldef = null;
		for (int i = 0; i < ArgsTable_Def.length; i++) {
			// Only the value column is nullable. The owner id and argument name columns are not
			// null.
			if (ArgsTable_Def[i].getName().equals(VALUE)) {
				coldef = ArgsTable_Def[i].makeColDef(ics);
			} else {
				coldef = ArgsTable_Def[i].makeColDef(ics, cc_NotNull);
			}
			schema.addElement(coldef);
		}
		
		int status = AbstractObject.Install(ics, schema, uploadDir, aclList, bTrack, argsTable);
		if (status != 0) {
			throw new AssetException("Error " + status + " creating table: " + argsTable);
		}
	}

	public void deinstall() throws AssetException {
		int status = AbstractObject.Deinstall(ics, argsTable);
		if (status != 0) {
			throw new AssetException("Error " + status + " deinstalling table: " + argsTable);
		}

	}
	
	/** 
	 * Execute a delete statement against the args Table
	 */
	public void delete(String ownerid) throws AssetException {
		if (ownerid == null) {
			throw new AssetException("ownerid is null !");
		}

		String where1 = OWNERID + "=" + numericValue(ownerid);
		String sqlStmt = "delete from " + argsTable + " where " + where1;
		StringBuffer sError = new StringBuffer();
		IList temp = ics.SQL(argsTable, sqlStmt, null, -1, false, sError);
		int returnVal = 0;
		if (temp == null) {
			// -502: no rows found
			if ((returnVal = ics.GetErrno()) != -502) {
				ics.LogMsg(sError.toString());
				ics.LogMsg("Error: " + returnVal + " deleting rows from " + argsTable);
				throw new AssetException("Error: " + returnVal + " deleting rows from " + argsTable);
			}
		} else {
			// Flushes the result list and unregisters it so that it is not left registered under
			// its name.
			temp.flush();
			ics.RegisterList(temp.getName(), null);
		}
	}

	/** 
	 * Get the Args Data from the AssetName_Args table for the given ownerid
	 */
	public FTValList GetArgsData(String ownerid) {
		FTValList args = null;

		// Query for criteria ownerid
		FTValList input = new FTValList();

		input.setValString(OWNERID, ownerid);

		IList myList = AbstractObject.List(ics, input, null, argsTable);

		// Returns null when the list call finds nothing. Otherwise each row's argument name maps
		// to its value.
		if (myList != null) {
			// We found one
			args = new FTValList();

			try {
				int i = 0;
				while (i < myList.numRows()) {
					String argument = myList.getValue(ARGUMENT);
					String value = myList.getValue(VALUE);

					args.setValString(argument, value);

					// Get next one
					i++;
					myList.moveToRow(1, 0);
				}
			} catch (NoSuchFieldException e) {
				// this will never be the case because we know the columns
			}
			myList.flush();
			ics.RegisterList(myList.getName(), null);
		}
		return args;
	}

	/**
	 * Save the passed in arguments for the owner and delete any others it has
	 */
	public void save(String ownerid, FTValList input) throws AssetException {
		// A null input changes nothing, whereas an empty list falls through and deletes all of the
		// owner's arguments.
		if (input == null) {
			return;
		}
		int returnVal = 0;

		Enumeration enumeration = input.keys();
		StringBuffer keyList = new StringBuffer();

		FTValList columnList = new FTValList();

		while (enumeration.hasMoreElements()) {
			String argument = (String) enumeration.nextElement();

			keyList.append(argument);
			if (enumeration.hasMoreElements()) {
				keyList.append(",");
			}

			// query on the ownerid and arg
			columnList.removeAll();
			columnList.setValString(OWNERID, ownerid);
			columnList.setValString(ARGUMENT, argument);

			// insert the data
			AbstractObject obj = new AbstractObject(argsTable);
			IAbstractBase handle = obj;
			// A non-zero result means no row exists for this owner and argument, so the key fields
			// are set before saving as a new row.
			returnVal = obj.Read(ics, columnList);

			if (returnVal != 0) {
				// set the owner and arg ids if nothing was read
				handle.Set(OWNERID, ownerid);
				handle.Set(ARGUMENT, argument);
			}

			// set the value passed in
			handle.Set(VALUE, input.getValString(argument));

			returnVal = handle.Save(ics);

			if (returnVal != 0) {
				ics.LogMsg("Error:" + returnVal + "  saving AbstractObject instance for " + argsTable);
				throw new AssetException("Error:" + returnVal + " saving AbstractObject instance for " + argsTable);
			}
		}

		// query for any arguments not in the passed in list
		String where1 = "";
		// With no keys there is no NOT IN clause, and the delete removes every argument of the
		// owner.
		if (keyList.toString().compareTo("") != 0) {
			// Arguments not passed in are deleted, which leaves the table holding exactly the
			// saved set.
			where1 = ics.SQLExp(argsTable, "IN", "NOT IN", keyList.toString(), ARGUMENT);
			where1 = where1 + "AND ";
		}
		String where2 = OWNERID + "=" + numericValue(ownerid);
		String sqlStmt = "delete from " + argsTable + " where " + where1 + where2;
		StringBuffer sError = new StringBuffer();

		IList temp = ics.SQL(argsTable, sqlStmt, null, -1, false, sError);
		if (temp == null) {
			// -502: no rows found
			if ((returnVal = ics.GetErrno()) != -502) {
				ics.LogMsg(sError.toString());
				ics.LogMsg("Error: " + returnVal + " deleting rows from " + argsTable);
				throw new AssetException("Error: " + returnVal + " deleting rows from " + argsTable);
			}
		} else {
			temp.flush();
			ics.RegisterList(temp.getName(), null);
		}
	}

	/**
	 * Returns the numeric form of an owner id for use in a SQL statement.
	 */
	private static String numericValue(String value) throws AssetException {
		try {
			// Surrounding spaces are trimmed. A null or non-numeric owner id raises
			// AssetException.
			return String.valueOf(Long.parseLong(value.trim()));
		} catch (RuntimeException e) {
			throw new AssetException("Invalid ownerid: " + value);
		}
	}

}
