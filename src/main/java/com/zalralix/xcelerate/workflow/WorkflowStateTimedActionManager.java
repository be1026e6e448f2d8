package com.zalralix.xcelerate.workflow;

import COM.FutureTense.Interfaces.ICS;

/***********************************************************
 * <code>WorkflowStateTimedActionManager</code> manages the 
 * timed actions associated with states.
 ***********************************************************/
public class WorkflowStateTimedActionManager extends WorkflowTimedActionTable {
	
	/**
	 * The table holding each state's timed actions.
	 */
	private final static String WORKFLOWSTATETIMEDACTIONTABLE = "WorkflowStatusCode_TActs";


	/***********************************************************
	 * Create a <code>WorkflowStateTimedActionManager</code> using this context.
	 * 
	 * @param ics The current context
	 ***********************************************************/
	public WorkflowStateTimedActionManager(ICS ics) {
		// All storage behaviour comes from WorkflowTimedActionTable; only the table name differs.
		super(ics, WORKFLOWSTATETIMEDACTIONTABLE);
	}

}
