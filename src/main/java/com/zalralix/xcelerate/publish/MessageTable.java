package com.zalralix.xcelerate.publish;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;
import COM.FutureTense.Interfaces.Utilities;

import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.ralbevex.cs.core.db.Util;
import com.ralbevex.realtime.messaging.MessageTableEntry;
import com.zalralix.basic.common.BaseTable;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.util.XcelErrorCode;
import com.zalralix.xcelerate.util.XcelProperties;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/** 
 * Operations for manipulating an instance of the message table.
 */ 
public class MessageTable extends BaseTable {

  /** Special entry for an asset count. */
  public static final String ASSETCOUNT = "__ASSTS_PUBLISHD__";

  protected static final String tableName = "PubMessage";
  protected static final String idField = "id", ownerIDField = "cs_sessionid", textField = "cs_text", serialField="cs_serial", statusField="cs_status", typeField="cs_type", dateField="cs_logdate";

  private static final Log log = LogFactory.getLog("com.ralbevex.logging.cs.xcelerate.publish");
  
  public MessageTable(ICS ics) {
    super(ics, tableName);
  }


  /**
   * Creates the table through the catalog manager, then indexes cs_sessionid because reads, counts
   * and deletes all filter on it. The index name is built from a generated ID.
   */
  public void install(String aclList) throws AssetException {
    FTValList list = new FTValList();
    String nullValue = XcelProperties.getRequiredProperty(getICS(), "cc.null");
    // The property value gets a leading space so it can be appended straight after a column type.
    String nullDescriptor = " " + nullValue;
    String notNullDescriptor = " NOT NULL";
    String varcharValue = XcelProperties.getRequiredProperty(getICS(), "cc.varchar");
    String intValue = XcelProperties.getRequiredProperty(getICS(), "cc.integer");
    String dateValue = XcelProperties.getRequiredProperty(getICS(), "cc.datetime");
    list.setValString("ftcmd", "createtable");
    list.setValString("aclList", aclList);
    list.setValString("systable", "obj");
    list.setValString("tablename", getTableName());
    list.setValString("uploadDir", "/");
    
    list.setValString("colname" + "0", ownerIDField);
    list.setValString("colvalue" + "0", "BIGINT" + notNullDescriptor);

    String maxvarcharsize = XcelProperties.getRequiredProperty(getICS(), "cc.maxvarcharsize");
    list.setValString("colname" + "1", textField);
    list.setValString("colvalue" + "1", varcharValue + "(" + maxvarcharsize + ")" + notNullDescriptor);

    list.setValString("colname" + "2", serialField);
    list.setValString("colvalue" + "2", intValue + nullDescriptor);
    
    list.setValString("colname" + "3", statusField);
    list.setValString("colvalue" + "3", varcharValue + "(64) NULL");
    
    list.setValString("colname" + "4", typeField);
    list.setValString("colvalue" + "4", varcharValue + "(64) NULL");
    
    list.setValString("colname" + "5", dateField);
    list.setValString("colvalue" + "5", dateValue);
    
    callCatalogManager(list);

    executeSQL("CREATE INDEX I" + getICS().genID(true) + " ON " + getTableName() + " (" + ownerIDField + ")");
  }

  public void deinstall() throws AssetException {
    AssetException ae = null;
    int errcode = 0;
    
    FTValList list = new FTValList();
    list.setValString("ftcmd", "deletetable");
    list.setValString("tablename", getTableName());
    callCatalogManager(list);
    if (null != ae) {
      getICS().SetErrno(errcode);
      throw ae;
    }
  }

  
  /**
   * Add a message to the database.
   * @param ownerID       ID
   * @param message       message
   * @param serial        order
   * @throws AssetException
   */
  public void addMessage(String ownerID, String message, int serial) throws AssetException {
    addMessage(ownerID, message, serial, "", "");
  }

