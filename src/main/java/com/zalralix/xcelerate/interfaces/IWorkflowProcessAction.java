package com.zalralix.xcelerate.interfaces;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.basic.interfaces.AssetException;

/**
Implementations of a workflow process action are run through the
"executeAction" API call.  Those implementing a workflow process action must
define the custom activities that they wish to take place during this execute.
As with all action implementations, this may include the execution of ics
elements, rendering of JSP templates, or a variety of other operations.

For other details consult the documentation for
com.zalralix.xcelerate.interfaces.IWorkflowAction.

@see com.zalralix.xcelerate.interfaces.IWorkflowAction
*/

public interface IWorkflowProcessAction extends IWorkflowAction
{
	/**
	 * Receives the process by id rather than as an object, along with an array of assignments.
	 * Failures surface as AssetException.
	 */
	public void executeAction( ICS ics, IWorkflowEngine engine, String processID, IWorkflowAssignment[] enables )
		throws AssetException;
}
