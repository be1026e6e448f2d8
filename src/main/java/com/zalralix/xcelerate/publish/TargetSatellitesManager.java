/*
 * Stores which satellites belong to each publishing target in a table with an owner id column and
 * a satellite id column. install creates the table through the catalog manager and adds a unique
 * index, and deinstall drops the table. setSatellites replaces an owner's rows by deleting them
 * and then inserting one row per satellite. getSatellites reads them back into a TargetSatellites.
 * Every id written into SQL text passes through toIdLiteral first.
 */
package com.zalralix.xcelerate.publish;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.ISatellites;
import com.zalralix.xcelerate.util.BaseTable;
import com.zalralix.xcelerate.util.XcelErrorCode;
import com.zalralix.xcelerate.util.XcelProperties;

/**
 *   Manages the table that maps publishing targets to their satellites.
 */
public class TargetSatellitesManager extends BaseTable
{
	/**
	 * These names are shared by the table definition, the catalog manager commands and the SQL
	 * built below, and the column names must match the keys used in setSatellites and
	 * getSatellites.
	 */
	private static final String tableName = "PubTarget_Satellites";
	private static final String idField = "id";
	private static final String ownerIDField = "cs_ownerid";
	private static final String satIDField = "cs_satelliteid";
  /**
	 *  Creates a manager for the target satellites table.
	 */
	public TargetSatellitesManager(ICS ics) throws AssetException
	{
		super(ics, TargetSatellitesManager.tableName);
	}

  /**
	 *  Creates the target satellites table and its unique index.
	 *
	 *  @param aclList the ACL list for the table
	 */
	public void install(String aclList) throws AssetException
	{
		FTValList props = new FTValList();
		ICS ics = this.getICS();
		String nullString = XcelProperties.getRequiredProperty(ics, "cc.null");
		String vcNN = " " + nullString;
		String intNN = " NOT NULL";
		String vc = XcelProperties.getRequiredProperty(ics, "cc.varchar");
		String keyword = XcelProperties.getRequiredProperty(ics, "cc.primary");

    //base table defn
		props.setValString("ftcmd", "createtable"); 
		props.setValString("aclList", aclList);
		props.setValString("systable", "obj");
		props.setValString("tablename", this.getTableName());
		props.setValString("uploadDir", "/");
    //field defns
    
		props.setValString("colname0", TargetSatellitesManager.ownerIDField);
		props.setValString("colvalue0", "BIGINT" + intNN);
		props.setValString("colname1", TargetSatellitesManager.satIDField);
		props.setValString("colvalue1", "BIGINT" + intNN);
    
    this.callCatalogManager(props); 

    // The unique index on (owner, satellite) lets each pair be stored only once, and the generated
    // id gives the index its own name.
    this.executeSQL("CREATE UNIQUE INDEX I" + ics.genID(true) + " ON " + this.getTableName() + " (" + TargetSatellitesManager.ownerIDField + "," + TargetSatellitesManager.satIDField + ")");
	}

  /**
   *  Remove the database part of publishing targets
	 */
	public void deinstall() throws AssetException
	{
		FTValList props = new FTValList();
    AssetException ae = null;
    int errcode = 0;
    
		props.setValString("ftcmd", "deletetable");
		props.setValString("tablename", this.getTableName());
    this.callCatalogManager(props); 

    if(ae != null)
    {
      this.getICS().SetErrno(errcode);
      throw ae;
    }
	}
  
  /**
   *  get the satellites for a given target
	 *
	 */
  public ISatellites getSatellites(String ownerid) throws AssetException
  {
    // The owner id is checked and normalised before it is joined into the SQL, so an invalid id
    // throws AssetException before any query runs.
    IList x = querySQL("SELECT * FROM " + this.getTableName() + " WHERE " + TargetSatellitesManager.ownerIDField + "=" + toIdLiteral(ownerid));
    TargetSatellites rval = new TargetSatellites();
    
    // When no rows match, the result is an empty TargetSatellites rather than null.
    if(! x.hasData())
    {
      return rval;
    }
    try
    {
      // Rows are numbered from 1, so the loop asks for row i+1 and stops at the first row
      // moveToRow cannot reach.
      for(int i=0; x.moveToRow(0x3, i+1); ++i)
      {
        String satid = x.getValue("cs_satelliteid");
        rval.addSatellite(satid);      
      }
    }
    catch (NoSuchFieldException e)
    {
      this.getICS().SetErrno(XcelErrorCode.MISSING_FIELD);
      throw new AssetException(e.getMessage());
    }
    
    return rval;
  }

  /**
   *  set the satellites for a given target
	 *
	 */
  public void setSatellites(String ownerid, ISatellites ts) throws AssetException
  {
    // Existing rows are deleted first, so this call replaces the owner's satellites instead of
    // merging with them.
    deleteOwner(ownerid);
		FTValList props = new FTValList();
		props.setValString("tablename", this.getTableName()); 
		props.setValString("ftcmd", "addrows");

    String[] sats = ts.getSatellites();
    int i=0;
    for( ; i<sats.length; ++i)
    {
      String sat = sats[i];
      // The addrows command takes numbered column keys: two satellites give
      // cs_ownerid0/cs_satelliteid0 and cs_ownerid1/cs_satelliteid1.
      props.setValString("cs_ownerid" + i, ownerid);
      props.setValString("cs_satelliteid" + i, sat);
    }
    
    if(i>0)//might have zero and then we don't want to do this
  		callCatalogManager(props); 
  }

  public void deleteSatellite(String satID) throws AssetException
  {
    executeSQL("DELETE FROM " + this.getTableName() + " WHERE " + TargetSatellitesManager.satIDField + "=" + toIdLiteral(satID));
  }

  public void deleteOwner(String ownerID) throws AssetException
  {
    executeSQL("DELETE FROM " + this.getTableName() + " WHERE " + TargetSatellitesManager.ownerIDField + "=" + toIdLiteral(ownerID));
  }

  /**
   * Parses the id as a long and prints it back, so " 042 " becomes "42". Null, non-numeric or
   * out-of-range text throws AssetException, so only a plain decimal number reaches the SQL that
   * callers build.
   */
  private static String toIdLiteral(String id) throws AssetException
  {
    if (id == null)
      throw new AssetException("Invalid id: null");
    try
    {
      return Long.toString(Long.parseLong(id.trim()));
    }
    catch (NumberFormatException e)
    {
      throw new AssetException("Invalid id: " + id);
    }
  }
}
