package com.zalralix.xcelerate.jsp.render;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.assetframework.interfaces.AssetTypeManagerFactory;
import com.zalralix.assetframework.interfaces.IAssetTypeManager;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.framework.jsp.Base;
import com.zalralix.framework.util.ErrorCode;
import com.zalralix.xcelerate.interfaces.IMappableAssetManager;
import com.zalralix.xcelerate.site.Publication;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 *
 * Looks up an asset in a map table (identified by current tid/ttype).
 */
public class Lookup extends Base {

    private static final Log log = LogFactory.getLog("com.ralbevex.logging.cs.xcelerate.template");
	private String m_sTid = null;
	private String m_sTType = null;
	private String m_sKey = null;
	private String m_sVarname = null;
	private String m_sMatch = null;
	private Long m_lSiteId = null;
	private String m_sSitePfx = null;
    private String m_sSite = null;

	public void release() {
		super.release();
		cleanUp();
	}

	/**
	 * Looks up key in the map of the template or CSElement given by tid and ttype. The value goes
	 * into varname, or varname is removed when the lookup gives null.
	 */
	protected int doEndTag( ICS ics, boolean bDebug )  throws Exception {
		// A null or empty ttype means "Template". The default is kept in a local, so m_sTType
		// itself is not changed.
		String ttype = m_sTType;
		if( ttype == null || ttype.length() == 0 ) {
			ttype = "Template";
		}

		if( m_sTid == null || m_sTid.length() == 0 ) {
			// The default tid comes from eid for CSElement and from tid for any other ttype.
			m_sTid = ttype.equals("CSElement")? ics.GetVar("eid"): ics.GetVar("tid");
		}

        if( m_sSite == null || m_sSite.length() == 0 ) {
            m_sSite = ics.GetVar("site");
        }

		// Default is to get first entry.
		String match = m_sMatch;
		if( match == null || match.length() == 0 ) {
			match = "x";
		}

		// key and varname are checked only after the defaults are filled. Returning here skips
		// cleanUp, so the fields stay set until release().
		if( m_sKey == null || m_sKey.length() == 0 ) {
			String sMessage = "Error: render:lookup: missing argument 'key' pagename:"+ics.GetVar("pagename");
			log.error(sMessage);
			ErrorCode.Set(ics,-10004,sMessage);
			return super.doEndTag(ics, bDebug);
		}

		// Set up the destination variable name.
		if( m_sVarname == null || m_sVarname.length() == 0 ) {
			String sMessage = "Error: render:lookup: missing argument 'varname' pagename:"+ics.GetVar("pagename");
			log.error(sMessage);
			ErrorCode.Set(ics,-10004,sMessage);
			return super.doEndTag(ics, bDebug);
		}

		// Look up the key in the map of the template
		try{
			IAssetTypeManager atm = AssetTypeManagerFactory.getATM(ics);
			// The asset manager for ttype must implement IMappableAssetManager. Otherwise the cast
			// throws ClassCastException, which this catch does not handle.
			IMappableAssetManager cam = (IMappableAssetManager)atm.locateAssetManager(ttype);

			String value = cam.lookupKey( getSiteID(ics), m_sTid, m_sKey, match);
			if (value == null) {
				ics.RemoveVar(m_sVarname);
			} else {
				ics.SetVar(m_sVarname, value);
			}
		} catch( AssetException ex ) {
			// A missing site identifier also ends up here, because getSiteID throws
			// AssetException. varname is then removed and the error code is set.
			String sMessage = "Exception locating asset manager for "+ttype+" pagename:"+ics.GetVar("pagename");
			log.error(sMessage, ex);
			ics.RemoveVar(m_sVarname);
			ErrorCode.Set(ics,-10004,sMessage);
		} finally {
			// Fields are cleared after the lookup whether it returned or threw.
			cleanUp();
		}

		return super.doEndTag(ics, bDebug);
	}

	/**
	 * Takes the site id from the first source that is set: siteid, then cs_prefix, then site name,
	 * where the name defaults to the "site" variable. Throws when none of them is set.
	 */
	private Long getSiteID(ICS ics) throws AssetException {
		if (m_lSiteId != null) return m_lSiteId;
		if (m_sSitePfx != null) {
			Publication pub = Publication.Load(ics, "cs_prefix",
				m_sSitePfx);
			return Long.valueOf(pub.Get("id"));
		} else if (m_sSite != null) {
				Publication pub = Publication.Load(ics, "name",
					m_sSite);
				return Long.valueOf(pub.Get("id"));
		} else {
			throw new AssetException("Site identifier missing (siteid, sitepfx or site)");
		}
	}


	/**
	 * The tid of the container for the page translations.
	 * This can be null in which case the value in the ics variable "tid"
	 * will be used if ttype is "Template" or "eid" if ttype is CSElement.
	 * @param tid template id for where map resides
	 */
	public void setTid( String tid ) { m_sTid = tid; }

	/**
	 * The ttype of the container for the page translations.
	 * This can be null in which case the value is assumed to be "Template".
	 * The value is either one of "CSElement" or "Template".
	 * @param ttype topmost asset template type
	 */
	public void setTtype( String ttype ) { m_sTType = ttype; }

	/**
	 * The key to lookup in the transation table. This argument is required.
	 * @param key key to look up
	 */
	public void setKey( String key ) { m_sKey = key; }

	/**
	 * The name of a page scope variable to put result in.
	 * @param varname name of ICS variable to put result in
	 */
	public void setVarname( String varname ) { m_sVarname = varname; }

	/**
	 * When multiple values match a key, this tells which one is to be
	 * returned.  If <ref>match</ref> equals "x", it will return the first
	 * entry for that key.  If <ref>match</ref> equals "#" where # is any
	 * number the #'th entry for the key will be returned (indexed from 0).
	 *
	 * @param match match expression
	 */
	public void setMatch( String match ) { m_sMatch = match; }

	/**
	 * the ID of the site to look in, if you want to override the
	 * site variable.
	 * @param siteId ID of current site, if not in "site" variable
	 */
	public void setSiteId(long siteId) { m_lSiteId = new Long(siteId); }

	/**
	 * the prefix of the site to look in, if you want to override the
	 * site variable.
	 * @param pfx cs_prefix of current site, if not in "site" variable
	 */
	public void setSitePfx(String pfx) { m_sSitePfx = pfx; }

	/**
	 * the site name (not prefix!) to designate where we should look up the map variable.
	 *
	 * @param site current site name if not in "site" variable
	 */
	public void setSite(String site) {
	    m_sSite = site;
	}


	private void cleanUp() {
		m_sTid = null;
		m_sTType = null;
		m_sKey = null;
		m_sVarname = null;
		m_sMatch = null;
		m_lSiteId = null;
		m_sSitePfx = null;
		m_sSite = null;
	}
}
