/*
 * Declares a list of timed workflow actions that can be created, added, removed, cleared, listed,
 * and loaded from or saved to the context by name.
 */
package com.zalralix.xcelerate.interfaces;

import COM.FutureTense.Interfaces.ICS;

public interface IWorkflowTimedActionList
{
	public final static String ACTION = "action";

	public void scatter(ICS context, String name);
	public void gather(ICS context, String name);

	public IWorkflowTimedAction create();
	public void clearTimedActions();
	public void addTimedAction(IWorkflowTimedAction w);
	public void removeTimedAction(IWorkflowTimedAction w);
	public IWorkflowTimedAction[] getAllTimedActions();
}
