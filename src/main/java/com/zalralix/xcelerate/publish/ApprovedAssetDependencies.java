/*
 * Maintains the ApprovedAssetDeps table, where each row links an owner id and a target id to one
 * asset it depends on. Each row also records that asset's type, version, dependency type, mode and
 * date, plus two one-letter T/F flags, currentdep and lastpub. install creates the table through
 * the catalog manager and adds four indexes, and deinstall deletes it. New rows enter with
 * currentdep T and lastpub F, markDependenciesAsPublished promotes current rows to lastpub T, and
 * forgetPublishedDeps and removeNew clear one flag or delete the row when the other flag is
 * already false. The query methods select rows by owner, target or asset id plus these flags, and
 * the remove methods delete rows by owner.
 */
package com.zalralix.xcelerate.publish;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.IApprovalDependencies;
import com.zalralix.xcelerate.interfaces.IApprovalDependency;
import com.zalralix.xcelerate.util.BaseTable;
import com.zalralix.xcelerate.util.XcelErrorCode;
import com.zalralix.xcelerate.util.XcelProperties;

import java.util.Enumeration;

/**
 * Holds no state of its own beyond what BaseTable keeps. Every statement is built by concatenating
 * ids, column names and caller-supplied clauses into SQL text, and row writes go to
 * callCatalogManager as FTValList entries numbered from 0.
 */
public class ApprovedAssetDependencies extends BaseTable { 
	
	/**
	 * Passed to the BaseTable constructor; every method reads it back through getTableName().
	 */
	private static final String AADTABLENAME = "ApprovedAssetDeps";
	private static final String idField = "id";
	private static final String ownerIDField = "ownerid";
	private static final String targetIDField = "targetid";
	private static final String assetTypeField = "assettype";
	private static final String assetIDField = "assetid";
	private static final String assetVersionField = "assetversion";
	private static final String assetDepTypeField = "assetdeptype";
	private static final String assetUpdatedDateField = "assetdate";
	
	/**
	 * The lastpub and currentdep columns hold "T" or "F" as written by booleanToString, and
	 * depmode holds the letters from modeToString.
	 */
	private static final String lastPubField = "lastpub";
	private static final String currentDepField = "currentdep";
	private static final String modeField = "depmode";
	
	/**
	 * Largest number of asset ids placed in one DELETE ... IN (...) statement by noteDeleteAssets.
	 */
	private static final int MAX_DELETE = 200;
	
    public ApprovedAssetDependencies(ICS ics) {
        super(ics,AADTABLENAME);
    }
    
    public static String getIDColumn() {
    	return idField;
    }
    
    public static String getOwnerIDColumn() {
    	return ownerIDField;
    }
    
    public static String getTargetIDColumn() {
    	return targetIDField;
    }
    
    public static String getAssetTypeColumn() {
    	return assetTypeField;
    }
    
    public static String getAssetIDColumn() {
    	return assetIDField;
    }
    
    public static String getAssetVersionColumn() {
    	return assetVersionField;
    }
    
    public static String getAssetDateColumn() {
		return assetUpdatedDateField;
	}
    
    public static String getDepTypeColumn() {
    	return assetDepTypeField;
    }

    public static String getLastPubColumn() {
    	return lastPubField;
    }
    
    public static String getCurrentDepColumn() {
    	return currentDepField;
    }
    
    public static String getModeColumn() {
    	return modeField;
    }
    
