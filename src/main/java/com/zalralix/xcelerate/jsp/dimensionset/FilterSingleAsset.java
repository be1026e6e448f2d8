/*
 * Tag handler for the filtersingleasset method. The constructor fixes the method, and each of the
 * four setters stores one tag attribute in the inherited jspParams.
 */
package com.zalralix.xcelerate.jsp.dimensionset;

import com.zalralix.xcelerate.commands.DimensionSetTags;

public class FilterSingleAsset extends DimensionSetTags
{
    public FilterSingleAsset()
    {
        setMethod(filtersingleasset);
    }

    public void setName(String sName)
    {
        jspParams.setValString("NAME", sName);
    }

    public void setAssettype(String sAssettype)
    {
        jspParams.setValString("assettype", sAssettype);
    }

    public void setAssetid(String sAssetid)
    {
        // The assettype and assetid keys are the same lowercase names the Asset tag uses, while
        // NAME stays upper case.
        jspParams.setValString("assetid", sAssetid);
    }

    public void setList(String sList)
    {
        jspParams.setValString("list", sList);
    }
}
