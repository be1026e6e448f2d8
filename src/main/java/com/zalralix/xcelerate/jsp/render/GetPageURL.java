/*
 * Builds a page URL from a required pagename plus optional asset, parent and packed arguments, and
 * stores it in the ICS variable named by outstr. doEndTag validates the two required values, then
 * either records an approval dependency (deps rendermodes) or assembles an FTValList and hands it
 * to URLService for a dynamic or an export URL. Setter-filled fields carry the tag's values into
 * doEndTag, and cleanUp resets them after a URL is produced or on release, so one instance can be
 * reused.
 */
package com.zalralix.xcelerate.jsp.render;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Mobility.DeviceHelper;

import com.ralbevex.cs.core.uri.Util;
import com.zalralix.framework.jsp.BaseArgs;
import com.zalralix.framework.util.ErrorCode;
import com.zalralix.xcelerate.interfaces.ApprovalDependenciesFactory;
import com.zalralix.xcelerate.interfaces.ApprovalDependencyFactory;
import com.zalralix.xcelerate.interfaces.IApprovalDependencies;
import com.zalralix.xcelerate.interfaces.IApprovalDependency;
import com.zalralix.xcelerate.publish.URLService;

import java.util.Iterator;
import java.util.Map;

/** Render tag that builds a page URL from a pagename and optional asset
 arguments and stores it in the variable named by outstr.
 In a deps rendermode only an approval dependency on the asset is recorded
 and the output variable is set to an empty string.
 **/
public class GetPageURL extends BaseArgs 
{
	/**
	 * Name of the ICS variable that receives the URL (or "" in deps mode); doEndTag refuses to run
	 * without it.
	 */
	private String m_sOutStr = null;
	private String m_sPageName = null;
	private String m_sAssetId = null;
	private String m_sParentId = null;
	private String m_sType = null;
	private String m_sPackedArgs = null;
	/**
	 * Only the exact string "true" forces a dynamic URL; any other value leaves the choice to
	 * rendermode.
	 */
	private String m_sDynamic = null;
	private String m_sAddSession = null;
	private String m_sExport = null;
	private String m_sSimpleName = null;
	private String m_sSimpleDir = null;
	private String m_sPreferredFile = null;
	private String m_sPreferredDir = null;
	/**
	 * Compared case-insensitively with "none"; that value suppresses the dependency in deps mode.
	 */
	private String m_sDeptype = null;
	private String m_sWrapperPage = null;
	private String m_sContainerType = null;
	private String m_sSatelliteContext = null;
    private String m_sAssembler;
    private String m_sScheme;
    private String m_sAuthority;
    private String m_sFragment;
    /**
     * Device value sent as the "d" argument on dynamic URLs; may be filled from the request or
     * from the tag's body arguments when not set.
     */
    private String m_sDevice = null;
	private String m_webrootname = null;

	public GetPageURL() 
	{
		super();
	}

	/**
	 * Resets every field as well as the base state, so nothing leaks into the next use of this
	 * instance.
	 */
	public void release()
	{
		super.release();
		cleanUp();
	}

