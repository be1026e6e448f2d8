package com.zalralix.xcelerate.interfaces;

import COM.FutureTense.Interfaces.ICS;

/** Implementing classes represent a workflow group.

A workflow group represents a concept, usually a complex group activity, which
requires consensus to be acted upon.  Typically, groups are defined in the
context of a workflow process.  Groups have an associated list of actions to
allow sites to configure the order of operations or add custom operations.  When
used, group actions generally set up in a queue to be executed at the click of
a button rather than in response to a state change or other occurrence.  In a
typical example, several group actions in a queue may be used to take a content
set through the editing and approval phases of workflow, then immediately execute
a publication action.

The engine does not enforce any relation between workflow groups and the associated
workflow process.  This task is left to the user interface.  Group objects only
handle membership, and do not associate with a particular process.  However, in
practice, in the least, a step needs to be defined to put an object into a group,
and therefore some group membership will be defined by the workflow process.
An untyped flag may be used to express this relationship.

A group also tracks participants that are added to it, and defines license
restrictions for group functions.  The read, write, and add participation rights
of the original assignment become the group executing participants when the object
is added to a group.  The other participation rights are nulled out.

Finally, a group tracks a set of associated roles and restricts workflow functions
on objects in the group to authorized users.  User management roles that are defined
for the group and then restrict users who have been entered into the group.  This
is only an additional restriction.  A user must also have the appropriate
workflow function role to execute the function at all.

@see com.zalralix.xcelerate.interfaces.IWorkflowProcess
	*/

public interface IWorkflowGroup
{
	/**
	 * Property keys. EDITROLES and DELETEROLES hold role lists, GROUPACTIONS holds the action
	 * list, SITES holds the site list and PROCESS holds a process id, matching the getters below.
	 */
	public static String ID = "id";
	public static String NAME = "name";
	public static String DESCRIPTION = "description";
	public static String PROCESS = "process";
	public static String EDITROLES = "editroles";
	public static String DELETEROLES = "deleteroles";
	public static String GROUPACTIONS = "groupactions";
	public static String PARTICIPANTS = "participants";
	public static String SITES = "sites";
	/**
	 * The deadline is a long count of milliseconds since 1970 GMT. A deadline one day after a time
	 * t is t + 86,400,000.
	 */
	public static String ABSDEADLINE = "absdeadline";
	
	/** Set the unique identifier for a workflow group.  This is used during scattering
	operations at database query time, and is not intended for use in general.
	@param String unique id for this workflow group
	*/
	public void setID( String id );

	/** Set the unique identifier for a workflow group.  This is used during mirroring
	operations at mirroring time, and is not intended for use in general.
	@param String unique id for this workflow group
	*/
	public void setUid( String id );

	/** Retrieve the unique identifier for a workflow group
	@return String unique id for this workflow group
	*/
	public String getID();
	
	/** Retrieve the unique identifier for a workflow group.  This is used during mirroring
	operations at mirroring time, and is not intended for use in general.
	@return String unique id for this workflow group
	*/
	public String getUid();
	
	public void scatter(ICS ics, String selIndex);
	
	public void gather(ICS ics, String selIndex);
	
	/** Retrieve the name (relatively unique) of a workflow group.
	@return String name for this workflow group
	*/
	public String getName();

	/** Retrieve the description of a workflow group.
	@return String description for this workflow group
	*/
	public String getDescription();
	
	/** Set the name of a workflow group.
	@param String name for this workflow group
	*/
	public void setName( String name );

	/** Set the description of a workflow group.
	@param String description for this workflow group
	*/
	public void setDescription( String description);

	/** Get the workflow process associated with a group object.
	@return String workflow process id for this group
	*/
	public String getWorkflowProcessID();

	/** Set the workflow process associated with a group object.
	@param String workflow process id for this group
	*/
	public void setWorkflowProcessID( String process );

	/** Get the proxied roles that allow modification of this group's
	properties.
	@return IRoleList role list that restricts group modification
	*/
	public IRoleList getEditRoles();

	/** Set the proxied roles that allow modification of this group's
	properties.
	@param IRoleList role list that restricts group modification
	*/
	public void setEditRoles( IRoleList editRoles );

	/** Get the proxied roles that allow deletion of this group.
	@return IRoleList role list that restricts group deletion
	*/
	public IRoleList getDeleteRoles();

	/** Set the proxied roles that allow deletion of this group.
	@param IRoleList role list that restricts group deletion
	*/
	public void setDeleteRoles( IRoleList deleteRoles );

	/** Retrieve the workflow group actions associated with a group.
	@return IWorkflowActionList list of workflow group actions
	@see com.zalralix.xcelerate.interfaces.IWorkflowGroupAction
	*/
	public IWorkflowActionList getGroupActions();

	/** Set the workflow group actions associated with a group.
	@param IWorkflowActionList list of workflow group actions for this group
	@see com.zalralix.xcelerate.interfaces.IWorkflowGroupAction
	*/
	public void setGroupActions( IWorkflowActionList groupActions );

	/** Get the standard participants associated with a group.
	@return IParticipants participants assigned to a group for user restriction
	@see com.zalralix.xcelerate.interfaces.IParticipants
	*/
	public IParticipants getParticipants();

	/** Set the standard participants associated with a group.
	@param IParticipants participants to assign to a group for user restriction
	@see com.zalralix.xcelerate.interfaces.IParticipants
	*/
	public void setParticipants( IParticipants participants );

	/** Retrieve the sites in which a workflow group may be used.
	@return ISiteList list of sites in which the workflow group can be used
	@see com.zalralix.xcelerate.interfaces.ISiteList
	*/
	public ISiteList getSites();

	/** Set the sites in which a workflow group may be used.
	@param ISiteList list of sites in which the workflow group can be used
	@see com.zalralix.xcelerate.interfaces.ISiteList
	*/
	public void setSites( ISiteList sites );

	/** Get an absolute deadline, in milliseconds since January 1, 1970 past 12:00am GMT,
	associated with this group.
	@return long absolute deadline
	*/
	public long getAbsDeadline();

	/** Set an absolute deadline, in milliseconds since January 1, 1970 past 12:00am GMT,
	for this group.
	@param long absolute deadline
	*/
	public void setAbsDeadline( long deadline );
}
