/*
 * Maintains the publish link table, where each row ties a key held in the companion PubKeyTable,
 * through pubkeyid, to one sub-asset by type, id, version and date. Writers first record the key
 * through keyTable to get its id, then add rows with catalog-manager addrows calls built as
 * numbered field lists. Removals find keys the same way and delete rows by id or by pubkeyid. The
 * approval queries build a SQL fragment comparing stored versions and dates with current ones and
 * leave the rest of the query to the key table.
 */
package com.zalralix.xcelerate.publish;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.IPublishKey;
import com.zalralix.xcelerate.interfaces.IPublishPoints;
import com.zalralix.xcelerate.interfaces.IPublishSubAsset;
import com.zalralix.xcelerate.interfaces.IPublishSubAssets;
import com.zalralix.xcelerate.interfaces.IPublishedAsset;
import com.zalralix.xcelerate.interfaces.IPublishedAssets;
import com.zalralix.xcelerate.util.BaseTable;
import com.zalralix.xcelerate.util.XcelErrorCode;
import com.zalralix.xcelerate.util.XcelProperties;

import java.util.Enumeration;

public class PublishedTable extends BaseTable {
  public static final String PBTABLENAME="PublishedAssets";
  private static final String idField="id";
  private static final String pubKeyField="pubkeyid";
  private static final String assetTypeField="assettype";
  private static final String assetIDField="assetid";
  private static final String assetVersionField="assetversion";
  private static final String assetDateField="assetdate";
  /**
   * Companion key table; every pubkeyid stored here is an id from it, as the join in deleteTarget
   * shows.
   */
  private PubKeyTable keyTable;
  /**
   * Most ids placed in one IN list by noteDeleteAssets; 450 ids go out as 200, 200 and 50.
   */
  private static final int MAX_DELETE=200; 
  public PublishedTable(ICS ics) {
    super(ics,PBTABLENAME);
    keyTable=new PubKeyTable(ics);
  }

  public static String getIDColumn() {
    return idField;
  }

  public static String getPubKeyColumn() {
    return pubKeyField;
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
	return assetDateField; 
  }

  /**
   * Columns are passed as colname0/colvalue0, colname1/colvalue1 and so on, with colcount rising
   * after each value. Only assetversion gets the configured null keyword; the other four are NOT
   * NULL.
   */
  public void install(String acllist) throws AssetException {
    FTValList  list=new FTValList(); 
    String  varchar=XcelProperties.getRequiredProperty(getICS(),"cc.null");

   
    String  varcharField=XcelProperties.getRequiredProperty(getICS(),"cc.varchar");
    XcelProperties.getRequiredProperty(getICS(),"cc.primary");

    int colcount=0;
    

    list.setValString("ftcmd","createtable");
    list.setValString("aclList",acllist);
    list.setValString("systable","obj");
    list.setValString("tablename",getTableName());
    list.setValString("uploadDir","/");

    String	explicitNull=" "+varchar;
    String	notNull=" NOT NULL";
    String	longType="BIGINT";
    String  varcharType=varcharField+"(32)";
	String	versionType="BIGINT";

    list.setValString("colname"+colcount,pubKeyField);
    list.setValString("colvalue"+colcount++, longType+notNull);

    list.setValString("colname"+colcount,assetTypeField);
    list.setValString("colvalue"+colcount++, varcharType+notNull);

    list.setValString("colname"+colcount,assetIDField);
    list.setValString("colvalue"+colcount++, longType+notNull);

    list.setValString("colname"+colcount,assetVersionField);
    list.setValString("colvalue"+colcount++, versionType+explicitNull);

	list.setValString("colname"+colcount,assetDateField);
	list.setValString("colvalue"+colcount++, XcelProperties.getRequiredProperty(getICS(),"cc.datetime")+notNull);
    
    callCatalogManager(list);
    executeSQL("CREATE INDEX I"+getICS().genID(true)+" ON "+getTableName()+" ("+assetIDField+","+assetVersionField+")");
    executeSQL("CREATE INDEX I"+getICS().genID(true)+" ON "+getTableName()+" ("+pubKeyField+")");
    
    keyTable.install(acllist);
  }

