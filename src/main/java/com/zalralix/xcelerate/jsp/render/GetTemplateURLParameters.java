package com.zalralix.xcelerate.jsp.render;

import COM.FutureTense.Interfaces.ICS;

import com.ralbevex.cs.core.uri.Definition;
import com.ralbevex.cs.core.uri.SatelliteTokenAssembler;
import com.ralbevex.satellite.Satellite;
import com.zalralix.basic.common.DoubleDynamicStringList;
import com.zalralix.framework.jsp.BaseArgs;
import com.zalralix.framework.util.ErrorCode;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.jsp.JspException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This is a variant of the render:gettemplateurl tag.  It tags takes the same
 * arguments but will return a list of the page parameters that would go
 * into generating a URL for that page.  See render:gettemplateurl for
 * a description of various inputs.
 */

public class GetTemplateURLParameters extends BaseArgs {

    /**
	 * Name of the ICS list to return the parameters.  It will contain the columns
	 * name and value.
	 */
	private String m_sOutList = null;

    /**
     * Specifies the ID of the asset to link to.
     */
    private String m_sAssetId = null;

    /**
     * Type of the asset to link to.  If not set, it is taken from the
     * "c" attribute.
     */
    private String m_sType = null;

    /**
     * Specifies a set of attribute value pairs to control the URL
     * generated.
     */
    private String m_sPackedArgs = null;

    /**
     * If this boolean property evaluates to true, then compute a dynamic
     * URL using the current expression for "rendermode".  Otherwise compute
     * the static URL.
     */
    private String m_sDynamic = null;

    /**
     * If this boolean property evaluates to true and m_sDynamic evalutes
     * to false, then render a dynamic URL in the static export pass of
     * a satellite site effectively giving a session-tracked link inside
     * of a static export without breaking if a user turns off cookies.
     */
    private String m_sAddSession = null;

    /**
     * This value overrides the value of the rendermode ics variable.
     */
    private String m_sExport = null;

    /**
     * The name of the file to link to it.  This argument only applies if
     * UseFullFilenames is enabled in the renderer.
     */
    private String m_sSimpleName = null;

    /**
     * The name of the subfolder to link to it.  This argument only applies if
     * UseFullFilenames is enabled in the renderer.
     */
    private String m_sSimpleDir = null;

    /**
     * deptype to be passed along to GetAssetURL for tracking SSP dependencies.
     */
    private String m_sDeptype = null;

    /**
     * If this variabe is set then the method will check to see if the 
     * asset is related to any satellite pages via m_sDeptype and assetType
     * If so, link to the satellite pages.
     */
    private String m_sWrapperPage = null;

    /**
     * Identifier for the template to be applied to this asse
     */
    private String m_sTid = null;

    /**
     * Slot name specified in template assignment.
     */
    private String m_sSlotName = null;

    /**
     * The context for the asset.  Typically this will be something like
     * <side, main, etc>.
     */
    private String m_sContext = null;

    /**
     * Set the site value explicitly.  If not set, the ics variable "site"
     * is used.
     */
    private String m_sSite = null;

    /**
     * The name of the type of the template identifier specified in
     * /ref>m_sTid</ref>.  It is either a CSElement or Template
     *  The value is either one of "CSElement" or "Template".
     */
    private String m_sTType = null;

    /**
     * The template name to render with.
     */
    private String m_sTName = null;

    /**
     * The variant of the asset to render with (typically this is null but
     * extended usage such as multilingual is a good use of this).
     */
	private String m_sVariant = null;
	
	/**
	 * Filled from the ICS variable "d" in doStartTag only when still null, passed to getPageURL,
	 * and reset to null by cleanUp.
	 */
	private String m_sD = null;

	/**
     * If true in disambiguate template to be resolved based on device specified in the c and cid arguments. 
     */
    private boolean resolvetemplatefordevice = true;

    /**
     * Uses the same log category as the Lookup tag, so both report under one logger name.
     */
    private static final Log log =  LogFactory.getLog( "com.ralbevex.logging.cs.xcelerate.template" );
    private static Log getLog() {
    	return log;
    }
    
    /**
     * Clears every attribute through cleanUp, so a reused tag instance carries no value into its
     * next use.
     */
    public void release()
    {
		super.release();

		cleanUp();
    }

