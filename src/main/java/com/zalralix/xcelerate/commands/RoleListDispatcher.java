package com.zalralix.xcelerate.commands;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.directory.DirProperties;
import com.zalralix.xcelerate.interfaces.IRoleList;

/**
 * Provides the link between the ics web page level functions of the application and the role list object.
 */
public class RoleListDispatcher  extends BaseDispatcher {

    // Reference to an element necessary to an ics element;
    protected final static String ROLE = "ROLE";

    public RoleListDispatcher() {
        super();
    }

    /**
     * Standard Constructor, instantiates the dispatcher with
     * the given ics context and arguments to an ics element.
     * @param ics current ICS context
     * @param argList passed arguments from the ics web page
     */
    public RoleListDispatcher(ICS ics, FTValList argList) {
        super(ics, argList);
    }

    /**
     * Performs a scatter function, which takes the roles stored in the RoleList and
     * stores each role in a unique ics variable.
     * @param ics current ICS context
     * @param argList arguments passed to the element from the web page
     * @return null
     */
    public static String Scatter(ICS ics, FTValList argList) {
        // Each command works on the RoleList given by getInstanceObject. A wrong type fails the
        // cast inside the try, and errno is cleared only when the call returns normally.
        RoleListDispatcher dispatcher = new RoleListDispatcher(ics, argList);
        try {
            IRoleList roleList = (IRoleList) dispatcher.getInstanceObject();
            // PREFIX is passed as a literal string, not through a constant. Gather reads the same
            // argument name.
            roleList.scatter(ics, dispatcher.getRequiredString("PREFIX"));
            ics.ClearErrno();
        }
        catch (Exception e) {
            dispatcher.processException(e, "Scatter");
        }
        return null;
    }

    /**
     * Take a series of ics variables, associated with a variable prefix, and
     * store them (as roles) into the role list.
     * @param ics current ICS context
     * @param argList arguments passed to the element from the web page
     * @return null
     */
    public static String Gather(ICS ics, FTValList argList) {
        RoleListDispatcher dispatcher = new RoleListDispatcher(ics, argList);
        try {
            IRoleList roleList = (IRoleList) dispatcher.getInstanceObject();
            roleList.gather(ics, dispatcher.getRequiredString("PREFIX"));
            ics.ClearErrno();
        }
        catch (Exception e) {
            dispatcher.processException(e, "Gather");
        }
        return null;
    }

    /**
     * Clears the list of roles.
     * @param ics current ICS context
     * @param argList arguments passed to the element from the web page
     * @return null
     */
    public static String Clear(ICS ics, FTValList argList) {
        RoleListDispatcher dispatcher = new RoleListDispatcher(ics, argList);
        try {
            IRoleList roleList = (IRoleList) dispatcher.getInstanceObject();
            roleList.clearRoles();
            ics.ClearErrno();
        }
        catch (Exception e) {
            dispatcher.processException(e, "Clear");
        }
        return null;
    }

    /**
     * Retrieves all roles as a string array.
     * @param ics current ICS context
     * @param argList arguments passed to the element from the web page
     * @return null
     */
   public static String GetAll(ICS ics, FTValList argList) {
        RoleListDispatcher dispatcher = new RoleListDispatcher(ics, argList);
        try {
            IRoleList roleList = (IRoleList) dispatcher.getInstanceObject();
            // The roles are published as a string array. HasRole walks the same getRoles array for
            // its case-insensitive check.
            dispatcher.setStringArray(roleList.getRoles());
            ics.ClearErrno();
        }
        catch (Exception e) {
            dispatcher.processException(e, "GetAll");
        }
        return null;
    }

    /**
     * add a role to the RoleList.
     * @param ics current ICS context
     * @param argList arguments passed to the element from the web page
     * @return null
     */
    public static String Add(ICS ics, FTValList argList) {
        RoleListDispatcher dispatcher = new RoleListDispatcher(ics, argList);
        try {
            IRoleList roleList = (IRoleList) dispatcher.getInstanceObject();
            roleList.addRole(dispatcher.getRequiredString(ROLE));
            ics.ClearErrno();
        }
        catch (Exception e) {
            dispatcher.processException(e, "Add");
        }
        return null;
    }

    /**
     * deletes a role from the RoleList.
     * @param ics current ICS context
     * @param argList arguments passed to the element from the web page
     * @return null
     */
    public static String Delete(ICS ics, FTValList argList) {
        RoleListDispatcher dispatcher = new RoleListDispatcher(ics, argList);
        try {
            IRoleList roleList = (IRoleList) dispatcher.getInstanceObject();
            roleList.deleteRole(dispatcher.getRequiredString(ROLE));
            ics.ClearErrno();
        }
        catch (Exception e) {
            dispatcher.processException(e, "Delete");
        }
        return null;
    }

    /**
     * test if the provided role exists in the RoleList.
     * @param ics current ICS context
     * @param argList arguments passed to the element from the web page
     * @return null
     */
    public static String HasRole(ICS ics, FTValList argList) {
        RoleListDispatcher dispatcher = new RoleListDispatcher(ics, argList);
        try {
            IRoleList roleList = (IRoleList) dispatcher.getInstanceObject();
            // the default should be false
            dispatcher.setboolean(false);
            // parseBoolean returns true only for "true" in any letter case. Any other value, or
            // null, selects the case-sensitive branch.
            if (Boolean.parseBoolean(DirProperties.getRequiredProperty(ics,"syntax.ignorecase"))) {
                // do a case insensitive comparison.
                for (String role : roleList.getRoles()) {
                    // ROLE is read again on every pass. With an empty role list it is never read
                    // in this branch.
                    if (role.equalsIgnoreCase(dispatcher.getRequiredString(ROLE))) {
                        // break stops at the first match, so later roles are not compared.
                        dispatcher.setboolean(true);
                        break;
                    }
                }
            } else {
                // case sensitive
                dispatcher.setboolean(roleList.hasRole(dispatcher.getRequiredString(ROLE)));
            }
            ics.ClearErrno();
        }
        catch (Exception e) {
            dispatcher.processException(e, "HasRole");
        }
        return null;
    }

    /**
     * sets all roles to the RoleList
     * @param ics current ICS context
     * @param argList arguments passed to the element from the web page
     * @return null
     */
    public static String SetAll(ICS ics, FTValList argList) {
        RoleListDispatcher dispatcher = new RoleListDispatcher(ics, argList);
        try {
            IRoleList roleList = (IRoleList) dispatcher.getInstanceObject();
            // setAll takes no role names. The all-roles state is read back through IsAll.
            roleList.setAll();
            ics.ClearErrno();
        }
        catch (Exception e) {
            dispatcher.processException(e, "SetAll");
        }
        return null;
    }

    /**
     * tests whether the RoleList is set to all roles
     * @param ics current ICS context
     * @param argList arguments passed to the element from the web page
     * @return null
     */
    public static String IsAll(ICS ics, FTValList argList) {
        RoleListDispatcher dispatcher = new RoleListDispatcher(ics, argList);
        try {
            IRoleList roleList = (IRoleList) dispatcher.getInstanceObject();
            // The result is published with setboolean, as in HasRole. The return value stays null.
            dispatcher.setboolean(roleList.isAll());
            ics.ClearErrno();
        }
        catch (Exception e) {
            dispatcher.processException(e, "IsAll");
        }
        return null;
    }
}