    /**
     * Creates the table in one createtable call, then adds four indexes with separate SQL
     * statements, so the table must exist before the indexes are built. Column type keywords come
     * from the cc.* properties, so the DDL follows whatever those properties hold. A missing
     * required property raises its error before any table is created.
     */
    public void install(String aclList) throws AssetException {
    	String nullValue, varcharValue, charValue, datetime;
    	String typeType, idType, versionType, assetdepType;
    	String modeType, booleanType;
    	
  		nullValue = XcelProperties.getRequiredProperty(getICS(),"cc.null");
  		varcharValue = XcelProperties.getRequiredProperty(getICS(),"cc.varchar");
  		charValue    = XcelProperties.getRequiredProperty(getICS(),"cc.char");
  		// only checked for presence, the value is not used
  		XcelProperties.getRequiredProperty(getICS(),"cc.primary");
  		// Unlike the other type properties, this one is read with getProperty, so its absence is
  		// not reported here.
  		datetime     = XcelProperties.getProperty(getICS(),"cc.datetime");
  		
  		// assetversion and assetdate are the only columns built with isNull. They match the two
  		// values that addNewAssetDependencies leaves out when they are null.
  		String isNull = " "+nullValue;
  		String isNotNull = " NOT NULL";
  		
    	// The id column that other methods read and filter on is not among the colnameN/colvalueN
    	// slots below.
    	FTValList list = new FTValList();
    	list.setValString("ftcmd","createtable");
    	list.setValString("aclList",aclList);
    	list.setValString("systable","obj");
    	list.setValString("tablename", getTableName());
    	list.setValString("uploadDir", "/");
    	
        typeType = varcharValue+"(32)";
        idType = "BIGINT";
        versionType = "BIGINT";
        assetdepType = charValue+"(1)";
        booleanType = charValue+"(1)";
        modeType = charValue+"(1)";

    	// Column slots are numbered 0 through 9, and each colnameN is paired with the colvalueN
    	// that carries its type and nullability.
    	list.setValString("colname0",getOwnerIDColumn());
    	list.setValString("colvalue0",idType+ isNotNull);

    	list.setValString("colname1",getAssetTypeColumn());
    	list.setValString("colvalue1",typeType+ isNotNull);
    	
    	list.setValString("colname2",getAssetIDColumn());
    	list.setValString("colvalue2",idType+ isNotNull);

    	list.setValString("colname3",getAssetVersionColumn());
    	list.setValString("colvalue3",versionType+ isNull);
    	
    	list.setValString("colname4",getDepTypeColumn());
    	list.setValString("colvalue4",assetdepType+ isNotNull);
    	
    	list.setValString("colname5",getAssetDateColumn());
    	list.setValString("colvalue5",datetime+ isNull);

    	
    	list.setValString("colname6",getLastPubColumn());
    	list.setValString("colvalue6",booleanType+ isNotNull);

        // modeType indicates whether this is a template-based dep relationship
    	list.setValString("colname7",getModeColumn());
    	list.setValString("colvalue7",modeType+ isNotNull);

    	list.setValString("colname8",getCurrentDepColumn());
    	list.setValString("colvalue8",booleanType+ isNotNull);

    	list.setValString("colname9",getTargetIDColumn());
    	list.setValString("colvalue9",idType+ isNotNull);

		callCatalogManager(list);
		
		executeSQL("CREATE INDEX I"+getICS().genID(true)+" ON "+getTableName()
				+" ("+getOwnerIDColumn()+","+getCurrentDepColumn()+")");
		// Covers queries by target and asset id, such as getAllParents and getAllOldParents.
		executeSQL("CREATE INDEX I"+getICS().genID(true)+" ON "+getTableName()
				+" ("+getTargetIDColumn()+","+getAssetIDColumn()+")");

         // index with currentdep field
		 executeSQL("CREATE INDEX FW_"+getICS().genID(true)+" ON "+getTableName()
						+" ("+getTargetIDColumn()+","+getAssetIDColumn()+","+getCurrentDepColumn()+")");
                                                                                                                                                       
         // index with ownerid field
		 executeSQL("CREATE INDEX FW_"+getICS().genID(true)+" ON "+getTableName()
						+" ("+getOwnerIDColumn()+","+getLastPubColumn()+")");


		
    }
    
    /**
     * Only the table name is sent. No index is dropped explicitly here.
     */
    public void deinstall() throws AssetException {
    	FTValList list;

    	list = new FTValList();
    	list.setValString("ftcmd","deletetable");
    	list.setValString("tablename", getTableName());
		
		callCatalogManager(list);
    }
    
	/**
	 * Deletes every dependency row whose ownerid equals joinColumn in jointable and that also
	 * meets matchClause. It passes the id select and the id column name to deleteSQL. matchClause
	 * is inserted unchanged, so it must be valid SQL over both tables.
	 */
	public void deleteRows(String jointable, String joinColumn, String matchClause) throws AssetException {	
		deleteSQL("SELECT "+getTableName()+"."+idField+" FROM "
				+jointable+","+getTableName()
				+" WHERE "+joinColumn+"="+getTableName()+"."+getOwnerIDColumn()
				+" AND "+matchClause, idField);
	}
	
