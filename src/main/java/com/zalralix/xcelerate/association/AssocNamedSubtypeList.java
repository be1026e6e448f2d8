/*
 * Holds a flat, ordered list of subtype strings in a Vector. The list is filled either by the add
 * methods or by gather, which parses a semicolon-separated variable, and scatter writes it back
 * out the same way. addSubs stores a subtype and its required value as adjacent entries, and
 * getSubTypeName takes every other entry starting at index 0 as a name, so the two depend on that
 * pairing. When "*" is present, getAllSubtypes, and therefore scatter and getSubTypeName, report
 * only the pair "*", "F" instead of the stored entries.
 */
package com.zalralix.xcelerate.association;

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.basic.common.SingleStringList;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.ISubtypeList;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

/**
 * This class provides a simple implementation for ISubtypeList
 */

public class AssocNamedSubtypeList
        implements Serializable, ISubtypeList {

    private static final long serialVersionUID = 3270346423087688649L;

    private Vector vector = new Vector();
    private String subtype = null;

    private static final String idField = "ownerid";
    private static String SUBTYPES = "subtypes";

    private static String OPTION_VALUE_WORD_ANY = "*";
    /**
     * Nothing in this class changes it, so getAllSubtypes runs the "*" check on every call.
     */
    private static boolean bCheckAny = true;

    /**
     * Returns a string array representing current subtype list
     * @return String[] subtype list or array of size zero if none
     */
    @Override
    public String[] getAllSubtypes() {
        // For stored entries "A","T","*","F", the result is just {"*","F"}.
        if (bCheckAny && isInList(OPTION_VALUE_WORD_ANY))
            return new String[] { OPTION_VALUE_WORD_ANY, "F" };

        String[] rvalVector = new String[vector.size()];
        int i = 0;
        Enumeration e = vector.elements();
        while (e.hasMoreElements()) {
            String x = (String) e.nextElement();
            rvalVector[i++] = x;
        }
        return rvalVector;
    }

    /* (non-Javadoc)
     * @see com.zalralix.xcelerate.interfaces.ISubtypeList#getSubTypeName(com.zalralix.xcelerate.interfaces.ISubtypeList)
     */
    @Override
    public IList getSubTypeName(ISubtypeList Subtypelist) throws AssetException {
        int SublistLength = 0;
        String[] subtype = Subtypelist.getAllSubtypes();
        // Assumes subtype/required pairs: four entries give two names, taken from indexes 0 and 2.
        SublistLength = subtype.length/2;
        String[] rvalVector = new String[SublistLength];
        int j = 0;
        int k = 0;
        for (int i = 0; i < subtype.length; i += 2) {
            rvalVector[k++] = subtype[i];
        }
        SingleStringList rvallist =
            new SingleStringList(SublistLength, "subtypename");
        for (int r = 0; r < SublistLength; r++) {
            rvallist.setRow(r, rvalVector[r]);
        }

        return rvallist;
    }


    @Override
    public void addSubs(String subType, String Reqired) {
        vector.addElement(subType);
        vector.addElement(Reqired);
    }

    /* (non-Javadoc)
     * @see com.zalralix.xcelerate.interfaces.ISubtypeList#addType(java.lang.String)
     */
    @Override
    public void addType(String subType) {
        vector.addElement(subType);
    }

    /* (non-Javadoc)
     * @see com.zalralix.xcelerate.interfaces.ISubtypeList#deleteType(java.lang.String)
     */
    @Override
    public void deleteType(String subType) {
        // Removes only the first equal entry, whether it sits in a subtype slot or a required
        // slot.
        vector.removeElement(subType);
    }

    /* (non-Javadoc)
     * @see com.zalralix.xcelerate.interfaces.ISubtypeList#addRequired(java.lang.String)
     */
    @Override
    public void addRequired(String Reqired) {
        vector.addElement(Reqired);
    }

    /* (non-Javadoc)
     * @see com.zalralix.xcelerate.interfaces.ISubtypeList#deleteRequired(java.lang.String)
     */
    @Override
    public void deleteRequired(String Reqired) {
        vector.removeElement(Reqired);
    }

    @Override
    public void gather(ICS ics, String prefix) {
        // The list is cleared even when the variable is absent, leaving it empty; empty pieces are
        // skipped, so "A;;B;" gives A and B.
        String x = ics.GetVar(prefix + SUBTYPES);
        vector.clear();
        int i = 0;
        if (x != null) {
            while (true) {
                int j = x.indexOf(";", i);
                if (j == -1) {
                    String y = x.substring(i);
                    if (y.length() > 0) {
                        String z = y;
                        vector.addElement(z);
                    }
                    break;
                } else {
                    String y = x.substring(i, j);
                    if (y.length() > 0) {
                        String z = y;
                        vector.addElement(z);
                    }
                    i = j + 1;
                }
            }
        }
    }

    @Override
    public void scatter(ICS ics, String prefix) {
        StringBuffer sb = new StringBuffer();
        // Joins what getAllSubtypes returns, so a list holding "*" is written as "*;F", and an
        // empty list writes an empty string.
        String[] stringlist = getAllSubtypes();
        int i = 0;
        while (i < stringlist.length) {
            if (i > 0)
                sb.append(";");
            sb.append(stringlist[i++]);
        }
        ics.SetVar(prefix + SUBTYPES, sb.toString());
    }

    /* (non-Javadoc)
     * @see com.zalralix.xcelerate.interfaces.ISubtypeList#isInList(java.lang.String)
     */
    @Override
    public boolean isInList(String subtype) {
        // Checks every entry, required values as well as subtypes.
        return vector.contains(subtype);
    }

    /* (non-Javadoc)
     * @see com.zalralix.xcelerate.interfaces.ISubtypeList#getNumSubtypes()
     */
    @Override
    public int getNumSubtypes() {
        // Counts all entries, so after addSubs calls it is twice the number of subtypes.
        return vector.size();
    }
}
