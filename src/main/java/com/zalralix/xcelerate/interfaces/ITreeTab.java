package com.zalralix.xcelerate.interfaces;

import COM.FutureTense.Interfaces.ICS;

/**
 * Represents a tab for a tree pane
 * 
 * determines wether the tree pane is visible on this tab
 * it will appear if you havent specified the roles or if you have and
 * this session user is in that list.
 */
public interface ITreeTab
{ 
    /**
     * tags
     */
    public static final String ID              = "id";
    /**
     * Tag names for a tab's fields. Each tag string is what must match across code, and several
     * differ from their constant names.
     */
    public static final String UID             = "uid";
    public static final String GLOBALITEMS     = "globalitems";
    public static final String LINESTYLE       = "linestyle";
    public static final String TITLE           = "title";
    /**
     * Tag for the URL held by get/setGlobalActionURL, despite the shorter name.
     */
    public static final String ACTIONURL       = "actionurl";
    /**
     * The string differs from the constant name. Refer to GLOBALPOPUPURL rather than typing the
     * literal, which is easy to misspell.
     */
    public static final String GLOBALPOPUPURL  = "globalpopurl";
    /**
     * Ordinal orders the tabs. Per ITreeTabManager, moveUp lowers it and moveDown raises it.
     */
    public static final String ORDINAL         = "ordinal";
    public static final String TOOLTIP         = "tooltip";
    public static final String PANETYPE        = "panetype";
    /**
     * Roles decide visibility. A tab with no roles shows to everyone, and otherwise only to users
     * in the list.
     */
    public static final String ROLES           = "roles";
    /**
     * Tag for the ISiteList held by get/setSites.
     */
    public static final String SITES           = "sites";
    /**
     * The strings for the node pictures drop the node prefix of the accessors
     * get/setNodeOpenedPicURL and get/setNodeClosedPicURL.
     */
    public static final String NODEOPENEDPIC   = "openedpic";
    public static final String NODECLOSEDPIC   = "closedpic";
    /**
     * Tag for the ISectionList held by get/setSections.
     */
    public static final String SECTIONS        = "sections";

    /**
     * initialize from ics
     *
     * @param ics IC
     * @param prefix prefix
     */
    public void scatter(ICS ics, String prefix);

    /**
     * put into ics
     *
     * @param ics IC
     * @param prefix prefix
     */
    public void gather(ICS ics, String prefix);

    /**
     * set the id
     *
     * @param id id
     */
    public void setID(String id);

    /**
     * get the id
     *
     * @return id
     */
    public String getID();

    /**
     * get the uid
     *
     * @return uid as String
     */
    public String getUid();

    /**
     * set the uid
     *
     * @param uid uid
     */
    public void setUid(String uid);

    /**
     * set the title
     *
     * @param title title
     */
    public void setTitle(String title);

    /**
     * get the title
     *
     * @return title
     */
    public String getTitle();

    /**
     * set the items
     *
     * @param globalItems items
     */
    public void setGlobalItems(ITreeItems globalItems);

    /**
     * get the items
     *
     * @return items
     */
    public ITreeItems getGlobalItems();

    /**
     * set the lineStyle
     *
     * @param lineStyle lineStyle
     */
    public void setLineStyle(String lineStyle);

    /**
     * get the lineStyle
     *
     * @return lineStyle lineStyle
     */
    public String getLineStyle();

    /**
     * set the roles
     *
     * @param roles roles
     */
    public void setRoles(IRoleList roles);

    /**
     * get the roles
     *
     * @return roles
     */
    public IRoleList getRoles();

    /**
     * set the sites
     *
     * @param sites sites
     */
    public void setSites(ISiteList sites);

    /**
     * get the sites
     *
     * @return sites
     */
    public ISiteList getSites();

    /**
     * set the globalActionURL
     *
     * @param globalActionURL url
     */
    public void setGlobalActionURL(String globalActionURL);

    /**
     * get the globalActionURL
     *
     * @return globalActionURL url
     */
    public String getGlobalActionURL();

    /**
     * set the globalPopupURL
     *
     * @param globalPopupURL url
     */
    public void setGlobalPopupURL(String globalPopupURL);

    /**
     * get the globalPopupURL
     *
     * @return globalPopupURL url
     */
    public String getGlobalPopupURL();

    /**
     * set the tooltip
     *
     * @param tooltip tooltip
     */
    public void setTooltip(String tooltip);

    /**
     * get the tooltip
     *
     * @return tooltip
     */
    public String getTooltip();

    /**
     * set the paneType
     *
     * @param paneType pane type
     */
    public void setPaneType(String paneType);

    /**
     * get the paneType
     *
     * @return paneType pane type
     */
    public String getPaneType();

    /**
     * set the ordinal
     *
     * @param ordinal ordinal
     */
    public void setOrdinal(int ordinal);

    /**
     * get the ordinal
     *
     * @return ordinal
     */
    public int getOrdinal();

    /**
     * get the NodeOpenedPicURL
     *
     * @return NodeOpenedPicURL url
     */
    public String getNodeOpenedPicURL();

    /**
     * set the NodeOpenedPicURL
     *
     * @param NodeIconURL url
     */
    public void setNodeOpenedPicURL(String NodeIconURL);

    /**
     * get the NodeClosedPicURL
     *
     * @return NodeClosedPicURL 
     */
    public String getNodeClosedPicURL();

    /**
     * set the NodeClosedPicURL
     *
     * @param url NodeClosedPicURL
     */
    public void setNodeClosedPicURL(String url);

    /**
     * get the sections
     *
     * @return sections
     */
    public ISectionList getSections();

    /**
     * set the sections
     *
     * @param sections sections
     */
    public void setSections(ISectionList sections);
}
