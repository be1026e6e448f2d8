/*
 * Tag handler that selects the inherited setenableddimensions method and copies its single NAME
 * attribute into jspParams.
 */
package com.zalralix.xcelerate.jsp.dimensionset;

import com.zalralix.xcelerate.commands.DimensionSetTags;

public class SetEnabledDimensions extends DimensionSetTags
{
    public SetEnabledDimensions()
    {
        setMethod(setenableddimensions);
    }

    public void setName(String sName)
    {
        jspParams.setValString("NAME", sName);
    }
}
