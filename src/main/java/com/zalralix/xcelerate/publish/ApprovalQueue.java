/*
 * Keeps a database table of pending asset operations (save, undo-checkout, commit), one row per
 * publish target. The add methods write rows through the catalog manager, either for one named
 * target or fanned out over every target PubTargetManager lists, and each row's ordinal is the
 * current time in milliseconds. Readers drain the queue with getQueuedOperations, which selects
 * rows in ordinal then id order and deletes them, so a row is handed out once. install and
 * deinstall create and drop the table, and noteDeleteAssets purges rows of deleted assets in
 * batches.
 */
package com.zalralix.xcelerate.publish;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.util.BaseTable;
import com.zalralix.xcelerate.util.XcelProperties;

import java.util.Iterator;

public class ApprovalQueue extends BaseTable {

   ////////////////////////////////////////////////////////////////////////////
   //    Fields in the Approval Queue
   ////////////////////////////////////////////////////////////////////////////
   //
/*   table ApprovalQueue (
      cs_target           BIGINT,
      cs_ordinal          BIGINT NOT NULL,
      cs_assetdate        DATETIME,
      cs_assettype        VARCHAR(32) NOT NULL,
      cs_assetid          BIGINT NOT NULL,
      cs_optype           CHAR(1) NOT NULL,
      cs_assetversion     BIGINT,
      cs_assetvoided      CHAR(1)
   )
*/
   //
   //    cs_target is the target queued for approval
   //
   
   // table field definitions
   //
   protected static final String idField = "id";
   /**
    * Filled with System.currentTimeMillis() on insert, so it orders rows by time; rows added in
    * the same millisecond tie and are then ordered by id.
    */
   protected static final String ordinalField = "cs_ordinal";
   protected static final String opTypeField = "cs_optype";
   protected static final String assetIDField = "cs_assetid";
   protected static final String assetTypeField = "cs_assettype";
   protected static final String assetVersionField = "cs_assetversion";
   protected static final String assetDateField = "cs_assetdate";
   protected static final String assetVoidedField = "cs_assetvoided";
   /**
    * The same column name is also written as a literal in addOperation.
    */
   protected static final String targetField = "cs_target";

   // Query Construction Fragments
   //  Field name constants are found above this list
   //
   protected static final String SELECT_ = "SELECT ";
   protected static final String SELECT_STAR_FROM_ = "SELECT * FROM ";
   protected static final String _FROM_ = " FROM ";
   protected static final String _ORDER_BY_1_DESC = " ORDER BY 1 DESC";
   protected static final String _ORDER_BY_ = " ORDER BY ";
   protected static final String _ASC = " ASC";
   protected static final String DELETE_FROM_ = "DELETE FROM ";
   protected static final String COMMA = ",";
   protected static final String SELECT_COUNTLP = "SELECT COUNT(";
   protected static final String RP_AS_COUNTVAR_FROM_ = ") AS countvar FROM ";

   // String Values
   //
   protected static final String S = "S";
   protected static final String T = "T";
   protected static final String U = "U";
   protected static final String C = "C";
   protected static final String F = "F";

   // Numeric Operation Values
   //
   public static final int OP_SAVE = 0;
   public static final int OP_UNDOCHECKOUT = 2;
   public static final int OP_COMMIT = 3;
   
   // Maximum number of delete operations to perform at once in a query
   private static final int DELETE_MAX = 200;
   

   ////////////////////////////////////////////////////////////////////////////
   //
   //    Constructors and Installers
   //
   ////////////////////////////////////////////////////////////////////////////



   // Constructors
   //
   public ApprovalQueue(ICS ics) throws AssetException {
      // Binds this object to the table named ApprovalQueue; getTableName, executeSQL, querySQL and
      // callCatalogManager used below come from BaseTable.
      super(ics,"ApprovalQueue");
   }


   public static String getAssetTypeColumn() {
      return assetTypeField;
   }

