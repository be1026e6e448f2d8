package com.zalralix.xcelerate.workflow;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.xcelerate.interfaces.IWorkflowTimedAction;
import com.zalralix.xcelerate.interfaces.IWorkflowTimedActionList;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

/*************************************************************************************************
 * <code>WorkflowTimedActionList</code> is a list of the customized timed actions.<p>
 *
 * Note: the only field is serializable.
 * 
 * @see WorkflowTimedAction
 *************************************************************************************************/
public class WorkflowTimedActionList implements Serializable, IWorkflowTimedActionList {

	/*******************************************************************************
	 * Default serial UID field.
	 *******************************************************************************/
	private static final long serialVersionUID = -5564916155709685417L;

	/**
	 * Each action is its own key, so actions that are equal by WorkflowTimedAction.equals are kept
	 * once. Hashtable gives no defined iteration order.
	 */
	private Hashtable hashtable = null;


	/*************************************************************************************************
	 * Sole Constructor
	 *************************************************************************************************/
	public WorkflowTimedActionList() {
		hashtable = new Hashtable();
	}


	/*************************************************************************************************
	 * This removes all the timed actions from this list.
	 *************************************************************************************************/
	@Override
	public void clearTimedActions() {
		hashtable.clear();
	}


	/*************************************************************************************************
	 * This populates the ics vars with this prefix for this list
	 * @param <code>ics</code> the current context
	 * @param <code>prefix</code> the prefix for the ics vars
	 *************************************************************************************************/
	@Override
	public void scatter(ICS ics, String prefix) {
		IWorkflowTimedAction[] array = getAllTimedActions();
		// The count and entries sit under the same prefix. For prefix "p", this gives
		// "pactionTotal", then "paction0action" and "paction0time".
		ics.SetVar(prefix + "action" + "Total", Integer.toString(array.length));
		for(int i = 0; i < array.length; ++i) {
			array[i].scatter(ics, prefix + "action" + i);
		}
	}


	/*************************************************************************************************
	 * This populates this list given the ics vars with this prefix
	 * @param <code>ics</code> the current context
	 * @param <code>prefix</code> the prefix for the ics vars
	 *************************************************************************************************/
	@Override
	public void gather(ICS ics, String prefix) {
  		// The list is emptied first. A missing or non-numeric total leaves c at 0, so the result
  		// is an empty list.
  		hashtable.clear();
		int c = 0;
		try {
			c = Integer.parseInt(ics.GetVar(prefix + "action" + "Total"));
		} catch (Exception e) {}
		for(int i = 0; i < c; ++i) {
			IWorkflowTimedAction act = create();
  			act.gather(ics, prefix + "action" + i);
			// An entry equal to an earlier one replaces it. For example, two entries with no
			// action id become one.
			hashtable.put(act, act);
		}
	}


	/*************************************************************************************************
	 * This creates an <code>IWorkflowTimedAction</code>
	 * @returns An <code>IWorkflowTimedAction</code>.
	 *************************************************************************************************/
	@Override
	public IWorkflowTimedAction create() {
		return new WorkflowTimedAction(); 
	}


	/*************************************************************************************************
	 * This adds a timed action to the list
	 * @param <code>action</code> the timed action
	 * @see WorkflowTimedAction#hashCode()
	 *************************************************************************************************/
	@Override
	public void addTimedAction(IWorkflowTimedAction action) {
		// Adding an action equal to one already present replaces it. Hashtable rejects a null
		// action with NullPointerException.
		hashtable.put(action, action);
	}


	/*************************************************************************************************
	 * This removes a timed action from the list
	 * @param <code>action</code> the timed action
	 * @see WorkflowTimedAction#hashCode()
	 *************************************************************************************************/
	@Override
	public void removeTimedAction(IWorkflowTimedAction action) {
		hashtable.remove(action);
	}


	/*************************************************************************************************
	 * This gets all timed actions in the list
	 * @see WorkflowTimedAction#hashCode()
	 *************************************************************************************************/
	@Override
	public IWorkflowTimedAction[] getAllTimedActions() {
		// The order of the returned array follows Hashtable enumeration and is not defined, so
		// scatter may number entries differently on each call.
		IWorkflowTimedAction[] rval = new IWorkflowTimedAction[hashtable.size()];
		int i = 0;
		for(Enumeration e = hashtable.elements(); e.hasMoreElements(); ) {
			IWorkflowTimedAction x = (IWorkflowTimedAction)e.nextElement();
			rval[i++] = x;
		}
		return rval;
	}


}
