/*
 * Stores workflow steps (routes between states) as rows of the WorkflowRoutes table, one row per
 * step, keyed by id and grouped by the owning process in workflowid. Three
 * WorkflowAssocActionTable helpers hold each step's conditions, completion actions and deadlock
 * actions, keyed by step id, so install, deinstall, read, write and delete touch the main table
 * and those three together. Reads turn query rows into WorkflowStep objects through
 * buildWorkflowStep. Writes flatten IWorkflowStep values back into single-character codes,
 * comma-separated role lists and id columns. setSteps replaces an owner's whole step set: it
 * deletes the old rows and their actions first, then adds the new ones in one catalog call.
 */
package com.zalralix.xcelerate.workflow;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.common.RoleList;
import com.zalralix.xcelerate.interfaces.IRoleList;
import com.zalralix.xcelerate.interfaces.IWorkflowStep;
import com.zalralix.xcelerate.util.BaseTable;
import com.zalralix.xcelerate.util.XcelErrorCode;
import com.zalralix.xcelerate.util.XcelProperties;

/*****************************************************************************/
/* WorkflowProcessStepsManager                                               */
/*   Extends BaseTable to provide direct management of                       */
/*   the WorkflowRoutes table                                                */
/*****************************************************************************/

public class WorkflowProcessStepsManager extends BaseTable {

  private static final String WORKFLOWPROCESSSTEPSTABLE = "WorkflowRoutes";
  private static final String idField = "id";
  private static final String ownerIDField = "workflowid";
  private static final String nameField = "workflowroute";
  private static final String sourceStateField = "sourcestate";
  private static final String targetStateField = "targetstate";
  private static final String authorizedACLField = "acl";
  private static final String notifyACLField = "notifyacl";
  private static final String overrideField = "clearall";
  private static final String groupLockField = "grouplock";
  private static final String stepTypeField = "steptype";
  private static final String deadlineTypeField = "deadlinetype";

  /**
   * Stored in the acl columns to mean every role is allowed; roleListToString writes it for a role
   * list with no explicit roles, and stringToRoleList turns it back into a list with setAll.
   */
  protected static final String _ANY_ = "_ANY_";
  private WorkflowAssocActionTable conditions;
  private WorkflowAssocActionTable actions;
  private WorkflowAssocActionTable deadlockActions;

  /***************************************************************************/
  /* Constructor                                                             */
  /***************************************************************************/

  public WorkflowProcessStepsManager(ICS ics) {
    super(ics, WORKFLOWPROCESSSTEPSTABLE);
    // Each helper table is named after the main table with a suffix and keyed by step id, which
    // buildWorkflowStep, deleteList and setSteps pass to it.
    conditions = new WorkflowAssocActionTable(ics, "WorkflowRoutes_Cond");
    actions = new WorkflowAssocActionTable(ics, "WorkflowRoutes_Comp");
    deadlockActions =
      new WorkflowAssocActionTable(ics, "WorkflowRoutes_Dead");
  }

  /***************************************************************************/
  /* Install Table                                                           */
  /***************************************************************************/

