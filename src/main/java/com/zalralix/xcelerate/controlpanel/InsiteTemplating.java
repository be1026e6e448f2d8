/*
 * Renders one template slot into the page, either as plain template output or, when insite editing
 * is active, wrapped in stub elements that mark the slot for in-page editing. runTag is the entry
 * point: it packs its arguments into a parameter list, writes tid into the template arguments, and
 * picks the empty-slot path when no asset type or id is given. streamSlot checks the enable
 * property, the render mode and edit rights through canEdit before wrapping. Both its paths end in
 * stream, which dispatches by style to an element call, an embedded page insert or a pagelet tag.
 * The stubs are called in nested order BeginSlot, BeginRef, SlotHandle, content, EndRef, EndSlot,
 * after the framework element has been called once per ICS.
 */
package com.zalralix.xcelerate.controlpanel;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.satellite.Satellite;
import com.zalralix.assetframework.interfaces.AssetTypeManagerFactory;
import com.zalralix.assetframework.interfaces.IAssetManager;
import com.zalralix.assetframework.interfaces.IAssetTypeManager;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.asset.Asset;
import com.zalralix.xcelerate.asset.AssetIdImpl;
import com.zalralix.xcelerate.interfaces.IAsset;
import com.zalralix.xcelerate.interfaces.ITemplateAssetManager;
import com.zalralix.xcelerate.site.Publication;

import java.util.Enumeration;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Class to handle insite templatingrequests
 * 
 */
public class InsiteTemplating
{
	/**
	 * Stub elements called around slot content in insite mode; each Begin element has a matching
	 * End element called after the content so the emitted markup nests.
	 */
	private static final String ELEMENT_BEGINSLOT = "ralbevex/insitetemplating/stub/BeginSlot";
	private static final String ELEMENT_SLOTDEFAULT = "ralbevex/insitetemplating/stub/SlotDefault";
	private static final String ELEMENT_BEGINREF = "ralbevex/insitetemplating/stub/BeginRef";
	private static final String ELEMENT_SLOTHANDLE = "ralbevex/insitetemplating/stub/SlotHandle";
	private static final String ELEMENT_ENDREF = "ralbevex/insitetemplating/stub/EndRef";
	private static final String ELEMENT_ENDSLOT = "ralbevex/insitetemplating/stub/EndSlot";
	private static final String ELEMENT_FRAMEWORK = "ralbevex/insitetemplating/stub/Framework";
	
	/**
	 * Argument names the stub elements receive in the list passed to CallElement.
	 */
	private static final String VARNAME_CONTEXT = "context";
	private static final String VARNAME_MAINSLOTID = "mainslotid";
	private static final String VARNAME_SLOTID = "slotid";
	private static final String VARNAME_SLOTTITLE = "slottitle";
	
	/**
	 * Asset type names compared against c, also used as table names in the SQL that getElementName
	 * builds.
	 */
	private static final String TEMPLATE_ASSETTYPE = "Template";
	private static final String CSELEMENT_ASSETTYPE = "CSElement";
	private static final String SITEENTRY_ASSETTYPE = "SiteEntry";
	private static final String ROOTELEMENT = "rootelement";
	private static final String CSELEMENT_ID = "cselement_id";
	private static final String STYLE_ELEMENT = "element";
	private static final String STYLE_EMBEDDED = "embedded";
	
	/**
	 * log records template lookup errors; generic_log records asset loading and access check
	 * results.
	 */
	private final static Log log = LogFactory.getLog("com.ralbevex.logging.cs.xcelerate.template");
	private final static Log generic_log = LogFactory.getLog("com.ralbevex.logging.cs");
	
	private static final String SLOTASSETID = "slotassetid";
	private static final String ASSETTYPES = "assettypes";
	private static final String PERMISSIONS = "permissions";
	private static final String OWNERASSET = "ownerasset";
	private static final String PARENTFIELDNAME = "parentfieldname";
	