	/**
	 * Arguments are applied in order to one FTValList, and a later setValString on the same key
	 * replaces an earlier one, so the order of the steps below decides which source wins.
	 */
	protected int doEndTag(ICS ics,boolean bDebug) throws Exception 
	{	
		// A missing outstr or pagename sets error code -10004 and returns without writing any
		// variable.
		if (m_sOutStr == null)
	    {
			String sMessage = "Error: Render.GetPageURL() missing argument 'OUTSTR' pagename:" + ics.GetVar("pagename"); 
		    _log.error(sMessage);
		    com.zalralix.framework.util.ErrorCode.Set(ics,-10004,sMessage);
	    	return super.doEndTag(ics,bDebug); 
	    }
	    if (m_sPageName == null || m_sPageName.length() == 0)
	    {
			String sMessage = "Error: Render:GetPageURL: missing argument 'PAGENAME' pagename:" + ics.GetVar("pagename"); 
		    _log.error(sMessage);	    
		    com.zalralix.framework.util.ErrorCode.Set(ics,-10004,sMessage);
			return super.doEndTag(ics,bDebug);
	    }

		// default the device to the request's d variable
	    if (ics.GetVar("d") != null && m_sDevice == null) {
	      setD(ics.GetVar("d"));
	    }
	    
	    String rendermode = ics.GetVar("rendermode");
	    // Example: rendermode null or "live" gives dynamic; "export" gives an export URL unless
	    // dynamic is "true".
	    boolean isDynamic = (m_sDynamic != null && m_sDynamic.equals("true"))
	      || rendermode == null || !rendermode.startsWith("export");
	    // Any rendermode starting with "deps" only records a dependency; no URL is built and the
	    // output is always empty.
	    if (rendermode != null && rendermode.startsWith("deps")) 
		{
			if (m_sType != null && m_sType.length() != 0)
			{
		    	// The dependency needs a non-empty cid and a deptype other than "none".
		    	if (m_sAssetId != null && m_sAssetId.length() > 0
		    		&& (m_sDeptype == null || !m_sDeptype.equalsIgnoreCase("none")))
		    	{
					try
					{
						// A cid that is not a number, such as "abc", throws here; the error is
						// logged with code -10006 and the output is still set to "".
						Long assetId = new Long(m_sAssetId);
						IApprovalDependencies deps = ApprovalDependenciesFactory.make(ics);
						IApprovalDependency dep = ApprovalDependencyFactory.makeExists(IApprovalDependency.DEPMODE_REFERENCE,m_sType,assetId);
						deps.addDependency(dep);
					}
					catch (NumberFormatException e)
					{
		    			String errmsg = "Render.GetPageUrl invalid cid value " + m_sAssetId + " pagename:" + ics.GetVar("pagename");
		    			_log.error(errmsg);
		    			ErrorCode.Set(ics,-10006,errmsg);
					}
		    	}
				ics.SetVar(m_sOutStr,"");
	    		return super.doEndTag(ics,bDebug);
			}
			else
			{
				ics.SetVar(m_sOutStr,"");
	    		return super.doEndTag(ics,bDebug);
			}
		}

		// An empty p is turned into null, so it is treated as absent.
		if (m_sParentId != null && m_sParentId.length() == 0)
		{
			m_sParentId = null;
		}
		FTValList newValList = new FTValList();
		// build the URL arguments from the tag's own values
		newValList.setValString("pagename",m_sPageName);
		if (m_sAssetId != null && m_sAssetId.length() > 0)
			newValList.setValString("cid", m_sAssetId);
		// A p value still starting with "Variables." is not sent as an argument.
		if (m_sParentId != null && m_sParentId.length() > 0 && !m_sParentId.startsWith("Variables."))
			newValList.setValString("p", m_sParentId);
		if (m_sType != null && m_sType.length() > 0)
			newValList.setValString("c", m_sType);
		// The packed string is UTF-8 decoded first, then its name/value pairs are added to the
		// list, overriding pagename, cid, p or c set above.
		if (m_sPackedArgs != null && m_sPackedArgs.length() > 0)
			ics.decode(Util.decodeUTF8(m_sPackedArgs), newValList);

		// add the attributes and their values as arguments to the map 
		Iterator iterator = this.attributes().entrySet().iterator();
		// Body attribute values are converted with toString and override any same-named argument
		// from the tag or the packed args.
		while (iterator.hasNext()) 
		{
			Map.Entry entry = (Map.Entry)iterator.next();
			String key = (String)entry.getKey();
			String value = entry.getValue().toString();
			
			newValList.setValString(key, value);
		}
		
		// Without an explicit or request device, a "d" supplied through packed args or attributes
		// is used.
		if (m_sDevice == null) {
		  m_sDevice = newValList.getValString("d");
		}
		
		// Only "false" in any case yields "false"; null or any other value yields "true".
		newValList.setValString("resolvetemplatefordevice",
		  String.valueOf(!"false".equalsIgnoreCase(resolvetemplatefordevice)));
		// in preview or insite, pass the device id across
		if (DeviceHelper.isPreviewOrInsite(ics)) {
		 if (ics.GetVar("deviceid") != null) {
		   newValList.setValString("deviceid", ics.GetVar("deviceid"));
		 } 
		}
		
		if (m_sWrapperPage != null && m_sWrapperPage.length() > 0)
			newValList.setValString("WRAPPERPAGE",m_sWrapperPage);
		if (m_sFragment != null) {
		  newValList.setValString("fragment", m_sFragment);
		}
		
		String pageURL;
		if (isDynamic) {
			// "live" is the default and is not passed; other modes are carried into the URL.
			if (rendermode != null && !rendermode.equals("live"))
				newValList.setValString("rendermode",rendermode);
			if (m_sAddSession != null && m_sAddSession.equals("false"))
				newValList.setValString("ADDSESSION","false");
			if (m_sContainerType != null)
				newValList.setValString("CONTAINER", m_sContainerType);
			if (m_sSatelliteContext != null)
				newValList.setValString("SATELLITE", m_sSatelliteContext);
            // Forcing query assembler if ics.GetVar("rendermode") is 'insite' or 'preview'.
            if ("insite".equals(rendermode) || "preview".equals(rendermode)) {
                // Overrides any assembler given on the tag, because it replaces the field itself.
                m_sAssembler = "query";
            }
            
            if (m_sAssembler != null) {
              newValList.setValString("assembler",m_sAssembler);
            }

            if (m_sScheme != null) {
              newValList.setValString("scheme",m_sScheme);
            }

            if (m_sAuthority != null) {
              newValList.setValString("authority",m_sAuthority);
            }

            if (m_sDevice != null) {
              newValList.setValString("d", m_sDevice);
            }

            if (m_webrootname != null) {
              newValList.setValString("WEBROOTNAME", m_webrootname);
            }
            // Assembler, scheme, authority, d and WEBROOTNAME are added after the body attributes,
            // so these tag values win over same-named attributes.
            pageURL = URLService.GetDynamicPageURL(ics, newValList);
		}
		else { //isDynamic == false
		  // Export branch: rendermode is always passed as is, and simple/preferred names shape the
		  // exported file.
		  newValList.setValString("rendermode", rendermode);
		  
		  if (m_sSimpleName != null)
			newValList.setValString("SIMPLENAME",m_sSimpleName);
		  if (m_sSimpleDir != null)
			newValList.setValString("SIMPLEDIR", m_sSimpleDir);
		  if (m_sExport != null && m_sExport.equals("false"))
			newValList.setValString("EXPORT","false");
		  if (m_sPreferredFile != null)
			  newValList.setValString("PREFERREDFILE",m_sPreferredFile);
		  if (m_sPreferredDir != null)
			  newValList.setValString("PREFERREDDIR", m_sPreferredDir);
		  pageURL =  URLService.GetExportPageURL(ics, newValList);
		}

		// cleanUp runs only after a successful URL build; earlier returns skip it.
		ics.SetVar(m_sOutStr,pageURL);
	    cleanUp();
		return super.doEndTag(ics,bDebug);
	}


