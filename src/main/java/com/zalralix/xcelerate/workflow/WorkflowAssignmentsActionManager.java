package com.zalralix.xcelerate.workflow;

import COM.FutureTense.Interfaces.ICS;

/**
 * Manager for the table named WorkflowAsgsAction. All other behaviour comes from
 * WorkflowActionsTable.
 */
public class WorkflowAssignmentsActionManager extends WorkflowActionsTable
{
    private static final String WORKFLOWASSIGNMENTSACTIONTABLE = "WorkflowAsgsAction";

    /**
     * WorkflowAssignmentsActionManager constructor.
     *
     * @param ics  <code>ICS</code> on which operations are to be performed
     */
    public WorkflowAssignmentsActionManager(ICS ics)
    {
        super (ics, WORKFLOWASSIGNMENTSACTIONTABLE);
    }
}
