package com.zalralix.xcelerate.startmenu;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.IProcessList;
import com.zalralix.xcelerate.util.BaseTable;
import com.zalralix.xcelerate.util.XcelErrorCode;
import com.zalralix.xcelerate.util.XcelProperties;

/**
 * Maintains the StartProcessChoice table, one row per pair of start menu owner id and process id.
 */
public class ProcessChoiceManager extends BaseTable
{
	/**
	 * The table name.
	 */
	private final static String PROCESSCHOICETABLE = "StartProcessChoice";
	
	private final static String idField = "id";
	private final static String ownerIDField = "ownerid";
	private final static String processField = "process";
	
	
	/**
	 * Creates a manager for the process choice table using the given ics.
	 */
	public ProcessChoiceManager(ICS ics)
	{
		super(ics, PROCESSCHOICETABLE);
	}

	
	/**
	 * Installable.install method that will install the necessary table and indexes.
	 * @param aclList String containing the aclList to be associated with the table being
	 * created.
	 */
	public void install(String aclList) throws AssetException
	{	
		FTValList valList     = new FTValList();
        		
		// SQL is not cross DB
		String nullDescriptor    = " " + XcelProperties.getRequiredProperty(getICS(), "cc.null");
        String varcharValue      = XcelProperties.getRequiredProperty(getICS(), "cc.varchar");
        String primaryDescriptor = " " + XcelProperties.getRequiredProperty(getICS(), "cc.primary");		
		String notNullDescriptor = " NOT NULL";
										
		valList.setValString("ftcmd", "createtable");
		valList.setValString("aclList", aclList);
		valList.setValString("systable", "obj");
		valList.setValString("tablename", getTableName());
		valList.setValString("uploadDir", "/");
		
		String idValue = "BIGINT";
		
		String pubIdValue = varcharValue + "(32)";
				
		// Columns are numbered from 0 in colnameN/colvalueN pairs; ownerid is a BIGINT and process
		// a varchar of 32, both NOT NULL.
		valList.setValString("colname0", ownerIDField);
		valList.setValString("colvalue0", idValue + notNullDescriptor);

		valList.setValString("colname1", processField);
		valList.setValString("colvalue1", pubIdValue + notNullDescriptor);
		
		callCatalogManager(valList);
		
		// The index needs the table to exist, so this must stay after callCatalogManager. genID
		// gives the index a fresh name, and the unique key lets an owner hold each process only
		// once.
		executeSQL("CREATE UNIQUE INDEX I" + getICS().genID(true) + "" + " ON " + getTableName() + " (" + ownerIDField + "," + processField + ")");
	}
	
		
	/**
	 * This is an implementation of the Installable.deinstall that will do just that, it will
	 * call the Catalog Manager and have the table deleted.
	 */
	public void deinstall() throws AssetException
	{
		FTValList valList     = new FTValList();
		
		valList.setValString("ftcmd", "deletetable");
		valList.setValString("tablename", getTableName());
		callCatalogManager(valList);
	}

	public static String getProcessColumn()
	{
		return processField;
	}
	
	public static String getOwnerColumn()
	{
		return ownerIDField;
	}
	
	/**
	* Given the input owner id, return the list of processes associated with it.
	*/
	public IProcessList getProcesses(String ownerID)
		throws AssetException
	{
		ProcessList wsl = new ProcessList();
		
		// The owner id goes through toIdLiteral, so a non-numeric id raises AssetException before
		// any SQL runs.
		IList x = querySQL("SELECT " + processField + " FROM " + getTableName() + " WHERE " + ownerIDField + "=" + toIdLiteral(ownerID));
		
		//for each row of the results, add the process choice to the list.
		try
		{
			int i = 0;
			// Result rows are numbered from 1; the loop ends when moveToRow reports no further
			// row.
			while (x.moveToRow(3, i+1))
			{
				wsl.addProcessID(x.getValue(processField));
				i++;
			}
			return wsl;
		}
		catch( NoSuchFieldException e )
		{
			// The errno is set on the ICS before throwing, so callers that check errno also see
			// the failure.
			getICS().SetErrno(XcelErrorCode.MISSING_FIELD);
			throw new AssetException(e.getMessage());
		}
	}
	
	/**
	* Deletes all entries in the table that have the input owner id.
	*/
	public void deleteOwner(String ownerID)
		throws AssetException
	{
		executeSQL("DELETE FROM " + getTableName() +
				" WHERE " + ownerIDField + "=" + toIdLiteral(ownerID));
	}
	
	/**
	 * Returns the given id as a numeric SQL literal.
	 */
	private static String toIdLiteral(String id)
		throws AssetException
	{
		try
		{
			// Parsing through long lets only a plain integer reach the SQL text, e.g. "007"
			// becomes "7"; a sign is kept, while spaces, decimals and values beyond the long range
			// are rejected.
			return String.valueOf(Long.parseLong(id));
		}
		catch (NumberFormatException e)
		{
			throw new AssetException("Invalid id: " + id);
		}
	}
	
	
	
	/**
	 * The owner id field and the process field make
	 * up the unique key for this table.
	 * Replaces all process choices of the owner with the ids in the input list.
	 */
	public void setProcesses(String ownerID, IProcessList sitelist)
		throws AssetException
	{
		//delete the existing choices of the owner
		
		deleteOwner(ownerID);

		FTValList valList = new FTValList();
		valList.setValString("ftcmd", "addrows");
		valList.setValString("tablename", getTableName());
		int i = 0;
		
		
		String[] roles = sitelist.getAllProcessIDs();
		
		while (i < roles.length)
		{
			// Row i is sent as ownerid{i} and process{i}, e.g. ownerid0/process0 for the first id.
			// A process id repeated in the list would break the unique index.
			valList.setValString(ownerIDField + i, ownerID);
			valList.setValString(processField +i, roles[i]);
			i++;
		}
		//only when at least one row was added
		if (i > 0)
		{
			callCatalogManager(valList);
		}
	}
	

	

	public IList getStartMenusUsingProcess( String processID )
	throws AssetException
	{
		// Process ids are strings, so they go through quoteSQLString rather than toIdLiteral.
		return querySQL("SELECT " + ownerIDField + " FROM " + getTableName() + " WHERE " + processField + "=" + quoteSQLString(processID));
	}
	
	public void deleteProcess( String processID )
	throws AssetException
	{
		executeSQL( "DELETE FROM " + getTableName() + " WHERE " + processField + "=" + quoteSQLString(processID) );
	}
	
	
	public IList getMatchingProcessChoices(  String id  ) 
	throws AssetException
	{
		return querySQL("SELECT " + processField + " AS process FROM " + getTableName() + " WHERE " + ownerIDField + "=" + toIdLiteral(id) );		
	}	
}
