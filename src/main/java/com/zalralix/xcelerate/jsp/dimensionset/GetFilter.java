/*
 * Tag handler for the dimensionset getfilter method. The constructor picks the method, and the
 * NAME and objname attributes are stored in the inherited jspParams.
 */
package com.zalralix.xcelerate.jsp.dimensionset;

import com.zalralix.xcelerate.commands.DimensionSetTags;

public class GetFilter extends DimensionSetTags
{
    public GetFilter()
    {
        setMethod(getfilter);
    }

    public void setName(String sName)
    {
        jspParams.setValString("NAME", sName);
    }

    public void setObjname(String sObjname)
    {
        jspParams.setValString("objname", sObjname);
    }
}