   public static String getAssetIDColumn() {
      return assetIDField;
   }

   public static String getOpTypeColumn() {
      return opTypeField;
   }

   public static String getAssetVersionColumn() {
      return assetVersionField;
   }

   public static String getAssetDateColumn() {
      return assetDateField;
   }

   public static String getAssetVoidedColumn() {
      return assetVoidedField;
   }

   public static String getTargetColumn() {
      return targetField;
   }


   /**
    * Creates the table with a createtable catalog-manager command; database-specific type names
    * and the null keyword come from the required properties cc.null, cc.varchar, cc.datetime and
    * cc.char. Columns go in as numbered colnameN/colvalueN pairs, 0 through 7.
    */
   public void install(String aclList) throws AssetException {

      FTValList list = new FTValList();
      
      String _null = XcelProperties.getRequiredProperty(getICS(), "cc.null");
      String _varchar = XcelProperties.getRequiredProperty(getICS(), "cc.varchar");
      String _datetime = XcelProperties.getRequiredProperty(getICS(), "cc.datetime");
      String _char = XcelProperties.getRequiredProperty(getICS(), "cc.char");
      
      String _null_ = " " + _null;
      // NOT NULL is written literally, while the nullable form uses the configured cc.null text.
      String _not_null_ = " " + "NOT NULL";
      
      list.setValString("ftcmd", "createtable");
      list.setValString("aclList", aclList);
      list.setValString("systable", "obj");
      list.setValString("tablename", getTableName());
      list.setValString("uploadDir", "/");
      
      list.setValString("colname0",ordinalField);
      list.setValString("colvalue0", "BIGINT" + _not_null_);
      list.setValString("colname1",assetDateField);
      list.setValString("colvalue1", _datetime + _null_);
      list.setValString("colname2",assetTypeField);
      list.setValString("colvalue2", _varchar + "(32)" + _not_null_);
      list.setValString("colname3",assetIDField);
      list.setValString("colvalue3","BIGINT" + _not_null_);
      list.setValString("colname4",opTypeField);
      list.setValString("colvalue4", _char + "(1)" + _not_null_);
      list.setValString("colname5",assetVersionField);
      list.setValString("colvalue5", "BIGINT" + _null_);
      list.setValString("colname6",assetVoidedField);
      list.setValString("colvalue6", _char + "(1)" + _null_);
      list.setValString("colname7",targetField);
      list.setValString("colvalue7", "BIGINT" + _null_);

      callCatalogManager(list);
   }


   /**
    * Drops the table through a deletetable catalog-manager command.
    */
   public void deinstall() throws AssetException {
      AssetException ae = null;
      FTValList list = new FTValList();
      list.setValString("ftcmd", "deletetable");
      list.setValString("tablename", getTableName());
      callCatalogManager(list);
      if (ae != null)
         throw(ae);
   }




   /**
    * Builds comma-separated id lists of at most DELETE_MAX entries, flushing a full list before
    * the next id is added. For 450 ids this runs deletes of 200, 200 and 50 ids; an empty array
    * runs none.
    */
   public void noteDeleteAssets(String assetType, Long[] assetIDs)
      throws AssetException {
      int i = 0;
      int currCount = 0;

      StringBuffer sb = new StringBuffer();

      while (i < assetIDs.length) {
         if (currCount == DELETE_MAX) {
            this.deleteRows(sb.toString());
            currCount = 0;
            sb = new StringBuffer();
         }
         // A comma goes before every id except the first in each batch.
         if (currCount > 0)
            sb.append(COMMA);
         sb.append(assetIDs[i++]);
         currCount++;
      }
      if (currCount > 0)
         this.deleteRows(sb.toString());
   }


   /**
    * Removes every row whose asset id is in the given list, e.g. "12,15" gives DELETE FROM <table>
    * WHERE cs_assetid IN (12,15).
    */
   protected void deleteRows(String whereClause)  
      throws AssetException {

      executeSQL(DELETE_FROM_ + getTableName() + " WHERE " +
            assetIDField + " IN " + 
            "(" + whereClause + ")" );

      return;
   }


