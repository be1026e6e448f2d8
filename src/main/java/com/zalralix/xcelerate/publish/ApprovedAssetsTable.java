/*
 * Stores and queries the approval record that ties each asset to each publishing target, one row
 * per target and asset, in the ApprovedAssets table. install and deinstall create and drop the
 * table through the catalog manager, and the update methods write approval state, lock and void
 * flags, reasons and the last-published version and date. Most methods send the catalog manager an
 * FTValList. Multi-row commands (addrows, updaterows2, deleterows) append a 0-based row index to
 * each column key. Others run SQL built from the column constants. Every state, reason and flag is
 * stored as one letter, converted by the static helpers at the end, and the constructor's username
 * is stamped into changedby on inserts and updates.
 */
package com.zalralix.xcelerate.publish;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.ralbevex.cs.core.db.Util;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.util.BaseTable;
import com.zalralix.xcelerate.util.XcelErrorCode;
import com.zalralix.xcelerate.util.XcelProperties;

import java.util.Date;
import java.util.Enumeration;

/**
 * The column-name constants below serve two purposes: they are the column names in the DDL that
 * install builds, and they are the keys of catalog-manager argument lists, where multi-row
 * commands append a row index, as in id0 or id1.
 */
public class ApprovedAssetsTable extends BaseTable {
	/**
	 * ApprovedAssets table name
	 */
	protected final static String AATABLENAME = "ApprovedAssets";

	/**
	 * The ID field of the ApprovedAssets table
	 */
	private final static String idField = "id";

	/**
	 * The TargetID field of the ApprovedAssets table
	 */
	private final static String targetIDField = "targetid";

	/**
	 * The AssetType field of the ApprovedAssets table
	 */
	private final static String assetTypeField = "assettype";

	/**
	 * The AssetID field of the ApprovedAssets table
	 */
	private final static String assetIDField = "assetid";

	/**
	 * The AssetVersion field of the ApprovedAssets table
	 */
	private final static String assetVersionField = "assetversion";

	/**
	 * The AssetDate field of the ApprovedAssets table
	 */
	private final static String assetDateField = "assetdate";

	/**
	 * The LastAssetVersion field of the ApprovedAssets table
	 */
	private final static String lastAssetVersionField = "lastassetversion";

	/**
	 * The LastAssetDate field of the ApprovedAssets table
	 */
	private final static String lastAssetDateField = "lastassetdate";

	/**
	 * The LastAssetVoided field of the ApprovedAssets table
	 */
	private final static String lastAssetVoidedField = "lastassetvoided";

	/**
	 * The State field of the ApprovedAssets table
	 */
	private final static String stateField = "state";

	/**
	 * The TState field of the ApprovedAssets table
	 */
	private final static String tstateField = "tstate";

	/**
	 * The Voided field of the ApprovedAssets table
	 */
	private final static String voidedField = "voided";

	/**
	 * The Locked field of the ApprovedAssets table
	 */
	private final static String lockField = "locked";

	/**
	 * The Reason field of the ApprovedAssets table
	 */
	private final static String reasonField = "reason";

	/**
	 * The TReason field of the ApprovedAssets table
	 */
	private final static String treasonField = "treason";

	/**
	 * The Changedby field of the ApprovedAssets table
	 */
	private final static String changedbyField = "changedby";

	/**
	 * State codes are stored as the letters A, C, H and M by stateToString; both the state and
	 * tstate columns hold these letters, and the approval queries in this class test tstate.
	 */
	public final static int STATE_APPROVED = 0;
	public final static int STATE_CHANGED = 1;
	public final static int STATE_HELD = 2;
	public final static int STATE_MAYBE = 3;

	/**
	 * Reason codes map to the letters C, N, P, U, X and Z through reasonToString; REASON_NONE maps
	 * to null, so callers leave the reason column unset for it instead of writing a value.
	 */
	public final static int REASON_NONE = 0;
	public final static int REASON_CHILD = 1;
	public final static int REASON_CHILDNEVER = 2;
	public final static int REASON_PARENT = 3;
	public final static int REASON_UNDETERMINED = 4;
	public final static int REASON_UNDETERMINEDCHILD = 5;
	public final static int REASON_UNDETERMINEDPARENT = 6;

	/**
	 * Set by the constructor and written into changedby by every insert and update here, except
	 * the updateApprovedAsset overload that takes its own user argument.
	 */
	private String username;

	/*
	 * These fields/methods deal with the DDL used to create the ApprovedAssets table
	 */

	public ApprovedAssetsTable(ICS ics, String Username) {
		super(ics, AATABLENAME);
		username = Username;
	}

	/**
	 * Get column name in ApprovedAssets table
	 * @return field name
	 */
	static public String getIDColumn() {
		return idField;
	}

	static public String getTargetIDColumn() {
		return targetIDField;
	}

	static public String getAssetTypeColumn() {
		return assetTypeField;
	}

	static public String getAssetIDColumn() {
		return assetIDField;
	}

	static public String getAssetVersionColumn() {
		return assetVersionField;
	}

	static public String getAssetVoidedColumn() {
		return voidedField;
	}

	static public String getAssetDateColumn() {
		return assetDateField;
	}

	static public String getLastAssetVersionColumn() {
		return lastAssetVersionField;
	}

	static public String getLastAssetVoidedColumn() {
		return lastAssetVoidedField;
	}

	static public String getLastAssetDateColumn() {
		return lastAssetDateField;
	}
	
