package com.zalralix.xcelerate.interfaces;

import COM.FutureTense.Interfaces.ICS;

/** Workflow steps transition an asset from one state to another in a series of discrete
changes.  Workflow steps may require conditions and act based on other state
and process data.

<p>Workflow steps need a state startpoint, a completion action and action list
(a set of other options), a state endpoint, and a step type.  They often need an
override option and group options, related roles, and related deadlines.

<p>The condition list forms the important way to block transition from a state
based on conditions.

<p>The authorization roles for a step restrict workflow advancement
across a given step.

<p>Every state transition also has a type:
<ul>
<li>TYPE_FULL
<li>TYPE_INPLACE
<li>TYPE_UNASSIGNED
<li>TYPE_ASK
<li>TYPE_ALL
</ul>
@see com.zalralix.xcelerate.interfaces.IWorkflowActionList
@see com.zalralix.xcelerate.interfaces.IWorkflowCondition
@see com.zalralix.xcelerate.interfaces.IWorkflowState
*/

public interface IWorkflowStep
{
	/**
	 * Property keys. CONDITIONS, ACTIONS and DEADLOCKACTIONS back the three action lists.
	 * AUTHROLES and NOTIFYROLES back the two role lists.
	 */
	public static String CONDITIONS = "conditions";
	public static String ACTIONS = "actions";
	public static String ID = "id";
	public static String NAME = "name";
	/**
	 * STARTSTATE and ENDSTATE hold state ids, not state names, as getStartState and getEndState
	 * do.
	 */
	public static String STARTSTATE = "startstate";
	public static String ENDSTATE = "endstate";
	public static String OVERRIDE = "override";
	public static String GROUPLOCK = "grouplock";
	public static String TYPE = "type";
	public static String DEADLINETYPE = "deadlinetype";
	public static String AUTHROLES = "authroles";
	public static String NOTIFYROLES = "notifyroles";
	public static String DEADLOCKACTIONS = "deadlockactions";

	/**
	 * Step types 0 to 4, in the order listed in the interface note. setStepType takes a plain int,
	 * so the type system does not stop a value outside this range. Renumbering changes what every
	 * existing int value means.
	 */
	public final static int TYPE_FULL = 0;
	public final static int TYPE_INPLACE = 1;
	public final static int TYPE_UNASSIGNED = 2;
	public final static int TYPE_ASK = 3;
	public final static int TYPE_ALL = 4;
	
	/**
	 * DEADLINE_DEFAULT is 0, where IWorkflowProcess names 0 DEADLINE_NONE. Read a step's deadline
	 * type only against these constants.
	 */
	public final static int DEADLINE_DEFAULT = 0;
	public final static int DEADLINE_ASK = 1;

	public void scatter(ICS ics, String selIndex);

	public void gather(ICS ics, String selIndex);
	
	/** Get the unique identifier for a workflow step.
	@return String workflow step unique identifier
	*/
	public String getID();
	
	/** Set a name for this step.
	@param String name of this step
	*/
	public void setName( String name );
	
	/** Get the name of this step.
	@return String name of this step
	*/
	public String getName();
	
	/** Return the condition list for this workflow step.  This is a list
	of conditions under which this step is legal and may be executed.
	@return IWorkflowActionList list of workflow conditions
	@see com.zalralix.xcelerate.interfaces.IWorkflowCondition
	@see com.zalralix.xcelerate.interfaces.IWorkflowActionList
	*/
	public IWorkflowActionList getConditions();
	
	/** Set the condition list for this workflow step.  This is a list
	of conditions under which this step is legal and may be executed.
	@param IWorkflowActionList list of workflow conditions
	@see com.zalralix.xcelerate.interfaces.IWorkflowCondition
	@see com.zalralix.xcelerate.interfaces.IWorkflowActionList
	*/
	public void setConditions( IWorkflowActionList conditions );
	
	/** Return the actions to be executed at the completion of this step.
	@return IWorkflowActionList list of workflow step actions
	@see com.zalralix.xcelerate.interfaces.IWorkflowStepAction
	@see com.zalralix.xcelerate.interfaces.IWorkflowActionList
	*/
	public IWorkflowActionList getCompletionActions();

