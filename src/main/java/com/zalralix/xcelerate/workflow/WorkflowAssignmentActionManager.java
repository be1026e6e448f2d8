package com.zalralix.xcelerate.workflow;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.IWorkflowAssignmentAction;

/**
 * Manager for assignment actions stored in WorkflowAsgActions. The factory overrides below fix the
 * runtime types that the typed getters cast to.
 */
public class WorkflowAssignmentActionManager extends WorkflowActionTable
{
    private static final String WORKFLOWASSIGNMENTACTIONTABLE = "WorkflowAsgActions";

    /**
     * WorkflowAssignmentActionManager constructor.
     *
     * @param ics  <code>ICS</code> on which operations are to be performed
     */
    public WorkflowAssignmentActionManager(ICS ics)
    {
        super (ics, WORKFLOWASSIGNMENTACTIONTABLE);
    }
    
    /**
     * Method to retrieve all actions
     * @param sorttype       The column by which the result is to be sorted.
     *                       
     * @return an array of IWorkflowAssignmentAction objects, one for each action
     *
     * @exception AssetException if there is a problem creating the objects
     *
     * @see IWorkflowAssignmentAction
     */
    public IWorkflowAssignmentAction[] getAllActions(int sorttype)
            throws AssetException
    {
        // An array cast only succeeds when the array was created with a compatible element type,
        // which is why makeActionArray creates a WorkflowAssignmentAction array.
        return (IWorkflowAssignmentAction[])getAll(sorttype);
    }
    
    /**
     * Method to retrieve a specific action according to its numeric ID
     * @param actionID       ID of the action to retrieve
     *                       
     * @return a IWorkflowAssignmentAction object matching the supplied ID
     *
     * @exception AssetException if there is a problem creating the object
     *
     * @see IWorkflowAssignmentAction
     */
    public IWorkflowAssignmentAction getActionID(String actionID)
            throws AssetException
    {
        // The cast holds because makeAction creates WorkflowAssignmentAction objects for this
        // table.
        return (IWorkflowAssignmentAction)getAction(actionID);
    }
    
    /**
     * Method to retrieve a specific action according to its assigned descriptive
     * name
     * @param actionName  descriptive name of the action to retrieve
     *
     * @return an object representing the action with the matching name
     *
     * @exception AssetException if there is a problem creating the object
     *
     * @see IWorkflowAssignmentAction
     */
    public IWorkflowAssignmentAction getActionName(String actionName)
            throws AssetException
    {
        return (IWorkflowAssignmentAction)getNamedAction(actionName);
    }

    /**
     * Method to create a WorkflowAction derivative of the correct type
     * for the loaded table
     *
     * @return a new WorkflowAction derivative object of the correct type for the
     *         loaded table
     */
    @Override
    protected WorkflowAction makeAction()
    {
        // Each loaded row becomes a WorkflowAssignmentAction, so the single-object casts in the
        // getters hold.
        return new WorkflowAssignmentAction();
    }
    
    /**
     * Method to create a WorkflowAction array of the correct type
     * for the table
     *
     * @return a new WorkflowAction array derivative object of the correct type for the
     *         table
     */
    @Override
    protected WorkflowAction[] makeActionArray(int num)
    {
        // This must stay a WorkflowAssignmentAction array. A plain WorkflowAction array would make
        // the cast in getAllActions throw ClassCastException.
        return new WorkflowAssignmentAction[num];
    }

    /**
     * Name of the remote element.
     */
    @Override
    protected String getRemoteElementName()
            throws AssetException
    {
        return "WorkflowAssignmentActionRemoteElement";
    }
}
