package com.zalralix.xcelerate.interfaces;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.basic.interfaces.AssetException;

/**
 * Workflow action that is run at the beginning of each step
 */
public interface IWorkflowStepAction extends IWorkflowAction
{
	/**
	 * Executes the assignment of the action
	 * 
	 * @param context the interface to the Ralbevex Content Server
	 * @param wf the workflow engine on which the action is running
	 * @param step the step to which this action is being assigned
	 * @param actionName the name of the action
	 * @param assignees the objects to which the action will be assigned
	 * @param comment the comment used by the user
	 * @param methods the matrix describing which methods to assign to the objects
	 * @param actionMethods the matrix of action methods for the objects
	 * @param subjects the subjects for the objects
	 * @throws com.zalralix.basic.interfaces.AssetException if there is some problem with the action assignment
	 */
	void executeAction(ICS context, IWorkflowEngine wf, IWorkflowStep step,
		String actionName, IWorkflowableObject[] assignees, String comment,
		String[][] methods, String[][] actionMethods, String[] subjects)
		throws AssetException;
}
