package com.zalralix.xcelerate.interfaces;

import COM.FutureTense.Interfaces.ICS;

/**
 * Action assigned to a particular step with an associated elapsed time
 * (in msec) that the step must exist before the action is executed
 */
public interface IWorkflowTimedAction
{
	/**
	 * These key constants belong to this interface's contract; implementations and callers depend
	 * on their exact spelling.
	 */
	public final static String ACTION = "action";
	public final static String TIME = "time";

	/**
	 * Declared here so value equality is part of this type's contract; hashCode must stay
	 * consistent with equals.
	 */
	public int hashCode();
	public boolean equals(Object o);

	/**
	 * Loads the timed action from the active state
	 * @param context the interface to the Ralbevex Content Server
	 * @param name the name for the action
	 */
	public void scatter(ICS context, String name);

	/**
	 * Saves the timed action in the active state
	 * @param context the interface to the Ralbevex Content Server
	 * @param name the name for the action
	 */
	public void gather(ICS context, String name);

	public void setAssignmentAction(String id);
	public String getAssignmentAction();

	/**
	 * Milliseconds the step must have existed before the action runs, not an absolute time.
	 */
	public void setRelativeTime(long milliseconds);
	public long getRelativeTime();
}
