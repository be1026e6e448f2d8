package com.zalralix.xcelerate.interfaces;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.basic.interfaces.AssetException;

/**
 * A deadlock may be reported at zero steps, so steps and deadlockedSteps can be empty. The same
 * object may be reported more than once. A call may also come from the task manager, after field
 * state has been lost.
 */
public interface IWorkflowDeadlockAction extends IWorkflowAction {

    /**
     * This method will be invoked by the workflow engine when an
     * object has a deadlock at 0 or more steps.
     * There are no guarentees as to the number of times that the 
     * Deadlock action configured can be invoked with a specific IWorkflowableObject.
     * <p>It is possible that an object will be deadlocked 
     * more than once by the same IWorkflowAction.</p>
     * <p>Invocation can happen i) interactively at the time
     * when the object changes state - IWorkflowEngine:commit()
     * ii) asyncrhonously via the workflow task manager.
     * Implementers of this interface should be aware of these
     * scenarios and set the class members that implement this
     * interface as "transient" if the state of the IWorkflowAction
     * can be lost if the task is executed asynchronously.
     * </p>
     * @param ics to execute
     * @param workflow being executed
     * @param wf that has been deadlocked
     * @param steps causing deadlock
     * @param deadlockedSteps steps that are deadlocked
     */
    public void executeAction(ICS ics, 
                              IWorkflowEngine workflow,
                              IWorkflowableObject wf, 
                              String[] steps, 
                              IWorkflowStep[] deadlockedSteps) throws AssetException;

}
