/*
 * Resolves where a blob is stored and turns that location into a URL stored in the page variable
 * named by 'outstr'. The setters collect tag attributes, and doEndTag checks them and picks one of
 * two ways to find the blob: an explicit table, key, column and where value, or an asset (a named
 * object or c/cid) plus a field. For flex assets and Page, the blob's row and table come from the
 * field's attribute properties. The location, optional flags and any extra attributes go into an
 * FTValList, which becomes either a dynamic or an export URL depending on the 'dynamic' flag and
 * rendermode. Each failed check logs, sets an error code and returns without setting 'outstr'.
 */
package com.zalralix.xcelerate.jsp.render;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.Utilities;

import com.ralbevex.assetapi.util.AssetUtil;
import com.zalralix.framework.jsp.Base;
import com.zalralix.framework.util.ErrorCode;
import com.zalralix.xcelerate.interfaces.IAsset;
import com.zalralix.xcelerate.publish.URLService;
import com.zalralix.xcelerate.util.BlobHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The GetBlobURL class returns a URL for a blob. When exporting, URLs will not be dynamic.
 *
 */
public class GetBlobURL extends Base
{
	/**
	 * Name of the ICS variable that receives the URL; doEndTag stops with error -10004 while it is
	 * null.
	 */
	private String 	m_sOutStr 		  = null;
	/**
	 * The four blob fields are used only when this one is non-empty, and then the other three must
	 * also be non-empty.
	 */
	private String	m_sBlobTable	  = null;
	private String	m_sBlobKey		  = null;
	private String	m_sBlobCol		  = null;
	private String	m_sBlobWhere	  = null;
	private String	m_sBlobHeader	  = null;
	private String	m_sBlobNoCache    = null;
	/**
	 * Only the exact string "true" forces a dynamic URL; any other value leaves the choice to
	 * rendermode.
	 */
	private String	m_sDynamic 		  = null;
	private String	m_sC			  = null; // asset type
	private String	m_sCID			  = null; // asset id
	private String	m_sAsset		  = null; // asset name
	private String	m_sField		  = null; // field name
	/**
	 * Only the exact string "false" has an effect, and only on the dynamic path, where it adds
	 * ADDSESSION=false.
	 */
	private String	m_sAddSession	  = null;
	/**
	 * These three naming hints reach only the export URL.
	 */
	private String  m_sSimpleName     = null;
	private String  m_sPreferredFile  = null;
	private String  m_sPreferredDir   = null;
	private String  m_sCSBlobid       = null;
	/**
	 * The container, satellite, assembler, scheme, authority, fragment and webroot values reach
	 * only the dynamic URL.
	 */
	private String  m_sContainerType  = null;
	private String  m_sSatelliteContext = null;
	private String  m_sAssembler        = null;
        private String  m_sScheme         = null;
        private String  m_sAuthority      = null;
        private String  m_sFragment       = null;
	/**
	 * Stays null unless setParentid gets a value that passes Utilities.goodString.
	 */
	private String mParentid = null;//By default parentId will be null
        private String m_webrootname = null;

	/**
	 * Clears every attribute after the superclass release so values from one use of this instance
	 * don't leak into the next.
	 */
	public void release()
	{
		super.release();

		m_sOutStr		  = null;
		m_sBlobTable	  = null;
		m_sBlobKey		  = null;
		m_sBlobCol		  = null;
		m_sBlobWhere	  = null;
		m_sBlobHeader	  = null;
		m_sBlobNoCache    = null;
		m_sDynamic 		  = null;
		m_sC			  = null;
		m_sCID		      = null;
		m_sAsset   		  = null;
		m_sField		  = null;
		m_sAddSession	  = null;
		m_sSimpleName     = null;
		m_sPreferredFile  = null;
		m_sPreferredDir   = null;
		m_sCSBlobid       = null;
		m_sContainerType  = null;
		m_sSatelliteContext = null;
		m_sAssembler = null;
		m_sScheme = null;
		m_sAuthority = null;
		m_sFragment = null;
		mParentid = null;
		m_webrootname = null;

	}

