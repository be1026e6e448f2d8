package com.zalralix.xcelerate.interfaces;

import COM.FutureTense.Interfaces.IList;

import com.zalralix.basic.interfaces.AssetException;

/**
 * Extends IComplexObjectTable, so these rows take part in saving and loading an asset's mirror
 * queue. An item is found either by id or by the triple of asset type, client app and publication
 * id. The enabled and disabled asset type lists are per client and publication. getAll works per
 * publication and getAllForAssetType per asset type.
 */
public interface IExternalClientsManager extends IComplexObjectTable 
{
    /**
    * Installs the manager
    *
    * @param dependentManager the name of the dependent manager of this object
    */
    public void install(String dependentManager) throws AssetException;

    /**
    * Deinstalls the manager
    */
    public void deinstall() throws AssetException;

    /**
    * Creates a new blank item
    *
    * @return the new item
    */
    public IExternalClientsItem create();

    /**
    * Loads an item from an id
    *
    * @param id the id of the item
    * @return the loaded item
    */
    public IExternalClientsItem loadID(String id) throws AssetException;

    /**
    * Loads an item from cross references
    *
    * @param assettype the assettype to load
    * @param clientapp the clientapp to load
    * @param pubid the id of the publication to load
    * @return the loaded item
    */
    public IExternalClientsItem loadFromFields(String assettype, String clientapp, String pubid ) throws AssetException;

    /**
    * Saves an item
    *
    * @param item the item to save
    */
    public void save(IExternalClientsItem item) throws AssetException;

    /**
    * Deletes an item from an id
    *
    * @param id the id to delete
    */
    public void delete(String id) throws AssetException;


    /**
    * Gets a list of the enabled asset types for a particular client
    *
    * @param clientapp the name of the client to select for
    * @param pubid the id of the publication to select for
    *
    * @return the enabled assettypes for this client
    */
    public IList getEnabledAssetTypesForAClient(String clientapp, String pubid) throws AssetException;


    /**
    * Gets a list of the disabled asset types for a particular client
    *
    * @param clientapp the name of the client to select for
    * @param pubid the id of the publication to select for
    * @return the disabled asset types for this client
    */
    public IList getDisabledAssetTypesForAClient(String clientapp, String pubid) throws AssetException;

    /**
    * Gets a list of all of the external client combinations
    *
    * @param pubid the id of the publication to select for
    *
    * @return the citeria for the clients publications and asset types
    */
    public IList getAll(String pubid) throws AssetException;

    
    /**
    * Gets a list of all of the external clients for a particular knows assettype
    * @param assettype the asset type to select for
    *
    * @return the citeria for the clients publications and asset types
    */
    public IList getAllForAssetType(String assettype) throws AssetException;


}