	static public String getStatusColumn() {
		return stateField;
	}

	static public String getTStatusColumn() {
		return tstateField;
	}

	static public String getLockColumn() {
		return lockField;
	}

	static public String getReasonColumn() {
		return reasonField;
	}

	static public String getTReasonColumn() {
		return treasonField;
	}

   /**
    * Returns the changedby column name, not a user name.
    */
   static public String getChangedby() {
      return changedbyField;
   }

	/**
	 * Install ApprovedAssets table.
	 * @param acllist ACL that controls access to the ApprovedAssets table.
	 * @exception AssetException if the table cannot be created.
	 */
	public void install(String acllist) throws AssetException {
		FTValList args = new FTValList();
		String pName;
		// Column type spellings are read from the cc.* properties, so the generated DDL follows
		// whatever types those properties define.
		String pNull = XcelProperties.getRequiredProperty(getICS(), "cc.null");
		String pVc = XcelProperties.getRequiredProperty(getICS(), "cc.varchar");
		String pChar = XcelProperties.getRequiredProperty(getICS(), "cc.char");
		XcelProperties.getRequiredProperty(getICS(), "cc.primary");
		// Nullable columns get the configured null keyword after a space; mandatory ones get NOT
		// NULL.
		String pOptionalNull = " " + pNull;
		String pMandatoryNotNull = " NOT NULL";

		// Arguments for the createtable command; the columns follow as numbered colnameN/colvalueN
		// pairs, 0 through 14.
		args.setValString("ftcmd", "createtable");
		args.setValString("aclList", acllist);
		args.setValString("systable", "obj");
		args.setValString("tablename", getTableName());
		args.setValString("uploadDir", "/");

		// Asset type is the varchar type of width 32 and changedby of width 64; ids and versions
		// are BIGINT; the one-character columns hold the letter codes from stateToString,
		// booleanToString and reasonToString.
		pName = pVc + "(32)";
		String pChangedbyName = pVc + "(64)";
		String pId = "BIGINT";
		String pAssetVersion = "BIGINT";
		String pApproved = pChar + "(1)";  // State
		String pChanged = pChar + "(1)";  // Boolean flags
		String pMayChange = pChar + "(1)";  // Reason

		args.setValString("colname0", targetIDField);
		args.setValString("colvalue0", pId + pMandatoryNotNull);
		args.setValString("colname1", assetTypeField);
		args.setValString("colvalue1", pName + pMandatoryNotNull);
		args.setValString("colname2", assetIDField);
		args.setValString("colvalue2", pId + pMandatoryNotNull);
		args.setValString("colname3", assetVersionField);
		args.setValString("colvalue3", pAssetVersion + pOptionalNull);
		args.setValString("colname4", assetDateField);
		// assetdate is mandatory while lastassetdate (column 10) is nullable; getPublishedAssets
		// and forgetPublishedAssets treat a null lastassetdate as not published.
		args.setValString("colvalue4", XcelProperties.getProperty(getICS(), "cc.datetime") + pMandatoryNotNull);
		args.setValString("colname5", stateField);
		args.setValString("colvalue5", pApproved + pMandatoryNotNull);
		args.setValString("colname6", voidedField);
		args.setValString("colvalue6", pChanged + pMandatoryNotNull);
		args.setValString("colname7", tstateField);
		args.setValString("colvalue7", pApproved + pMandatoryNotNull);
		args.setValString("colname8", lockField);
		args.setValString("colvalue8", pChanged + pMandatoryNotNull);
		
		// Columns 9 to 11 hold what was last published for the row; they stay nullable until
		// markAsPublished fills them.
		args.setValString("colname9", lastAssetVersionField);
		args.setValString("colvalue9", pAssetVersion + pOptionalNull);
		args.setValString("colname10", lastAssetDateField);
		args.setValString("colvalue10", XcelProperties.getProperty(getICS(), "cc.datetime") + pOptionalNull);
		args.setValString("colname11", lastAssetVoidedField);
		args.setValString("colvalue11", pChanged + pOptionalNull);

		args.setValString("colname12", reasonField);
		args.setValString("colvalue12", pMayChange + pOptionalNull);
		args.setValString("colname13", treasonField);
		args.setValString("colvalue13", pMayChange + pOptionalNull);
		args.setValString("colname14", changedbyField);
		args.setValString("colvalue14", pChangedbyName + pOptionalNull);
		// The table has to exist before the indexes are created, so the catalog call comes first.
		callCatalogManager(args);

		// Add indexes for performance.
		executeSQL("CREATE INDEX I"+getICS().genID(true)+" ON "+getTableName()+" ("+assetIDField+")");
		executeSQL("CREATE INDEX I"+getICS().genID(true)+" ON "+getTableName()+" ("+targetIDField+","+assetIDField+")");
	}

	/**
	 * Remove ApprovedAssets table.
	 * @exception AssetException if the table cannot be deleted.
	 */
	public void deinstall() throws AssetException {
		// Drops the table through the catalog manager's deletetable command.
		FTValList args = new FTValList();

		args.setValString("ftcmd", "deletetable");
		args.setValString("tablename", getTableName());
		callCatalogManager(args);
	}


	/**
	 * Largest number of asset ids that noteDeleteAssets puts in one IN list.
	 */
	private static final int DELETE_MAX = 200;

