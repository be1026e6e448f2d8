package com.zalralix.xcelerate.commands;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.xcelerate.interfaces.IRole;

/**
 * Provides the interface to the ICS web page level to the Role object.
 */
public class RoleDispatcher extends BaseDispatcher {
 
    // Strings used to reference various arguments passed to the ics element
    protected static final String ASSETTYPE = "ASSETTYPE";
    protected static final String ID = "ID";
    protected static final String OBJECT = "OBJECT";
    protected static final String PREFIX = "PREFIX";
    protected static final String VALUE = "VALUE";
 
    public RoleDispatcher() {
        super();
    }

    /**
     * Standard Constructor, instantiates the dispatcher with
     * the given ics context and arguments to an ics element.
     * @param ics current ICS context
     * @param argList passed arguments from the ics web page
     */
    public RoleDispatcher(ICS ics, FTValList argList) {
        super(ics, argList);                           
    }
 
    /**
     * Returns the Role's name
     * @param ics current ICS context
     * @param argList arguments passed to the element from the web page
     * @return null
     */
    public static String GetName(ICS ics, FTValList argList) {
        RoleDispatcher dispatcher = new RoleDispatcher(ics, argList);
        try {
            // getInstanceObject must yield an IRole. A different type throws ClassCastException
            // inside the try and goes to processException, so errno is not cleared.
            IRole role = (IRole) dispatcher.getInstanceObject();
            // The name goes to the page through setVar, because the return value is always null.
            dispatcher.setVar(role.getName());
            ics.ClearErrno();
        } 
        catch (Exception e) {
            dispatcher.processException(e, "GetName");
        }
        return null;
    }

    /**
     * Returns the Role's description
     * @param ics current ICS context
     * @param argList arguments passed to the element from the web page
     * @return null
     */
    public static String GetDescription(ICS ics, FTValList argList) {
        RoleDispatcher dispatcher = new RoleDispatcher(ics, argList);
        try {
            IRole role = (IRole) dispatcher.getInstanceObject();
            dispatcher.setVar(role.getDescription());
            ics.ClearErrno();
        } 
        catch (Exception e) {
            dispatcher.processException(e, "GetDescription");
        }
        return null;
    }

    /**
     * Allows for the setting of the Role's description
     * @param ics current ICS context
     * @param argList arguments passed to the element from the web page
     * @return null
     */
    public static String SetDescription(ICS ics, FTValList argList) {
        RoleDispatcher dispatcher = new RoleDispatcher(ics, argList);
        try {
            IRole role = (IRole) dispatcher.getInstanceObject();
            // VALUE is read before setDescription runs. The change is made on the role object
            // only, and this method does not save it; saving goes through
            // RoleManagerDispatcher.Save.
            role.setDescription(dispatcher.getRequiredString(VALUE));
            ics.ClearErrno();
        } 
        catch (Exception e) {
            dispatcher.processException(e, "SetDescription");
        }
        return null;
    }
}