  /**
   * The key table is dropped first, and its failure is held so that this table is still dropped;
   * it is rethrown afterwards. If the drop here also throws, that exception propagates and the
   * held one is lost.
   */
  public void deinstall() throws AssetException{
    AssetException ae=null;
    try {
      keyTable.deinstall();
    } catch(AssetException e) {
      ae=e;
    }
    FTValList  list=new FTValList(); 
    list.setValString("ftcmd","deletetable");
    list.setValString("tablename",getTableName());
    callCatalogManager(list);
    if (ae!=null) 
      throw ae;
  }

  /**
   * Rows are removed twice: by pubkeyid for the key ids that keyTable.deleteAssets returns, then
   * by assetid for each deleted asset. The flush test runs before the append, so a full batch is
   * sent only when another id is waiting, and the tail goes after the loop. Rows are matched on
   * assetid alone.
   */
  public void noteDeleteAssets(String assetType,Long[] assetIDs) throws AssetException {
    // Use the keytable to update the keys, then delete the rows of the
    // returned keys in batches of MAX_DELETE.
    Long[] keyIDs=keyTable.deleteAssets(assetType,assetIDs);
    int i=0,currCount=0;
    StringBuffer sb=new StringBuffer();
    while (i<keyIDs.length) {
      if (currCount==MAX_DELETE) {
        deleteKeys(sb.toString());
        currCount=0;
        sb=new StringBuffer();
      } 
      if ( currCount > 0) {
        sb.append(",");
      }
      sb.append(keyIDs[i++]);
      currCount++;
    } 
    if (currCount>0) {
        deleteKeys(sb.toString());
    }
    // Remove the rows of the deleted assets themselves
    i=0;currCount=0;sb=new StringBuffer();
    while (i<assetIDs.length) {
      if (currCount==MAX_DELETE) {
        deleteRows(sb.toString());
        currCount=0;
        sb=new StringBuffer();
      }
      if ( currCount > 0) {
        sb.append(",");
      }
      sb.append(assetIDs[i++]);
      currCount++;
    }
    if (currCount>0) {
    	deleteRows(sb.toString());
    }
  }

	/**
	 * The argument is a comma-separated id list placed inside IN(...), not a full condition;
	 * callers send it only when currCount is positive.
	 */
	protected void deleteKeys(String whereClause) throws AssetException {
    executeSQL("DELETE FROM "+getTableName()+" WHERE "+pubKeyField+" IN ("+whereClause+")"); 
  }
  
  protected void deleteRows(String whereClause) throws AssetException {
  	executeSQL("DELETE FROM "+getTableName()+" WHERE "+assetIDField+" IN ("+whereClause+")");
  }

  /**
   * For each asset, finds its key id under targetID and queues the ids of that key's rows as id0,
   * id1 and so on for deleterows calls. Keys with no entry for the target are skipped, and the key
   * records themselves stay in place.
   */
  public void removeAssetPublishRecord(Long targetID,IPublishedAssets assets) throws AssetException {
    FTValList  list=new FTValList(); 
    list.setValString("ftcmd","deleterows");
    list.setValString("tablename",getTableName());
    list.setValString("Dont fail if row not found","yes");
    int i=0;
    Enumeration assetEnum=assets.getAssets();
    try {
      while (assetEnum.hasMoreElements()) {
        IPublishedAsset asset=(IPublishedAsset)assetEnum.nextElement();
        Long id=keyTable.lookup(targetID,asset.getKey());
        if (id==null) {
          continue;
        }
        IList rows=querySQL("SELECT id FROM "+getTableName()+" WHERE "+pubKeyField+"="+id);
        if (rows.hasData()) {
          // Rows are addressed from 1; the loop stops at the first index moveToRow rejects.
          for (int j=0;rows.moveToRow(3,j+1);j++) {
            list.setValString("id"+i,rows.getValue(idField));
            i++;
          }
          // The limit is checked only after a whole key's rows are queued, so a batch can pass
          // 1000: at i=995, a key with 10 rows sends 1005 ids.
          if (i>1000) {
            callCatalogManager(list);
            i=0;
            // removeAll drops the command and table name too, so both are set again before the
            // next batch.
            list.removeAll();
            list.setValString("ftcmd","deleterows");
            list.setValString("tablename",getTableName());
            list.setValString("Dont fail if row not found","yes");
          }
        }
      }
    } catch(NoSuchFieldException ex) {
      getICS().SetErrno(XcelErrorCode.MISSING_FIELD);
      throw new AssetException(ex.getMessage());
    }
    if (i>0) {
      callCatalogManager(list);
    }
  }