	/**
	 * Stream slot as empty with default values substutions
	 * @param ics
	 * @param params
	 */
	private static void streamEmptySlot(ICS ics, FTValList params)
	{
		String tid = params.getValString("TID");
		String slotName = params.getValString("SLOTNAME");
		String context = params.getValString("CONTEXT");
		String site = params.getValString("SITE");
		String rendermode = ics.GetVar("rendermode");
		// Editing only when rendermode starts with "insite"; a null or "preview" mode gives false.
		boolean editing = rendermode!= null? rendermode.startsWith("insite"):false;
		
		// Outside insite mode an empty slot writes nothing; unlike streamSlot, this path does not
		// read the enable property or call canEdit.
		if(editing){
			// Disabling the fragment cache keeps a page carrying edit markup out of the cache.
			ics.DisableFragmentCache();
			initInsiteTemplating(ics);
			FTValList elementArgs = new FTValList();
			elementArgs.setValString(VARNAME_MAINSLOTID, buildSlotId(site, tid, slotName));
			elementArgs.setValString(VARNAME_CONTEXT, context);
			// PushVars and PopVars keep variables set by the stub elements out of the caller's
			// scope; SlotDefault gets the list emptied by removeAll, so it receives none of
			// BeginSlot's arguments.
			ics.PushVars();
			ics.CallElement(ELEMENT_BEGINSLOT, elementArgs);
			elementArgs.removeAll();
			ics.CallElement(ELEMENT_SLOTDEFAULT, elementArgs);
			ics.PopVars();
			ics.CallElement(ELEMENT_ENDSLOT, null);
		}
	}
	
	/**
	 * For example, site "S", tid "12", slot "Main" give "S:12:Main"; a null part appears as "null"
	 * through string concatenation.
	 */
	private static String buildSlotId(String site, String tid, String slotName)
	{
		return site + ":" + tid + ":" + slotName;
	}
	
	/**
	 * Stream a slot that contain a single asset
	 * @param ics
	 * @param params
	 * @param tArgs
	 * @throws AssetException 
	 */
	private static void streamSlot(ICS ics, FTValList params, FTValList tArgs) throws AssetException
	{
		String tid = params.getValString("TID");
		String slotname = params.getValString("SLOTNAME");
		String context = params.getValString("CONTEXT");
		String site = params.getValString("SITE");
		
		String c = params.getValString("c");
		String cid = params.getValString("cid");
		String tname = params.getValString("TNAME");
		String rendermode = ics.GetVar("rendermode");
		
		// runTag only checks c and cid, so a missing template name reaches this point and the slot
		// writes nothing, not even the empty slot.
		if (c == null || cid == null || tname == null) 
		{
			return;
		}
		
		if (tArgs == null) 
		{
			tArgs = new FTValList();
		}
	
        tArgs.setValString("c", c);
        tArgs.setValString("cid", cid);
        // Adds this asset's reference to the enclosing context, so nested slots build a chain; see
        // buildContext.
        tArgs.setValString("context", buildContext(cid, c, tname, context));
        
        if (rendermode != null)
        	tArgs.setValString("rendermode", rendermode);
        
        boolean enabled = false;
        
        // Insite is enabled only when the property equals exactly "true"; if the property files
        // fail to load, enabled stays false.
        if (ics.LoadProperty(
                "futuretense.ini;futuretense_xcel.ini")) {
            String enableInsite = ics.GetProperty("xcelerate.enableinsite");
            enabled = (enableInsite != null && enableInsite.equals("true"));
            ics.RestoreProperty(false);
        } 
	
        boolean editing = rendermode!= null? rendermode.startsWith("insite"):false;
        boolean canEdit = false;
        if(enabled && editing)
        {
        	// The access check runs only for editing requests with insite enabled, so ordinary
        	// renders skip its element call.
        	canEdit = canEdit(ics, tid);
        }
        if (editing && enabled && canEdit) 
        {
	        ics.DisableFragmentCache();
	        initInsiteTemplating(ics);
            FTValList elementArgs = new FTValList();
            elementArgs.setValString(VARNAME_MAINSLOTID, buildSlotId(site, tid, slotname)); 
            elementArgs.setValString(VARNAME_CONTEXT, context);
            ics.PushVars();
            ics.CallElement(ELEMENT_BEGINSLOT, elementArgs);
            ics.PopVars();
            // Reference id of the placed asset, e.g. cid "42", c "Article", tname "Detail" give
            // "42:Article:Detail".
            elementArgs.setValString(VARNAME_SLOTID, cid + ":" + c + ":" + tname);
            ics.PushVars();
            ics.CallElement(ELEMENT_BEGINREF, elementArgs);
            ics.PopVars();
            // new Long(cid) throws NumberFormatException for a non-numeric id, and runTag catches
            // only AssetException.
            IAsset asset = Asset.callLoad(ics, new Long(cid), null,c, false);
            // The handle title is the asset description, or its name when the description is null
            // or empty.
            String description = asset.Get("description");
            if(description!=null && description.length()>0)
                elementArgs.setValString(VARNAME_SLOTTITLE, description);
            else
            	elementArgs.setValString(VARNAME_SLOTTITLE, asset.Get("name"));

            ics.PushVars();
            ics.CallElement(ELEMENT_SLOTHANDLE, elementArgs);
            ics.PopVars(); 
            // Content is streamed after SlotHandle and before EndRef so it sits inside the
            // reference markup.
            stream(ics, params, tArgs);
            ics.CallElement(ELEMENT_ENDREF, null);
            ics.CallElement(ELEMENT_ENDSLOT, null);
        } 
        else 
        {
        	// preview mode is never served from the fragment cache
        	if(null!=rendermode && rendermode.startsWith("preview")){
        		ics.DisableFragmentCache();
        	}
        	stream(ics, params, tArgs);
        }
	}
	
