package com.zalralix.xcelerate.interfaces;

import com.zalralix.basic.interfaces.AssetException;

import java.util.Map;

/**
 * Manages an activelist.
 */
public interface IActiveList {

    /**
     * Assign to a table with this variable name.
     */
    void install(String table) throws AssetException;

    /**
     * Remove the table in the db and drop the connection.
     */
    void deinstall() throws AssetException;

    /**
     * Returns a new item; it is not persisted until passed to save.
     */
    IActiveItem create();

    IActiveItem loadID(String id) throws AssetException;

    IActiveItem find(String userID, String assetType, Long assetID) throws AssetException;

    void save(IActiveItem item) throws AssetException;

    void delete(String id) throws AssetException;

    /**
     * The two getUserList overloads take radix in different positions: after state here, before
     * states below.
     */
    IActiveItem[] getUserList(String userID, String state, String radix) throws AssetException;

    /**
     * Several states at once; note radix is now second.
     */
    IActiveItem[] getUserList(String userID, String radix, String[] states) throws AssetException;

    /**
     * Delete an asset, disregard who user is.
     */
    void deleteAsset(String type, Long assetID) throws AssetException;

    /**
     * Removes the given assets, filtered by state.
     */
    void deleteAssets(String state, Map assets) throws AssetException;

    /**
     * Delete an asset from a user space, but maybe not
     * older versions by other users.
     */
    void deleteUserAsset(String userID, Long assetID) throws AssetException;
}
