/*
 * Deprecated insite tag that accepts four attributes and drops them. When the tag ends, it logs a
 * warning that points to insite:list or insite:slotlist and returns 6.
 */
package com.zalralix.xcelerate.jsp.insite;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.framework.jsp.Base;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * @deprecated use insite:list or insite:slotlist instead <br />
 *             <br />
 *             Refer to the tag reference for new insite tags
 */
public class BeginList
        extends Base
{
    /**
     * Fixed serialization version identifier. If instances are serialized, changing this value
     * makes older serialized forms incompatible.
     */
    private static final long   serialVersionUID = -5364343907880243592L;
    /**
     * Static commons-logging logger shared by all instances. It is looked up by a category name
     * rather than by this class.
     */
    private static final Log    log              = LogFactory.getLog("com.ralbevex.logging.cs");

    /**
     * Like the other three setters, this one discards its argument, so no attribute affects what
     * the tag does.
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

    public void setCssstyle(String sCssStyle)
    {
    }

    /**
     * Unlike the other deprecated insite tags shown, this one warns through the commons-logging
     * logger instead of ics.LogMsg. The ics and debug parameters are not used.
     */
    public int doEndTag(ICS ics, boolean debug) throws Exception
    {
        log
                .warn("insite:beginlist is deprecated: "
                        + "consider using insite:list or insite:slotlist "
                        + "instead. Please refer to the tag reference for more details.");
        return 6;
    }

}
