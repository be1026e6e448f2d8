package com.zalralix.xcelerate.interfaces;

import COM.FutureTense.Interfaces.ICS;

/** Workflow processes have a name, description, and ordered set of steps to
perform on an asset.  Processes have initial authorization, sites, types,
privilege, delegate action, and timed action restrictions.  Processes also
have administrative roles.

<p>Workflow steps need a state startpoint, a completion action and action list
(a set of other options), a state endpoint, and a step type.

<p>A process also holds a list of delegate actions that are legal for any assignment
from this workflow process.
*/

public interface IWorkflowProcess
{
	/**
	 * Property keys. STARTSTEP backs getInitialStepID, ROLES the initiation roles, ADMINS the
	 * admin roles, ACTIONS the timed actions and PRIVS the function privileges. ID, NAME and
	 * ACTIONS have the same strings in IWorkflowStep and IWorkflowState, so a key alone does not
	 * say which object it belongs to.
	 */
	public static String ID = "id";
	public static String NAME = "name";
	public static String DESCRIPTION = "description";
	public static String STARTSTEP = "startstep";
	public static String STEPS = "steps";
	public static String SITES = "sites";
	public static String ROLES = "roles";
	public static String TYPES = "types";
	public static String ACTIONS = "actions";
	public static String PRIVS = "privs";
	public static String ADMINS = "admins";
	public static String DEADLINETYPE = "deadlinetype";
	public static String PROCESSACTIONS = "processactions";
	public static String STATUS = "status";

	/**
	 * DEADLINE_NONE and IWorkflowStep.DEADLINE_DEFAULT are both 0, and both DEADLINE_ASK constants
	 * are 1. The names differ, so read each getDeadlineType against its own interface's constants.
	 */
	public final static int DEADLINE_NONE = 0;
	public final static int DEADLINE_ASK = 1;
	
	/**
	 * Not the engine's STATUS_ codes: 1 means deleted here but inactive in IWorkflowEngine.
	 * Compare getStatus against these two.
	 */
	public final static int STATUS_VALID = 0;
	public final static int STATUS_DELETED = 1;
	
	public void scatter( ICS ics, String selKey );

	public void gather( ICS ics, String selKey );
	
	/**
	 * Sets the id only. The mirroring identifier is set separately with setUid.
	 */
	public void setID( String id );
	
	/** Retrieve the unique identifier for a workflow process.
	@return String unique identifier for a workflow process
	*/
	public String getID();
	
	/** Retrieve the unique identifier for a workflow process.  This value is
	used to cross-reference workflow processes when mirroring.
	@return String unique identifier for a workflow process
	*/
	public String getUid();
	
	/** Retrieve the status of the workflow process.
	@return int Current status of the workflow process.
	@see #STATUS_VALID
	@see #STATUS_DELETED
	*/
	public int getStatus();

	/** Retrieve the name of a workflow process.  Workflow names may not necessarily be
	unique.
	@return String name of this workflow process
	*/
	public String getProcessName();

	/** Retrieve the description of a workflow process.
	@return String description of this workflow process
	*/
	public String getProcessDescription();

	/** Set the name of a workflow process.  Workflow names may not necessarily be
	unique.
	@param String name of this workflow process
	*/
	public void setProcessName( String name );

	/** Set the description of a workflow process.
	@param String description of this workflow process
	*/
	public void setProcessDescription( String description );

	/** Retrieve the authorization list of roles that control initiation.
	@return IRoleList list of roles that control initiation in this workflow process
	@see com.zalralix.xcelerate.interfaces.IRoleList
	*/
	public IRoleList getRoles();

	/** Set the authorization list of roles that control initiation.
	@param IRoleList list of roles that control initiation in this workflow process
	@see com.zalralix.xcelerate.interfaces.IRoleList
	*/
	public void setRoles( IRoleList roles );

	/** Retrieve the administration list of roles for this workflow process.
	@return IRoleList administration roles of this workflow process
	@see com.zalralix.xcelerate.interfaces.IRoleList
	*/
	public IRoleList getAdminRoles();

	/** Set the administration list of roles for this workflow process.
	@param IRoleList administration roles of this workflow process
	@see com.zalralix.xcelerate.interfaces.IRoleList
	*/
	public void setAdminRoles( IRoleList adminRoles );

	/** Retrieve the unique identifier for the first step in a process.
	@return String unique identifier for the start step of this workflow process
	*/
	public String getInitialStepID();

	/** Retrieve the array of workflow steps associated with this process.
	@return IWorkflowStep[] array of steps for this workflow process
	@see com.zalralix.xcelerate.interfaces.IWorkflowStep
	*/
	public IWorkflowStep[] getSteps();

