/*
 * Holds a workflow group's fields and nested lists and moves them to and from ICS variables under
 * a shared prefix. scatter writes each plain field as the prefix plus a fixed suffix and hands
 * each nested list a longer prefix, and gather reads the same names back, so a group scattered
 * with one prefix is restored by gathering with that prefix. A null field is written as an empty
 * string and an empty string is read back as null, so nulls survive the round trip. The uid stays
 * in memory only and is not part of scatter or gather.
 */
package com.zalralix.xcelerate.workflow;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.xcelerate.common.RoleList;
import com.zalralix.xcelerate.common.SiteList;
import com.zalralix.xcelerate.interfaces.IParticipants;
import com.zalralix.xcelerate.interfaces.IRoleList;
import com.zalralix.xcelerate.interfaces.ISiteList;
import com.zalralix.xcelerate.interfaces.IWorkflowActionList;
import com.zalralix.xcelerate.interfaces.IWorkflowGroup;

import java.io.Serializable;

/**
 *  This class holds workflow group information.  This class doesn't do any
 *  of the work.
 */
public class WorkflowGroup implements Serializable, IWorkflowGroup
{
	private static final long serialVersionUID = 3262494548312572451L;
	private String id = null;
	private String uid = null;
	private String name = null;
	private String description = null;
	private String processID = null;
	/**
	 * The nested lists start empty rather than null, since scatter and gather call them without
	 * checking.
	 */
	private IWorkflowActionList groupAction = new WorkflowActionList();
	private IRoleList editRoleList = new RoleList();
	private IRoleList deleteRoleList = new RoleList();
	private IParticipants participants = new Participants();
	private ISiteList sites = new SiteList();
	/**
	 * Zero is the default and is also what gather leaves when no deadline variable is set.
	 */
	private long absDeadline = 0;

	public String getID() {
		return id;
	}

	public void setUid(final String uid) {
		this.uid = uid;
	}

	public String getUid() {
		return uid;
	}
	public void setID(final String id) {
		this.id = id;
	}

	/**
	 * With prefix "g", the id goes to the variable "gid" and the edit roles are scattered under
	 * "geditroles".
	 */
	public void scatter(final ICS ics, final String prefix) {
		WorkflowGroup.setVar(ics, prefix +"id", id);
		WorkflowGroup.setVar(ics, prefix +"name", name);
		WorkflowGroup.setVar(ics, prefix + "description", description);
		WorkflowGroup.setVar(ics, prefix + "process", processID);
		groupAction.scatter(ics, prefix + "groupactions");
		editRoleList.scatter(ics, prefix + "editroles");
		deleteRoleList.scatter(ics, prefix + "deleteroles");
		participants.scatter(ics, prefix + "participants");
		sites.scatter(ics, prefix + "sites");
		// The deadline is always written as a number, so an unset deadline goes out as "0".
		WorkflowGroup.setVar(ics, prefix + "absdeadline", Long.toString(absDeadline));
	}

	private static void setVar(final ICS ics, final String varName, final String varValue) {
		if (varValue == null)
			ics.SetVar(varName, "");
		else
			ics.SetVar(varName, varValue);
	}

	public void gather(final ICS ics, final String prefix) {
		id = WorkflowGroup.getVar(ics, prefix + "id");
		name = WorkflowGroup.getVar(ics, prefix +"name");
		description = WorkflowGroup.getVar(ics, prefix + "description");
		processID = WorkflowGroup.getVar(ics, prefix + "process");
		// Each nested list gathers in place into the object this group already holds, using the
		// same prefixes that scatter used.
		groupAction.gather(ics, prefix + "groupactions");
		editRoleList.gather(ics, prefix + "editroles");
		deleteRoleList.gather(ics, prefix + "deleteroles");
		participants.gather(ics, prefix + "participants");
		sites.gather(ics, prefix + "sites");
		// Reset first so that a missing or empty variable gives 0 rather than the previous value;
		// a non-numeric value makes the Long constructor throw NumberFormatException.
		absDeadline = 0;
		String str = WorkflowGroup.getVar(ics, prefix + "absdeadline");
		if (str != null)
			absDeadline = (new Long(str)).longValue();
	}

	private static String getVar(final ICS ics, final String varName) {
		String x = ics.GetVar(varName);
		if (x == null || x.length() == 0)
			return null;
		else
			return x;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public void setName(final String name) {
		this.name = name;
	}

	public void setDescription(final String description) {
		this.description = description;
	}

	public String getWorkflowProcessID() {
		return processID;
	}

	public void setWorkflowProcessID(final String processID) {
		this.processID = processID;
	}

	/**
	 * The getters return the held list itself, so changes made through it change this group.
	 */
	public IRoleList getEditRoles() {
		return editRoleList;
	}

	public void setEditRoles(final IRoleList list) {
		editRoleList = list;
	}

	public IRoleList getDeleteRoles() {
		return deleteRoleList;
	}

	public void setDeleteRoles(final IRoleList list) {
		deleteRoleList = list;
	}

	public IWorkflowActionList getGroupActions() {
		return groupAction;
	}

	public void setGroupActions(final IWorkflowActionList list) {
		groupAction = list;
	}

	public IParticipants getParticipants() {
		return participants;
	}

	public void setParticipants(final IParticipants list) {
		participants = list;
	}

	public ISiteList getSites() {
		return sites;
	}

	public void setSites(final ISiteList sites) {
		this.sites = sites;
	}

	public long getAbsDeadline() {
		return absDeadline;
	}

	public void setAbsDeadline(final long deadline) {
		this.absDeadline = deadline;
	}
}
