package com.zalralix.xcelerate.workflow;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.basic.common.BaseTable;
import com.zalralix.basic.common.DoubleStringList;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.basic.interfaces.IListBasic;
import com.zalralix.xcelerate.interfaces.IParticipants;
import com.zalralix.xcelerate.interfaces.IWorkflowTimedActionList;
import com.zalralix.xcelerate.interfaces.IWorkflowableObject;
import com.zalralix.xcelerate.interfaces.WorkflowableObjectFactory;
import com.zalralix.xcelerate.util.XcelErrorCode;
import com.zalralix.xcelerate.util.XcelProperties;

import java.util.Hashtable;
import java.util.Vector;

/**
 * <p>The WorkflowObjectsManager class maintains the index of all objects
 * under the control of the workflow engine. Each row contains the ID of the
 * workflowable object subject to the workflow, the process associated with the
 * object, an optional deadline (long value) if the object is under a deadline,
 * an ID of the record in its previous lifecycle (previous process), and a status
 * (active, inactive, or paused). The status is used to mark the object as inactive
 * once its current process has completed, and then ready to be discarded by the
 * deleteInactiveObjects method.</p>
 * <p>The class maintains related data in sub-tables, one for storing processes
 * participants, and another for named, delayed actions (that is, actions that
 * should be run at some time in the future). Once the WorkflowObjects entry is
 * marked inactive, its participants list is discarded.</p>
 *
 * @see  WorkflowParticipantManager
 * @see  WorkflowObjectsActionManager
 */
public class WorkflowObjectManager extends BaseTable {

  /**
   * These names appear both in SQL text and in catalog manager calls, so a rename must match the
   * table schema.
   */
  protected static final String idField = "id";
  protected static final String objectField = "cs_object";
  protected static final String processField = "cs_process";
  protected static final String deadlineField = "cs_deadline";
  protected static final String prevField = "cs_previd";
  protected static final String statusField = "cs_status";

  protected static final String TABLENAME = "WorkflowObjects";

  /**
   * Both sub-table managers share this manager's ICS and are installed and deleted along with it.
   */
  protected WorkflowParticipantManager participants;
  protected WorkflowObjectsActionManager actionManager;

  /**
   * Constructor.
   *
   * @param ics the ICS context
   */
   public WorkflowObjectManager(ICS ics) {
    super(ics, TABLENAME);
    participants = new WorkflowParticipantManager(ics);
    actionManager = new WorkflowObjectsActionManager(ics);
   }

  /**
   * Returns the name of the object column in the database.
   *
   * @return the name of the object column in the database
   */
  public static String getObjectColumn() { return objectField; }

  /**
   * Returns the name of the ID column in the database.
   *
   * @return the name of the ID column in the database
   */
  public static String getIDColumn() { return idField; }

  /**
   * Returns the name of the process column in the database.
   *
   * @return the name of the process column in the database
   */
  public static String getProcessColumn() { return processField; }

  /**
   * Returns the name of the status column in the database.
   *
   * @return the name of the status column in the database
   */
  public static String getStatusColumn() { return statusField; }

  /**
   * Returns the name of the deadline column in the database.
   *
   * @return the name of the deadline column in the database
   */
  public static String getDeadlineColumn() { return deadlineField; }

  /**
   * <p>Returns a list of the process ID's and deadlines (if any) under which the
   * given object currently is operating, starting with the active process and
   * following the chain of previous records.</p>
   *
   * @param object the object under workflow control
   * @return a list of processes and absolute deadlines for the object
   * @exception AssetException thrown if there is a problem accessing the data
   */
  public IListBasic getObjectWorkflows(IWorkflowableObject object) throws AssetException {

    String objectName = WorkflowableObjectFactory.getName(object);
    IList x = querySQL("SELECT * FROM " + getTableName() + " WHERE " + objectField + "=" +
                       quoteSQLString(objectName) + " AND " + statusField + "=" +
                       quoteSQLString(statusToString(StillActive)));
    // With no active row, an empty two-column list is returned rather than null.
    if (!x.hasData()) {
      return new DoubleStringList(0, "processid", "processdeadline");
    }

    Vector newVector = new Vector();
    try {
    	
      // Walks back from the active row through cs_previd, so the result lists the active process
      // first and the oldest predecessor last. The walk stops at an empty or null cs_previd, or
      // when the referenced row no longer exists.
      do {
        // The stored reference keeps this result because x is then assigned a new query result
        // rather than moved within this one.
        newVector.addElement(x);
        String prevID = x.getValue(prevField);
        if (prevID == null || prevID.length() == 0)
          break;
        x = querySQL("SELECT * FROM " + getTableName() + " WHERE " + idField + "=" + toSQLNumber(prevID));
      } while (x.hasData());

      // Column names match PROCESSID and PROCESSDEADLINE.
      DoubleStringList dsl = new DoubleStringList(newVector.size(), "processid", "processdeadline");
      for (int i = 0; i < newVector.size(); i++) {
        x = (IList) newVector.elementAt(i);
        dsl.setRow(i, x.getValue(processField), x.getValue(deadlineField));
      }
      return dsl;
      
    } catch (NoSuchFieldException e) {
    	
      e.printStackTrace();
      throw new AssetException(e.getMessage(), false);
      
    }
  }

