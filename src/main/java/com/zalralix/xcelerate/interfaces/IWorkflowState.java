package com.zalralix.xcelerate.interfaces;

import COM.FutureTense.Interfaces.ICS;

/** The class that represents a workflow state in the Advanced Workflow
package should implement this interface.

@see com.zalralix.xcelerate.interfaces.IWorkflowProcess
*/

public interface IWorkflowState
{
	/**
	 * Property keys. ESTTIME backs the estimated state time and ACTIONS the timed action list. ID,
	 * NAME and ACTIONS have the same strings in IWorkflowStep and IWorkflowProcess, so a key alone
	 * does not say which object it belongs to.
	 */
	public static String ID = "id";
	public static String NAME = "name";
	public static String DESCRIPTION = "description";
	public static String ESTTIME = "esttime";
	public static String ACTIONS = "actions";

	/** Set the unique identifier for a workflow state.  This is used during scattering
	operations at database query time, and is not intended for use in general.
	@param String unique id for this workflow state
	*/
	public void setID( String id );

	/** Retrieve the unique identifier for a workflow state
	@return String unique id for this workflow state
	*/
	public String getID();

	/** Set the unique identifier for a workflow state.  This is used during mirroring
	operations at mirroring time, and is not intended for use in general.
	@param String unique id for this workflow state
	*/
	public void setUid( String id );

	/** Retrieve the unique identifier for a workflow state.  This is used during mirroring
	operations at mirroring time, and is not intended for use in general.
	@return String unique id for this workflow state
	*/
	public String getUid();
	
	public void scatter(ICS ics, String selIndex);
	
	public void gather(ICS ics, String selIndex);
	
	/** Get the name of a workflow state.  State names may be relatively unique.
	@return String name of this workflow state
	*/
	public String getStateName();
	
	/** Get the description of a workflow state.
	@return String description of this workflow state
	*/
	public String getStateDescription();
	
	/** Set the name of a workflow state.  State names may be relatively unique.
	@param String name for this workflow state
	*/
	public void setStateName( String name );
	
	/** Set the description of a workflow state.
	@param String description for this workflow state
	*/
	public void setStateDescription( String description );

	/** Retrieve the timed actions associated with a state.
	@return IWorkflowTimedActionList list of timed workflow actions
	@see com.zalralix.xcelerate.interfaces.IWorkflowAction
	*/
	public IWorkflowTimedActionList getActions();

	/** Set the timed actions associated with a state.
	@param IWorkflowTimedActionList list of timed workflow actions
	@see com.zalralix.xcelerate.interfaces.IWorkflowAction
	*/
	public void setActions( IWorkflowTimedActionList actions );
	
	/** Retrieve an estimated state time -- how long it will take an assignment to
	leave this state after it is entered.
	@return long estimated time for task completion for this state
	*/
	public long getEstimatedStateTime();

	/** Set an estimated state time -- how long it will take an assignment to
	leave this state after it is entered.
	@param long estimated time for task completion for this state
	*/
	public void setEstimatedStateTime( long estTime );
}
