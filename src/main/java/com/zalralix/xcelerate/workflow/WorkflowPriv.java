/*
 * Holds one workflow privilege, made of a function, an optional state, a role and an allowed flag,
 * and copies it to and from ICS variables under a caller-given prefix. scatter writes four
 * variables and gather reads them back, so values survive the round trip except that empty strings
 * come back as null. Equality and hashing use function, state and role but not the allowed flag.
 */
package com.zalralix.xcelerate.workflow;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.xcelerate.interfaces.IWorkflowPriv;

import java.io.Serializable;

public class WorkflowPriv implements Serializable, IWorkflowPriv {
    private static final long serialVersionUID = 619020948663486540L;

    private String functionID = null;
    private String stateID = null;
    private String roleID = null;
    private boolean allowed = true;

    public void scatter(ICS ics, String prefix) {
        setVar(ics, prefix + "function", functionID);
        setVar(ics, prefix + "state", stateID);
        setVar(ics, prefix + "role", roleID);
        setVar(ics, prefix + "allowed", booleanToString(allowed));
    }

    /**
     * A null field is written as an empty string, which getVar turns back into null.
     */
    private static void setVar(ICS ics, String varName, String varValue) {
        if (varValue == null) {
            ics.SetVar(varName, "");
        } else {
            ics.SetVar(varName, varValue);
        }
    }

    private static String booleanToString(boolean x) {
        return x ? "true" : "false";
    }

    /**
     * Gather this object from the ICS
     */
    public void gather(ICS ics, String prefix) {
        functionID = getVar(ics, prefix + "function");
        stateID = getVar(ics, prefix + "state");
        roleID = getVar(ics, prefix + "role");
        allowed = stringToBoolean(getVar(ics, prefix + "allowed"));
    }

    private static String getVar(ICS ics, String varName) {
        String x = ics.GetVar(varName);

        if (x == null || x.length() == 0) {
            return null;
        }
        return x;
    }

    /**
     * Only the exact text "true" yields true; a missing variable reads as false.
     */
    private static boolean stringToBoolean(String x) {
        if ("true".equals(x)) {
            return true;
        }
        return false;
    }

    public String getFunctionID() {
        return functionID;
    }

    public void setFunctionID(String functionID) {
        this.functionID = functionID;
    }

    public String getRole() {
        return roleID;
    }

    public void setRole(String role) {
        this.roleID = role;
    }

    public String getStateID() {
        return stateID;
    }

    public void setStateID(String stateID) {
        this.stateID = stateID;
    }

    public boolean getAllowed() {
        return allowed;
    }

    public void setAllowed(boolean allowed) {
        this.allowed = allowed;
    }

    /**
     * functionID and roleID must be set before hashing, since both are dereferenced; a null
     * stateID simply adds nothing to the sum.
     */
    public int hashCode() {
        if (stateID == null) {
            return functionID.hashCode() + roleID.hashCode();
        } else {
            return functionID.hashCode() + roleID.hashCode() + stateID.hashCode();
        }
    }

    /**
     * It equals if functionID, roleID and stateID equal
     */
    public boolean equals(Object o) {
        if (!(o instanceof WorkflowPriv)) {
            return false;
        }

        WorkflowPriv wp = (WorkflowPriv) o;

        // A null stateID equals only another null stateID.
        if ((wp.stateID == null && stateID != null) || (wp.stateID != null && stateID == null)) {
            return false;
        }

        if (stateID != null && !wp.stateID.equals(stateID)) {
            return false;
        }

        // allowed is left out, so a permitted and a forbidden privilege for the same function,
        // state and role compare equal.
        return wp.functionID.equals(functionID) && wp.roleID.equals(roleID);
    }
}
