/*
 * Builds the URL for rendering an asset (c, cid) through a named template and stores it in the ICS
 * variable named by outstr. doStartTag moves cid, c, d and WEBROOTNAME from the body attributes
 * into fields when the tag left them empty. The ICS-aware start step defaults tid, site and device
 * from request variables. doEndTag checks the required values and delegates to the static
 * getPageURL, which builds the pagename, records an approval dependency in deps modes, and asks
 * URLService for a dynamic or export URL. cleanUp resets the shared fields after each use.
 */
package com.zalralix.xcelerate.jsp.render;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Mobility.DeviceHelper;

import com.ralbevex.cs.core.uri.SatelliteTokenAssembler;
import com.zalralix.framework.jsp.BaseArgs;
import com.zalralix.framework.util.ErrorCode;
import com.zalralix.xcelerate.interfaces.ApprovalDependenciesFactory;
import com.zalralix.xcelerate.interfaces.ApprovalDependencyFactory;
import com.zalralix.xcelerate.interfaces.IApprovalDependencies;
import com.zalralix.xcelerate.interfaces.IApprovalDependency;
import com.zalralix.xcelerate.publish.URLService;

import java.util.Iterator;
import java.util.Map;

import javax.servlet.jsp.JspException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/** Render tag that builds the URL for rendering an asset (c, cid) with a
 template (tname), and stores it in the variable named by outstr.
 The page name is composed from site, asset type, tname and an optional variant.
 tid and site default to the current tid (or eid for CSElement) and site variables.
 */
public class GetTemplateURL extends BaseArgs 
{
	/**
	 * Shared by the instance methods and the static getPageURL.
	 */
	private static final Log log =LogFactory.getLog("com.ralbevex.logging.cs.xcelerate.template");
	private static Log getLog(){
		return log;
	}

	private String m_sOutStr = null;
	private String m_sAssetId = null;
	private String m_sType = null;
	private String m_sPackedArgs = null;
	private String m_sDynamic = null;
	private String m_sAddSession = null;
	private String m_sExport = null;
	private String m_sSimpleName = null;
	private String m_sSimpleDir = null;
	private String m_sDeptype = null;
	private String m_sWrapperPage = null;
	/**
	 * Template id; when empty, the start step takes it from the eid variable for CSElement or from
	 * tid otherwise.
	 */
	private String m_sTid = null;
	private String m_sSlotName = null;
	private String m_sContext = null;
	private String m_sSite = null;
	/**
	 * Only "CSElement" changes behaviour here: it switches the tid default to eid.
	 */
	private String m_sTType = null;
	/**
	 * Template name, joined with site and asset type to form the pagename.
	 */
	private String m_sTName = null;
	/**
	 * When non-empty, appended to the pagename after a colon.
	 */
	private String m_sVariant = null;
	private String m_sContainerType = null;
	private String m_sSatelliteContext = null;
	private String m_sAssembler;
	private String m_sScheme;
	private String m_sAuthority;
  private String m_sFragment;
  private String m_sDevice = null;
  private String m_webrootname = null;
  
	public GetTemplateURL() 
	{
		super();
	}

	public void release()
	{
		super.release();
		cleanUp();
	}
	
	/**
	 * Values are taken with remove, so each chosen key is dropped from the map returned by
	 * getAttributes; tag-set non-empty values are kept and the attribute stays.
	 */
	public int doStartTag() throws JspException {
		int result = super.doStartTag();
		Map attributes = (Map) getAttributes();
	    // take cid, c, d and WEBROOTNAME from the body attributes when not set on the tag
	    if (attributes != null) {
	    	if ( (m_sAssetId == null) || (m_sAssetId.length() == 0) ) {
		  		// If the map has no "cid", this assigns null, leaving the value missing for
		  		// doEndTag's check.
		  		m_sAssetId = ((String)attributes.remove("cid"));
	    	}
		    if ( (m_sType == null) || (m_sType.length() == 0) ) {
		  		m_sType = ((String)attributes.remove("c"));
	    	}
	    	if ( (m_sDevice == null) || (m_sDevice.length() == 0) ) {
          	m_sDevice = ((String)attributes.remove("d"));
        	}
			
			if((m_webrootname==null)||(m_webrootname.length()==0))
			{
				m_webrootname=(String)attributes.remove("WEBROOTNAME");
				
			}
	    }
		return result;
	}
	
