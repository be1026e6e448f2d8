package com.zalralix.xcelerate.interfaces;

import COM.FutureTense.Interfaces.IList;

/**
 * Keys are addressed by asset id plus asset type. getKeyType and getKeyValue read back what setKey
 * stored for that pair. getAllKeys lists every stored key, and clearKeys drops them all.
 */
public interface IMappableAssetInstance
{

   /** 
    * The purpose of giving assets the ability to add keys is so that classes which publish 
    * data to external systems can add their own keys as they read in data events in the system.
    *
    * @param assetid  the object ID which this key translates for
    * @param assetType the type of the asset which the key goes to
    * @param keyType the name of the key type, such as pageid, embeddedcontentid etc.
    * @param keyValue the value of the key
    */
    public void setKey(Long assetid, String assetType, String keyType, String keyValue);

   /** 
    * The purpose of giving assets the ability to add keys is so that classes which publish 
    * data to external systems can add their own keys as they read in data events in the system.
    *
    */
    public String getKeyType(Long assetid, String assetType);

   /** 
    * The purpose of giving assets the ability to add keys is so that classes which publish 
    * data to external systems can add their own keys as they read in data events in the system.
    *
    */
    public String getKeyValue(Long assetid, String assetType);

    /**
     * Removes all previously added keys
     */
    public void clearKeys();

    /**
     * Returns all the keys stored with this asset.
     */
    public IList getAllKeys();


}
