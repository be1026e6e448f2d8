package com.zalralix.xcelerate.interfaces;

import COM.FutureTense.Interfaces.IList;

import com.zalralix.basic.interfaces.AssetException;

import java.util.Map;

/**
 * Records which list implicitly checked out which assets. isCheckedOut returns the list id, or
 * null when the asset was not implicitly checked out, so callers test for null. clearCheckout
 * covers the case where no list is at hand. clearCheckouts takes a Map of asset ids for one asset
 * type. removeLoggedInfoOnUnTrack removes everything logged for a list once that list is
 * untracked.
 */
public interface IImplicitCheckoutManager
{

    /**
    * This method does the installation so that the Manager can properly function.
    */
    public void install() throws AssetException;
    /**
    * This method deinstalls the parts of the asset infrastructure created by this manager
    */
    public void deinstall() throws AssetException;
    
    /**
     * logs in the table the list ID the asset ID and the asset type
     * @param list ID
     * @param asset ID
     * @param asset type
    */
    public void logImplicitCheckout(String listID, Long List, String keepParams) throws AssetException;
    
    /**
     * logs in the table the list ID the asset ID 
     * @param list ID
     * @param asset ID
    */
    public void logImplicitCheckout(String listID, Long List, String keepParams, String multiCheckout) throws AssetException;

    /**
     * Determines if a particular asset was checked out via an implicit checkout
     * @param assetType the type of the asset to check for
     * @param assetID the id of the asset to check for 
     * @return the id of the list for which the asset was implicitly checked out
     * null, if no implicit checkout
     */
    public String isCheckedOut(String assetType, Long assetID) throws AssetException;
    
    /**
     * Clears an implicit checkout when you don't have a list.
     * @param assetType the type of the asset to clear the checkout for
     * @param assetID the id of the asset to clear 
     */
    public void clearCheckout(String assetType, Long assetID) throws AssetException;

    /**
     * clears a list of implicit checkouts
     * @param assetType the type of the asset to clear the checkout for
     * @param assetIDs the ids of the asset to clear 
     */
    public void clearCheckouts(String assetType, Map assetIDs) throws AssetException;

    /**
     * Finds all of the assets that were implicitly checked out by this list
     * The results are returned in an IList in the form
     * assetids - a comma seperated list of assetids that were implicityly checked out by this list.
     */
    public IList getAssets(String listID) throws AssetException;


    /**
    * Removes the implicit checkout information for any implicitly checked out elements.  This
    * method should be called when the list is "untracked" so that we remove any previously logged
    * information on any coordination of data between lists
    *
    * @param listID the listID which we are to remove any logged information.
    */
    public void removeLoggedInfoOnUnTrack(String listID) throws AssetException;


}