	private static void stream(ICS ics, FTValList params, FTValList tArgs) throws AssetException
	{
		String site = params.getValString("SITE");
		String tname = params.getValString("TNAME");
		String c = params.getValString("c");
		String style = params.getValString("STYLE");
		String cid = params.getValString("cid");
		// Element style or a CSElement asset calls the element resolved by getElementName; other
		// styles render through a page name.
		if (STYLE_ELEMENT.equalsIgnoreCase(style) || CSELEMENT_ASSETTYPE.equalsIgnoreCase(c)) 
		{
		    String ename = getElementName(ics, site, c, cid, tname);
		    // PopVars restores the caller's variables, including the tid removed for the call.
		    ics.PushVars();
		    ics.RemoveVar("tid");// the tid is passed on through tArgs only
		    ics.CallElement(ename, tArgs);
		    ics.PopVars();;
		} 
		else 
		{
			if (STYLE_EMBEDDED.equalsIgnoreCase(style)) 
			{
				String pname = getPageName(ics, site, c, cid, tname);
				ics.PushVars();
				ics.RemoveVar("tid");// the tid is passed on through tArgs only
				ics.InsertPage(pname, tArgs);
				ics.PopVars();
			} 
			else 
			{ // default style to be pagelet
				String pname = getPageName(ics, site, c, cid, tname);
				// Default pagelet style: pageEndTag returns markup that StreamEvalBytes evaluates
				// into the output; null writes nothing.
				String rval = Satellite.pageEndTag(ics, tArgs, pname);
		        if (rval != null) 
		        {
		            ics.StreamEvalBytes(rval);
		        }			
			}
		}    	
	}
	
    private static String getPageName(ICS ics, String site, String c, String cid, String tname) throws AssetException 
    {
        String pagename = null;

        // For a SiteEntry, tname is already the page name; otherwise the Template asset manager
        // maps site, type and template name to one.
        if (!SITEENTRY_ASSETTYPE.equalsIgnoreCase(c)) 
        {
            IAssetTypeManager atm = AssetTypeManagerFactory.getATM(ics);
            IAssetManager assetManager = atm.locateAssetManager(TEMPLATE_ASSETTYPE);
            
            // setupReferences is called before the manager is cast and queried; canEdit and
            // getElementName use the same order.
            assetManager.setupReferences(ics, atm, TEMPLATE_ASSETTYPE);
            pagename = ((ITemplateAssetManager) assetManager).getPageName(site, c, tname);
        } 
        else 
        {
            pagename = tname;
        }
        return pagename;
    }

