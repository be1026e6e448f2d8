/*
 * Tag handler for the dimensionset asset method. The constructor picks the method, and each setter
 * copies one attribute into jspParams under a lowercase key.
 */
package com.zalralix.xcelerate.jsp.dimensionset;

import com.zalralix.xcelerate.commands.DimensionSetTags;

public class Asset extends DimensionSetTags
{
    public Asset()
    {
        setMethod(asset);
    }

    public void setAssettype(String sAssetType)
    {
        jspParams.setValString("assettype", sAssetType);
    }

    public void setAssetid(String sAssetId)
    {
        jspParams.setValString("assetid", sAssetId);
    }
}