  public void install(String aclList) throws AssetException {
    // Builds one createtable request for the catalog manager where each column is a
    // colnameN/colvalueN pair; the post-increment on colvalue keeps both keys of a pair on the
    // same N, giving indices 0 to 10 for the eleven columns.
    FTValList list = new FTValList();
    // The SQL keywords for null columns, varchar, char and primary key come from required
    // properties, so the column definitions follow the configured database.
    String nullValue = XcelProperties.getRequiredProperty(getICS(),"cc.null");
String varcharValue = XcelProperties.getRequiredProperty(getICS(),"cc.varchar");
    String charValue = XcelProperties.getRequiredProperty(getICS(),"cc.char");
String primaryValue = XcelProperties.getRequiredProperty(getICS(),"cc.primary");
    String nullDescriptor = " " + nullValue;
    String notNullDescriptor = " NOT NULL" ;

    list.setValString("ftcmd", "createtable");
    list.setValString("aclList", aclList);
    list.setValString("systable", "no");
    list.setValString("tablename", getTableName());
    list.setValString("uploadDir", "/");

    // Ids and state references are BIGINT, matching toSQLID, which renders them as plain numeric
    // literals. Flags and type codes are one character wide to hold codes such as Y/N or F, I, U,
    // A, L.
    String idType = "BIGINT";
    String nameType = varcharValue + "(64)";
    String stateType = "BIGINT";
    String aclType = varcharValue + "(255)";
    String booleanType = charValue + "(1)";
    String stepType = charValue + "(1)";

    int colcounter = 0;
    list.setValString("colname" + colcounter, idField);
    list.setValString("colvalue" + colcounter++, idType + " " + primaryValue);

    list.setValString("colname" + colcounter, ownerIDField);
    list.setValString("colvalue" + colcounter++, idType + notNullDescriptor);

    list.setValString("colname" + colcounter, nameField);
    list.setValString("colvalue" + colcounter++, nameType + notNullDescriptor);

    list.setValString("colname" + colcounter, sourceStateField);
    // Source and target state are nullable: a step with no source state is the initial step that
    // getInitialStepID looks for.
    list.setValString("colvalue" + colcounter++, stateType + nullDescriptor);

    list.setValString("colname" + colcounter, targetStateField);
    list.setValString("colvalue" + colcounter++, stateType + nullDescriptor);

    list.setValString("colname" + colcounter, authorizedACLField);
    list.setValString("colvalue" + colcounter++, aclType + nullDescriptor);

    list.setValString("colname" + colcounter, notifyACLField);
    list.setValString("colvalue" + colcounter++, aclType + nullDescriptor);

    list.setValString("colname" + colcounter, overrideField);
    list.setValString("colvalue" + colcounter++, booleanType
		      + notNullDescriptor);

    list.setValString("colname" + colcounter, stepTypeField);
    list.setValString("colvalue" + colcounter++, stepType
		      + notNullDescriptor);

    list.setValString("colname" + colcounter, groupLockField);
    list.setValString("colvalue" + colcounter++, booleanType
		      + notNullDescriptor);


    list.setValString("colname" + colcounter, deadlineTypeField);
    // Unlike the other flag columns, deadlinetype allows null, and stringToDeadlineType reads null
    // or empty as the default deadline type.
    list.setValString("colvalue" + colcounter++, booleanType
		      + nullDescriptor);

    callCatalogManager(list);
    // The index covers workflowid then sourcestate, the columns that getProcessStateSteps and
    // getInitialStepID filter on, and its name is made unique with a generated id. It comes after
    // the table is created because it needs that table.
    executeSQL("CREATE INDEX I" + getICS().genID(true) + " ON " +
	       getTableName() + " (" + ownerIDField + "," + sourceStateField +
	       ")");
    // The associated-action tables are installed with the same ACL list after the main table.
    conditions.install(aclList);
    actions.install(aclList);
    deadlockActions.install(aclList);
  }


  /***************************************************************************/
  /* De-Install Table                                                        */
  /***************************************************************************/

  public void deinstall() throws AssetException {
    // Each associated table is removed even if an earlier one fails, and the main table is still
    // deleted. The exception rethrown at the end is the last one caught, in the order deadlock,
    // conditions, actions.
    AssetException ae = null;

    try { deadlockActions.deinstall(); } catch (AssetException e) {ae = e; };
    
    try { conditions.deinstall(); } catch (AssetException e) {ae = e; };

    try { actions.deinstall(); } catch (AssetException e) {ae = e; };

    FTValList list = new FTValList();
    list.setValString("ftcmd", "deletetable");
    list.setValString("tablename", getTableName());
    callCatalogManager(list);
    if (ae != null) throw ae;

  }




  /***************************************************************************/
  /* getOwnerColumn                                                          */
  /* Get the name of the column for the owner ID (Process, State, ...)       */
  /***************************************************************************/

  public static String getOwnerColumn() {
    return ownerIDField;
  }

  /***************************************************************************/
  /* toSQLID                                                                 */
  /* Renders an ID as a numeric SQL literal                                  */
  /***************************************************************************/

