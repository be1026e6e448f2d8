package com.zalralix.xcelerate.interfaces;

import COM.FutureTense.Interfaces.ICS;

/**
 * ITypeList represents a list of asset types and the "all" case
 *
 */
public interface ITypeList
{
    /**
     * tags
     */
    public final static String TYPES = "types";
    /**
     * Marker for the all-types case that setAll sets and isAll reports, as distinct from listing
     * types one by one. The underscores set it apart from ordinary asset type names.
     */
    public final static String ALL   = "_ALL_";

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
     * get all asset types 
     *
     * @return all asset types as a String array
     */
    public String[] getAllAssetTypes();

    /**
     * add an asset type 
     *
     * @param assetType asset type
     */
    public void addAssetType(String assetType);

    /**
     * add an array of asset types 
     *
     * @param assetTypes array of asset types
     */
    public void addAssetTypes(String[] assetTypes);

    /**
     * delete an asset type
     *
     * @param assetType asset type
     */
    public void deleteAssetType(String assetType);

    /**
     * clear all types
     */
    public void clearAssetTypes();

    /**
     * set all asset types
     *
     */
    public void setAll();

    /**
     * is all asset types
     *
     * @return true if all asset types
     */
    public boolean isAll();

    /**
     * does this type list have an asset type
     *
     * @param assetType asset type
     * @return true if it does
     */
    public boolean hasType(String assetType);

    /**
     * get the number of asset types
     *
     * @return the number of asset types
     */
    public int getNumTypes();
}