	/** Set the actions to be executed at the completion of this step.
	@param IWorkflowActionList list of workflow step actions
	@see com.zalralix.xcelerate.interfaces.IWorkflowStepAction
	@see com.zalralix.xcelerate.interfaces.IWorkflowActionList
	*/
	public void setCompletionActions( IWorkflowActionList completionActions );
	
	/** Retrieve the unique identifier for the process startpoint -- the
	state that this step transitions from.
	@see #getEndState
	@return String unique identifier for the state that this step transitions from
	*/
	public String getStartState();
	
	/** Set the unique identifier for the process startpoint -- the
	state that this step transitions from.
	@param String unique identifier for the state that this step transitions from
	@see #setEndState
	*/
	public void setStartState( String startState );
	
	/** Retrieve the unique identifier for the process endpoint -- the
	state that this step transitions to on completion.
	@see #getStartState
	@return String unique identifier for the state that this step transitions to
	*/
	public String getEndState();
	
	/** Set the unique identifier for the process endpoint -- the
	state that this step transitions to on completion.
	@param String unique identifier for the state that this step transitions to
	@see #setStartState
	*/
	public void setEndState( String endState );

	/** Retrieve the override flag of this step.
	@return boolean flag for enabling role override
	*/
	public boolean getOverrideFlag();

	/** Set the override flag of this step.
	@param boolean flag for enabling role override
	*/
	public void setOverrideFlag( boolean override );

	/** Retrieve the flag necessary to allow an object to be added as a
	member of an existing workflow group as part of this step.
	@return boolean flag for enabling group member add
	*/
	public boolean getGroupLockFlag();

	/** Set the flag necessary to allow an object to be added as a
	member of an existing workflow group as part of this step.
	@param boolean flag for enabling group member add
	*/
	public void setGroupLockFlag( boolean groupLock );

	/** Retrieve this step's type, represented as an int.
	@return int one of TYPE_FULL, TYPE_INPLACE, TYPE_UNASSIGNED, TYPE_ASK or TYPE_ALL
	*/
	public int getStepType();

	/** Set this step's type, represented as an int.
	@param int one of TYPE_FULL, TYPE_INPLACE, TYPE_UNASSIGNED, TYPE_ASK or TYPE_ALL
	*/
	public void setStepType( int stepType );

	/** Retrieve the list of roles that are allowed to complete this
	assignment and advance it to another state.
	@return IRoleList list of roles that may advance this assignment to a
	subsequent state
	*/
	public IRoleList getAuthorizationRoles();

	/** Set the list of roles that are allowed to complete this
	assignment and advance it to another state.
	@param IRoleList list of roles that may advance this assignment to a
	subsequent state
	*/
	public void setAuthorizationRoles( IRoleList roles );

	/** Get the list of roles that are informed of this assignment.
	@return IRoleList list of roles that should be informed of this assignment
	*/
	public IRoleList getNotifyRoles();

	/** Set the list of roles that are informed of this assignment.
	@param IRoleList list of roles that should be informed of this assignment
	*/
	public void setNotifyRoles( IRoleList roles );

	/** Get deadlock actions for this step.
	@return IWorkflowActionList deadlock actions for this step
	@see com.zalralix.xcelerate.interfaces.IWorkflowActionList
	@see com.zalralix.xcelerate.interfaces.IWorkflowDeadlockAction
	*/
	public IWorkflowActionList getDeadlockActions();

	/** Set deadlock actions for this step.
	@param IWorkflowActionList deadlock actions for this step
	@see com.zalralix.xcelerate.interfaces.IWorkflowActionList
	@see com.zalralix.xcelerate.interfaces.IWorkflowDeadlockAction
	*/
	public void setDeadlockActions( IWorkflowActionList deadlock );
	
	/** Retrieve the deadline type of this step.
	@return int deadline type
	@see #DEADLINE_DEFAULT
	@see #DEADLINE_ASK
	*/
	public int getDeadlineType();

	/** Set the deadline type of this step.
	@param int deadline type
	@see #DEADLINE_DEFAULT
	@see #DEADLINE_ASK
	*/
	public void setDeadlineType(int deadlineTypeInt);

	/** Examine this step to determine whether it requires assignment participants.
	@return boolean true if participants are required to execute this workflow step
	*/
	public boolean checkStepRequiresParticipants();
}
