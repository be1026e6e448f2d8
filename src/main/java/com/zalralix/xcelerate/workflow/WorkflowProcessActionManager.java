package com.zalralix.xcelerate.workflow;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.IWorkflowProcessAction;

/**
 * This class is used to manage WorkflowProcessAction objects in an Xcelerate
 * application.
 * 
 * @see IWorkflowProcessAction
 */
public class WorkflowProcessActionManager extends WorkflowActionTable {
  private static final String WORKFLOWPROCESSACTIONTABLE = "WorkflowProActions";
  
  /**
   * Create a new WorkflowProcessActionManager object.
   * 
   * @param ics the CallHandler to use for database connections
   */
  public WorkflowProcessActionManager(ICS ics) {
    // The superclass is given the table that holds process actions.
    super(ics, WORKFLOWPROCESSACTIONTABLE);
  }

  /**
   * Retrieve all WorkflowProcessActions from the table.
   * 
   * @param sorttype the potential sort methods to apply
   * @return a complete listing of WorkflowProcessActions
   * @throws AssetException thrown for database errors
   */
  public IWorkflowProcessAction[] getAllActions(int sorttype) throws AssetException {
    // This array cast succeeds only if the array's runtime type is WorkflowProcessAction[], which
    // makeActionArray supplies.
    return (IWorkflowProcessAction[])getAll(sorttype);
  }

  /**
   * Retrieve a WorkflowProcessAction by its ID.
   * 
   * @param actionID the ID to search for
   * @return the matching WorkflowProcessAction
   * @throws AssetException thrown for database errors
   */
  public IWorkflowProcessAction getActionID(String actionID) throws AssetException {
    return (IWorkflowProcessAction)getAction(actionID);
  }

  /**
   * Retrieve a WorkflowProcessAction by name.
   * 
   * @param actionName the name to search for
   * @return the matching WorkflowProcessAction
   * @throws AssetException thrown for database errors
   */
  public IWorkflowProcessAction getActionName(String actionName) throws AssetException {
    return (IWorkflowProcessAction)getNamedAction(actionName);
  }

  /**
   * Create a blank WorkflowProcessAction for use by the superclass.
   * 
   * @return a new WorkflowProcessAction
   */
  @Override
  protected WorkflowAction makeAction() {
    // This factory makes loaded actions WorkflowProcessAction instances, and the casts in
    // getActionID and getActionName depend on that.
    return new WorkflowProcessAction();
  }

  /**
   * Create an array of WorkflowProcessAction objects for use by the superclass.
   * 
   * @param num the number of elements to put in the array
   * @return a new array of actions
   */
  @Override
  protected WorkflowAction[] makeActionArray(int num) {
    // This must create a WorkflowProcessAction[], not a WorkflowAction[], or the array cast in
    // getAllActions throws ClassCastException.
    return new WorkflowProcessAction[num];
  }

  /**
   * Retrieve the name of the element that should be used to perform action
   * processing. This name should be that of a CallHandler element.
   * 
   * @return the action remote element name
   */
  @Override
  protected String getRemoteElementName() throws AssetException {
    // Fixed element name; changing it changes which element handles process action processing.
    return "WorkflowProcessActionRemoteElement";
  }
}