    /**
     * Lets c and cid arrive as extra attributes. They fill the asset type and id only when the
     * setters left them null or empty, and they are removed from that map rather than just read.
     */
    public int doStartTag() throws JspException
    {
	    int eval_val = super.doStartTag();

	    // With no extra attributes the map is null, and c and cid come only from the setters.
	    Map params = (Map)getAttributes();
	    if( params != null ) {
	        if( m_sAssetId == null || m_sAssetId.length() == 0 ) {
	            m_sAssetId = (String)params.remove( "cid" );
	        }

	        if( m_sType == null || m_sType.length() == 0 ) {
	            m_sType = (String)params.remove( "c" );
	        }
	    }

	    return eval_val;
    }

    /**
     * Fills defaults from ICS variables only for values the tag did not set: the template id, the
     * site and m_sD.
     */
    protected int doStartTag(ICS ics, boolean bDebug) throws Exception
    {
    	int eval_val = super.doStartTag(ics, bDebug);
        if( m_sTid == null || m_sTid.length() == 0 ) {
            // Only a ttype of exactly "CSElement" reads eid. Any other value, including null,
            // reads tid.
            m_sTid = "CSElement".equals(m_sTType)? ics.GetVar("eid"): ics.GetVar("tid");
        }

        if( m_sSite == null || m_sSite.length() == 0 ) {
    		m_sSite = ics.GetVar("site");
    	}
        
        // Unlike tid and site, only a null m_sD is replaced. An explicitly set empty value is
        // kept.
        if(ics.GetVar("d")!= null && m_sD == null) {
        	setD(ics.GetVar("d"));
        }
        
        return eval_val;
    }

    /**
     * Builds the page URL as render:gettemplateurl would, then takes it apart again into
     * name/value rows registered under OUTLIST. Without OUTLIST an error code is set and no list
     * is registered.
     */
    protected int doEndTag(ICS ics, boolean bDebug) throws Exception
    {
		if (m_sOutList == null) {
			String sMessage = "Error: Render.GetTemplateURL() missing argument 'OUTLIST' pagename:"+ics.GetVar("pagename");
			getLog().error(sMessage);
			ErrorCode.Set(ics,-10004,sMessage);
			// Returns before cleanUp, so the attributes stay set until release().
			return super.doEndTag(ics, bDebug);
		}

		// The two forced entries below go into this new map together with a copy of the extra
		// attributes.
		Map attributes = new HashMap();
        attributes.putAll(attributes());
        // Forces a non-vanity URL built with the satellite token assembler, the same assembler
        // that disassembles it below.
        attributes.put("isVanity", "false");
        attributes.put("assembler", SatelliteTokenAssembler.SATELLITE_TOKEN);

		// The CONTAINER attribute, if given, picks the container type used to disassemble. It also
		// stays in the map passed to getPageURL.
		Definition.ContainerType container = Satellite.getContainerType((String)attributes.get("CONTAINER"));

		//Get the URL
		String rawURL = GetTemplateURL.getPageURL(ics,
                          m_sTid, m_sSlotName, m_sContext,
                          m_sPackedArgs,
                          m_sTType, m_sSite,
                          m_sType, m_sAssetId,
                          m_sTName, m_sVariant, m_sDeptype,
                          m_sWrapperPage, m_sDynamic, m_sAddSession,
                          m_sSimpleName, m_sSimpleDir, m_sExport, attributes,
                          null,
                          null,
                          null,
                          null, 
                          null,
                          null,
                          null,
                          m_sD, //default device specified.
                          resolvetemplatefordevice);
				
		SatelliteTokenAssembler assembler = new SatelliteTokenAssembler();
		try {
			// If disassemble returns null, an empty list that has only the name and value columns
			// is still registered.
			Definition def = assembler.disassemble(new URI(rawURL), container);
			DoubleDynamicStringList list = new DoubleDynamicStringList( "name", "value");
			if(def != null) {
				for (Iterator i=def.getParameterNames().iterator(); i.hasNext(); ) {
					String key = (String)i.next();
					String[] vals = def.getParameters(key);
					// A parameter with several values gives one row per value under the same name.
					// A null value array adds no rows.
					for (int n=0; vals != null && n<vals.length; n++) {
						list.addRow(key, vals[n]);
					}
				}
			}
			ics.RegisterList(m_sOutList, list);
		} catch (URISyntaxException e) {
			getLog().error("Unexpected failure decoding url:" + rawURL, e);
			// When the URL cannot be parsed as a URI, OUTLIST is still registered, with null,
			// after the failure is logged.
			ics.RegisterList(m_sOutList, null);
		}
		
		// Resets all attributes after a run, including resolvetemplatefordevice back to true, so
		// the next use starts from the defaults.
		cleanUp();
		return super.doEndTag(ics, bDebug);
    }

