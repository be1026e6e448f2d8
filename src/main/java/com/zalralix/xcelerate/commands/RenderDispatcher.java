/*
 * Implements the Render tag family as static command handlers. Each handler takes the current ICS
 * context and an FTValList of tag arguments and reports its result by setting ICS variables or
 * registering lists. The returned String can be non-null only in SatellitePage, SatelliteBlob and
 * CallTemplate, which return what Satellite or the export service produce. Most handlers follow
 * one pattern: validate the required arguments (on failure, log and set an error code), copy every
 * ARGS_-prefixed argument into a fresh FTValList without the prefix, forward the current
 * rendermode for selected values, then delegate to ICS, Satellite, URLService or Render. Blob
 * handlers find a table, key, column and row either from explicit BLOB* arguments or from an asset
 * plus FIELD, and switch to attribute storage for flex assets. Template handlers first resolve
 * slot data through the asset type manager, then build element or page names from it.
 */
package com.zalralix.xcelerate.commands;

import COM.FutureTense.Cache.CacheManager;
import COM.FutureTense.ContentServer.PageData;
import COM.FutureTense.Export.Reference;
import COM.FutureTense.Export.ReferenceException;
import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;
import COM.FutureTense.Interfaces.IReference;
import COM.FutureTense.Interfaces.Utilities;
import COM.FutureTense.Mobility.DeviceHelper;

