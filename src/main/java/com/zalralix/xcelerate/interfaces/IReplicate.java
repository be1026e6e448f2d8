package com.zalralix.xcelerate.interfaces;

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.basic.interfaces.AssetException;

/**
 * One replication of a source publication into a new one, with the asset type and asset mappings
 * used to derive new IDs and names.
 */
public interface IReplicate
{
    // ****************************************************
    // general
    public String getID();
    /**
     * This ID belongs to the replicate record; loadID and delete in IReplicateManager take a
     * publication ID instead.
     */
    public void setID(String id);
        
        // ****************************************************
        // publication accessors
    
        // Note: Once you create a replicate object with the create() method, you cannot
        // change these four.  You must create a new replicate object.
    public void setSrcPubId(String srcPubId);
    public String getSrcPubId();
    /**
     * Per IReplicateManager.create, the new publication must differ from the source and share its
     * site.
     */
    public void setNewPubId(String newPubId);
    public String getNewPubId();
    
    // Note: Prefixes are updated and saved when a replicate with a new prefix is found. 
    public void setSrcPrefix(String srcPrefix);
    public String getSrcPrefix();
    public void setNewPrefix(String newPrefix);
    public String getNewPrefix();
    
    public void setSrcPubName(String srcPubName);
    public String getSrcPubName();
    public void setNewPubName(String newPubName);
    public String getNewPubName();
    
    public void setCreatedBy(String createdBy);    
    public String getCreatedBy();
    /**
     * The created date is stored as a String and is not parsed here.
     */
    public void setCreatedDate(String createdDate);
    public String getCreatedDate();

    // ****************************************************
    // asset type accessors
    //
    // Note: Once you have loaded or created the replicate object, 
    // dont change the asset types unless you know what you are doing.
    
    public void setAssetTypes(IList types) throws AssetException;
    /**
     * Returns the same IList shape that setAssetTypes accepts.
     */
    public IList getAssetTypes();
    public String getNewAssetType(String srcAssetType); // returns null if subtype has been excluded
    
        // Returns the name length of the base asset type (or -1 if not found)
    public int getAssetTypeNameLength(String assetType);
    
    /**
     * Sets the value that getAssetTypeNameLength reports for this type.
     */
    public void setAssetTypeNameLength(String assetType, int length);
    
        // ****************************************************
        // asset accessors
    
    // Note: Once you have loaded or created the replicate object, 
    // dont change the included assets unless you know what you are doing.
    
    public void setAssets(IList assets, String assetType) throws AssetException;
    /**
     * Replaces every asset at once from an array. The IList overload works on one asset type and
     * may throw.
     */
    public void setAssets(IReplicatedAsset[] assets);
    public String[] getAssetsSrcAssetTypes();
    /**
     * Covers all asset types; the overload narrows the result to one.
     */
    public IReplicatedAsset[] getAssets();
    public IReplicatedAsset[] getAssets(String assetType);
    
    /**
     * Looks an asset up by type and ID together.
     */
    public IReplicatedAsset getAsset(String assetType, String id);

    public String getNewAssetId(String id); 
    public String getNewAssetId(String assetType, String id); 
    /**
     * Argument order is id, then assetType, which is the reverse of getNewAssetId(assetType, id).
     * Both are Strings, so swapping them still compiles.
     */
    public String getNewAssetName(String id, String assetType);
    
    public String getSrcAssetType(String newAssetType); // returns null for unknown new asset type
    // Special method to get the src asset type associated with a new asset type parameter
    public String getSrcAssetTypeForNewAssetType(String newAssetType);

    // Returns a new name of an asset which could have been derived from ANY source asset type
    // Generally, this is used only to verify that a name can be created for a new asset before trying to create it
    public String getNewAssetNameUsingName(String srcName, String assetType);
    // Returns the name associated with a new asset type parameter that could have
    // been derived from ANY source asset type
    public String getNewAssetNameForNewAssetType(String newAssetName, String newAssetType);

    /**
     * Unlike the name getters above it, this one can throw AssetException.
     */
    public String getNewTName(String srcTName, String srcAssetType) throws AssetException;

    /**
     * Needs the ICS context, unlike the asset name mappings above.
     */
    public String getNewSiteCatalogPageName(ICS ics, String srcCallerName, String pagename) throws AssetException;

    // Used when name of asset is not known and is actually stored only in the TName
    public String getNewSiteCatalogPageNameAssumingTemplate(ICS ics, String srcPageName) throws AssetException;
    // Used when name of asset is not known because the caller is a siteentry
    public String getNewSiteCatalogPageNameAssumingSiteEntry(ICS ics, String srcPageName) throws AssetException;
    
    /**
     * These checks report a problem by throwing AssetException, not by returning a value.
     */
    public void checkLegalReferenceInSharedAsset(ICS ics, String assetType, String asset) throws AssetException;
    public void checkLegalAssetTypeInSharedAsset(ICS ics, String assetType) throws AssetException;
    public void checkNewAssetNameInSharedAsset(ICS ics, String name, String assetType) throws AssetException;
    /**
     * This overload also takes the source asset ID as a Long.
     */
    public void checkNewAssetNameInSharedAsset(ICS ics, Long srcId, String name, String assetType) throws AssetException;
}