   /**
    * Queues a save for every publish target; the voided flag is boxed, so addOperation always
    * stores it.
    */
   public void addSaveOperation(String assetType, Long assetID, 
         Integer assetVersion, String assetDate, 
         boolean assetVoided)
      throws AssetException {
      addOperation(OP_SAVE,assetType,assetID,assetVersion,assetDate,
            new Boolean(assetVoided));
      return;
   }

   public void addUndoCheckoutOperation(String assetType, Long assetID, 
         Integer assetVersion, String assetDate, 
         boolean assetVoided)
      throws AssetException {
      addOperation(OP_UNDOCHECKOUT,assetType,assetID,assetVersion,assetDate,
            new Boolean(assetVoided));
      return;
   }

   public void addCommitOperation(String assetType, Long assetID, 
         Integer assetVersion, String assetDate, 
         boolean assetVoided)
      throws AssetException {
      addOperation(OP_COMMIT,assetType,assetID,assetVersion,assetDate,
            new Boolean(assetVoided));
      return;
   }

   /**
    * Unlike the other add methods, this overload writes a single row for the given target only.
    */
   public void addCommitOperation(String targetId, String assetType, Long assetID, 
         Integer assetVersion, String assetDate, 
         boolean assetVoided)
      throws AssetException {
      addOperation(OP_COMMIT,targetId, assetType,assetID,assetVersion,assetDate,
            new Boolean(assetVoided));
      return;
   }
   
   /**
    * Adds one row per target returned by PubTargetManager.list(); with no targets nothing is
    * written.
    */
   public void addOperation(int opType, String assetType,
         Long assetID, Integer assetVersion, String assetDate,
         Boolean assetVoided) throws AssetException {
      
      PubTargetManager ptm = new PubTargetManager(getICS());
      Iterator targets = java.util.Arrays.asList(ptm.list()).iterator();
      
      while (targets.hasNext()) 
         addOperation(opType, (String)targets.next(),assetType, assetID, assetVersion,
               assetDate, assetVoided);
   }

      
   /**
    * Builds one addrow command. The asset id must be non-null; version, a non-empty date and the
    * voided flag are optional, and their columns stay unset when absent.
    */
   public void addOperation(int opType, String targetId,  String assetType,
         Long assetID, Integer assetVersion, String assetDate,
         Boolean assetVoided)
      throws AssetException {

      FTValList list = new FTValList();
      list.setValString("tablename", getTableName());
      list.setValString("ftcmd","addrow");

      list.setValString(ordinalField,System.currentTimeMillis() + "");
      // An op type other than 0, 2 or 3 maps to null here.
      list.setValString(opTypeField,opTypeToString(opType));
      list.setValString(assetIDField, assetID.toString());
      list.setValString(assetTypeField, assetType);
      
      if (assetVersion != null)
         list.setValString(assetVersionField, assetVersion.toString());
      
      if (assetDate != null && assetDate.length() > 0)
         list.setValString(assetDateField,assetDate);
         
      if (assetVoided != null) 
         list.setValString(assetVoidedField, booleanToString(assetVoided.booleanValue()));
   
      list.setValString("cs_target",targetId);
      this.callCatalogManager(list);
      return;
   }


   // Get all rows in the Queue in the appropriate order, then empty the Queue
   //
   public IList getQueuedOperations() throws AssetException {
      
      // Rows come back ordered by ordinal, then by id ascending. After that the returned rows
      // are deleted by id, so each row is returned once.
      IList rval = querySQL(SELECT_STAR_FROM_ + getTableName() + _ORDER_BY_ + 
         ordinalField + COMMA + idField + _ASC);
      
      // Only the ids just read are deleted, so a row added between the select and the delete stays
      // queued for the next call.
      deleteReturnedRows(rval);
      return rval;
   }

