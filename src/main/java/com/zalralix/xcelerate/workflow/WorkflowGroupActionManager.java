/*
 * Specializes the generic action table for group actions stored in WorkflowGrpActions. Its factory
 * methods supply WorkflowGroupAction instances and arrays, which lets the public getters cast the
 * base-class results to the group action types.
 */
package com.zalralix.xcelerate.workflow;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.IWorkflowGroupAction;

public class WorkflowGroupActionManager extends WorkflowActionTable {
    private final static String WORKFLOWGROUPACTIONTABLE = "WorkflowGrpActions";

	public WorkflowGroupActionManager(ICS ics) {
		super(ics,WORKFLOWGROUPACTIONTABLE);
	}
	public IWorkflowGroupAction[] getAllActions(int sorttype)
		throws AssetException {
		return (IWorkflowGroupAction[]) super.getAll(sorttype);
	}

	public IWorkflowGroupAction getActionID(String actionID)
		throws AssetException {
		return (IWorkflowGroupAction) super.getAction(actionID);
	}

	public IWorkflowGroupAction getActionName(String actionName)
		throws AssetException {
		return (IWorkflowGroupAction) super.getNamedAction(actionName);
	}

	protected WorkflowAction makeAction() {
		return new WorkflowGroupAction();
	}

	/**
	 * The array's runtime type is WorkflowGroupAction[], so casting it to IWorkflowGroupAction[]
	 * succeeds where a plain WorkflowAction[] would fail.
	 */
	protected WorkflowAction[] makeActionArray(int size) {
		return new WorkflowGroupAction[size];
	}
    protected String getRemoteElementName()
	throws AssetException {
		return "WorkflowGroupActionRemoteElement";
	}
}
