package com.zalralix.xcelerate.interfaces;

// contains a list of subassets that were published
public interface IPublishedAsset
{
    // *****************************************************************
    // get methods

    public IPublishKey getKey();

    /**
     * Pairs a publish key with the sub-assets published under it.
     */
    public IPublishSubAssets getSubAssets();
}
