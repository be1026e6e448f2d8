/*
 * Declares a collection of published assets, added one at a time, then enumerated or counted.
 */
package com.zalralix.xcelerate.interfaces;

import java.util.Enumeration;

public interface IPublishedAssets
{
    // *****************************************************************
    // general

    public void addAsset(IPublishedAsset asset);

    public Enumeration getAssets();

    public int getAssetCount();
}
