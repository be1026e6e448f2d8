/*
 * Tag handler for the dimensionset filter method. The constructor selects the method, and the
 * three setters copy NAME, tofilter and list into jspParams.
 */
package com.zalralix.xcelerate.jsp.dimensionset;

import com.zalralix.xcelerate.commands.DimensionSetTags;

public class Filter extends DimensionSetTags
{
    public Filter()
    {
        setMethod(filter);
    }

    public void setName(String sName)
    {
        // Keys are passed exactly as written, so NAME is upper case while the other two keys are
        // lower case.
        jspParams.setValString("NAME", sName);
    }

    public void setTofilter(String sToFilter)
    {
        jspParams.setValString("tofilter", sToFilter);
    }

    public void setList(String sList)
    {
        jspParams.setValString("list", sList);
    }
}