	/**
	 * Name of the ICS list to return the parameters.  It will contain the columns
	 * name and value.
	 * @param sOutList name of list variable to put results in
	 */
	public void setOutlist(String sOutList) {
		m_sOutList = sOutList;
	}

	/**
	 * Specifies a set of attribute value pairs to control the URL
	 * generated.
	 * 
	 * @param sPackedArgs packed attribute string for URL generation
	 */
	public void setPackedargs(String sPackedArgs) {
		m_sPackedArgs = sPackedArgs;
	}

	/**
	 * Specifies the ID of the asset to link to.
	 * @param sAssetId asset id
	 */
	public void setCid(String sAssetId) {
		m_sAssetId = sAssetId;
	}

	/**
	 * Specifies the type of the asset to link to.
	 * @param sType asset type
	 */
	public void setC(String sType) {
		m_sType = sType;
	}

	/**
	 * deptype to be passed along to GetAssetURL for tracking SSP dependencies.
	 * @param sDeptype dependency type
	 */
	public void setDeptype(String sDeptype) {
		m_sDeptype = sDeptype;
	}
	
	/**
	 * If this variabe is set then the method will check to see if the asset is related to any satellite pages via m_sDeptype and assetType
	 * If so, link to the satellite pages.
	 * @param value
	 */
	public void setWrapperpage(String value) {
		m_sWrapperPage = value;
	}

	/**
	 * Identifier for the template to be applied to this asset
	 * @param String template id (temlate asset id or eid depending on ttype
	 */
	public void setTid(String sTid) { m_sTid = sTid; }

	/**
	 * Slot name specified in template assignment.
	 * @param String slotname specified in template assignment
	 */
	public void setSlotname(String sSlotName) { m_sSlotName = sSlotName; }

	/**
	 * The optional context argument specifies in what syntactic context
	 * a particular template will be run.  This can be used to apply different
	 * templates to an asset in different contexts.
	 * @param String page element context
	 */
	public void setContext(String sContext) { m_sContext = sContext; }
	
	/**
	 * Set the site name explicitly
	 * @param String
	 */
	public void setSite(String sSite) {
		m_sSite = sSite;
	}

	/**
	 * The name of the type of the template identifier specified in
	 * /ref>m_sTid</ref>.  It is either a CSElement or Template
	 * @param String ttype
	 */
	public void setTtype(String sTType) { m_sTType = sTType; }
	/**
	 * The template name to render with.
	 * 
	 * @param sTName template name
	 */
	public void setTname(String sTName) { m_sTName = sTName; }

	/**
	 * The variant of the asset to render with (typically this is null but
	 * extended usage such as multilingual is a good use of this).
	 * 
	 * @param sVariant variant
	 */
	public void setVariant(String sVariant)    {
		m_sVariant = sVariant;
	}

	
	/**
	 * Get the default device name specified (if any) in this call.
	 * @return
	 */
	public String getD() {
		return m_sD;
	}

	/**
	 * set the default device name to use for looking up assets in this call.
	 * @param d
	 */
	public void setD(String d) {
		m_sD = d;
	}
	
	public boolean isResolvetemplatefordevice() {
		return resolvetemplatefordevice;
	}

	public void setResolvetemplatefordevice(boolean resolvetemplatefordevice) {
		this.resolvetemplatefordevice = resolvetemplatefordevice;
	}

	/**
	 * Resets every field to its declared initial value. A new field belongs here too, with the
	 * same value as its initializer.
	 */
	private void cleanUp()
	{
        m_sOutList = null;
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
        m_sD = null;
        resolvetemplatefordevice = true;
	}
}
