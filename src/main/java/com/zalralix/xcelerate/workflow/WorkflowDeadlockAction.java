package com.zalralix.xcelerate.workflow;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.IWorkflowDeadlockAction;
import com.zalralix.xcelerate.interfaces.IWorkflowEngine;
import com.zalralix.xcelerate.interfaces.IWorkflowStep;
import com.zalralix.xcelerate.interfaces.IWorkflowableObject;

/**
 * This is an object for use in calling a deadlock action.  The workflow
 * engine, the object, the chosen steps and their users are made available
 * to the action element together with the registered arguments.
 */
public class WorkflowDeadlockAction extends WorkflowAction implements IWorkflowDeadlockAction
{
    /**
     * Object name for supplying to action element for the workflow engine
     */
    private static final String ENGINENAME = "WorkflowEngine";
    
    /**
     * Object base name for supplying to action element for the steps
     */
    private static final String STEPNAME = "Step";
    
    /**
     * Object base name for supplying to action element for the object
     */
    private static final String OBJECTNAME = "Object";
    
    /**
     * User name base (for indexing) for supplying to for the steps
     */
    private static final String STEPUSERID = "StepUser";
    
    /**
     * This executes the supplied element with the supplied arguments.
     * @param ics           The <code>ICS</code> on which the element is
     *                      executed and from which data is collected
     * @param engine        <code>IWorkflowEngine</code> running the action
     * @param object        the deadlocked object
     * @param assignedUsers Array of user IDs, one for each chosen step
     * @param chosenSteps   Array of the chosen steps
     *
     * @exception AssetException if there is a problem executing the element
     *
     * @see IWorkflowDeadlockAction#executeAction
     */
    @Override
    public void executeAction(ICS ics, IWorkflowEngine engine,
            IWorkflowableObject object, String[] assignedUsers,
            IWorkflowStep[] chosenSteps)
            throws AssetException
    {
        // The engine, object and steps reach the element as ICS objects; the count and the users
        // reach it as arguments.
        FTValList args = buildArgList();
        ics.SetObj(ENGINENAME, engine);

        // assignedUsers must have at least as many entries as chosenSteps. A shorter array throws
        // ArrayIndexOutOfBoundsException in the loop below.
        args.setValString(STEPNAME + "Total", Integer.toString(chosenSteps.length));

        ics.SetObj(OBJECTNAME, object);

        for (int i=0; i<chosenSteps.length; i++)
        {
            // Step i and StepUser i are paired by index. Two steps give StepTotal "2", objects
            // Step0 and Step1, and arguments StepUser0 and StepUser1.
            ics.SetObj(STEPNAME + Integer.toString(i), chosenSteps[i]);
            args.setValString(STEPUSERID + Integer.toString(i), assignedUsers[i]);
        }

        callElement(ics, args);
    }
}
