package com.zalralix.xcelerate.interfaces;

// contains data for one published subasset
public interface IPublishSubAsset
{
    // *****************************************************************
    // get methods
    public String getAssetType();

    public Long getAssetID();

    /**
     * An Integer object, so it can hold null as well as a number.
     */
    public Integer getAssetVersion();

    public String getAssetDate();
}