  private static String toSQLID(String id) {
    // Parses the trimmed id as a long, so " 42 " renders as 42 and "007" as 7. Any non-numeric
    // text throws NumberFormatException before it reaches the SQL string, and null renders as the
    // SQL keyword null.
    if (id == null) return "null";
    return String.valueOf(Long.parseLong(id.trim()));
  }

  /***************************************************************************/
  /* getSteps                                                                */
  /* Returns a WorkflowStep array associated with the owner                  */
  /***************************************************************************/

  public IWorkflowStep[] getSteps(String ownerID) throws AssetException {
    IList x = querySQL("SELECT * FROM " + getTableName() + " WHERE " +
		      ownerIDField + "=" + toSQLID(ownerID));
    // The array is sized from numRows and filled in order, with row numbers starting at 1, until
    // moveToRow returns false past the last row; an owner with no steps gives an empty array.
    IWorkflowStep rval[] = new IWorkflowStep[x.numRows()];
    for (int i = 0; x.moveToRow(3, i + 1); i++) {
      rval[i] = buildWorkflowStep(x);
    }
    return rval;
  }

  /***************************************************************************/
  /* getStepID                                                               */
  /* Returns a WorkflowStep for a particular step                            */
  /* If no such step is found, returns null;                                 */
  /***************************************************************************/

  public IWorkflowStep getStepID(String id) throws AssetException {
    IList x = querySQL("SELECT * FROM " + getTableName() + " WHERE " +
		      idField + "=" + toSQLID(id));
    // A missing id gives null rather than an exception; only the first row is read, since id is
    // the primary key.
    if (!x.hasData()) return null;
    x.moveToRow(3, 1);
    return buildWorkflowStep(x);
  }


  /***************************************************************************/
  /* getInitialStepID                                                        */
  /* Returns an ID for the initial step in the process                       */
  /* If no single initial step is found, returns null;                       */
  /***************************************************************************/

  public String getInitialStepID(String ownerID) throws AssetException {
    IList x = querySQL("SELECT id FROM " + getTableName() + " WHERE " +
		      ownerIDField + "=" + toSQLID(ownerID) + " AND " +
		      sourceStateField + " IS NULL");
    // The initial step is the one with no source state; if the owner has none, or more than one
    // such step, there is no single starting point and null is returned.
    if (!x.hasData() || (x.numRows() > 1)) return null;
    try { 
      x.moveToRow(3, 1);
      return x.getValue(idField);
    } catch (NoSuchFieldException nsfe) {
      getICS().SetErrno(XcelErrorCode.MISSING_FIELD);
      throw new AssetException(nsfe.getMessage());
    }
  }

  /***************************************************************************/
  /* buildWorkflowStep                                                       */
  /***************************************************************************/

  private IWorkflowStep buildWorkflowStep(IList x) throws AssetException {
    // Reads the row the IList is currently on, so callers must move to a row first. The step id
    // from that row is also the key used to load its conditions, completion actions and deadlock
    // actions from the three helper tables.
    WorkflowStep ws = new WorkflowStep();
    try {
      String id = x.getValue(idField);
      ws.setID(id);
      String descr = x.getValue(nameField);
      ws.setName(descr);
      ws.setConditions(conditions.getActions(id));
      ws.setCompletionActions(actions.getActions(id));
      ws.setDeadlockActions(deadlockActions.getActions(id));
      String state = x.getValue(sourceStateField);
      // Empty or null state columns leave the start or end state unset, matching setSteps, which
      // writes no value when a state is null.
      if (state != null && state.length() > 0)
	ws.setStartState(state);
      state = x.getValue(targetStateField);
      if (state != null && state.length() > 0)
	ws.setEndState(state);
      // The clearall and grouplock columns both use the Y/N encoding, so one converter serves for
      // both.
      ws.setOverrideFlag(overrideFlagStringToBoolean(x.getValue(overrideField)));
      ws.setGroupLockFlag(overrideFlagStringToBoolean(x.getValue(groupLockField)));

      ws.setAuthorizationRoles(stringToRoleList(x.getValue(authorizedACLField)));
      ws.setNotifyRoles(stringToRoleList(x.getValue(notifyACLField)));

      // Codes outside the known sets come back as -1 from these two converters.
      ws.setStepType(stringToStepType(x.getValue(stepTypeField)));
      ws.setDeadlineType(stringToDeadlineType(x.getValue(deadlineTypeField)));
    } catch (NoSuchFieldException nsfe) {
      getICS().SetErrno(XcelErrorCode.MISSING_FIELD);
      throw new AssetException(nsfe.getMessage());
    }
    return ws;
  }

