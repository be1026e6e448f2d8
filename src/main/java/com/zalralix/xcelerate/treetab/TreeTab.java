package com.zalralix.xcelerate.treetab;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.xcelerate.common.RoleList;
import com.zalralix.xcelerate.common.SiteList;
import com.zalralix.xcelerate.interfaces.IRoleList;
import com.zalralix.xcelerate.interfaces.ISectionList;
import com.zalralix.xcelerate.interfaces.ISiteList;
import com.zalralix.xcelerate.interfaces.ITreeItems;
import com.zalralix.xcelerate.interfaces.ITreeTab;

import java.io.Serializable;

/**
 * Holds one tree tab's root settings plus its global items, roles, sites and sections, and copies
 * them to and from ICS variables using the same name suffixes in scatter and gather.
 */
public class TreeTab implements Serializable, ITreeTab {
	private static final long serialVersionUID = -5663195275529767143L;
    private String id              = null;        /* id of this tree tab */
    private String uid              = null;        /* unique team url id */
    private ITreeItems globalItems = new TreeItems(); /* globalitems */
    private String lineStyle       = null;        /* linestyle of root */
    private String title           = null;        /* root title value */
    private String actionURL       = null;        /* root action URL */
    private String globalPopupURL  = null;        /* root popup url */
    private int ordinal            = -1;          /* root ordinal value */
    private String toolTip         = null;        /* root tooltip value */
    private String paneType        = null;        /* pane type of the root element */
    private IRoleList roles        = new RoleList();   /* role ACLs for the entire tree. */
    private ISiteList sites        = new SiteList();   /* enabled sites */
    private String nodeOpenedPic   = null;        /* picture URL for an opened node */
    private String nodeClosedPic   = null;        /* picture URL for a closed node */
    private ISectionList sections  = new SectionList();/* Section info */ 

    /**
     * <p>Writes this object into ICS variables whose names start with the given namespace,
     * followed by its global items, roles, sites and sections.</p>
     * @param ics current ICS context
     * @param namespace namespace string to output this object to.
     */
	public void scatter (ICS ics, String namespace) {
        // Null strings are written as "" and getVar reads "" back as null, so null fields survive
        // a scatter/gather round trip.
        setVar(ics, namespace + "id", id); 
        setVar(ics, namespace + "linestyle", lineStyle); 
        setVar(ics, namespace + "title", title);
        setVar(ics, namespace + "actionurl", actionURL);
        setVar(ics, namespace + "globalpopurl", globalPopupURL);
        // Written as decimal text; the unset default goes out as "-1".
        setVar(ics, namespace + "ordinal", Integer.toString(ordinal));
        setVar(ics, namespace + "tooltip", toolTip);
        setVar(ics, namespace + "panetype", paneType);
        setVar(ics, namespace + "openedpic", nodeOpenedPic);
        setVar(ics, namespace + "closedpic", nodeClosedPic);
        setVar(ics, namespace + "uid", uid);
        // Global items get their own "globalitems" prefix, while roles, sites and sections write
        // under the bare namespace alongside the fields above.
        globalItems.scatter (ics, namespace + "globalitems");            
        roles.scatter (ics, namespace);
        sites.scatter (ics, namespace);         
        sections.scatter (ics, namespace);
	}
    