	/**
	 * Deletes all rows whose assetid is in assetIDs, in batches of at most MAX_DELETE ids. With
	 * 450 ids it issues three DELETEs of 200, 200 and 50 ids. An empty array issues none.
	 * assetType is not used in the SQL.
	 */
	public void noteDeleteAssets(String assetType, Long[] assetIDs) throws AssetException {
		int i = 0;
		int currCount = 0;
		StringBuffer sb = new StringBuffer();
		while (i<assetIDs.length) {
			// Flushes only when the next id would be the 201st, so each batch holds exactly
			// MAX_DELETE ids before the buffer and count restart.
			if (currCount == MAX_DELETE) {
				deleteRows(sb.toString());
				currCount = 0;
				sb = new StringBuffer();
			}
			
			// Separates ids with commas, producing text such as 12,15,40 for the IN list.
			if (currCount>0) sb.append(",");
			sb.append(assetIDs[i++]);
			currCount++;
		}
		// Sends the final partial batch; it is skipped when the ids ran out on an exact multiple
		// of MAX_DELETE.
		if (currCount > 0) deleteRows(sb.toString());
	}
	
	/**
	 * whereClause is the comma-separated id list, not a full condition. It is wrapped as assetid
	 * IN (...).
	 */
	protected void deleteRows(String whereClause) throws AssetException {
		executeSQL("DELETE FROM "+getTableName()
				+" WHERE "+getAssetIDColumn()+" IN ("+whereClause+")");
	}

    /**
     * Marks the dependencies as being published before.
     */
   public void markDependenciesAsPublished(Long ownerID) throws AssetException {

    	// Reads all rows of the owner and decides per row in Java. Rows with both flags T, or both
    	// flags F, are left unchanged.
    	IList myRows = querySQL("SELECT * FROM "+getTableName()
                    +" WHERE "+getOwnerIDColumn()+"="+ownerID);


	// Two batched commands are collected, each keyed id0, id1, and so on. They are sent only after
	// the loop, so a missing field aborts before any row is changed.
	FTValList deleteList = new FTValList();
    	deleteList.setValString("ftcmd","deleterows");
    	deleteList.setValString("tablename",getTableName());

    	FTValList updateList = new FTValList();
    	updateList.setValString("ftcmd","updaterows");
    	updateList.setValString("tablename",getTableName());

    	int deleteCount = 0;
    	int updateCount = 0;

      try {
        // Visits rows by 1-based index until moveToRow reports no such row.
        for (int i = 0; myRows.moveToRow(3,i+1); ++i ) {
    	    String id = myRows.getValue(idField);
    	    boolean isCurrent = stringToBoolean(myRows.getValue(currentDepField));
    	    boolean isLast = stringToBoolean(myRows.getValue(lastPubField));

    	    // A dependency that is current but not yet published becomes published. For example,
    	    // the first such row yields id0 and lastpub0=T in the update list.
    	    if (isCurrent && !isLast) {

    	    	updateList.setValString("id"+updateCount,id);
    	    	updateList.setValString("lastpub"+updateCount,booleanToString(true));
    	    	
    	    	++updateCount;
    	    } else if (!isCurrent && isLast) {
    	    	deleteList.setValString("id"+deleteCount, id);
    	    	++deleteCount;	
    	    }
    	    
	};
       } catch (NoSuchFieldException nsfe) {
    	 // Sets the MISSING_FIELD error number on ICS before converting the missing-field error
    	 // into an AssetException.
    	 getICS().SetErrno(XcelErrorCode.MISSING_FIELD);
       	throw new AssetException (nsfe.getMessage());
       }
      
      // Each row lands in at most one of the two lists, so sending updates before deletes does not
      // change the outcome.
      if (updateCount > 0) callCatalogManager(updateList);
      if (deleteCount > 0) callCatalogManager(deleteList);
    }
    
    /**
    * Marks the dependencies as being published before.
    */
    public void markDependenciesAsPublished(Long[] ownerIDs) throws AssetException {

    	/*
    	 * Need to build the owner id list.
    	 */
    	StringBuffer sb = new StringBuffer();
    	int i = 0;
    	for ( i = 0; i < ownerIDs.length; i ++ )
    	    {
    	      if( i > 0)
    		sb.append(",");
    	      // Builds the comma-separated owner list for the IN clause. For owners 7 and 9 this
    	      // gives IN (7,9).
    	      sb.append( ownerIDs[i].toString() );
    	    }

    	IList myRows = querySQL("SELECT * FROM "+getTableName()
                    +" WHERE "+getOwnerIDColumn()+" IN ("+sb.toString()+")");

           FTValList deleteList = new FTValList();
    	deleteList.setValString("ftcmd","deleterows");
    	deleteList.setValString("tablename",getTableName());

    	FTValList updateList = new FTValList();
    	updateList.setValString("ftcmd","updaterows");
    	updateList.setValString("tablename",getTableName());

    	int deleteCount = 0;
    	int updateCount = 0;

      try {
           // Applies the same per-row rules as the single-owner version, with one update list and
           // one delete list for all the owners together.
           for ( i = 0; myRows.moveToRow(3,i+1); ++i ) {

    	    String id = myRows.getValue(idField);
    	    boolean isCurrent = stringToBoolean(myRows.getValue(currentDepField));
    	    boolean isLast = stringToBoolean(myRows.getValue(lastPubField));

    	    if (isCurrent && !isLast) {

    	    	updateList.setValString("id"+updateCount,id);
    	    	updateList.setValString("lastpub"+updateCount,booleanToString(true));    	    	 	
    	    	++updateCount;
    	    } else if (!isCurrent && isLast) {
    	    	deleteList.setValString("id"+deleteCount, id);
    	    	++deleteCount;	
    	    }
    	    
	};
       } catch (NoSuchFieldException nsfe) {
    	 getICS().SetErrno(XcelErrorCode.MISSING_FIELD);
       	throw new AssetException (nsfe.getMessage());
       }
      
      if (updateCount > 0) callCatalogManager(updateList);
      if (deleteCount > 0) callCatalogManager(deleteList);
    }

