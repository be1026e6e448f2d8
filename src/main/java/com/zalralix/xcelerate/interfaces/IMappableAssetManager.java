package com.zalralix.xcelerate.interfaces;

import com.zalralix.basic.interfaces.AssetException;

/**
 * lookupKey maps in one direction only: from an internal asset id to an id in an external system,
 * qualified by namespace and property.
 */
public interface IMappableAssetManager 
{
    /**
    * This method will return an mapped ID given an asset, namespace and property.
    * The purpose is to map a Xcelerate id to an id in another MDM system.
    *
    * @param assetid The Xcelerate id of the asset.
    * @param assettype The asset type that the id to be mapped represents.
    * @param namespace The namespace of the external system
    * @param property An additional identifier in case there are multiple levels/types of assets in the asset system
    * @return The mapped id
    */
    public String lookupKey(Long assetid, String assettype, String namespace, String property) throws AssetException;


}
