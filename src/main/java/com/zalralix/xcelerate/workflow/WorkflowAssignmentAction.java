package com.zalralix.xcelerate.workflow;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.IWorkflowAssignment;
import com.zalralix.xcelerate.interfaces.IWorkflowAssignmentAction;
import com.zalralix.xcelerate.interfaces.IWorkflowEngine;

/**
 * This is an object for use in calling an assignment action.  The workflow
 * engine, the assignments and the group are made available to the action
 * element together with the registered arguments.
 */
public class WorkflowAssignmentAction extends WorkflowAction implements IWorkflowAssignmentAction
{
    /**
     * Object name for supplying to action element for the workflow engine
     */
    private static final String ENGINENAME = "WorkflowEngine";

    /**
     * Object base name for supplying to action element for the assignments
     */
    private static final String ASSIGNMENTNAME = "WorkflowAssignment";

    /**
     * field name for supplying to action element for the group ID
     */
    private static final String GROUPID = "Group";

    /**
     * This executes the supplied element with the supplied arguments.
     * @param ics         The <code>ICS</code> on which the element is executed
     *                    and from which data is collected
     * @param engine      the workflow engine executing the delegation
     * @param groupID     the group in which the delegation is occurring
     * @param assignments a <code>IWorkflowAssignment</code> array, representing
     *                    the assignments created by the delegation
     *
     * @exception AssetException if there is a problem executing the element
     *
     * @see IWorkflowAssignmentAction#executeAction
     */
    @Override
    public void executeAction(ICS ics, IWorkflowEngine engine, String groupID,
            IWorkflowAssignment[] assignments)
            throws AssetException
    {
        // The engine and each assignment are handed to the element as ICS objects, while the count
        // and the group go as element arguments. All of them must be set before callElement runs.
        FTValList args = buildArgList();
        ics.SetObj(ENGINENAME, engine);

        // The count lets the element find the indexed objects. With two assignments,
        // WorkflowAssignmentTotal is "2" and the objects are WorkflowAssignment0 and
        // WorkflowAssignment1. A null array fails here.
        args.setValString(ASSIGNMENTNAME + "Total",
                Integer.toString(assignments.length));

        for (int i=0; i<assignments.length; i++)
        {
            ics.SetObj(ASSIGNMENTNAME+Integer.toString(i), assignments[i]);
        }

        // Without a group, the Group argument is left out entirely rather than passed as null.
        if (groupID != null)
        {
            args.setValString(GROUPID, groupID);
        }

        callElement(ics, args);
    }
}