  /**
   * A null or empty string gives an empty list, and _ANY_ gives a list that
   * allows all roles. Otherwise "a,b" gives roles a and b; a trailing comma adds nothing, but an
   * empty item between two commas is added as an empty role.
   */
  public static IRoleList stringToRoleList(String x) {
    RoleList wrl = new RoleList();
    if (x != null && x.length() > 0) {
      if (x.equals(_ANY_))
	wrl.setAll();
      else {
	int i = 0, newEnd;
	while (i < x.length()) {
	  // Example "a,,b": the first pass finds the comma at 1 and adds "a", the second finds the
	  // comma at 2 and adds "", and the third finds none and adds "b". For "a," the index moves
	  // past the last comma to the string's length, so the loop ends without another role.
	  newEnd = x.indexOf(",", i);
	  if (newEnd == -1) {
	    String val = x.substring(i);
	    wrl.addRole(val);
	    break;
	  }
	  else {
	    String val = x.substring(i, newEnd);
	    i = newEnd + 1;
	    wrl.addRole(val);
	  }
	}
      }
    }
    return wrl;
  }


  /***************************************************************************/
  /* overrideFlagStringToBoolean                                             */
  /***************************************************************************/

  public static boolean overrideFlagStringToBoolean(String x) {
    // Only an exact "Y" is true; "N", "y" or any other text gives false.
    if (x.equals("Y")) return true;
    else return false;
  }


  /***************************************************************************/
  /* deleteOwner                                                             */
  /***************************************************************************/

  public void deleteOwner(String ownerID) throws AssetException {
    // Selects only the owner's step ids; deleteList removes those rows and their associated
    // actions.
    IList x = querySQL("SELECT id FROM " + getTableName() + " WHERE " +
		      ownerIDField + "=" + toSQLID(ownerID));
    deleteList(x);
  }

  /***************************************************************************/
  /* deleteState                                                             */
  /***************************************************************************/

  public void deleteState(String stateID) throws AssetException {
    // A step is removed if the state is either its source or its target, so deleting a state drops
    // every route into or out of it.
    IList x = querySQL("SELECT id FROM " + getTableName() + " WHERE " +
		      sourceStateField + "=" + toSQLID(stateID) + " OR " +
		      targetStateField + "=" + toSQLID(stateID)       );
    deleteList(x);
  }

  /***************************************************************************/
  /* deleteList                                                              */
  /***************************************************************************/

  private void deleteList(IList x) throws AssetException {
    // Collects every id into one deleterows request, using key names id0, id1 and so on per row.
    // Each step's conditions, completion actions and deadlock actions are deleted inside the loop,
    // before the main rows go.
    FTValList list = new FTValList();
    list.setValString("ftcmd", "deleterows");
    list.setValString("tablename", getTableName());

    try {
      String key[] = { idField };

      int i;
      for (i = 0; x.moveToRow(3, i + 1); i++) {
	String localOwnerID = x.getValue(key[0]);
	list.setValString(key[0] + i, localOwnerID);
	conditions.deleteOwner(localOwnerID);
	actions.deleteOwner(localOwnerID);
	deadlockActions.deleteOwner(localOwnerID);
      }

      // With no matching rows the catalog manager is not called at all.
      if (i > 0)
	callCatalogManager(list);
    } catch (NoSuchFieldException nsfe) {
      getICS().SetErrno(XcelErrorCode.MISSING_FIELD);
      throw new AssetException(nsfe.getMessage());
    }
  }

