package com.zalralix.xcelerate.workflow;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.xcelerate.common.RoleList;
import com.zalralix.xcelerate.common.SiteList;
import com.zalralix.xcelerate.common.TypeList;
import com.zalralix.xcelerate.interfaces.IRoleList;
import com.zalralix.xcelerate.interfaces.ISiteList;
import com.zalralix.xcelerate.interfaces.ITypeList;
import com.zalralix.xcelerate.interfaces.IWorkflowActionList;
import com.zalralix.xcelerate.interfaces.IWorkflowPrivs;
import com.zalralix.xcelerate.interfaces.IWorkflowProcess;
import com.zalralix.xcelerate.interfaces.IWorkflowStep;
import com.zalralix.xcelerate.interfaces.IWorkflowTimedActionList;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This class represents Xcelerate workflow processes.
 * 
 * @see java.io.Serializable
 * @see IWorkflowProcess
 * @see WorkflowEngine
 * @see WorkflowEngineDetails
 * @see WorkflowProcessManager
 * @see WorkflowProcessDetails
 */
public class WorkflowProcess implements Serializable, IWorkflowProcess {
  /**
   * Class serial version identifier. Required for all Serializable objects.
   */
  private static final long serialVersionUID = -2573653686814739246L;

  private String id = null;

  private String uid = null;

  private String name = null;

  private String description = null;

  private IRoleList roles = new RoleList();

  private ISiteList sites = new SiteList();

  private ITypeList types = new TypeList();

  private Hashtable steps = new Hashtable();

  private IWorkflowActionList delegateActions = new WorkflowActionList();

  private IWorkflowPrivs privs = new WorkflowPrivs();

  private IRoleList adminRoles = new RoleList();

  private int deadlineType = 0;

  private IWorkflowTimedActionList actionList = new WorkflowTimedActionList();

  private int status = 0;

  /**
   * Place details of this workflow process in a UCSearchVarList for display to
   * the user. The details include the workflow process's unique identifier,
   * name, description, sites, content types, and user roles.
   * 
   * @param ics the CallHandler to send the details to
   * @param prefix the prefix to the name of the variable list
   */
  @Override
  public void scatter(ICS ics, String prefix) {
    setVar(ics, prefix + "id", this.id);
    setVar(ics, prefix + "name", this.name);
    setVar(ics, prefix + "description", this.description);
    this.roles.scatter(ics, prefix + "roles");
    this.sites.scatter(ics, prefix + "sites");
    this.types.scatter(ics, prefix + "types");
    this.delegateActions.scatter(ics, prefix + "actions");
    // The count is written as "<prefix>stepsTotal"; gather reads that same name to know how many
    // indexed step entries to rebuild.
    ics.SetVar(prefix + "steps" + "Total", Integer.toString(this.steps
        .size()));
    // Steps are numbered in Hashtable enumeration order, so an index does not identify the same
    // step across calls; only the step ID does.
    Enumeration e = this.steps.elements();
    for (int i = 0; e.hasMoreElements(); i++) {
      IWorkflowStep x = (IWorkflowStep)e.nextElement();
      x.scatter(ics, prefix + "steps" + i);
    } 
    this.privs.scatter(ics, prefix + "privs");
    this.adminRoles.scatter(ics, prefix + "admins");
    ics.SetVar(prefix + "deadlinetype", deadlineTypeToString(this.deadlineType));
    ics.SetVar(prefix + "status", statusToString(this.status));
    this.actionList.scatter(ics, prefix + "processactions");
  }

  protected static final String VALID_STRING = "valid";

  protected static final String DELETED_STRING = "deleted";

  /**
   * Maps 0 to "valid" and 1 to "deleted"; any other code returns null.
   */
  private static String statusToString(int x) {
    switch (x) {
      case IWorkflowProcess.STATUS_VALID:
        return "valid";
      case IWorkflowProcess.STATUS_DELETED:
        return "deleted";
    } 
    return null;
  }

  /**
   * Inverse of statusToString. Null or empty input counts as valid (0), and an unrecognised string
   * returns -1 rather than throwing.
   */
  private static int stringToStatus(String x) {
    if (x == null || x.length() == 0)
      return IWorkflowProcess.STATUS_VALID; 
    if (x.equals("valid"))
      return IWorkflowProcess.STATUS_VALID; 
    if (x.equals("deleted"))
      return IWorkflowProcess.STATUS_DELETED; 
    return -1;
  }

  protected static final String NONE_STRING = "none";

  protected static final String ASK_STRING = "ask";