  /**
   * Writes the key with state 2 when the sub-asset set is incomplete and 1 otherwise, then adds
   * one row per sub-asset in a single addrows call. An incomplete set has been emptied, so only
   * the key is written and no call is sent.
   */
  public void addAssetPublishRecord(Long targetID, IPublishedAsset asset) throws AssetException {
    FTValList  list=new FTValList(); 
    list.setValString("ftcmd","addrows");
    list.setValString("tablename",getTableName());
    int i=0;
    IPublishSubAssets subAssets=asset.getSubAssets();
    Long keyID=keyTable.write(targetID,asset.getKey(),subAssets.isIncomplete() ? 2 : 1);
    Enumeration subAssetEnum=subAssets.getAll();
    while (subAssetEnum.hasMoreElements())  {
      IPublishSubAsset subAsset=(IPublishSubAsset)subAssetEnum.nextElement();
      list.setValString(pubKeyField+i,keyID.toString());
      list.setValString(assetTypeField+i,subAsset.getAssetType());
      list.setValString(assetIDField+i,subAsset.getAssetID().toString());
      // A null version leaves the numbered version field unset; assetversion is the only nullable
      // column.
      if (subAsset.getAssetVersion()!=null) {
        list.setValString(assetVersionField+i,subAsset.getAssetVersion().toString());
      }
	  list.setValString(assetDateField+i,subAsset.getAssetDate());
      i++;
    }
    if (i>0) {
      callCatalogManager(list);
    }
  }

  /**
   * Works like the single-asset form, but keys are written one asset at a time while rows
   * accumulate across assets. The 1000 check follows each asset, so one asset's rows always share
   * a call and a batch can exceed 1000.
   */
  public void addAssetPublishRecord(Long targetID,IPublishedAssets assets) throws AssetException {
    FTValList  list=new FTValList(); 
    list.setValString("ftcmd","addrows");
    list.setValString("tablename",getTableName());
    Enumeration e=assets.getAssets();
    int i=0;
    while(e.hasMoreElements()){
      IPublishedAsset asset=(IPublishedAsset)e.nextElement();
      IPublishSubAssets subAssets=asset.getSubAssets();
      Long keyID=keyTable.write(targetID,asset.getKey(),subAssets.isIncomplete() ? 2 : 1);
      Enumeration subAssetEnum=subAssets.getAll();
      while(subAssetEnum.hasMoreElements()) {
        IPublishSubAsset subAsset=(IPublishSubAsset)subAssetEnum.nextElement();
        list.setValString(pubKeyField+i,keyID.toString());
        list.setValString(assetTypeField+i,subAsset.getAssetType());
        list.setValString(assetIDField+i,subAsset.getAssetID().toString());
        if (subAsset.getAssetVersion()!=null) {
          list.setValString(assetVersionField+i,subAsset.getAssetVersion().toString());
        }
		list.setValString(assetDateField+i,subAsset.getAssetDate());
        i++;
      }
	  if (i>1000) {
		  callCatalogManager(list);
		  i=0;
		  list.removeAll();
		  list.setValString("ftcmd","addrows");
		  list.setValString("tablename",getTableName());
	  }
    }
    if (i>0) {
      callCatalogManager(list);
    }
  }

  public void recordKey(Long targetID,IPublishKey key) throws AssetException {
    keyTable.write(targetID,key,PubKeyTable.STATE_NEW);
  }

  /**
   * invalidate returns null when the target has no such key; in that case no rows are deleted.
   */
  public void invalidateKey(Long targetID,IPublishKey key) throws AssetException { 
    Long keyID=keyTable.invalidate(targetID,key);
	if (keyID==null) return;
    executeSQL("DELETE FROM "+getTableName()+" WHERE "+pubKeyField+"="+keyID);
  }