  /**
   * Add a message to the database.
   * @param ownerID       ID
   * @param message       message
   * @param serial        order
   * @param type          message type
   * @param status        message status
   * @throws AssetException
   */
  public void addMessage(String ownerID, String message, int serial, String type, String status) throws AssetException {
    // A long message is split into several rows that share owner, serial, type, status and log
    // date. The chunk size is capped at 3500. A remainder shorter than the cap is stored whole,
    // and every other part takes cap minus one. With a cap of 3500, 8000 characters give parts of
    // 3499, 3499 and 1002. An empty message adds no row.
    int maxvarcharsize = Math.min(3500/* absolute maximum */,
        Integer.parseInt(XcelProperties.getRequiredProperty(getICS(), "cc.maxvarcharsize")));
    int i = 0;
    int msgLength = message.length();
    // This is taken once so every part of the message carries the same log date.
    String now = Util.formatJdbcDate(new Date());
    while (msgLength - i > 0) {
      int partLength = (msgLength - i < maxvarcharsize) ? msgLength - i : maxvarcharsize -1;
      // The start index is read before i is advanced by partLength.
      String messagePart = message.substring(i, i += partLength);
      FTValList list = new FTValList();
      list.setValString("ftcmd", "addrow");
      list.setValString("tablename", getTableName());
      list.setValString(ownerIDField, ownerID);
      list.setValString(textField, messagePart);
      list.setValString(serialField, Integer.toString(serial));
      // A blank status or type is stored as "-".
      list.setValString(statusField, Utilities.goodString(status) ? status : "-");
      list.setValString(typeField, Utilities.goodString(type) ? type : "-");
      list.setValString(dateField, now);
      callCatalogManager(list);
    }
  }

  /**
   * Count all the messages fitting the given criteria.
   * @param pubsessionid
   * @param status
   * @param filter
   * @return the number of messages
   */
  public int count (String pubsessionid, String filter, String status) {
    int retval = 0;
    // Last id "0" counts every row with an id above zero. The result stays 0 unless exactly one
    // row comes back with a parsable count. The list is discarded even when reading fails.
    IList result = _doQuery("count(*) as countvar", pubsessionid, "0", -1, status, filter, null);
    if (null != result && result.hasData()) {
      try {
        int numRows = result.numRows();
        if (1 == numRows) {
          result.moveTo(1);
          retval  = Integer.parseInt(result.getValue("countvar"));
        }
      } catch (Exception e) {
        log.error("Error reading query results for " + getTableName() + ", " + e.getMessage());
        e.printStackTrace();
      } finally {
        discardList(result);
      }
    }
    return retval;
  }
  
  /**
   * Query messages fitting one or more criteria.
   * @param pubsessionid  filter on ID
   * @param lastId        last message id (in progressive message queries)
   * @param limit         # of entries to retrive
   * @param status        status filter
   * @param filter        filter expression
   * @return a list of messages
   */
  public List<MessageTableEntry> query (String pubsessionid, String lastId, int limit, String status, String filter) {
    List<MessageTableEntry> list = new ArrayList<MessageTableEntry>();
    // Rows are ordered by id, so passing the last id seen returns only later rows. On a read error
    // the entries collected so far are returned.
    IList result = _doQuery("*", pubsessionid, lastId, limit, status, filter, idField);
    if (null != result) {
      if (result.hasData()) {
        try {
          int numRows = result.numRows();
          for (int row = 0; row < numRows; row++) {
            result.moveTo(row + 1);
            list.add(_MsgEntryFromIList(result));
          }
        } catch (Exception e) {
          log.error("Error reading query results for " + getTableName() + ", " + e.getMessage());
          e.printStackTrace();
        }
      }
      discardList(result);
    }
    return list;
  }

  /**
   * Query all rowids fitting one or more criteria and use them to return a rowid
   * for the i-th element.
   * @param pubsessionid  filter on ID
   * @param status        status filter
   * @param filter        filter expression
   * @param position      the counter of which row we should extract
   * @return A rowid
   */
  public String getRowIdAt (String pubsessionid, String status, String filter, int position) {
    String rowId = "-1";
    
    // Position 0 returns "-1" without querying.
    if (0 == position) {
      return rowId;
    }
    
    IList result = _doQuery(idField, pubsessionid, "0", -1, status, filter, idField);
    if (null != result) {
      if (result.hasData()) {
        try {
          int numRows = result.numRows();
          // Position is a 1-based row number, and an id is returned only when more than position
          // rows match. With 5 matches, positions 1 to 4 give an id and 5 gives "-1".
          if (numRows > position ) {
            result.moveTo(position);
            rowId = result.getValue(idField);
          }
        } catch (Exception e) {
          log.error("Error reading query results for " + getTableName() + ", " + e.getMessage());
          e.printStackTrace();
        }
      }
      discardList(result);
    }
    
    return rowId;
  }
  
