package com.zalralix.xcelerate.workflow;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.IWorkflowEngine;
import com.zalralix.xcelerate.interfaces.IWorkflowStep;
import com.zalralix.xcelerate.interfaces.IWorkflowStepAction;
import com.zalralix.xcelerate.interfaces.IWorkflowableObject;

/*************************************************************************************************
 * <code>WorkflowStepAction</code> is a <code>IWorkflowStepAction</code> action executed on a step.
 * Each action calls one element.<p>
 ************************************************************************************************/
public class WorkflowStepAction extends WorkflowAction implements IWorkflowStepAction {

	/**
	 * The called element finds its inputs under these ICS object names and argument names, with
	 * the per-object ones suffixed by the index.
	 */
	private final static String ENGINENAME = "WorkflowEngine";
	private final static String STEPNAME = "Step";
	private final static String OBJECTNAME = "Object";
	private final static String STEPUSERID = "StepUser";
	private final static String STEPTARGETUSERIDS = "StepTargetUsers";
	private final static String STEPTARGETROLES = "StepTargetRoles";
	private final static String GROUPID = "Group";
	private final static String ASSIGNCOMMENTS = "AssignComments";

	/*************************************************************************************************
	 * This executes the step-level action.
	 * The ICS objects set are as follows<ol>
	 * <li> WorkflowEngine: the workflow engine
	 * <li> Step: the step
	 * <li> Object#: the objects to process
	 * </ol>
	 * The element arguments are as follows<ol>
	 * <li> ObjectTotal: the number of objects to process
	 * <li> StepTargetUsers#: the target users for the object
	 * <li> StepTargetRoles#: the roles for the target users
	 * <li> AssignComments#: the assignment comments for the object
	 * <li> StepUser: the current user
	 * <li> Group: the group ID
	 * </ol>
	 *************************************************************************************************/
	@Override
	public void executeAction(ICS ics, IWorkflowEngine engine, IWorkflowStep step, String groupID, 
		IWorkflowableObject[] objects, String stepUserID, String[][] stepTargetUserIDs, 
		String[][] stepTargetRoles, String[] comments)
			throws AssetException {

		FTValList list = buildArgList();

		ics.SetObj(ENGINENAME, engine);
		ics.SetObj(STEPNAME, step);
		// Objects are indexed from 0 to ObjectTotal - 1. stepTargetUserIDs and comments must be
		// non-null and at least as long as objects. stepTargetRoles may be null as a whole.
		list.setValString("ObjectTotal", Integer.toString(objects.length));
		for (int i = 0; i < objects.length; i++) {
	  		ics.SetObj(OBJECTNAME + i, objects[i]);
			// User ids and roles use different list formats, so the element must parse each in its
			// own way.
			list.setValString(STEPTARGETUSERIDS + i, toStringList(stepTargetUserIDs[i]));
			if(stepTargetRoles != null) 
				list.setValString(STEPTARGETROLES + i, toCommaStringList(stepTargetRoles[i]));
			if(comments[i] != null) 
				list.setValString(ASSIGNCOMMENTS + i, comments[i]);
		}
		list.setValString(STEPUSERID, stepUserID);
		// Group is only passed when a group id is given.
		if (groupID != null) {
			list.setValString(GROUPID, groupID);
  		}
		// The ICS objects and arguments are all set before the element is called.
		callElement(ics, list);
	}
}
