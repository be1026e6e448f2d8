/*
 * Deprecated insite tag whose six setters discard their values. The end tag only logs a
 * deprecation message through ics.LogMsg and returns 6.
 */
package com.zalralix.xcelerate.jsp.insite;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.framework.jsp.Base;

/**
 * @deprecated Refer to the tag reference for new insite tags
 */
public class BeginRef extends Base
{
    /**
     * The id, type and parent attributes are accepted but never stored, and the same holds for
     * every setter here.
     */
    public void setId(String sId)
    {
    }

    public void setType(String sType)
    {
    }

    public void setParentid(String sParentId)
    {
    }

    public void setParenttype(String sParentType)
    {
    }

    public void setParentfield(String sParentField)
    {
    }

    public void setCssstyle(String sCssStyle)
    {
    }

    /**
     * The method is protected, like AddRef's, while AddValue and BeginList declare doEndTag
     * public. The bDebug flag is not read.
     */
    protected int doEndTag(ICS ics, boolean bDebug) throws Exception
    {
        ics.LogMsg("insite:beginref is deprecated.Refer to the tag reference for new insite tags");
        return 6;
    }
}