	private static String getElementName(ICS ics, String site, String c, String cid, String tname) 
	{
		String elementname = null;
		String assetId = null;
		String cacheKey = null;
	
		if (CSELEMENT_ASSETTYPE.equals(c)) 
		{
			// it is a pure element; so the elementname is just tname;
			elementname = tname;
		} 
		else 
		{
			StringBuffer sql = new StringBuffer();
			if (SITEENTRY_ASSETTYPE.equals(c)) 
			{
				// it is a siteentry rooted
				// cid goes into the query text, so only numeric ids are accepted
				if (cid == null || !cid.matches("-?\\d+"))
				{
					return elementname;
				}
			    // Finds the root element of the CSElement that a SiteEntry points to, e.g. cid 7
			    // gives "SELECT rootelement FROM CSElement WHERE id=(SELECT cselement_id FROM
			    // SiteEntry WHERE id=7)".
			    sql.append("SELECT ").append(ROOTELEMENT).append(" FROM ");
			    sql.append(CSELEMENT_ASSETTYPE).append(" WHERE id=(SELECT ");
			    sql.append(CSELEMENT_ID).append(" FROM ").append(SITEENTRY_ASSETTYPE);
			    sql.append(" WHERE id=").append(cid).append(")");
			    // Names the tables the query reads, passed as the first argument to ics.SQL.
			    cacheKey = "CSElement,SiteEntry";
			} 
			else 
			{
				// it is a template rooted
				cacheKey = TEMPLATE_ASSETTYPE;
				IAssetTypeManager atm = AssetTypeManagerFactory.getATM(ics);
				try 
				{
					IAssetManager assetManager = atm.locateAssetManager(TEMPLATE_ASSETTYPE);
					assetManager.setupReferences(ics, atm, TEMPLATE_ASSETTYPE);
					// The publication is found by its name, and its id narrows the template lookup
					// to that site.
					Publication pub = Publication.Load(ics,"name",site);
					assetId = ((ITemplateAssetManager) assetManager).getTemplateID(tname, c, pub.Get("id"));
				} 
				catch (AssetException e) 
				{
					if(log.isErrorEnabled())	
						log.error(e);
				}
				sql.append("SELECT ").append(ROOTELEMENT).append(" FROM ").append(
						TEMPLATE_ASSETTYPE);
				sql.append(" WHERE id=").append(assetId);
			}
			StringBuffer errorString = new StringBuffer();
			IList list = ics.SQL(cacheKey, sql.toString(), null, -1, true,
					errorString);
			try 
			{
				// Takes rootelement from the current row; an empty or null result leaves
				// elementname null.
				if (list != null && list.hasData())
					elementname = list.getValue(ROOTELEMENT);
			} 
			catch (NoSuchFieldException e) 
			{
				if(log.isErrorEnabled())
					log.error(e);
			}
		}
		return elementname;
	}
	
	/**
	 * Joins pairs as key=value separated by the encoded "%26", e.g. a=1 and b=2 give "a=1%26b=2",
	 * in the order the keys enumerate.
	 */
	@SuppressWarnings("unused")
	private static String buildArgString(FTValList arguments)
	{
		String result = "";
		if(arguments!=null)
		{
			Enumeration keys = arguments.keys();
			String key;
			while(keys.hasMoreElements())
			{
				key = (String)keys.nextElement();
				result += key + "=" + arguments.getValString(key);
				if(keys.hasMoreElements())
				{
					//&
					result += "%26";
				}
			}
		}
		return result;
	}
	
	/**
	 * For example, context "Page:1:Main", asset 42, type "Article", template "Detail" give
	 * "Page:1:Main;Article:42:Detail"; a null or empty context gives "Article:42:Detail".
	 */
	private static String buildContext(String assetid, String assettype, String tname, String context)
	{
		if(context!=null && context.length()>0)
		{
			return context + ";" + assettype + ":" + assetid + ":" + tname;
		}
		else
		{
			return assettype + ":" + assetid + ":" + tname;
		}
	}
	
	private static void initInsiteTemplating(ICS ics)
	{
		// The marker object limits the framework element to the first call on this ICS; later
		// calls skip it.
		if(ics.GetObj("__InsiteTemplating__") == null)
		{
			ics.CallElement(ELEMENT_FRAMEWORK, null);
			ics.SetObj("__InsiteTemplating__", "true");
		}
	}
	
