/*
 * Deprecated insite tag that takes nine attributes and keeps none of them. Its end tag writes a
 * deprecation notice to the ICS log and returns 6.
 */
package com.zalralix.xcelerate.jsp.insite;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.framework.jsp.Base;

/**
 * @deprecated Refer to the tag reference for new insite tags
 */
public class AddValue extends Base
{

    /**
     * This setter and the eight after it are empty, so what the tag does never depends on its
     * attributes.
     */
    public void setAssetid(String sAssetId)
    {
    }

    public void setAssettype(String sAssetType)
    {
    }

    public void setAssetfield(String sAssetField)
    {
    }

    public void setMode(String sMode)
    {
    }

    public void setDelim(String sDelim)
    {
    }

    public void setEditor(String sEditor)
    {
    }

    public void setWidth(String sWidth)
    {
    }

    public void setHeight(String sHeight)
    {
    }

    public void setParams(String sParams)
    {
    }

    /**
     * Logs through the ICS instance rather than a commons-logging Log, ignores the debug flag, and
     * then returns 6.
     */
    public int doEndTag(ICS ics, boolean debug) throws Exception
    {
        ics.LogMsg("insite:addvalue is deprecated.Refer to the tag reference for new insite tags");
        return 6;
    }
}
