package com.zalralix.xcelerate.jsp.asset;

import com.zalralix.xcelerate.commands.AssetDimensionTags;

/**************************************************************************
 * ASSET.SetDimensionableAssetParents is a JSP tag that sets the parent
 * links of the asset instance given in the name parameter.
 **************************************************************************/
public class SetDimensionableAssetParents extends AssetDimensionTags
{
    /*************************************************************************
     * Constructor selects the tag method.
     *
     **************************************************************************/
    public SetDimensionableAssetParents()
    {
        super();
        // The method code chosen here is the only thing that tells this tag apart from
        // RemoveDimensionableAssetParents, which uses 8.
        this.setMethod(setdimparents);
    }

    // Set name tag field.
    public void setName(String sName)
    {
        jspParams.setValString("name", sName);
    }
} // SetDimensionableAssetParents