  /**
   * Maps 0 to "none" and 1 to "ask"; any other code returns null.
   */
  private static String deadlineTypeToString(int x) {
    switch (x) {
      case IWorkflowProcess.DEADLINE_NONE:
        return "none";
      case IWorkflowProcess.DEADLINE_ASK:
        return "ask";
    } 
    return null;
  }

  /**
   * Same rule as stringToStatus: null or empty means "none" (0), "ask" gives 1, and anything else
   * gives -1.
   */
  private static int stringToDeadlineType(String x) {
    if (x == null || x.length() == 0)
      return IWorkflowProcess.DEADLINE_NONE; 
    if (x.equals("none"))
      return IWorkflowProcess.DEADLINE_NONE; 
    if (x.equals("ask"))
      return IWorkflowProcess.DEADLINE_ASK; 
    return -1;
  }

  /**
   * Writes null as an empty string, and getVar turns an empty value back into null, so null fields
   * survive a scatter and gather round trip.
   */
  private static void setVar(ICS ics, String varName, String varValue) {
    if (varValue == null) {
      ics.SetVar(varName, "");
    } else {
      ics.SetVar(varName, varValue);
    } 
  }

  /**
   * Retrieve user-provided details for this workflow process from a full
   * UCSearchVarList.
   * 
   * @param ics the CallHandler to retrieve the details from
   * @param prefix the prefix to the name of the variable list
   */
  @Override
  public void gather(ICS ics, String prefix) {
    this.id = getVar(ics, prefix + "id");
    this.name = getVar(ics, prefix + "name");
    this.description = getVar(ics, prefix + "description");
    this.roles.gather(ics, prefix + "roles");
    this.sites.gather(ics, prefix + "sites");
    this.types.gather(ics, prefix + "types");
    this.delegateActions.gather(ics, prefix + "actions");
    // A missing or non-numeric total is swallowed and leaves l at 0, so the process is rebuilt
    // with no steps.
    int l = 0;
    try {
      l = Integer.parseInt(getVar(ics, prefix + "steps" + "Total"));
    } catch (Exception x) {}
    // Existing steps are dropped first, so gather replaces the step set rather than merging into
    // it.
    this.steps.clear();
    for (int i = 0; i < l; i++) {
      IWorkflowStep s = new WorkflowStep();
      s.gather(ics, prefix + "steps" + i);
      // Steps are keyed by ID. Two entries with the same ID keep only the last one, and a null ID
      // makes Hashtable.put throw NullPointerException.
      this.steps.put(s.getID(), s);
    } 
    this.privs.gather(ics, prefix + "privs");
    this.adminRoles.gather(ics, prefix + "admins");
    this.deadlineType = stringToDeadlineType(ics
        .GetVar(prefix + "deadlinetype"));
    this.status = stringToStatus(ics.GetVar(prefix + "status"));
    this.actionList.gather(ics, prefix + "processactions");
    // This runs last so that the privileges are checked against the roles gathered above, not the
    // previous ones.
    this.privs.check(this.roles);
  }

  private static String getVar(ICS ics, String varName) {
    String x = ics.GetVar(varName);
    if (x == null || x.length() == 0)
      return null; 
    return x;
  }

  /**
   * Set this workflow process's ID.
   * 
   * @param x the ID to use
   */
  @Override
  public void setID(String x) {
    this.id = x;
  }

  /**
   * Retrieve the current ID of this workflow process.
   * 
   * @return the workflow process's ID
   */
  @Override
  public String getID() {
    return this.id;
  }

  /**
   * Set this workflow process's uid.
   * 
   * @param x the uid to use
   */
  @Override
  public void setUid(String x) {
    this.uid = x;
  }

  /**
   * Retrieve the current uid of this workflow process.
   * 
   * @return the workflow process's uid
   */
  @Override
  public String getUid() {
    return this.uid;
  }

  /**
   * Set this workflow process's status.
   * 
   * @param x the status to use
   */
  public void setStatus(int x) {
    this.status = x;
  }

  /**
   * Retrieve the current status of this workflow process.
   * 
   * @return the workflow process's status
   */
  @Override
  public int getStatus() {
    return this.status;
  }

  /**
   * Set this workflow process's name.
   * 
   * @param x the process name to use
   */
  @Override
  public void setProcessName(String x) {
    this.name = x;
  }

  /**
   * Retrieve the name of this workflow process.
   * 
   * @return the process's name
   */
  @Override
  public String getProcessName() {
    return this.name;
  }