	public void noteDeleteAssets(String assettype, Long[] assetids, ApprovedAssetDependencies dependencies) throws AssetException {
		// Delete rows in batches of at most DELETE_MAX asset ids.
		int i = 0;
		int npending = 0;
		StringBuffer sb = new StringBuffer();
 		while ( i < assetids.length )
 		{
 			// The flush happens before the next id is appended, so a full batch is sent only when
 			// another id is waiting; for 450 ids this sends 200 and 200 here and the last 50 after
 			// the loop.
 			if(npending == DELETE_MAX) {
 				deleteRows(sb.toString(), dependencies);
 				npending = 0;
 				sb = new StringBuffer();
 			}
 			// The comma goes only between ids, so a batch reads 1,2,3 with no leading separator.
 			if ( npending > 0 ) {
 				sb.append(","); 
 			}
 			sb.append(assetids[i++]);
 			npending++;
 		}
 		// Sends the remainder; an empty assetids array leaves npending at 0, so no call is made at
 		// all.
 		if(npending > 0) {
			deleteRows(sb.toString(), dependencies);
 		}
	}

	protected void deleteRows(String assetidlist, ApprovedAssetDependencies dependencies) throws AssetException {
		// The dependencies are deleted first, because the condition passed to them selects
		// ApprovedAssets rows by assetid, and those rows must still exist for it to match
		// anything.
		dependencies.deleteRows(getTableName(),
			getTableName() + "." + getIDColumn(),
			getTableName() + "." + getAssetIDColumn() + " IN (" + assetidlist + ")");
		executeSQL("DELETE FROM "+getTableName()+" WHERE "+assetIDField+" IN ("+assetidlist+")");
	}

	protected void performDelete(IList x) throws AssetException {
		// We do not use this method to delete ourselves...
	}


	/**
	 * Records a publish result on one row by id: the version, voided flag and date go into the
	 * last* columns, and the current assetversion and assetdate are left untouched.
	 */
	public void markAsPublished(Long id, Integer version, String date, boolean voided) throws AssetException {
		FTValList args = new FTValList();
		args.setValString("ftcmd", "updaterow2");
		args.setValString("tablename", getTableName());
		// Version is the only value this method may omit, and lastassetversion is the only column
		// named as a null column.
		args.setValString("updaterowNullColumns", lastAssetVersionField);
		args.setValString(idField, id.toString());
		if(version != null)
		   args.setValString(lastAssetVersionField, version.toString());
		args.setValString(lastAssetVoidedField, booleanToString(voided));
		args.setValString(lastAssetDateField, date);
		args.setValString(changedbyField, username);
		callCatalogManager(args);
	}

	/**
	 * Same update for many rows in one updaterows2 command. The four arrays are read in parallel
	 * by index, so each must be at least as long as ids, and every key carries the row index, as
	 * in lastassetdate0.
	 */
	public void markAsPublished(
	   Long[] ids, Integer[] versions, String[] dates, 
	   boolean[] voideds) throws AssetException
	{
		FTValList args = new FTValList();
		args.setValString("ftcmd", "updaterows2");
		args.setValString("tablename", getTableName());
		args.setValString("updaterowNullColumns", lastAssetVersionField);
		int i;
		for(i = 0; i < ids.length; i++) {
		   args.setValString(idField + i, ids[i].toString());
   		if(versions[i] != null)
		      args.setValString(lastAssetVersionField + i, versions[i].toString());
   		args.setValString(lastAssetVoidedField + i, booleanToString(voideds[i]));
   		args.setValString(lastAssetDateField + i, dates[i]);
   		args.setValString(changedbyField + i, username);
		}
		// With an empty ids array nothing is sent.
		if(i > 0)
   		callCatalogManager(args);
	}

	/**
	 * Returns the target's rows that have a lastassetdate, which are the rows markAsPublished has
	 * filled.
	 */
	public IList getPublishedAssets(Long targetID) throws AssetException {
		return querySQL("SELECT * FROM "+getTableName()+" WHERE "+targetIDField+"="+targetID+" AND "+lastAssetDateField+" IS NOT NULL", false);
	}
	
	/**
	 * Clears the published record of every published row for the target in one updaterows2 batch.
	 * Only id and changedby are given per row, and the three last* columns are listed as null
	 * columns.
	 */
	public void forgetPublishedAssets(Long targetID) throws AssetException {
	   FTValList args = new FTValList();
		args.setValString("tablename", getTableName());
	   args.setValString("ftcmd", "updaterows2");
		args.setValString("updaterowNullColumns", lastAssetVersionField+","+lastAssetVoidedField+","+lastAssetDateField);
      // Selects the same rows that getPublishedAssets returns; only their ids are used.
      IList x = querySQLRaw("SELECT * FROM "+getTableName()+" WHERE "+targetIDField+"="+targetID+" AND "+lastAssetDateField+" IS NOT NULL");
      int i = 0;
      try {
   		// IList rows count from 1 while argument keys count from 0, hence i + 1; the loop stops
   		// when moveToRow finds no further row, which leaves i equal to the row count.
   		for(; x.moveToRow(3, i + 1); i++) {
	   		String idstr = x.getValue(idField);
		      args.setValString(idField + i, idstr);
	   		args.setValString(changedbyField + i, username);
   		}
      } catch(java.lang.NoSuchFieldException e) {
   		// A missing id column is reported as MISSING_FIELD on ICS and rethrown as AssetException.
   		getICS().SetErrno(XcelErrorCode.MISSING_FIELD);
			throw new AssetException(e.getMessage());
		} finally { discardList(x); }
		// If the target has no published rows, nothing is sent.
		if(i > 0)
		   callCatalogManager(args);
	}
	   