	public static void runTag(ICS ics, FTValList callingArgs, final String m_sTid, final String m_sSlotName, final String m_sContext, final String m_sTName, final String m_sSite, final String m_sVariant, final String m_sType, final String m_sAssetId, final String m_sPackedArgs, final String m_sCLegal, final String m_sParentId, final String m_sParentField, final String m_sParentType, final String m_sTType, final String m_sStyle)
	{
		// The slot of asset c:cid with template tname, else the empty slot; the calling arguments
		// and the tid go on to the template.
		FTValList params = new FTValList();
		// Only non-null values are copied, so absent attributes leave their keys unset rather than
		// storing null.
		String[][] values = { { "TID", m_sTid }, { "SLOTNAME", m_sSlotName }, { "CONTEXT", m_sContext }, { "TNAME", m_sTName },
				{ "SITE", m_sSite }, { "STYLE", m_sStyle }, { "c", m_sType }, { "cid", m_sAssetId } };
		for (String[] v : values)
		{
			if (v[1] != null)
				params.setValString(v[0], v[1]);
		}
		// A non-null callingArgs is used directly, so tid and the c, cid, context and rendermode
		// values set by streamSlot are written into the caller's list.
		FTValList tArgs = callingArgs == null ? new FTValList() : callingArgs;
		if (m_sTid != null)
			tArgs.setValString("tid", m_sTid);
		try
		{
			// Without both type and id there is no asset to place, so only the empty slot is
			// streamed.
			if (m_sType == null || m_sAssetId == null)
				streamEmptySlot(ics, params);
			else
				streamSlot(ics, params, tArgs);
		}
		catch (AssetException e)
		{
			// Asset errors are logged and not rethrown, so a failed slot leaves only whatever
			// output was written before the exception.
			generic_log.error(e);
		}
	}
	
	/**
	 * "Article:42" gives an AssetIdImpl of type "Article" and id 42; fewer than two parts gives
	 * null, extra parts are ignored, and a non-numeric id throws NumberFormatException.
	 */
	private static AssetId _toAssetId(String s)
	{
		AssetId ret = null;
		if(null != s)
		{
			String[] _sparts = s.split(":");
			if(_sparts.length >= 2)
			{
				ret = new AssetIdImpl(_sparts[0], Long.parseLong(_sparts[1]));
			}
		}
		return ret;
	}
	
	/**
	 * Returns true only for a member of both PageEditor and ElementEditor whose edit access check
	 * on template tid sets no error; an AssetException also gives false.
	 */
	private static boolean canEdit(ICS ics, String tid)
	{
		IAssetTypeManager atm = AssetTypeManagerFactory.getATM(ics);
		boolean canEdit = false;
		
		if(ics.UserIsMember("PageEditor")!=true) return false;
		 
		if(ics.UserIsMember("ElementEditor")!=true) return false;
		
		try 
		{
			IAssetManager assetManager = atm.locateAssetManager(TEMPLATE_ASSETTYPE);
			assetManager.setupReferences(ics, atm, TEMPLATE_ASSETTYPE);
	        // The loaded template is stored under the object name that AccessCheck is given
	        // through assetObjectName, and errno is cleared before the check runs.
	        ics.SetObj("theCurrentAsset", assetManager.load(tid));
	        ics.ClearErrno();
	        FTValList args = new FTValList();
	        args.setValString("assetObjectName", "theCurrentAsset");
	        args.setValString("AssetType", TEMPLATE_ASSETTYPE);
	        args.setValString("id", tid);
	        args.setValString("Function","edit");
	        // The publication id comes from the session variable pubid.
	        args.setValString("pubid", ics.GetSSVar("pubid"));
            ics.CallElement("OpenMarket/Xcelerate/Actions/AssetMgt/AccessCheck", args);
            // Any non-empty error variable after AccessCheck denies editing, and the reason is
            // written to the debug log.
            if(ics.GetVar("error")!=null && ics.GetVar("error").length()>0)
           	{
            	canEdit = false;
            	generic_log.debug("Insite: slot will not be streamed. Template cannot be edit (" + ics.GetVar("error") + ")");
           	}
            else
            	canEdit = true;
		} catch (AssetException e) {
			generic_log.error(e);
		}
		
		return canEdit;
	}
}
