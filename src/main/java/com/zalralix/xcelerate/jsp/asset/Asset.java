package com.zalralix.xcelerate.jsp.asset;

import com.zalralix.xcelerate.commands.AssetDimensionTags;

/**
 * UI tag that provides access to the asset dimension command
 */
public class Asset extends AssetDimensionTags
{
   
    /**
     * The default constructor sets the default method.
     */
    public Asset()
    {
    	// The type and assetid setters only fill jspParams; the method set here picks what runs.
    	setMethod(asset);
    }

    /**
     * Set the asset type
     * @param type
     */
    public void setType(String type)
    {
    	jspParams.setValString("type", type);
    }

    /**
     * Set the asset ID
     * @param assetid
     */
    public void setAssetid(String assetid)
    {
		jspParams.setValString("assetid", assetid);
    }
}