	/**
	 * Writes state, tstate and both reasons for each MatrixRecord in the enumeration as one
	 * updaterows2 batch, keyed by each record's row id. Any element that isn't a MatrixRecord
	 * fails the cast.
	 */
	public void updateAssets(Enumeration i) throws AssetException {
	   MatrixRecord r;
	   int reason;
	   FTValList args = new FTValList();
		args.setValString("tablename", getTableName());
	   args.setValString("ftcmd", "updaterows2");
		args.setValString("updaterowNullColumns", reasonField+","+treasonField);
		int j = 0;
		while(i.hasMoreElements()) {
			r = (MatrixRecord)i.nextElement();
	      args.setValString(idField + j, r.getRowID().toString());
   		args.setValString(tstateField + j, stateToString(r.getTStatus()));
	      reason = r.getTReason();
	      // REASON_NONE has no letter, so the key is left out; reason and treason are both named
	      // as null columns above.
	      if(reason != REASON_NONE)
			   args.setValString(treasonField + j, reasonToString(reason));
   		args.setValString(stateField + j, stateToString(r.getStatus()));
	      reason = r.getReason();
	      if(reason != REASON_NONE)
			   args.setValString(reasonField + j, reasonToString(reason));
   		args.setValString(changedbyField + j, username);
   		j++;
      }
		if(j > 0)
   		callCatalogManager(args);
	}

	/**
	 * Re-approves an existing row: state becomes A and tstate becomes ts, with a new version, date
	 * and voided flag. Reason and treason get no values and are named as null columns, as is
	 * assetversion when version is null.
	 */
	public void updateApprovedAsset(Long id, Integer version, 
	   String date, boolean av, int ts) throws AssetException
	{
		FTValList args = new FTValList();
		args.setValString("ftcmd", "updaterow2");
		args.setValString("tablename", getTableName());
		args.setValString("updaterowNullColumns", assetVersionField + "," + reasonField + "," + treasonField);
		args.setValString(idField, id.toString());
      if(version != null)
   		args.setValString(assetVersionField, version.toString());
		args.setValString(voidedField,  booleanToString(av));
		args.setValString(stateField,  stateToString(STATE_APPROVED));
		args.setValString(tstateField,  stateToString(ts));
		args.setValString(assetDateField, date);
		args.setValString(changedbyField, username);
		callCatalogManager(args);
	}
	
	/**
	 * Same as the overload above, but it also writes the locked flag.
	 */
	public void updateApprovedAsset(Long id, Integer version, 
	   String date, boolean av, boolean lockv, int ts) throws AssetException
	{
		FTValList args = new FTValList();
		args.setValString("ftcmd", "updaterow2");
		args.setValString("tablename", getTableName());
		args.setValString("updaterowNullColumns", assetVersionField + "," + reasonField + "," + treasonField);
		args.setValString(idField, id.toString());
      if(version != null)
   		args.setValString(assetVersionField, version.toString());
		args.setValString(voidedField,  booleanToString(av));
		args.setValString(lockField,  booleanToString(lockv));
		args.setValString(stateField,  stateToString(STATE_APPROVED));
		args.setValString(tstateField,  stateToString(ts));
		args.setValString(assetDateField, date);
		args.setValString(changedbyField, username);
		callCatalogManager(args);
	}
	
	/**
	 * Inserts an approved (state A), unlocked row with tstate ts and returns the id generated for
	 * it.
	 */
	public Long addApprovedAsset(Long targetID, String assettype, Long assetid, 
	   Integer version, String date, boolean av, int ts) throws AssetException
	{
		FTValList args = new FTValList();
		args.setValString("ftcmd", "addrow");
		args.setValString("tablename", getTableName());
		args.setValString(targetIDField, targetID.toString());
		args.setValString(assetTypeField, assettype);
		args.setValString(assetIDField, assetid.toString());
		if(version != null)
		   args.setValString(assetVersionField, version.toString());
		args.setValString(voidedField, booleanToString(av));
		args.setValString(stateField, stateToString(STATE_APPROVED));
		args.setValString(tstateField, stateToString(ts));
		args.setValString(lockField, booleanToString(false));
		args.setValString(assetDateField, date);
		args.setValString(changedbyField, username);
		callCatalogManager(args);
	  	// The new row id is read from the ICS variable newid after addrow; new Long throws
	  	// NumberFormatException if that variable is missing or not numeric.
	  	String sId = getICS().GetVar("newid");
		return new Long(sId);
	}
	
	/**
	 * Adds one row per target for the asset, with state and tstate both C (changed), not voided,
	 * not locked and no version; an empty targetIDs array sends nothing.
	 */
	public void createNullRecords(Long[] targetIDs, String assettype, Long assetid) throws AssetException
	{
		FTValList args = new FTValList();
		args.setValString("ftcmd", "addrows");
		args.setValString("tablename", getTableName());
		int i = 0;
		// One timestamp is taken for the whole batch, so every new row gets the same assetdate,
		// which the schema requires to be non-null.
		String currentDate = Util.formatJdbcDate(new Date());
		for(; i < targetIDs.length; i++) {
   		args.setValString(targetIDField + i, targetIDs[i].toString());
   		args.setValString(assetTypeField + i, assettype);
   		args.setValString(assetIDField + i, assetid.toString());
   		args.setValString(voidedField + i, booleanToString(false));
   		args.setValString(stateField + i, stateToString(STATE_CHANGED));
   		args.setValString(tstateField + i, stateToString(STATE_CHANGED));
   		args.setValString(lockField + i, booleanToString(false));
   		args.setValString(changedbyField + i, username);
   		args.setValString(assetDateField + i, currentDate);			
		}
		if(i > 0)
   		callCatalogManager(args);
	}

