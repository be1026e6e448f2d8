package com.zalralix.xcelerate.interfaces;

import COM.FutureTense.Interfaces.IList;

/**
 * Manages start menu items and their links to workflow processes and participants.
 * getMatchingItems and getMatchingStartItems take the same arguments but return an item array and
 * an IList respectively.
 */
public interface IStartMenu extends com.zalralix.xcelerate.interfaces.IComplexObjectTable
{
    /**
     * Install physical (and design) tables for new object/feature
     */
    public void install(String adminGrantTo) throws com.zalralix.basic.interfaces.AssetException;

    /**
     * Uninstall tables, flex attributes, etc. for the object being uninstalled
     */
    public void deinstall() throws com.zalralix.basic.interfaces.AssetException;


    /**
     * Creates a start menu item
     */
    public com.zalralix.xcelerate.interfaces.IStartMenuItem createMenuItem();


    /**
     * Gets a start menu item by ID
     */
    public com.zalralix.xcelerate.interfaces.IStartMenuItem getMenuItem(
        String ID)
        throws com.zalralix.basic.interfaces.AssetException;


    /**
     * Gets a start menu item by name and asset type
     */
    public com.zalralix.xcelerate.interfaces.IStartMenuItem getMenuItemName(
        String name,
        String assettype)
        throws com.zalralix.basic.interfaces.AssetException;


    // names can be one just one name like: name
    // or multiple names like: "all" "exactname"
    // or null for any names
    // assettypes can be one just one assettype like: assettype
    // or multiple assettypes like: "all" "asset1,asset2"
    // or null for any assettypes
    public com.zalralix.xcelerate.interfaces.IStartMenuItem[] getMatchingItems(
        String names,
        String assettypes,
        String site,
        String rolename,
        String[] roles,
        boolean hideall,
        boolean hidenoname,
        boolean requirerole)
        throws com.zalralix.basic.interfaces.AssetException;

    /**
     * Takes a full item; the delete methods take only an ID.
     */
    public void setMenuItem(com.zalralix.xcelerate.interfaces.IStartMenuItem item)
        throws com.zalralix.basic.interfaces.AssetException;


    /**
     * Deletes a start menu item by ID
     */
    public void deleteItem(String ID)
        throws com.zalralix.basic.interfaces.AssetException;


    /**
     * deletes a link between a start menu item and a workflow
     */
    public void deleteWorkflowProcess(String ID)
        throws com.zalralix.basic.interfaces.AssetException;


    /**
     * deletes a link between a start menu item and a workflow participant
     */
    public void deleteWorkflowParticipant(String ID)
        throws com.zalralix.basic.interfaces.AssetException;


    // asset type is 1 asset type, null for require to be null or "all.nameequal"
    public IList getMatchingStartItems(
        String names,
        String assettypes,
        String site,
        String rolename,
        String[] roles,
        boolean hideall,
        boolean hidenoname,
        boolean requirerole)
        throws com.zalralix.basic.interfaces.AssetException;

    // site is 1 site, null for any site, or "all.nameequal"
    public IList getMatchingAssetTypes(
        String names,
        String site,
        String[] roles,
        boolean hideall,
        boolean hidenoname,
        boolean requirerole)
        throws com.zalralix.basic.interfaces.AssetException;


    /**
     * This and the next two lookups take only a names filter, with no site or role arguments.
     */
    public IList getMatchingProcessChoices(
        String names)
        throws com.zalralix.basic.interfaces.AssetException;

    public IList getMatchingParticipantChoices(
        String names)
        throws com.zalralix.basic.interfaces.AssetException;

    public IList getMatchingArguments(
        String names)
        throws com.zalralix.basic.interfaces.AssetException;

    /**
     * Takes a single role String rather than the roles array that the matching methods use.
     */
    public IList getAllStartItems(
        String names, String assettypes, String site, String role)
        throws com.zalralix.basic.interfaces.AssetException;
}