   // Deletes the rows of the given list by id, at most DELETE_MAX ids per query
   private void deleteReturnedRows(IList rows) throws AssetException {
      // Nothing was read, so there is nothing to delete.
      if (rows == null || rows.numRows() == 0)
         return;
      StringBuffer sb = new StringBuffer();
      int currCount = 0;
      try {
         // IList rows are numbered from 1.
         for (int r = 1; r <= rows.numRows(); r++) {
            rows.moveTo(r);
            // Same batching as noteDeleteAssets: a full batch of DELETE_MAX ids is deleted before
            // the next id is added.
            if (currCount == DELETE_MAX) {
               executeSQL(DELETE_FROM_ + getTableName() + " WHERE " + idField +
                     " IN (" + sb.toString() + ")");
               currCount = 0;
               sb = new StringBuffer();
            }
            if (currCount > 0)
               sb.append(COMMA);
            // Ids pass through toSqlNumber, so a non-numeric id becomes NULL and deletes nothing.
            sb.append(toSqlNumber(rows.getValue(idField)));
            currCount++;
         }
      } catch (NoSuchFieldException e) {
         // If the rows carry no id column, the whole table is emptied instead of deleting by id.
         executeSQL(DELETE_FROM_ + getTableName());
         rows.moveTo(1);
         return;
      }
      if (currCount > 0)
         executeSQL(DELETE_FROM_ + getTableName() + " WHERE " + idField +
               " IN (" + sb.toString() + ")");
      // Rewinds to the first row so the caller reads the list from the start.
      rows.moveTo(1);
   }
   
   
   // Get queued operations that are for a particular publish target.
   //
   public IList getQueuedOperations(String targetID) throws AssetException {
      
      // A non-numeric target becomes NULL, and "= NULL" matches no row, so the select and the
      // delete then both affect nothing.
      String target = toSqlNumber(targetID);
      IList rval = querySQL(SELECT_STAR_FROM_ + getTableName() + " where " +
            targetField + "=" + target +_ORDER_BY_ +ordinalField + COMMA + idField + _ASC);
      
      // Removes every row for the target, matched by target rather than by the ids just read.
      executeSQL(DELETE_FROM_ + getTableName() + " where " +
            targetField + "=" + target);
      return rval;
   }

   // Only plain integers go into the SQL text; anything else becomes NULL,
   // which matches no row
   private static String toSqlNumber(String value) {
      // Accepts only an optional minus sign followed by digits: "42" and "-7" pass, while "4a" and
      // "" become NULL.
      if (value != null && value.matches("-?\\d+"))
         return value;
      return "NULL";
   }

   
   /////////////////////////////////////////////////////////////////////////////
   //    Type coercions and conversion
   /////////////////////////////////////////////////////////////////////////////
      
   public static String booleanToString(boolean flag) {
      // Voided-flag encoding: true is stored as T, false as F.
      if (flag == true)
         return T;
      else
         return F;
   }
   
   /**
    * Any text other than T, including F, gives false; s must be non-null.
    */
   public static boolean stringToBoolean(String s) {
      if (s.equals(T))
         return true;
      else if (s.equals(F))
         return false;
      else
         // UNDEFINED VALUES RETURN FALSE
         return false;
   }
   
   public static String opTypeToString(int optype) {
      switch (optype) { 
         case OP_SAVE:
            return S;
         case OP_UNDOCHECKOUT:
            return U;
         case OP_COMMIT:
            return C;
         default:
            return null;
      }
   }
   
   /**
    * Reverses opTypeToString; an unknown code gives -1, and op must be non-null.
    */
   public static int stringToOpType(String op) {
      if (op.equals(S))
         return OP_SAVE;
      else if (op.equals(U))
         return OP_UNDOCHECKOUT;
      else if (op.equals(C))
         return OP_COMMIT;
      else
         return -1;
   }
   
}
