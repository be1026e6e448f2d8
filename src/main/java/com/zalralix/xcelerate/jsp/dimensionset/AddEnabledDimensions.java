/*
 * JSP tag handler that selects the inherited addenableddimensions method and passes its NAME
 * attribute into the shared jspParams.
 */
package com.zalralix.xcelerate.jsp.dimensionset;

import com.zalralix.xcelerate.commands.DimensionSetTags;

public class AddEnabledDimensions extends DimensionSetTags
{
    public AddEnabledDimensions()
    {
        setMethod(addenableddimensions);
    }

    public void setName(String sName)
    {
        jspParams.setValString("NAME", sName);
    }
}
