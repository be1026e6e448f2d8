package com.zalralix.xcelerate.treetab;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.xcelerate.common.RoleList;
import com.zalralix.xcelerate.common.SiteList;
import com.zalralix.xcelerate.interfaces.IRoleList;
import com.zalralix.xcelerate.interfaces.ISection;
import com.zalralix.xcelerate.interfaces.ISiteList;

import java.io.Serializable;

/**
 * Holds one section's name, container name, populate URL, sites and roles. scatter and gather move
 * it to and from ICS variables under a prefix.
 */
public class Section implements Serializable, ISection {

	private static final long serialVersionUID = -3161753130385869996L;
	
	private String name=null;
	private String containerName=null;
	private String populateURL = null;
	/**
	 * Sites and roles start as empty lists, so scatter and gather work on a new Section without
	 * any setter call.
	 */
	private ISiteList sites = new SiteList();
	private IRoleList roles = new RoleList();
	
	
	/**
	 * Puts a section into a request
	 * 
	 * @param ics
	 * @param prefix
	 */
	public void scatter(final ICS ics, final String prefix) {
		setVar(ics, prefix + "name", name);
		setVar(ics, prefix + "containername", containerName);
		setVar(ics, prefix + "populate", populateURL);
		// The site and role lists write under the same prefix as the section's own fields.
		sites.scatter(ics, prefix);
		roles.scatter(ics, prefix);
	}
	
	
	/**
	 * Gathers the section from a request
	 * 
	 * @param ics
	 * @param prefix
	 */
	public void gather(final ICS ics, final String prefix) {
		// Gather overwrites all three fields. A missing or empty variable becomes null and does
		// not keep the old value.
		name = getVar(ics, prefix + "name");
		containerName = getVar(ics, prefix + "containername");
		populateURL = getVar(ics, prefix + "populate");

		sites.gather(ics, prefix);
		roles.gather(ics, prefix);
	}
	
	
	
	 /**
     * Sets an ICS variable to a String or to an empty String if it is null.
     */
    private static void setVar(final ICS ics, final String varName, final String varValue) {
        // A null field is written as "". Gather turns "" back into null, so null survives a round
        // trip, but an empty string comes back as null.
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
	 * @see com.zalralix.xcelerate.interfaces.ISection#setName(java.lang.String)
	 */
	public void setName(String name) {
		this.name = name;
	}

	/* (non-Javadoc)
	 * @see com.zalralix.xcelerate.interfaces.ISection#getName()
	 */
	public String getName() {
		return name;
	}

	/* (non-Javadoc)
	 * @see com.zalralix.xcelerate.interfaces.ISection#setContainerName(java.lang.String)
	 */
	public void setContainerName(String containerName) {
		this.containerName = containerName;
	}

	/* (non-Javadoc)
	 * @see com.zalralix.xcelerate.interfaces.ISection#getContainerName()
	 */
	public String getContainerName() {
		return containerName;
	}

	/* (non-Javadoc)
	 * @see com.zalralix.xcelerate.interfaces.ISection#setPopulateURL(java.lang.String)
	 */
	public void setPopulateURL(String url) {
		populateURL = url;
	}

	/* (non-Javadoc)
	 * @see com.zalralix.xcelerate.interfaces.ISection#getPopulateURL()
	 */
	public String getPopulateURL() {
		return populateURL;
	}

	/* (non-Javadoc)
	 * @see com.zalralix.xcelerate.interfaces.ISection#setSites(com.zalralix.xcelerate.interfaces.ISiteList)
	 */
	public void setSites(ISiteList sites) {
		// The list is stored by reference, so later changes the caller makes to it show up in this
		// section.
		this.sites = sites;
	}

	/* (non-Javadoc)
	 * @see com.zalralix.xcelerate.interfaces.ISection#getSites()
	 */
	public ISiteList getSites() {
		return sites;
	}

	/* (non-Javadoc)
	 * @see com.zalralix.xcelerate.interfaces.ISection#setRoles(com.zalralix.xcelerate.interfaces.IRoleList)
	 */
	public void setRoles(IRoleList roles) {
		this.roles = roles;
	}

	/* (non-Javadoc)
	 * @see com.zalralix.xcelerate.interfaces.ISection#getRoles()
	 */
	public IRoleList getRoles() {
		return roles;
	}

}