  /***************************************************************************/
  /* setSteps                                                                */
  /***************************************************************************/

  public void setSteps(String ownerID, IWorkflowStep[] steps) throws AssetException {
    // All existing rows of the owner and their associated actions go first. Then each given step
    // is written as one numbered set of columns (workflowid0, workflowroute0 and so on) in a
    // single addrows request.
    deleteOwner(ownerID);
    FTValList list = new FTValList();
    list.setValString("tablename", getTableName());
    list.setValString("ftcmd", "addrows");
    int i;
    for (i = 0; i < steps.length; i++) {
      IWorkflowStep step = steps[i];
      list.setValString(ownerIDField + i, ownerID);
      String myname = step.getName();
      list.setValString(nameField + i, myname);
      String state = step.getStartState();
      // A null state writes no column, leaving it null, and a null start state marks the initial
      // step.
      if (state != null)
	list.setValString(sourceStateField + i, state);
      state = step.getEndState();
      if (state != null)
	list.setValString(targetStateField + i, state);

      // Role lists and flags use the same text encodings that buildWorkflowStep reads back: Y/N
      // for flags, and comma-joined role names or _ANY_ for ACLs.
      list.setValString(authorizedACLField + i, roleListToString(step.getAuthorizationRoles()));
      list.setValString(notifyACLField + i, roleListToString(step.getNotifyRoles()));
      list.setValString(overrideField + i, booleanToOverrideFlag(step.getOverrideFlag()));
      list.setValString(groupLockField + i, booleanToOverrideFlag(step.getGroupLockFlag()));
      list.setValString(stepTypeField + i, stepTypeToString(step.getStepType()));
      list.setValString(deadlineTypeField + i,
			deadlineTypeToString(step.getDeadlineType()));

      String stepID = step.getID();

      // A step without an id gets a generated one, written back into the step through a cast to
      // WorkflowStep, so the caller's object carries the stored id. Any other IWorkflowStep
      // implementation throws ClassCastException here.
      if (stepID == null) {
	// Go get one
	stepID = getICS().genID(true);
	((WorkflowStep)step).setID(stepID);
      }
      else {
	// Verify that it's safe to use
	IList x = querySQL("SELECT "+ownerIDField+" FROM " + getTableName() + " WHERE " +
			  idField + "=" + toSQLID(stepID));
	// If a different owner's row already uses the id, it is replaced by a new one so the step is
	// not stored under that id. An unused id, or one whose row belongs to this owner, is kept.
	if (x.hasData()) {
	  try {
	    x.moveToRow(3, 1);
	    if (!x.getValue(ownerIDField).equals(ownerID)) {
	      // Not owned by us - get a new one.
	      stepID = getICS().genID(true);
	      ((WorkflowStep)step).setID(stepID);
	    }
	  } catch (NoSuchFieldException nsfe) {
	    getICS().SetErrno(XcelErrorCode.MISSING_FIELD);
	    throw new AssetException(nsfe.getMessage());
	  }
	}
      }
      list.setValString(idField + i, stepID);

      // Associated actions are written under the final step id, after any replacement above, so
      // they match the id stored in the main row.
      conditions.setActions(stepID, step.getConditions());
      actions.setActions(stepID, step.getCompletionActions());
      deadlockActions.setActions(stepID, step.getDeadlockActions());
    }
    // An empty steps array still deletes the owner's old steps but sends no addrows request.
    if (i > 0)
      callCatalogManager(list);
  }



  /**
   * Y for true and N for false, the codes overrideFlagStringToBoolean reads back.
   */
  public static String booleanToOverrideFlag(boolean x) {
    return (x) ? "Y" : "N";
  }



