package com.zalralix.xcelerate.workflow;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.IWorkflowStepAction;

/*******************************************************************************
 * <code>WorkflowStepActionManager</code> manages workflow step actions.<p>
 *
 * @see WorkflowStepAction
 *******************************************************************************/
public class WorkflowStepActionManager extends WorkflowActionTable {
	
	/**
	 * The table holding actions executed at step level.
	 */
	private final static String WORKFLOWSTEPACTIONTABLE = "WorkflowStpActions";


	/***********************************************************
	 * Create a <code>WorkflowStepActionManager</code> using this context.
	 * 
	 * @param ics The current context
	 ***********************************************************/
	public WorkflowStepActionManager(ICS ics) {
		super(ics, WORKFLOWSTEPACTIONTABLE);
	}


	/***********************************************************
	 * This returns all the step actions.
	 * @param sorttype the sort order
	 ***********************************************************/
	public IWorkflowStepAction[] getAllActions(int sorttype) 
		throws AssetException {
		// The cast holds only because getAll builds its array with makeActionArray, which creates
		// a WorkflowStepAction array.
		return (IWorkflowStepAction[])getAll(sorttype);
	}


	/***********************************************************
	 * This returns the action given the action identifier
	 * @param actionID the action identifier
	 * @returns the action or <code>null</code> if no such action
	 ***********************************************************/
	public IWorkflowStepAction getActionID(String actionID) throws AssetException {
		// Returns null for an unknown id. The cast relies on makeAction creating
		// WorkflowStepAction.
		return (IWorkflowStepAction)getAction(actionID);
	}


	/***********************************************************
	 * This returns the action given the action name
	 * @param actionName the action name
	 * @returns the action or <code>null</code> if no such action
	 ***********************************************************/
	public IWorkflowStepAction getActionName(String actionName) 
		throws AssetException {
		return (IWorkflowStepAction)getNamedAction(actionName);
	}


	/***********************************************************
	 * This creates an action.
	 ***********************************************************/
	@Override
	protected WorkflowAction makeAction() {
		// This decides the runtime type of every loaded action. The casts in this class depend on
		// it.
		return new WorkflowStepAction();
	}


	/***********************************************************
	 * This creates an array of actions.
	 ***********************************************************/
	@Override
	protected WorkflowAction[] makeActionArray(int num) {
		// This must create the same element type as makeAction, or the array cast in getAllActions
		// fails.
		return new WorkflowStepAction[num];
	}


	/***********************************************************
	 * This returns the XML name of this object.
	 ***********************************************************/
	@Override
	protected String getRemoteElementName()
		throws AssetException {
		// The XML name used for this table's remote element.
		return "WorkflowStepActionRemoteElement";
	}

}
