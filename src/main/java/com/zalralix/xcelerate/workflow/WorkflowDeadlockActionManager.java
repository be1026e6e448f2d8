package com.zalralix.xcelerate.workflow;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.IWorkflowDeadlockAction;

/**
 * Manager for deadlock actions kept in WorkflowDlkActions. The two factory methods decide the
 * runtime types that the typed getters cast to.
 */
public class WorkflowDeadlockActionManager extends WorkflowActionTable
{
    private static final String WORKFLOWDEADLOCKACTIONTABLE = "WorkflowDlkActions";

    /**
     * WorkflowDeadlockActionManager constructor.
     *
     * @param ics  <code>ICS</code> on which operations are to be performed
     */
    public WorkflowDeadlockActionManager(ICS ics)
    {
        super (ics, WORKFLOWDEADLOCKACTIONTABLE);
    }

    /**
     * Method to retrieve all actions
     * @param sorttype       The column by which the result is to be sorted.
     *                       
     * @return an array of IWorkflowDeadlockAction objects, one for each action
     *
     * @exception AssetException if there is a problem creating the objects
     *
     * @see IWorkflowDeadlockAction
     */
    public IWorkflowDeadlockAction[] getAllActions(int sorttype)
            throws AssetException
    {
        // The cast is valid only because makeActionArray returns a WorkflowDeadlockAction array.
        return (IWorkflowDeadlockAction[])getAll(sorttype);
    }

    /**
     * Method to retrieve a specific action according to its numeric ID
     * @param actionID       ID of the action to retrieve
     *
     * @return a <code>IWorkflowDeadlockAction</code> object matching the
     *          supplied ID
     *
     * @exception AssetException if there is a problem creating the object
     *
     * @see IWorkflowDeadlockAction
     */
    public IWorkflowDeadlockAction getActionID(String actionID)
            throws AssetException
    {
        // The cast relies on makeAction producing WorkflowDeadlockAction objects.
        return (IWorkflowDeadlockAction)getAction(actionID);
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
     * @see IWorkflowDeadlockAction
     */
    public IWorkflowDeadlockAction getActionName(String actionName)
            throws AssetException
    {
        return (IWorkflowDeadlockAction)getNamedAction(actionName);
    }


    /**
     * Name of the remote element.
     */
    @Override
    protected String getRemoteElementName() throws AssetException
    {
        return "WorkflowDeadlockActionRemoteElement";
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
        return new WorkflowDeadlockAction();
    }


    @Override
    protected WorkflowAction[] makeActionArray(int num)
    {
        // Keep this in step with makeAction. A different array type breaks the cast in
        // getAllActions.
        return new WorkflowDeadlockAction[num];
    }
}
