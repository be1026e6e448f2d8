package com.zalralix.xcelerate.workflow;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.IWorkflowCondition;
import com.zalralix.xcelerate.interfaces.IWorkflowEngine;
import com.zalralix.xcelerate.interfaces.IWorkflowStep;
import com.zalralix.xcelerate.interfaces.IWorkflowableObject;

/**
 * This is an object for use in calling a condition.  The condition element
 * receives the workflow engine, the step, the object and the step user along
 * with the registered arguments, and returns its result in a variable.
 */
public class WorkflowCondition extends WorkflowAction implements IWorkflowCondition
{
    /**
     * Object base name for supplying to action element for the workflow engine
     */
    private static final String ENGINENAME = "WorkflowEngine";
    
    /**
     * Object base name for supplying to action element for the step
     */
    private static final String STEPNAME = "Step";
    
    /**
     * Object base name for supplying to action element for the workflowable
     * object
     */
    private static final String OBJECTNAME = "Object";
    
    /**
     * User name for supplying to action element for the step
     */
    private static final String STEPUSERID = "StepUser";
    
    /**
     * Return value name in context for accepting return value from element
     */
    private static final String RETURNVAL = "ReturnVal";

    /**
     * This executes the supplied element and returns the value delivered when
     * it finishes executing.
     *
     * @param ics         <code>ICS</code> context for the current process
     * @param engine      workflow engine on which the call is performed
     * @param object      <code>IWorkflowableObject</code> on which the action is performed
     * @param step        <code>IWorkflowStep</code> representing the step for which
     *                    the condition is to be checked
     * @param stepUserID  user ID for which the condition is to be checked
     *
     * @return the String result of the condition, or null if it is empty
     *
     * @exception AssetException  if there is a problem executing the element
     *
     * @see IWorkflowCondition#checkCondition
     */
    @Override
    public String checkCondition(ICS ics, IWorkflowEngine engine, IWorkflowableObject object,
            IWorkflowStep step, String stepUserID)
            throws AssetException
    {
        // The engine, step and object are handed over as ICS objects, while the step user goes as
        // an element argument.
        FTValList args = buildArgList();
        ics.SetObj(ENGINENAME, engine);
        ics.SetObj(STEPNAME, step);
        ics.SetObj(OBJECTNAME, object);
        
        args.setValString(STEPUSERID, stepUserID);
        
        // ReturnVal is read only after the element has run, because the element is what sets it.
        callElement(ics, args);
        
        // check for result
        String retval = ics.GetVar(RETURNVAL);
        
        // An unset ReturnVal and an empty ReturnVal both yield null, so callers only need to test
        // for null.
        if (retval != null && retval.length() != 0)
        {
            return retval;
        }
        
        return null;
    }
}
