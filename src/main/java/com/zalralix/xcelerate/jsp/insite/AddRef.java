/*
 * Deprecated insite tag whose parent setters accept their attributes and discard them. At the end
 * tag it only writes a deprecation notice through ics.LogMsg and returns 6.
 */
package com.zalralix.xcelerate.jsp.insite;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.framework.jsp.Base;

/**
 * @deprecated Refer to the tag reference for new insite tags
 */
public class AddRef extends Base
{
    /**
     * The attribute value is ignored and nothing is stored, so release has no state to reset.
     */
    public void setParentid(String sParentId)
    {
    }

    public void setParenttype(String sParentType)
    {
    }

    public void setParentfield(String sParentField)
    {
    }

    protected int doEndTag(ICS ics, boolean bDebug) throws Exception
    {
        ics.LogMsg("insite:beginref is deprecated.Refer to the tag reference for new insite tags");
        return 6;
    }

    public void release()
    {
    }
}