    /**
     * Undoes the published state for every row of a target whose lastpub is T. Current rows are
     * kept with lastpub reset to F. Rows that are no longer current have no flag left, so they are
     * deleted.
     */
    public void forgetPublishedDeps(Long targetID) throws AssetException {

      	// The SQL selects only lastpub T rows, so the loop below only needs to check currentdep.
      	IList x = querySQLRaw("SELECT * FROM "+getTableName()
				      +" WHERE "+getTargetIDColumn()+"="+targetID+" AND "+lastPubField+"="
				      +quoteSQLString(booleanToString(true)));


	FTValList deleteList = new FTValList();
	FTValList updateList = new FTValList();

	int deleteCount = 0;
	int updateCount = 0;
	
	deleteList.setValString("tablename",getTableName());
	deleteList.setValString("ftcmd","deleterows");
	updateList.setValString("tablename",getTableName());
	updateList.setValString("ftcmd","updaterows");

	try {
	    for ( int i = 0; x.moveToRow(3,i+1); ++i ) {

		String rowID = x.getValue(idField);
		boolean isCurrent = stringToBoolean(x.getValue(currentDepField));

		if (isCurrent) {

		    updateList.setValString("id"+updateCount,rowID);
		    updateList.setValString("lastpub"+updateCount,booleanToString(false));
		    ++updateCount;
		} else {
		    deleteList.setValString("id"+deleteCount,rowID);
		    ++deleteCount;
		}
	    };
        } catch (NoSuchFieldException nsfe) {
    	 getICS().SetErrno(XcelErrorCode.MISSING_FIELD);
         throw new AssetException (nsfe.getMessage());
         } finally {
    	 // Releases the raw list in finally once its rows are read, whether or not a field is
    	 // missing.
    	 discardList(x);
    }

	// The row sets are disjoint, so deleting before updating gives the same final table.
	if (deleteCount > 0)   callCatalogManager(deleteList);
        if (updateCount > 0)   callCatalogManager(updateList);

    }

    /**
     * Adds one row per dependency in a single addrows call, using column keys suffixed with the
     * row index, such as ownerid0 and assetid0. Every added row starts with currentdep T and
     * lastpub F. An empty enumeration sends nothing.
     */
    public void addNewAssetDependencies(Long ownerID, Long targetID, IApprovalDependencies dependencies) throws AssetException {
    	    FTValList list = new FTValList();
    	    IApprovalDependency dep;

    	    list.setValString("ftcmd","addrows");
    	    list.setValString("tablename", getTableName());

    	    Enumeration e = dependencies.getDependencies();
    	    int i = 0;
    	    while (e.hasMoreElements())
    	    {
    	    	dep = (IApprovalDependency)e.nextElement();

		list.setValString(getOwnerIDColumn()+i,ownerID.toString());
		list.setValString(getTargetIDColumn()+i,targetID.toString());
    	    	list.setValString(getAssetTypeColumn()+i,dep.getAssetType());
    	    	list.setValString(getAssetIDColumn()+i,dep.getAssetID().toString());
    	    	Integer vers = dep.getAssetVersion();
    	    	// Version and date are written only when present, which fits the two nullable
    	    	// columns created by install.
    	    	if (vers!=null) 
    	    	    list.setValString(getAssetVersionColumn()+i,vers.toString());
    	    	// depTypeToString yields E, G or V for the three known types and null for any
    	    	// other value.
    	    	list.setValString(getDepTypeColumn()+i,depTypeToString(dep.getDepType()));
    	    	list.setValString(getLastPubColumn()+i,booleanToString(false));
    	    	list.setValString(getCurrentDepColumn()+i,booleanToString(true));
    	    	list.setValString(getModeColumn()+i,modeToString(dep.getDepMode()));
			String date = dep.getAssetDate();
    	    	if (date!=null)	
    	    	    list.setValString(getAssetDateColumn()+i, date);

    	    	++i;
    	    }
    	    if (i > 0)
    	    	callCatalogManager(list);
    }
    
