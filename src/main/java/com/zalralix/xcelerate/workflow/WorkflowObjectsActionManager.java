/*
 * Points the inherited workflow actions table handling at the WorkflowObjsAction table for a given
 * ICS.
 */
package com.zalralix.xcelerate.workflow;

import COM.FutureTense.Interfaces.ICS;

public class WorkflowObjectsActionManager extends WorkflowActionsTable {
	private static final String WORKFLOWOBJECTSACTIONTABLE = "WorkflowObjsAction";

	public WorkflowObjectsActionManager(ICS ics) {
		super(ics, WORKFLOWOBJECTSACTIONTABLE);
	}
}
