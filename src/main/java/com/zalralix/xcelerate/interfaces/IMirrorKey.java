package com.zalralix.xcelerate.interfaces;

/**
 * Adds the asset type read from the destination target. Associations are tracked by object id
 * alone.
 */
public interface IMirrorKey extends IPublishKey {

    /** This allows a publishing class to get the asset type set by a publishing class
    * based on a combination of the import name and the importname
    * field in the SiteDAttr table.  A mirror key can only use assetid.  If multiple 
    * assettypes are involved (for example elements being tracked), only the object ID 
    * is used to track associations.
    *
    * @return the assetType as read from the destination target
    */ 
    public String getAssetType();
}