	/**
	 * Returns the target's rows whose assetid is in the array, joined into a comma list such as IN
	 * (7,9,12).
	 */
	public IList getApprovedAssetList(Long targetID, String[] assettypes, Long[] assetids) throws AssetException {
		StringBuffer sb = new StringBuffer();
		int i;
		for(i = 0; i < assetids.length; i++) {
			if(i>0) sb.append(",");
			sb.append(assetids[i]);
		}
		return querySQLRaw("SELECT * FROM "+
			getTableName()+
			" WHERE "+targetIDField+"="+targetID+
			" AND "+assetIDField+
			" IN ("+sb.toString()+")");
	}

	/**
	 * Builds the same comma list, but matches it against the row id column.
	 */
	public IList getApprovedAssetList(Long[] rowids) throws AssetException {
		StringBuffer sb = new StringBuffer();
		int i;
		for(i = 0; i < rowids.length; i++) {
			if(i>0) sb.append(",");
			sb.append(rowids[i]);
		}
		return querySQLRaw("SELECT * FROM "+
			getTableName()+
			" WHERE "+idField+
			" IN ("+sb.toString()+")");
	}

	/**
	 * Passes targetid and assetid as field/value pairs to the BaseTable querySQL overload,
	 * selecting all columns.
	 */
	public IList getApprovedAsset(Long targetID, String assettype, Long assetid) throws AssetException {
		FTValList args = new FTValList();
		args.setValString(targetIDField, targetID.toString());
		args.setValString(assetIDField, assetid.toString());
		return querySQL("*", args, null);
	}

	public IList getApprovedAsset(Long id) throws AssetException {
		return querySQL("SELECT * FROM "+getTableName()+" WHERE "+idField+"="+id);
	}

	/**
	 * Return the list of targets, as 'id', for which the asset with id
	 * <b>assetid</b> is approved and not locked.
	 * @param assettype asset type of the asset
	 * @param assetid asset id of the asset
	 * @return targets the asset is approved for
	 */
	public IList getAssetApprovedTargets(String assettype, Long assetid) throws AssetException {
		// A row counts as approved here when tstate is A and locked is F, both compared as quoted
		// single letters.
		return querySQL("SELECT "+targetIDField+" AS id FROM "+
			getTableName()+
			" WHERE "+assetIDField+"="+assetid+
			" AND "+tstateField+"="+quoteSQLString(stateToString(STATE_APPROVED))+
			" AND "+lockField+"="+quoteSQLString(booleanToString(false)));
	}

	/**
	 * True when the target has an approved, unlocked row for the asset; the tests are those of
	 * getAssetApprovedTargets plus the target id.
	 */
	public boolean checkAssetApprovedTarget(Long targetID, String assettype, Long assetid) throws AssetException {
		return querySQL("SELECT "+idField+" FROM "+
			getTableName()+
			" WHERE "+targetIDField+"="+targetID+
			" AND "+assetIDField+"="+assetid+
			" AND "+tstateField+"="+quoteSQLString(stateToString(STATE_APPROVED))+
			" AND "+lockField+"="+quoteSQLString(booleanToString(false))).hasData();
	}

	/**
	 * True when the asset is approved and unlocked for the target but its published record differs
	 * from the given one. For version 5 and date d the added clause is (lastassetversion!=5 OR
	 * lastassetversion IS NULL OR lastassetdate!=d OR lastassetdate IS NULL).
	 */
	public boolean checkAssetApprovedNotPublishedTarget(Long targetID, String assettype, Long assetid, Integer assetvers, String assetdate) throws AssetException {
		return querySQL("SELECT "+idField+" FROM "+
			getTableName()+
			" WHERE "+targetIDField+"="+targetID+
			" AND "+assetIDField+"="+assetid+
			" AND "+tstateField+"="+quoteSQLString(stateToString(STATE_APPROVED))+
			" AND "+lockField+"="+quoteSQLString(booleanToString(false))+
			" AND ("+((assetvers == null)?"":lastAssetVersionField+"!="+assetvers+" OR "+lastAssetVersionField+" IS NULL OR ")+
				lastAssetDateField+"!="+prepareSQLDate(assetdate)+" OR "+
				lastAssetDateField+" IS NULL)").hasData();
	}

	public IList getTargetApprovals(Long targetID) throws AssetException {
		return querySQL("SELECT * FROM "+getTableName()+" WHERE "+targetIDField+"="+targetID);
	}

	/**
	 * Returns rows whose tstate is H or M. A null targetid drops the target filter and covers all
	 * targets. Unlike getHeldAssets, locked rows are included.
	 */
	public IList getUnreadyAssets(Long targetid)
		throws AssetException
	{
		return querySQL("SELECT "+idField+" AS id,"+targetIDField+
			" AS targetid,"+assetTypeField+
			" AS assettype,"+assetIDField+
			" AS assetid,"+assetVersionField+" AS version FROM "+getTableName()+" WHERE "+
			(targetid == null? "":targetIDField+"="+
				targetid+" AND ")+"("+
			tstateField+"="+quoteSQLString(stateToString(STATE_HELD))+
			" OR "+tstateField+"="+quoteSQLString(stateToString(STATE_MAYBE))+")");
	}

