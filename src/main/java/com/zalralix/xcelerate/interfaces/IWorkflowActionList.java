package com.zalralix.xcelerate.interfaces;

import COM.FutureTense.Interfaces.ICS;

/**
 * IWorkflowActionList represents a list of workflow actions (stored by their IDs).
 **/
public interface IWorkflowActionList 
{
    
    /**
     * Tag for the entries of this list. Each entry is an action ID string, not an IWorkflowAction.
     * addAction and removeAction take IDs, and getAllActions returns them.
     */
    public final static String ACTION = "action";

    /**
     * initializes this object from the values found in the argument list
     * at the given prefix
     *
     * @param ics IC
     * @param prefix prefix in the IC for these values
     */
    public void scatter(ICS ics, String prefix);
    
    /**
     * packs the values for this object into the argument list at the
     * given prefix
     *
     * @param ics IC
     * @param prefix prefix in the IC for these values
     */
    public void gather(ICS ics, String prefix);

    /**
     * clears the current action list
     */
    public void clearActions();


    /**
     * adds the action to the list of actions
     *
     * @param action ID of the action
     */
    public void addAction(String action);

    /**
     * adds a list of actions to this object
     *
     * @param actions actions in String[]
     */
    public void addActions(String[] actions);

    /**
     * removes the action from the list of actions
     *
     * @param action ID of the action
     */
    public void removeAction(String action);

    /**
     * get all the actions added to this object
     *
     * @return String[] of ids of the actions associated with this action list
     */
    public String[] getAllActions();

}