  /**
   * <p>Search the set of WorkflowObjects entries, finding all of those for which
   * there is at least one row in joinTable whose joinField matches the entry's id
   * and which also satisfies the given conditionalQuery. Returns an array of
   * workflowable objects as a result of the search.</p>
   *
   * @param joinTable the name of the table by which entries should be narrowed
   * @param joinField the field in the joinTable that corresponds to the id of this table
   * @param conditionalQuery any additional constraints on the joinTable rows
   * @return an array of objects matching the search
   * @exception AssetException thrown if there is a problem accessing the data
   */
  public IWorkflowableObject[] findObjects(String joinTable, String joinField,
      String conditionalQuery) throws AssetException {

    // DISTINCT returns each object once even when several of its records match. conditionalQuery
    // is inserted verbatim as SQL after AND, and null means no extra constraint. joinTable is also
    // passed to querySQL as its second argument.
    IList x = querySQL("SELECT DISTINCT " + objectField + " FROM " + getTableName() + " t0 " +
                       "WHERE EXISTS(SELECT * FROM " + joinTable + " WHERE " + joinField +
                       "=" + "t0." + idField +
                       (conditionalQuery != null ? (" AND " + conditionalQuery) : "") + ")",
                       joinTable);

    // Handle an empty clause
    if (!x.hasData()) return new IWorkflowableObject[0];

    try {
      // Sized from numRows, so every slot is filled by the loop below.
      IWorkflowableObject[] rval = new IWorkflowableObject[x.numRows()];
      // move by row number
      for (int i = 0; x.moveToRow(3, i + 1); i++) {
        rval[i] = WorkflowableObjectFactory.make(getICS(), x.getValue(objectField));
      }
      return rval;
    } catch (NoSuchFieldException e) {
      getICS().SetErrno(XcelErrorCode.MISSING_FIELD);
      throw new AssetException(e.getMessage());
    }
  }

  /**
   * Upper bound on ids per IN list in getObjects.
   */
  private final static int MAX_COUNT = 250;

  /**
   * Return an array of IWorkflowableObjects given an array of record id's. The
   * order of elements is same as in ownerIDs. Do not throw an exception if
   * one or more id does not exist.
   *
   * @param ownerIDs the list of IDs for the objects of interest
   * @return an array of IWorkflowableObjects that are under the control of the workflow system
   * @exception AssetException thrown if there is a problem accessing the data
   */
  public IWorkflowableObject[] getObjects(String[] ownerIDs) throws AssetException {

    // Slots stay null for ids that match no row.
    IWorkflowableObject[] rval = new IWorkflowableObject[ownerIDs.length];

    int i;
    // Sends whole batches of MAX_COUNT ids per IN list. For example, 600 ids give batches at 0 and
    // 250, and then i is 500.
    for (i = 0; (ownerIDs.length - i) >= MAX_COUNT; i += MAX_COUNT) {
      build_response(rval, ownerIDs, i, MAX_COUNT);
    }

    // The remainder batch covers the last partial group, 100 ids in that example. An empty
    // ownerIDs runs no query at all and returns an empty array.
    if (i != ownerIDs.length) {
      build_response(rval, ownerIDs, i, ownerIDs.length - i);
    }

    return rval;
  }

  // Fill-up part of the IWorkflowableObject response array rval[]
  private void build_response(IWorkflowableObject[] rval, String[] ownerIDs, int index, int count)
      throws AssetException {
    StringBuffer sb = new StringBuffer();
    Hashtable ht = new Hashtable();
    int i;
    for (i = 0; i < count; i++) {
      if (i > 0) sb.append(",");
      sb.append(toSQLNumber(ownerIDs[index + i]));
      // Maps each caller id to its slot in rval, because rows come back in database order rather
      // than request order. If an id appears twice, put keeps only the later index, so the earlier
      // slot stays null.
      ht.put(ownerIDs[index + i], new Integer(index + i));
    }

    IList x = querySQL("SELECT * FROM " + getTableName() + " WHERE " + idField + " IN (" + sb.toString() + ")");
    // Handle an empty clause
    if (!x.hasData()) return;

    try {
      for (i = 0; x.moveToRow(3, i + 1); i++) {
        String id = x.getValue(idField);
        // Slots whose id matched no row are never assigned and stay null, so a missing id produces
        // no exception.
        rval[((Integer) ht.get(id)).intValue()] = WorkflowableObjectFactory.make(getICS(), x.getValue(objectField));
      }
    } catch (NoSuchFieldException e) {
      getICS().SetErrno(XcelErrorCode.MISSING_FIELD);
      throw new AssetException(e.getMessage());
    }
  }