	/**
	 * Runs before doEndTag, so the defaults below are in place when getPageURL is called.
	 */
	protected int doStartTag(ICS ics, boolean bDebug) throws Exception {
		int result = super.doStartTag(ics, bDebug);
	    // default the template id from the eid (CSElement) or tid variable
	    if ( (m_sTid == null) || (m_sTid.length() == 0) ) {
	      m_sTid = "CSElement".equals(m_sTType) ? ics.GetVar("eid") : ics.GetVar("tid");
	    }
	    if ( (m_sSite == null) || (m_sSite.length() == 0) ) {
	    	m_sSite = ics.GetVar("site");
	    }
	    // An empty-string device is kept here, unlike tid and site, because only null is tested.
	    if (ics.GetVar("d") != null && m_sDevice == null) {
	      setD(ics.GetVar("d"));
	    }
		return result;
	}

	/**
	 * Only null is rejected here; empty strings pass and are caught inside getPageURL, which then
	 * returns null.
	 */
	protected int doEndTag(ICS ics,boolean bDebug) throws Exception 
	{	
		// The message lists every missing name, e.g. "'cid' 'tname' " when both are null, and sets
		// code -10004.
		if ( (m_sOutStr == null) || (m_sAssetId == null) || (m_sType == null) || (m_sTName == null)) {
			String sMessage = "Error: Render.GetTemplateURL() one or more missing arguments:" +
				((m_sOutStr == null) ? "'outstr' ":"") +
				((m_sAssetId == null) ? "'cid' ":"") +
				((m_sType == null) ? "'c' ":"") +
				((m_sTName == null) ? "'tname' ":"") +
				"in pagename:" + ics.GetVar("pagename"); 
		    getLog().error(sMessage);
		    com.zalralix.framework.util.ErrorCode.Set(ics, -10004,sMessage);
	    	return super.doEndTag(ics,bDebug); 
	    }
	    
	    String pageURL = getPageURL(ics, m_sTid, m_sSlotName, m_sContext, m_sPackedArgs,
			m_sTType, m_sSite, 
			m_sType, m_sAssetId, m_sTName, m_sVariant, m_sDeptype, 
			m_sWrapperPage, m_sDynamic, m_sAddSession, 
			m_sSimpleName, m_sSimpleDir, m_sExport,
			attributes(), m_sContainerType, m_sSatelliteContext,
				  m_sAssembler, m_sScheme,m_sAuthority,m_sFragment, m_webrootname,m_sDevice, !"false".equalsIgnoreCase(resolvetemplatefordevice));
		// A null result from getPageURL is written as "", so the variable is always set once this
		// point is reached.
		ics.SetVar(m_sOutStr, pageURL == null ? "" :  pageURL);		
	    // Skipped on the early error return above, so fields set before that return remain until
	    // release.
	    cleanUp();
		return super.doEndTag(ics, bDebug);
	}
	


	
	public void setOutstr(String sOutStr)
	{
		m_sOutStr = sOutStr;
	}
	
	public void setPackedargs(String sPackedArgs)
	{
		m_sPackedArgs = sPackedArgs;
	}
	
	public void setCid(String sAssetId)
	{
		m_sAssetId = sAssetId;
	}
	
