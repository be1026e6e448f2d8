package com.zalralix.xcelerate.interfaces;

import COM.FutureTense.Interfaces.IList;

import com.zalralix.basic.interfaces.AssetException;

/**
 * ITreeTab manager class.  
 * Loads, saves, orders and filters tree tabs.
 */
public interface ITreeTabManager extends IComplexObjectTable
{
    /**
     * create an instance of this class 
     * 
     * @param ownerColumn column of tree objects we are managing 
     * 
     */
    public void install(String ownerColumn) throws AssetException;

    /**
     * remove this table
     */
    public void deinstall() throws AssetException;

    /**
     * create and return an instance of a tab externally
     *
     * @return ITreeTab 
     */
    public ITreeTab create();
   
    /**
     * load a tab from the database
     *
     * @param id id string of tab
     * @return ITreeTab or null
     */
    public ITreeTab loadID(String id) throws AssetException;

    /**
     * load a tab from the database by name
     *
     * @param name name of tab
     * @return ITreeTab
     */
    public ITreeTab loadName(String name) throws AssetException;

    /** 
     * save tab to the database
     * @param tab ITreeTab
     */
    public void save(ITreeTab tab) throws AssetException;  

    /**
     * remove the tab from the database
     *
     * @param id id string of tab
     */
    public void delete(String id) throws AssetException;
   
    /**
     * move up a tab - make the ordinal go down
     * 
     * @param id id
     */
    public void moveUp(String id) throws AssetException;

    /**
     * move down a tab - make the ordinal go up
     * 
     * @param id id
     */
    public void moveDown(String id) throws AssetException;

    /**
     * get all the tabs
     * @return ITreeTab[]
     */
    public ITreeTab[] getAll() throws AssetException;

    /** 
     * get the tab objects based on the order
     *
     * @param pos order
     * @return ITreeTab[] or null
     * @throw AssetException
     */
    public ITreeTab[] getOrderedMatching(Long pos) throws AssetException;

    /**
     * get the tab rows based on the order
     *
     * @param pos order
     * @return IList
     */
    public IList getOrderedTabs(Long pos) throws AssetException;

    /**
     * get all of the tabs.  request amount of information depends on
     * what information we will need to return
     *
     * @param site of user
     * @param pos the order to retrieve - we only need this if 'all'
     * @return IList
     * @exception AssetException
     */
    public IList getAllOrderedTabs(String site, Long pos) throws AssetException;

    /**
     * get the Ordered Items for a tabid
     *
     * @return IList 
     */
    public IList getOrderedItems(String tabid) throws AssetException;

    /**
     * get the sections table rows for the tab
     *
     * @return IList 
     */
    public IList getOrderedSections(String tabid, Long pos) throws AssetException;

    /**
     * get all the TreeTab objects for a particular site
     * or those tabs with no site column specified.  we will probably only do
     * this if one site is selected.
     *
     * @param site the id of the site
     */
    public ITreeTab[] getAllForSite(Long site) throws AssetException;

    /**
     * get the tabs filtered by site and role
     *
     * @param site site
     * @param role role
     * @return IList
     */
    public IList getAllFilteredTabs(String site, Long role) throws AssetException;
}
