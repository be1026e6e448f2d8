package com.zalralix.xcelerate.workflow;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.xcelerate.interfaces.IWorkflowTimedAction;

import java.io.Serializable;

/***********************************************************************************************
 * <code>WorkflowTimedAction</code> contains the data required to identify
 * a customized timed action of an owner.<p>
 * 
 * An <code>IWorkflowTimedAction</code> (consists of the fields <code>assignmentActionID</code> and 
 * <code>relativeTime</code>):
 * <ul>
 * <li><code>assignmentActionID</code> - the identifier of the action
 * <li><code>relativeTime</code> - the relative time at which
 * the given action is applied to the object
 * </ul>
 ***********************************************************************************************/
public class WorkflowTimedAction implements IWorkflowTimedAction, Serializable {

	/*******************************************************************************
	 * Default serial UID field.
	 *******************************************************************************/
	private static final long serialVersionUID = 2627753916448611004L;

	/**
	 * The action id is the identity of a timed action. The relative time only refines equality
	 * when an id is set.
	 */
	private String assignmentActionID = null;
	private long relativeTime = 0;
		

	/*******************************************************************************
	 * This populates the ics vars to the values of this object.
	 * @param <code>ics</code> The context of which variables are to be set.
	 * @param <code>prefix</code> The prefix for the name of ics variables
	 ******************************************************************************/
	@Override
	public void scatter(ICS ics, String prefix) {
		setVar(ics, prefix + "action", assignmentActionID);
		// The time is written as a decimal long, which gather parses back.
		setVar(ics, prefix + "time", (new Long(relativeTime)).toString());
	}


	/*******************************************************************************
	 * Convenience method to set a field to the <code>ics</code> variables.
	 ******************************************************************************/
	private static void setVar(ICS ics, String varName, String varValue) {
		// Null is written as an empty string, and getVar reads it back as null.
		if(varValue==null) ics.SetVar(varName, "");
		else ics.SetVar(varName, varValue);
	}


	/*******************************************************************************
	 * This populates the <code>IWorkflowTimedAction</code> fields given the ics vars with this prefix.
	 * @param <code>ics</code> the ics context
	 * @param <code>prefix</code> the prefix of the ics vars
	 ******************************************************************************/
	@Override
	public void gather(ICS ics, String prefix) {
		assignmentActionID = getVar(ics, prefix + "action");
		// The time var must hold a number. A missing or empty var gives null here, and new
		// Long(null) throws NumberFormatException.
		relativeTime = (new Long(getVar(ics, prefix + "time"))).longValue();
	}


	/*******************************************************************************
	 * Convenience method to get a field from the ics variables.
	 ******************************************************************************/
	private static String getVar(ICS ics, String varName) {
		String x = ics.GetVar(varName);
		// Empty and missing vars are both treated as null.
		if((x == null) || (x.length() == 0)) return null;
		else return x;
	}


	/*******************************************************************************
	 * Returns the hashcode of the <code>assignmentActionID</code> field
	 ******************************************************************************/
	@Override
	public int hashCode() {
		// Only the action id is hashed. Entries with the same id but different times share a hash
		// yet stay unequal, which keeps hashCode consistent with equals.
		if(assignmentActionID != null) return assignmentActionID.hashCode();
		else return 0;
	}


	/*******************************************************************************
	 * Equality is based on the <code>assignmentActionID</code> and <code>relativeTime</code> field
	 ******************************************************************************/
	@Override
	public boolean equals(Object x) {
		if(!(x instanceof WorkflowTimedAction)) return false;
		WorkflowTimedAction object = (WorkflowTimedAction)x;
		// When either id is null, two actions are equal only if both ids are null, and the time is
		// ignored. For example, (null, 5) equals (null, 60), while ("a", 5) does not equal ("a",
		// 60).
		if((assignmentActionID != null) && (object.assignmentActionID != null)) {
			if(!assignmentActionID.equals(object.assignmentActionID)) return false;
			else if(relativeTime != object.relativeTime) return false;
			else return true;
		} else return (assignmentActionID==object.assignmentActionID);
	}


	/*******************************************************************************
	 * This sets the action for this timed action.
	 * @param <code>assignmentActionID</code> the new action that the owner has
	 ******************************************************************************/
	@Override
	public void setAssignmentAction(String assignmentActionID) 
		{ this.assignmentActionID = assignmentActionID; }


	/*******************************************************************************
	 * This gets the action for this timed action.
	 ******************************************************************************/
	@Override
	public String getAssignmentAction() 
		{ return assignmentActionID; }


	/*******************************************************************************
	 * This sets the relative time when the action for this timed action becomes due. 
	 * @param <code>time</code> relative deadline for this action
	 ******************************************************************************/
	@Override
	public void setRelativeTime(long time) 
		{ relativeTime = time; }


	/*******************************************************************************
	 * This gets the relative time when the action for this timed action becomes due.
	 ******************************************************************************/
	@Override
	public long getRelativeTime() 
		{ return relativeTime; }
}
