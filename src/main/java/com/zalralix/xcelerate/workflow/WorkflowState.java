/*
 * Holds one workflow state: its id, name, description, estimated time and a list of timed actions.
 * scatter copies these into ICS variables named by a prefix, and gather reads the same names back,
 * so a state can pass through request variables. The action list scatters and gathers itself under
 * the prefix plus "actions". Null strings are written as empty, and empty values are read back as
 * null.
 */
package com.zalralix.xcelerate.workflow;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.xcelerate.interfaces.IWorkflowState;
import com.zalralix.xcelerate.interfaces.IWorkflowTimedActionList;

import java.io.Serializable;

public class WorkflowState implements Serializable, IWorkflowState {
	private static final long serialVersionUID = 2689761745283197294L;
	private String id = null;
	/**
	 * The uid is not among the values scatter writes or gather reads, so it does not survive that
	 * round trip.
	 */
	private String uid = null;
	private String name = null;
	private String description = null;
	private long stateTime = 0;
	/**
	 * Starts as an empty list so scatter and gather can call it without a null check; setActions
	 * replaces it.
	 */
	private IWorkflowTimedActionList actionList = new WorkflowTimedActionList();

	@Override
	public String getID() {
		return id;
	}

	@Override
	public String getUid() {
		return uid;
	}

	@Override
	public void setUid(String uid) {
		this.uid = uid;
	}
	/***************************************************************************/
	/* scatter                                                                 */
	/***************************************************************************/

	@Override
	public void scatter(ICS ics, String prefix) {
		// With prefix "st", the names are stid, stname, stdescription and stesttime, and gather
		// must use the same prefix.
		setVar(ics, prefix + "id", id);
		setVar(ics, prefix + "name", name);
		setVar(ics, prefix + "description", description);
		// The time is written as a decimal string, for example 3600 as "3600". gather parses it
		// back, and a missing or empty esttime variable makes that parse throw
		// NumberFormatException, since getVar turns empty into null.
		setVar(ics, prefix + "esttime", new Long(stateTime).toString());
		actionList.scatter(ics, prefix + "actions");
	}

	/***************************************************************************/
	/* setVar                                                                  */
	/***************************************************************************/

	private static void setVar(ICS ics, String varName, String varValue) {
		if (varValue == null) {
			ics.SetVar(varName, "");
		} else {
			ics.SetVar(varName, varValue);
		}
	}

	/***************************************************************************/
	/* gather                                                                  */
	/***************************************************************************/

	@Override
	public void gather(ICS ics, String prefix) {
		id = getVar(ics, prefix + "id");
		name = getVar(ics, prefix + "name");
		description = getVar(ics, prefix + "description");
		stateTime = new Long(getVar(ics, prefix + "esttime")).longValue();
		actionList.gather(ics, prefix + "actions");
	}

	/***************************************************************************/
	/* getVar                                                                  */
	/***************************************************************************/

	private static String getVar(ICS ics, String varName) {
		String x = ics.GetVar(varName);
		if ((x == null) || (x.length() == 0)) return null;
		else return x;
	}

	@Override
	public void setID(String id) {
		this.id = id;
	}

	@Override
	public String getStateName() {
		return name;
	}


	@Override
	public String getStateDescription() {
		return description;
	}

	@Override
	public void setStateName(String name) {
		this.name = name;
	}

	@Override
	public void setStateDescription(String desc) {
		description = desc;
	}

	@Override
	public IWorkflowTimedActionList getActions() {
		return actionList;
	}

	@Override
	public void setActions(IWorkflowTimedActionList list) {
		actionList = list;
	}

	@Override
	public long getEstimatedStateTime() {
		return stateTime;
	}

	@Override
	public void setEstimatedStateTime(long time) {
		stateTime = time;
	}
}
