package com.zalralix.xcelerate.interfaces;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.basic.interfaces.AssetException;

/**
 * The engine may call executeAction more than once in one transaction, for example when a step
 * deadlocks repeatedly. A repeated call must therefore do no harm. A call may also come later from
 * the task manager, so state held only in fields can be gone.
 */
public interface IWorkflowAssignmentAction extends IWorkflowAction  {

        /**
         * This method will be invoked by the workflow engine when an
         * object is assigned to a user with the configured assignment
         * properties for this action.
         * 
         * This method is invoked everytime the above criteria is met.
         * The workflow engine makes no guarentees of how many times
         * this action can be executed, but notes that it is
         * possible for this action to be executed mulitple times
         * in the same transaction(1).
         *
         *  (1) This can happen if a step is deadlocked
         *        multiple times through simultaneous state
         *        traversals.
         *
         * <p>Invocation can happen i) interactively at the time
         * when the object changes state - IWorkflowEngine:commit()
         * ii) asyncrhonously via the workflow task manager.
         * Implementers of this interface should be aware of these
         * scenarios and set the class members that implement this
         * interface as "transient" if the state of the IWorkflowAction
         * can be lost if the task is executed asynchronously.
         * </p>
         * @param ics to execute.
         * @param workflow being commited.
         * @param modifier commiter of the workflowable
         * @param assignments being assigned.
         * @throws AssetException if there is an error.
         */
        public void executeAction(ICS ics,
                                  IWorkflowEngine workflow, 
                                  String modifier, 
                                  IWorkflowAssignment[] assignments) throws AssetException;

}