  /**
   * Given an ownerID, return the corresponding IWorkflowableObject
   *
   * @param ownerID the ID of the object of interest
   * @return an IWorkflowableObject under the control of the workflow system
   * @exception AssetException thrown if there is a problem accessing data
   */
  public IWorkflowableObject getObject(String ownerID) throws AssetException {

    // Matches by record id alone, so paused and inactive records are also returned.
    IList x = querySQL("SELECT * FROM " + getTableName() + " WHERE " + idField + "=" + toSQLNumber(ownerID));

    if (!x.hasData()) return null;

    try {
      return WorkflowableObjectFactory.make(getICS(), x.getValue(objectField));
    } catch (NoSuchFieldException e) {
      getICS().SetErrno(XcelErrorCode.MISSING_FIELD);
      throw new AssetException(e.getMessage());
    }
  }

  /**
   * Create the workflow object table in the database.
   *
   * @param aclList a list of comma delimited access control lists to be granted
   *                access to the table
   * @exception AssetException thrown if there is a problem accessing the data
   */
  public void install(String aclList) throws AssetException {

    FTValList list = new FTValList();

    // Column type keywords come from properties so the DDL matches the configured database. A
    // missing property fails before anything is created.
    String nullValue = XcelProperties.getRequiredProperty(getICS(), "cc.null");
    String varcharValue = XcelProperties.getRequiredProperty(getICS(), "cc.varchar");
    String charValue = XcelProperties.getRequiredProperty(getICS(), "cc.char");
    XcelProperties.getRequiredProperty(getICS(), "cc.primary");

    // The nullable descriptor is the text of cc.null preceded by a space. Non-null columns use NOT
    // NULL directly.
    String nullDescriptor = " " + nullValue;
    String notNullDescriptor = " NOT NULL";
    list.setValString("ftcmd", "createtable");
    list.setValString("aclList", aclList);
    list.setValString("systable", "obj");
    list.setValString("tablename", getTableName());
    list.setValString("uploadDir", "/");

    // cs_process and cs_previd hold numeric ids, so they use the same BIGINT type as the deadline.
    String idType = "BIGINT";
    String objectType = varcharValue + "(255)";
    list.setValString("colname0", objectField);
    list.setValString("colvalue0", objectType + notNullDescriptor);
    list.setValString("colname1", processField);
    list.setValString("colvalue1", idType + notNullDescriptor);
    list.setValString("colname2", deadlineField);
    list.setValString("colvalue2", "BIGINT" + nullDescriptor);
    list.setValString("colname3", prevField);
    list.setValString("colvalue3", idType + nullDescriptor);
    list.setValString("colname4", statusField);
    // A single character holds the status letter produced by statusToString.
    list.setValString("colvalue4", charValue + "(1)" + notNullDescriptor);
    callCatalogManager(list);

    // Create indexes on the table
    String sql = "CREATE INDEX I" + getICS().genID(true) + " ON " + getTableName() + " (" + objectField + ")";
    executeSQL(sql);
    // Serves the object-plus-status lookups used to find an object's active row.
    sql = "CREATE INDEX FW_" + getICS().genID(true) + " ON " + getTableName() + " (" +
          objectField + "," + statusField + ")";
    executeSQL(sql);

    // Create our support tables
    participants.install(aclList);
    actionManager.install(aclList);
  }

  /**
   * Delete the workflow object table from the database.
   *
   * @exception AssetException thrown if there is a problem accessing the data
   */
  public void deinstall() throws AssetException {

    // Failures from the sub-table deinstalls are held so the main table is still deleted. If both
    // fail, the later exception and its errno are the ones rethrown. If deleting the main table
    // throws, that exception propagates and the held one is dropped.
    AssetException dontyouthrowme = null;
    int errno          = 0;
    try {
      participants.deinstall();
    } catch (AssetException e) {
      dontyouthrowme = e;
      // The errno is captured at the moment of failure and restored just before the rethrow below.
      errno = getICS().GetErrno();
    }
    try {
      actionManager.deinstall();
    } catch (AssetException e) {
      dontyouthrowme = e;
      errno = getICS().GetErrno();
    }

    FTValList list = new FTValList();
    list.setValString("ftcmd", "deletetable");
    list.setValString("tablename", getTableName());
    callCatalogManager(list);

    if (dontyouthrowme != null) {
      getICS().SetErrno(errno);
      throw dontyouthrowme;
    }
  }

