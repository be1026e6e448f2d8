/*
 * Keeps a set of workflow privileges in a Hashtable that maps each privilege to itself, so adding
 * a privilege with the same function, state and role as one already held replaces it. scatter
 * writes a count variable and each privilege under a numbered prefix, and gather rebuilds the set
 * from those variables. check prunes privileges whose role is not in a role list, and getPriv and
 * checkPolicyByFunctionId look privileges up.
 */
package com.zalralix.xcelerate.workflow;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.xcelerate.interfaces.IRoleList;
import com.zalralix.xcelerate.interfaces.IWorkflowPriv;
import com.zalralix.xcelerate.interfaces.IWorkflowPrivs;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

public class WorkflowPrivs implements Serializable, IWorkflowPrivs {
    private static final long serialVersionUID = 125908268828126830L;

	private Hashtable hashtable = new Hashtable();

    public void scatter(ICS ics, String prefix) {
        IWorkflowPriv[] sites = getAllPrivs();

        // The count goes under prefix + "privTotal" and privilege i under prefix + "priv" + i, the
        // layout gather reads back.
        ics.SetVar(prefix + "priv" + "Total", sites.length);

        for (int i = 0; i < sites.length; i++) {
            sites[i].scatter(ics, prefix + "priv" + i);
        }
    }

    public void gather(ICS ics, String prefix) {
        int l = 0;
        try {
            // A missing or non-numeric total is swallowed and leaves l at 0, so gather then yields
            // an empty set.
            l = Integer.parseInt(ics.GetVar(prefix + "priv" + "Total"));
        } catch (Exception ex) {
        }

        int i = 0;

        hashtable.clear();
        for (; i < l; i++) {
            IWorkflowPriv priv = create();
            priv.gather(ics, prefix + "priv" + i);
            hashtable.put(priv, priv);
        }
    }

    public IWorkflowPriv create() {
        return new WorkflowPriv();
    }

    public IWorkflowPriv[] getAllPrivs() {
        IWorkflowPriv[] rval = new IWorkflowPriv[hashtable.size()];
        Enumeration e = hashtable.elements();

        for (int i = 0; e.hasMoreElements();) {
            rval[i++] = (IWorkflowPriv) e.nextElement();
        }
        return rval;
    }

    public void add(IWorkflowPriv priv) {
        hashtable.put(priv, priv);
    }

    public void remove(IWorkflowPriv priv) {
        hashtable.remove(priv);
    }

    public void clear() {
        hashtable.clear();
    }

    /**
     * remove all records of those roles that are not contained in the given list of roles
     */
    public void check(IRoleList roles) {

        // Iterating over a copy lets entries be removed from hashtable during the loop.
        Hashtable newhash = (Hashtable) hashtable.clone();

        Enumeration e = newhash.elements();

        while (e.hasMoreElements()) {
            IWorkflowPriv x = (IWorkflowPriv) e.nextElement();
            String role = x.getRole();
            if (!roles.hasRole(role)) {
                hashtable.remove(x);
            }
        }
    }

    /**
     * True when any privilege, of any role and either flag, names the given function.
     */
    public boolean checkPolicyByFunctionId(String functionid) {
    	Enumeration e = hashtable.elements();

        boolean policyFound = false;
        while (e.hasMoreElements()) {
            IWorkflowPriv x = (IWorkflowPriv) e.nextElement();
            String id = x.getFunctionID();
            if (functionid.equals(id)){
            	policyFound = true;
                break;
            }
        }

    	return policyFound;
    }

    /*
     * Looks up the privilege for the role and function that has no state.
     */
    public IWorkflowPriv getPriv(String role, String functionid) {
        // The probe has no state, so only privileges stored without a state can match; null is
        // returned when none does.
        IWorkflowPriv priv = create();

        priv.setRole(role);
        priv.setFunctionID(functionid);

        return (IWorkflowPriv) hashtable.get(priv);
   	
    }
}
