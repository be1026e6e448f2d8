package com.zalralix.xcelerate.interfaces;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.basic.interfaces.AssetException;

/**
Implementations of a workflow group action are run through the
"executeAction" API call.  Those implementing a workflow group action must
define the custom activities that they wish to take place during this execute.
As with all action implementations, this may include the execution of ics
elements, rendering of JSP templates, or a variety of other operations.

For other details, consult the documentation for
com.zalralix.xcelerate.interfaces.IWorkflowAction.
@see com.zalralix.xcelerate.interfaces.IWorkflowAction
*/

public interface IWorkflowGroupAction extends IWorkflowAction
{
	/**
	 * Receives arrays of objects, user names and steps in one call, so a single run handles
	 * several objects. Failures surface as AssetException.
	 */
	public void executeAction( ICS ics, IWorkflowEngine engine, IWorkflowableObject[] objects, String[] userNames, IWorkflowStep[] enableSteps, String codeKey )
		throws AssetException;
}