  /**
   * Given a workflow object, find the active associated record.
   *
   * @param object the object of interest
   * @return the corresponding record ID
   * @exception AssetException thrown if there is a problem accessing the data
   */
  public String getRecordID(IWorkflowableObject object) throws AssetException {
    String objectName = WorkflowableObjectFactory.getName(object);
    IList x = querySQL("SELECT * FROM " + getTableName() + " WHERE " + objectField + "=" +
                       quoteSQLString(objectName) + " AND " + statusField + "=" +
                       quoteSQLString(statusToString(StillActive)));
    // Returns null when the object has no active record.
    if (!x.hasData()) return null;
    try {
      return x.getValue(idField);
    } catch (NoSuchFieldException e) {
    	
      getICS().SetErrno(XcelErrorCode.MISSING_FIELD);
      throw new AssetException(e.getMessage());
      
    }
  }

  /**
   * Indicates that the object is no longer actively participating in
   * the workflow identified by the given record. If an older record is
   * recorded for the object, it is made active again and its ID is
   * returned, otherwise "null" is returned.
   *
   * @param processRecordID the identifier for the specific instance record
   * @return the ID of the previous record made active again, or null
   * @exception AssetException thrown if there is a problem accessing the data
   */
  public String endObjectProcess(String processRecordID) throws AssetException {

    IList x = querySQL("SELECT * FROM " + getTableName() + " WHERE " + idField + "=" + toSQLNumber(processRecordID));

    if (!x.hasData()) return null;

    // Order: mark this record inactive, drop its participants and timed actions, then reactivate
    // the predecessor. cs_previd comes from x, which was read before the update.
    try {
      FTValList list = new FTValList();
      list.setValString("tablename", getTableName());
      list.setValString("ftcmd", "updaterow");
      list.setValString("id", processRecordID);
      list.setValString(statusField, statusToString(IsInactive));
      callCatalogManager(list);

      // Clear away old data
      participants.deleteObjectParticipants(processRecordID);
      actionManager.deleteAssignment(processRecordID);

      String restoreID =  x.getValue(prevField);
      // Without a predecessor nothing is reactivated and null is returned.
      if (restoreID == null || restoreID.length() == 0) return null;

      list.clear();
      list.setValString("tablename", getTableName());
      list.setValString("ftcmd", "updaterow");
      list.setValString("id", restoreID);
      // The predecessor is set active whatever its current status, normally paused by
      // startObjectProcess.
      list.setValString(statusField, statusToString(StillActive));
      callCatalogManager(list);

      return restoreID;
      
    } catch (NoSuchFieldException e) {

      getICS().SetErrno(XcelErrorCode.MISSING_FIELD);
      throw new AssetException(e.getMessage());
      
    }
  }

  /**
   * Starts an object on a (possibly new) workflow process. If prevRecordID is
   * passed in, the old record is marked as paused, and the new record is made
   * its successor. A new record is always created.
   *
   * @param prevRecordID the ID of the prior workflow instance, if this object is already in a process
   * @param object the object under workflow control
   * @param processID the new process that the object is being assigned to
   * @param absDeadline the absolute deadline of this activity for the object (0 if N/A)
   * @param parts the participants to be assigned to this object (null if N/A)
   * @param alist the timed actions to be associated with this process
   * @return the new recordID
   * @exception AssetException thrown if there is a problem accessing the data
   * @see WorkflowParticipantManager
   */
  public String startObjectProcess(String prevRecordID,
      IWorkflowableObject object, String processID, long absDeadline,
      IParticipants parts, IWorkflowTimedActionList alist) throws AssetException {
    FTValList list = new FTValList();
    // The previous record is paused before the new row is added. When prevRecordID is the object's
    // active row, this leaves the object with one active row.
    if (prevRecordID != null) {
      list.setValString("tablename", getTableName());
      list.setValString("ftcmd", "updaterow");
      list.setValString("id", prevRecordID);
      list.setValString(statusField, statusToString(Paused));
      callCatalogManager(list);
      list.clear();
    }

    String objectName = WorkflowableObjectFactory.getName(object);

    list.setValString("tablename", getTableName());
    list.setValString("ftcmd", "addrow");
    list.setValString(objectField, objectName);
    list.setValString(processField, processID);
    // Always written; 0 means no deadline, and getScheduledEvents skips rows whose deadline is 0.
    list.setValString(deadlineField, Long.toString(absDeadline));
    list.setValString(statusField, statusToString(StillActive));
    if (prevRecordID != null) {
      list.setValString(prevField, prevRecordID);
    }
    callCatalogManager(list);

    // The id of the row just added by addrow is read from the newid variable immediately after the
    // call.
    String id = getICS().GetVar("newid");

    // Participants are stored only when given. Timed actions are always handed to the action
    // manager, even when alist is null.
    if (parts != null)
      participants.setObjectParticipants(id, parts);

    actionManager.addActions(id, alist);

    return id;
  }

