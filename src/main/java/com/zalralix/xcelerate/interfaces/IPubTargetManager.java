package com.zalralix.xcelerate.interfaces;

import com.zalralix.basic.interfaces.AssetException;

// interface class for a CS-PubTargets
public interface IPubTargetManager
{
    // *****************************************************************
    // general
    public void install(String adminGrantTo) throws AssetException;

    /**
     * Unlike install, upgrade takes no grant argument.
     */
    public void upgrade() throws AssetException;

    public void deinstall() throws AssetException;

    /**
     * Returns an IPubTarget of its own; save is the method that writes a target to the database.
     */
    public IPubTarget create();

    // *****************************************************************

    // gets an item from the database
    public IPubTarget loadID(String id) throws AssetException;

    /**
     * Same result as loadID, but keyed by the target name; both report failure through
     * AssetException.
     */
    public IPubTarget loadName(String name) throws AssetException;

    // saves an item to the database
    public void save(IPubTarget newvar) throws AssetException;

    // deletes an item from the database
    public void delete(String id) throws AssetException;
    
    /**
     * Takes the target ID rather than a loaded IPubTarget, so editing can be checked before
     * loading.
     */
    public boolean canEdit(String pubTargetID) throws AssetException;

    // Install default sites for an asset type
    public void installsites(String assettype) throws AssetException;

    // names can be one just one name like: name
    // or multiple names like: "all" "exactname"
    // or null for any names
    // assettypes can be one just one assettype like: assettype
    // or multiple assettypes like: "all" "Page" "Tag"
    // or null for default assettype
    public IPubTarget[] findMatching(String names, String assettypes) throws AssetException;
   
    
    // Variant that can restrict the result to visible items and respect
    // default asset types.
    public IPubTarget[] findMatching (
    	String names, 
    	String assettypes,
    	boolean visibleOnly,
    	boolean respectDefaultType) throws AssetException;
}
