package com.zalralix.xcelerate.interfaces;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.basic.interfaces.AssetException;

/**
 * checkCondition returns a String to append to the rule's condition clause, not a boolean. Steps
 * already visited are not evaluated again, so no effect may depend on a call for every pass.
 */
public interface IWorkflowCondition extends IWorkflowAction {
    
    /**
     * This method will be invoked by the workflow engine and should
     * return the evaluated condition.
     * <p>This method is invoked even if the object transitions
     * from one step to another n times. The workflow engine
     * makes no guarentees of how many times
     * this action will be invoked in the same XML rule.
     * If the engine detects that a step has already been 
     * visited, the conditions on that step are not 
     * reevaluated.
     *</p>
     * @param ics to execute
     * @param workflow being transitioned
     * @param wfObj being transitioned
     * @param currentStep the object is currently transitioning from.
     * @param nextState the object is transitioning to.
     * @return String to be appended to the condition clause of this
     * action.
     * @throws AssetException if there is an error.
     */
    public String checkCondition(ICS ics,
                                 IWorkflowEngine workflow,
                                 IWorkflowableObject wfObj,
                                 IWorkflowStep currentStep, 
                                 String nextState) throws AssetException;

}