  /**
   * Set this workflow process's description.
   * 
   * @param x the process description to use
   */
  @Override
  public void setProcessDescription(String x) {
    this.description = x;
  }

  /**
   * Retrieve the description of this workflow process.
   * 
   * @return the process's description
   */
  @Override
  public String getProcessDescription() {
    return this.description;
  }

  /**
   * Retrieve the ID of the workflow's initial step.
   * 
   * @return the initial step's ID
   */
  @Override
  public String getInitialStepID() {
    // The initial step is the one with no start state. If several steps qualify, the first one the
    // Hashtable enumerates wins, and that order is not defined.
    Enumeration e = this.steps.elements();
    while (e.hasMoreElements()) {
      IWorkflowStep s = (IWorkflowStep)e.nextElement();
      if (s.getStartState() == null)
        return s.getID(); 
    } 
    return null;
  }

  /**
   * Check whether or not this workflow process requires user participants.
   * 
   * @return true if user participants are required
   */
  @Override
  public boolean checkProcessRequiresParticipants() {
    // Stops at the first step that needs participants; a process with no steps returns false.
    Enumeration e = this.steps.elements();
    while (e.hasMoreElements()) {
      IWorkflowStep s = (IWorkflowStep)e.nextElement();
      if (s.checkStepRequiresParticipants())
        return true; 
    } 
    return false;
  }

  /**
   * Set the list of sites relevant to this workflow process.
   * 
   * @param x the ISiteList to associate with this workflow process
   */
  @Override
  public void setSites(ISiteList x) {
    this.sites = x;
  }

  /**
   * Retrieve the site list associated with this Process.
   * 
   * @return an ISiteList specifying all relevant sites
   */
  @Override
  public ISiteList getSites() {
    return this.sites;
  }

  /**
   * Set the list of content types relevant to this workflow process.
   * 
   * @param x the ITypeList to associate with this workflow process
   */
  @Override
  public void setTypes(ITypeList x) {
    this.types = x;
  }

  /**
   * Retrieve the content type list associated with this Process.
   * 
   * @return an ITypeList specifying all relevant content types
   */
  @Override
  public ITypeList getTypes() {
    return this.types;
  }

  /**
   * Set the array of Steps within this Process.
   * 
   * @param x the IWorkflowStep array to associate with this
   *          workflow process
   */
  @Override
  public void setSteps(IWorkflowStep[] x) {
    this.steps.clear();
    // Later entries with the same ID replace earlier ones. A null element or a null ID throws
    // NullPointerException.
    for (int i = 0; i < x.length; i++)
      this.steps.put(x[i].getID(), x[i]); 
  }

  /**
   * Retrieve the array of IWorkflowSteps associated with this WorkflowProcess.
   * 
   * @return an IWorkflowStep array listing all relevant states
   */
  @Override
  public IWorkflowStep[] getSteps() {
    // The array follows Hashtable order, not the order that was passed to setSteps.
    IWorkflowStep[] rval = new IWorkflowStep[this.steps.size()];
    int i = 0;
    Enumeration e = this.steps.elements();
    while (e.hasMoreElements())
      rval[i++] = (IWorkflowStep)e.nextElement(); 
    return rval;
  }

  /**
   * Add a new WorkflowStep to the workflow process.
   * 
   * @param ics the CallHandler being used
   * @return the WorkflowStep object that was created
   */
  @Override
  public IWorkflowStep addStep(ICS ics) {
    WorkflowStep ws = new WorkflowStep();
    // The ID is assigned before the put because the map is keyed by it.
    ws.setID(ics.genID(true));
    this.steps.put(ws.getID(), ws);
    return ws;
  }

  /**
   * Delete a WorkflowStep in the workflow process. Note that no changes are
   * made to the persistent store.
   * 
   * @param x the ID of the step to delete
   */
  @Override
  public void deleteStep(String x) {
    // Removing an unknown ID does nothing.
    this.steps.remove(x);
  }

  /**
   * Retrieve the IWorkflowStep object associated with the given workflow state
   * identifier.
   * 
   * @param stepID the step to search for
   * @return the corresponding WorkflowStep object
   */
  @Override
  public IWorkflowStep getStep(String stepID) {
    // Returns null for an unknown ID. A null stepID throws NullPointerException, since Hashtable
    // rejects null keys.
    return (IWorkflowStep)this.steps.get(stepID);
  }

  /**
   * Clear the list of steps associated with this Process.
   */
  @Override
  public void clearSteps() {
    this.steps.clear();
  }