  /**
   * Returns an array of the messages associated with (and in the implicit order specified by) 
   * the given target ID.
   * @param pubsessionid
   * @return the messages for the input thread
   */
  public String[] getMessages(String pubsessionid) throws AssetException {
    // Rows come back in serial order. An empty result gives an empty array rather than null.
    IList x = querySQL("SELECT " + textField + "," + serialField  + " FROM " + getTableName() + 
        " WHERE " + ownerIDField + "=" + _sqlNumber(pubsessionid) + 
        " ORDER BY " + serialField + " ASC");
    if (!x.hasData()) {
      return new String[0];
    }
    try {
      String[] rval = new String[x.numRows()];
      int i = 0;
      while (x.moveToRow(3, i + 1)) {
        rval[i++] = x.getValue(textField);
      }
      return rval;
    } catch (NoSuchFieldException e) {
      // A NoSuchFieldException sets errno -12001 and is rethrown as AssetException.
      getICS().SetErrno(XcelErrorCode.MISSING_FIELD);
      throw new AssetException(e.getMessage());
    }
  }

  /**
   * Deletes all messages with the given pubsession id.
   * @param pubsessionid
   * @throws AssetException
   */
  public void deleteMessages(String pubsessionid) throws AssetException {
    executeSQL("DELETE FROM " + getTableName() + " WHERE " + ownerIDField + "=" + _sqlNumber(pubsessionid));
  }

  /**
   * Returns the value as an SQL integer literal, or NULL when it is not an integer,
   * so it can be placed in SQL text safely.
   */
  private static String _sqlNumber (String value) {
    // A non-numeric id turns the condition into "= NULL", which matches no row in SQL. getMessages
    // then returns an empty array and deleteMessages deletes nothing.
    return (value != null && value.matches("-?\\d+")) ? value : "NULL";
  }

  /**
   * Return a MessageTableEntry initialized with the current content of the db.
   */
  private MessageTableEntry _MsgEntryFromIList (IList ilist) throws NoSuchFieldException {
    MessageTableEntry entry = new MessageTableEntry();
    
    entry.setId(ilist.getValue(idField));
    String udate = ilist.getValue(dateField);
    entry.setLogDate(Utilities.goodString(udate) ? udate : null);
    entry.setPubsessionid(ilist.getValue(ownerIDField));
    entry.setStatus(ilist.getValue(statusField));
    entry.setType(ilist.getValue(typeField));
    entry.setText(ilist.getValue(textField));
    
    return entry;
  }
  
  /**
   * Query the message table.
   * @param what          what to retrieve (either * or count)
   * @param pubsessionid  filter on ID
   * @param lastId        last message id (in progressive message queries)
   * @param limit         # of entries to retrive
   * @param status        status filter
   * @param filter        filter expression
   * @param orderby       order by column(s)
   * @return a list of messages
   */
  private IList _doQuery (String what, String pubsessionid, String lastId, int limit, String status, String filter, String orderby) {
    boolean statusGiven = Utilities.goodString(status);
    // A blank filter becomes "%", which matches any non-null value. Otherwise the filter is
    // lowercased and wrapped, so "Err" becomes "%err%". Columns are lowercased in the SQL, so
    // matching ignores case.
    filter = Utilities.goodString(filter) ? "%" + filter.toLowerCase() + "%" : "%";
    
    java.util.List<String> tbls = new ArrayList<String>();
    PreparedStmt stmt;
    tbls.add(getTableName());
    // With a status, a row must match it and also have the filter in text or type. Without a
    // status, the filter may match status, text or type. The ORDER BY column is concatenated into
    // the SQL text, not bound.
    stmt = new PreparedStmt (
        "select " + what + " from " + getTableName() + " where " + 
        ownerIDField + "=? and " + idField + ">?" +
        " and (lower(" + statusField + ") like ?" + (statusGiven ? " and " : " or ") + 
            " ( " +
            " lower(" + textField + ") like ?" +
            " or lower(" + typeField + ") like ?)" +
        ")" +
        (Utilities.goodString(orderby) ? " ORDER BY " + orderby: ""),
        tbls
    );
    
    stmt.setElement(0,Types.VARCHAR);
    stmt.setElement(1,Types.VARCHAR);
    stmt.setElement(2,Types.VARCHAR);
    stmt.setElement(3,Types.VARCHAR);
    stmt.setElement(4,Types.VARCHAR);
    StatementParam data = stmt.newParam();
    // The five values bind the placeholders in order: owner, last id, status pattern, text
    // pattern, type pattern. A blank last id becomes "0".
    data.setString(0, pubsessionid);
    data.setString(1, Utilities.goodString(lastId) ? lastId : "0");
    data.setString(2, statusGiven ? "%"+ status.toLowerCase() + "%" : filter);
    data.setString(3, filter);
    data.setString(4, filter);

    stmt.setLimit(limit);
    
    IList result =  getICS().SQL(stmt,data,false);
    
    return result;
  }
}
