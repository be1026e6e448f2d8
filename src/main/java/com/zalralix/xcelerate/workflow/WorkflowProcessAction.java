package com.zalralix.xcelerate.workflow;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.IWorkflowAssignment;
import com.zalralix.xcelerate.interfaces.IWorkflowEngine;
import com.zalralix.xcelerate.interfaces.IWorkflowProcessAction;

/**
 * This class defines actions that are associated with workflow processes.
 * A WorkflowProcessAction calls an element for workflow events that occur
 * with assets.
 * 
 * @see WorkflowProcessActionManager
 * @see IWorkflowProcessAction
 */
public class WorkflowProcessAction extends WorkflowAction implements IWorkflowProcessAction {
  /**
   * These names must match the string literals used in executeAction.
   */
  private static final String ENGINENAME = "WorkflowEngine";

  private static final String ASSIGNMENTNAME = "WorkflowAssignment";

  private static final String GROUPID = "Group";

  /**
   * Called to actually perform the Workflow Process Action's action. The engine,
   * the assignments and the group ID are passed in the ICS CallHandler to the
   * associated element.
   * 
   * @param ics system CallHandler
   * @param engine the current engine object
   * @param groupID the groupID associated with all of the given assignments
   * @param assignments a list of all the associated workflow assignments
   * @throws AssetException thrown for database errors
   */
  @Override
  public void executeAction(ICS ics, IWorkflowEngine engine, String groupID, IWorkflowAssignment[] assignments) throws AssetException {
    FTValList list = buildArgList();
    // The engine and the assignments are objects, so they travel as ICS objects; only the count
    // and the group ID go in the argument list.
    ics.SetObj("WorkflowEngine", engine);
    list.setValString("WorkflowAssignmentTotal", Integer.toString(assignments.length));
    // Assignments are stored as WorkflowAssignment0 through WorkflowAssignment(n-1), matching the
    // total set above. For example, three assignments give names 0, 1 and 2.
    for (int i = 0; i < assignments.length; i++)
      ics.SetObj("WorkflowAssignment" + i, assignments[i]); 
    // With a null group ID, the Group argument is left out entirely.
    if (groupID != null)
      list.setValString("Group", groupID); 
    callElement(ics, list);
  }
}