	/**
	 * Implementation of the Tag
	 *
	 * @param ics    the content server object
	 *
	 * @exception  Exception any exception encountered by this tag
	 * @return the value indicating whether the rest of the page should be processed
	 */
	protected int doEndTag(ICS ics, boolean bDebug) throws Exception
	{
		// Make sure 'outstr' is supplied
		if(m_sOutStr == null)
		{
		    String sMessage = "Error: Render.GetBlobURL() missing argument 'OUTSTR' pagename:" + ics.GetVar("pagename");
		    _log.error( sMessage );
		    ErrorCode.Set( ics, -10004, sMessage );
		    return super.doEndTag(ics, bDebug);
		}

                // This empty list is replaced by the BlobHelper.getParentIds result before it is
                // passed to the dynamic URL call.
                List parentList = new ArrayList();
		String blobtable, blobkey, blobcol, blobwhere;

		// An explicit blob table takes precedence over any asset inputs; an empty string counts as
		// absent and falls through to asset mode.
		if(m_sBlobTable != null && m_sBlobTable.length() > 0)
		{
		   // Since blobtable is not null, use the given blob info
		    if (m_sBlobKey == null || m_sBlobKey.length() == 0)
		    {
		    	String sMessage =  "Error: Render:GetBlobURL: Can not create page reference since missing 'BLOBKEY' pagename:" +
		    			ics.GetVar("pagename");
		    	_log.error( sMessage );
		    	ErrorCode.Set( ics, -10004, sMessage );
		    	return super.doEndTag(ics, bDebug);
		    }

			if(m_sBlobCol == null || m_sBlobCol.length() == 0)
		    {
		    	String sMessage =  "Error: Render:GetBlobURL: Can not create page reference since missing 'BLOBCOL' pagename:" +
		    			ics.GetVar("pagename");
		    	_log.error( sMessage );
		    	ErrorCode.Set( ics, -10004, sMessage );
		    	return super.doEndTag(ics, bDebug);
		    }

		    if(m_sBlobWhere == null || m_sBlobWhere.length() == 0)
		    {
		    	String sMessage =  "Error: Render:GetBlobURL: Can not create page reference since missing 'BLOBWHERE' pagename:" +
		    			ics.GetVar("pagename");
		    	_log.error( sMessage );
		    	ErrorCode.Set( ics, -10004, sMessage );
		    	return super.doEndTag(ics, bDebug);
		    }

		    blobtable = m_sBlobTable;
		    blobkey = m_sBlobKey;
		    blobcol = m_sBlobCol;
		    blobwhere = m_sBlobWhere;
		}
		else
		{
                        // A named asset object takes precedence over the c and cid attributes; a
                        // name that resolves to no object is error -10005 rather than a fallback
                        // to c/cid.
                        String cid, type;
			if (m_sAsset != null)
			{
			   IAsset asset = (IAsset) ics.GetObj(m_sAsset);

			   if (asset == null)
			   {
				String sMessage =  "Error: Render:GetBlobURL: no such instance named \"" + m_sAsset + "\";" +
						" pagename:" + ics.GetVar("pagename");
				_log.error( sMessage );
				ErrorCode.Set( ics, -10005, sMessage );
				return super.doEndTag(ics, bDebug);
			   }

			   // The id comes from the object's id and the type from its storage name, so the blob
			   // table later matches the stored type.
			   cid = asset.GetObjectId().toString();
			   type   = asset.getAssetType(ics).getStorageName();
			}
			else if ((m_sCID == null || m_sCID.length() == 0) ||
				(m_sC == null || m_sC.length() == 0))
			{

			   String sMessage =  "Error: Render:GetBlobURL: Wrong inputs in tag, missing c or cid; pagename:" +
						ics.GetVar("pagename");
			   _log.error( sMessage );
			   ErrorCode.Set( ics, -10004, sMessage );
			   return super.doEndTag(ics, bDebug);
			}
			else
		        {
				cid = m_sCID;
				type  = m_sC;
			}

			// Check the field value
			String field = m_sField;
			if (field == null || field.length() == 0)
			{
				String sMessage = "Error: Render:GetBlobURL: Wrong inputs in tag, missing FIELD; pagename:" 
					+ ics.GetVar("pagename");
				_log.error(sMessage);
				ErrorCode.Set(ics, -10004, sMessage);
				return super.doEndTag(ics, bDebug);
			}


			// Page is treated like a flex asset even when AssetUtil does not report it as one,
			// with PageAttribute as its attribute type.
			boolean isFlexAsset = AssetUtil.isFlexAsset(ics, type) ||
				"Page".equalsIgnoreCase(type);

			// Defaults for a plain asset: the blob sits in the type's own table, in a column named
			// after the field, keyed by id. For example, type Article, cid 123 and field body give
			// blobtable Article, blobcol body, blobkey id and blobwhere 123.
			blobtable = type;
			blobcol = field;
			blobkey = "id";
			blobwhere = cid;

			// For flex assets, blobwhere becomes the blob id found for the field's cs_attrid, and
			// the attribute's type picks the table. For example, a url attribute on type Product
			// gives Product_Mungo with column urlvalue. Any other attribute type clears blobwhere.
			if( isFlexAsset) 
			{
				String attrType = null;
				if ("Page".equalsIgnoreCase(type))
				{
					attrType = "PageAttribute";
				}
				else {
					attrType = AssetUtil.getAttributeType(ics, type);
				}

				Map<String, String> properties = BlobHelper.getAttributeProperty(ics, field, attrType);
				String attribType = properties.get("type");
				blobwhere = BlobHelper.getBlobId(ics, type, cid, properties.get("cs_attrid"));
				if (attribType!=null && ("blob".equalsIgnoreCase(attribType))) {
					blobtable = "MungoBlobs";
					blobcol = "urldata";
				}
				else if ("url".equalsIgnoreCase(attribType))
				{
					blobtable = type + "_Mungo";
					blobcol = "urlvalue";
				}
				else
				{
					blobwhere = null;
				}
				// Catches both a null blob id from getBlobId and an attribute type that is neither
				// blob nor url, stopping with error -10010.
				if (blobwhere == null)
				{
					      String sMessage =  "Error: Render:SatelliteBlob: Wrong inputs in arguments, missing Blob FIELD; pagename:" +
						      ics.GetVar("pagename");
					      _log.error( sMessage );
					      ErrorCode.Set( ics, -10010, sMessage );
					      return super.doEndTag(ics, bDebug);
				}
			}
		}

		// Get the parent list from the parentid, cid and c
		parentList=BlobHelper.getParentIds(mParentid,m_sCID,m_sC);

		// Unless dynamic is requested, do NOT ask for a dynamic blob when the rendermode starts with "export"
    		String rendermode = ics.GetVar("rendermode");
    		// Dynamic when 'dynamic' is "true", when rendermode is unset, or when rendermode
    		// doesn't start with "export". For example, rendermode "live" gives true, while
    		// rendermode "exportstatic" with 'dynamic' unset gives false and an export URL.
    		boolean isDynamic = (m_sDynamic != null && m_sDynamic.equals("true")) || (rendermode == null) || ! rendermode.startsWith("export");

		// Generate FTValList for creating a blob link.
		FTValList newValList		= new FTValList();
		// These four keys are set on both paths and describe the blob's location.
		newValList.setValString("blobtable",	blobtable		);
		newValList.setValString("blobkey",	blobkey			);
		newValList.setValString("blobcol",	blobcol			);
		newValList.setValString("blobwhere",	blobwhere		);
		// Header, no-cache and csblobid are added only when non-empty, so blank attributes add no
		// keys.
		if (m_sBlobHeader != null && m_sBlobHeader.length() > 0)
		  newValList.setValString("blobheader",	m_sBlobHeader);
		if (m_sBlobNoCache != null && m_sBlobNoCache.length() > 0)
		  newValList.setValString("blobnocache",m_sBlobNoCache);
		if (m_sCSBlobid != null && m_sCSBlobid.length() > 0)
		  newValList.setValString("csblobid",m_sCSBlobid);
		
		// Every entry in attributes() is copied as its raw toString value, without encoding, after
		// the blob keys are set.
		Iterator param = this.attributes().entrySet().iterator();
		// Add any extra parameters to the URL
		while(param.hasNext())
		{
			Map.Entry thisParam = (Map.Entry) param.next();
			String name = (String)thisParam.getKey();
			String value = thisParam.getValue().toString();
			newValList.setValString(name,value);
		}
		String url;
		if (isDynamic)
		{
                    // Dynamic-only options go in under their own key names, each added only when
                    // the attribute was given.
                    if (m_sAddSession != null && m_sAddSession.equals("false"))
                        newValList.setValString("ADDSESSION", "false");
                    if (m_sContainerType != null) {
                        newValList.setValString("CONTAINER", m_sContainerType);
                    }
                    if (m_sSatelliteContext != null) {
                        newValList.setValString("SATELLITE", m_sSatelliteContext);
                    }
                    if (m_sAssembler != null) {
                        newValList.setValString("assembler", m_sAssembler);
                    }
                    if (m_sScheme != null) {
                        newValList.setValString("scheme", m_sScheme);
                    }
                    if (m_sAuthority != null) {
                        newValList.setValString("authority", m_sAuthority);
                    }
                    if (m_sFragment != null) {
                        newValList.setValString("fragment", m_sFragment);
                    }
                    if (m_webrootname != null) {
                        newValList.setValString("WEBROOTNAME", m_webrootname);
                    }
		    // Only the dynamic URL receives the parent id list; the export call gets just the
		    // value list.
		    url = URLService.GetDynamicBlobURL(ics, parentList, newValList);
		}
		else
		{
                    // Export naming hints are added only when set and are never passed to the
                    // dynamic URL.
                    if (m_sSimpleName != null) {
                        newValList.setValString("SIMPLENAME", m_sSimpleName);
                    }
                    if (m_sPreferredFile != null) {
                        newValList.setValString("PREFERREDFILE", m_sPreferredFile);
                    }
                    if (m_sPreferredDir != null) {
                        newValList.setValString("PREFERREDDIR", m_sPreferredDir);
                    }
		    url = URLService.GetExportBlobURL(ics, newValList);
		}
		// Reached only when every check passed, so an error leaves any earlier value of the
		// variable untouched.
		ics.SetVar(m_sOutStr, url);

	    return super.doEndTag(ics, bDebug);
	}