import com.ralbevex.assetapi.common.AssetAccessException;
import com.ralbevex.assetapi.util.AssetUtil;
import com.ralbevex.cs.core.uri.Definition;
import com.ralbevex.cs.core.uri.Util;
import com.ralbevex.satellite.Satellite;
import com.zalralix.assetframework.interfaces.AssetTypeManagerFactory;
import com.zalralix.assetframework.interfaces.IAssetTypeManager;
import com.zalralix.basic.common.Encoder;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.basic.listobject.ListObject;
import com.zalralix.framework.commands.ObjectDispatcher;
import com.zalralix.framework.util.ErrorCode;
import com.zalralix.xcelerate.asset.Asset;
import com.zalralix.xcelerate.asset.AssetType;
import com.zalralix.xcelerate.common.TemplatePath;
import com.zalralix.xcelerate.interfaces.ApprovalDependenciesFactory;
import com.zalralix.xcelerate.interfaces.ApprovalDependencyFactory;
import com.zalralix.xcelerate.interfaces.ExportServiceFactory;
import com.zalralix.xcelerate.interfaces.IApprovalDependencies;
import com.zalralix.xcelerate.interfaces.IApprovalDependency;
import com.zalralix.xcelerate.interfaces.IAsset;
import com.zalralix.xcelerate.interfaces.IComposableAssetManager;
import com.zalralix.xcelerate.interfaces.IMappableAssetManager;
import com.zalralix.xcelerate.interfaces.IPageRef;
import com.zalralix.xcelerate.interfaces.ISlotData;
import com.zalralix.xcelerate.jsp.render.CallElement;
import com.zalralix.xcelerate.publish.BaseExportService;
import com.zalralix.xcelerate.publish.EmbeddedLink;
import com.zalralix.xcelerate.publish.Render;
import com.zalralix.xcelerate.publish.URLService;
import com.zalralix.xcelerate.site.Publication;
import com.zalralix.xcelerate.util.BlobHelper;
import com.zalralix.xcelerate.util.TextTo;
import com.zalralix.xcelerate.util.XcelErrorCode;
import com.zalralix.xcelerate.util.XcelProperties;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RenderDispatcher extends ObjectDispatcher
{
    /**
     * Looks the logger up on every call rather than holding it in a field. Every error path in
     * this class logs through this single category.
     */
    private static Log getLog() {
        return LogFactory.getLog("com.ralbevex.logging.cs.xcelerate.template");
    }

    /**
     * Upper-case argument names read from the tag's FTValList. Several handlers read the same
     * names through inline literals (for example "LIST", "TYPE", "PACKEDARGS"), so renaming a
     * constant here does not change those reads.
     */
    private static final String OUTSTR = "OUTSTR";
    private static final String NAME = "NAME";
    private static final String STR = "STR";
    private static final String ELEMENTNAME = "ELEMENTNAME";
    private static final String PAGENAME = "PAGENAME";
    private static final String TARGETID = "TARGETID";
    private static final String REFERENCE = "REFERENCE";
    private static final String VARIABLE = "VARIABLE";
    private static final String SSVARIABLE = "SSVARIABLE";
    private static final String PROPERTY = "PROPERTY";
    private static final String VALUE = "VALUE";
    private static final String ARGS = "ARGS";
    private static final String ASSETTYPE = "ASSETTYPE"; 
    private static final String FILECOLUMN = "FILECOLUMN"; 
    private static final String FRAGMENT = "FRAGMENT";
	private static final String ADDITIONALPARAMS = "ADDITIONALPARAMS";
    private static final String ASSET = "ASSET";
    /**
     * Protected, so subclasses and classes in this package can share these argument names. Of this
     * group, only VARNAME is read through its constant in this class, by Lookup; Filter and Stream
     * use string literals for the same keys.
     */
    protected static final String LISTIDCOL = "LISTIDCOL";
    protected static final String LISTTYPECOL = "LISTTYPECOL";
    protected static final String LIST = "LIST";
    protected static final String COLUMN = "COLUMN";
    protected static final String LISTVARNAME = "LISTVARNAME";
    protected static final String VARNAME = "VARNAME";
    protected static final String TYPE = "TYPE";
    protected static final String ID = "ID";

    /**
     * Holder for an asset's id, type and version as produced by getAssetIdTypeVersion, so GetUrl
     * can build a URL without loading the whole asset. The constructor stores the values as given
     * with no null checks, so any getter may return null if the caller passed null.
     */
    static class ObjectAttributes {
        private Long m_lObjId;
        private String m_sObjType;
        private Integer m_iObjVersion;
        public ObjectAttributes(Long lObjId, String lObjType, Integer iObjVersion) {
            m_lObjId = lObjId;
            m_sObjType = lObjType;
            m_iObjVersion = iObjVersion;
        }
        public Long getId() {return m_lObjId;}
        public String getType() {return m_sObjType;}
        public Integer getVersion() {return m_iObjVersion;}
    }

    /**
	 * Decodes the PACKEDARGS string of vIn back into name value pairs
	 * and adds them to vIn.
	 * 
	 * @param vIn
	 *            argument list
	 */
	public static void processPackedArgs(FTValList vIn) {
			// Writes each decoded pair into the caller's own vIn, unlike SatellitePage and
			// CallTemplate, which decode PACKEDARGS with ics.decode into a separate new list. When
			// PACKEDARGS is null or empty, vIn is left unchanged.
			String packedArgs = vIn.getValString("PACKEDARGS");

			if (packedArgs != null && !"".equals(packedArgs)) {
				// now that we have the string, let's convert it back.
				FTValList vlPackedArgs = Utilities.getParams(packedArgs);

				// The loop enumerates the decoded list, not vIn, so writing into vIn inside the
				// loop does not disturb the enumeration.
				Enumeration e = vlPackedArgs.keys();

				while (e.hasMoreElements()) {
					String sArgName = (String) e.nextElement();
					vIn.setValString(sArgName, vlPackedArgs
							.getValString(sArgName));
				}
			}
		}

	/**
	 * CallElement
	 */
	public static String CallElement(ICS ics, FTValList vIn)
	{
		// Calls the element named by ELEMENTNAME with only the ARGS_ arguments. Every path returns
		// null; any output comes from ics.CallElement, not from the return value.
		String pname = vIn.getValString(ELEMENTNAME);
		// An empty name is treated like a missing one. The handler logs, sets an error code with
		// the current pagename in the message, and stops before any variable is touched.
		if ( pname==null || pname.length() == 0 )
		{
            String sMessage = "Error: Render.CallElement() missing argument "+ELEMENTNAME+ " pagename:"+ics.GetVar("pagename");
            getLog().error(sMessage);
			ErrorCode.Set(ics, -10004, sMessage );
			return null;
		}
        // SCOPED is read once and handed to both CallElement.saveVariableScope and
        // restoreVariableScope around the element call, so the same scope value brackets the call.
        String scope = vIn.getValString("SCOPED");

        // create new FTValList, and look for arguments with ARGS_ prefix
        FTValList newValList = new FTValList();
		// Only keys starting with ARGS_ are passed on, with the prefix stripped: ARGS_foo=1
		// reaches the element as foo=1. Control arguments such as ELEMENTNAME and SCOPED never
		// reach the element.
		Enumeration e = vIn.keys();
		while (e.hasMoreElements())
		{
			String x = (String)e.nextElement();
			// The length test guards the substring call. Because it uses >=, a key that is exactly
			// ARGS_ passes and is copied under an empty argument name.
			if (x.length() >= "ARGS_".length())
			{
				if (x.substring(0,"ARGS_".length()).compareTo("ARGS_") == 0)
				{
					// copy the argument to new FTValList
					String y = x.substring("ARGS_".length());
					String value = vIn.getValString(x);
					newValList.setValString(y,value);
				}
			}
		}
		
		// extract deviceid/device name from current page
		if(DeviceHelper.isPreviewOrInsite(ics))
		{
			// In preview or insite mode, the caller's deviceid variable is forwarded so the
			// element receives the same device value. In any other mode, no deviceid argument is
			// added.
			String deviceidorname = (String)ics.GetVar("deviceid");
			if(deviceidorname != null)
			{
				newValList.setValString("deviceid", deviceidorname);
			}
		}
                        
        // Only live, preview, insite and any mode beginning with deps are forwarded. Any other
        // value, including export modes, is not added to the argument list. A null rendermode adds
        // nothing.
        String rm = ics.GetVar("rendermode");        
        if (rm != null && (rm.equals("live") || rm.equals("preview") ||
        		rm.startsWith("deps") || rm.equals("insite")))
            newValList.setValString("rendermode", rm);

        // Order matters. The scope is saved before eid is cleared and the element runs.
        // Afterwards, restoreVariableScope receives the key set of newValList, which ties the
        // restore to exactly the argument names the element was given.
        CallElement.saveVariableScope(ics, scope);
        ics.RemoveVar("eid");
		ics.CallElement(pname, newValList);
        CallElement.restoreVariableScope(ics, scope, newValList.keySet());

		return null;
	} // CallElement()

	/**
	 * ContentServer
	 */
	public static String ContentServer(ICS ics, FTValList vIn)
	{
		// Same ARGS_ copying and rendermode forwarding as CallElement, but it inserts a page by
		// name through ics.InsertPage and has no SCOPED or deviceid handling.
		String pname = vIn.getValString(PAGENAME);
		if (pname==null || pname.length()==0)
		{
            String sMessage = "Error: Render.ContentServer() missing argument "+PAGENAME+ " pagename:"+ics.GetVar("pagename");
            getLog().error(sMessage);
			ErrorCode.Set(ics, -10004, sMessage );
			return null;
		}

        // create new FTValList, and look for arguments with ARGS_ prefix
        FTValList newValList = new FTValList();
		Enumeration e = vIn.keys();
		while (e.hasMoreElements())
		{
			String x = (String)e.nextElement();
			if (x.length() >= "ARGS_".length())
			{
				if (x.substring(0,"ARGS_".length()).compareTo("ARGS_") == 0)
				{
					// copy the argument to new FTValList
					String y = x.substring("ARGS_".length());
					String value = vIn.getValString(x);
					newValList.setValString(y,value);
				}
			}
		}

        String rm = ics.GetVar("rendermode");
        if (rm != null && (rm.equals("live") || rm.equals("preview") ||
        		rm.startsWith("deps") || rm.equals("insite")))
            newValList.setValString("rendermode", rm);

        // save all of the vars around the inserted page
        ics.PushVars();
		ics.InsertPage(pname, newValList);
        ics.PopVars();

		return null;
	} // ContentServer()


	/**
	 * SatellitePage
	 */
	public static String SatellitePage(ICS ics, FTValList vIn)
	{
		// Builds arguments for a satellite page and returns whatever Satellite.pageEndTag
		// produces. Unlike CallElement and ContentServer, it also decodes PACKEDARGS and forwards
		// export render modes.
		String pname = vIn.getValString(PAGENAME);
		if (pname==null || pname.length()==0)
		{
            String sMessage = "Error: Render.SatellitePage() missing argument "+PAGENAME+ " pagename:"+ics.GetVar("pagename");
            getLog().error(sMessage);
			ErrorCode.Set(ics, -10004, sMessage );
			return null;
		}

		FTValList newValList = new FTValList();

		// PACKEDARGS is decoded into the new list first, and the ARGS_ entries are applied after
		// it. When both supply the same name, the ARGS_ value is the one written last.
		String packedArgs = vIn.getValString("PACKEDARGS");
		if (packedArgs != null && packedArgs.length() > 0)
		{
			ics.decode(packedArgs, newValList);
		}
		
		Enumeration e = vIn.keys();
		while (e.hasMoreElements())
		{
			String x = (String)e.nextElement();
			if (x.length() >= "ARGS_".length())
			{
				if (x.substring(0,"ARGS_".length()).compareTo("ARGS_") == 0)
				{
					// copy the argument to new FTValList
					String y = x.substring("ARGS_".length());
					String value = vIn.getValString(x);
					newValList.setValString(y,value);
				}
			}
		}


		String rm = ics.GetVar("rendermode");
		// This condition adds any mode starting with export to the list passed on, which
		// CallElement and ContentServer do not. Example: rendermode=exporthtml is forwarded here
		// but dropped by ContentServer.
		if (rm != null && (rm.equals("live") || rm.equals("preview") || rm.startsWith("deps") || rm.equals("insite") || rm.startsWith("export"))) {
			newValList.setValString("rendermode", rm);
		}


                
		// The end tag's output is this handler's return value, so callers must use the returned
		// string rather than expect a variable to be set.
		return Satellite.pageEndTag(ics, newValList, pname);
	} // SatellitePage()

	/**
	 * SatelliteBlob
	 */
	public static String SatelliteBlob(ICS ics, FTValList vIn)
	{
		// Resolves where a blob is stored (table, key column, value column and row), collects the
		// arguments, and then either hands the blob to the export service or emits
		// Satellite.blobEndTag. The assembler and CACHECONTROL values are read up front because
		// they are needed only at the final call.
		String assembler = vIn.getValString("assembler");
		String cachecontrol = vIn.getValString("CACHECONTROL");
		
		String blobTable = vIn.getValString("BLOBTABLE");
		String blobheader = vIn.getValString("BLOBHEADER");
		String service = vIn.getValString("SERVICE");
		String blobnocache = vIn.getValString("BLOBNOCACHE"); 
        String csblobid = vIn.getValString("CSBLOBID");
        String simplename = vIn.getValString("SIMPLENAME");
        String preferredfile = vIn.getValString("PREFERREDFILE");
        String parentid = vIn.getValString("PARENTID");
        // parentList holds parent references. In the asset branch with no PARENTID it gets the
        // asset itself. When PARENTID is given it is replaced wholesale by
        // BlobHelper.getParentIds. With an explicit BLOBTABLE and no PARENTID it stays empty.
        List parentList = new ArrayList();
        
        String blobKey = null;
        String blobCol = null;
        String blobWhere = null;
        
        // An explicit BLOBTABLE takes priority. The key, column and row then come from BLOBKEY,
        // BLOBCOL and BLOBWHERE exactly as given, none of them is checked, and the asset and flex
        // logic below is skipped.
        if (blobTable != null && blobTable.length() > 0)
        {
            blobKey = vIn.getValString("BLOBKEY");
            blobCol = vIn.getValString("BLOBCOL");
            blobWhere = vIn.getValString("BLOBWHERE");
        }
        else
        {
	        String assetName = vIn.getValString("ASSET");
	        String cid;
	        String type;
	        // ASSET names an object already stored in the ICS context. Without it, the c and cid
	        // arguments are used, with the lower-case spelling checked before the upper-case one.
	        if (assetName != null)
	        {
	        	IAsset asset = (IAsset) ics.GetObj(assetName);
	        	if (asset == null)
	        	{
	    			getLog().error("Error: RenderDispatcher.SatelliteBlob: no such instance named \"" + assetName +
	    					"\" in tag " + vIn.getValString("_TAGNAME") + " pagename:"+ics.GetVar("pagename"));
	        		ErrorCode.Set(ics, -10005);
	        		return null;
	        	}
	        	cid = asset.GetObjectId().toString();
	        	// The asset type's storage name becomes the table name for a plain asset further
	        	// down, so it must match the table that holds the field.
	        	type = asset.getAssetType(ics).getStorageName();
	        }
	        else
	        {
	        	cid = vIn.getValString("cid");
	        	if (cid == null) cid = vIn.getValString("CID");
		        
	        	type = vIn.getValString("c");
		        if (type == null) type = vIn.getValString("C");
		        
	        	if (cid == null || cid.length() == 0 || type == null || type.length() == 0) 
				{
	    			getLog().error("Error: RenderDispatcher.SatelliteBlob: Wrong inputs in tag, missing c or cid" +
	    					vIn.getValString("_TAGNAME") + " pagename:"+ics.GetVar("pagename"));
					ErrorCode.Set(ics, -10004);
					return null;
				}		                
	        }
	        
	        // FIELD names the column holding the blob, or for flex assets the attribute. It is
	        // required in the asset branch, and an empty value fails the same way as a missing
	        // one.
	        String field = vIn.getValString("FIELD");
            if (field == null || field.length() == 0)
            {
            	getLog().error("Error: RenderDispatcher.SatelliteBlob: Wrong inputs in tag, missing FIELD" +
	    					vIn.getValString("_TAGNAME") + " pagename:"+ics.GetVar("pagename"));
				ErrorCode.Set(ics, -10004);
				return null;
            }
            
            // A failed flex-type lookup ends the handler with an error code instead of falling
            // back to treating the type as a plain table.
            boolean isFlexAsset=false;
            try{
            isFlexAsset = AssetUtil.isFlexAsset(ics, type);
            }catch(AssetAccessException excp)
            {
            	getLog().error("Error: RenderDispatcher.SatelliteBlob: not able to find the asset type" +
	    					vIn.getValString("_TAGNAME") + " pagename:"+ics.GetVar("pagename"));
            	ErrorCode.Set(ics, -10010);
        		return null;
            }
            // Example: cid=123 and c=Product with no PARENTID adds asset-123:Product as the only
            // parent reference.
            if (parentid == null){
            	parentList.add("asset-" + cid + ":" + type );
            }
            
            // Defaults for a plain asset: the table named by the type, key column id, row equal to
            // cid, and column equal to FIELD. Example: Product, 123, FIELD=image gives table
            // Product, where id=123, column image. Flex assets overwrite these below.
            blobTable = type;
            blobCol = field;
            blobKey = "id";
            blobWhere = cid;
            
            // For flex assets the blob sits in attribute storage. The attribute type table is
            // found first, then the attribute's properties give both its type and the cs_attrid
            // used by BlobHelper.getBlobId to find the row value.
            if(isFlexAsset)
            {
            	String attribType;
            	String attribTable=null;
            	try{
            	attribTable = AssetUtil.getAttributeType(ics, type);
            	}catch(AssetAccessException excp)
            	{
                	getLog().error("Error: RenderDispatcher.SatelliteBlob: not able to find the attribute type table" +
    					vIn.getValString("_TAGNAME") + " pagename:"+ics.GetVar("pagename"));
                	ErrorCode.Set(ics, -10010);
            		return null;
                }
        	            
                Map<String, String> properties = BlobHelper.getAttributeProperty(ics,field,attribTable);
                attribType = properties.get("type");
                blobWhere = BlobHelper.getBlobId(ics,type,cid,properties.get("cs_attrid"));
                // Attribute type blob maps to the MungoBlobs table and urldata column. Type url
                // maps to <type>_Mungo with urlvalue, for example Product_Mungo. The key column
                // stays id in both cases. Any other attribute type clears blobWhere, which
                // triggers the error below.
                if( attribType != null && ("blob".equalsIgnoreCase(attribType)))
				{ 
					blobTable = "MungoBlobs";
					blobCol = "urldata";
				}
				else if ("url".equalsIgnoreCase(attribType))
				{
				 	blobTable = type + "_Mungo";
				 	blobCol = "urlvalue";
				}
				else
				{
					blobWhere = null;	
				}
				
				// A null blobWhere here covers two cases: an attribute type other than blob or
				// url, or no blob id returned by getBlobId. Both end the handler with an error
				// code and no output.
				if(blobWhere==null)
                {
                	String sMessage = "Error: Render:SatelliteBlob: Wrong inputs in arguments, missing Blob FIELD; pagename:"+ics.GetVar("pagename");                
	                getLog().error(sMessage);
	    			ErrorCode.Set(ics, -10010, sMessage);
	    			
	    			return null;
                }
            }
         }   
        //setting additional parents upto root parent  
        if(parentid !=null)
        	parentList = BlobHelper.getParentIds(parentid,null,null);          
        
		// Extra arguments are collected with the same ARGS_ prefix stripping used by the page
		// handlers. They go into a fresh list that also receives the lower-case blob arguments
		// below.
		FTValList newValList = new FTValList();
		// pass in additional parameters
		Enumeration e = vIn.keys();
		while (e.hasMoreElements())
		{
			String x = (String)e.nextElement();
			if (x.length() >= "ARGS_".length())
			{
				if (x.substring(0,"ARGS_".length()).compareTo("ARGS_") == 0)
				{
					// copy the argument to new FTValList
					String y = x.substring("ARGS_".length());
					String value = vIn.getValString(x);
					newValList.setValString(y,value);
				}
			}
		}
		
		// now additional blob headers
		int i = 1;
		// Extra headers are read as numbered pairs BLOBHEADERNAME1/BLOBHEADERVALUE1,
		// BLOBHEADERNAME2/..., starting at 1. Scanning stops at the first missing or empty name or
		// value. Example: pairs 1 and 3 set but 2 missing forwards only pair 1, under the
		// lower-case names blobheadername1 and blobheadervalue1.
		String blobHeaderName = null;
		while( (blobHeaderName = vIn.getValString("BLOBHEADERNAME" + i)) != null && blobHeaderName.length() != 0)
		{
			String blobHeaderValue = vIn.getValString("BLOBHEADERVALUE" + i);
			if (blobHeaderValue == null || blobHeaderValue.length() == 0)
			{
				break;
			}

			newValList.setValString("blobheadername" + i, blobHeaderName);
			newValList.setValString("blobheadervalue" + i, blobHeaderValue);
			i++;
		}

        // Outside export modes, the render mode is forwarded only for live, preview, insite and
        // deps*. Export modes are not forwarded here; they choose the export branch further down
        // instead.
        String rm = ics.GetVar("rendermode");
        // pass the rendermode on unless exporting; export is handled below
		if (rm != null && !rm.startsWith("export"))
		{
	        if (rm.equals("live") || rm.equals("preview") ||
	        		rm.startsWith("deps") || rm.equals("insite"))
	            newValList.setValString("rendermode", rm);
		}

        // only pass on the blob arguments that are set
        if (blobTable != null)
        	newValList.setValString("blobtable", blobTable);

        if (blobKey != null)
        	newValList.setValString("blobkey", blobKey);

        if (blobWhere != null)
        	newValList.setValString("blobwhere", blobWhere);
        
        // blobheader, service, blobnocache and csblobid are copied from their upper-case tag
        // arguments to lower-case names, and only when present.
        if (blobheader != null)
        	newValList.setValString("blobheader", blobheader);
        
        if (service != null)
        	newValList.setValString("service", service);

        if (blobCol != null)
        	newValList.setValString("blobcol", blobCol);
        
        if (blobnocache != null)
        	newValList.setValString("blobnocache", blobnocache);
        
        if (csblobid != null)
        	newValList.setValString("csblobid", csblobid);
        
		// In an export render mode, unless DYNAMIC is exactly "true", the blob goes to the export
		// service and its result is returned. SIMPLENAME and PREFERREDFILE are forwarded only on
		// this path. An AssetException is logged with its stack trace and yields null, without
		// setting an error code.
		if (rm != null && rm.startsWith("export"))
		{
			boolean isDynamic = false;
			String dynamic = vIn.getValString("DYNAMIC");
			if(dynamic != null && dynamic.equals("true"))
				isDynamic = true;
			if(!isDynamic)
			{
				try
				{
     			    if(simplename != null) 
                        newValList.setValString("SIMPLENAME",simplename);
                    if(preferredfile != null) 
        				newValList.setValString("PREFERREDFILE",preferredfile);
    				BaseExportService exportService = ExportServiceFactory.getExportService(ics );					
					return exportService.satelliteBlob(ics, newValList );
				}
				 catch(com.zalralix.basic.interfaces.AssetException ex)
    			 {
                    String errMsg = "RenderDispatcher: SatelliteBlob: " + ex.getMessage()+" pagename:"+ics.GetVar("pagename");
                    getLog().error(errMsg, ex);
 			        return null;
    			 }
			}
		}

        // removeFTValString reads and deletes each key from vIn itself, so after this call the
        // caller's list no longer holds scheme, authority, fragment, CONTAINER or SATELLITE.
        // CONTAINER and SATELLITE are converted into typed values by Satellite before the end tag
        // is built.
        String scheme = removeFTValString(vIn, "scheme");
        String authority = removeFTValString(vIn, "authority");
        String fragment = removeFTValString(vIn, "fragment");
        Definition.ContainerType container = Satellite.getContainerType(removeFTValString(vIn, "CONTAINER"));
        Definition.SatelliteContext satctx = Satellite.getSatelliteContext(ics, removeFTValString(vIn, "SATELLITE"));
		// The blob reference type comes from URLService.getBlobRef. The cache control, resolved
		// parents, collected arguments, fragment and assembler all go into the single blobEndTag
		// call, whose output is returned.
		return Satellite.blobEndTag(ics, URLService.getBlobRef(ics), false, false, cachecontrol, scheme, authority, container, satctx, parentList, newValList, fragment, assembler);
	} // SatelliteBlob()
	
	/**
	 * GetAdditionalParamsList
	 * Splits the decoded additional params string into key value pairs and
	 * places them into an IList, with columns 'key' and 'value'.
	 */
    public static String GetAdditionalParamsList(ICS ics, FTValList vIn)
    {
        // Turns an encoded parameter string into a two-column list registered under NAME. NAME is
        // required. ADDITIONALPARAMS is first UTF-8 decoded with Util.decodeUTF8 and then split
        // into pairs by ics.decode.
        String additionalParams = vIn.getValString( ADDITIONALPARAMS );
        String name = vIn.getValString(NAME);
        
        if (name == null)
        {
            String sMessage = "Error: Render.GetAdditionalParamsList() missing argument "+NAME+ " pagename:"+ics.GetVar("pagename");
            getLog().error(sMessage);
            ErrorCode.Set(ics, -10004, sMessage);
            return null;
        }
        
        String additionalParamsDec = Util.decodeUTF8( additionalParams );
        
        FTValList argslist = new FTValList();
        // If the decoded string is null or empty, nothing is decoded, and the list registered
        // below has the key and value columns but no rows.
        if (additionalParamsDec != null && additionalParamsDec.length() > 0)
        {
            ics.decode(additionalParamsDec, argslist);
        }
        
        Enumeration enumKeys = argslist.keys();
        // Each decoded pair becomes one row. Rows follow the enumeration order of argslist, not
        // necessarily the order in which the pairs appeared in the string.
        ListObject listObject = new ListObject();
        listObject.setColumns("key,value");
            
        while (enumKeys.hasMoreElements())
        {
            String key = (String)enumKeys.nextElement();
            String value = argslist.getValString(key);
            listObject.startNewRow();
            listObject.setColumnValue("key", key);
            listObject.setColumnValue("value", value);
        }
        
        // The list is registered even when it has no rows, so templates can always refer to NAME
        // after this tag runs.
        ics.RegisterList(name, listObject.getList());  
        return null;
    }
	
	/**
	 * packedargs = Render:PackArgs
	 */
	public static String PackArgs(ICS ics, FTValList vIn)
	{
		// Merges the ARGS_ arguments into an existing PACKEDARGS string and stores the combined
		// string in the variable named by OUTSTR. Passing null as the render mode means no
		// rendermode pair is ever added here.
		String packed = vIn.getValString("PACKEDARGS");

		String outStr = vIn.getValString(OUTSTR);
		if (outStr == null)
		{
            String sMessage = "Error: Render.PackArgs() missing argument "+OUTSTR+" pagename:"+ics.GetVar("pagename");
            getLog().error(sMessage);
			ErrorCode.Set(ics, -10004, sMessage);
			return null;
		}

		String val = buildPackedString(ics, packed, vIn, null);

		ics.SetVar(outStr, val);

		return null;
	} // PackArgs()

	/**
	 * Builds key=value pairs joined by & in sorted key order. Pairs decoded from packed go in
	 * first; each ARGS_ entry is then encoded and set into the same list, so an ARGS_ entry
	 * overrides a packed entry with the same name. Null or empty packed starts from an empty list.
	 */
	private static String buildPackedString(ICS ics, String packed, FTValList vIn, String rendermode)
	{
		FTValList args;
		if (packed != null && packed.length() > 0)
		{
			args = Utilities.getParams(packed);
		}
		else
		{
			args = new FTValList();
		}
		StringBuffer sb = new StringBuffer();
		boolean hasData = false;

		// iterate through vIn and add them to args
		Enumeration e = vIn.keys();
		while (e.hasMoreElements())
		{
			String key = (String)e.nextElement();
			// Unlike the copy loops in the page handlers, this test uses strict greater-than, so a
			// bare ARGS_ key is skipped rather than producing an empty name.
			if (key.length() > "ARGS_".length() &&
			    key.substring(0,"ARGS_".length()).compareTo("ARGS_") == 0)
			{
				// Encoder.encode returns one encoded key=value string, which is split at its first
				// = back into name and value. Example: ARGS_a=x contributes a pair with the
				// encoded forms of a and x.
				String keyandvalue = Encoder.encode(ics, key.substring("ARGS_".length()), vIn.getValString(key));
				int i = keyandvalue.indexOf("=");
				args.setValString(keyandvalue.substring(0, i), keyandvalue.substring(i+1));
			}
		}

        // A rendermode pair is added only when one is given and it is neither live nor export*,
        // for example preview or deps5. PackArgs always passes null; Encode passes the current
        // mode.
        if (rendermode != null && !rendermode.equals("live") && !rendermode.startsWith("export"))
            args.setValString("rendermode", rendermode);
                
		// iterate through arguments and create key
		e = args.sortedKeys();
		// sortedKeys makes the output independent of insertion order, so the same arguments always
		// produce the same string. Example: b=2 and a=1 become a=1&b=2; no arguments give an empty
		// string.
		while (e.hasMoreElements())
		{
			String key = (String)e.nextElement();

			if (hasData)
			{
				sb.append("&");
			}
			else
			{
				hasData = true;
			}

			sb.append(key);
			sb.append("=");
			sb.append(args.getValString(key));
		}

		return sb.toString();
	}

	/**
	 * str = Render:Encode
	 */
	public static String Encode(ICS ics, FTValList vIn)
	{
		// Builds STR followed by ? and the packed arguments, including the current render mode
		// unless it is live or export, and stores the encoded result in OUTSTR. OUTSTR and STR are
		// both required.
		String outStr = vIn.getValString(OUTSTR);
		String str = vIn.getValString(STR);
		String packed = vIn.getValString("PACKEDARGS");
		String session = vIn.getValString("ADDSESSION");
		
		if (outStr == null)
		{
            String sMessage = "Error: Render.Encode() missing argument " +OUTSTR+" pagename:"+ics.GetVar("pagename");
            getLog().error(sMessage);
			ErrorCode.Set(ics, -10004, sMessage);
			return null;
		}
		if (str == null)
		{
            String sMessage = "Error: Render.Encode() missing argument " +STR+" pagename:"+ics.GetVar("pagename");
            getLog().error(sMessage);
			ErrorCode.Set(ics, -10004, sMessage);
			return null;
		}

		StringBuffer sb = new StringBuffer();
		sb.append(str);
		sb.append("?");

        // The ? is appended even when there are no arguments, so STR=page with nothing to pack
        // yields page? before encoding.
        sb.append(buildPackedString(ics, packed, vIn, ics.GetVar("rendermode")));

		// The boolean passed to Encoder.encode is false only when ADDSESSION is exactly "false"; a
		// missing ADDSESSION or any other value gives true.
		ics.SetVar(outStr, Encoder.encode(ics, sb.toString(), session == null || session.compareTo("false") != 0));

		return null;
	} // Encode()

	/**
	 * url = Render:GetUrl
	 */
	public static String GetUrl(ICS ics, FTValList vIn)
	{
		// Sets EXPORTURL to an export path plus file name, and/or CSURL to a dynamic ContentServer
		// URL, for the asset chosen by NAME/CODE or TYPE/OBJECTID. Either output is optional; with
		// neither set, the handler only validates the asset arguments.
		String              sName,	sCode,	sType,	sTemplate,	sObjId,	sObjVer, sParentPage, sParentType, sCgiPath, sAppRoot, sAppLogic, sPageName, sIniFiles, sRenderMode;
		String              sCid, sT, sP, sResult, sExportVariable, sCSUrlVariable, sCsUrl;
		String				sTemplateVar, sParentIdVar;

		sName		= vIn.getValString(NAME);
		sCode		= vIn.getValString("CODE");
		sType		= vIn.getValString("TYPE");
		sTemplate	= vIn.getValString("TEMPLATE");
		sObjId		= vIn.getValString("OBJECTID");
		sObjVer		= vIn.getValString("OBJECTVERSION");
		sParentPage	= vIn.getValString("PARENTID");
		sParentType	= vIn.getValString("PAGETYPE");
		// Parent pages default to type Page when PAGETYPE is absent. The type is used only to load
		// the parent.
		if (sParentType == null) sParentType = "Page";
		sExportVariable	= vIn.getValString("EXPORTURL");
		sCSUrlVariable	= vIn.getValString("CSURL");

		// TEMPLATEVAR and PARENTIDVAR are indirections: each names an ICS variable whose value is
		// used when TEMPLATE or PARENTID is not given directly.
		if (sTemplate == null)
		{
			sTemplateVar	= vIn.getValString("TEMPLATEVAR");
			if ( sTemplateVar != null )
				sTemplate = ics.GetVar(sTemplateVar);
		}
		if (sParentPage == null)
		{
			sParentIdVar	= vIn.getValString("PARENTIDVAR");
			if ( sParentIdVar != null )
				sParentPage = ics.GetVar(sParentIdVar);
		}

		// The dynamic URL is assembled from the ft.cgipath and ft.approot properties plus the
		// fixed ContentServer?pagename= prefix, with no separator added between them.
		sCgiPath	= ics.GetProperty("ft.cgipath");
		sAppRoot	= ics.GetProperty("ft.approot");
		sAppLogic	= "ContentServer?pagename=";
		sPageName	= ics.GetVar("pagename");
		sRenderMode	= ics.GetVar("rendermode");
		// With no rendermode variable the handler behaves as live. With no inifile variable, it
		// uses the xcelerate.mirrorini property.
		if (sRenderMode    == null) sRenderMode = "live";
		sIniFiles	= ics.GetVar("inifile");
		if (sIniFiles      == null) sIniFiles = XcelProperties.getProperty(ics, "xcelerate.mirrorini");
		sT = sP = "";

		// Id and type come from getAssetIdTypeVersion, which does not load the asset when TYPE is
		// given. A null result means that method has already set an error code and logged.
		ObjectAttributes oaObjAttr = getAssetIdTypeVersion(ics, sName, sCode, sType, sObjId, sObjVer, "GetUrl");
		if (oaObjAttr == null) return null;
		sCid = oaObjAttr.getId().toString();
		String type = oaObjAttr.getType();
		
		// The current page name is replaced when it is absent or when it is the PreviewPage
		// wrapper: preview maps to Preview, export* to Export, and any other mode to Render.
		// Example: rendermode=exporthtml with no pagename yields OpenMarket/Xcelerate/Export.
		if (sPageName == null || "OpenMarket/Xcelerate/PreviewPage".equals(sPageName))
		{
			if (sRenderMode.equals("preview"))
				sPageName = "OpenMarket/Xcelerate/Preview";
			else if (sRenderMode.startsWith("export"))
				sPageName = "OpenMarket/Xcelerate/Export";
			else
				sPageName = "OpenMarket/Xcelerate/Render";
		}

		if (sTemplate != null)
		{
			sT = Encoder.encode(ics, sTemplate);
		}
		{
			// The asset type is escaped with URLEncoder before going into the c= parameter, so
			// characters such as spaces or & cannot break the query string.
			String sC = URLEncoder.encode(type);	// Need to escape any special characters
			IAsset	parentPage = null;
			// only use p if set and the asset type cannot have a site plan node
			AssetType assettype = AssetType.Load(ics, type);   
			// A parent page is used only for asset types that cannot have a site plan node, only
			// when PARENTID is a good string, and only if the parent loads. Otherwise sP stays
			// empty and p is left out of the URL.
			if (!assettype.CanHaveSitePlanNode() && Utilities.goodString(sParentPage))
			{
				Long 		pageId = TextTo.aLong(sParentPage);
				parentPage = (IAsset) Asset.Load(ics, pageId, null, false, sParentType);
				if (parentPage != null) sP = sParentPage;
			}

			// The export path needs the full asset, so assetSelector loads it again from the same
			// arguments. The result is the export path (or empty), then /, then the file name.
			// Example: path a/b and file x.html give a/b/x.html; a null path gives /x.html.
			if (sExportVariable != null)
			{
				IAsset tempAsset;      
				tempAsset = assetSelector(ics, sName, sCode, sType, sObjId, sObjVer, "RENDER.GETURL");
				if (tempAsset == null)
					return null;
				sResult = tempAsset.GetExportPath(ics, parentPage);
				if (sResult == null)
					sResult="";
				String fileName = tempAsset.GetFileName(ics);
				sResult = sResult+"/"+fileName;
				ics.SetVar(sExportVariable, sResult);
			}
			if (sCSUrlVariable != null)
			{
				// Example: cgipath /cs/, empty approot, page OpenMarket/Xcelerate/Render, inifile
				// f.ini, type Product, cid 5 gives
				// /cs/ContentServer?pagename=OpenMarket/Xcelerate/Render&inifile=f.ini&c=Product&cid=5,
				// then &t= and &p= when those are set.
				sCsUrl = sCgiPath + sAppRoot + sAppLogic + sPageName + "&inifile=" + sIniFiles + "&c=" +sC + "&cid=" + sCid;
				if (!"".equals(sT)) sCsUrl += "&t="+sT;
				if (!"".equals(sP)) sCsUrl += "&p="+sP;
				ics.SetVar(sCSUrlVariable,sCsUrl);
			}
		}
		return null;
	}

    /**
     * Chooses the asset for a tag. With TYPE, it loads OBJECTID at OBJECTVERSION. Otherwise it
     * takes the ICS object named NAME and, if CODE is given, the child in the current row of that
     * asset's children with that code. Each failure sets an error code, logs with the calling
     * tag's name, and returns null.
     */
    private static IAsset assetSelector(ICS ics, String sName, String sCode, String sType, String sObjId, String sObjVer, String sCallingTag) {
        IAsset              childAsset = null;
        if (null != sType)
        {
            if (null == sObjId)
            {
                ErrorCode.Set(ics, -10004);
                getLog().error(sCallingTag + ": expected OBJECTID argument, none was found." +" pagename:"+ics.GetVar("pagename"));
                return null;
            }
            else
            {
                Long 		id = TextTo.aLong(sObjId);
                Integer    version	= TextTo.anInteger(sObjVer);
                IAsset theAsset = (Asset) Asset.Load (ics, id, version, false, sType);
                if (theAsset == null)
                {
                    ErrorCode.Set(ics, XcelErrorCode.ASSET_NOT_FOUND);
                    getLog().error(sCallingTag + ": unable to load asset " + '"' + sObjId + '"' +" pagename:"+ics.GetVar("pagename"));
                    return null;
                }
                return theAsset;
            }
        }
        else
        {
            if (null == sName)
            {
                ErrorCode.Set(ics, -10004);
                getLog().error(sCallingTag + ": expected NAME argument, none was found." +" pagename:"+ics.GetVar("pagename"));
                return null;
            }
            else
            {
                IAsset theAsset = (Asset)ics.GetObj(sName);
                if (theAsset == null)
                {
                    ErrorCode.Set(ics, XcelErrorCode.ASSET_NOT_FOUND);
                    getLog().error(sCallingTag + ": unable to load asset " + '"' + sName + '"' +" pagename:"+ics.GetVar("pagename"));
                    return null;
                }
                else
                {
                    if (null == sCode)
                    {
                        return theAsset;
                    }
                    else
                    {
                        // Children is queried with only the code filter set, so every child with
                        // that code is listed, and only the current row is used below.
                        IList il = theAsset.Children(ics, null, null, null, sCode, null);
                        if (il == null)
                        {
                            ErrorCode.Set(ics, XcelErrorCode.CLASS_NOT_FOUND);
                            getLog().error(sCallingTag + ": unable to find children of asset " + '"' + sName + '"'+" pagename:"+ics.GetVar("pagename"));
                            return null;
                        }
                        else
                        {
                            try
                            {
                                // A missing oid, otype or oversion column leaves childAsset null.
                                // Either way, the Children list is then unregistered by its name
                                // and the error code is cleared, so any code set while loading the
                                // child does not reach the caller.
                                String sChildId = il.getValue("oid");
                                String sChildType = il.getValue("otype");
                                String sChildVersion = il.getValue("oversion");
                                childAsset = Asset.callLoad(ics, TextTo.aLong(sChildId), TextTo.anInteger(sChildVersion), sChildType, false);
                            }
                            catch (NoSuchFieldException ex)
                            {
                            }
                            ics.RegisterList(il.getName(), null);
                            ErrorCode.Clear(ics);        // clear errno
                            return childAsset;
                        }
                    }
                }
            }
        }
    }

    /**
     * Uses the same selection rules and error codes as assetSelector but returns only id, type and
     * version. With TYPE given, the asset is not loaded at all, so GetUrl's CSURL output needs no
     * database read.
     */
    private static ObjectAttributes getAssetIdTypeVersion(ICS ics, String sName, String sCode, String sType, String sObjId, String sObjVer, String sCallingTag) {
        if (null != sType)
        {
            if (null == sObjId)
            {
                ErrorCode.Set(ics, -10004);
                getLog().error(sCallingTag + ": expected OBJECTID argument, none was found." +" pagename:"+ics.GetVar("pagename"));
                return null;
            }
            else
            {
                return new ObjectAttributes(TextTo.aLong(sObjId), sType, TextTo.anInteger(sObjVer));
            }
        }
        else
        {
            if (null == sName)
            {
                ErrorCode.Set(ics, -10004);
                getLog().error(sCallingTag + ": expected NAME argument, none was found." +" pagename:"+ics.GetVar("pagename"));
                return null;
            }
            else
            {
                IAsset theAsset = (Asset)ics.GetObj(sName);
                if (theAsset == null)
                {
                    ErrorCode.Set(ics, XcelErrorCode.ASSET_NOT_FOUND);
                    getLog().error(sCallingTag + ": unable to load asset " + '"' + sName + '"' +" pagename:"+ics.GetVar("pagename"));
                    return null;
                }
                else
                {
                    if (null == sCode)
                    {
                        // For a named asset, the type comes from the asset type's assettype field,
                        // whereas the blob and dependency handlers use getStorageName.
                        return new ObjectAttributes(theAsset.GetObjectId(), theAsset.getAssetType(ics).Get("assettype"), theAsset.GetObjectVersion());
                    }
                    else
                    {
                        IList il = theAsset.Children(ics, null, null, null, sCode, null);
                        if (il == null)
                        {
                            ErrorCode.Set(ics, XcelErrorCode.CLASS_NOT_FOUND);
                            getLog().error(sCallingTag + ": unable to find children of asset " + '"' + sName + '"'+" pagename:"+ics.GetVar("pagename"));
                            return null;
                        }
                        else
                        {
                            String sChildId = null;
                            String sChildType = null;
                            String sChildVersion = null;
                            try
                            {
                                // Child values stay null if a column is missing. Unlike
                                // assetSelector, this path does not clear the error code before
                                // returning.
                                sChildId = il.getValue("oid");
                                sChildType = il.getValue("otype");
                                sChildVersion = il.getValue("oversion");
                            }
                            catch (NoSuchFieldException ex) {}
                            // The list returned by Children is unregistered by its own name so it
                            // does not remain in the ICS context after this lookup.
                            ics.RegisterList(il.getName(), null);
                            return new ObjectAttributes(TextTo.aLong(sChildId), sChildType, TextTo.anInteger(sChildVersion));
                        }
                    }
                }
            }
        }
    }


	/**
	 * Render:deleteCache
	 */
	public static String deleteCache(ICS ics, FTValList vIn)
	{
		// Flushes cached pages through Render.deleteCache by pattern. Example: ARGNAME=cid,
		// VALUE=5 deletes *_cid-5_* and *_cid-5.*, matching the pair followed by _ or by a dot.
		// Without VALUE it deletes *_cid-*. Without ARGNAME it deletes everything with *.
		String sArgName = vIn.getValString("ARGNAME");
		String sValue = vIn.getValString(VALUE);
		String sFilter;

		if (sArgName != null)
		{
			if (sValue != null)
			{
				sFilter = "*_" + sArgName + "-" + sValue;
				Render.deleteCache(ics, sFilter + "_*");
				Render.deleteCache(ics, sFilter + ".*");
			}
			else
			{
				sFilter = "*_" + sArgName + "-" + "*";
				Render.deleteCache(ics, sFilter);
			}
		}
		else
		{
			Render.deleteCache(ics, "*");
		}
		return null;
	}

	/**
	 * Render:Stream
	 */
	public static String Stream(ICS ics, FTValList vIn)
	{
		EmbeddedLink link;
		String value;

		// The value is taken from the first source argument present, in this order: VALUE, the
		// variable named by VARIABLE, SSVARIABLE, PROPERTY, then a column of the list named LIST.
		// Only that first argument is consulted; if it yields null, later sources are not tried.
		value = vIn.getValString(VALUE);
		if (value == null)
		{
			String variable = vIn.getValString(VARIABLE);
			if (variable != null)
			{
				value = ics.GetVar(variable);
			}
			else
			{
				String ssvar = vIn.getValString(SSVARIABLE);
				if (ssvar != null)
				{
					value = ics.GetSSVar(ssvar);
				}
				else
				{
					String prop = vIn.getValString(PROPERTY);
					if (prop != null)
					{
						value = ics.GetProperty(prop);
					}
					else
					{
						String listname = vIn.getValString("LIST");
						if (listname != null && listname.length() > 0)
						{
							// The value is read from the list's current row, so callers position
							// the list before this tag or get its first row.
							IList list = ics.GetList(listname, false);
							if (list != null)
							{
								// FILECOLUMN is consulted only when COLUMN is also non-empty. When
								// FILECOLUMN is present, its file string replaces the COLUMN
								// value, and a failed read leaves null even if the COLUMN read
								// succeeded.
								String columnname = vIn.getValString("COLUMN");
								if (columnname != null && columnname.length() > 0)
								{
									try
									{
										value = list.getValue(columnname);
									}
									catch (NoSuchFieldException e)
									{
										value = null;
									}
									
									// support FILECOLUMN
									columnname = vIn.getValString(FILECOLUMN);
									if (columnname != null && columnname.length() > 0)
									{
										try
										{
											value = list.getFileString(columnname);
										}
										catch (NoSuchFieldException e)
										{
											value = null;
										}
									}
								}
							}
						}
					}
				}
			}
		}

		// Null here means either no source argument was given or the chosen source held no value.
		// Both cases are reported the same way.
		if (value == null)
		{
            String sMessage = "Error: RenderDispatcher.Stream: missing argument pagename:"+ics.GetVar("pagename");
            getLog().error(sMessage);
			ErrorCode.Set(ics, -10004, sMessage);
			return null;
		}

		// An empty string is accepted without error but produces no output. Only a non-empty value
		// is handed to EmbeddedLink, whose Stream call produces the output.
		if (value.length() > 0)
		{
			link = new EmbeddedLink(ics, value);
			link.Stream();
		}

		return null;
	} // Stream()

	/**
	 * Render:ClientIsSS
	 * Sets the output variable to "true" if the client is Satellite Server.
	 */
	public static String ClientIsSS(ICS ics, FTValList vIn)
	{
		// Writes the string true or false into the variable named by OUTSTR, based on
		// CacheManager.clientIsSS. Once OUTSTR is present, the variable is always set.
		String outStr = vIn.getValString(OUTSTR);
		if (outStr == null)
		{
            String sMessage = "Error: Render.ClientIsSS() missing argument "+OUTSTR+" pagename:"+ics.GetVar("pagename");
            getLog().error(sMessage);
			ErrorCode.Set(ics, -10004, sMessage);
			return null;
		}
        boolean isSS = false;
        if (CacheManager.clientIsSS(ics))
		{
			isSS = true;
		}
		ics.SetVar(outStr, isSS ? "true" : "false");
		return null;
	} // ClientIsSS()

	/**
	 * Render:GetDeps
	 * Reads a page in dependency rendermode so as to collect its dependencies.
	 */
	public static String GetDeps(ICS ics, FTValList vIn)
	{
		// Reads a page with rendermode set to deps followed by TARGET, so that handlers on that
		// page which branch on a deps mode, such as GetPageURL and LogDep, log dependencies
		// instead of producing output. PAGENAME, cid, TARGET and c are all required, with
		// upper-case spellings of c and cid checked first.
		String pagename, wrapperpagename, cid, assetType, targetId;

		pagename		= vIn.getValString(PAGENAME);
		wrapperpagename		= vIn.getValString("WRAPPERPAGE");

		cid = vIn.getValString("CID");
		if (cid == null) cid = vIn.getValString("cid");
		assetType = vIn.getValString("C");
		if (assetType == null) assetType = vIn.getValString("c");

		if (pagename == null || pagename.length()==0)
		{
            String sMessage = "Error: Render:Export: missing argument '"+PAGENAME+ "' pagename:"+ics.GetVar("pagename");
            getLog().error(sMessage);
			ErrorCode.Set(ics, -10004, sMessage);
			return null;
		}

		if (cid == null || cid.length() == 0)
		{
            String sMessage = "Error: Can not create page reference since missing 'cid' pagename:"+ics.GetVar("pagename");
            getLog().error(sMessage);
			ErrorCode.Set(ics, -10004, sMessage);
			return null;
		}

		targetId = vIn.getValString("TARGET");
		if (targetId == null || targetId.length() == 0)
		{
            String sMessage = "Error: Render:GetDeps: missing argument 'TARGET' pagename:"+ics.GetVar("pagename");
            getLog().error(sMessage);
			ErrorCode.Set(ics, -10004, sMessage);
			return null;
		}

		if (assetType == null || assetType.length() == 0)
		{
            String sMessage = "Error: Can not create page reference since missing 'c' pagename:"+ics.GetVar("pagename");
            getLog().error(sMessage);
			ErrorCode.Set(ics, -10004, sMessage);
			return null;
		}

        // Caching is disabled for the current page before the dependency read.
        ics.DisableCache();
        FTValList newValList = new FTValList();
        newValList.setValString("cid", cid);
        newValList.setValString("c", assetType);

        // With a wrapper page, the wrapper is read instead and the real page name is passed as
        // childpagename. If the xcelerate.render.getpageurl.packallargs property is true, c and
        // cid are first packed into packedargs and removed as separate arguments.
        if (wrapperpagename != null) {
        	boolean packargs = false;
        	String strPackArgs = ics.GetProperty("xcelerate.render.getpageurl.packallargs", "futuretense_xcel.ini", true);
        	if (strPackArgs != null) {
        		packargs = Boolean.valueOf(strPackArgs).booleanValue();
        	}
        	if(packargs) {
                String args = ics.encode(null, newValList, true);
                newValList.setValString("packedargs", args);
                newValList.remove("cid");
                newValList.remove("c");
        	}
            newValList.setValString("childpagename", pagename);
            pagename = wrapperpagename;
        }

        // Example: TARGET=7 gives rendermode=deps7. ApprovalDependenciesFactory.make is called
        // before the page is read; its return value is not kept.
        newValList.setValString("rendermode", "deps"+targetId);
        ApprovalDependenciesFactory.make(ics);
        ics.ReadPage(pagename, newValList);
		return null;
	}

	/**
	 * Render:GetPageUrl
	 */
	public static String GetPageURL(ICS ics, FTValList vIn)
	{
		// In deps render modes, logs a reference dependency and sets OUTSTR to empty. Otherwise it
		// builds a dynamic or export page URL into OUTSTR. OUTSTR and PAGENAME are required in
		// both cases; cid and c are optional.
		String pagename, cid, assetType, deptype, outStr;
		String pid, dynamic, session, simplename, needsExport;

		outStr	= vIn.getValString(OUTSTR);
		if (outStr == null)
		{
            String sMessage = "Error: RenderDispatcher.GetPageURL: missing argument '"+OUTSTR+"' pagename:"+ics.GetVar("pagename");
            getLog().error(sMessage);
			ErrorCode.Set(ics, -10004, sMessage);
			return null;
		}

		cid = vIn.getValString("CID");
		if (cid == null) cid = vIn.getValString("cid");

		pagename		= vIn.getValString(PAGENAME);
		if (pagename == null || pagename.length()==0)
		{
            String sMessage = "Error: RenderDispatcher.GetPageURL: missing argument '"+PAGENAME+ "' pagename:"+ics.GetVar("pagename");
            getLog().error(sMessage);
			ErrorCode.Set(ics, -10004, sMessage);
			return null;
		}

		assetType = vIn.getValString("C");
		if (assetType == null) assetType = vIn.getValString("c");
		deptype	= vIn.getValString("DEPTYPE");
		
		/* first check if we are building rendermode=deps as opposed
		   to any other rendermode; in that case only the dependency is logged */

		String rendermode = ics.GetVar("rendermode");
        // In deps mode no URL is produced. A missing c ends with empty output. A cid with DEPTYPE
        // other than none adds an exists dependency in reference mode. A cid that is not a number
        // sets an error code, but OUTSTR is still set to empty.
        if (rendermode != null && rendermode.startsWith("deps"))
        {
        	if (assetType == null || assetType.length() == 0)
    		{
    			ics.SetVar(outStr, "");
    			return null;
    		}

        	// support for DEPTYPE of none
        	if (cid != null && cid.length() > 0 && (deptype == null || ! deptype.equalsIgnoreCase("none")))
        	{
				try
				{
					Long assetId = new Long(cid);
					IApprovalDependencies deps = ApprovalDependenciesFactory.make(ics);
					IApprovalDependency dep = ApprovalDependencyFactory.makeExists(
                    IApprovalDependency.DEPMODE_REFERENCE, assetType, assetId);
					deps.addDependency(dep);
				}
				catch (NumberFormatException e)
				{
					String errmsg = "Render.GetPageUrl invalid cid value "+cid+" pagename:"+ics.GetVar("pagename");
					getLog().error(errmsg);
					ErrorCode.Set(ics, -10006, errmsg);
				}
        	}
			ics.SetVar(outStr, "");
			return null;
        }
		else
		{

			/* at this point we know we are building url or export */

			dynamic 	= vIn.getValString("DYNAMIC");
			
			// dynamic unless exporting without DYNAMIC=true
			boolean isDynamic = (	(dynamic != null && dynamic.equals("true")) ||
									null == rendermode ||
									! rendermode.startsWith("export"));
			
			pid = vIn.getValString("P");
			if (pid == null) pid = vIn.getValString("p");
			
            // Arguments are written in this order: pagename, cid, c and p, then decoded
            // PACKEDARGS, then ARGS_ entries, then WRAPPERPAGE, fragment, d, device values and the
            // mode-specific options. For any name set twice, the later write is the one the URL
            // service sees.
            FTValList newValList = new FTValList();
            newValList.setValString("pagename", pagename);
			
			if (null != cid && cid.length() > 0)
			{
				newValList.setValString("cid", cid);
			}
			if (null != assetType && assetType.length() > 0)
			{
				newValList.setValString("c", assetType);
			}			
			// skip an unresolved Variables.p reference
			if (null != pid && pid.length() > 0 && ! pid.startsWith("Variables."))
			{
				newValList.setValString("p", pid);
			}

			String packedArgsEnc = vIn.getValString("PACKEDARGS");
			String packedArgs = null;
			// PACKEDARGS is UTF-8 decoded before ics.decode splits it, unlike SatellitePage and
			// CallTemplate, which pass the raw string straight to ics.decode.
			if (null != packedArgsEnc ) {
			         packedArgs = Util.decodeUTF8(packedArgsEnc);
			}

			if (packedArgs != null && packedArgs.length() > 0)
			{
				ics.decode(packedArgs, newValList);
			}

			
			Enumeration e = vIn.keys();
			while (e.hasMoreElements())
			{
				String key = (String)e.nextElement();
				// Uses the strict length test, so a bare ARGS_ key is not copied.
				if ( key.length() > "ARGS_".length() &&
						 key.substring(0,"ARGS_".length()).equals("ARGS_") )
				{
					// We make the assumption here that after "ARGS_" is the argument name.  
					String subkey = key.substring("ARGS_".length());
					newValList.setValString(subkey, vIn.getValString(key));
				}
			}
			
			String wName = vIn.getValString("WRAPPERPAGE");
			if (wName != null && wName.length() > 0)
			{
				newValList.setValString("WRAPPERPAGE",wName);
			}
	        String fragment = vIn.getValString(FRAGMENT);
	        if (fragment != null)
	        	newValList.setValString("fragment", fragment);

	        // handle "d" parameter
	        String dParam = vIn.getValString("d");
	        // d falls back to the current d variable, so a device parameter on the current request
	        // carries over to the generated link.
	        if (dParam == null)
	        {
	        	dParam = ics.GetVar("d");
	        }
	        if (dParam != null)
	        {
	        	newValList.setValString("d", dParam);
	        }
			
			// The lower-case resolvetemplatefordevice is used when it is a good string, otherwise
			// the upper-case form. The forwarded value is false only for a case-insensitive
			// "false", and true otherwise, including when the argument is absent.
			String resolvetemplatefordevice = Utilities.goodString(vIn.getValString("resolvetemplatefordevice")) ? vIn.getValString("resolvetemplatefordevice") 
																	: vIn.getValString("resolvetemplatefordevice".toUpperCase()); 
			newValList.setValString("resolvetemplatefordevice", 
						String.valueOf(!"false".equalsIgnoreCase(resolvetemplatefordevice)));
         
	        
	       // if device id is not null in current context let it propagate
				if(DeviceHelper.isPreviewOrInsite(ics))
				{
					String deviceidorname = (String)ics.GetVar("deviceid");
					if(deviceidorname != null)
					{
						newValList.setValString("deviceid", deviceidorname);
					}
				}

			String pageURL;
			if (isDynamic)
			{
				// Dynamic URLs carry rendermode only when it is present and not live, so live
				// links stay without it. The remaining options are copied only when present, and
				// ADDSESSION only when it is exactly "false".
				if (rendermode != null && ! rendermode.equals("live"))
				{
					newValList.setValString("rendermode", rendermode);
				}
				session  = vIn.getValString("ADDSESSION");
				if (session != null && session.equals("false"))
				{
					newValList.setValString("ADDSESSION", "false");
				}
                String container = vIn.getValString("CONTAINER");
				if (container != null)
				{
					newValList.setValString("CONTAINER", container);
				}
                String satellite = vIn.getValString("SATELLITE");
				if (satellite != null)
				{
					newValList.setValString("SATELLITE", satellite);
				}

				String assembler = vIn.getValString("assembler");
				if (assembler != null)
				{
					newValList.setValString("assembler", assembler);
				}
				String scheme = vIn.getValString("scheme");
				if (scheme != null)
				{
					newValList.setValString("scheme", scheme);
				}
				String authority = vIn.getValString("authority");
				if (authority != null)
				{
					newValList.setValString("authority", authority);
				}
				String hostParam = vIn.getValString("WEBROOTNAME");
				if (hostParam != null)
				{
					newValList.setValString("WEBROOTNAME", hostParam);
				}
				pageURL = URLService.GetDynamicPageURL(ics, newValList);
			}
			else
			{
				// Export URLs always carry the render mode. It is non-null here, because isDynamic
				// is false only when rendermode starts with export.
				newValList.setValString("rendermode", rendermode);
				simplename  = vIn.getValString("SIMPLENAME");
				if (simplename != null)
                            newValList.setValString("SIMPLENAME", simplename);
				
				String simpledir = vIn.getValString("SIMPLEDIR");
				if (simpledir != null)
				{
					newValList.setValString("SIMPLEDIR", simpledir);
				}
				
				needsExport  = vIn.getValString("EXPORT");
				if (needsExport != null && needsExport.equals("false"))
				{
					newValList.setValString("EXPORT", "false");
				}
				pageURL = URLService.GetExportPageURL(ics, newValList);
			}
			// OUTSTR receives whatever the URL service returned for the chosen branch.
			ics.SetVar(outStr, pageURL);
			return null;
		}
	}

	/**
	 * BlobPage:GetBlobUrl
	 */
	public static String GetBlobURL(ICS ics, FTValList vIn)
	{
		// Resolves the blob location the same way as SatelliteBlob but stores a URL in OUTSTR
		// instead of emitting an end tag. Here BLOBKEY, BLOBCOL and BLOBWHERE are each required to
		// be non-empty whenever BLOBTABLE is given.
		String outStr, blobNocahe, session, dynamic, blobURL, blobHeader, csblobid;
		String parentid,blobTable;

		outStr		 = vIn.getValString(OUTSTR);
		if (outStr == null)
		{
            String sMessage = "Error: Render.GetBlobURL() missing argument "+OUTSTR+" pagename:"+ics.GetVar("pagename");
            getLog().error(sMessage);
			ErrorCode.Set(ics, -10004, sMessage);
			return null;
		}
        parentid = vIn.getValString("PARENTID");	
        blobTable = vIn.getValString("BLOBTABLE");
        String blobKey = null;
        String blobCol = null;
        String blobWhere = null;
        List parentList = new ArrayList();  
        
        
        if (blobTable != null && blobTable.length() > 0)
        {
            blobKey = vIn.getValString("BLOBKEY");
            if (blobKey == null || blobKey.length() == 0)
     		{
                String sMessage = "Error: Can not create page reference since missing 'BLOBKEY' pagename:"+ics.GetVar("pagename");
                getLog().error(sMessage);
    			ErrorCode.Set(ics, -10004, sMessage);
    			return null;
    		}
            blobCol = vIn.getValString("BLOBCOL");
            if (blobCol == null || blobCol.length() == 0)
     		{
                String sMessage = "Error: Can not create page reference since missing 'BLOBCOL' pagename:"+ics.GetVar("pagename");
                getLog().error(sMessage);
    			ErrorCode.Set(ics, -10004, sMessage);
    			return null;
    		}
            blobWhere = vIn.getValString("BLOBWHERE");
            if (blobWhere == null || blobWhere.length() == 0)
     		{
                String sMessage = "Error: Can not create page reference since missing 'BLOBWHERE' pagename:"+ics.GetVar("pagename");	
                getLog().error(sMessage);
    			ErrorCode.Set(ics, -10004, sMessage);
    			return null;
    		}
        }
        else
        {
	        String assetName = vIn.getValString("ASSET");
	        String cid;
	        String type;
	        if (assetName != null)
	        {
	        	IAsset asset = (IAsset) ics.GetObj(assetName);
	        	if (asset == null)
	        	{
	    			getLog().error("Error: RenderDispatcher.GetBlobURL: no such instance named \"" + assetName +
	    					"\" in tag " + vIn.getValString("_TAGNAME") + " pagename:"+ics.GetVar("pagename"));
	        		ErrorCode.Set(ics, -10005);
	        		return null;
	        	}
	        	cid = asset.GetObjectId().toString();
	        	type = asset.getAssetType(ics).getStorageName();
	        }
	        else
	        {
	        	cid = vIn.getValString("cid");
	        	if (cid == null) cid = vIn.getValString("CID");
		        
	        	type = vIn.getValString("c");
		        if (type == null) type = vIn.getValString("C");
		        
	        	if (cid == null || cid.length() == 0 || type == null || type.length() == 0) 
				{
	    			getLog().error("Error: RenderDispatcher.GetBlobURL: Wrong inputs in tag, missing c or cid" +
	    					vIn.getValString("_TAGNAME") + " pagename:"+ics.GetVar("pagename"));
					ErrorCode.Set(ics, -10004);
					return null;
				}
	        }
	        
	        String field = vIn.getValString("FIELD");
           
            if (field == null || field.length() == 0)
            {
            	getLog().error("Error: RenderDispatcher.GetBlobURL: Wrong inputs in tag, missing FIELD" +
	    					vIn.getValString("_TAGNAME") + " pagename:"+ics.GetVar("pagename"));
				ErrorCode.Set(ics, -10004);
				return null;
            }
            
            boolean isFlexAsset = false;
            try{
            isFlexAsset = AssetUtil.isFlexAsset(ics, type);
            }catch(AssetAccessException excp)
            {
            	getLog().error("Error: RenderDispatcher.SatelliteBlob: not able to find the asset type" +
	    					vIn.getValString("_TAGNAME") + " pagename:"+ics.GetVar("pagename"));
            	ErrorCode.Set(ics, -10010);
        		return null;
            }
            if(!isFlexAsset)
            {
            	 // Page is treated as a flex asset even when the type lookup says otherwise.
            	 // Further down it falls back to the PageAttribute table when no attribute type
            	 // table is found.
            	 isFlexAsset = "Page".equalsIgnoreCase(type) ? true: false;
            }
            if (parentid == null){
            	parentList.add("asset-" + cid + ":" + type );
            }
            // Plain-asset defaults match SatelliteBlob: the table named by the type, key column
            // id, row equal to cid, and column equal to FIELD. Flex and Page assets then overwrite
            // table, column and row.
            blobTable = type;
            blobCol = field;
            blobKey = "id";
            blobWhere = cid;
            
            if(isFlexAsset)
            {
            	String attribType;
            	String attribTable=null;
            	try{
            	attribTable = AssetUtil.getAttributeType(ics, type);
            	}catch(AssetAccessException excp)
            	{
                	getLog().error("Error: RenderDispatcher.SatelliteBlob: not able to find the attribute type table" +
    					vIn.getValString("_TAGNAME") + " pagename:"+ics.GetVar("pagename"));
                	ErrorCode.Set(ics, -10010);
            		return null;
                }
                if(attribTable==null && "Page".equalsIgnoreCase(type))
                {
                	attribTable = "PageAttribute";
                }
                Map<String, String> properties = BlobHelper.getAttributeProperty(ics,field,attribTable);
                attribType = properties.get("type");
                blobWhere = BlobHelper.getBlobId(ics,type,cid,properties.get("cs_attrid"));
                // Same mapping as SatelliteBlob: blob uses MungoBlobs/urldata, url uses
                // <type>_Mungo/urlvalue, and any other attribute type clears the row so the error
                // below fires.
                if( attribType != null && ("blob".equalsIgnoreCase(attribType)))
				{ 
					blobTable = "MungoBlobs";
					blobCol = "urldata";
				}
				else if ("url".equalsIgnoreCase(attribType))
				{
				 	blobTable = type + "_Mungo";
				 	blobCol = "urlvalue";
				}
				else
				{
					blobWhere = null;	
				}
				
				if(blobWhere==null)
                {
                    String sMessage = "Error: Render:SatelliteBlob: Wrong inputs in arguments, missing Blob FIELD; pagename:"+ics.GetVar("pagename");
	                getLog().error(sMessage);
	    			ErrorCode.Set(ics, -10010, sMessage);
	    			return null;
                }
            }
        }   
        //setting additional parents upto root parent  
        if(parentid !=null)
        	parentList = BlobHelper.getParentIds(parentid,null,null);          
	        
        
		dynamic 	= vIn.getValString("DYNAMIC");
		String rendermode = ics.GetVar("rendermode");
		// dynamic unless exporting without DYNAMIC=true
		boolean isDynamic = (	(dynamic != null && dynamic.equals("true")) ||
								null == rendermode ||
								! rendermode.startsWith("export"));
		
		// The four blob location arguments are set in every case, unlike SatelliteBlob, which adds
		// only the non-null ones.
		FTValList newValList = new FTValList();
		newValList.setValString("blobtable"	, blobTable);
		newValList.setValString("blobkey"	, blobKey);
		newValList.setValString("blobcol"	, blobCol);
		newValList.setValString("blobwhere"	, blobWhere);
		
		blobHeader = vIn.getValString("BLOBHEADER");
        if (blobHeader != null && blobHeader.length() > 0)
        	newValList.setValString("blobheader", blobHeader);

        blobNocahe  = vIn.getValString("BLOBNOCACHE");
        if (blobNocahe != null && blobNocahe.length() > 0)
		    newValList.setValString("blobnocache", blobNocahe);
        
        csblobid  = vIn.getValString("CSBLOBID");
        if (csblobid != null && csblobid.length() > 0)
		    newValList.setValString("csblobid", csblobid);
        // Extra header pairs follow the same numbered scan as in SatelliteBlob, stopping at the
        // first missing or empty name or value.
        int i = 1;
        String blobHeaderName = null;
        while( (blobHeaderName = vIn.getValString("BLOBHEADERNAME" + i)) != null && blobHeaderName.length() != 0)
        {
                String blobHeaderValue = vIn.getValString("BLOBHEADERVALUE" + i);
                if (blobHeaderValue == null || blobHeaderValue.length() == 0)
                {
                	break;
                }

                newValList.setValString("blobheadername" + i, blobHeaderName);
                newValList.setValString("blobheadervalue" + i, blobHeaderValue);
                i++;
        }
        
		
		// Only dynamic blob URLs receive parentList, through URLService.GetDynamicBlobURL. Export
		// blob URLs are built from the argument list alone, with SIMPLENAME, PREFERREDFILE and
		// PREFERREDDIR when present.
		if (isDynamic)
		{
			session  = vIn.getValString("ADDSESSION");
			if (session != null && session.equals("false"))
			{
				newValList.setValString("ADDSESSION", "false");
			}
            String container = vIn.getValString("CONTAINER");
			if (container != null)
			{
				newValList.setValString("CONTAINER", container);
			}
            String satellite = vIn.getValString("SATELLITE");
			if (satellite != null)
			{
				newValList.setValString("SATELLITE", satellite);
			}
			
			String assembler = vIn.getValString("assembler");
			if (assembler != null)
			{
				newValList.setValString("assembler", assembler);
			}
			
			String scheme = vIn.getValString("scheme");
			if (scheme != null)
			{
				newValList.setValString("scheme", scheme);
			}
			String authority = vIn.getValString("authority");
			if (authority != null)
			{
				newValList.setValString("authority", authority);
			}
			
            // fragment is read lower case here and copied without being removed from vIn, unlike
            // SatelliteBlob, which removes it.
            String fragment = vIn.getValString("fragment");
            if(fragment != null)
                newValList.setValString("fragment", fragment);
            
            
			String hostParam = vIn.getValString("WEBROOTNAME");
			if (hostParam != null)
			{
				newValList.setValString("WEBROOTNAME", hostParam);
			}

			blobURL = URLService.GetDynamicBlobURL(ics, parentList,newValList);
		}
		else
		{
            String simplename = vIn.getValString("SIMPLENAME");
            if (simplename != null)
                newValList.setValString("SIMPLENAME", simplename);
            String preferredfile = vIn.getValString("PREFERREDFILE");
            if (preferredfile != null)
                newValList.setValString("PREFERREDFILE", preferredfile);
            String preferreddir = vIn.getValString("PREFERREDDIR");
            if (preferreddir != null)
                newValList.setValString("PREFERREDDIR", preferreddir);

			blobURL = URLService.GetExportBlobURL(ics,newValList);
		}
        ics.SetVar(outStr, blobURL);
		return null;
	}

	/**
	 * Render:LogTagDep
	 */
	public static String LogTagDep(ICS ics, FTValList vIn)
	{
		// Records a dependency on a tag name through Render.TrackTagDependencies. TAGNAME must be
		// non-empty; otherwise an error code is set and nothing is recorded.
		String tagName = vIn.getValString("TAGNAME");
		if (tagName == null || tagName.length() == 0)
		{
			getLog().error("Error: RenderDispatcher.LogTagDep: Wrong inputs in tag, missing TAGNAME" +
					vIn.getValString("_TAGNAME") + " pagename:"+ics.GetVar("pagename"));
			ErrorCode.Set(ics, -10004);
			return null;
		}
		Render.TrackTagDependencies(ics, tagName);
		return null;
	}

	/**
	 * Render:LogDep,
	 * logs a dependency on an asset for the current rendermode
	 */
	public static String LogDep(ICS ics, FTValList vIn)
	{
		// An absent rendermode counts as live, so the tag records an exists dependency when no
		// mode is set.
		String rm = ics.GetVar("rendermode");
		if (rm == null) rm = "live";

		Long assetId;
		String type;
		
		// The asset comes either from the ICS object named by ASSET or from c and cid. In the
		// latter case, a non-numeric cid sets an error code and stops before anything is recorded.
		String assetName = vIn.getValString("ASSET");
        if (assetName != null)
        {
        	IAsset asset = (IAsset) ics.GetObj(assetName);
        	if (asset == null)
        	{
        		getLog().error("Error: RenderDispatcher.LogDep: no such instance named \"" + assetName +
    					"\" in tag " + vIn.getValString("_TAGNAME") +" pagename:"+ics.GetVar("pagename"));
        		ErrorCode.Set(ics, -10005);
        		return null;
        	}
        	assetId = asset.GetObjectId();
        	type = asset.getAssetType(ics).getStorageName();
        }
        else
        {
        	String cid = vIn.getValString("cid");
        	if (cid == null) cid = vIn.getValString("CID");
	        
        	type = vIn.getValString("c");
	        if (type == null) type = vIn.getValString("C");
	        
        	if (cid == null || cid.length() == 0 || type == null || type.length() == 0) 
			{
    			getLog().error("Error: RenderDispatcher.LogDep: Wrong inputs in tag, missing c or cid" +
    					vIn.getValString("_TAGNAME") + " pagename:"+ics.GetVar("pagename"));
				ErrorCode.Set(ics, -10004);
				return null;
			}
        	try
	        {
	        	assetId = new Long(cid);
	        }
	        catch (NumberFormatException e)
	        {
    			getLog().error("Error: RenderDispatcher.LogDep: invalid CID value " +cid +" pagename:"+ics.GetVar("pagename"));
				ErrorCode.Set(ics, -10006);
				return null;
	        }
        }
   
        // Live, and any mode starting with insite or preview, track an exists dependency. export*
        // and deps* modes log a dependency whose type comes from DEPTYPE, defaulting to exact. Any
        // other mode is only logged, with no error code set.
        if (rm.startsWith("insite") || rm.equals("live") || rm.startsWith("preview")) 
		{
        	/* at this point we know we are building a live or preview page */
        	Render.TrackDependencies( ics, IApprovalDependency.DEPTYPE_EXISTS, type, assetId, null , null , null);
		}
		else if (rm.startsWith("export") || rm.startsWith("deps"))
		{
			int deptype = IApprovalDependency.DEPTYPE_EXACT;
			String sdeptype = vIn.getValString("DEPTYPE");
			if (sdeptype != null)
			{
				if (sdeptype.equalsIgnoreCase("exists"))
				{
					deptype = IApprovalDependency.DEPTYPE_EXISTS;
				}
				else if (sdeptype.equalsIgnoreCase("greater"))
				{
					deptype = IApprovalDependency.DEPTYPE_GREATER;
				}
				else if (sdeptype.equalsIgnoreCase("exact"))
				{
					deptype = IApprovalDependency.DEPTYPE_EXACT;
				}
				else if (sdeptype.equalsIgnoreCase("none"))
				{
					deptype = IApprovalDependency.DEPTYPE_NONE;
				}
				else
				{
					// An unrecognised DEPTYPE sets BAD_VALUE and logs. The dependency is still
					// logged afterwards, with the default exact type.
					String errmsg = "Render.LogDep unknown deptype, "+sdeptype+", specified where cid="+assetId+",c="+type+" pagename:"+ics.GetVar("pagename");
					ErrorCode.Set(ics, XcelErrorCode.BAD_VALUE, errmsg);
					getLog().error(errmsg);
				}
			}
			Render.LogExportDependencies(ics, rm, type, assetId, null , deptype);
		}
		else
		{
            String sMessage = "Error: RenderDispatcher.LogDep: Unknown rendermode "+rm+" pagename:"+ics.GetVar("pagename");
            getLog().error(sMessage);
		}

		return null;
	}
		
	/**
	 * UnknownDeps
	 * tracks an asset type whose dependencies are not known
	 */
	public static String UnknownDeps(ICS ics, FTValList vIn)
	{
		String			assettype;
				
		// ASSETTYPE is passed on as read, with no check, so a missing argument reaches
		// Render.UnknownDeps as null.
		assettype = vIn.getValString(ASSETTYPE);
		Render.UnknownDeps(ics, assettype);
		
		return null;
	} // UnknownDeps

	/**
	 * Filters a list of assets, registering the result under LISTVARNAME,
	 * or a single asset, setting VARNAME to "true" or "false".
	 * @param ics
	 * @param vIn - LIST, LISTVARNAME, LISTIDCOL, LISTTYPECOL or TYPE, ID, VARNAME
	 * @return null
	 */
	public static String Filter(ICS ics, FTValList vIn)
	{
		// LIST selects the mode. With LIST, that list is filtered by Render.filterAssets and the
		// result registered under LISTVARNAME. Otherwise the single TYPE/ID asset is checked by
		// Render.filterAsset and VARNAME gets true or false. LISTTYPECOL and TYPE are not
		// validated. A null result from either filter leaves the output untouched.
		String listName = vIn.getValString("LIST");
		String listVarName = vIn.getValString("LISTVARNAME");
		String listIDCol = vIn.getValString("LISTIDCOL");
		String listTypeCol = vIn.getValString("LISTTYPECOL");
		
		String type = vIn.getValString("TYPE");
		String id = vIn.getValString("ID");
		String varname = vIn.getValString("VARNAME");

		if (listName == null && id == null)
		{
			String sMessage = "Error: RenderDispatcher.Filter: missing argument 'LIST' or 'ID' pagename:"+ics.GetVar("pagename");
			getLog().error(sMessage);
			ErrorCode.Set(ics, -10004, sMessage);
			return null;
		}
		if (listName != null)
		{
			IList inputList = ics.GetList(listName);
			if (inputList == null)
			{
				String sMessage = "Error: RenderDispatcher.Filter: invalid list '" +listName +"'" +" pagename:"+ics.GetVar("pagename");
				getLog().error(sMessage);
				ErrorCode.Set(ics, -10004, sMessage);
				return null;
			}
			if (listVarName == null)
			{
				String sMessage = "Error: RenderDispatcher.Filter: missing argument 'LISTVARNAME' pagename:"+ics.GetVar("pagename");
				getLog().error(sMessage);
				ErrorCode.Set(ics, -10004, sMessage);
				return null;
			}
			if (listIDCol == null)
			{
				String sMessage = "Error: RenderDispatcher.Filter: missing argument 'LISTIDCOL' pagename:"+ics.GetVar("pagename");
				getLog().error(sMessage);
				ErrorCode.Set(ics, -10004, sMessage);
				return null;
			}
			IList rval = Render.filterAssets(ics, inputList, listTypeCol, listIDCol);
			if (rval != null) ics.RegisterList(listVarName, rval);
		}
		else
		{
			if (varname == null)
			{
				String sMessage = "Error: RenderDispatcher.Filter: missing argument 'VARNAME' pagename:"+ics.GetVar("pagename");
				getLog().error(sMessage);
				ErrorCode.Set(ics, -10004, sMessage);
				return null;
			}
			Boolean rval = Render.filterAsset(ics, type, new Long(id));
			if (rval != null) ics.SetVar(varname, rval.booleanValue() ? "true" : "false");
		}
		return null;
	} // Filter()


	/**
	 * Render:GetPageDiskName
	 *
	 *	Resolves the page reference for the target to its disk name and
	 *  stores it in OUTSTR.
	 *
	 *  Render:GetPageDiskName(OUTSTR="...", TARGETID="1", REFERENCE="...")
	 */
	public static String GetPageDiskName(ICS ics, FTValList vIn)
	{
		// Parses REFERENCE into an argument list, builds a page reference through
		// Reference.createReference and, if it is an IPageRef that initialises for TARGETID, takes
		// its disk name. Once validation passes, OUTSTR is set in every case: to null when the
		// reference is not a page reference, init fails or an exception was caught.
		String pageDiskName = null, outStr, targetIdStr, reference;

		outStr = vIn.getValString(OUTSTR);
		if (outStr == null)
		{
            String sMessage = "Error: RenderDispatcher.GetPageDiskName: missing argument 'OUTSTR' pagename:"+ics.GetVar("pagename");
            getLog().error(sMessage);
			ErrorCode.Set(ics, -10004, sMessage);
			return null;
		}

		targetIdStr = vIn.getValString(TARGETID);
		if (targetIdStr == null || targetIdStr.length() == 0)
		{
            String sMessage = "Error: RenderDispatcher.GetPageDiskName: missing argument 'TARGETID' pagename:"+ics.GetVar("pagename");
            getLog().error(sMessage);
			ErrorCode.Set(ics, -10004, sMessage);
			return null;
		}
        // TARGETID is converted after its emptiness check, so the target id must be a decimal
        // number.
        Long targetId = new Long(targetIdStr);
		
		reference = vIn.getValString(REFERENCE);
		if (reference == null || reference.length() == 0)
		{
            String sMessage = "Error: RenderDispatcher.GetPageDiskName: missing argument 'REFERENCE' pagename:"+ics.GetVar("pagename");
            getLog().error(sMessage);
			ErrorCode.Set(ics, -10004, sMessage);
			return null;
		}

        try
		{
			FTValList valList = new FTValList();
			valList.parse(reference);
			IReference ref = Reference.createReference(URLService.getPageRef(ics), ics, valList);
			if (ref instanceof IPageRef)
			{
				IPageRef pageRef = (IPageRef)ref;
				if (pageRef.init(ics, targetId))
				{
					pageDiskName = pageRef.getDiskName(ics);
				}
			}
		} 
		catch (ReferenceException e)
		{
			String errMsg = "RenderDispatcher: GetPageDiskName: " + e.getMessage()+" pagename:"+ics.GetVar("pagename");
			getLog().error(errMsg);
			// Both exception types set the same CREATEREFERENCE_FAILED code, and execution
			// continues to set OUTSTR.
			ErrorCode.Set(ics, XcelErrorCode.CREATEREFERENCE_FAILED, errMsg);
		}
        catch (AssetException e)
		{
			String errMsg = "RenderDispatcher: GetPageDiskName: " + e.getMessage()+" pagename:"+ics.GetVar("pagename");
			getLog().error(errMsg);
			ErrorCode.Set(ics, XcelErrorCode.CREATEREFERENCE_FAILED, errMsg);
		}
        ics.SetVar(outStr, pageDiskName);

		return null;
	}
	
	/**
	 *	InsertPage command.
	 */
	public static String InsertPage( ICS ics, FTValList vIn )
	{
		// Unlike ContentServer, the arguments come from a single encoded ARGS string decoded by
		// ics.decode rather than from ARGS_ entries, no rendermode is forwarded, and the insertion
		// has no PushVars/PopVars around it.
		String pageName = vIn.getValString( "PAGENAME" );
		String args = vIn.getValString("ARGS");

		if( pageName == null )
		{
            String sMessage = "Render.InsertPage: Missing argument PAGENAME pagename:"+ics.GetVar("pagename");
            getLog().error(sMessage);
			ErrorCode.Set(ics, -10004, sMessage);
			return null;
		}
		if( args == null )
		{
            String sMessage = "Render.InsertPage: Missing argument ARGS pagename:"+ics.GetVar("pagename");
            getLog().error(sMessage);
			ErrorCode.Set(ics, -10004, sMessage);
			return null;
		}

		FTValList list = new FTValList();
		ics.decode( args, list );
		// The error number is cleared right before insertion, so the page does not start with an
		// error left over from decode or from earlier tags.
		ics.ClearErrno();  
	    ics.InsertPage(pageName, list);

		return null;
	}
        
    /**
     * Resolves a site id, then asks the mappable asset manager for TTYPE to look up KEY for the
     * given template or element. VARNAME receives the value, or is removed when the lookup returns
     * null, so a stale value from an earlier call cannot remain.
     */
    public static String Lookup( ICS ics, FTValList vIn )
	{
		// Check args
		String siteid = vIn.getValString( "SITEID" );
		String sitepfx = vIn.getValString( "SITEPFX" );
		String site = vIn.getValString( "SITE" );

		Long lSiteId;
		try
		{
			// Site id precedence is SITEID, then SITEPFX matched against cs_prefix, then SITE
			// matched by name. A non-numeric SITEID, or a non-numeric id field on the loaded site,
			// is reported as an invalid identifier.
			if ( siteid != null )
				lSiteId = Long.valueOf( siteid );
			else if ( sitepfx != null )
			{
				Publication pub = Publication.Load( ics, "cs_prefix", sitepfx );
				lSiteId = Long.valueOf( pub.Get( "id" ) );
			}
			else if ( site != null )
			{
				Publication pub = Publication.Load( ics, "name", site );
				lSiteId = Long.valueOf( pub.Get( "id" ) );
			}
			else
			{
				String sMessage = "Error: Render.Lookup() missing required site identifier (SITEID, SITE, SITEPFX), pagename="+ics.GetVar("pagename");
				getLog().error( sMessage );
				ErrorCode.Set( ics, -10004, sMessage );
				return null;
			}
		}
		catch ( NumberFormatException e )
		{
			String sMessage = "Error: Render.Lookup() has invalid site identifier: "+e+" pagename="+ics.GetVar("pagename");
			getLog().error( sMessage );
			ErrorCode.Set( ics, -10004, sMessage );
			return null;
		}

		String ttype = vIn.getValString("TTYPE");
		if (ttype == null || ttype.length() == 0) ttype = "Template";

		// Without TID, the current eid variable is used for CSElement lookups and tid for
		// everything else. Example: TTYPE=CSElement with no TID looks up the key for the calling
		// element.
		String assetID = vIn.getValString("TID");
		if (assetID == null || assetID.length() == 0)
			assetID = ttype.equals("CSElement") ? ics.GetVar("eid") : ics.GetVar("tid");

		String key = vIn.getValString("KEY");
		if ( key == null || key.length() == 0)
		{
			String sMessage = "Error: Render.Lookup() missing argument KEY pagename:"+ics.GetVar("pagename");
			getLog().error( sMessage );
			ErrorCode.Set( ics, -10004, sMessage );
			return null;
		}

		String varName = vIn.getValString(VARNAME);
		if (varName == null || varName.length() == 0)
		{
			String sMessage = "Error: Render.Lookup() missing argument "+VARNAME+ " pagename:"+ics.GetVar("pagename");
			getLog().error( sMessage );
			ErrorCode.Set( ics, -10004, sMessage );
			return null;
		}

		// Check for valid match arg
		String match = vIn.getValString( "MATCH" );
		// MATCH defaults to x when missing or empty and is passed to lookupKey as given.
		if ( match == null || match.length() == 0 ) match = "x";

		// Find the asset manager
		try
		{
			IAssetTypeManager atm = AssetTypeManagerFactory.getATM( ics );
			IMappableAssetManager cam = (IMappableAssetManager) atm.locateAssetManager( ttype );
			String value = cam.lookupKey( lSiteId, assetID, key, match );
			if ( value == null )
				ics.RemoveVar(varName);
			else
				ics.SetVar(varName, value);
		}
		catch ( AssetException ex )
		{
			// An AssetException removes VARNAME and sets the error code.
			String sMessage = "Exception locating asset manager for "+ttype+"\n pagename:"+ics.GetVar("pagename");
			getLog().error(sMessage, ex);
			// VARNAME is removed on failure as well, so after an exception it reads as unset
			// rather than holding a previous value.
			ics.RemoveVar(varName);
			ErrorCode.Set(ics, -10004, sMessage);
		}
		return null;
	}

	/**
	 * Resolves a slot to a template name, asset and arguments through the composable asset
	 * manager, then renders it as an element, an embedded page or a satellite page depending on
	 * STYLE. TID, SLOTNAME and SITE are required; TTYPE defaults to Template.
	 */
	public static String CallTemplate( ICS ics, FTValList vIn )
	{
		// Check args - required
		String tid = vIn.getValString("TID");
		if (tid == null || tid.length() == 0)
		{
			String sMessage = "Error: Render.CallTemplate() missing argument TID pagename:"+ics.GetVar("pagename");
			getLog().error(sMessage);
			ErrorCode.Set(ics, -10004, sMessage);
			return null;
		}

		String slotname = vIn.getValString("SLOTNAME");
		if (slotname == null || slotname.length() == 0)
		{
			String sMessage = "Error: Render.CallTemplate() missing argument SLOTNAME pagename:"+ics.GetVar("pagename");
			getLog().error(sMessage);
			ErrorCode.Set(ics, -10004, sMessage);
			return null;
		}

		String site = vIn.getValString("SITE");
		if (site == null || site.length() == 0)
		{
			String sMessage = "Error: Render.CallTemplate() missing argument SITE pagename:"+ics.GetVar("pagename");
			getLog().error(sMessage);
			ErrorCode.Set(ics, -10004, sMessage);
			return null;
		}

		String ttype = vIn.getValString("TTYPE");
		if (ttype == null || ttype.length() == 0) ttype = "Template";

		String tname = vIn.getValString("TNAME");
		String assettype = vIn.getValString("C");
		String assetid = vIn.getValString("CID");

		// d prefers a good lower-case value, then upper-case D, then the current d variable.
		String dParam = Utilities.goodString(vIn.getValString("d")) ? vIn.getValString("d") 
															: vIn.getValString("d".toUpperCase());
		if(dParam == null)
			dParam = ics.GetVar("d");

		String context = vIn.getValString( "CONTEXT" );
		if ( context == null )
			context = ics.GetVar("context");

		// ignore a missing context or an unresolved Variables. reference
		if (context == null) context = "";
		if (context.startsWith("Variables.")) context = "";

		// Arguments for the slot lookup are built from PACKEDARGS first and then the ARGS_
		// entries, so an ARGS_ value replaces a packed one with the same name.
		FTValList inputArgs = new FTValList();

		// append any PACKEDARGS passed to the tag
		String packedArgs = vIn.getValString("PACKEDARGS");
		if (packedArgs != null && packedArgs.length() > 0)
			ics.decode(packedArgs, inputArgs);
		
		// and append any ARGS_ passed the same way
		// that ContentServer() and CallElement() do...
		Enumeration e = vIn.keys();
		while (e.hasMoreElements())
		{
			String x = (String)e.nextElement();
			if (x.length() >= "ARGS_".length())
			{
				if (x.substring(0,"ARGS_".length()).compareTo("ARGS_") == 0)
				{
					// copy the argument to new FTValList
					String y = x.substring("ARGS_".length());
					String value = vIn.getValString(x);
					inputArgs.setValString(y,value);
				}
			}
		}

		// Grab the slot info
		ISlotData slotData;
		try
		{
			IAssetTypeManager atm = AssetTypeManagerFactory.getATM( ics );
			IComposableAssetManager cam =
				(IComposableAssetManager) atm.locateAssetManager( ttype );
			slotData = cam.getSlotInfo( tid, slotname, site, context,
										assettype, assetid, tname, null, inputArgs, false );
		}
		catch ( AssetException ex )
		{
			getLog().error( "Exception locate asset manager for "+ttype+"\n pagename:"+ics.GetVar("pagename" ), ex );
			return null;
		}
		// A null slot means there is nothing to render. The handler returns with no log and no
		// error code.
		if ( slotData == null ) return null;

		// The slot data may replace tname, c and cid. The values it returns are the ones used from
		// here on, together with its own argument list.
		tname = slotData.getTName();
		assettype = slotData.getAssetType();
		assetid = slotData.getAssetID();

		FTValList tArgs = slotData.getTArgs();

		// Check for errors
		if ( tname == null || tname.length() == 0 ||
			 assettype == null || assettype.length() == 0 ||
			 assetid == null || assetid.length() == 0 ||
			 TextTo.aLong( assetid ) == null ||
			 tArgs == null )
		{
			// Invalid slot data is only logged; no error code is set. cid must also convert with
			// TextTo.aLong to pass this check.
			getLog().error( "Cannot call template, since some required information was invalid or unspecified."+
							"  [tname="+( tname == null ? "null": tname )+
							", c="+( assettype == null ? "null": assettype )+
							", cid="+( assetid == null ? "null": assetid )+
							", tArgs="+( tArgs == null ? "null": tArgs.toString() )+"]"
			);
			return null;
		}

		// When makeAdd returns true, the handler returns without rendering. That return happens
		// before the try, so removeLast does not run for it. Once inside the try, the finally
		// block calls TemplatePath.removeLast on every exit, including exceptions.
		if ( TemplatePath.makeAdd( ics, tname, assetid, tArgs ) )
			return null;

		try
		{
			tArgs.setValString("c", assettype);
			tArgs.setValString("cid", assetid);
			String ename;
			String pname;
			// A tname starting with / is an absolute path: /x gives element /x and page S/x for
			// site S. Otherwise the asset type is inserted: template T for type Product and site S
			// gives element Product/T and page S/Product/T.
			if ( tname.startsWith( "/" ) )
			{
				ename = tname;
				pname = site+tname;
			}
			else
			{
				ename = assettype+"/"+tname;
				pname = site+"/"+assettype+"/"+tname;
			}

			// look for d=XXX
			if(Utilities.goodString(dParam))
			{
				// With a device value, the page name S/Product/T becomes S/Product/T_<d> only when
				// that pagelet is registered and resolvetemplatefordevice is not false. The
				// element name is never given a device suffix.
				String resolveTemplateForDeviceFlag = vIn.getValString("resolvetemplatefordevice");
				if (!Utilities.goodString(resolveTemplateForDeviceFlag)) {
					resolveTemplateForDeviceFlag = vIn.getValString("resolvetemplatefordevice".toUpperCase());
				}
				// use the site+tname_{d} pagelet if it is registered,
				// unless resolvetemplatefordevice=false was passed to the tag
					if (!"false".equalsIgnoreCase(resolveTemplateForDeviceFlag)) {
					{
						String temppagename = pname+"_"+dParam;
						PageData data = null;
						if(ics != null && ((data = ics.getPageData(temppagename)) != null && data.isRegistered()))
						{
							pname = temppagename;
						}
					}
				}
			}
			
			// find variant 
			String variant = vIn.getValString("VARIANT");
			// VARIANT falls back to the slot's theme. A non-empty variant is appended with a colon
			// to both names, e.g. S/Product/T:dark and Product/T:dark.
			if (variant == null) variant = slotData.getTheme();
			if (variant != null && variant.length() > 0)
			{
				ename = ename + ":" + variant;
				pname = pname + ":" + variant;
			}
			
			String rm = ics.GetVar("rendermode");
			if (rm != null && (rm.equals("live") || rm.equals("preview") || rm.startsWith("deps") || rm.equals("insite")))
				tArgs.setValString("rendermode", rm);
			
			// pass the extended context on to the called template
			String new_context = assettype+":"+assetid+":"+tname;
			// Context grows as a ;-separated chain of c:cid:tname entries. Example: an existing
			// context A:1:X plus a call for Product 5 with template T gives A:1:X;Product:5:T.
			if (context != null && context.length() > 0)
				new_context = context+";"+new_context;
			tArgs.setValString("context", new_context);
			
			// STYLE=element calls the element and STYLE=embedded inserts the page; both remove tid
			// inside a PushVars/PopVars pair. Any other value, including none, returns the
			// satellite page tag output.
			String style = vIn.getValString("STYLE");
			if ("element".equalsIgnoreCase(style))
			{
				ics.PushVars();
				ics.RemoveVar("tid");
				ics.CallElement(ename, tArgs);
				ics.PopVars();
				return null;
			}
			else if ("embedded".equalsIgnoreCase(style))
			{
				ics.PushVars();
				ics.RemoveVar("tid");
				ics.InsertPage(pname, tArgs);
				ics.PopVars();
				return null;
			}
			else
			{
				return Satellite.pageEndTag(ics, tArgs, pname);
			}
		}
		finally
		{
			TemplatePath.removeLast( ics );
		}
	}


	/**
	 * Uses CallTemplate's slot resolution but writes a page URL into OUTSTR instead of rendering.
	 * Empty or invalid slot data yields an empty OUTSTR with no error code. It applies no
	 * device-suffixed pagelet names, TemplatePath tracking or STYLE.
	 */
	public static String GetTemplateURL( ICS ics, FTValList vIn )
	{
		// Check args - required
		String outStr = vIn.getValString(OUTSTR);
		if (outStr == null)
		{
			String sMessage = "Error: RenderDispatcher.GetTemplateURL: missing argument 'OUTSTR' pagename:"+ics.GetVar("pagename");
			getLog().error(sMessage);
			ErrorCode.Set(ics, -10004, sMessage);
			return null;
		}

		String tid = vIn.getValString("TID");
		if (tid == null || tid.length() == 0)
		{
			String sMessage = "Error: Render.CallTemplate() missing argument TID pagename:"+ics.GetVar("pagename");
			getLog().error(sMessage);
			ErrorCode.Set(ics, -10004, sMessage);
			return null;
		}

		String slotname = vIn.getValString("SLOTNAME");
		if (slotname == null || slotname.length() == 0)
		{
			String sMessage = "Error: Render.CallTemplate() missing argument SLOTNAME pagename:"+ics.GetVar("pagename");
			getLog().error(sMessage);
			ErrorCode.Set(ics, -10004, sMessage);
			return null;
		}

		String site = vIn.getValString("SITE");
		if (site == null || site.length() == 0)
		{
			String sMessage = "Error: Render.CallTemplate() missing argument SITE pagename:"+ics.GetVar("pagename");
			getLog().error(sMessage);
			ErrorCode.Set(ics, -10004, sMessage);
			return null;
		}

		String ttype = vIn.getValString("TTYPE");
		if (ttype == null || ttype.length() == 0) ttype = "Template";

		String tname = vIn.getValString("TNAME");
		String assettype = vIn.getValString("C");
		String assetid = vIn.getValString("CID");
		String context = vIn.getValString( "CONTEXT" );
		if ( context == null )
		{
			context = ics.GetVar("context");
		}
		// ignore a missing context or an unresolved Variables. reference
		if (context == null)
		{
			context = "";
		}
		if (context.startsWith("Variables."))
		{
			context = "";
		}

		FTValList inputArgs = new FTValList();

		// append any PACKEDARGS passed to the tag
		String packedArgs = vIn.getValString("PACKEDARGS");
		if (packedArgs != null && packedArgs.length() > 0)
			ics.decode(packedArgs, inputArgs);

		// and append any ARGS_ passed the same way
		// that ContentServer() and CallElement() do...
		Enumeration e = vIn.keys();
		while (e.hasMoreElements())
		{
			String x = (String)e.nextElement();
			if (x.length() >= "ARGS_".length())
			{
				if (x.substring(0,"ARGS_".length()).compareTo("ARGS_") == 0)
				{
					// copy the argument to new FTValList
					String y = x.substring("ARGS_".length());
					String value = vIn.getValString(x);
                    inputArgs.setValString(y,value);
				}
			}
		}

		// Grab the slot info
		ISlotData slotData;
		try
		{
			IAssetTypeManager atm = AssetTypeManagerFactory.getATM( ics );
			IComposableAssetManager cam =
				(IComposableAssetManager) atm.locateAssetManager( ttype );
			slotData = cam.getSlotInfo( tid, slotname, site, context,
									   assettype, assetid, tname, null, inputArgs, false );
		}
		catch ( AssetException ex )
		{
			// An AssetException here leaves OUTSTR unset, unlike the empty-slot cases, which set
			// it to an empty string.
			getLog().error( "Exception locate asset manager for "+ttype+"\n pagename:"+ics.GetVar("pagename" )
							+"Exception message: "+ex.getMessage() );
			return null;
		}
		if ( slotData == null )
		{
			ics.SetVar(outStr, "");
			return null;
		}

		tname = slotData.getTName();
		assettype = slotData.getAssetType();
		assetid = slotData.getAssetID();

		FTValList tArgs = slotData.getTArgs();

		// Check for errors
		if ( tname == null || tname.length() == 0 ||
			 assettype == null || assettype.length() == 0 ||
			 assetid == null || assetid.length() == 0 ||
			 tArgs == null )
		{
			/*
			 * If the template slot did not return data, return empty string. No
			 * error code on this command.
			 */
			ics.SetVar(outStr, "");
			return null;
		}

		tArgs.setValString("c", assettype);
		tArgs.setValString("cid", assetid);
		String pname;
		if ( tname.startsWith( "/" ) )
		{
			// Page naming matches CallTemplate: an absolute tname is appended directly to the
			// site, otherwise site/type/tname is used.
			pname = site+tname;
		}
		else
		{
			pname = site+"/"+assettype+"/"+tname;
		}

		// find variant 
		String variant = vIn.getValString("VARIANT");
		if (variant == null) variant = slotData.getTheme();
		if (variant != null && variant.length() > 0)
		{
			pname = pname + ":" + variant;
		}
		// The page name travels in tArgs as pagename, because the URL services build the URL from
		// that list.
		tArgs.setValString("pagename", pname);

		String deptype = vIn.getValString("DEPTYPE");
		String rendermode = ics.GetVar("rendermode");
        // Mirrors GetPageURL's deps branch using the slot's c and cid. It records an exists
        // reference dependency unless DEPTYPE is none, and always leaves OUTSTR empty.
        if (rendermode != null && rendermode.startsWith("deps"))
        {
        	if (assettype == null || assettype.length() == 0)
    		{
    			ics.SetVar(outStr, "");
    			return null;
    		}

        	// support for DEPTYPE of none
        	if (assetid != null && assetid.length() > 0 && (deptype == null || ! deptype.equalsIgnoreCase("none")))
        	{
				try
				{
					Long assetId = new Long(assetid);
					IApprovalDependencies deps = ApprovalDependenciesFactory.make(ics);
					IApprovalDependency dep = ApprovalDependencyFactory.makeExists(IApprovalDependency.DEPMODE_REFERENCE, assettype, assetId);
					deps.addDependency(dep);
				}
				catch (NumberFormatException ex)
				{
					String errmsg = "Render.GetTemplateUrl invalid cid value "+assetid+" pagename:"+ics.GetVar("pagename");
					getLog().error(errmsg);
					ErrorCode.Set(ics, -10006, errmsg);
				}
        	}
			ics.SetVar(outStr, "");
			return null;
        }
		else
		{
			String wName = vIn.getValString("WRAPPERPAGE");
			if (wName != null && wName.length() > 0)
			{
				tArgs.setValString("WRAPPERPAGE",wName);
			}
			
			String dynamic = vIn.getValString("DYNAMIC");
			// Same rule as GetPageURL: a dynamic URL unless the render mode starts with export and
			// DYNAMIC is not exactly "true".
			boolean isDynamic = (	(dynamic != null && dynamic.equals("true")) || 
									null == rendermode || 
									! rendermode.startsWith("export"));
			
			String fragment = vIn.getValString("fragment");
			if(fragment != null)
				tArgs.setValString("fragment", fragment);
			
			String pageURL = null;
			// handle "d" parameter
			String dParam = vIn.getValString("d");
			if (dParam == null)
				dParam = ics.GetVar("d");
			if (dParam != null)
				tArgs.setValString("d", dParam);
			
			// The device argument is resolved as in GetPageURL. A missing value is forwarded as
			// true, and only a case-insensitive "false" is forwarded as false.
			String resolvetemplatefordevice = Utilities.goodString(vIn.getValString("resolvetemplatefordevice")) ? vIn.getValString("resolvetemplatefordevice") 
																	: vIn.getValString("resolvetemplatefordevice".toUpperCase()); 
			tArgs.setValString("resolvetemplatefordevice", 
						String.valueOf(!"false".equalsIgnoreCase(resolvetemplatefordevice)));
	         
			if (isDynamic)
			{
				if (rendermode != null && ! rendermode.equals("live"))
				{
					tArgs.setValString("rendermode", rendermode);
				}
				String session  = vIn.getValString("ADDSESSION");
				if (session != null && session.equals("false"))
				{
					tArgs.setValString("ADDSESSION", "false");
				}
		        String container = vIn.getValString("CONTAINER");
				if (container != null)
				{
					tArgs.setValString("CONTAINER", container);
				}
		        String satellite = vIn.getValString("SATELLITE");
				if (satellite != null)
				{
					tArgs.setValString("SATELLITE", satellite);
				}
				
				String assembler = vIn.getValString("assembler");
				if (assembler != null)
				{
					tArgs.setValString("assembler", assembler);
				}

				String scheme = vIn.getValString("scheme");
				if (scheme != null)
				{
					tArgs.setValString("scheme", scheme);
				}
				String authority = vIn.getValString("authority");
				if (authority != null)
				{
					tArgs.setValString("authority", authority);
				}
				String hostParam = vIn.getValString("WEBROOTNAME");
				if (hostParam != null)
				{
					tArgs.setValString("WEBROOTNAME", hostParam);
				}
				
				pageURL = URLService.GetDynamicPageURL(ics, tArgs);
			}
			else
			{
				// The export branch is reached only when rendermode starts with export, so a
				// non-null mode is always set here.
				tArgs.setValString("rendermode", rendermode);
				String simplename  = vIn.getValString("SIMPLENAME");
				if (simplename != null)
                            tArgs.setValString("SIMPLENAME", simplename);
				
				String simpledir = vIn.getValString("SIMPLEDIR");
				if (simpledir != null)
				{
					tArgs.setValString("SIMPLEDIR", simpledir);
				}
				
				String needsExport  = vIn.getValString("EXPORT");
				if (needsExport != null && needsExport.equals("false"))
				{
					tArgs.setValString("EXPORT", "false");
				}
				pageURL = URLService.GetExportPageURL(ics, tArgs);
			}

			ics.SetVar(outStr, pageURL);
		}
		
		return null;
	}
	
	/**
	 * Reads a key and deletes it from the list in one step, returning null when the key is absent.
	 * SatelliteBlob uses it so these values are taken out of the caller's list before the end tag
	 * is built.
	 */
	private static final String removeFTValString(FTValList vl, String key)
	{
		String result = vl.getValString(key);
		vl.remove(key);
		return result;
	}
}
