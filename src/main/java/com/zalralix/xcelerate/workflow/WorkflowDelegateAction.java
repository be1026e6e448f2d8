package com.zalralix.xcelerate.workflow;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.IWorkflowDelegateAction;
import com.zalralix.xcelerate.interfaces.IWorkflowEngine;
import com.zalralix.xcelerate.interfaces.IWorkflowableObject;

/**
 * This is an object for use in calling a delegate action.  The workflow
 * engine, the delegated objects, the users and the group are made available
 * to the action element together with the registered arguments.
 */
public class WorkflowDelegateAction extends WorkflowAction implements IWorkflowDelegateAction
{
    /**
     * Object name for supplying to action element for the workflow engine
     */
    private static final String ENGINENAME = "WorkflowEngine";
    
    /**
     * Object base name for supplying to action element for the objects
     */
    private static final String OBJECTNAME = "Object";
    
    /**
     * User name for supplying to action element for the delegating user
     */
    private static final String CURRENTUSERID = "CurrentUser";
    
    /**
     * User name for supplying to action element for the user to which the
     * delegation is being made
     */
    private static final String DELEGATEDUSERID = "DelegatedUser";
    
    /**
     * Group name for supplying to action element for the group in which the
     * delegation is being made
     */
    private static final String GROUPID = "Group";

    /**
     * This executes the supplied element with the supplied arguments.
     * @param ics            The <code>ICS</code> on which the element is executed
     *                       and from which data is collected
     * @param engine         <code>IWorkflowEngine</code> running the delegation
     * @param groupID        String indicating the group in which the delegation
     *                       is being made
     * @param objects        array of the selected items for the delegation
     * @param currentUserID  user ID of the user performing the delegation
     * @param delegatedUserID  user ID to which the delegated object will be assigned
     *
     * @exception AssetException if there is a problem executing the element
     *
     * @see IWorkflowDelegateAction#executeAction
     */
    @Override
    public void executeAction(ICS ics, IWorkflowEngine engine, String groupID,
            IWorkflowableObject[] objects, String currentUserID, String delegatedUserID)
            throws AssetException
    {
        // The engine and objects reach the element as ICS objects. The count, both user IDs and
        // the group reach it as arguments, and all are set before callElement.
        FTValList args = buildArgList();
        ics.SetObj(ENGINENAME, engine);
        
        // With three objects, the element sees ObjectTotal "3" and the objects Object0, Object1
        // and Object2. A null objects array throws here.
        args.setValString(OBJECTNAME+"Total", Integer.toString(objects.length));
        
        for (int i=0; i<objects.length; i++)
        {
            ics.SetObj(OBJECTNAME+Integer.toString(i), objects[i]);
        }
        
        args.setValString(CURRENTUSERID, currentUserID);
        args.setValString(DELEGATEDUSERID, delegatedUserID);
        
        // The Group argument is omitted when there is no group, so the element must treat its
        // absence as meaning no group.
        if (groupID != null)
        {
            args.setValString(GROUPID, groupID);
        }
        
        callElement(ics, args);
    }
}
