package com.zalralix.xcelerate.workflow;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.IWorkflowCondition;

/**
 * This is a class descending from WorkflowActionTable that is used for
 * accessing workflow condition data from the database table.
 */
public class WorkflowConditionManager extends WorkflowActionTable
{
    /**
     * WorkflowConditionManager table name
     */
    private static final String WORKFLOWCONDITIONTABLE = "WorkflowConditions";

    /**
     * WorkflowConditionManager constructor.
     * 
     * @param ics  <code>ICS</code> on which operations are to be performed
     */
    public WorkflowConditionManager(ICS ics)
    {
        // Binds this manager to the WorkflowConditions table. All storage and lookup logic is
        // inherited.
        super(ics, WORKFLOWCONDITIONTABLE);
    }
    
    /**
     * Accessor method to retrieve all data and return it sorted as desired
     *
     * @param sorttype  Type of sort desired
     *
     * @return an array of the objects generated from the data
     *
     * @exception AssetException  if there is a problem accessing the data
     */
    public IWorkflowCondition[] getAllConditions(int sorttype)
            throws AssetException
    {
        // The array cast holds only because makeActionArray creates a WorkflowCondition array.
        // Changing that array type would make this throw ClassCastException.
        return (IWorkflowCondition[]) getAll(sorttype);
    }
    
    /**
     * Accessor method to retrieve a condition by name
     *
     * @param name name of the desired item
     *
     * @return the matching object
     *
     * @exception AssetException  if there is a problem accessing the data
     */
    public IWorkflowCondition getConditionName(String name)
            throws AssetException
    {
        // This is a lookup by name. The cast relies on makeAction producing WorkflowCondition
        // objects.
        return (IWorkflowCondition) getNamedAction(name);
    }
    
    /**
     * Accessor method to retrieve a condition by ID
     *
     * @param actionID index of the desired condition
     *
     * @return the matching <code>IWorkflowCondition</code>
     *
     * @exception AssetException  if there is a problem accessing the data
     */
    public IWorkflowCondition getConditionID(String actionID)
            throws AssetException
    {
        return (IWorkflowCondition)getAction(actionID);
    }
    
    /**
     * Method to create a WorkflowAction derivative of the correct type
     * for the loaded table
     * 
     * @return a new WorkflowAction derivative object of the correct type for the
     *         table
     */
    @Override
    protected WorkflowAction makeAction()
    {
        // Every row in WorkflowConditions is loaded as a WorkflowCondition, which the
        // single-object casts above depend on.
        return new WorkflowCondition();
    }
    
    
    /**
     * Name of the remote element.
     */
    @Override
    protected String getRemoteElementName()
            throws AssetException
    {
        return "WorkflowConditionRemoteElement";
    }
    
    /**
     * This sets the information for the condition's data into the database.
     *
     * @param wp  <code>IWorkflowCondition</code> with the data to be set
     *            into the database
     *
     * @exception AssetException  if there is a problem setting data into
     *                            the database
     */
    public void setCondition(IWorkflowCondition wp)
            throws AssetException
    {
        // Delegates to the inherited setAction, which writes to this manager's table.
        setAction(wp);
    }
    
    /**
     * This removes the information for a given condition.
     *
     * @param conditionID  index of the item to remove
     *
     * @exception AssetException  if there is a problem removing the data
     */
    public void deleteCondition(String conditionID)
            throws AssetException
    {
        // The condition ID is passed on as an action ID, since conditions use the inherited action
        // storage.
        deleteAction(conditionID);
    }

    @Override
    protected WorkflowAction[] makeActionArray(int num)
    {
        // Must match the type from makeAction for the cast in getAllConditions to succeed.
        return new WorkflowCondition[num];
    }
}