  /**
   * Given a record, return its process.
   *
   * @param recordID the identity of the specific record
   * @return the Process ID that the record is involved with
   * @exception AssetException thrown if there is a problem accessing the data
   */
  public String getObjectProcess(String recordID) throws AssetException {

    IList x = querySQL("SELECT * FROM " + getTableName() + " WHERE " + idField + "=" + toSQLNumber(recordID));

    // An unknown record returns null rather than throwing.
    if (!x.hasData()) return null;

    try {
      return x.getValue(processField);
      
    } catch (NoSuchFieldException e) {
      e.printStackTrace();
      getICS().SetErrno(XcelErrorCode.MISSING_FIELD);
      throw new AssetException(e.getMessage(), false);
      
    }
  }

  /**
   * Given a record, return its status.
   *
   * @param recordID the identity of the specific record
   * @return the status of the record (inactive if the record does not exist)
   * @exception AssetException thrown if there is a problem accessing the data
   */
  public int getStatus(String recordID) throws AssetException {

    IList x = querySQL("SELECT * FROM " + getTableName() + " WHERE " + idField + "=" + toSQLNumber(recordID));

    // A record that does not exist reports as inactive.
    if (!x.hasData()) return IsInactive;

    try {
      // Letters other than A, N or P map to -1.
      return stringToStatus(x.getValue(statusField));
    } catch (NoSuchFieldException e) {
      e.printStackTrace();
      getICS().SetErrno(XcelErrorCode.MISSING_FIELD);
      throw new AssetException(e.getMessage(), false);
    }
  }

  /**
   * Return the active process associated with this object.
   *
   * @param object the object of interest
   * @return the ID of the corresponding process
   * @exception AssetException thrown if there is a problem accessing the data
   */
  public String getObjectProcess(IWorkflowableObject object) throws AssetException {
    String objectName = WorkflowableObjectFactory.getName(object);
    IList x = querySQL("SELECT * FROM " + getTableName() + " WHERE " + objectField + "=" +
                       quoteSQLString(objectName) + " AND " + statusField + "=" +
                       quoteSQLString(statusToString(StillActive)));
    if (!x.hasData()) return null;
    try {
      return x.getValue(processField);
    } catch (NoSuchFieldException e) {
    	
      getICS().SetErrno(XcelErrorCode.MISSING_FIELD);
      throw new AssetException(e.getMessage());
      
    }
  }

  /**
   * <p>Sets the deadline of the given record.</p>
   *
   * <p>A value of 0 represents no deadline restriction for the given entry.</p>
   *
   * @param recordID the record for which a deadline is defined
   * @param absDeadline the new deadline (or 0 for none required)
   * @exception AssetException thrown if there is a problem accessing the data
   */
  public void setObjectDeadline(String recordID, long absDeadline) throws AssetException {
    FTValList list = new FTValList();
    list.setValString("tablename", getTableName());
    list.setValString("id", recordID);
    list.setValString("ftcmd", "updaterow");
    // Passing 0 clears the deadline, which also stops the record's timed actions from firing.
    list.setValString(deadlineField, Long.toString(absDeadline));
    callCatalogManager(list);
  }

  /**
   * Return the absDeadline for the given record. A value of zero
   * represents no deadline restriction for the given entry.
   *
   * @param recordID the ID of the object of interest
   * @return the deadline for the object (or 0 if non-existing)
   * @exception AssetException thrown if there is a problem accessing the data
   */
  public long getObjectDeadline(String recordID) throws AssetException {

    IList x = querySQL("SELECT * FROM " + getTableName() + " WHERE " + idField + "=" + toSQLNumber(recordID));

    // An unknown record reads as no deadline.
    if (!x.hasData()) return 0;

    try {
      String deadline = x.getValue(deadlineField);
      // A null or empty stored value also reads as 0.
      if (deadline == null || deadline.length() == 0) return 0;
      // A non-numeric stored value throws NumberFormatException, which is not caught here.
      return (new Long(deadline)).longValue();
    } catch (NoSuchFieldException e) {
    	
      getICS().SetErrno(XcelErrorCode.MISSING_FIELD);
      throw new AssetException(e.getMessage());
      
    }
  }

