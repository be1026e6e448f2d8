/*
 * Runs a group action: the engine and each chosen step's step and workflowable object go into the
 * ICS object pool, the assigned users, step count and group id go into the argument list, and
 * callElement then runs the element. The arrays are read in parallel by index, so objects and
 * assignedUsers must be at least as long as chosenSteps.
 */
package com.zalralix.xcelerate.workflow;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.IWorkflowEngine;
import com.zalralix.xcelerate.interfaces.IWorkflowGroupAction;
import com.zalralix.xcelerate.interfaces.IWorkflowStep;
import com.zalralix.xcelerate.interfaces.IWorkflowableObject;

public class WorkflowGroupAction extends WorkflowAction implements IWorkflowGroupAction {
    private final static String ENGINENAME = "WorkflowEngine";
    private final static String STEPNAME = "Step";
    private final static String GROUPID = "Group";
    private final static String STEPUSERID = "StepUser";
    private final static String STEPOBJECT = "StepObject";

	public void executeAction
	(ICS ics, IWorkflowEngine engine,
			IWorkflowableObject[] objects,
			String[] assignedUsers,
			IWorkflowStep[] chosenSteps,
			String groupID)
	throws AssetException {
		FTValList list = buildArgList();

		// call setup element
		ics.SetObj(ENGINENAME,engine);
		list.setValString("StepTotal", Integer.toString(chosenSteps.length));
		list.setValString(GROUPID,groupID);		
		// With two steps, StepTotal is "2" and the element finds Step0, StepUser0 and StepObject0,
		// then the same names ending in 1.
		for (int i = 0; i < chosenSteps.length; i++) {
			ics.SetObj(STEPNAME + (String.valueOf(i)),chosenSteps[i]);
			list.setValString(STEPUSERID + (String.valueOf(i)),assignedUsers[i]);
			ics.SetObj(STEPOBJECT + (String.valueOf(i)), objects[i]);
		}
		callElement(ics, list);
	}
}