	/**
	 * Applies the same test as checkAssetApprovedTarget.
	 */
	public boolean checkApproved(Long targetid, Long assetid)
		throws AssetException
	{
		IList x = querySQL("SELECT "+idField+" FROM "+
			getTableName()+
			" WHERE "+targetIDField+"="+targetid+
			" AND "+tstateField+"="+quoteSQLString(stateToString(STATE_APPROVED))+
			" AND "+assetIDField+"="+assetid+
			" AND "+lockField+"="+quoteSQLString(booleanToString(false)));
		return x.hasData(); 
	}

	/**
	 * Find all ApprovedAssets rows for an asset.
	 * @param assetid Asset ID of asset to search for.
	 * @param assettype Asset type of asset to search for.
	 * @return List of ApprovedAsset rows containing column information.
	 */
	public IList findApprovedAssets(String assettype, Long assetid)
		throws AssetException
	{
		return querySQL("SELECT * FROM "+getTableName()+
			" WHERE "+assetIDField+"="+assetid);
	}

	/**
	 * Returns the id of the row for this target and asset, or null when there is none.
	 */
	public Long findApprovedAsset(Long targetid, String assettype, Long assetid)
		throws AssetException
	{
		IList x = querySQL("SELECT "+idField+" FROM "+
			getTableName()+
			" WHERE "+targetIDField+"="+targetid+
			" AND "+assetIDField+"="+assetid);
		if(!x.hasData()) return null;
	   try {
	      return new Long(x.getValue(idField));
		} catch(java.lang.NoSuchFieldException e) {
   		getICS().SetErrno(XcelErrorCode.MISSING_FIELD);
			throw new AssetException(e.getMessage());
		}
	}

	/**
	 * Sets state, tstate and the lock flag; reason and treason get no values and are both named as
	 * null columns.
	 */
	public void updateApprovedAsset(Long rid, int status, 
	   int tstatus, boolean locks)
		throws AssetException
	{
		FTValList args = new FTValList();
		args.setValString("ftcmd", "updaterow2");
		args.setValString("tablename", getTableName());
		args.setValString("updaterowNullColumns", reasonField + "," + treasonField);
		args.setValString(idField, rid.toString());
		args.setValString(stateField, stateToString(status));
		args.setValString(tstateField, stateToString(tstatus));
		args.setValString(lockField, booleanToString(locks));
		args.setValString(changedbyField, username);
		callCatalogManager(args);
	}

	/**
	 * Same as the overload above, plus version and date; a null version leaves assetversion unset,
	 * and assetversion is also in the null-column list.
	 */
	public void updateApprovedAsset(Long rid, Integer version, String date, 
	   int status, int tstatus, boolean locks)
		throws AssetException
	{
		FTValList args = new FTValList();
		args.setValString("ftcmd", "updaterow2");
		args.setValString("tablename", getTableName());
		args.setValString("updaterowNullColumns", 
		   reasonField + "," + treasonField + "," + assetVersionField);
		args.setValString(idField, rid.toString());
		args.setValString(stateField, stateToString(status));
		args.setValString(tstateField, stateToString(tstatus));
		args.setValString(lockField, booleanToString(locks));
      if(version != null)
   		args.setValString(assetVersionField, version.toString());
		args.setValString(assetDateField, date);
		args.setValString(changedbyField, username);
		callCatalogManager(args);
	}

	/**
	 * Update the state, tstate and reason fields in ApprovedAsset table.
	 * @param user user recorded as having made the change
	 * @param rid primary key of the row to modify
	 * @param status one of the status codes
	 * @exception AssetException this exception will contain a
	 * code explaining the reason for failure
	 */
	public void updateApprovedAsset(String user, Long rid, int status, int tstatus, int reason, int treason)
		throws AssetException
	{
		FTValList args = new FTValList();
		args.setValString("ftcmd", "updaterow2");
		args.setValString("tablename", getTableName());
		args.setValString("updaterowNullColumns", reasonField + "," + treasonField);
		args.setValString(idField, rid.toString());
		args.setValString(stateField, stateToString(status));
		// A reason is written only when it isn't REASON_NONE; the user argument, not the
		// constructor's username, goes into changedby.
		if(reason != REASON_NONE)
		   args.setValString(reasonField, reasonToString(reason));
		args.setValString(tstateField, stateToString(tstatus));
		if(treason != REASON_NONE)
		   args.setValString(treasonField, reasonToString(treason));
		args.setValString(changedbyField, user);
		callCatalogManager(args);
	}

	/**
	 * Update the tstate field in ApprovedAsset table.
	 * @param rowid primary key of the row to modify
	 * @param tstatus one of the status codes
	 * @exception AssetException this exception will contain a
	 * code explaining the reason for failure
	 */
	public void updateApprovedAsset(Long rowid, int tstatus)
		throws AssetException
	{
		// Uses plain updaterow with no null-column list and changes only tstate and changedby.
		FTValList args = new FTValList();
		args.setValString("ftcmd", "updaterow");
		args.setValString("tablename", getTableName());
		args.setValString(idField, rowid.toString());
		args.setValString(tstateField, stateToString(tstatus));
		args.setValString(changedbyField, username);
		callCatalogManager(args);
	}