  /**
   * Return the absDeadline for the given object. A value of zero
   * represents no deadline restriction for the given entry.
   *
   * @param object the object of interest
   * @return the deadline for the object (or 0 if no entry exists yet)
   * @exception AssetException thrown if there is a problem accessing the data
   */
  public long getObjectDeadline(IWorkflowableObject object) throws AssetException {
    String objectName = WorkflowableObjectFactory.getName(object);
    // The active row is used; an object with no active row gives 0.
    IList x = querySQL("SELECT * FROM " + getTableName() + " WHERE " + objectField + "=" +
                       quoteSQLString(objectName) + " AND " + statusField + "=" +
                       quoteSQLString(statusToString(StillActive)));
    if (!x.hasData()) return 0;
    try {
      String deadline = x.getValue(deadlineField);
      if (deadline == null || deadline.length() == 0) return 0;
      return (new Long(deadline)).longValue();
    } catch (NoSuchFieldException e) {
    	
      getICS().SetErrno(XcelErrorCode.MISSING_FIELD);
      throw new AssetException(e.getMessage());
      
    }
  }

  /**
   * Return true if the user/role pair is a participant for the given object.
   *
   * @param recordID the identity of the specific object instance
   * @param userID the user ID for whose participation we seek
   * @param role the role in which we are interested
   * @return true if a participation exists for the user in the role specified
   * @exception AssetException thrown if there is a problem accessing data
   */
  public boolean isUserParticipant(String recordID, String userID, String role) throws AssetException {
    return participants.isUserParticipant(recordID, userID, role);
  }

  /**
   * Return true if the user/role pair is a participant for the given object.
   *
   * @param object the object of interest
   * @param userID the user ID for whose participation we seek
   * @param role the role in which we are interested
   * @return true if a participation exists for the user in the role specified
   * @exception AssetException thrown if there is a problem accessing the data
   */
  public boolean isUserParticipant(IWorkflowableObject object, String userID, String role) throws AssetException {
    // The record id comes from the object's active row.
    String id = getRecordID(object);
    if (id == null) return false;
    return participants.isUserParticipant(id, userID, role);
  }

  /**
   * Return an instance of IParticipants containing all users assigned
   * to this object.
   *
   * @param recordID the identity of the specific object instance
   * @return the IParticipants associated with the given object's instance record
   * @exception AssetException thrown if there is a problem accessing the data
   */
  public IParticipants getObjectParticipants(String recordID) throws AssetException {
    return participants.getObjectParticipants(recordID);
  }

  /**
   * Return an instance of IParticipants containing all users assigned
   * to this object.
   *
   * @param object the object of interest
   * @return the IParticipants associated with the given object
   * @exception AssetException thrown if there is a problem accessing the data
   */
  public IParticipants getObjectParticipants(IWorkflowableObject object) throws AssetException {
    // Same lookup as above, using the active row. Returns null when the object has no active
    // row.
    String id = getRecordID(object);
    if (id == null) return null;
    return participants.getObjectParticipants(id);
  }

  /**
   * Set all participants for this object.
   *
   * @param recordID the identity of the specific object instance
   * @param parts the users to place in the specified roles
   * @exception AssetException thrown if there is a problem accessing the data
   */
  public void setObjectParticipants(String recordID, IParticipants parts) throws AssetException {
    participants.setObjectParticipants(recordID, parts);
  }

  /**
   * Set all participants for this object. If an entry already exists for
   * the object, after this call only the specified participants will be
   * known. If parts is null, participants will be deleted.
   *
   * @param object the object under workflow control
   * @param parts the users to place in the specified roles
   * @exception AssetException thrown if there is a problem accessing data
   */
  public void setObjectParticipants(IWorkflowableObject object, IParticipants parts) throws AssetException {
    // The active row is used. An object with no active row is left untouched; a null parts
    // deletes the participants instead of setting them.
    String id = getRecordID(object);
    if (id == null) return;
    if (parts == null)
      participants.deleteObjectParticipants(id);
    else
      participants.setObjectParticipants(id, parts);
  }

  /**
   * Removes all role assignments for the given user; must be manually called when
   * a user is deleted from the system.
   *
   * @param userID the user identity
   * @exception AssetException thrown if there is a problem accessing the data
   */
  public void deleteUser(String userID) throws AssetException {
    participants.deleteUser(userID);
  }

  /**
   * Delete all entries in the workflow table associated with the referenced
   * workflow process, along with their participants and timed action assignments.
   *
   * @param processID the identity of the process being deleted
   * @exception AssetException thrown if there is a problem accessing the data
   */
  public void deleteProcess(String processID) throws AssetException {
    // Validated once, before either statement runs, so an invalid id deletes nothing.
    String processNumber = toSQLNumber(processID);
    IList x = querySQL("SELECT " + idField + " FROM " + getTableName() + " WHERE " + processField + "=" + processNumber);
    if (x.hasData()) {
      try {
        // Participant and action rows are removed first, while the ids can still be found. The
        // rows themselves are deleted afterwards by process, covering every status.
        for (int i = 0; x.moveToRow(3, i + 1); i++) {
          String id = x.getValue(idField);
          participants.deleteObjectParticipants(id);
          actionManager.deleteAssignment(id);
        }
      } catch (NoSuchFieldException e) {
      	
        getICS().SetErrno(XcelErrorCode.MISSING_FIELD);
        throw new AssetException(e.getMessage());
        
      }
    }
    // Runs even when no rows were found, so no row is left behind for this process.
    String sql = "DELETE FROM " + getTableName() + " WHERE " + processField + "=" + processNumber;
    executeSQL(sql);
  }

