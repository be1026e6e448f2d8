package com.zalralix.xcelerate.interfaces;

import COM.FutureTense.Interfaces.ICS;

/** This interface represents a workflow privilege for engine implementors.
A privilege enables a workflow function in a certain state, otherwise
the function is not legal.  Note that individual user privileges do
not participate.

<p>Workflow processes and their steps refer to privileges as initial authorization
policy and "next" step policy.  The initial policy restricts the roles that
may start the workflow process on an object in a certain state.  The "next"
policy restricts the roles that may complete the assignment to advance to
a given step (implying a state startpoint).

<p>A combination of a function, state, and role constitutes a complete privilege.
This interface provides access to those fields.
*/

public interface IWorkflowPriv
{
	/**
	 * Keys for the four fields. A privilege is the triple of function, state and role, with
	 * ALLOWED as its flag. FUNCTION and STATE hold ids, not names.
	 */
	public static String FUNCTION = "function";
	public static String STATE = "state";
	public static String ROLE = "role";
	/**
	 * A false flag is what IWorkflowPrivs.checkPolicyByFunctionId reports: it returns true when
	 * any privilege for that function is not allowed.
	 */
	public static String ALLOWED = "allowed";
	
    public void scatter(ICS ics, String selIndex);

    public void gather(ICS ics, String selIndex);
	
	/** Retrieve the unique identifier for a workflow function associated with
	this workflow privilege.
	@return String unique identifier for this workflow privilege's function
	*/
	public String getFunctionID();

	/** Set the unique identifier for a workflow function associated with
	this workflow privilege.
	@param String unique identifier for this workflow privilege's function
	*/
	public void setFunctionID( String functionID );

	/** Retrieve the unique identifier for a workflow state associated with
	this workflow privilege.
	@return String unique identifier for this workflow privilege's state
	*/
	public String getStateID();

	/** Set the unique identifier for a workflow state associated with
	this workflow privilege.
	@param String unique identifier for this workflow privilege's state
	*/
	public void setStateID( String stateID );

	/** Retrieve the role that this privilege authorizes for its associated
	function and state.
	@return String role that this privilege authorizes
	*/
	public String getRole();

	/** Set the role that this privilege authorizes for its associated
	function and state.
	@param String role that this privilege authorizes
	*/
	public void setRole( String role );

	/** Has the user allowed this privilege.
	@return boolean true if the role for this workflow privilege is allowed
	by a user to execute the associated function on the associated state.
	*/
	public boolean getAllowed();

	/** Set whether the role for this workflow privilege is allowed by
	a user to execute the associated function on the associated state.
	@param boolean true for allowed
	*/
	public void setAllowed( boolean allowedFlag );
}
