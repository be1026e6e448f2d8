package com.zalralix.xcelerate.interfaces;

import COM.FutureTense.Interfaces.FTValList;

import com.zalralix.basic.interfaces.AssetException;

/**
 * This is the interface all of the Composable Asset Managers must implement.
 */
public interface IComposableAssetManager
{
    /**
     * This method will return a collection of SlotData instances which specifies how the 
     * specified slot may be used.  This method may return multiple SlotData instances if
     * the slot is available in multiple contexts.  The sitename and context args allow for 
     * the method to only return slot information specific to the passed in station.  Sample
     * values for contexts are "s.l.7" or "p", this method should return data for the most 
     * relevant context if "s.l.7" is specified, and return data for "p" if that is specified and 
     * have result equivalent to "s.l"
     *
     * @param slotname the name of the slot to return data for
     * @param sitename the name of the site to return slot data for
     * @param context the station number or name for this site
     * @return the SlotData containing the data for the slot 
     */
    public ISlotData getSlotInfo(String slotName, String siteName, String startAssetID, String context, String startAssetTypes, String ParamTypes, String NonParamTypes, String PageType, FTValList theList, boolean reportNestedReferences) throws AssetException;

}