  /**
   * Gathers row ids for every key the key table invalidates and removes them in one deleterows
   * call, with no batch limit.
   */
  public void invalidateAllKeys(Long targetID) throws AssetException {
    IList keys=keyTable.invalidateAll(targetID);
    int i=0;
    FTValList  list=new FTValList(); 
    list.setValString("ftcmd","deleterows");
    list.setValString("tablename",getTableName());
    try {
      // Only the rows found under each key are listed. If none are, no delete is sent.
      for (int j=0;keys.moveToRow(3,j+1);j++) {
        String keyID=keys.getValue(PubKeyTable.getIDColumn());
        IList testx=querySQL("SELECT id FROM "+getTableName()+" WHERE "+pubKeyField+"="+keyID);
        if (testx.hasData()) {
          for (int k=0;testx.moveToRow(3,k+1);k++) {
            list.setValString("id"+i,testx.getValue(idField));
            i++;
          }
        }
      }
    } catch(NoSuchFieldException ex) {
      getICS().SetErrno(XcelErrorCode.MISSING_FIELD);
      throw new AssetException(ex.getMessage());
    }
    if (i>0) {
      callCatalogManager(list);
    }
  }

  /**
   * Builds an EXISTS test that holds for a published row when a current asset with the same id,
   * meeting assetExistsCriteria, has a different version or a later date. A row published at
   * version 3 and date D1 matches a current version 3 at a later D2 on the date, and matches a
   * current version 4 on the version. The key table joins pubkeyid to keyIDColumn, with this table
   * at the head of the FROM list.
   */
  public int countApprovedAssets(Long targetID,String assetIDColumn,String assetVersionColumn,
   	 String assetDateColumn, 
  String keyIDColumn,String joinTableName,String joinAssetIDColumn,String joinCriteria,
                        String assetExistsTables, String assetExistsCriteria,
                        String keyExistsTables, String keyExistsCriteria,String keys) throws AssetException{
  													 	
    String tn=getTableName();
	return keyTable.countApprovedAssets(targetID,tn,
		"EXISTS(SELECT 'x' FROM "+assetExistsTables+" WHERE "+tn+"."+assetIDField+"="+assetIDColumn+" AND "+assetExistsCriteria+
	 	" AND ("+tn+"."+assetVersionField+"!="+assetVersionColumn+" OR "+tn+"."+assetDateField+"<"+assetDateColumn+"))",
		tn+"."+pubKeyField,keyIDColumn,keyExistsTables,keyExistsCriteria,joinTableName,joinCriteria,joinAssetIDColumn,tn+","+keys);
  }

  /**
   * Builds the same changed-asset test as countApprovedAssets and returns the matching keys
   * instead of a count.
   */
  public IPublishKey[] findApprovedAssets(Long targetID,String assetIDColumn,String assetVersionColumn,
                                        String assetDateColumn, 
               String keyIDColumn,String joinTableName,String joinAssetIDColumn,String joinCriteria,
                        String assetExistsTables, String assetExistsCriteria,
                        String keyExistsTables, String keyExistsCriteria,String keys) throws AssetException {

    String tn=getTableName();
    return keyTable.findApprovedAssets(targetID,tn,
	"EXISTS(SELECT 'x' FROM "+assetExistsTables+" WHERE "+tn+"."+assetIDField+"="+assetIDColumn+" AND "+assetExistsCriteria+
	" AND ("+tn+"."+assetVersionField+"!="+assetVersionColumn+" OR "+tn+"."+assetDateField+"<"+assetDateColumn+"))",tn+"."+pubKeyField,keyIDColumn,keyExistsTables,keyExistsCriteria,
				joinTableName,joinCriteria,joinAssetIDColumn,tn+","+keys);
  }

  /**
   * True when targetID has no key matching key, false once one is recorded.
   */
  public boolean checkUnknownKey(Long targetID,IPublishKey key) throws AssetException {
    Long x=keyTable.lookup(targetID,key);
    if (x==null ) return true;
    return false;
  }

