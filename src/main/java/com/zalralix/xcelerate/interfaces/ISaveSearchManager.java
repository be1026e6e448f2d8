package com.zalralix.xcelerate.interfaces;

import COM.FutureTense.Interfaces.IList;

import com.zalralix.basic.interfaces.AssetException;

/**
 * Interface class for a CS-SaveSearch 
 */

public interface ISaveSearchManager extends IComplexObjectTable
{
    /**
     * Install physical (and design) tables for new object/feature
     */
    public void install(String granttoUser /* null means only grant for self, not for others */) throws AssetException;

    /**
     * Uninstall tables, flex attributes, etc. for the object being uninstalled
     */
    public void deinstall() throws AssetException;

    /**
     * Create a new (inmemory) object
     */
    public ISaveSearch create();

    /**
     * Load from database a single instance of the object specified by an ID
     */
    public ISaveSearch loadID(String id)
        throws AssetException;

    /**
     * Load from database a single instance of the object specified by a Name
     */
    public ISaveSearch loadName(String name)
        throws AssetException;

    /**
     * Load from database a single instance of the object specified by a criteria name
     */
    public ISaveSearch loadCritName(String critname)
        throws AssetException;

    /**
     * Save into the database the modified (and possibly new) instance of the object
     */
    public void save(ISaveSearch newobject) throws AssetException;

    /**
     * Delete from the database an instance of the object specified by an ID
     */
    public void delete(String cancelID) throws AssetException;

    /**
     * Load saved criteria from database for the given asset types and site which belong to
     * the user with the given username. The name can be null if all criteria are needed.
     * @param assetTypes the asset types of the criteria to find
     * @param siteids the site to which the criteria is available
     * @param name the name of the criteria to be found, null if all
     * @param username the user to which the criteria belongs
     */
    public IList getCriteria(String assetTypes, Long siteids, String name, String username)
            throws AssetException;

    /**
     * Load all saved criteria from database which are available to the given user
     * @param userId the user to which the criteria belongs
     */
    public IList getAll(Long userId) throws AssetException;

    // *****************************************************************
    // get methods
    /**
     * save search items for this combination and given assetType
     * @param assettype restricting condition 
     * @param userId restricting condition (can be null)
     * @return an array of XSaveSearch items
     */
    public ISaveSearch[] getAllSaveSearch(String assettype, Long userId)
        throws AssetException;

    /**
     * save search items for this combination
     * @param userId restricting condition 
     * @return an array of XSaveSearch items
     */
    public ISaveSearch[] getAllSaveSearch(Long userId)
        throws AssetException;
        

    /**
     * Acts on a whole asset type rather than one search ID, unlike delete.
     */
    public void deleteAssetType(String assettype)
        throws AssetException;

}
