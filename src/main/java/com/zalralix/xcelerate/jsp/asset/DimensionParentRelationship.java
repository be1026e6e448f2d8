package com.zalralix.xcelerate.jsp.asset;

import com.zalralix.xcelerate.commands.AssetDimensionTags;

/**
 * This tag finds the parent-child relationship of an asset across a 
 * dimension.
*/
public final class DimensionParentRelationship extends AssetDimensionTags 
{
    /** Constructor */
    public DimensionParentRelationship() {
        // Selects operation 12 of AssetDimensionTags. The setters below only record named values
        // in jspParams.
        setMethod(dimensionparentrelationship);
    }

    /** 
     * Required. The type of assets for which parent-relation-ship 
     * has to be found.
     * @ics-required 
     */ 
    public void setType(String s) {
        // Stored under the key "type". This key and "assetid" are both marked required.
        jspParams.setValString("type", s);
    }

    /** 
     * Required. The unique id of the asset for which we wish to 
     * identify the relationship.
     * @ics-required 
     */ 
    public void setAssetid(String s) {
        jspParams.setValString("assetid", s);
    }

    /** 
     * The name of the ics list variable to store results.
     * @ics-optional
     * 
     */ 
    public void setGroup(String s) {
        // Optional. When it is never set, no "group" value is recorded.
        jspParams.setValString("group", s);
    }
}
