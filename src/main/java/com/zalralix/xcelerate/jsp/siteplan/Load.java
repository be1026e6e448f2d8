/*
 * Runs the generic object load tag for SitePlanNode. It sets the class name to SitePlanNode's
 * fully qualified name just before delegating to the parent's doEndTag.
 */
package com.zalralix.xcelerate.jsp.siteplan;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.xcelerate.site.SitePlanNode;

public class Load
        extends com.zalralix.framework.jsp.object.Load
{
    public void
    release()
    {
        super.release();
    }


    protected int
    doEndTag( ICS ics, boolean bDebug ) throws Exception
    {
        super.setClassname( SitePlanNode.class.getName() );
        return super.doEndTag( ics, bDebug );
    }
}
