package com.zalralix.xcelerate.interfaces;

import COM.FutureTense.Interfaces.ICS;

/** This interface represents a list of workflow privileges for engine implementors.

Workflow processes refer to privileges as initial authorization
policy and "next" step policy.  The initial policy restricts the roles that
may start the workflow process on an object in a certain state.  The "next"
policy restricts the roles that may complete the assignment to advance to
a given step (implying a state startpoint).

@see com.zalralix.xcelerate.interfaces.IWorkflowPriv
*/

public interface IWorkflowPrivs
{

	/**
	 * Key for the list entries. getPriv looks up by function and state only, so the role plays no
	 * part in that lookup.
	 */
	public static String PRIV = "priv";
	
    public void scatter(ICS ics, String selIndex);

    public void gather(ICS ics, String selIndex);

	/**
	 * Makes a privilege object for this list. add, remove and clear manage the list's contents.
	 */
	public IWorkflowPriv create();
	
	/** Retrieve the array of workflow privileges associated with this list.
	@return IWorkflowPriv[] array of workflow privileges for this list
	@see com.zalralix.xcelerate.interfaces.IWorkflowPriv
	*/
	public IWorkflowPriv[] getAllPrivs();

	/** This method is used to retrieve a privilege by the function ID and matching
	state.
	@param String unique identifier for a looked up workflow function
	@param String unique identifier for a looked up workflow state
	@return IWorkflowPriv that matches this id and state
	@see com.zalralix.xcelerate.interfaces.IWorkflowPriv
	*/
	public IWorkflowPriv getPriv( String functionID, String stateID );

	/** Add the passed workflow privilege to this list.
	@param IWorkflowPriv workflow privilege to be added to the list
	@see com.zalralix.xcelerate.interfaces.IWorkflowPriv
	*/
	public void add(IWorkflowPriv priv);

	/** Remove the passed workflow privilege from this list.
	@param IWorkflowPriv workflow privilege to be removed from the list
	@see com.zalralix.xcelerate.interfaces.IWorkflowPriv
	*/
	public void remove(IWorkflowPriv priv);

	/**
	 * Removes every privilege from the list, unlike remove, which takes one.
	 */
	public void clear();
	
	/** Check each of the passed roles against the privileges in this list.
	@param IRoleList resumed list of roles allowing the function
	@see com.zalralix.xcelerate.interfaces.IRoleList
	*/
	public void check( IRoleList resumedRoles );

	/** Return true if there is a non-allowed priv for this function.
	@param String unique identifier for the workflow function to check
	@see com.zalralix.xcelerate.interfaces.IWorkflowFunction
	*/
	public boolean checkPolicyByFunctionId ( String id );
}
