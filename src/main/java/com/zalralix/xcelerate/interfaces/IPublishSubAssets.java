package com.zalralix.xcelerate.interfaces;

import java.util.Enumeration;

/**
 * A set of sub-assets that can be flagged as not fully known.
 */
public interface IPublishSubAssets
{
    // *****************************************************************
    // data functions
    public void add(IPublishSubAsset asset);

    // returns true if the subasset is present on the system (ignoring the version)
    public boolean isPresent(IPublishSubAsset assets);

    // *****************************************************************
    // utility methods

    public Enumeration getAll();

    // marks the subasset information as incomplete
    public void setIncomplete();

    /**
     * Check this before treating getAll as the full list of sub-assets.
     */
    public boolean isIncomplete();
}
