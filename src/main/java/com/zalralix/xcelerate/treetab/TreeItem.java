package com.zalralix.xcelerate.treetab;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.xcelerate.interfaces.ITreeItem;

import java.io.Serializable;

/**
 * Holds one tab's name and values. scatter and gather move them to and from ICS variables under a
 * prefix.
 */
public class TreeItem implements ITreeItem, Serializable {

	private static final long serialVersionUID = -5444734567477616117L;
	private String name=null;
	private String values=null;
	
	
	/**
	 * Puts an item into a request
	 * 
	 * @param ics
	 * @param prefix
	 */
	public void scatter(final ICS ics, final String prefix) {
		setVar(ics, prefix + "name", name);
		setVar(ics, prefix + "values", values);
	}
	
	
	/**
	 * Gathers the item from a request
	 * 
	 * @param ics
	 * @param prefix
	 */
	public void gather(final ICS ics, final String prefix) {
		// A missing or empty variable becomes null and does not keep the old value.
		name = getVar(ics, prefix + "name");
		values = getVar(ics, prefix + "values");
	}
	
	
	 /**
     * Sets an ICS variable to a String or to an empty String if it is null.
     */
    private static void setVar(final ICS ics, final String varName, final String varValue) {
        // A null field is written as "", which gather reads back as null. An empty string also
        // comes back as null.
        if (varValue == null) {
            ics.SetVar(varName, "");
        } else {
            ics.SetVar(varName, varValue);
        }
    }
    
    
    /**
     * Reads an ICS variable, returning null if it is missing or empty.
     */
    private static String getVar(final ICS ics, final String varName) {
        final String x = ics.GetVar (varName);
        if (x == null || x.length () == 0) {
            return null;
        }
        return x;
    }
	
	
	/* (non-Javadoc)
	 * @see com.zalralix.xcelerate.interfaces.ITreeItem#getName()
	 */
	public String getName() {
		return name;
	}

	/* (non-Javadoc)
	 * @see com.zalralix.xcelerate.interfaces.ITreeItem#setName(java.lang.String)
	 */
	public void setName(String name) {
		this.name=name;

	}

	/* (non-Javadoc)
	 * @see com.zalralix.xcelerate.interfaces.ITreeItem#getValues()
	 */
	public String getValues() {
		return values;
	}

	/* (non-Javadoc)
	 * @see com.zalralix.xcelerate.interfaces.ITreeItem#setValues(java.lang.String)
	 */
	public void setValues(String values) {
		this.values=values;

	}

}
