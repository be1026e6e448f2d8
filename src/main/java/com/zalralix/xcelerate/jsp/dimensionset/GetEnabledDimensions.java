/*
 * Tag handler for the getenableddimensions method. The constructor selects the method, and the
 * NAME and list attributes are copied into jspParams as they arrive.
 */
package com.zalralix.xcelerate.jsp.dimensionset;

import com.zalralix.xcelerate.commands.DimensionSetTags;

public class GetEnabledDimensions extends DimensionSetTags
{
    public GetEnabledDimensions()
    {
        setMethod(getenableddimensions);
    }

    public void setName(String sName)
    {
        jspParams.setValString("NAME", sName);
    }

    public void setList(String sList)
    {
        jspParams.setValString("list", sList);
    }
}
