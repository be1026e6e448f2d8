package com.zalralix.xcelerate.interfaces;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.basic.interfaces.AssetException;

/**
 * from is the name of the delegating user and to is the user receiving the assignments. A call may
 * repeat within one transaction when a shared step deadlocks several times with several
 * delegations. A call may also run later from the task manager, so do not depend on field state.
 */
public interface IWorkflowDelegateAction extends IWorkflowAction {

    /**
     * This method will be invoked by the workflow engine when objects
     * are delegated by one user to another.
     * <p>This method is invoked everytime the 
     * criteria for invocation is met.
     * The workflow engine makes no guarentees of how many times
     * this action can be executed, but notes that it is
     * possible(1) for this action to be executed mulitple times
     * in the same Transaction.
     * </p>
     *  (1) Can happen if the step common to both from and to
     *        is deadlocked multiple times AND if there are
     *        multile delegation assignments.
     *
     * <p>Invocation can happen i) interactively at the time
     * when the object changes state - IWorkflowEngine:commit()
     * ii) asyncrhonously via the workflow task manager.
     * Implementers of this interface should be aware of these
     * scenarios and set the class members that implement this
     * interface as "transient" if the state of the IWorkflowAction
     * can be lost if the task is executed asynchronously.
     * </p>
     * @param ics that needs executing.
     * @param wf with the current workflow in transaction commit.
     * @param commiter 
     * @param objects being assigned.
     * @param from user name who is delegating.
     * @param to user who the assignments are being delegated to.
     * @throws AssetException if there is an error.
     */
    public void executeAction(ICS ics, 
                              IWorkflowEngine wf, 
                              String commiter, 
                              IWorkflowableObject[] objects, 
                              String from, 
                              String to) throws AssetException;

}