    /**
     * Set the outstr variable
     */
	public void setOutstr(String sOutStr)
	{
		m_sOutStr = sOutStr;
	}

    /**
     * Set the blobtable variable
     */
	public void setBlobtable(String sBlobTable)
	{
		m_sBlobTable = sBlobTable;
	}

    /**
     * Set the blobkey variable
     */
	public void setBlobkey(String sBlobKey)
	{
		m_sBlobKey = sBlobKey;
	}

    /**
     * Set the blobcol variable
     */
	public void setBlobcol(String sBlobCol)
	{
		m_sBlobCol = sBlobCol;
	}

    /**
     * Set the blobwhere variable
     */
	public void setBlobwhere(String sBlobWhere)
	{
		m_sBlobWhere = sBlobWhere;
	}

    /**
     * Set the blobheader variable
     */
	public void setBlobheader(String sBlobHeader)
	{
		m_sBlobHeader = sBlobHeader;
	}

    /**
     * Set the blobnocache variable
     */
	public void setBlobnocache(String sBlobNoCache)
	{
		m_sBlobNoCache = sBlobNoCache;
	}

    /**
     * Set the dynamic variable
     */
	public void setDynamic(String sDynamic)
	{
		m_sDynamic = sDynamic;
	}

    /**
     * Set the addsession variable
     */
	public void setAddsession(String sAddSession)
	{
		m_sAddSession = sAddSession;
	}

