/*
 * Declares two string lookups, each of which may throw AssetException.
 */
package com.zalralix.xcelerate.interfaces;

import com.zalralix.basic.interfaces.AssetException;

public interface ISiteEntryAssetManager
{
    public String getPageName(String s) throws AssetException;

    /**
     * Takes a page name and returns the matching site entry name.
     */
    public String getSiteEntryNameFromPageName(String s) throws AssetException;
}