	public void setD(String d)
	{
	  m_sDevice = d;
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
	public void setTid(String sTid)
	{
		m_sTid = sTid;
	}
	public void setSlotname(String sSlotName)
	{
		m_sSlotName = sSlotName;
	}
	public void setContext(String sContext)
	{
		m_sContext = sContext;
	}
	public void setSite(String sSite)
	{
		this.m_sSite = sSite;
	}
	public void setTtype(String sTType)
	{
		this.m_sTType = sTType;
	}
	public void setTname(String sTName)
	{
		m_sTName = sTName;
	}
	public void setVariant(String sVariant)
	{
		m_sVariant = sVariant;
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
	 * Builds the URL for rendering the asset with the given template.
	 * @param tname - template name, relative to the asset type unless it starts with "/"
	 * @param hostParam - value passed as WEBROOTNAME
	 * @return the URL, or null if tid, tname, c or cid is missing
	 */
	public static String getPageURL(ICS ics, String tid, String slotname, String inputContext,
	    String packedargs, String inputTtype, String site, String type, String assetid, String tname, 
		String inputVariant, String deptype, String wrapperPage, String dynamic, String addSession, 	      
	    String simpleName, String simpleDir, String export, Map bodyTagArgs,
	    String containerType, String satelliteContext, String assembler,
	    String scheme, String authority, String fragment, String hostParam, String device, boolean resolveTemplateForDevice) {
	    
	    // A missing tid sets -10004 and returns null before any argument is built.
	    if (tid == null || tid.length() == 0) {              
			String sMessage = "Error: Render:GetTemplateURL: missing argument 'TID' pagename:" + ics.GetVar("pagename"); 
		    getLog().error(sMessage);
		    com.zalralix.framework.util.ErrorCode.Set(ics,-10004,sMessage);
			return null;
	    }

	    String context = inputContext != null ? inputContext : ics.GetVar("context");
	    if (context == null) context = "";
	    if (context.startsWith("Variables.")) context = "";

      FTValList lstValues =  new FTValList();
      // The packed string goes straight to ics.decode, without the UTF-8 decoding step used in
      // GetPageURL.
      if (packedargs != null && packedargs.length() > 0) ics.decode(packedargs, lstValues);
      
			// Add the attributes and their values as arguments to the map 
    		Iterator iterator = bodyTagArgs.entrySet().iterator();
			// Body attributes are added after the packed args, so an attribute replaces a packed
			// value with the same key.
			while (iterator.hasNext()) {
	
		        Map.Entry entry = (Map.Entry)iterator.next();
			
		        String key = (String)entry.getKey();
		        String value = entry.getValue().toString();
			
		        lstValues.setValString(key, value);	
			}
		    
		    String ttype = inputTtype != null ? inputTtype : "Template";
		    // tArgs is the same list, not a copy; every later setValString writes into the decoded
		    // arguments.
		    FTValList tArgs = lstValues;
			// Empty tname, c or cid is only logged; no error code is set and the method falls
			// through to return null.
			if (tname == null || tname.length() == 0 || type == null || type.length() == 0 || assetid == null || assetid.length() == 0) {
				log.error("render:gettemplateurl - unable to render link with arguments tname=" 
				  + tname + ", c=" + type + ", cid=" + assetid);
			} else {
				// c, cid and pagename are set after the packed args and attributes, so the tag's
				// values always win for these keys.
				tArgs.setValString("c", type);
				tArgs.setValString("cid", assetid);
        // in preview or insite, pass the device id across
        if (DeviceHelper.isPreviewOrInsite(ics)) {
          if (ics.GetVar("deviceid") != null) {
            tArgs.setValString("deviceid", ics.GetVar("deviceid"));
          } 
        }
			    // Example: site "siteA", type "Page", tname "Detail" gives "siteA/Page/Detail";
			    // tname "/Shared/Nav" gives "siteA/Shared/Nav"; variant "m" adds ":m".
			    String pname = tname.startsWith("/")? site+tname : site+"/"+ type+"/"+tname;
			    String variant = inputVariant;
		    	if (variant != null && variant.length() > 0) pname = pname + ":" + variant;
				tArgs.setValString("pagename",pname); 
				String rendermode = ics.GetVar("rendermode");
				// Same rule as GetPageURL: dynamic unless rendermode starts with "export" and
				// dynamic is not "true".
				boolean isDynamic = (dynamic != null && dynamic.equals("true")) || rendermode == null ||
				  !rendermode.startsWith("export");
				// Unlike GetPageURL, deps mode records the dependency and then still builds and
				// returns a URL.
				if (rendermode != null && rendermode.startsWith("deps")
						&& (deptype == null || !deptype.equalsIgnoreCase("none"))) {
	       			try {
	        				// A cid that is not numeric is logged with code -10006; URL building
	        				// carries on.
	        				Long id = new Long(assetid);
	        				IApprovalDependencies deps = 
					  			ApprovalDependenciesFactory.make(ics);
	        				IApprovalDependency dep = 
	          					ApprovalDependencyFactory.makeExists(IApprovalDependency.DEPMODE_REFERENCE,type,id);
	        				deps.addDependency(dep);
	      				} catch (java.lang.NumberFormatException e) {
	        				String errmsg = "Render.GetTemplateURL invalid cid value " 
				  					+ assetid + " pagename:" + ics.GetVar("pagename");
	        				getLog().error(errmsg, e);
	        				ErrorCode.Set(ics, -10006,errmsg);
	      				}
				}
					if (wrapperPage != null && wrapperPage.length() > 0)
						tArgs.setValString("WRAPPERPAGE", wrapperPage);
		          
            if (fragment != null) {
              tArgs.setValString("fragment", fragment);
            }
          // Always set, as the string "true" or "false" from the boolean computed by the caller.
          tArgs.setValString("resolvetemplatefordevice", String.valueOf(resolveTemplateForDevice));
          if (device != null) {
            tArgs.setValString("d", device);
          }
		           
					String pageURL;
					if (isDynamic) {
		                              
						// "live" is not passed; other modes such as "preview" are carried into the
						// URL.
						if (rendermode != null && !rendermode.equals("live")) {
							tArgs.setValString("rendermode", rendermode);
						}
						if (addSession != null && addSession.equals("false")) {
							tArgs.setValString("ADDSESSION", "false");
						}
						if (containerType != null) {
							tArgs.setValString("CONTAINER", containerType);
						}
						if (satelliteContext != null) {
							tArgs.setValString("SATELLITE", satelliteContext);
						}

						// force the query assembler in insite/preview unless the satellite token assembler was requested
						String assemblerArgs= tArgs.getValString("assembler");
			    		if (("insite".equals(rendermode) || "preview".equals(rendermode)) &&
			    				! SatelliteTokenAssembler.SATELLITE_TOKEN.equals(assemblerArgs)) {
			        		// Only the local parameter changes; a satellite-token assembler
			        		// already in tArgs is kept when the assembler parameter is null.
			        		assembler = "query";
			            }
			        			        
			    		// A non-null assembler, scheme, authority or WEBROOTNAME set here replaces
			    		// any same-named value from packed args or attributes.
			    		if (assembler != null)
              tArgs.setValString("assembler", assembler);
              
          if (scheme != null)
            tArgs.setValString("scheme", scheme);
                        
          if (authority != null)
            tArgs.setValString("authority", authority);
							
          if (hostParam != null)
            tArgs.setValString("WEBROOTNAME",hostParam);
		    
		    		 pageURL =  URLService.GetDynamicPageURL(ics, tArgs);

					} else { //isDynamic == false
						// Export branch: rendermode is passed as is, with optional simple name and
						// directory.
						tArgs.setValString("rendermode", rendermode);
						if (simpleName != null) {
							tArgs.setValString("SIMPLENAME", simpleName);
						}
						if (simpleDir != null) {
							tArgs.setValString("SIMPLEDIR", simpleDir);
						}
						if (export != null && export.equals("false")) {
							tArgs.setValString("EXPORT", "false");
						    
						}
						pageURL =  URLService.GetExportPageURL(ics, tArgs);
					}
				  // Only this path returns a URL; all others return null.
				  return pageURL;
	      
			}
	    	    
			return null;
		}
	    
	
	/**
	 * The static getPageURL holds no state, so these fields are all the per-use state to reset.
	 */
	private void cleanUp() {
		m_sOutStr = null;
		m_sAssetId = null;
		m_sType = null;
		m_sPackedArgs = null;
		m_sDynamic = null;
		m_sAddSession = null;
		m_sExport = null;
		m_sSimpleName = null;
		m_sSimpleDir = null;
		m_sDeptype = null;
		m_sWrapperPage = null;
	    m_sTid = null;
	    m_sSlotName = null;
	    m_sContext = null;
	    m_sSite = null;
	    m_sTType = null;
	    m_sTName = null;
	    m_sVariant = null;
		m_sContainerType = null;
		m_sSatelliteContext = null;
		m_sAssembler = null;
		m_sScheme = null;
		m_sAuthority = null;
  	m_sFragment = null;
    m_sDevice = null;
    m_webrootname = null;
	}
}