	public void setSimplename(String sSimpleName)
	{
		m_sSimpleName = sSimpleName;
	}

	public void setPreferredfile(String sSimpleName)
	{
		m_sPreferredFile = sSimpleName;
	}

	public void setPreferreddir(String sPD)
	{
		m_sPreferredDir = sPD;
	}

	public void setCsblobid(String sCSBlobid)
	{
		m_sCSBlobid = sCSBlobid;
	}

	public void setContainer(String sContainer)
	{
		m_sContainerType = sContainer;
	}

	public void setSatellite(String sSatellite)
	{
		m_sSatelliteContext = sSatellite;
	}

    /**
     * Set the c variable
     */
	public void setC(String c)
	{
		m_sC = c;
	}

    /**
     * Set the cid variable
     */
	public void setCid(String cid)
	{
		m_sCID = cid;
	}

    /**
     * Set the asset variable
     */
	public void setAsset(String asset)
	{
		m_sAsset = asset;
	}

    /**
     * Set the field variable
     */
	public void setField(String field)
	{
		m_sField = field;
	}

	public void setAssembler(String s)
	{
		m_sAssembler = s;
	}
	
        public void setScheme(final String s)
        {
            m_sScheme = s;
        }
        
        public void setAuthority(final String s)
        {
            m_sAuthority = s;
        }
        
        public void setFragment(final String s)
        {
            m_sFragment = s;
        }

    // Set the parentid; empty values are ignored

    public void setParentid(String s){
	 // A rejected value leaves the previous parent id in place, which is null after release.
	 if (Utilities.goodString(s)){
                mParentid=s;
         }
   }

    public String getWebrootname() {
        return m_webrootname;
    }

    public void setWebrootname(String webrootname) {
        this.m_webrootname = webrootname;
    }
}