    /**
     * <p>Reads in this TreeTab object from the input variables in the NameSpace pattern.</p>
     * @param ics current ICS context
     * @param namespace1 nameSpace string to read from.
     */
    public void gather(ICS ics, String namespace1) {
        // Every string field is overwritten, and becomes null when its variable is missing or
        // empty.
        id = getVar(ics, namespace1 + "id");
        
        lineStyle = getVar(ics, namespace1 + "linestyle");
        title = getVar(ics, namespace1 + "title");
        actionURL = getVar(ics, namespace1 + "actionurl");
        globalPopupURL = getVar(ics, namespace1 + "globalpopurl");
        try {
            // Integer.parseInt throws NumberFormatException on null as well as on bad text, so an
            // absent variable also lands in the catch.
            String oDRStr = (getVar(ics, namespace1 + "ordinal"));
            ordinal = Integer.parseInt(oDRStr);
        } catch (Exception ignore) {
            // missing or invalid ordinal keeps the current value
        }
        toolTip = getVar(ics, namespace1 + "tooltip");
        paneType = getVar(ics, namespace1 + "panetype");
        nodeOpenedPic = getVar(ics, namespace1 + "openedpic");
        nodeClosedPic = getVar(ics, namespace1 + "closedpic");
        uid = getVar(ics, namespace1 + "uid");
        
        globalItems.gather(ics, namespace1 + "globalitems");
        roles.gather(ics, namespace1);
        sites.gather(ics, namespace1);
        sections.gather(ics, namespace1);
    }

	/**
	 * Empty string stands in for null, because the value is always set.
	 */
	private static void setVar(ICS ics, String varName, String varValue) {
		if (varValue == null)
			ics.SetVar (varName, "");
		else
			ics.SetVar(varName, varValue);
	}

	/**
	 * Missing and empty variables are both returned as null.
	 */
	private static String getVar(ICS ics, String varName) {
		String x = ics.GetVar (varName);
		if (x != null && x.length() != 0) {
			return x;
		}
		return null;    
	}         

	public String getID() {
		return id;
	}

	public void setID(String id) {
		this.id = id;
	}

	public String getUid() {
		return uid;
	}
    
	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setTitle (String title) {
        this.title = title;
    }
    public String getTitle () { 
        return title; 
    }

	/**
	 * Kept by reference, not copied; scatter and gather call it directly, so it must not be null.
	 */
	public void setGlobalItems (ITreeItems globalItems) {
        this.globalItems = globalItems;
    }
    public ITreeItems getGlobalItems ( ) { 
        return this.globalItems; 
    }

    public void setLineStyle (String style) {
        lineStyle = style;
    }
    public String getLineStyle ( ) { 
        return lineStyle; 
    }

	/**
	 * Kept by reference; must not be null, since scatter and gather call it.
	 */
	public void setRoles (IRoleList obj) {
        this.roles = obj;
    }
    public IRoleList getRoles ( ) { 
        return roles;
    }

	/**
	 * Kept by reference; must not be null, since scatter and gather call it.
	 */
	public void setSites (ISiteList list) {
        this.sites = list;
    }
    public ISiteList getSites ( ) { 
        return sites; 
    }
    
    public void setGlobalActionURL (String actionURL) {
        this.actionURL = actionURL;
    }
    public String getGlobalActionURL ( ) { 
    	return this.actionURL; 
    }
    
    public void setGlobalPopupURL (String popupURL) {
        globalPopupURL = popupURL;
    }
    public String getGlobalPopupURL ( ) { 
        return this.globalPopupURL; 
    }
    
    public void setTooltip (String tooltip) {
        toolTip = tooltip;
    }
    public String getTooltip ( ) { 
        return this.toolTip; 
    }
    
    public void setPaneType (String panetype) {
        paneType = panetype;
    }
    public String getPaneType ( ) { 
        return this.paneType; 
    }
    
    public int getOrdinal ( ) {
        return this.ordinal;
    }
    /**
     * -1 is the value before any set or successful gather.
     */
    public void setOrdinal (int ordinal) {
        this.ordinal = ordinal;
    }
    
    public String getNodeOpenedPicURL ( ) { 
        return this.nodeOpenedPic; 
    }
    public void setNodeOpenedPicURL (String url) {
        nodeOpenedPic = url;
    }
    
    public String getNodeClosedPicURL ( ) { 
        return this.nodeClosedPic; 
    }
    public void setNodeClosedPicURL (String url) {
        nodeClosedPic = url;
    }
    
    public ISectionList getSections() {
    	return sections;
    }

	/**
	 * Kept by reference; must not be null, since scatter and gather call it.
	 */
	public void setSections(ISectionList sections) {
		this.sections = sections;
	}
    
}
