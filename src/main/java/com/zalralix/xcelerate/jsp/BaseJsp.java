/*
 * Base for JSP tags that run a named ICS tag. Subclasses collect arguments with addParameter, and
 * the end tag passes the whole list to ics.runTag before the framework's own end handling.
 */
package com.zalralix.xcelerate.jsp;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.framework.jsp.Base;

public class BaseJsp extends Base
{
    protected FTValList parameterList;
    protected String tagname;
    

    public BaseJsp(String tagname)
    {
        parameterList = new FTValList();
        this.tagname = null;
        this.tagname = tagname; 

    }
    
    
    public void release()
    {
        // Emptying the list keeps parameters from one use from leaking into the next use of the
        // same tag instance.
        parameterList.clear();
        super.release();
    }
    
    protected int doEndTag(ICS ics, boolean bDebug) throws Exception
    {
        ics.runTag(tagname, parameterList);
        return super.doEndTag(ics, bDebug);
    }
    
    protected void addParameter(String name, String value)
    {
        // A repeated name overwrites the earlier value in the list.
        parameterList.setValString(name, value);
    }
}
