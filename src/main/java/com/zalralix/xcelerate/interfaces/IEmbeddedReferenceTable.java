package com.zalralix.xcelerate.interfaces;

import COM.FutureTense.Interfaces.IList;

import com.zalralix.basic.interfaces.AssetException;

import java.util.Map;

/**
 * Lookups run in two directions. hasReferences and getReferences start from the asset that holds
 * references, while isAssetReferenced and getReferencedBy start from the asset being referenced.
 * deleteAssets takes its batch as a Map from asset id to asset type. setReferences has two forms:
 * one for a single asset given by type and id, and a batch form. In the batch form, assetIDs and
 * CSIDs are flat arrays, while substitutions and flags are two-dimensional.
 */
public interface IEmbeddedReferenceTable 
{
    /**
    * This method installed the EmbeddedReferenceTable infrastructure expected by the
    * EmbeddedReferenceTable class.  It adds the items needed to SystemList, creates the
    * EmbeddedReference table and the EmbeddedReferenceIndex table.
    */
    public void install() throws AssetException;

    /**
    * This method removes from SystemList the instance needed for the EmbeddedReferences.  It
    * also drops the table
    */
    public void deinstall() throws AssetException;

    /**
    * Returns a boolean flag indicating whether or not an asset manager has 
    * created any embedded references for a given asset
    *
    * @param assettype the type of the asset to look for
    * @param assetid the id of the asset to look for
    * @return true if any references exist for this asset, false if none exist
    */
    public boolean hasReferences(String assettype, String assetid)
                    throws AssetException;

    /**
    * Returns a boolean flag indicating whether or not an asset is 
    * referenced by any asset types which implement the searchable embedded reference
    * list for this asset
    *
    * @param assettype the type of the asset to look for
    * @param assetid the id of the asset to look for
    * @return true if any references exist for this asset, false if none exist
    */
    public boolean isAssetReferenced(String assettype, String assetid)
                    throws AssetException;

    /**
    * Returns a list of all of the references belonging to the asset in the form
    * of Other<TD>cs1</TD><TD>cs2
    *
    * @param assettype the type of the asset to look for
    * @param assetid the id of the asset to look for
    * @return the list of references
    */
    public IList getReferences(String assettype, String assetid) throws AssetException;


    /**
    * Returns a list of other assets who reference this asset in the form
    * of <TD>Other</TD><TD>tid</TD>
    *
    * @param assettype the type of the asset to look for
    * @param assetid the id of the asset to look for
    * @return the list of references
    */
    public IList getReferencedBy(String assettype, String assetid) throws AssetException;


    /**
    * Deletes all asset references that have the given asset as an asset that it references
    *
    * @param assetid the id of the asset to look for
    */
    public void deleteAsset(String assetid) throws AssetException;

    /**
    * Deletes all asset references that have the given assets as assets that they reference
    * in a single pass.
    *
    * @param assetIDsToDelete a map of the assets to delete, in the form {assetid} => assettype
    */
     public void deleteAssets(Map assetIDsToDelete) throws AssetException;


    /**
    * Indicate what assets this asset uses.
    */
    public void setReferences(String assetType, String assetID, String[] CSIDs, String[] substitutions
) throws AssetException;


    /**
    * Indicate what assets this asset uses.
    */
    public void setReferences(String[] assetIDs, String[] CSIDs, String[][] substitutions, String[][] flags
) throws AssetException;

}