	/**
	 * Sets or clears only the locked flag. Locked rows are left out of the approved-target checks,
	 * getHeldAssets, countHeldAssets and findReapprovalAssets.
	 */
	public void updateApprovedAsset(Long rowid, boolean locked)
		throws AssetException
	{
		FTValList args = new FTValList();
		args.setValString("ftcmd", "updaterow");
		args.setValString("tablename", getTableName());
		args.setValString(idField, rowid.toString());
		args.setValString(lockField, booleanToString(locked));
		args.setValString(changedbyField, username);
		callCatalogManager(args);
	}

	/**
	 * Refreshes version, date, voided and locked without touching state, tstate or the reasons.
	 */
	public void updateApprovedAsset(Long rid, Integer version, String date, 
	   boolean votag, boolean loctag) throws AssetException
	{
		FTValList args = new FTValList();
		args.setValString("ftcmd", "updaterow2");
		args.setValString("tablename", getTableName());
		args.setValString("updaterowNullColumns", assetVersionField);
		args.setValString(idField, rid.toString());
		args.setValString(lockField, booleanToString(loctag));
		if(version != null)
		   args.setValString(assetVersionField, version.toString());
		args.setValString(assetDateField, date);
		args.setValString(voidedField, booleanToString(votag));
		args.setValString(changedbyField, username);
		callCatalogManager(args);
	}

	/**
	 * Remove a row from the ApprovedAssets table.
	 * @param rowid primary key of the row to delete
	 * @exception AssetException this exception will contain a
	 * code explaining the reason for failure
	 */
	public void removeApprovedAsset(Long rowid)
		throws AssetException
	{
		// Deletes one row by its id through the deleterow command.
		FTValList args = new FTValList();
		args.setValString("ftcmd", "deleterow");
		args.setValString("tablename", getTableName());
		args.setValString("Delete uploaded file(s)", "yes");
		args.setValString(idField, rowid.toString());
		callCatalogManager(args);
	}

	public void removeApprovedAssets(String assettype, Long assetid)
		throws AssetException
	{
		// Removes the asset's rows on every target by passing the selecting query and the id
		// column to deleteSQL.
		deleteSQL("SELECT "+idField+" FROM "+
			getTableName()+
			" WHERE "+assetIDField+"="+assetid,
			idField);
	}

	/**
	 * Deletes the rows whose ids the list holds, in one deleterows command. An empty list returns
	 * at once. A list without an id column throws NoSuchFieldException to the caller.
	 */
	public void removeApprovedAssets(IList x)
		throws AssetException, NoSuchFieldException
	{
		if(!x.hasData()) return;
		int i = 0;
		FTValList args = new FTValList();
		args.setValString("ftcmd", "deleterows");
		args.setValString("tablename", getTableName());
		args.setValString("Delete uploaded file(s)", "yes");
		for(i = 0; x.moveToRow(3, i+1); i++) {
		   args.setValString(
		      idField + i, 
		      x.getValue(idField));
		}
		if(i > 0)
   		 callCatalogManager(args);
	}

	public IList getAssetStatus(Long targetid, String assettype, Long assetid)
		throws AssetException
	{
		// The aliases swap names: tstate is returned as status and treason as reason, while state
		// and reason come back as fstate and freason. A null targetid returns the asset's rows for
		// every target.
		return querySQL("SELECT "+targetIDField+
			" AS targetid,"+assetTypeField+
			" AS assettype,"+assetIDField+
			" AS assetid,"+assetVersionField+
			" AS version,"+treasonField+
			" AS reason,"+tstateField+
			" AS status,"+reasonField+
			" AS freason,"+stateField+
			" AS fstate,"+lastAssetDateField+
			" AS lastdate,"+lastAssetVersionField+
			" AS lastversion,"+lockField+" AS locked FROM "+getTableName()+
			" WHERE "+(targetid==null?"":(targetIDField+"="+targetid+" AND "))+
			assetIDField+"="+assetid);
	}

	/**
	 * Returns the target's unlocked rows whose tstate is H or M, with treason returned as reason.
	 */
	public IList getHeldAssets(Long targetid)
		throws AssetException
	{
		return querySQL("SELECT "+targetIDField+
			" AS targetid,"+assetTypeField+
			" AS assettype,"+assetIDField+
			" AS assetid,"+assetVersionField+
			" AS version,"+treasonField+
			" AS reason FROM "+getTableName()+
			" WHERE "+targetIDField+"="+targetid+
			" AND "+lockField+"="+quoteSQLString(booleanToString(false))+
			" AND ("+tstateField+"="+quoteSQLString(stateToString(STATE_HELD))+
			" OR "+tstateField+"="+quoteSQLString(stateToString(STATE_MAYBE))+
			")");
	}

	/**
	 * Counts the same rows that getHeldAssets returns, under the alias countcol.
	 */
	public int countHeldAssets(Long targetid)
		throws AssetException
	{
		return countSQL("SELECT COUNT(*) AS countcol FROM "+getTableName()+
			" WHERE "+targetIDField+"="+targetid+
			" AND "+lockField+"="+quoteSQLString(booleanToString(false))+
			" AND ("+tstateField+"="+quoteSQLString(stateToString(STATE_HELD))+
			" OR "+tstateField+"="+quoteSQLString(stateToString(STATE_MAYBE))+")");
	}