    /**
     * Maps each dependency type to its one-letter code, the same letters that stringToDepType
     * reverses.
     */
    public static String depTypeToString(int type)
    {
    	switch (type)
    	{
    	case IApprovalDependency.DEPTYPE_EXISTS: return "E";
    	case IApprovalDependency.DEPTYPE_GREATER: return "G";
    	case IApprovalDependency.DEPTYPE_EXACT: return "V";
    	default: return null;
    	}
    }
    
    /**
     * Returns -1 for any code other than E, G or V. A null argument throws NullPointerException
     * from equals.
     */
    public static int stringToDepType(String dt)
    {
    	if (dt.equals("E")) return IApprovalDependency.DEPTYPE_EXISTS;
    	else if (dt.equals("G")) return IApprovalDependency.DEPTYPE_GREATER;
    	else if (dt.equals("V")) return IApprovalDependency.DEPTYPE_EXACT;
    	else return -1;
    }
    
    /**
     * Encoding used for both flag columns, lastpub and currentdep, and in every flag comparison in
     * the SQL here.
     */
    public static String booleanToString(boolean x)
    {
    	return x ? "T" : "F";
    }

    /**
     * Only "T" yields true. A null argument throws NullPointerException because equals is called
     * on it.
     */
    public static boolean stringToBoolean(String x)
    {
    	if (x.equals("T")) return true;
    	if (x.equals("F")) return false;

	// Unknown values fall back to false instead of throwing
    	return false;
    }

    // Dep mode
    public static String modeToString(int status)
    {
    	// F, T and R mark fundamental, template and reference dependencies. Any other value
    	// returns null.
    	switch (status)
    	{
    	case IApprovalDependency.DEPMODE_FUNDAMENTAL: return "F";
    	case IApprovalDependency.DEPMODE_TEMPLATE: return "T";
    	case IApprovalDependency.DEPMODE_REFERENCE: return "R";
    	default: return null;
    	}
    }
    
    /**
     * Inverse of modeToString; unknown letters return -1.
     */
    public static int stringToMode(String status)
    {
    	if (status.equals("T")) return IApprovalDependency.DEPMODE_TEMPLATE;
    	else if (status.equals("F")) return IApprovalDependency.DEPMODE_FUNDAMENTAL;
    	else if (status.equals("R")) return IApprovalDependency.DEPMODE_REFERENCE;
    	else return -1;
    }

    /**
     * Returns the owner's current dependencies, whatever their lastpub value.
     */
    public IList getNew(Long ownerID) throws AssetException {
    	return querySQL("SELECT * FROM "+getTableName()
    			+" WHERE "+getOwnerIDColumn()+"="+ownerID+" AND "
    			+getCurrentDepColumn()+"="+quoteSQLString(booleanToString(true)));
    }

    // Bulk version for several owners
    public IList getNew(Long[] ownerIDs) throws AssetException {

	// Builds the owner list the same way as markDependenciesAsPublished(Long[]). This bulk form
	// goes through querySQLRaw rather than querySQL.
	StringBuffer sb = new StringBuffer();
	for (int i = 0; i < ownerIDs.length; i ++ ) {
	    if ( i > 0 ) sb.append(",");
	    sb.append(ownerIDs[i].toString() );
	}
	return querySQLRaw("SELECT * FROM "+getTableName()
		+" WHERE "+getOwnerIDColumn()+" IN ("+sb.toString()+")"+" AND "
		+getCurrentDepColumn()+"="+quoteSQLString(booleanToString(true)));
    }

    /*Returns the new dependencies based on the associated template */
    public IList getNewTemplate(Long ownerID) throws AssetException {

	// Same as getNew but also restricted to rows whose mode is T, the template mode.
	return querySQL("SELECT * FROM "+getTableName()
			+" WHERE "+getOwnerIDColumn()+"="+ownerID
			+" AND "+getCurrentDepColumn()+"="+quoteSQLString(booleanToString(true))
			+" AND "+getModeColumn()+"="+quoteSQLString(modeToString(IApprovalDependency.DEPMODE_TEMPLATE)));
    }

