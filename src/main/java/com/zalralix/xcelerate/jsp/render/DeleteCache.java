/*
 * Clears cached entries through Render.deleteCache, building the filter from the argname and value
 * attributes set before doEndTag runs; release resets both fields. Without an argname the filter
 * is "*".
 */
package com.zalralix.xcelerate.jsp.render;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.framework.jsp.Base;
import com.zalralix.xcelerate.publish.Render;

public class DeleteCache extends Base
{
    private String m_sArgName = null;
    private String m_sValue   = null;
    
    @Override
    public void release()
    {
        m_sArgName = null;
        m_sValue = null;
        super.release();        
    }
    
    @Override
    protected int doEndTag(ICS ics, boolean bDebug) throws java.lang.Exception
    {
        if (m_sArgName != null)
        {
            if (m_sValue != null)
            {
                // For argname id and value 7 this gives "*_id-7", deleted twice, as "*_id-7_*" and
                // "*_id-7.*".
                String sFilter = "*_" + m_sArgName + "-" + m_sValue;
                Render.deleteCache(ics, sFilter + "_*");
                Render.deleteCache(ics, sFilter + ".*");
            }
            else
            {
                // With no value, the wildcard takes any value of the argument, e.g. "*_id-*".
                String sFilter = "*_" + m_sArgName + "-" + "*";
                Render.deleteCache(ics, sFilter);    
            }
        }
        else
        {
            // clean entire cache
            Render.deleteCache(ics, "*");
        }
        
        return super.doEndTag(ics, bDebug);    
    }

    public void setArgname(String sArgName)
    {
        m_sArgName = sArgName;
    }
    
    public void setValue(String sValue)
    {
        m_sValue = sValue;
    }
}
