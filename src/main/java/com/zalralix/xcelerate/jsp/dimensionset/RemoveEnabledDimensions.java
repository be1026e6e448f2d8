/*
 * Tag handler that selects the inherited removeenableddimensions method and copies its single NAME
 * attribute into jspParams.
 */
package com.zalralix.xcelerate.jsp.dimensionset;

import com.zalralix.xcelerate.commands.DimensionSetTags;

public class RemoveEnabledDimensions extends DimensionSetTags
{
    public RemoveEnabledDimensions()
    {
        setMethod(removeenableddimensions);
    }

    public void setName(String sName)
    {
        jspParams.setValString("NAME", sName);
    }
}