    /**
     * Returns the owner's rows marked as last published, whatever their currentdep value.
     */
    public IList getOld(Long ownerID) throws AssetException {	
    	return querySQL("SELECT * FROM "+getTableName()
    			+" WHERE "+getOwnerIDColumn()+"="+ownerID
    			+" AND "+getLastPubColumn()+"="+quoteSQLString(booleanToString(true)));
    }
    
    // Bulk version for several owners
    public IList getOld(Long[] ownerIDs) throws AssetException {
	StringBuffer sb = new StringBuffer();
	for (int i = 0; i < ownerIDs.length; i ++ ) {
	    if ( i > 0 ) sb.append(",");
	    sb.append(ownerIDs[i].toString() );
	}

	return querySQLRaw("SELECT * FROM "+getTableName()
		+" WHERE "+getOwnerIDColumn()+" IN ("+sb.toString()+")"
		+" AND "+getLastPubColumn()+"="+quoteSQLString(booleanToString(true)));
    }
    
    /**
     * Matches rows by target and asset id only; assetType does not enter the SQL. A row qualifies
     * if it is current, last published, or both.
     */
    public IList getAllParents(Long targetID, String assetType, Long assetID) throws AssetException {
    	return querySQL("SELECT * FROM "+getTableName()
    			+" WHERE "+getTargetIDColumn()+"="+targetID+" AND "+getAssetIDColumn()+"="+assetID+" AND ("
    			+getLastPubColumn()+"="+quoteSQLString(booleanToString(true))
    			+" OR "+getCurrentDepColumn()+"="+quoteSQLString(booleanToString(true)) 
    			+")");
    }
    
    /**
     * Last-published rows that depend on the given asset for this target.
     */
    public IList getAllOldParents(Long targetID, String assetType, Long assetID) throws AssetException {
    	return querySQL("SELECT * FROM "+getTableName()
    			+" WHERE "+getTargetIDColumn()+"="+targetID+" AND "+getAssetIDColumn()+"="+assetID
    			+" AND "+getLastPubColumn()+"="+quoteSQLString(booleanToString(true)));
    }

// Bulk version, returns all relationships for the given asset ids
    public IList getAllOldParents(Long targetID, String[] assetType, Long[] assetID) throws AssetException {
        StringBuffer sb = new StringBuffer();
	for (int i = 0; i < assetID.length; i ++ ) {
	    if ( i > 0 ) sb.append(",");
	    sb.append(assetID[i].toString() );
	}
    	// Same filter as the single-asset form with an IN list of asset ids. The assetType array
    	// is not used.
    	return querySQLRaw("SELECT * FROM "+getTableName()
    			+" WHERE "+getTargetIDColumn()+"="+targetID+" AND "+getAssetIDColumn()+" IN ("+sb.toString()+")"
    			+" AND "+getLastPubColumn()+"="+quoteSQLString(booleanToString(true)));
    }
    
    public IList getAllNewParents(Long targetID, String assetType, Long assetID) throws AssetException{
    	return querySQL("SELECT * FROM "+getTableName()
    			+" WHERE "+getTargetIDColumn()+"="+targetID+" AND "+getAssetIDColumn()+"="+assetID+" AND "+getCurrentDepColumn()+"="+quoteSQLString(booleanToString(true)));
    }

 // Bulk version, returns all relationships for the given asset ids
    public IList getAllNewParents(Long targetID, String[] assetType, Long[] assetID) throws AssetException{
    	StringBuffer sb = new StringBuffer();
	for (int i = 0; i < assetID.length; i ++ ) {
	    if ( i > 0 ) sb.append(",");
	    sb.append(assetID[i].toString() );
	}
    	// Current rows for this target that depend on any of the listed asset ids.
    	return querySQLRaw("SELECT * FROM "+getTableName()
    			+" WHERE "+getTargetIDColumn()+"="+targetID+" AND "+getAssetIDColumn()+" IN ("+sb.toString()+")"+" AND "+getCurrentDepColumn()+"="+quoteSQLString(booleanToString(true)));
    }
    
    
    /**
     * Withdraws the owner's current dependencies through deleteNew, which keeps rows that are
     * still needed for their last-published state.
     */
    public void removeNew(Long ownerID) throws AssetException {
    	IList myDeps = getNew(ownerID);
    	deleteNew(myDeps); 
    }
    