	/**
	 * Also called from doEndTag to apply the request's d value when no device was set.
	 */
	public void setD(String d)
	{
	  m_sDevice = d;
	}

	public void setOutstr(String sOutStr)
	{
		m_sOutStr = sOutStr;
	}
	
	public void setPagename(String sPageName)
	{
		m_sPageName = sPageName;
	}
	
	public void setPackedargs(String sPackedArgs)
	{
		m_sPackedArgs = sPackedArgs;
	}
	
	public void setCid(String sAssetId)
	{
		m_sAssetId = sAssetId;
	}
	
	public void setP(String sParentId)
	{
		m_sParentId = sParentId;
	}
	
	public void setC(String sType)
	{
		m_sType = sType;
	}
	
	public void setDynamic(String sDynamic)
	{
		m_sDynamic = sDynamic;
	}

	public void setAddsession(String sAddSession)
	{
		m_sAddSession = sAddSession;
	}

	public void setSimplename(String sSimpleName)
	{
		m_sSimpleName = sSimpleName;
	}
	public void setSimpledir(String sSimpleDir)
	{
		m_sSimpleDir = sSimpleDir;
	}
	public void setPreferredfile(String sPF)
	{
	    m_sPreferredFile = sPF;
	}
	public void setPreferreddir(String sPD)
	{
	    m_sPreferredDir = sPD;
	}
	public void setExport(String sExport)
	{
		m_sExport = sExport;
	}
	
	public void setDeptype(String sDeptype)
	{
		m_sDeptype = sDeptype;
	}

	public void setWrapperpage(String sWrapperPage)
	{
		m_sWrapperPage = sWrapperPage;
	}

	public void setContainer(String sContainer)
	{
		m_sContainerType = sContainer;
	}

	public void setSatellite(String sSatellite)
	{
		m_sSatelliteContext = sSatellite;
	}

  public void setAssembler(String s) {
    m_sAssembler = s;
  }

  public void setScheme(String s) {
    m_sScheme = s;
  }

  public void setAuthority(String s) {
    m_sAuthority = s;
  }

  public void setFragment(String s) {
    m_sFragment = s;
  }
	
  /**
   * Kept as a string; doEndTag only tests it against "false".
   */
  private String resolvetemplatefordevice;

  public String getResolvetemplatefordevice() {
    return resolvetemplatefordevice;
  }
  public void setResolvetemplatefordevice(String sResolvetemplatefordevice) {
    this.resolvetemplatefordevice = sResolvetemplatefordevice;
  }
	/**
	 * @return Returns the webrootname.
	 */
	public String getWebrootname() {
		return m_webrootname;
	}
	/**
	 * @param webrootname The webrootname to set.
	 */
	public void setWebrootname(String webrootname) {
		this.m_webrootname = webrootname;
	}
	/**
	 * Every field is reset, including the assembler, which doEndTag may have overwritten.
	 */
	private void cleanUp()
	{
		m_sOutStr = null;
		m_sPageName = null;
		m_sAssetId = null;
		m_sParentId = null;
		m_sType = null;
		m_sPackedArgs = null;
		m_sDynamic = null;
		m_sAddSession = null;
		m_sExport = null;
		m_sSimpleName = null;
		m_sSimpleDir = null;
		m_sPreferredDir = null;
		m_sPreferredFile = null;
		m_sDeptype = null;
		m_sWrapperPage = null;
		m_sContainerType = null;
		m_sSatelliteContext = null;
		m_sAssembler = null;
		m_sScheme = null;
		m_sAuthority = null;
		m_sFragment = null;
		m_sDevice = null;
		resolvetemplatefordevice = null;
		m_webrootname = null;
	}
}