	/** Set the array of workflow steps associated with this process.
	@param IWorkflowStep[] array of steps for this workflow process
	@see com.zalralix.xcelerate.interfaces.IWorkflowStep
	*/
	public void setSteps( IWorkflowStep[] steps );

	/**
	 * Unlike setSteps, which sets the whole array, this adds one step built with the ICS context
	 * and returns an IWorkflowStep.
	 */
	public IWorkflowStep addStep( ICS ics );
	
	/** Get a step by unique identifier.
	@param String unique identifier for a looked up step
	@return IWorkflowStep step matching the passed id
	@see com.zalralix.xcelerate.interfaces.IWorkflowStep
	*/
	public IWorkflowStep getStep( String id );
	
	/**
	 * Removes one step by id. clearSteps removes all of them.
	 */
	public void deleteStep( String id );
	
	public void clearSteps();

	/** Set the unique identifier for a workflow process.  This value is
	used to cross-reference workflow processes when mirroring.
	@param String unique identifier for this workflow process
	*/
	public void setUid( String uid );
	
	/** Retrieve the list of workflow sites that this process may be applied to.
	@return ISiteList list of allowed sites in which this workflow process may be used
	@see com.zalralix.xcelerate.interfaces.ISiteList
	*/
	public ISiteList getSites();

	/** Set the list of workflow sites that this process may be applied to.
	@param ISiteList list of allowed sites in which this workflow process may be used
	@see com.zalralix.xcelerate.interfaces.ISiteList
	*/
	public void setSites( ISiteList sites );
	
	/** Retrieve the type restrictions that are applied to this process.
	@return ITypeList list of types restricted to this workflow process
	@see com.zalralix.xcelerate.interfaces.ITypeList
	*/
	public ITypeList getTypes();
	
	/** Set the type restrictions that are applied to this process.
	@param ITypeList list of types restricted to this workflow process
	@see com.zalralix.xcelerate.interfaces.ITypeList
	*/
	public void setTypes( ITypeList types );
	
	/** Get the delegate actions of a workflow process.
	@return IWorkflowActionList delegate actions associated with this process
	@see com.zalralix.xcelerate.interfaces.IWorkflowActionList
	@see com.zalralix.xcelerate.interfaces.IWorkflowStep#getCompletionActions()
	*/
	public IWorkflowActionList getDelegateActions();

	/** Set the delegate actions of a workflow process.
	@param IWorkflowActionList delegate actions associated with this process
	@see com.zalralix.xcelerate.interfaces.IWorkflowActionList
	@see com.zalralix.xcelerate.interfaces.IWorkflowStep#setCompletionActions( IWorkflowActionList )
	*/
	public void setDelegateActions( IWorkflowActionList delegateActions );
	
	/** Get the list of timed actions of a workflow process.
	@return IWorkflowTimedActionList actions associated with this process
	@see com.zalralix.xcelerate.interfaces.IWorkflowTimedActionList
	*/
	public IWorkflowTimedActionList getActions();

	/** Set the list of timed actions of a workflow process.
	@param IWorkflowTimedActionList action list for this process
	@see com.zalralix.xcelerate.interfaces.IWorkflowTimedActionList
	*/
	public void setActions( IWorkflowTimedActionList actions );
	
	/** Retrieve the workflow function privileges of this process.
	@return IWorkflowPrivs function privileges for this process
	*/
	public IWorkflowPrivs getFunctionPrivs();

	/**
	 * Counterpart of getFunctionPrivs.
	 */
	public void setFunctionPrivs( IWorkflowPrivs functionPrivs );
	
	/** Get all the source roles used in this process that have the specified initial state.
	@param String unique identifier for a workflow state
	@return String[] array of role names that allow the entry of an asset in the
	specified state
	@see com.zalralix.xcelerate.interfaces.IRoleList
	*/
	public String[] getSourceRoles( String stateID );

	/** Retrieve the list of roles allowed to start this process.
	@return IRoleList list of authorized start roles for a process
	@see com.zalralix.xcelerate.interfaces.IRoleList
	*/
	public IRoleList getStartAuthRoles();
	
	/** Retrieve the deadline type of this process.
	@return int deadline type
	@see #DEADLINE_NONE
	@see #DEADLINE_ASK
	*/
	public int getDeadlineType();

	/** Set the deadline type of this process.
	@param int deadline type
	@see #DEADLINE_NONE
	@see #DEADLINE_ASK
	*/
	public void setDeadlineType( int deadlineTypeInt );

	/** Examine the steps for this process to determine whether they require assignment participants.
	@return boolean true if the process requires participants to run correctly
	*/
	public boolean checkProcessRequiresParticipants();
}