    /**
     * Link rows go first because the subquery finds them through the target's key rows; removing
     * the key rows first would leave these unmatched and in place.
     */
    public void deleteTarget(Long targetID) throws AssetException {
	// remove all the links
	executeSQL( "delete from "+getTableName()+" where exists "+
				    " (select 2 from "+keyTable.getTableName()+" pkt where "+getTableName()+"."+pubKeyField+"=pkt.id and pkt.targetid="+targetID+")",getTableName());
	keyTable.deleteTargetRows(targetID);
    }

  public IPublishPoints getPermanentPublishPoints(Long targetID,Long assetID) throws AssetException {
    IPublishKey[] keys=keyTable.getPermanent(targetID,assetID);
    IPublishPoints pp=new PublishPoints();
    for (int i=0;i<keys.length;i++) { 
      pp.add(keys[i]);
    }
    return pp;
  }

  /**
   * Keys held now but absent from points are removed, together with their rows. Then every
   * permanent root in points is written as STATE_NEW, including roots that were already stored.
   */
  public void setPermanentPublishPoints(Long targetID,Long assetID,IPublishPoints points) throws AssetException { 
    IPublishKey[] keys=keyTable.getPermanent(targetID,assetID);
    for (int i=0;i<keys.length;i++) {
      if (!points.isMember(keys[i])) {
		Long id=keyTable.remove(targetID,keys[i]);
        executeSQL("DELETE FROM "+getTableName()+" WHERE "+pubKeyField+"="+id);
      }
    }
    keys=points.getAllPermanentRoots();
    for (int i=0;i<keys.length;i++) {
      keyTable.write(targetID,keys[i],PubKeyTable.STATE_NEW,true);
    }
  }

  /**
   * Lists each target with at least one key whose rows reference this asset, joining rows to keys
   * on pubkeyid. DISTINCT keeps one entry per target, and the array is sized by numRows.
   */
  public Long[] findPublishedTargets(String assetType,Long assetID) throws AssetException {
    IList rows=querySQL("SELECT DISTINCT "+keyTable.getTableName()+"."+PubKeyTable.getTargetIDColumn()+" FROM "+getTableName()+","+keyTable.getTableName()+" WHERE "+
                        getTableName()+"."+pubKeyField+"="+keyTable.getTableName()+"."+PubKeyTable.getIDColumn()+
                        " AND "+getTableName()+"."+assetIDField+"="+assetID.toString()+
                        " AND "+getTableName()+"."+assetTypeField+"="+quoteSQLString(assetType),
                        keyTable.getTableName());
    try {
      Long[] rval=new Long[rows.numRows()];
      for (int i=0;rows.moveToRow(3,i+1);i++) {
        rval[i]=new Long(rows.getValue(PubKeyTable.getTargetIDColumn()));
      }
      return rval;
    } catch(NoSuchFieldException e) {
      e.printStackTrace();
      getICS().SetErrno(XcelErrorCode.MISSING_FIELD);
      throw new AssetException(e.getMessage(),false);
    }
  }

  /**
   * assetList goes into IN(...) as given, so it must be a comma-separated id list. Rows come back
   * as target, assetid, assetversion and assetdate, newest date first.
   */
  public IList getAssetRows(String assetType,String assetList) throws AssetException {
    IList rows=querySQL("SELECT DISTINCT "+keyTable.getTableName()+"."+PubKeyTable.getTargetIDColumn()+" AS target,"+getTableName()+"."+assetIDField+" AS assetid,"+getTableName()+"."+assetVersionField+" AS assetversion,"+getTableName()+"."+assetDateField+" AS assetdate FROM "+getTableName()+","+keyTable.getTableName()+" WHERE "+
                        getTableName()+"."+pubKeyField+"="+keyTable.getTableName()+"."+PubKeyTable.getIDColumn()+
                        " AND "+getTableName()+"."+assetIDField+" IN("+assetList+")"+
                        " AND "+getTableName()+"."+assetTypeField+"="+quoteSQLString(assetType)+" order by assetdate desc",
                        keyTable.getTableName());

    return rows;
  }
}
