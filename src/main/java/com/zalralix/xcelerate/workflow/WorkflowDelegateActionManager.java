package com.zalralix.xcelerate.workflow;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.IWorkflowDelegateAction;

/**
 * Manager for delegate actions in WorkflowDlgActions. makeAction and makeActionArray fix the types
 * that the getters cast to.
 */
public class WorkflowDelegateActionManager extends WorkflowActionTable
{
    private static final String WORKFLOWDELEGATEACTIONTABLE = "WorkflowDlgActions";

    /**
     * WorkflowDelegateActionManager constructor.
     *
     * @param ics  <code>ICS</code> on which operations are to be performed
     */
    public WorkflowDelegateActionManager(ICS ics)
    {
        super (ics, WORKFLOWDELEGATEACTIONTABLE);
    }

    /**
     * Method to retrieve all actions
     * @param sorttype       The column by which the result is to be sorted.
     *                       
     * @return an array of IWorkflowDelegateAction objects, one for each action
     *
     * @exception AssetException if there is a problem creating the objects
     *
     * @see IWorkflowDelegateAction
     */
    public IWorkflowDelegateAction[] getAllActions(int sorttype)
            throws AssetException
    {
        // The array cast works only because makeActionArray creates a WorkflowDelegateAction
        // array.
        return (IWorkflowDelegateAction[])getAll(sorttype);
    }
    
    /**
     * Method to retrieve a specific action according to its numeric ID
     * @param actionID       ID of the action to retrieve
     *
     * @return a <code>IWorkflowDelegateAction</code> object matching the
     *          supplied ID
     *
     * @exception AssetException if there is a problem creating the object
     *
     * @see WorkflowDelegateAction
     */
    public IWorkflowDelegateAction getActionID(String actionID)
            throws AssetException
    {
        // This is a lookup by ID. The cast relies on makeAction producing WorkflowDelegateAction
        // objects.
        return (IWorkflowDelegateAction)getAction(actionID);
    }
    
    /**
     * Method to retrieve a specific action according to its assigned descriptive
     * name
     * @param actionName  descriptive name of the action to retrieve
     *
     * @return an <code>IWorkflowDelegateAction</code> representing the action
     *         with the matching name
     *
     * @exception AssetException if there is a problem creating the object
     *
     * @see IWorkflowDelegateAction
     */
    public IWorkflowDelegateAction getActionName(String actionName)
            throws AssetException
    {
        return (IWorkflowDelegateAction)getNamedAction(actionName);
    }


    /**
     * Name of the remote element.
     */
    @Override
    protected String getRemoteElementName() throws AssetException
    {
        return "WorkflowDelegateActionRemoteElement";
    }

    /**
     * Method to create a WorkflowDelegateAction 
     *
     * @return a new WorkflowDelegateAction derivative object
     */
    @Override
    protected WorkflowAction makeAction()
    {
        return new WorkflowDelegateAction();
    }


    @Override
    protected WorkflowAction[] makeActionArray(int num)
    {
        // Must match makeAction. Any other array type makes getAllActions throw
        // ClassCastException.
        return new WorkflowDelegateAction[num];
    }
}