    /**
     * Expects rows that carry the lastpub and id columns, as returned by getNew and
     * getNewTemplate.
     */
    private void deleteNew(IList myDeps) throws AssetException
    {
	int deleteCount = 0;
	int updateCount = 0;
	
    	FTValList deleteList = new FTValList();
    	FTValList updateList = new FTValList();

    	deleteList.setValString("ftcmd","deleterows");
    	deleteList.setValString("tablename",getTableName());

	updateList.setValString("ftcmd", "updaterows");
	updateList.setValString("tablename", getTableName());

    	try {
    	    for (int i=0; myDeps.moveToRow(3,i+1); i++) {
    		// Look at lastpub field to see if the item should be removed
		// from the deps table or set to currentdep = false
    		boolean lastDep = stringToBoolean(myDeps.getValue(getLastPubColumn()));
    		String myID = myDeps.getValue(getIDColumn());

    		// A current row that was also published is kept with currentdep F, so getOld still
    		// finds it. A row that was never published has no flag left and is deleted.
    		if (lastDep) {
		    updateList.setValString("id"+updateCount,myID);
		    updateList.setValString("currentdep"+updateCount,booleanToString(false));
		    ++updateCount;
		} else {
		    deleteList.setValString("id"+deleteCount,myID);
		    ++deleteCount;
    		}
    	    }
    	} catch (NoSuchFieldException nsfe) {
    	    getICS().SetErrno(XcelErrorCode.MISSING_FIELD);
            throw new AssetException (nsfe.getMessage());
        }

    	// A missing field throws before either command is sent, so the table stays unchanged in
    	// that case.
    	if (deleteCount != 0)
    	    callCatalogManager(deleteList);

	if (updateCount != 0)
	    callCatalogManager(updateList);
    }


    public void removeNewTemplate(Long ownerID) throws AssetException {
    	IList myDeps = getNewTemplate(ownerID);
	deleteNew(myDeps);
    }

    /**
     * Deletes all rows of the owner regardless of flags, through deleteSQL with an id select.
     */
    public void remove(Long ownerID) throws AssetException{
	String mySQL = "SELECT "+idField+" FROM "+getTableName()
			+" WHERE "+getOwnerIDColumn()+"="+ownerID;
	deleteSQL(mySQL, idField);
    }
    
    /* Collects the dependency row ids of all owners and deletes them in one call. */
    public void remove(IList owners) throws AssetException, NoSuchFieldException {
    	// Returns without any query or catalog call when the owner list has no rows.
    	if (!owners.hasData()) return;
    	
    	int i=0;
    	FTValList list = new FTValList();
    	list.setValString("ftcmd","deleterows");
    	list.setValString("tablename", getTableName());
    	// Sets this option to yes on the deleterows command. None of the other deleterows lists in
    	// this class set it.
    	list.setValString("Delete uploaded file(s)","yes");

    	// Runs one id query per owner, reading the owner id from each row's id column.
    	for (int j=0;owners.moveToRow(3,j+1);j++) {
	    String mySQL = "SELECT "+ApprovedAssetDependencies.getIDColumn()+" FROM "+getTableName()
		+" WHERE "+ApprovedAssetDependencies.getOwnerIDColumn()+"="+owners.getValue("id");
	    
	    IList x = querySQL(mySQL);
	    		for (int k=0;x.moveToRow(3,k+1);k++)
	    		{
	    			// The counter i continues across owners, so all ids form a single numbered
	    			// list. For example, two ids for the first owner and one for the second become
	    			// id0, id1 and id2.
	    			list.setValString(ApprovedAssetDependencies.getIDColumn()+i, x.getValue(ApprovedAssetDependencies.getIDColumn()));
	    			i++;
	    		}
	    	}
	    
	    	if (i > 0)
    		callCatalogManager(list);
	}
    
    /* remove the asset dependency has the join table and criteria */
    public void remove(String joinTableName,
			String    joinColumnName,
			String    tableCriteria) throws AssetException
    {
    	// The id is aliased to its bare name so deleteSQL can read it by getIDColumn(). A null
    	// tableCriteria drops the extra AND condition.
    	String mySQL = "SELECT "+getTableName()+"."+getIDColumn()
							+" AS "+getIDColumn()
							+" FROM "+getTableName()+","+joinTableName
							+" WHERE "+getTableName()+"."+getOwnerIDColumn()+"="+joinTableName+"."+joinColumnName
							+(tableCriteria!=null ? " AND "+tableCriteria : "");
    	deleteSQL(mySQL,getIDColumn());
    }
    
