package com.zalralix.xcelerate.interfaces;

/**
 * Adds, on top of IPublishKey, the reference string resolved from the export asset type and
 * importname.
 */
public interface IExportKey extends IPublishKey {

    /**   
    * This allows a publishing class to get the reference set by a publishing class
    * based on a combination of the export asset type (say AdvRef) and the importname
    * field in the SiteDAttr table.  This field allows one asset's id to cross reference
    * another assets, even when that asset resides in a completely different repository
    * across the country 
    *
    * @return the string which this keytype resolved to from the SiteTAttr table
    */
    public String getReference();

}
