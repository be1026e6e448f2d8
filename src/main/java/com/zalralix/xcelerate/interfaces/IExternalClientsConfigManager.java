/*
 * Installs, deinstalls and maintains IExternalClientsConfigItem records. Items can be created,
 * loaded by id or by asset type, property, subtype and action, and saved. They can be deleted by
 * id or by owning client id. The remaining methods query items as lists or as an array for one
 * client.
 */
package com.zalralix.xcelerate.interfaces;

import COM.FutureTense.Interfaces.IList;

import com.zalralix.basic.interfaces.AssetException;

public interface IExternalClientsConfigManager
{
    public void install(String dependentManager) throws AssetException;

    public void deinstall() throws AssetException;

    public IExternalClientsConfigItem create();

    public IExternalClientsConfigItem  loadId(String Id) throws AssetException;
    /**
     * The arguments here come in the order assettype, property, subtype, action, while the first
     * getItemList overload takes subType before property.
     */
    public IExternalClientsConfigItem  loadFromFields(String assettype, 
                                                      String property, 
                                                      String subtype,
                                                      String action) throws AssetException;

    public void save(IExternalClientsConfigItem m) throws AssetException;

    public void delete(String Id) throws AssetException;

    public void deleteOwner(String clientId) throws AssetException;

    public IList getItemList(String assetType, String subType, String property, String action) throws AssetException;
    public IList getItemList(String clientId, String assetTypeFilter, String property, String action, String orderby, String direction) throws AssetException;

    public IExternalClientsConfigItem[] getItems(String clientId) throws AssetException;
}