    /**
     * query must be a complete SELECT returning owner ids, because it is placed inside ownerid IN
     * (...).
     */
    public void remove(String query) throws AssetException {
	deleteSQL("SELECT "+idField+" FROM "+getTableName()
		+" WHERE "+getOwnerIDColumn()+" IN ("+query+")", idField);
    }

    /**
     * Builds the same SQL as getNew(Long).
     */
    public IList getNewRows(Long ownerID) throws AssetException {
    	return querySQL("SELECT * FROM "+getTableName()
    			+" WHERE "+getOwnerIDColumn()+"="+ownerID+" AND "
    			+getCurrentDepColumn()+"="+quoteSQLString(booleanToString(true)));
    }
    
    /* -----------------------------------------------------------------------*/
    /* get all the dependency has the newly created asset                     */
    /* -----------------------------------------------------------------------*/
    public IList getNewRows(Long ownerID,Long assetID) throws AssetException {
    	// A null assetID returns all current rows of the owner. Otherwise rows that depend on that
    	// asset id are excluded.
    	if (assetID==null)
	    return querySQL("SELECT * FROM "+getTableName()
		    +" WHERE "+getOwnerIDColumn()+"="+ownerID+" AND "
		    +getCurrentDepColumn()+"="+quoteSQLString(booleanToString(true)));

    	else {
	    return querySQL("SELECT * FROM "+getTableName()
		    +" WHERE "+getOwnerIDColumn()+"="+ownerID
		    +" AND "+getCurrentDepColumn()+"="+quoteSQLString(booleanToString(true))
		    +" AND "+getAssetIDColumn()+"<>"+assetID.toString());
        }
    }

    public IList findRows(Long ownerID) throws  AssetException {
    	return querySQL("SELECT * FROM "+getTableName()
    			+" WHERE "+getOwnerIDColumn()+"="+ownerID);
    }

    /**
     * Joins the owner table to this one on joinColumnName = ownerid and returns the join table's
     * targetColumnName with every dependency column. Each column is aliased to its bare name so
     * callers can read it without a table prefix. Only rows for the given asset id qualify, and
     * assetType is not used.
     */
    public IList findRows(String joinTableName,
			    String    joinColumnName,
			    String    targetColumnName,
			    String    tableCriteria,
			    String    assetType,
			    Long      assetID) throws AssetException
    {
    	String myTable = getTableName();
    	
    	return querySQL("SELECT "+joinTableName+"."+targetColumnName+" AS "+targetColumnName
    			+","+myTable+"."+getIDColumn()+" AS "+getIDColumn()
    			+","+myTable+"."+getOwnerIDColumn()+" AS "+getOwnerIDColumn()
    			+","+myTable+"."+getAssetTypeColumn()+" AS "+getAssetTypeColumn()
    			+","+myTable+"."+getAssetIDColumn()+" AS "+getAssetIDColumn()
    			+","+myTable+"."+getAssetVersionColumn()+" AS "+getAssetVersionColumn()
    			+","+myTable+"."+getDepTypeColumn()+" AS "+getDepTypeColumn()
    			+","+myTable+"."+getAssetDateColumn()+" AS "+getAssetDateColumn()
    			+","+myTable+"."+getLastPubColumn()+" AS "+getLastPubColumn()
    			+","+myTable+"."+getCurrentDepColumn()+" AS "+getCurrentDepColumn()
    			+","+myTable+"."+getModeColumn()+" AS "+getModeColumn()
    			+" FROM "+joinTableName+","
    			+myTable
    			+" WHERE "+joinTableName+"."+joinColumnName+"="+myTable+"."+getOwnerIDColumn()
    			+(tableCriteria==null ? "" : " AND "+tableCriteria)
    			+" AND "+myTable+"."+getAssetIDColumn()+"="+assetID,
    			joinTableName);
    }

    /**
     * Filters on asset id only; assetType does not enter the SQL.
     */
    public IList findRows(String assetType, Long assetID) throws AssetException {
    	return querySQL("SELECT * FROM "+getTableName()
    			+" WHERE "+getAssetIDColumn()+"="+assetID);
    }
    
    /* -----------------------------------------------------------------------
       Delete dependencies by target id
       ----------------------------------------------------------------------- */
    public void  clearTarget( Long     targetId ) throws AssetException 
    {
    	// Removes all rows for the target, whatever their flags, in one SQL statement rather than
    	// through the catalog manager.
    	executeSQL("delete from "+getTableName()+" where "+getTargetIDColumn()+"="+targetId, getTableName());
    }
    
}