  // Renders a numeric identifier for use in an SQL statement
  private static String toSQLNumber(String value) throws AssetException {
    // Parses and reprints the value so only a decimal long reaches the SQL text. For example, "
    // 042" becomes "42". Null, empty, non-numeric or out-of-range input throws AssetException.
    if (value != null) {
      try {
        return Long.toString(Long.parseLong(value.trim()));
      } catch (NumberFormatException e) {
        // fall through
      }
    }
    throw new AssetException("Invalid numeric identifier: " + value);
  }

  // Maximum number of objects deleted by a single statement
  private static final int DELETE_MAXSIZE = 25;

  /**
   * Delete entries in the workflow table associated with the objects passed. It
   * is assumed that this method will be called each time an object is deleted,
   * which prevents the occurrence of orphan records in the workflow table.
   *
   * @param objects the set of objects to delete from the workflow system
   * @exception AssetException thrown if there is a problem accessing the data
   */
  public void deleteObjects(IWorkflowableObject[] objects) throws AssetException {

    // Run through the set of IWorkflowableObject and delete in batches of DELETE_MAXSIZE
    int cursize = 0;
    StringBuffer sb = new StringBuffer();

    for (int i = 0; i < objects.length; i++) {
      // A full batch is flushed at the start of the next iteration, not at the end of this one.
      // Exactly 25 objects therefore produce one deleteRows call, made by the remainder step after
      // the loop. 60 objects give calls of 25, 25 and 10.
      if (cursize == DELETE_MAXSIZE) {
        deleteRows(sb.toString());
        cursize = 0;
        sb = new StringBuffer();
      }
      if (cursize > 0) sb.append(",");
      // Names are quoted individually so they can be joined into an IN list.
      sb.append(quoteSQLString(WorkflowableObjectFactory.getName(objects[i])));
      cursize++;
    }

    // Remove remainder
    if (cursize > 0) deleteRows(sb.toString());
  }

  // Does the actual work for deleteObjects
  protected void deleteRows(String whereClause) throws AssetException {
    // Removes participant rows for every matching record of any status, then deletes those
    // records. whereClause is a comma list of quoted object names built by deleteObjects.
    IList x = querySQL("SELECT " + idField + " FROM " + getTableName() + " WHERE " +
                       objectField + " IN (" + whereClause + ")");
    if (x.hasData()) {
      try {
        for (int i = 0; x.moveToRow(3, i + 1); i++) {
          String id = x.getValue(idField);
          participants.deleteObjectParticipants(id);
        }
      } catch (NoSuchFieldException e) {
      	
        getICS().SetErrno(XcelErrorCode.MISSING_FIELD);
        throw new AssetException(e.getMessage());
        
      }
    }
    // Same IN list as the query above, so exactly the rows whose participants were cleared are
    // deleted.
    String sql = "DELETE FROM " + getTableName() + " WHERE " + objectField + " IN (" + whereClause + ")";
    executeSQL(sql);
  }

  /**
   * Delete entries in the workflow table associated with the object passed. It
   * is assumed that this method will be called each time an object is deleted,
   * which prevents the occurrence of orphan records in the workflow table.
   *
   * @param object the object to delete from the workflow system
   * @exception AssetException thrown if there is a problem accessing the data
   */
  public void deleteObject(IWorkflowableObject object) throws AssetException {
    String objectName = WorkflowableObjectFactory.getName(object);
    IList x = querySQL("SELECT " + idField + " FROM " + getTableName() + " WHERE " +
                       objectField + "=" + quoteSQLString(objectName));
    if (x.hasData()) {
      try {
        for (int i = 0; x.moveToRow(3, i + 1); i++) {
          String id = x.getValue(idField);
          participants.deleteObjectParticipants(id);
        }
      } catch (NoSuchFieldException e) {
      	
        getICS().SetErrno(XcelErrorCode.MISSING_FIELD);
        throw new AssetException(e.getMessage());
        
      }
    }
    // Deletes every record of the object, whatever its status, including paused predecessors.
    String sql = "DELETE FROM " + getTableName() + " WHERE " + objectField + "=" + quoteSQLString(objectName);
    executeSQL(sql);
  }

