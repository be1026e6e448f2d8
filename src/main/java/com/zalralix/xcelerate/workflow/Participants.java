/*
 * Tracks which users hold which workflow roles, and moves that assignment to and from ICS
 * variables. rolesHash maps each role name, in natural String order, to a Hashtable whose keys and
 * values are both the user ID. usersHash counts, for each user, how many roles list them.
 * addParticipant and removeParticipant keep the two maps in step, and gather and
 * setParticipantsForRole make their changes through them. scatter writes the maps out as flat
 * numbered variables, and gather clears this instance and rebuilds it from the same names.
 */
package com.zalralix.xcelerate.workflow;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.xcelerate.interfaces.IParticipants;

import java.io.Serializable;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class Participants implements Serializable, IParticipants {
    private static final long serialVersionUID = -8148392792521600883L;
    /**
     * Maps a role name to a Hashtable of user ID to the same user ID; the TreeMap keeps roles
     * sorted, so getAllRoles and scatter list them in that order.
     */
    private Map rolesHash = Collections.synchronizedMap(new TreeMap());
    /**
     * Maps a user ID to an Integer count of the roles listing that user; a user is present only
     * while the count is at least one.
     */
    private Hashtable usersHash = new Hashtable();

    /**
     * Both outer maps are new, and each per-role Hashtable is copied too, so the copy and this
     * instance share no table.
     */
    public Object clone() {
        Participants rval = new Participants();
        rval.rolesHash = Collections.synchronizedMap(new TreeMap(this.rolesHash));
        Iterator iter = rval.rolesHash.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry)iter.next();
            entry.setValue(((Hashtable)entry.getValue()).clone());
        }
        rval.usersHash = (Hashtable)this.usersHash.clone();
        return rval;
    }

    /**
     * With prefix "wf" and role "Editor" holding users a and b, it sets wfroleTotal=1,
     * wfrole0=Editor, wfrole0userTotal=2, wfrole0user0 and wfrole0user1. Users come out in
     * Hashtable enumeration order, which is not fixed.
     */
    public void scatter(ICS ics, String prefix) {
        int i = 0;
        ics.SetVar(new StringBuilder().append(prefix).append("role").append("Total").toString(), Integer.toString(this.rolesHash.size()));

        Iterator iter = this.rolesHash.keySet().iterator();
        while (iter.hasNext()) {
            String role = (String)iter.next();
            Hashtable partHash = (Hashtable)this.rolesHash.get(role);

            ics.SetVar(prefix + "role" + i, role);
            String partprefix = prefix + "role" + i + "user";
            ics.SetVar(new StringBuilder().append(partprefix).append("Total").toString(), Integer.toString(partHash.size()));
            int j = 0;
            Enumeration elements = partHash.elements();
            while (elements.hasMoreElements()) {
                String user = (String)elements.nextElement();
                ics.SetVar(new StringBuilder().append(partprefix).append(j).toString(), user);
                ++j;
            }
            ++i;
        }
    }

    /**
     * Starting from clear() means absent variables leave an empty result instead of merging into
     * the old state.
     */
    public void gather(ICS ics, String prefix) {
        clear();
        int l = 0;
        // A missing or non-numeric total is swallowed and leaves the count at zero, so nothing is
        // read at that level.
        try {
            l = Integer.parseInt(ics.GetVar(new StringBuilder().append(prefix).append("role").append("Total").toString()));
        }
        catch (Exception e)
        {
        }

        for (int i = 0; i < l; ++i) {
            String role = ics.GetVar(new StringBuilder().append(prefix).append("role").append(i).toString());
            String partprefix = prefix + "role" + i + "user";
            int k = 0;
            try {
                k = Integer.parseInt(ics.GetVar(new StringBuilder().append(partprefix).append("Total").toString()));
            } catch (Exception e) {
            }
            for (int j = 0; j < k; ++j) {
                String user = ics.GetVar(new StringBuilder().append(partprefix).append(j).toString());
                // Going through addParticipant rebuilds the usersHash counts and skips a user
                // repeated within one role.
                addParticipant(role, user);
            }
        }
    }

    public void clear() {
        this.rolesHash.clear();
        this.usersHash.clear();
    }

    /**
     * Lists each user holding at least one role once, in no fixed order.
     */
    public String[] getAllParticipants() {
        String[] rval = new String[this.usersHash.size()];
        int i = 0;
        Enumeration enoom = this.usersHash.keys();
        while (enoom.hasMoreElements()) {
            String user = (String)enoom.nextElement();
            rval[(i++)] = user;
        }
        return rval;
    }

    public String[] getAllRoles() {
        String[] rval = new String[this.rolesHash.size()];
        int i = 0;
        Iterator iter = this.rolesHash.keySet().iterator();
        while (iter.hasNext()) {
            String role = (String)iter.next();
            rval[(i++)] = role;
        }
        return rval;
    }

    /**
     * contains() searches values, which equal the keys here, so it matches the user ID directly.
     */
    public boolean doesParticipantHaveRole(String role, String participant) {
        Hashtable ht = (Hashtable)this.rolesHash.get(role);
        return ht != null && ht.contains(participant);
    }

    /**
     * A user already in the role returns before either map changes, so each role raises a user's
     * count only once.
     */
    public void addParticipant(String role, String userid) {
        Hashtable ht = (Hashtable)this.rolesHash.get(role);
        if (ht == null) {
            ht = new Hashtable();
        }
        if (ht.get(userid) != null) return;
        Integer myint = (Integer)this.usersHash.get(userid);
        if (myint == null) myint = new Integer(1); else
            myint = new Integer(myint.intValue() + 1);
        ht.put(userid, userid);
        this.usersHash.put(userid, myint);
        this.rolesHash.put(role, ht);
    }

    /**
     * The role key stays in rolesHash even when its table empties, so getAllRoles and scatter
     * still report that role with zero users.
     */
    public void removeParticipant(String role, String userid) {
        Hashtable ht = (Hashtable)this.rolesHash.get(role);
        if (ht == null) return;
        if (ht.get(userid) == null) return;
        ht.remove(userid);
        Integer myint = (Integer)this.usersHash.get(userid);
        if (myint.intValue() == 1)
        {
            this.usersHash.remove(userid);
        } else {
            this.usersHash.put(userid, new Integer(myint.intValue() - 1));
        }
    }

    /**
     * An unknown role gives an empty array, not null.
     */
    public String[] getParticipantsForRole(String role)
    {
        Hashtable ht = (Hashtable)this.rolesHash.get(role);
        if (ht == null) return new String[0];
        String[] rval = new String[ht.size()];
        Enumeration enoom = ht.elements();
        int i = 0;
        while (enoom.hasMoreElements()) {
            String part = (String)enoom.nextElement();
            rval[(i++)] = part;
        }
        return rval;
    }

    /**
     * Removing every old user first keeps the usersHash counts right: a user in two roles drops to
     * one here and climbs back to two if listed again.
     */
    public void setParticipantsForRole(String role, String[] participants)
    {
        String[] oldParticipants = getParticipantsForRole(role);

        for (int i = 0; i < oldParticipants.length; )
            removeParticipant(role, oldParticipants[(i++)]);
        for (int i = 0; i < participants.length; )
            addParticipant(role, participants[(i++)]);
    }
}
