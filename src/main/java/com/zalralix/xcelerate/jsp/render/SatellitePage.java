package com.zalralix.xcelerate.jsp.render;

import COM.FutureTense.ContentServer.PageData;
import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.Utilities;
import COM.FutureTense.Mobility.DeviceHelper;

import com.ralbevex.satellite.Satellite;
import com.zalralix.framework.jsp.BaseArgs;
import com.zalralix.framework.util.ErrorCode;

import java.util.Iterator;
import java.util.Map;

/**
 * Start of custom tag which can be used to fetch html or jsp template elements.
 * 
 * @see BaseArgs
 */
public class SatellitePage extends BaseArgs
{
    private String m_sPageName = null;
    private String m_sPackedArgs = null;
    private String m_sd=null;
    private String m_sresolvetemplatefordevice="true";

    /**
     * release
     * 
     * Release objects associated with the tag
     */
    public void release()
    {
        m_sPageName = null;
        m_sPackedArgs = null;
        m_sd=null;
        m_sresolvetemplatefordevice=null;
        super.release();
    }

    /**
     * doEndTag
     * 
     * End the ContentServer tag
     */
    protected int doEndTag(ICS ics, boolean bDebug) throws Exception
    {
        if ((m_sPageName == null) || (m_sPageName.length() == 0))
        {
            String sMessage = "Error: Render:SatellitePage: missing argument 'pagename' pagename:"+
                              ics.GetVar("pagename");
            ics.LogMsg(sMessage);
            ErrorCode.Set(ics, -10004, sMessage);
            return super.doEndTag(ics, bDebug);
        }
        // With no d attribute on the tag, the request variable d is used instead.
        if (m_sd == null && ics.GetVar("d")!= null) {
            setD(ics.GetVar("d"));
        }
        // Resolution stays on unless the flag is "false", ignoring case. After release or a
        // finished end tag the flag is null, and null still counts as on.
        if (Utilities.goodString(m_sd) && !"false".equalsIgnoreCase(m_sresolvetemplatefordevice)){
            //check of device specific template exists if so swap the pagename else do nothing
            String tempPageName = m_sPageName+"_"+m_sd;
            PageData data = null;
            if((ics!= null) && (data = ics.getPageData(tempPageName))!=null){
                //pagename registered and so override current
                if(data.isRegistered()){
                    m_sPageName = tempPageName;
                }
            }
        }
        FTValList newValList = new FTValList();
        // Packed arguments are decoded first and the tag attributes are set after them. Exceptions
        // while copying attributes are silently dropped.
        if(m_sPackedArgs!= null && m_sPackedArgs.length() >0) 
            ics.decode(m_sPackedArgs,newValList);
        
        Iterator overridingVariables = attributes().entrySet().iterator();
        Map.Entry eMap = null;
        while (overridingVariables.hasNext()){
            try {
                eMap = (Map.Entry)overridingVariables.next();
                String subkey = (String) eMap.getKey();
                String subvalue = eMap.getValue().toString();
                newValList.setValString(subkey, subvalue);
            } catch(Exception ex){
            }
        }
        //add deviceid to insite and preview requests to render mobility aware templates
        if(DeviceHelper.isPreviewOrInsite(ics)){
            if(ics.GetVar("deviceid") != null)
                newValList.setValString("deviceid", ics.GetVar("deviceid"));
        }
        String rm = ics.GetVar("rendermode");
        // Unlike the blob tag, any non-null rendermode is forwarded here.
        if(rm!=null){
        	newValList.setValString("rendermode", rm);
        }
        String rval = Satellite.pageEndTag(ics, newValList, m_sPageName);
        if (rval != null)
        {
            ics.StreamEvalBytes(rval);
        }
        // State is cleared after every use, so a d taken from the request does not stick to a
        // reused handler. Note that the device flag becomes null here rather than its "true"
        // default.
        m_sPageName = null;
        m_sPackedArgs = null;
        m_sd=null;
        m_sresolvetemplatefordevice=null;
        return super.doEndTag(ics, bDebug);
    }

    /**
     * <li>attribute name = "pagename" <b>Required</b>
     * <p>
     * The name to use to obtain the template needed to display the asset
     */
    public void setPagename(String sPageName)
    {
        m_sPageName = sPageName;
    }

    /**
     * <li>attribute name = "packedargs" <b>Optional</b>
     * <p>
     * WC variables to be set in the display request packed into a string using
     * WC packing syntax.
     */
    public void setPackedargs(String sPackedArgs)
    {
        m_sPackedArgs = sPackedArgs;
    }
    /* setd
     * d=device class string as passed by the device detection code
     * @param d String
     */
    public void setD(String d){
        m_sd = d;
    }

    /**
     * Values TRUE or FALSE
     * @param resolvetemplatefordevice
     */
    public void setResolvetemplatefordevice(String resolvetemplatefordevice) {
        this.m_sresolvetemplatefordevice = resolvetemplatefordevice;
    }
}