  /**
   * A role list whose getRoles returns null is treated as allowing all roles and stored as _ANY_.
   * Otherwise roles are joined with commas, so {"a","b"} gives "a,b", and an empty array gives "",
   * which stringToRoleList reads back as an empty list.
   */
  public static String roleListToString(IRoleList list) {

    String x[] = list.getRoles();
    if (x == null) return _ANY_;

    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < x.length; i++) {
      if (i != 0) sb.append(",");
      sb.append(x[i]);
    }
    return sb.toString();
  }



  /**
   * These three delete single associated entries by their own id, not by step id, each in its own
   * helper table.
   */
  public void deleteCondition(String conditionID) throws AssetException {
    conditions.deleteAction(conditionID);
  }

  public void deleteStepAction(String actionID) throws AssetException {
    actions.deleteAction(actionID);
  }

  public void deleteDeadlockAction(String actionID) throws AssetException {
    deadlockActions.deleteAction(actionID);
  }

  public IWorkflowStep[] getProcessStateSteps(String processID, String stateID)
    throws AssetException
  {
    // Builds rows the same way as getSteps, but limited to steps leaving one state of one process
    // and sorted by step name.
    IList x = querySQL("SELECT * FROM " + getTableName() + " WHERE " +
		      ownerIDField + "=" + toSQLID(processID) + " AND " +
		      sourceStateField + "=" + toSQLID(stateID) +
		      " ORDER BY " + nameField + " ASC");
    IWorkflowStep rval[] = new IWorkflowStep[x.numRows()];
    for (int i = 0; x.moveToRow(3, i + 1); i++) {
      rval[i] = buildWorkflowStep(x);
    }
    return rval;
  }

  /**
   * Maps DEADLINE_DEFAULT to D and DEADLINE_ASK to A; any other value gives null.
   */
  public static String deadlineTypeToString(int x) {
    switch (x) {
    case IWorkflowStep.DEADLINE_DEFAULT:
      return "D";
    case IWorkflowStep.DEADLINE_ASK:
      return "A";
    default:
      return null;
    }
  }

  /**
   * Null or empty reads as the default, so rows with no deadline type behave like D; unknown codes
   * give -1.
   */
  public static int stringToDeadlineType(String x) {
    if (x == null || x.length() == 0)
      return IWorkflowStep.DEADLINE_DEFAULT;
    if (x.equals("D"))
      return IWorkflowStep.DEADLINE_DEFAULT;
    if (x.equals("A"))
      return IWorkflowStep.DEADLINE_ASK;
    return -1;
  }


  /**
   * Single-letter codes for step types, with TYPE_ALL stored as L, distinct from A for TYPE_ASK;
   * other values give null.
   */
  public static String stepTypeToString(int x) {
    switch (x) {
    case IWorkflowStep.TYPE_FULL:
      return "F";
    case IWorkflowStep.TYPE_INPLACE:
      return "I";
    case IWorkflowStep.TYPE_UNASSIGNED:
      return "U";
    case IWorkflowStep.TYPE_ASK:
      return "A";
    case IWorkflowStep.TYPE_ALL:
      return "L";
    default:
      return null;
    }
  }

  /**
   * Inverse of stepTypeToString; a code not among F, I, U, A, L gives -1.
   */
  public static int stringToStepType(String x) {
    if (x.equals("F"))
      return IWorkflowStep.TYPE_FULL;
    if (x.equals("I"))
      return IWorkflowStep.TYPE_INPLACE;
    if (x.equals("U"))
      return IWorkflowStep.TYPE_UNASSIGNED;
    if (x.equals("A"))
      return IWorkflowStep.TYPE_ASK;
    if (x.equals("L"))
      return IWorkflowStep.TYPE_ALL;
    return -1;
  }

  /**
   * Returns SQL text, not results: every source and target state referenced by the process's
   * steps, with UNION removing duplicates. The initial step's null source state can appear as a
   * null row.
   */
  public String getStatesForProcessQuery(String processID) {
    return "SELECT " + sourceStateField + " FROM " + getTableName() + " WHERE " +
      ownerIDField + "=" + toSQLID(processID) + " UNION SELECT " + targetStateField +
      " FROM " + getTableName() + " WHERE " + ownerIDField + "=" + toSQLID(processID);
  }

  /**
   * Names the single table that the query above reads.
   */
  public String getStatesForProcessTables() {
    return getTableName();
  }

}