  /**
   * Delete all entries in the workflow table marked as inactive. This method
   * should be called periodically to prevent the growth of the workflow table.
   *
   * @exception AssetException thrown if there is a problem accessing the data
   */
  public void deleteInactiveObjects() throws AssetException {
    // Removes only the main rows. Their participants and timed actions were already deleted by
    // endObjectProcess. Paused rows are kept, so cs_previd chains of active objects stay intact.
    String sql = "DELETE FROM " + getTableName() + " WHERE " + statusField + "=" + quoteSQLString(statusToString(IsInactive));
    executeSQL(sql);
  }

  /**
   * <p>Delete the timed action associated with an object record, given its
   * allocated actionID.</p>
   *
   * @param actionID the action ID for the event to remove
   * @exception AssetException thrown if there is a problem accessing the data
   */
  public void deleteTimedAction(String actionID) throws AssetException {
    actionManager.deleteAction(actionID);
  }

  /**
   * <p>Find all timed events of records with a deadline whose deadline plus
   * action time is not later than currentTime, and return a list with the
   * event ID, the action and the owning record ID.</p>
   *
   * @param currentTime the time at with to check against
   * @return a list of relevant rows
   * @exception AssetException thrown if there is a problem accessing the data
   */
  public IList getScheduledEvents(long currentTime) throws AssetException {

    // An event is due when the record deadline plus the action's time offset is at or before
    // currentTime. For example, deadline 1000 and offset 200 are due from currentTime 1200 onward.
    // Rows with deadline 0 never match. The columns are aliased to the action manager's own names
    // so getEventIDColumn, getActionColumn and getRecordIDColumn address the result.
    IList x = querySQL(
        "SELECT " + actionManager.getTableName() + "." + WorkflowObjectsActionManager.getIDColumn() + " AS " + WorkflowObjectsActionManager.getIDColumn() + "," +
                    actionManager.getTableName() + "." + WorkflowObjectsActionManager.getActionColumn() + " AS " + WorkflowObjectsActionManager.getActionColumn() + "," +
                    actionManager.getTableName() + "." + WorkflowObjectsActionManager.getOwnerColumn() + " AS " + WorkflowObjectsActionManager.getOwnerColumn() +
                    " FROM " + getTableName() + "," + actionManager.getTableName() +
                    " WHERE " + getTableName() + "." + idField + "=" + actionManager.getTableName() + "." + WorkflowObjectsActionManager.getOwnerColumn() +
                    " AND " + getTableName() + "." + deadlineField + "!=0 AND " + getTableName() + "." + deadlineField +
                    "+" + actionManager.getTableName() + "." + WorkflowObjectsActionManager.getTimeColumn() + "<=" +
                    (new Long(currentTime)).toString(), false);

    return x;
  }

  /**
   * Returns the name of the event ID column in the database.
   *
   * @return the name of the event ID column in the database
   */
  public static String getEventIDColumn() { return WorkflowObjectsActionManager.getIDColumn(); }

  /**
   * Returns the name of the event action column in the database.
   *
   * @return the name of the event action column in the database
   */
  public static String getActionColumn() { return WorkflowObjectsActionManager.getActionColumn(); }

  /**
   * Returns the name of the owner column in the database.
   *
   * @return the name of the owner column in the database
   */
  public static String getRecordIDColumn() { return WorkflowObjectsActionManager.getOwnerColumn(); }

  /**
   * Delete the indicated scheduled event (used to remove an event
   * after its callback has executed.)
   *
   * @param eventID the specific event to delete
   * @exception AssetException thrown if there is a problem accessing the data
   */
  public void deleteScheduledEvent(String eventID) throws AssetException {
    actionManager.deleteRow(eventID);
  }

  /**
   * Column names of the list built by getObjectWorkflows.
   */
  protected static final String PROCESSID = "processid";
  protected static final String PROCESSDEADLINE = "processdeadline";

  /**
   * Status codes are stored as the letters A, N and P; see statusToString.
   */
  static final private int StillActive = 0;

  static final private int IsInactive = 1;

  static final private int Paused = 2;

  /**
   * Convert a status field value from int to string representation
   *
   * @param status the object's status (that is, if the workflow is in progress)
   * @return the string representation of the status
   */
  public static String statusToString(int status) {

    // Unknown codes give null.
    switch (status) {
      case StillActive: return "A";
      case IsInactive: return "N";
      case Paused: return "P";
      default: return null;
    }
  }

  /**
   * Convert a status field value from string to int representation
   *
   * @param status the object's status (that is, if the workflow is in progress)
   * @return the integer representation of the status
   */
  public static int stringToStatus(String status) {

    // A null status throws NullPointerException.
    if (status.equals("A")) return StillActive;
    if (status.equals("N")) return IsInactive;
    if (status.equals("P")) return Paused;
    return -1;
  }
}