  /**
   * Retrieve the list of roles associated with this workflow process.
   * 
   * @return an IRoleList specifying all possible roles
   */
  @Override
  public IRoleList getRoles() {
    return this.roles;
  }

  /**
   * Set the list of roles associated with this workflow process.
   * 
   * @param x the IRoleList to associate with this workflow process
   */
  @Override
  public void setRoles(IRoleList x) {
    this.roles = x;
  }

  /**
   * Retrieve the list of roles authorized to delegate workflow step editing.
   * 
   * @return the roles authorized to delegate editing
   */
  @Override
  public IRoleList getAdminRoles() {
    return this.adminRoles;
  }

  /**
   * Set the list of delegate admin roles, i.e. the roles authorized to delegate
   * editing.
   * 
   * @param x the admin role list to use
   */
  @Override
  public void setAdminRoles(IRoleList x) {
    this.adminRoles = x;
  }

  /**
   * Retrieve the IWorkflowActionList object associated with this process's delegated
   * step editing.
   * 
   * @return the current list of IWorkflowActions
   */
  @Override
  public IWorkflowActionList getDelegateActions() {
    return this.delegateActions;
  }

  /**
   * Set the list of Actions a user's delegate can take when editing a workflow
   * step.
   * 
   * @param x the delegated actions list
   */
  @Override
  public void setDelegateActions(IWorkflowActionList x) {
    this.delegateActions = x;
  }

  /**
   * Retrieve the current list of IWorkflowPrivs for this workflow process.
   * 
   * @return access list
   */
  @Override
  public IWorkflowPrivs getFunctionPrivs() {
    return this.privs;
  }

  /**
   * Set the current list of IWorkflowPrivs in this workflow process.
   * 
   * @param x access list
   */
  @Override
  public void setFunctionPrivs(IWorkflowPrivs x) {
    this.privs = x;
    // Privileges are checked against the current role list, so set the roles before the
    // privileges; setRoles alone does not repeat this check.
    this.privs.check(this.roles);
  }

  /**
   * Retrieve a list of all roles authorized to move assets from the given
   * source state.
   * 
   * @param sourceStateID the state to search for
   * @return a String array listing all roles that can move from the specified
   *         state
   */
  @Override
  public String[] getSourceRoles(String sourceStateID) {
    IRoleList roles = new RoleList();
    Enumeration e = this.steps.elements();
    while (e.hasMoreElements()) {
      IWorkflowStep s = (IWorkflowStep)e.nextElement();
      String state = s.getStartState();
      // Only steps whose start state equals sourceStateID contribute, so the initial step, which
      // has no start state, is skipped. sourceStateID must not be null.
      if (state != null && sourceStateID.equals(state)) {
        IRoleList steproles = s.getAuthorizationRoles();
        String[] stepRolesArray = steproles.getRoles();
        int j = 0;
        while (j < stepRolesArray.length)
          roles.addRole(stepRolesArray[j++]); 
      } 
    } 
    String[] rvals = roles.getRoles();
    // Sorted so callers get a stable order regardless of Hashtable enumeration.
    Arrays.sort(rvals);
    return rvals;
  }

  /**
   * Retrieve the list of roles authorized to create assets in this process.
   * 
   * @return a role list for the first step of this process
   */
  @Override
  public IRoleList getStartAuthRoles() {
    String startingStep = getInitialStepID();
    // When there is no initial step, a fresh empty list is returned instead of null.
    if (startingStep == null)
      return new RoleList(); 
    IWorkflowStep step = (IWorkflowStep)this.steps.get(startingStep);
    if (step == null)
      return new RoleList(); 
    return step.getAuthorizationRoles();
  }

  /**
   * Retrieve the deadline type for this workflow process.
   * 
   * @return the deadline type
   */
  @Override
  public int getDeadlineType() {
    return this.deadlineType;
  }

  /**
   * Set the deadline type for this workflow process.
   * 
   * @param x the deadline type to use
   */
  @Override
  public void setDeadlineType(int x) {
    this.deadlineType = x;
  }

  /**
   * Retrieve the list of IWorkflowTimedActions associated with this workflow
   * process.
   * 
   * @return timed action list
   */
  @Override
  public IWorkflowTimedActionList getActions() {
    return this.actionList;
  }

  /**
   * Set the list of timed actions associated with this workflow process.
   * 
   * @param actionList the list of timed actions
   */
  @Override
  public void setActions(IWorkflowTimedActionList actionList) {
    this.actionList = actionList;
  }
}