	/**
	 * Returns the target's rows whose locked flag is T; countLockedAssets counts the same set.
	 */
	public IList getLockedAssets(Long targetid)
		throws AssetException
	{
		return querySQL("SELECT "+targetIDField+
			" AS targetid,"+assetTypeField+
			" AS assettype,"+assetIDField+
			" AS assetid,"+assetVersionField+
			" AS version FROM "+getTableName()+
			" WHERE "+targetIDField+"="+targetid+
			" AND "+lockField+"="+quoteSQLString(booleanToString(true)));
	}

	public int countLockedAssets(Long targetid)
		throws AssetException
	{
		return countSQL("SELECT COUNT(*) AS countcol FROM "+getTableName()+
			" WHERE "+targetIDField+"="+targetid+
			" AND "+lockField+"="+quoteSQLString(booleanToString(true)));
	}

	/**
	 * Selects unlocked rows that need approval again: tstate C, or tstate H with treason N
	 * (REASON_CHILDNEVER), or tstate M with treason U (REASON_UNDETERMINED). A null targetid
	 * covers all targets.
	 */
	public IList findReapprovalAssets(Long targetid)
		throws AssetException
	{
		String sql = "SELECT "+idField+" AS id,"+targetIDField+
			" AS targetid,"+assetTypeField+
			" AS assettype,"+assetIDField+
			" AS assetid,"+assetVersionField+" AS version FROM "+getTableName()+
			" WHERE "+
				(targetid == null ? "":targetIDField+"="+targetid+" AND ")+
				lockField+"="+quoteSQLString(booleanToString(false))+
				" AND ("+
					tstateField+"="+quoteSQLString(stateToString(STATE_CHANGED))+
					" OR ("+
						tstateField+"="+quoteSQLString(stateToString(STATE_HELD))+
							" AND "+treasonField+"="+quoteSQLString(reasonToString(REASON_CHILDNEVER))+") OR ("+
						tstateField+"="+quoteSQLString(stateToString(STATE_MAYBE))+
							" AND "+treasonField+"="+quoteSQLString(reasonToString(REASON_UNDETERMINED))+")"+
					")";
		return querySQL(sql);
	}

	//helper functions
	public IList getAssetRows(String assettype, String assetid_list)
		throws AssetException
	{
		// Matches on the quoted asset type and a caller-built comma list of ids, which is inserted
		// as given.
		return querySQL(
			"SELECT * FROM "+getTableName()+
			" WHERE "+assetTypeField+"="+quoteSQLString(assettype)+
			" AND "+assetIDField+" IN("+assetid_list+")");
	}

	/**
	 * Deletes every row for the target in one statement.
	 */
	public void clearTarget(Long targetid) throws AssetException {
		executeSQL("delete from "+getTableName()+" where "+
			targetIDField+"="+targetid,
			getTableName());
	}

	/**
	 * Flags are stored as T and F in CHAR(1) columns.
	 */
	public static String booleanToString(boolean b) {
		return b?"T":"F";
	}

	/**
	 * Only T is true; any other string, including F or an empty string, gives false, and a null
	 * argument throws NullPointerException.
	 */
	public static boolean stringToBoolean(String x) {
		if(x.equals("T"))
			return true;
		else
			return false;
	}

	/**
	 * Returns null for any code outside 0 to 3.
	 */
	public static String stateToString(int st) {
		switch(st) {
			case STATE_APPROVED:
				return "A";
			case STATE_CHANGED:
				return "C";
			case STATE_HELD:
				return "H";
			case STATE_MAYBE:
				return "M";
		}
		return null;
	}

	/**
	 * Returns -1 for any letter other than A, C, H or M; a null argument throws
	 * NullPointerException.
	 */
	public static int stringToState(String s) {
		if(s.equals("A"))
			return STATE_APPROVED;
		else if(s.equals("C"))
			return STATE_CHANGED;
		else if(s.equals("H"))
			return STATE_HELD;
		else if(s.equals("M"))
			return STATE_MAYBE;
		return -1;
	}

	/**
	 * REASON_NONE and unknown codes both give null, which is why callers test for REASON_NONE
	 * before writing a reason.
	 */
	public static String reasonToString(int r) {
		switch(r) {
			case REASON_NONE:
				return null;
			case REASON_CHILD:
				return "C";
			case REASON_CHILDNEVER:
				return "N";
			case REASON_PARENT:
				return "P";
			case REASON_UNDETERMINED:
				return "U";
			case REASON_UNDETERMINEDCHILD:
				return "X";
			case REASON_UNDETERMINEDPARENT:
				return "Z";
		}
		return null;
	}
	
	/**
	 * Null and empty strings both mean REASON_NONE, matching reason columns that were never set;
	 * unknown letters give -1.
	 */
	public static int stringToReason(String r) {
		if(r == null || r.length() == 0)
			return REASON_NONE;
		else if(r.equals("C"))
			return REASON_CHILD;
		else if(r.equals("N"))
			return REASON_CHILDNEVER;
		else if(r.equals("P"))
			return REASON_PARENT;
		else if(r.equals("U"))
			return REASON_UNDETERMINED;
		else if(r.equals("X"))
			return REASON_UNDETERMINEDCHILD;
		else if(r.equals("Z"))
			return REASON_UNDETERMINEDPARENT;
		return -1;
	}

	@Override
	public String quoteSQLString(String x) throws AssetException {
		return super.quoteSQLString(x);
	}

}
