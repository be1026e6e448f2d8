package com.zalralix.xcelerate.asset;
import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;
import COM.FutureTense.Interfaces.Utilities;

import com.ralbevex.assetapi.common.AssetAccessException;
import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.assetapi.def.AttributeDef;
import com.ralbevex.assetapi.util.AssetUtil;
import com.ralbevex.cs.core.webreference.WebReferencesBean;
import com.ralbevex.mda.Dimension;
import com.ralbevex.mda.DimensionableAssetInstance;
import com.ralbevex.mda.DimensionableAssetParentInstance;
import com.ralbevex.realtime.util.Util;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.framework.interfaces.IAbstractBase;
import com.zalralix.framework.interfaces.IAbstractNode;
import com.zalralix.framework.objects.AbstractContent;
import com.zalralix.framework.objects.AbstractNode;
import com.zalralix.framework.objects.AbstractObject;
import com.zalralix.framework.objects.ColumnDefinition;
import com.zalralix.framework.util.ErrorCode;
import com.zalralix.xcelerate.common.AssetDimensionManager;
import com.zalralix.xcelerate.common.AssetDimensionValues;
import com.zalralix.xcelerate.common.AssetRatingValues;
import com.zalralix.xcelerate.common.DimGroupValues;
import com.zalralix.xcelerate.common.DimParentManager;
import com.zalralix.xcelerate.common.DimensionSupportManagerFactory;
import com.zalralix.xcelerate.interfaces.EventManagerFactory;
import com.zalralix.xcelerate.interfaces.IAsset;
import com.zalralix.xcelerate.interfaces.IEventManager;
import com.zalralix.xcelerate.publish.ApprovedAssetDependencies;
import com.zalralix.xcelerate.util.RatableUtil;
import com.zalralix.xcelerate.util.TextTo;
import com.zalralix.xcelerate.util.XcelProperties;
import java.lang.reflect.Method;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * SS base asset object.
 *
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class Asset extends AbstractObject implements
		IAsset, IAbstractNode, DimensionableAssetInstance,
		DimensionableAssetParentInstance {


	private static final AssetColDef[] assetDef =
	{
		new AssetColDef(		  "name",		Types.VARCHAR	, 64 ,	true, false, "Name"),
		new AssetColDef(   "description",		Types.VARCHAR	, 128,	false, false, "Description"),
		new AssetColDef(        "status",		Types.CHAR	, 2,	false, true, "Status"),
		new AssetColDef(     "createdby",		Types.VARCHAR	, 64,	false, true, "Created By"),
		new AssetColDef(   "createddate",		Types.DATE	, -1,false, true, "Created Date"),
		new AssetColDef(     "updatedby",		Types.VARCHAR	, 64,	false, true, "Updated By"),
		new AssetColDef(   "updateddate",		Types.DATE	, -1,false, true, "Updated Date"),
		new AssetColDef(     "startdate",		Types.DATE	, -1,false, false, "Start Date"),
		new AssetColDef(       "enddate",		Types.DATE	, -1,false, false, "End Date"),
		new AssetColDef(       "subtype",		Types.VARCHAR	, 32,	false, true, "Subtype"),
		new AssetColDef(      "filename",		Types.VARCHAR	, 64,	false, false, "Filename"),
		new AssetColDef(          "path",		Types.VARCHAR	, 255,false, false, "Path"),
		new AssetColDef(      "template",		Types.VARCHAR	, 64,	false, false, "Template"),
		new AssetColDef(       "urlexternaldoc",		Types.VARCHAR	, 255,false, true, null),
		new AssetColDef(       "externaldoctype",		Types.VARCHAR	, 64,false, true, null),
		new AssetColDef(       "urlexternaldocxml",		Types.VARCHAR	, 255,false, true, null),
		new AssetColDef(       "fw_uid",		Types.VARCHAR	, 255,false, true, null),
	};




	private static final String LOCKPREFIX            = "ALock_";
	private static final String DEFAULT_ASSET_TEMPLATE      = "__defaultassettemplate__";
	private static final String COMPLEXASSETLOGIC    = "com.zalralix.assetframework.complexasset.Complexasset";
	private static final String DOH    = "DOH!";
	protected static final String m_sGetLegalSubtypesMethod = "getLegalSubtypes";
	public  static final String SIMPLE_SUBTYPE              = "";
	public 	static final String NONE = "none";
	protected static final String SITE = "site";
	public static final String m_sNoName                    = "-";
	public static final String m_sAssetPublication    =  "AssetPublication";
    public static final String ReadInSave = "ReadAssetInSave";

    private boolean undoCheckout = false;

    // Builds one AttributeDef per column, in the order the array gives.
    public static List<AttributeDef> assetColToAttributeDef(AssetColDef[] assetDef) {
        List<AttributeDef>attributeList = new ArrayList<>();
        for (AssetColDef colDef : assetDef) {
            AttributeDefImpl def = Asset.toAttributeDef(colDef);
            attributeList.add(def);
        }
        return attributeList;
    }

	private static final boolean runTransCode = "true".equals(System.getProperty("runTransCode", "true"));

	// Both flags are read once, when the class loads. Saving in a transaction needs runTransCode
	// (default true) and an explicit saveAssetInTrans=true (default false). For example,
	// -DrunTransCode=false keeps this false whatever saveAssetInTrans says.
	protected static boolean saveAssetInTrans = runTransCode && "true".equals(System.getProperty("saveAssetInTrans", "false"));

	private ICS ics;
    private AssetType theAssetType = null;
	private AbstractNode m_oAbstractNode = null;

	private boolean  m_bMayHaveAbstractNode = true;
	private int m_loadoption                = 1;
	private boolean m_bChildrenLoaded       = true;


	protected AssetAssociations m_AssetAssociations = new AssetAssociations();
	private boolean m_bAssetPubLoaded       = true;
	protected Hashtable pendingPubList      = new Hashtable();
	public static boolean useDimension      = true;

	public static boolean propertyNotRead = true;
    private static final Log log_asset = LogFactory.getLog("com.ralbevex.logging.cs.xcelerate.asset");
    private static final long serialVersionUID = -2829040431053019749L;


	/** tags currently on this asset */
	protected List<String> m_tags = new ArrayList<>();

	protected AssetRatingValues m_RatingValues = null;

	protected AssetDimensionValues m_DimensionValues = null;

    /** references to the webreferences on this asset. */
	protected List<WebReferencesBean> webReferences = new ArrayList<>();

	protected DimGroupValues m_DimParentValues = null;

	/**
	 * true when the asset id given to the constructor already exists in storage.
	 */
	private boolean m_bForceNotNew = false;

	private static int objectsToLoad = 100;

	protected Asset(ICS ics, AssetType type)
	{
		super(type.getStorageName());
        theAssetType = type;
		DimensionSupportManagerFactory dsmf = DimensionSupportManagerFactory.getInstance(ics);
		m_DimensionValues = dsmf.getAssetDimensionManager(type.getStorageName()).createAssetDimensionValues();
		m_DimParentValues = dsmf.getDimGroupManager(type.getStorageName()).createDimGroupValues();

		m_RatingValues = new AssetRatingValues();
		if (Asset.propertyNotRead){
			Asset.propertyNotRead = false;
		}
	}

	protected Asset(ICS ics, AssetType type, Long assetId)
	{
		super(type.getStorageName());

		theAssetType = type;
		DimensionSupportManagerFactory dsmf = DimensionSupportManagerFactory.getInstance(ics);
		m_DimensionValues = dsmf.getAssetDimensionManager(type.getStorageName()).createAssetDimensionValues();
		m_DimParentValues = dsmf.getDimGroupManager(type.getStorageName()).createDimGroupValues();

		m_RatingValues = new AssetRatingValues();
		// m_bForceNotNew is set only when an id is given; the id is stored as its decimal string.
		if (null != assetId) {
			m_bForceNotNew = Util.objectExists(ics, type.getStorageName(), assetId);
			super.Set("id", String.valueOf(assetId));
		}

        if (propertyNotRead){
			propertyNotRead = false;
		}
	}


	public static IAbstractBase Create(ICS ics, String typeName) {
		return Create(ics, typeName, null);
	}

	// Returns null when typeName is not a known asset type.
	public static IAbstractBase Create(ICS ics, String typeName, Long assetId) {
		Asset result = null;
		AssetType at;
		if ((at = LookupAssetType(ics, typeName)) != null)
			result = new Asset(ics, at, assetId);
		return result;
	}

	/**
	 * Create an IAsset.
	 *
	 * This will always fetch the asset type implementor and call its static Create method.
	 *
	 * @return an IAsset instance of the correct type, or null if the type does not exist
	 *         or the implementor could not create it.
	 */
	public final static IAsset CreateIAsset(ICS ics, String typeName) {
		return CreateIAsset(ics, typeName, null);
	}

	// Returns null when the type is unknown, the Create method is missing or the call throws. The
	// last two cases are logged.
	public final static IAsset CreateIAsset(ICS ics, String typeName, Long assetId) {
		AssetType at;
		if ((at = LookupAssetType(ics, typeName)) == null)
			return  null;
		Class implementor = at.getAssetClass();
		Class[] api = { ICS.class, String.class ,Long.class};
		Method m = null;
		try {
			// getDeclaredMethod finds only a Create(ICS,String,Long) declared on the implementor
			// itself, not one it inherits. It is invoked with a null target, so it must be static.
			m = implementor.getDeclaredMethod("Create", api);
		}
		catch (Exception ex) {
			getLog().error("Asset.CreateIAsset: Create(ICS,String) is not defined for \"" + implementor.getName() + ")." +
					" pagename:" + ics.GetVar("pagename") +
					" exception was: " + ex.getMessage(), ex);
			return null;
		}

		Object[] args = { ics, typeName, assetId };
		IAsset asset = null;
		try
		{
			asset = (IAsset)m.invoke(null, args);
		} catch (Exception ex) {
			getLog().error("Asset.CreateIAsset: " + implementor.getName() + ".Create failed." +
					" pagename:" + ics.GetVar("pagename") +
					" exception was: " + ex.getMessage(), ex);
			asset = null;
		}
		return asset;
	}

	// Looks up the template named by xcelerate.templatedefault and returns the id of its first
	// row. Returns null when there is no match or no id field.
	public static Long defaultTemplate(ICS ics)
	{
		final FTValList query = new FTValList();
		query.setValString("name", XcelProperties.getProperty(ics, "xcelerate.templatedefault"));
		IList data = List(ics, query, null, "Template");
		Long id = null;
		if (data !=null && data.hasData())
		{
			try
			{
				final String idText = data.getValue("id");
				id = TextTo.aLong(idText);
			} catch (NoSuchFieldException ex)		{
				getLog().error(ex, ex);
			}
		}
		// Drop the query list from the ICS so it does not stay registered after this call.
		if (data !=null)
		  ics.RegisterList(data.getName(), null);
		return id;
	}

	public static int Deinstall(ICS ics, String sAssetType)
	{
		try{
			// Dimension and rating tables are removed before the primary tables. An AssetException
			// is only logged, so AbstractObject.Deinstall still runs.
			if(useDimension(ics, sAssetType)){
				DimensionSupportManagerFactory dsmf = DimensionSupportManagerFactory.getInstance(ics);
				AssetDimensionManager admgr = dsmf.getAssetDimensionManager(sAssetType);
				admgr.deinstall();
				DimParentManager dtm = dsmf.getDimGroupManager(sAssetType);
				dtm.deinstall();
			}

			if (RatableUtil.getInstance().isRatableAssetType(ics, sAssetType) ) {
				com.zalralix.xcelerate.common.AssetRatingManager arm = new com.zalralix.xcelerate.common.AssetRatingManager (ics, sAssetType);
				arm.deinstall();
			}
		}catch(AssetException e){
			getLog().error("Failure deinstalling dimension tables: " + e, e);
		}

		int rval = AbstractObject.Deinstall(ics, sAssetType);
		return rval;
	}

	// Proxy types never use dimensions, and an AssetAccessException from the proxy check is
	// ignored. Otherwise the type uses dimensions when it exists and USEDIMENSION is empty or
	// equals CANBECHILDTRUE, so an unset value means true.
	public static boolean useDimension(ICS ics,String assetType){
		com.zalralix.xcelerate.asset.AssetType at = LookupAssetType(ics, assetType);
		try{
		    if(AssetUtil.isProxyAssetType(ics, assetType))
	            return false;
	    }catch(AssetAccessException e){
	    }

		return null != at &&
			(!Utilities.goodString(at.Get(AssetType.USEDIMENSION ))
				|| AssetType.CANBECHILDTRUE.equals(at.Get(AssetType.USEDIMENSION )));
	}

	public static int Track(ICS ics, String sUploadDir, int iRevisions, String sContentCatalog)
	{
		return AbstractContent.Track(ics, sUploadDir, iRevisions, sContentCatalog);
	}

	public static int Untrack(ICS ics, String assetType) {
		// Remove every revision (keeping 0) before untracking; a negative result stops here and is
		// returned.
		int rval = RemoveExcessRevisions(ics, assetType, 0);
		if (rval < 0)
			return rval;
		return AbstractObject.Untrack(ics, assetType);
	}

	public int Void(ICS ics)
	{
		return Void( ics, false );
	}
	// Voids the asset: proxy types keep their name, all others are renamed to their object id. It
	// clears associations, dimensions, parents, tags and web references, then saves with status
	// "VO".
	public int Void(ICS ics, boolean bLeaveUpdateDate)
	{
		int result = 0;
		String originalName = Get("name");
		try {
			if(!AssetUtil.isProxyAssetType(ics, getAssetType(ics).getStorageName()))
				Set("name", GetObjectId().toString());
		} catch (AssetAccessException e) {
			log_asset.warn(e);
		}

		Set("status", "VO");
		// Load all children first so the snapshot taken below holds the complete associations, not
		// only what was already loaded.
		LoadAllChildren(ics);
		// Clone the associations before they are cleared below, so a failed save can put them
		// back.
		AssetAssociations aa = (AssetAssociations) m_AssetAssociations.clone();
		java.util.Collection<DimensionableAssetInstance.DimensionParentRelationship> dpr = getDimensionableAssetParents();
		java.util.Collection<Dimension> d = getDimensions();
		List<String> sTags = new ArrayList<>();
		// Copy the tags because m_tags.clear() empties this same list; without the copy the
		// restore after a failed save would bring back nothing.
		if( m_tags != null && !m_tags.isEmpty() )
			sTags = new ArrayList<>(m_tags);
		m_AssetAssociations.clear();
		setDimensions(Collections.EMPTY_LIST);
		setDimensionableAssetParents(Collections.EMPTY_LIST);
	    m_tags.clear();
		// Copy the web references for the same reason, since webReferences.clear() follows.
		List<WebReferencesBean> urls = new ArrayList<>();
		urls.addAll(webReferences);
		webReferences.clear();
		result = Save(ics, bLeaveUpdateDate);

		// On a failed save the asset gets status "ED" whatever its status was before, its old name
		// and relations come back and it is saved again. The result of that second save is
		// ignored; the error code reported is the first failure.
		if (result < 0)
		{
			Set("status", "ED");
			Set("name", originalName);
			m_AssetAssociations = aa;
			setDimensions(d);
			setDimensionableAssetParents(dpr);
			m_tags = sTags;
			webReferences.addAll(urls);
			Save(ics, bLeaveUpdateDate);
			ErrorCode.Set(ics, result);
		}
		else{
			IEventManager em;
			try {
				em = EventManagerFactory.make(ics);
				Hashtable args = new Hashtable();
				args.put("assettype", getAssetType(ics).getStorageName());
				args.put("assetid", GetObjectId().toString());
				em.triggerEvent("voidasset", args);
			} catch (AssetException e) {
			}

			ErrorCode.Clear(ics);

			// Success always returns 0, even when Save returned a positive value. A failure to
			// create or fire the voidasset event is ignored.
			result = 0;
		}
		return result;
	}

	public int Delete(ICS ics)
	{
		Hashtable ht = new Hashtable();
		String assetid = GetObjectId().toString();
		ht.put(assetid, assetid);
		String assettype = getAssetType(ics).getStorageName();
		// Deletion goes through callDeleteAssets with a one-entry map of id to id, and errno is
		// cleared only when that succeeds.
		int retval = callDeleteAssets(ics,assettype,ht);
		if(retval >= 0){
			ics.ClearErrno();
		}
		return retval;
	}

	/** Deletes only the primary row of this asset. */
	public int DeletePrimaryRow(ICS ics) {
		// Skips the dependent data that Delete removes through callDeleteAssets.
		return super.Delete(ics);
	}

	protected void NotifyAssetTypes(ICS ics, String sMethodToInvoke)
	{
		String sTypeName = GetObjectType();
		Long lId = GetObjectId();

		// get all of the asset types
		FTValList emptyList = new FTValList();
		IList assetTypeList = AssetType.List(ics, emptyList, null);
		if (assetTypeList != null)
		{
			// Every asset type is asked through a static method named sMethodToInvoke with
			// parameters (ICS, String, Long, String). A type that doesn't declare it, or whose
			// call throws, is skipped silently. The loop runs until moveToRow returns false.
			do
			{
				AssetType at = new AssetType(ics, assetTypeList);
				Class implementor = at.getAssetClass();
				Class[] api = { ICS.class, String.class ,Long.class, String.class};
				Method m = null;
				try {
					m = implementor.getDeclaredMethod(sMethodToInvoke, api);
				    Object[] args = { ics, sTypeName, lId, at.getStorageName() };
					m.invoke(null, args);
				}
				catch (Exception ex)
				{
					// if the method is not supported-- continue on!!
				}
			} while (assetTypeList.moveToRow(1, 0));
			ics.RegisterList(assetTypeList.getName(), null);
			// Clear the error code so that failed notifications don't leak to the caller.
			ErrorCode.Clear(ics);
		}
	}


	// Has the signature NotifyAssetTypes looks up, and does nothing here.
	protected static void notifyOfVoid(ICS ics, String assettype, Long id, String notifiedAssetType) {

	}


	// Exact, case-sensitive match on the column name; returns null when no column matches.
	protected static ColumnDefinition findDefinition(String name, Vector schema)
	{
		Enumeration e = schema.elements();
		while (e.hasMoreElements()) {
			ColumnDefinition cd = (ColumnDefinition) e.nextElement();
			if (name.equals(cd.getName()))
			{
				return cd;
			}
		}
		return null;
	}

	public AssetType getAssetType(ICS ics) {
		return theAssetType;
	}



	public static String getRelationStorage(ICS ics)
	{
		return "AssetRelationTree";
	}

	public void getPubDependencies(ICS ics, AssetList list)
	{
		IList allChildren = Children(ics, null, null, null, null, null);
		list.add(ics, allChildren, null, getAssetType(ics));
		// Error code -111 left by the add is cleared here; any other code is kept.
		if (ErrorCode.Get(ics) == -111)
		{
			ErrorCode.Clear(ics);
		}
		if(allChildren != null)
		{
			// Save the error code around RegisterList so that dropping the list cannot overwrite
			// it.
			int err = ErrorCode.Get(ics);
			ics.RegisterList(allChildren.getName(), null);
			ErrorCode.Set(ics, err);
		}


		// Dimension parents and dimensions are added as dependencies of type 0.
		for(DimensionableAssetInstance.DimensionParentRelationship dpr: getDimensionableAssetParents()){
			AssetId id = dpr.getParent();
			String deptype = ApprovedAssetDependencies.depTypeToString(0);
			list.add(ics, id.getType(), Long.valueOf(id.getId()), deptype );
		}

		for(Dimension dim: getDimensions()){
			AssetId id = dim.getId();
			String deptype = ApprovedAssetDependencies.depTypeToString(0);
			list.add(ics, id.getType(), Long.valueOf(id.getId()), deptype );
		}

	}

	public void getPubDeps(ICS ics, String listname, int depth) {
		IAsset[] assets = {this};
		DependentAssetSet alldeps = new DependentAssetSet(ics, assets);
		alldeps.calculateDependencies(ics,depth);
		IList ilist = alldeps.getList(ics, false);
		ics.RegisterList(listname, ilist);
	}

	public static void getPubDepsAll(ICS ics, String assetType, IAsset[] assets, AssetList list, String listname) {
		IAsset asset = null;
		for(int i=0;i<assets.length;i++){
			asset = assets[i];
			asset.getPubDependencies(ics, list);
		}
	}

	public static void getPubDepsAll(
		ICS ics,
		String assetType,
		String ids,
		char delim,
		AssetList list,
		String listname) {
		IAsset[] assets = callLoadAll(ics, assetType, ids, delim, null, 2);
		getPubDepsAll(ics, assetType, assets, list, listname);
	}
	/**
	 * returns the id of the template of a given name.  The template is only
	 * returned if it is either global or local to the given assetType;
	 * otherwise the default template is returned.
	 */

	public static Long GetTemplateID(ICS ics, AssetType type, String template, String assetid)
	{
		Long templateid = null;
		if (template != null && template.length()>0)
		{
			String query = null;
			// A leading "/" selects a global template (subtype NULL) and is stripped from the
			// name. For example, "/Layout" matches name 'Layout' with a NULL subtype, while
			// "Layout" must also match the type's assettype as subtype.
			if (template.startsWith("/"))
			{
				query = "SELECT id FROM Template WHERE Template.name="
						+ quoteSQLString(ics, template.substring(1))
						+ " AND Template.subtype IS NULL";
			} else {
				query = "SELECT id FROM Template WHERE Template.name="
						+ quoteSQLString(ics, template)
						+ " AND Template.subtype="
						+ quoteSQLString(ics, type.Get("assettype"));
			}
			IList il = ics.SQL("Template", query, null, 1, true, new StringBuffer());
			if( il != null && il.hasData() )
			{
				try
				{
					templateid = new Long(il.getValue("id"));
				} catch (NoSuchFieldException e) {
					ErrorCode.Set(ics, -12001);
					getLog().error("ASSET.GETTEMPLATEID: exception searching for template " + template + " pagename:" + ics.GetVar("pagename"), e);
				}
			}
			if (il != null)
				ics.RegisterList(il.getName(), null);
			// If no template is found, fall back to the default template, which may itself be
			// null, and leave error code -12004.
			if (templateid == null) {
				templateid = defaultTemplate(ics);
				ErrorCode.Set(ics, -12004);
				getLog().error("ASSET.GETTEMPLATEID: template not found for template = " + template + " and assettype = " +  type.Get("assettype") + " pagename:" + ics.GetVar("pagename"));
				return templateid;
			}
		} else {
            // With no template name, the type's logic class picks the template, and the asset id
            // is passed as OBJECTID when given.
            FTValList factors = new FTValList();
            if ( template != null && template.length() > 0 ) factors.setValString("TEMPLATE", template);
            if ( assetid != null && assetid.length() > 0 ) factors.setValString("OBJECTID", assetid);
            templateid = callgetTemplate(ics, type, factors);
            if ( templateid == null )
            {
                templateid = defaultTemplate(ics);
            }
		}

		return templateid;
	}


	// Loads the class named by the type's "logic" value and calls its public static
	// getTemplate(ICS, AssetType, FTValList). A null type returns null with no error code. A
	// missing class sets -10001, a missing method -10002, and any other failure -10003; a null
	// logic name also ends in -10003.
	public static Long callgetTemplate(ICS ics, AssetType type, FTValList factors)
	{
		String classname = null;
		try
		{
			if ( type == null ) return null;
			classname = type.Get("logic");
			Class c;

			c = Class.forName(classname);
			Class[] api = { ICS.class, AssetType.class, FTValList.class};
			Method m = c.getMethod("getTemplate",api);
			Long tId = (Long)m.invoke(null, ics, type, factors);
			return tId;
		} catch (ClassNotFoundException ex) {
			ErrorCode.Set(ics, -10001, ex.getMessage());
 		 	String sMessage = "Error: could not find class " + classname + " in Asset.callgetTemplate()" + ex.getMessage() + " pagename:" + ics.GetVar("pagename");
			getLog().error(sMessage,ex);
			return null;
		} catch (NoSuchMethodException ex) {
			ErrorCode.Set(ics, -10002, ex.getMessage());
 		 	String sMessage = "Error: could not find method getTemplate in Asset.callgetTemplate())" + ex.getMessage() + " pagename:" + ics.GetVar("pagename");
			getLog().error(sMessage,ex);
			return null;
		} catch (java.lang.reflect.InvocationTargetException ex) {
			ex.getTargetException();
			ErrorCode.Set(ics, -10003, ex.getMessage());
 		 	String sMessage = "Error: error invoking method getTemplate in Asset.callgetTemplate()" + ex.getMessage() + " pagename:" + ics.GetVar("pagename");
			getLog().error(sMessage,ex);
						return null;
		} catch (Exception ex) {
			ErrorCode.Set(ics, -10003, ex.getMessage());
 		 	String sMessage = "Error: error invoking method getTemplate in Asset.callgetTemplate()" + ex.getMessage() + " pagename:" + ics.GetVar("pagename");
			getLog().error(sMessage,ex);

						return null;
		}
	}

}
