package com.zalralix.xcelerate.asset;
import COM.FutureTense.Cache.CacheManager;
import COM.FutureTense.Export.Reference;
import COM.FutureTense.Interfaces.FTVAL;
import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;
import COM.FutureTense.Interfaces.IReference;
import COM.FutureTense.Interfaces.Utilities;

import com.ralbevex.assetapi.common.AssetAccessException;
import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.assetapi.data.BlobObject;
import com.ralbevex.assetapi.data.Tag;
import com.ralbevex.assetapi.def.AssetAssociationDef;
import com.ralbevex.assetapi.def.AttributeDef;
import com.ralbevex.assetapi.def.AttributeDefProperties;
import com.ralbevex.assetapi.def.AttributeTypeEnum;
import com.ralbevex.assetapi.def.DependencyTypeEnum;
import com.ralbevex.assetapi.util.AssetUtil;
import com.ralbevex.assetcache.AssetCacheUtil;
import com.ralbevex.composition.slots.SlotsManager;
import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.ralbevex.cs.core.db.TransactionAbortException;
import com.ralbevex.cs.core.db.TransactionBlock;
import com.ralbevex.cs.core.db.TransactionBlockFct;
import com.ralbevex.cs.core.db.TransactionCallback;
import com.ralbevex.cs.core.db.TransactionEvent;
import com.ralbevex.cs.core.db.TransactionUnit;
import com.ralbevex.cs.core.event.EventException;
import com.ralbevex.cs.core.event.SimpleDispatcher;
import com.ralbevex.cs.core.webreference.WebReferencesBean;
import com.ralbevex.mda.Dimension;
import com.ralbevex.mda.DimensionManager;
import com.ralbevex.mda.DimensionableAssetInstance;
import com.ralbevex.mda.DimensionableAssetManager;
import com.ralbevex.mda.DimensionableAssetParentInstance;
import com.ralbevex.phoenix.tagging.TagManagerImpl;
import com.ralbevex.phoenix.tagging.TagUtil;
import com.ralbevex.realtime.util.Util;
import com.zalralix.assetframework.complexasset.ComplexAsset;
import com.zalralix.assetframework.interfaces.AssetTypeManagerFactory;
import com.zalralix.assetframework.interfaces.IAssetTypeManager;
import com.zalralix.basic.common.DoubleStringList;
import com.zalralix.basic.common.FiveColumnStringList;
import com.zalralix.basic.common.SingleStringList;
import com.zalralix.basic.common.TripleStringList;
import com.zalralix.basic.event.AbstractAssetEventListener;
import com.zalralix.basic.event.AssetEvent;
import com.zalralix.basic.event.NameBasedPersistentListenerRegistry;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.basic.util.BasicProperties;
import com.zalralix.framework.interfaces.IAbstractBase;
import com.zalralix.framework.interfaces.IAbstractNode;
import com.zalralix.framework.interfaces.IAbstractObject;
import com.zalralix.framework.objects.AbstractContent;
import com.zalralix.framework.objects.AbstractNode;
import com.zalralix.framework.objects.AbstractObject;
import com.zalralix.framework.objects.ColumnDefinition;
import com.zalralix.framework.objects.ContentCatalog;
import com.zalralix.framework.objects.TreeCatalog;
import com.zalralix.framework.util.ErrorCode;
import com.zalralix.xcelerate.common.AssetDimensionManager;
import com.zalralix.xcelerate.common.AssetDimensionValues;
import com.zalralix.xcelerate.common.AssetRatingManager;
import com.zalralix.xcelerate.common.AssetRatingValues;
import com.zalralix.xcelerate.common.DimGroupValues;
import com.zalralix.xcelerate.common.DimParentManager;
import com.zalralix.xcelerate.common.DimParentRelationshipImpl;
import com.zalralix.xcelerate.common.DimensionSupportManagerFactory;
import com.zalralix.xcelerate.common.InspectTokenizer;
import com.zalralix.xcelerate.interfaces.ActiveListFactory;
import com.zalralix.xcelerate.interfaces.ApprovedAssetsFactory;
import com.zalralix.xcelerate.interfaces.AssetDataAccumulatorFactory;
import com.zalralix.xcelerate.interfaces.AssetDefaultTemplateManagerFactory;
import com.zalralix.xcelerate.interfaces.AssetExportTargetManagerFactory;
import com.zalralix.xcelerate.interfaces.AssetSubtypesFactory;
import com.zalralix.xcelerate.interfaces.AssocNamedManagerFactory;
import com.zalralix.xcelerate.interfaces.EmbeddedReferenceTableFactory;
import com.zalralix.xcelerate.interfaces.EventManagerFactory;
import com.zalralix.xcelerate.interfaces.IActiveList;
import com.zalralix.xcelerate.interfaces.IApprovalDependency;
import com.zalralix.xcelerate.interfaces.IApprovedAssets;
import com.zalralix.xcelerate.interfaces.IAsset;
import com.zalralix.xcelerate.interfaces.IAssetAssociation;
import com.zalralix.xcelerate.interfaces.IAssetDataAccumulator;
import com.zalralix.xcelerate.interfaces.IAssetDefaultTemplate;
import com.zalralix.xcelerate.interfaces.IAssetDefaultTemplateManager;
import com.zalralix.xcelerate.interfaces.IAssetExportTarget;
import com.zalralix.xcelerate.interfaces.IAssetExportTargetManager;
import com.zalralix.xcelerate.interfaces.IAssetSubtypes;
import com.zalralix.xcelerate.interfaces.IAssetTypeDescriptor;
import com.zalralix.xcelerate.interfaces.IAssetTypeProperties;
import com.zalralix.xcelerate.interfaces.IAssocNamed;
import com.zalralix.xcelerate.interfaces.IAssocNamedManager;
import com.zalralix.xcelerate.interfaces.IEmbeddedReferenceTable;
import com.zalralix.xcelerate.interfaces.IEventManager;
import com.zalralix.xcelerate.interfaces.ILockManager;
import com.zalralix.xcelerate.interfaces.IPageRef;
import com.zalralix.xcelerate.interfaces.IPubSession;
import com.zalralix.xcelerate.interfaces.IPubSessionManager;
import com.zalralix.xcelerate.interfaces.IPubTarget;
import com.zalralix.xcelerate.interfaces.IPubTargetManager;
import com.zalralix.xcelerate.interfaces.IReplicate;
import com.zalralix.xcelerate.interfaces.IReplicatedAsset;
import com.zalralix.xcelerate.interfaces.ISiteCatalogEntry;
import com.zalralix.xcelerate.interfaces.ISubtypeList;
import com.zalralix.xcelerate.interfaces.ITemplateAssetInstance;
import com.zalralix.xcelerate.interfaces.ITemplateAssetManager;
import com.zalralix.xcelerate.interfaces.IUserManager;
import com.zalralix.xcelerate.interfaces.LockManagerFactory;
import com.zalralix.xcelerate.interfaces.LockTable;
import com.zalralix.xcelerate.interfaces.PubSessionManagerFactory;
import com.zalralix.xcelerate.interfaces.PubTargetManagerFactory;
import com.zalralix.xcelerate.interfaces.UserManagerFactory;
import com.zalralix.xcelerate.publish.ApprovedAssetDependencies;
import com.zalralix.xcelerate.publish.DeliveryType;
import com.zalralix.xcelerate.publish.MirrorQueue;
import com.zalralix.xcelerate.publish.Render;
import com.zalralix.xcelerate.publish.URLService;
import com.zalralix.xcelerate.site.Publication;
import com.zalralix.xcelerate.util.RatableUtil;
import com.zalralix.xcelerate.util.StringList;
import com.zalralix.xcelerate.util.TextTo;
import com.zalralix.xcelerate.util.XcelErrorCode;
import com.zalralix.xcelerate.util.XcelProperties;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.Vector;
import javax.servlet.http.HttpServletResponse;
import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * SS base asset object.
 *
 * This class is the main class for the asset business logic.
 *
 * Default implementation of {@link IAsset} interface
 *
 * Base asset object. The static call* helpers look up the asset type, take the class name from its
 * "logic" field, and invoke that class's static method by reflection. Each returns null, or does
 * nothing, when the type is not found or the call fails. Failures are reported through ErrorCode:
 * -10001 for a missing class, -10002 for a missing method, and -10003 for any failure during the
 * call.
 *
 * Asset object that saves itself and its relations under read and write locks, optionally inside a
 * transaction, and fires save events once the locks are released.
 *
 * An asset record that also carries associations, pending publications, dimensions, dimension
 * parents, ratings, tags and web references. Gather fills all of these from request variables.
 *
 * Asset-level inspect, search and list helpers. Inspect and buildSearch are looked up by
 * reflection on each type's "logic" class. Export and import go to a new helper object for every
 * call.
 *
 * A Xcelerate asset is an AbstractObject that loads itself
 * based on metadata from the AssetType, AssetDescription and
 * (base) object table set from the AssetType.
 *
 * Asset instance with its associations, publication list, dimension, dimension-parent and rating
 * values, tags and web references. All of these travel with the base object in the binary form.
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
    /**
     * Defaults to 1 and is returned unchanged by getLoadOption.
     */
	private int m_loadoption                = IAsset.LOAD_EDITABLE;
	/**
	 * References can be changed only while this is true. Reorder, RemoveMembers, AddMembers and
	 * ChangeRef set error -12070 and return when it is false.
	 */
	private boolean m_bChildrenLoaded       = true;


	/**
	 * Filled by Gather from request variables. The web reference list is cleared before each
	 * successful re-gather; the pending publication table is never cleared here.
	 */
	protected AssetAssociations m_AssetAssociations = new AssetAssociations();
		/**
		 * When false, the binary form carries no publication table and reading keeps the existing
		 * pendingPubList.
		 */
	private boolean m_bAssetPubLoaded       = true;
	/**
	 * Keys are publication ids, each mapped to itself.
	 */
	protected Hashtable pendingPubList      = new Hashtable();
    /**
     * A static flag. It is a separate member from the useDimension(ics, type) check used when
     * deleting.
     */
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

		return AbstractObject.Deinstall(ics, sAssetType);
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
		IAsset[] assets = callLoadAll(ics, assetType, ids, delim, null, IAsset.LOAD_READONLY);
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
					ErrorCode.Set(ics, XcelErrorCode.MISSING_FIELD);
					getLog().error("ASSET.GETTEMPLATEID: exception searching for template " + template + " pagename:" + ics.GetVar("pagename"), e);
				}
			}
			if (il != null)
				ics.RegisterList(il.getName(), null);
			// If no template is found, fall back to the default template, which may itself be
			// null, and leave error code -12004.
			if (templateid == null) {
				templateid = defaultTemplate(ics);
				ErrorCode.Set(ics, XcelErrorCode.ASSET_NOT_FOUND);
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
			return (Long)m.invoke(null, ics, type, factors);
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

	/**
	 * Resolves a template id from TEMPLATE, or from the template of the asset in OBJECTID. It
	 * returns the default template whenever no Template row matches.
	 */
	public static Long getTemplate(ICS ics, AssetType type, FTValList factors) {
		if (factors == null || type == null) {
			return defaultTemplate(ics);
		}

		// check to see if it is provided by user.
		String template = factors.getValString("TEMPLATE");
		String templateId = null;

		// With no TEMPLATE given, the asset's own template column is used. A non-numeric OBJECTID
		// falls back to the default template.
		if (!Utilities.goodString(template)) {
			String assetIdText = factors.getValString("OBJECTID");
			Long assetId = TextTo.aLong(assetIdText);

			if (assetId == null) {
				return defaultTemplate(ics);
			}

			IAsset asset = Asset.callLoad(ics, assetId, null,
										  type.Get("assettype"),
										  false);
			template = asset.Get("template");
		}

		String query = null;

		// A leading "/" selects a template with no subtype by its name without the slash. For
		// example, "/Layout" matches name "Layout" with a NULL subtype, while "Summary" for type
		// Article matches name "Summary" with subtype "Article".
		if (template.startsWith("/")) {
			query = new String("SELECT id FROM Template" +
							   " WHERE Template.name=" +
							   quoteSQLString(ics, template.substring(1)) +
							   " AND Template.subtype IS NULL");
		} else {
			query = new String("SELECT id FROM Template" +
							   " WHERE Template.name=" +
							   quoteSQLString(ics, template) +
							   " AND Template.subtype=" +
							   quoteSQLString(ics, type.Get(
									   "assettype")));
		}

		// At most one row is fetched, and only its id is used.
		IList il = ics.SQL("Template", query, null, 1, true,
						   new StringBuffer());

		if ((il != null) && il.hasData()) {
			ErrorCode.Clear(ics);

			try {
				templateId = il.getValue("id");
			} catch (Exception e) {
				// The list is released before the default id is returned, just as on the success
				// path.
				ics.RegisterList(il.getName(), null);

				Long defaultTemplateId = defaultTemplate(ics);
				ErrorCode.Set(ics, XcelErrorCode.MISSING_FIELD);
				getLog().error("ASSET.GETTEMPLATE: exception searching for template " +
							   template +
							   " pagename:" + ics.GetVar("pagename") , e);

				return defaultTemplateId;
			}

			ics.RegisterList(il.getName(), null);

			return TextTo.aLong(templateId);
		} else {
			if (il != null) {
				ics.RegisterList(il.getName(), null);
			}

			Long defaulttemplateId = defaultTemplate(ics);

			// A blank template name gets the default id silently, with no error code set.
			if (template.length() > 0) { // no error for blank template
				ErrorCode.Set(ics, XcelErrorCode.ASSET_NOT_FOUND);
				getLog().error("ASSET.GETTEMPLATE: template not found for " +
							   "template = " +
							   template + " and assettype = " +
							   type.Get("assettype") +
							   " pagename:" +
							   ics.GetVar("pagename"));
			}

			return defaulttemplateId;
		}
	}

  /**
   * A default template stored for the target takes priority. If there is none, or its load throws,
   * the asset's own template is resolved to an id and then read back as a name.
   */
  @Override
    public String GetTemplateForTarget(ICS ics, Long targetid) {

		String template = null;

        if ( targetid != null ) {
            try {
                template = getAssetDefaultTemplate( ics, targetid );
            }
            catch (AssetException ex) {
                getLog().error("Asset.GetTemplateForTarget exception "+ex.getMessage()+ " pagename:"+ ics.GetVar("pagename"), ex);
            }
		}

    	if ( (template == null || template.length() == 0) ) {

            FTValList vals = new FTValList();
            String assettemplate = Get("template");

            // TEMPLATE is set only when the asset has a template, so getTemplate otherwise loads
            // the asset by OBJECTID.
            if ( assettemplate != null && assettemplate.length() > 0 )
                vals.setValString("TEMPLATE", assettemplate );

            vals.setValString("OBJECTID", GetObjectId().toString() );
            Long templateId = Asset.getTemplate(ics, getAssetType(ics), vals);	//get template id

            String query = new String("SELECT name FROM Template WHERE Template.id=" + templateId);
            IList il = ics.SQL("Template", query, null, 1, true, new StringBuffer());

            // When no row matches, template keeps whatever value it had before the lookup, which
            // may be null or empty.
            if ( il != null && il.hasData() ) {
                try {
                    template = il.getValue("name");
                }
                catch (Exception e) {
                    ErrorCode.Set(ics, XcelErrorCode.MISSING_FIELD);
                    getLog().error("ASSET.GetTemplateForTarget: exception searching for template with id" + templateId +  " pagename:"+ ics.GetVar("pagename") , e);
                }
            }
            // The list is released whether or not it had data.
            if ( il != null ) {
                ics.RegisterList( il.getName(), null);
            }
		}
		return template;
	}

    private String getAssetDefaultTemplate( ICS ics, Long targetid ) throws AssetException {
        String assettype = getAssetType( ics ).getStorageName();
        String subtype = getSubtype( ics );
		IAssetDefaultTemplateManager adtmgr = AssetDefaultTemplateManagerFactory.make( ics );
		IAssetDefaultTemplate adt = adtmgr.load( targetid, assettype, subtype );
        return adt.getDefaultTemplate();
	}

    /**
     * Same lookup as the instance method, but for an asset given by type, subtype and id. TEMPLATE
     * is never set, so the fallback always starts from the asset id.
     */
    public static String GetTemplateForTarget(ICS ics, Long targetid, String assettype, String subtype, String assetid) {

		String template = null;

        if ( targetid != null ) {
            try {
		        IAssetDefaultTemplateManager adtmgr = AssetDefaultTemplateManagerFactory.make( ics );
		        IAssetDefaultTemplate adt = adtmgr.load( targetid, assettype, subtype );
            	template = adt.getDefaultTemplate();
            }
            catch (AssetException ex) {
                getLog().error("Asset.GetTemplateForTarget exception "+ex.getMessage()+ " pagename:"+ ics.GetVar("pagename"), ex);
            }
		}

    	if ( (template == null || template.length() == 0) ) {

            FTValList vals = new FTValList();
            vals.setValString("OBJECTID", assetid );
            AssetType at = Asset.LookupAssetType( ics, assettype );
            Long templateId = Asset.callgetTemplate(ics, at, vals);	//get template id

            String query = new String("SELECT name FROM Template WHERE Template.id=" + templateId);
            IList il = ics.SQL("Template", query, null, 1, true, new StringBuffer());

            if ( il != null && il.hasData() ) {
                try {
                    template = il.getValue("name");
                }
                catch (Exception e) {
                    ErrorCode.Set(ics, XcelErrorCode.MISSING_FIELD);
                    getLog().error("ASSET.GetTemplateForTarget: exception searching for template with id" + templateId +  " pagename:"+ ics.GetVar("pagename") , e);
                }
            }
            if ( il != null ) {
                ics.RegisterList( il.getName(), null);
            }
		}

		return template;
	}

  /**
   * Returns null when the template has no site entries, when the reference is not an IPageRef,
   * when init fails for the target, or when anything throws. That last case also sets error -30.
   */
  @Override
    public String GetTemplatePageName(ICS ics, Long targetid, String pubname) {
    	String retval = null;

    	try{
        	String pagename = null;

            String assettype = getAssetType( ics ).getStorageName();
            String subtype = getSubtype( ics );

            //load the default template and wrapper page for the target
            IAssetDefaultTemplateManager adtmgr = AssetDefaultTemplateManagerFactory.make( ics );
            IAssetDefaultTemplate adt = adtmgr.load( targetid, assettype, subtype );
            String templatename = adt.getDefaultTemplate();
            String wrappername = adt.getWrapperPage();

            Long tid  = GetTemplateID(ics, getAssetType( ics ), templatename, GetObjectId().toString());
            ITemplateAssetInstance tai = (ITemplateAssetInstance)Asset.callLoad(ics, tid, null, "Template", false, IAsset.LOAD_READONLY_COMPLETE);

            ISiteCatalogEntry[] siteentries = tai.getSiteEntries();
            if (siteentries.length != 0) {
                if(siteentries.length==1)
                    pagename = siteentries[0].getPagename();
                else{
                    // The loop does not stop at a match, so with several entries under the same
                    // publication the last one wins. For example, entries "A/x" and "B/x" with
                    // pubname "B" give "B/x".
                    if (pubname != null) {
                        for (int i = 0; i < siteentries.length; i++) {
                            if (siteentries[i].getPagename().startsWith(pubname + "/")) {
                                pagename = siteentries[i].getPagename();
							}
						}
					}
                    //no entry matched the publication: fall back to the first site entry
                    if(pagename == null && siteentries.length > 0){
                        pagename = siteentries[0].getPagename();
				    }
				}
            	FTValList args = new FTValList();
                args.setValString("pagename", pagename);
                args.setValString("C", assettype);
                args.setValString("CID", GetObjectId().toString());

                // A wrapper page from the target default is passed as WRAPPERPAGE with the
                // template page arguments.
                if(wrappername!=null && wrappername.length()>0){
                    args.setValString("WRAPPERPAGE", wrappername);
                    pagename = wrappername;
            	}
            	IReference ref = Reference.createReference(URLService.getPageRef(ics), ics, args);

                if (ref instanceof IPageRef) {

                    IPageRef pageRef = (IPageRef) ref;
                    if (pageRef.init(ics, targetid)) {
                    	retval = pageRef.getPagename(ics);
                	}
            	}
        	}
    	}catch(Exception e){
            getLog().error("Asset.GetTemplatePageName exception "+e.getMessage()+ " pagename:"+ ics.GetVar("pagename"), e);
			ErrorCode.Set(ics, -30);
    	}

    	return retval;
    }

    /*
     * Asset Install - adds the default asset columns and calls AbstractObject install
     * @param ics the current ICS context
     * @param schema Vector of column definitions specific to the given asset
     * @param uploadDir upload directory
     * @param aclList comma-delimited list of ACLs
     * @param bTrack table tracking flag
     * @param sAssetType name of the asset type
     * @return result of AbstractObject install
    */
    public static int Install( ICS ics, Vector schema, String uploadDir, String aclList, boolean bTrack, String sAssetType ) {
        // Installs the dimension tables by default.
        return Install( ics, schema, uploadDir, aclList, bTrack, sAssetType, true);
    }
    /*
     * Asset Install - adds the default asset columns and calls AbstractObject install
     * @param ics the current ICS context
     * @param schema Vector of column definitions specific to the given asset
     * @param uploadDir upload directory
     * @param aclList comma-delimited list of ACLs
     * @param bTrack table tracking flag
     * @param sAssetType name of the asset type
     * @param installDimensions - install dimension tables if true
     * @return result of AbstractObject install
    */
    public static int Install( ICS ics, Vector schema, String uploadDir, String aclList, boolean bTrack, String sAssetType, boolean installDimensions) {
        DimensionSupportManagerFactory dsmf = DimensionSupportManagerFactory.getInstance( ics );
        // A null schema is replaced by a new Vector. Otherwise the caller's Vector itself receives
        // the added columns.
        if ( schema == null ) {
            schema = new Vector<>();
        }

        // status column for all asset types
        AssetColDef status = new AssetColDef("status", 1, 2, true, true, "Status");
        schema.addElement(status.makeColDef(ics));

        // created/updated audit columns
        AssetColDef createdby = new AssetColDef("createdby", 12, 64, true, true, "Created By");
        schema.addElement(createdby.makeColDef(ics));

        AssetColDef createddate =new AssetColDef("createddate", 91, -1, true, true, "Created Date");
        schema.addElement(createddate.makeColDef(ics));

        AssetColDef updatedby = new AssetColDef("updatedby", 12, 64, true, true, "Updated By");
        schema.addElement(updatedby.makeColDef(ics));

        AssetColDef updateddate =new AssetColDef("updateddate", 91, -1, true, true, "Updated Date");
        schema.addElement(updateddate.makeColDef(ics));

        for (int i=0; i<assetDef.length; i++)
        {
            ColumnDefinition defined = findDefinition(assetDef[i].getName(), schema);
            if(defined==null) {
                ColumnDefinition coldef = assetDef[i].makeColDef(ics);
                schema.addElement(coldef);
            }

        }
  	// Dimension and rating table failures are only logged; the base install below still runs.
  	if (installDimensions) {
        try {
            AssetDimensionManager adm = dsmf.getAssetDimensionManager(sAssetType);
            adm.install("Browser,SiteGod,xceleditor,xceladmin");
            DimParentManager dtm  = dsmf.getDimGroupManager(sAssetType);
            dtm.install("Browser,SiteGod,xceleditor,xceladmin");
        } catch (AssetException e) {
            getLog().error("Failure creating dimension tables: " + e, e);
        }
        }
        try {
            // Rating tables are created only for ratable asset types.
            if (RatableUtil.getInstance().isRatableAssetType(ics, sAssetType)) {
                AssetRatingManager arm = new AssetRatingManager(ics,
                        sAssetType);
                arm.install("Browser,SiteGod,xceleditor,xceladmin");
            }
        } catch (AssetException e) {
            getLog().error("Failure creating rating tables: " + e, e);
        }

        return AbstractObject.Install( ics, schema, uploadDir, aclList, bTrack, sAssetType );
    }

    /*
     * deleteSite - removes the site's assets: assets shared with other sites
     * are unshared from this site, then the assets of the site are deleted.
     * @param ics - Javabeans context.
     * @param siteid  - site to be deleted
     */
    public static void deleteSite(ICS ics, String siteid) throws AssetException
  {
    int i = 0;
    try
    {
      // An empty or non-numeric siteid returns without deleting anything.
      if((siteid != null) && (siteid.length() > 0))
      {
        Long pubid = TextTo.aLong(siteid);
        if(pubid == null)
        {
          return;
        }
        String assetpublication = "AssetPublication";
        // These are the rows of this site whose asset is also listed for another site. Those
        // assets are reshared to the other sites instead of being deleted.
        String query = "Select * from " + assetpublication + " where pubid" + " =" + pubid + " and assetid in (Select assetid from " + assetpublication + " where pubid !=" + pubid + ")";
        IList unsharelist = ics.SQL(assetpublication, query, null, -1, true, new StringBuffer());
        if(unsharelist != null)
        {
          ics.RegisterList(unsharelist.getName(), null);
        }
        if(unsharelist != null && unsharelist.hasData())
        {
          // First pass: every tracked asset is checked out before any sharing changes, so a
          // checkout failure throws before any asset has been reshared.
          for( i = 0; unsharelist.moveToRow(3, i+1); i++)
          {
            Long assetid = new Long(unsharelist.getValue("assetid"));
            String assettype = unsharelist.getValue("assettype");
            boolean isTracked = ics.IsTracked(assettype);
            if(isTracked)
            {
              if(Asset.callCheckOut(ics, assettype, assetid, null) < 0)
              {
                String msg = XcelErrorCode.translate(ics, null, "dvin/UI/FailedToCheckoutAsset");
                throw new AssetException(msg + "(" + ics.GetErrno() + ")");
              }
            }
          }
          for( i = 0; unsharelist.moveToRow(3, i+1); i++)
          {
            Long assetid = new Long(unsharelist.getValue("assetid"));
            String assettype = unsharelist.getValue("assettype");
            boolean isTracked = ics.IsTracked(assettype);
            IAsset asset = Asset.callLoad(ics, assetid, null, assettype, false, IAsset.LOAD_EDITABLE);
            if(asset != null)
            {
              // share with the remaining sites only
              String sharequery = "Select distinct pubid from AssetPublication where assetid=" + unsharelist.getValue("assetid");
              IList pubList = ics.SQL("AssetPublication", sharequery, null, -1, true, new StringBuffer());
              String publist = "";
              if(pubList != null)
                ics.RegisterList(pubList.getName(), null);
              if( pubList != null && pubList.hasData()) {
                for( int j = 0; pubList.moveToRow(3, j+1); j++)
                if (!pubList.getValue("pubid").equals(siteid))
                    publist = publist + pubList.getValue("pubid") + ";";
                publist = publist.substring(0, publist.length() -1);
              }

              asset.Share(ics, publist);
              if(isTracked)
              {
                // Check-in happens only for tracked types, matching the checkout in the first
                // pass.
                asset.CheckIn(ics,"",false);
              }
            }
          }
        }

        // The assets still listed for the site are grouped by type and removed in a single
        // DeleteHeterogeneousAssets call.
        query = "Select distinct assettype from " + assetpublication + " where pubid=" + pubid;
        IList assettypelist = ics.SQL(assetpublication, query, null, -1, true, new StringBuffer());
        if(assettypelist != null)
        {
          ics.RegisterList(assettypelist.getName(), null);
        }
        if(assettypelist != null  && assettypelist.hasData())
        {
          // Entries are indexed by row position in assettypelist, and the loop below walks the
          // same list in the same order, so assetids[i] always pairs with the type in row i+1.
          Hashtable[] assetids = new Hashtable[assettypelist.numRows()];
          for(i = 0; assettypelist.moveToRow(3, i+1); i++)
          {
            assetids[i] = new Hashtable();
            query = "Select * from " + assetpublication + " where pubid" + " =" + pubid + " and assettype=" + quoteSQLString(ics, assettypelist.getValue("assettype"));
            IList deletelist = ics.SQL(assetpublication, query, null, -1, true, new StringBuffer());
            if(deletelist != null)
            {
              ics.RegisterList(deletelist.getName(), null);
            }
            if(deletelist != null && deletelist.hasData())
            {
              for( int j = 0; deletelist.moveToRow(3, j+1); j++)
              {
                 // Each map holds id to id because DeleteAssets takes lock names and load ids from
                 // the values and tests referrers against the keys.
                 assetids[i].put(deletelist.getValue("assetid"), deletelist.getValue("assetid"));
              }
            }
          }
          i = 0;
          Hashtable hetMap = new Hashtable();
          for( ; assettypelist.moveToRow(3, i+1); i++)
          {
            String assetTypeName = assettypelist.getValue("assettype");
            Map assets = assetids[i];
            hetMap.put(assetTypeName, assets);
          }
          int result = DeleteHeterogeneousAssets(ics, hetMap);
          // A negative result is raised as an AssetException carrying errdetail1.
          if(result < 0)
          {
            throw new AssetException(ics.GetVar("errdetail1"), false);
          }
        }
      }
    }
    catch(NoSuchFieldException ex)
    {
      getLog().error("Asset.deleteSite exception getting asset ids ", ex);
      throw new AssetException("Exception getting asset ids for site, " + siteid + " exception," + ex, ex);
    }
  }

  /**
   * Calls the static DeleteAssets(ICS, String, Map) on the class named in the type's "logic"
   * column. If the type is not found, nothing is invoked and the current errno is returned.
   */
  public static int callDeleteAssets(ICS ics, String assettype, Map assetids)
  {
    String sClass = null;

    try
    {
      AssetType at = LookupAssetType(ics, assettype);

      if(at != null)
      {
        sClass = at.Get("logic");
        Class c = Class.forName(sClass);
        Class[] api = new Class[]{ICS.class, String.class, Map.class};
        Method m = c.getMethod("DeleteAssets", api);
        return ((Integer)m.invoke(null, ics, assettype, assetids)).intValue();
      }
    }
    catch(ClassNotFoundException exception)
    {
      String sMessage = "Error: could not find class "
                        + sClass + " in Asset.callDeleteAssets()";

      getLog().error(sMessage, exception);
      ErrorCode.Set(ics, -10001,
                    sMessage);
    }
    catch(NoSuchMethodException exception)
    {
      String sMessage = "Error: could not find method DeleteAssets"
                        +" in Asset.callDeleteAssets()";

      getLog().error(sMessage, exception);
      ErrorCode.Set(ics, -10002,
                    sMessage);
    }
    catch (InvocationTargetException ex)
    {
       // The exception thrown inside DeleteAssets is logged, not the reflection wrapper.
       Throwable x = ex.getTargetException();
       String sMessage = "Error: error invoking method DeleteAssets"
                        +" in Asset.callDeleteAssets()";
      getLog().error(sMessage, x);
      ErrorCode.Set(ics, -10003,
                    sMessage);
    }
    catch (Exception exception)
    {
      String sMessage = "Error: error invoking method DeleteAssets"
                        +" in Asset.callDeleteAssets()";

      getLog().error(sMessage, exception);
      ErrorCode.Set(ics, -10003,
                    sMessage);
    }
    // Reached only after a failure or an unknown type, so the result is whatever errno the catch
    // blocks or earlier calls left.
    return ics.GetErrno();
  }

  /* This method is used to delete assets without taking locks.
   * If you already acquired locks on all of the deleteable assets, call this method in order to prevent a deadlock.
   */
  public static int callDeleteAssetsNoLock(ICS ics, String assettype, Map assetids)
  {
    String sClass = null;

    try
    {
      AssetType at = LookupAssetType(ics, assettype);

      if(at != null)
      {
        sClass = at.Get("logic");
        Class c = Class.forName(sClass);
        Class[] api = new Class[]{ICS.class, String.class, Map.class};
        // Mirrors callDeleteAssets, but invokes DeleteAssetsNoLock on the logic class.
        Method m = c.getMethod("DeleteAssetsNoLock", api);
        return ((Integer)m.invoke(null, ics, assettype, assetids)).intValue();
      }
    }
    catch(ClassNotFoundException exception)
    {
      String sMessage = "Error: could not find class "
                        + sClass + " in Asset.callDeleteAssetsNoLock()";

      getLog().error(sMessage, exception);
      ErrorCode.Set(ics, -10001,
                    sMessage);
    }
    catch(NoSuchMethodException exception)
    {
      String sMessage = "Error: could not find method DeleteAssetsNoLock"
                        +" in Asset.callDeleteAssetsNoLock()";

      getLog().error(sMessage, exception);
      ErrorCode.Set(ics, -10002,
                    sMessage);
    }
    catch (InvocationTargetException ex)
    {
       Throwable x = ex.getTargetException();
       String sMessage = "Error: error invoking method DeleteAssetsNoLock"
                        +" in Asset.callDeleteAssetsNoLock()";
      getLog().error(sMessage, x);
      ErrorCode.Set(ics, -10003,
                    sMessage);
    }
    catch (Exception exception)
    {
      String sMessage = "Error: error invoking method DeleteAssetsNoLock"
                        +" in Asset.callDeleteAssetsNoLock()";

      getLog().error(sMessage, exception);
      ErrorCode.Set(ics, -10003,
                    sMessage);
    }
    return ics.GetErrno();
  }

  /**
   * Check to see that the specified asset(s) can be deleted, then delete them by
   * invoking the DeleteAssetsNoLock method while holding the locks.
   * A read lock is taken on "Asset" and a lock on each asset being deleted.
   * Deletion fails if an asset is referenced by an asset of another type or
   * by an asset outside the delete set.
   *
   * @param ics  current runtime context
   * @param sAssetType name of the asset type
   * @param assetids map whose values are the object ids to delete
   * @return int indicating whether asset was successfully locked and
   * deleted
   */
public static int DeleteAssets( ICS ics, String sAssetType, Map assetids )
    {
    int result=0;

    try {

      ILockManager lockManager = LockManagerFactory.make(ics);
      String [] readLock = new String[1];
      readLock[0] = "Asset";
      // One lock name is built per map value, so the values must be numeric id strings or new Long
      // throws.
      String [] locknames = new String[assetids.size()];
      Iterator enoom = assetids.values().iterator();
      int i=0;
      while(enoom.hasNext()) {
        String id = (String) enoom.next();
        locknames[i] = GetLockName(sAssetType,  new Long(id));
      	i++;
      }
      // The "Asset" read lock and one lock per asset are held across canEdit, the referrer check
      // and the delete, so all three see the same state.
      lockManager.enterLocks(readLock, locknames);

      try {
        result = canEdit(ics, sAssetType, assetids);
          if(result >= 0) {

            //Get assets that refer to assets in the delete set.
            Iterator enum1 = assetids.values().iterator();
            Hashtable assets = new Hashtable();
            while (enum1.hasNext()) {
                String assetid = (String) enum1.next();
                assets.put(assetid, sAssetType);
            }
            FTValList emptyList = new FTValList();
            // All asset types are passed so referrers of any type are found, not only those of
            // sAssetType.
            IList allAssetTypes = AssetType.List(ics, emptyList, null);
            FTValList assetList = new FTValList();
            result = NotifyGetReferringToAssets(ics, allAssetTypes, assets, assetList);

            if ((result >= 0) && (!assetList.isEmpty())) {
                //each referring asset must be of the same type and in the delete set

                for (Enumeration referers = assetList.keys() ; referers.hasMoreElements(); ) {
                    String assetid = (String)referers.nextElement();
                    String assettype = assetList.getValString(assetid);
                    // One referrer of another type fails the whole delete set.
                    if(! assettype.equals(sAssetType)) {
                        result = XcelErrorCode.ASSET_IS_REFERENCED;
                        ErrorCode.Set(ics, result);
                        throw new AssetException("Asset is referenced by "+assettype+" with id, "+assetid);                        
                    }else {
                        // check to see if referring id is in the delete set
                        if (!assetids.containsKey(assetid)) {
                            result = XcelErrorCode.ASSET_IS_REFERENCED;
                            ErrorCode.Set(ics, result);
                            throw new AssetException("Asset is referenced by " + assettype + " with id, " + assetid);                        
                        }
                    }
                }
            }
            if (allAssetTypes != null) {
                ics.RegisterList(null, allAssetTypes);
            }
          }
          // The delete runs only when canEdit and the referrer check both leave result
          // non-negative.
          if(result >= 0) {
            result = callDeleteAssetsNoLock(ics, sAssetType, assetids);
          }

      } finally {
        // Locks are released even when an AssetException or any other exception leaves the block.
        lockManager.leaveLocks(readLock, locknames);
      }
    } catch (AssetException e) {

        // Only AssetException is caught here, and the referrer checks set result to -12074 before
        // throwing, so the caller sees that code. Other exceptions propagate after the locks are
        // released.
        ErrorCode.Set( ics, result,e.getMessage() );
        getLog().error("Error in Asset:DeleteAssets ", e);
    }
    return result;
    }

    /**
     * Check to see if the assets can be edited.
     *
     * @param ics  current runtime context
     * @param assetType name of the asset type
     * @param assetids map whose values are the object ids to check
     * @return  0 if the assets can be edited, otherwise an error code
     */

    protected static int canEdit(ICS ics, String assetType, Map assetids) {

            //Get assetids used in load

            StringBuffer ids = new StringBuffer();
            Iterator enoom = assetids.values().iterator();
            int i=0;
            while(enoom.hasNext()) {
                String id = (String) enoom.next();
                if(i>0)
                    ids.append(",");
                // Values are joined with commas for the load. For example, "5" and "7" give "5,7".
                ids.append(id);
                i++;
            }
            IAsset []assets = callLoadAll(ics,assetType,ids.toString(),',',new Integer(IApprovalDependency.DEPTYPE_NONE),IAsset.LOAD_READONLY);
            // A failed load returns the errno it left.
            if(assets== null){
                 return  ics.GetErrno();
            }
            // If the loaded assets cannot be edited, -12034 is returned with a "Publish in
            // progress" message.
            if (!CanEdit(ics, assets)) {
                int result= XcelErrorCode.PUBLISH_IN_PROGRESS;
                ErrorCode.Set(ics, result, "Error: Publish in progress");
                return result;
            }

        return 0;
 }

    /**
     * Invokes DeleteHeterogeneousAssetsOneTypeNoLock by reflection on the class named in the asset
     * type's "logic" field, so a type can supply its own delete logic. The method is invoked with
     * a null receiver, so it must be static with the (ICS, String, Hashtable) signature. Failures
     * map to -10001 (class), -10002 (method) or -10003 (invocation). If the type lookup returns
     * null, nothing is invoked and the current errno is returned.
     */
    public static int callDeleteHeterogeneousAssetsOneTypeNoLock(ICS ics, String assettype, Hashtable assetTypeMap)
    {
	int rval = 0;
	String sClass = null;

	try
	{
	    AssetType at = Asset.LookupAssetType(ics, assettype);
	    if (at != null)
	    {
		sClass = at.Get("logic");
		Class clazz = Class.forName(sClass);
		Class[] paramTypes = { ICS.class, String.class, Hashtable.class };
		Method method =
		    clazz.getMethod("DeleteHeterogeneousAssetsOneTypeNoLock", paramTypes);
		rval = ((Integer) method.invoke(null, new Object[] { ics, assettype, assetTypeMap })).intValue();
		return rval;
	    }
	}
	catch (ClassNotFoundException exception)
	{
	    String sMessage =
		"Error: could not find class " + sClass + " in Asset.callDeleteHeterogeneousAssetsOneTypeNoLock()";
	    getLog().error(sMessage, exception);
	    ErrorCode.Set(ics, -10001, sMessage);
	}
	catch (NoSuchMethodException exception)
	{
	    String sMessage =
		"Error: could not find method DeleteHeterogeneousAssetsOneTypeNoLock in Asset.callDeleteHeterogeneousAssetsOneTypeNoLock()";
	    getLog().error(sMessage, exception);
	    ErrorCode.Set(ics, -10002, sMessage);
	}
	catch (InvocationTargetException ex)
	{
	    Throwable target = ex.getTargetException();
	    String sMessage =
		"Error: error invoking method DeleteHeterogeneousAssetsOneTypeNoLock in Asset.callDeleteHeterogeneousAssetsOneTypeNoLock()";
	    getLog().error(sMessage, target);
	    ErrorCode.Set(ics, -10003, sMessage);
	}
	catch (Exception exception)
	{
	    String sMessage =
		"Error: error invoking method DeleteHeterogeneousAssetsOneTypeNoLock in Asset.callDeleteHeterogeneousAssetsOneTypeNoLock()";
	    getLog().error(sMessage, exception);
	    ErrorCode.Set(ics, -10003, sMessage);
	}

	return ics.GetErrno();
    }

    public static int DeleteHeterogeneousAssetsOneTypeNoLock(ICS ics, String assetType, Hashtable assetTypeMap)
    {
	// Removing the entry, rather than reading it, is what lets the caller's do-while move on to
	// the next type. A type that is not in the map returns 0.
	Map assetsOfType = (Map) assetTypeMap.remove(assetType);
	if (assetsOfType != null)
	{
	    return callDeleteAssetsNoLock(ics, assetType, assetsOfType);
	}
	return 0;
    }

    /**
     * assetTypeMap maps a type name to a Map of that type's ids. Ids are read from the values for
     * locking and deletion, but referrers are checked with containsKey, so each id must be both
     * key and value. Every type passes canEdit and the referrer check before anything is deleted,
     * so a failure leaves all rows in place. On success the map is emptied.
     */
    public static int DeleteHeterogeneousAssets(ICS ics, Hashtable assetTypeMap)
    {
	int count = 0;
	for (Enumeration typeNames = assetTypeMap.keys(); typeNames.hasMoreElements();)
	{
	    String assetTypeName = (String) typeNames.nextElement();
	    Map assetsOfType = (Map) assetTypeMap.get(assetTypeName);
	    count += assetsOfType.size();
	}
	// The first pass only sizes the lock array. The second pass must visit exactly the same ids,
	// or the index runs past the end.
	String[] lockNames = new String[count];
	count = 0;
	for (Enumeration typeNames = assetTypeMap.keys(); typeNames.hasMoreElements();)
	{
	    String assetTypeName = (String) typeNames.nextElement();
	    Map assetsOfType = (Map) assetTypeMap.get(assetTypeName);
	    for (Iterator idValues = assetsOfType.values().iterator(); idValues.hasNext();)
	    {
		String assetid = (String) idValues.next();
		// A non-numeric id throws NumberFormatException here, before any lock is entered. It is
		// not the AssetException caught below.
		lockNames[count++] = GetLockName(assetTypeName, new Long(assetid));
	    }
	}

	try
	{
	    ILockManager lockManager = LockManagerFactory.make(ics);
	    String[] readLock = new String[] { "Asset" };
	    // The locks are held across both the checks and the deletions. The finally block releases
	    // them with the same arrays, even on the early returns.
	    lockManager.enterLocks(readLock, null, lockNames);
	    try
	    {
		FTValList emptyList = new FTValList();
		IList allAssetTypes =
		    AssetType.List(ics, emptyList, null);
		for (Enumeration typeNames = assetTypeMap.keys(); typeNames.hasMoreElements();)
		{
		    String assetTypeName = (String) typeNames.nextElement();
		    Map assetsOfType = (Map) assetTypeMap.get(assetTypeName);

		    int result = canEdit(ics, assetTypeName, assetsOfType);

		    if (result < 0)
		    {
			return result;
		    }
		    FTValList assetList = new FTValList();

		    result = NotifyGetReferringToAssets(ics, allAssetTypes, assetsOfType, assetList);
		    if (result < 0)
		    {
			// error or no can do
			return result;
		    }

		    // now if there are any get referring to assets need to either
		    // error or
		    // they need to be included in the delete set
		    if (!assetList.isEmpty())
		    {
			for (Enumeration referers = assetList.keys(); referers.hasMoreElements();)
			{
			    String assetid = (String) referers.nextElement();
			    String assettype = assetList.getValString(assetid);
			    // A referring asset outside the delete set aborts the whole call with -12074. The
			    // AssetException is caught below, and the method returns ics.GetErrno().
			    if (!assetTypeMap.containsKey(assettype))
			    {
				// something else gets it
				ErrorCode.Set(ics, XcelErrorCode.ASSET_IS_REFERENCED);

				throw new AssetException("Asset is referenced by " + assettype + " with id, " + assetid);
			    }
			    Map assetsmap = (Map) assetTypeMap.get(assettype);
			    if (!assetsmap.containsKey(assetid))
			    {
				// something else gets it
				ErrorCode.Set(ics, XcelErrorCode.ASSET_IS_REFERENCED);

				throw new AssetException("Asset is referenced by " + assettype + " with id, " + assetid);

			    }
			}
		    }
		}
		if (allAssetTypes != null)
		{
		    ics.RegisterList(null, allAssetTypes);
		}
		// each call removes the deleted type from the map
		int rval;
		// The loop ends only when the map is empty (returns 0) or a call returns a negative value.
		// Each pass relies on the called method removing the first key, otherwise the same type
		// would be picked again.
		do
		{
		    Enumeration typeNames = assetTypeMap.keys();
		    if (!typeNames.hasMoreElements())
		    {
			return 0;
		    }
		    String assetTypeName = (String)typeNames.nextElement();
		    rval = callDeleteHeterogeneousAssetsOneTypeNoLock(ics, assetTypeName, assetTypeMap); 
		} while (rval >= 0);
		return rval;
	    }
	    finally
	    {
		lockManager.leaveLocks(readLock, null, lockNames);
	    }
	} catch(AssetException ex)
	{
	    getLog().error("Asset.DeleteHeterogeneousAssets exception ", ex);
	    return ics.GetErrno();
	}
    }
    
    /**
     * Takes no locks itself. An empty map returns 0 without any database work. The ids are the
     * map's values and must parse as longs. Steps run in this order: asset rows, AssetPublication
     * rows, relation tree, dimension data, ratings, embedded references, then the "deleteassets"
     * event.
     */
    public static int DeleteAssetsNoLock(ICS ics, String sAssetType, Map assetids)
    {

	Log log = getLog();
	DimensionSupportManagerFactory dsmf = DimensionSupportManagerFactory.getInstance(ics);
	int result = 0;

	int numAssets = assetids.size();
	if (numAssets > 0) {
	    try
	    {
		FTValList alist = new FTValList();
		alist.setValString("ftcmd", "deleterows");
		alist.setValString("tablename", sAssetType);
		alist.setValString("Delete uploaded file(s)", "yes"); // "yes" will be handled by catalog manager to delete all uploaded files
		FTValList aplist = new FTValList();
		aplist.setValString("ftcmd", "deleterows");
		aplist.setValString("tablename", "AssetPublication");
		aplist.setValString("tablekey", "id");
		
		aplist.setValString("primarykey", "id");
		String apquery = "Select id from AssetPublication where assetid in ";
		String aquery = "Select id from " + sAssetType + " where id in ";
		
		Iterator iter = assetids.values().iterator();
		int count = 0;
		int i = 0;
		int acount = 0;
		int apcount = 0;
		while (i < numAssets && iter.hasNext())
		{
		    // build string of ids to process 100 at a time
		    count++;
		    boolean needcomma = false;
		    StringBuffer ids = new StringBuffer();
		    // Ids go into the IN list 100 per query. count*100 is the end of the current batch, so
		    // 250 ids give batches of 100, 100 and 50.
		    while (i < count * 100 && i < numAssets)
		    {

			if (needcomma)
			{
			    ids.append(",");
			}
			needcomma = true;
			// Each id is parsed and re-rendered as a long, so only a numeric literal enters the IN
			// list. A non-numeric value throws NumberFormatException, which neither catch below
			// handles.
			ids.append(Long.parseLong(String.valueOf(iter.next())));
			i++;

		    }

		    

		    String fullquery = aquery + "(" + ids.toString() + ")";
		    log.debug("Asset.DeleteAssetsNoLock " + fullquery);
		    IList adelete = ics.SQL(sAssetType, fullquery, "temp", -1, true, new StringBuffer());
		    if (adelete != null)
		    {
			ics.RegisterList(adelete.getName(), null);
		    }
		    if (adelete != null && adelete.hasData())
		    {

			// move through the results
			for(int j = 0;adelete.moveToRow(3, j + 1);j++)
		    
			{
			    // acount keeps growing across batches, so the keys id0, id1, ... stay unique and
			    // all rows go into one deleterows call.
			    alist.setValString("id" + acount, adelete.getValue("id"));
		         
			    acount++;
		         
			}
		     
		    }


		    fullquery = apquery + "(" + ids.toString() + ")";
		    log.debug("Asset.DeleteAssetsNoLock " + fullquery);
		    IList apdelete = ics.SQL("AssetPublication",  apquery + "(" + ids.toString() + ")", "temp", -1, true, new StringBuffer());


		    if (apdelete != null)
		    {
			ics.RegisterList(apdelete.getName(), null);
		    }
		    if (apdelete != null && apdelete.hasData())
		    {

			// move through the results
			for(int j = 0;apdelete.moveToRow(3, j + 1);j++)
		    
			{
			    aplist.setValString("id" + apcount, apdelete.getValue("id"));
		         
			    apcount++;
		         
			}
		     
		    }

		}


		// The catalog manager runs once, after all batches, and only if some row was found. The
		// cache is updated only when that call succeeds with a non-negative errno.
		if (acount > 0)
		{
		    if (!ics.CatalogManager(alist))
		    {
			result = ics.GetErrno();
			String msg =
			    "errno=" + ics.GetErrno() + " on call to catalog manager to delete assets of type '"
				+ sAssetType + "'";
			log.error(msg);
			ErrorCode.Set(ics, result, msg);
		    }
		    else
		    {
			// CatalogManager can return true and still leave a negative errno, so that is checked
			// as well.
			result = ics.GetErrno();
			if (result < 0)
			{

			    ErrorCode.Set(ics, result,
				"Error: errno=" + result + " on call to catalog manager to delete assets of type '" + sAssetType
				    + "'");

			} else
			{
			    // The cache is updated for every requested id, including ids that had no row in
			    // the table.
			    for(Iterator iterator = assetids.values().iterator();iterator.hasNext();)
			    {
				String id = (String)iterator.next();
				Asset.handleCachePostSave(ics, new AssetIdImpl(sAssetType, Long.parseLong(id)));
			    }
			}
		    }
		}
		// The AssetPublication delete runs whatever the outcome of the asset-table delete. Its
		// errno becomes the new result.
		if (apcount > 0)
		{
		    if (!ics.CatalogManager(aplist))
		    {
			result = ics.GetErrno();
			String msg =
			    "errno=" + ics.GetErrno() + " on call to catalog manager to delete assets of type '"
				+ sAssetType + "'" + " from AssetPublication. ";
			log.error(msg);
			ErrorCode.Set(ics, result, msg);
		    }
		    else
		    {
			result = ics.GetErrno();
			if (result < 0)
			{

			    ErrorCode.Set(ics, result,
				"Error: errno=" + result + " on call to catalog manager to delete assets of type '" + sAssetType
				    + "'" + " from AssetPublication.");

			}
		    }
		}

		// now handle tree entries
		iter = assetids.values().iterator();
		// One list is reused for every asset. Only otype and oid are overwritten on each pass.
		FTValList list = new FTValList();
		list.setValString("treename", "AssetRelationTree");
		list.setValString("ftcmd", "findnode");
		list.setValString("where", "oid,otype");

		for (i = 0; i < numAssets && iter.hasNext(); i++)
		{

		    list.setValString("otype", sAssetType);
		    list.setValString("oid", String.valueOf(iter.next()));

		    ics.TreeManager(list);
		    if (ics.GetErrno() < 0)
		    {
			// Clearing the errno keeps a failed findnode from surfacing in the later checks on
			// this request.
			ics.ClearErrno();

			// no error - just not a relation
			continue;
		    }

		    IList relations = ics.GetList("AssetRelationTree");
		    if (relations == null || !relations.hasData())
		    {
			continue;
		    }
		    FTValList list2 = new FTValList();
		    list2.setValString("treename", "AssetRelationTree");
		    list2.setValString("ftcmd", "delchildren");
		    for(int j = 0;relations.moveToRow(3, j + 1);j++)
		    
			{
			// Every relation row becomes node0, node1, ..., so one delchildren call per asset
			// removes them all.
			list2.setValString("node" + j, relations.getValue("nid"));
		         
			}
		     
		    ics.TreeManager(list2);
		    // A tree failure is recorded in result, but the loop goes on with the remaining
		    // assets.
		    if (ics.GetErrno() < 0)
		    {
			result = ics.GetErrno();
			String msg =
			    "errno=" + ics.GetErrno()
				+ " on call to tree manager to delete relations of assets of type '" + sAssetType + "'";
			log.error(msg);
			ErrorCode.Set(ics, result, msg);
		    } 
		}
		AssetType type = LookupAssetType(ics, sAssetType);
			
		// The set removes duplicate ids. String.valueOf accepts both Long and String map values.
		java.util.Collection<Long> ownerAssets = new HashSet<Long>();
		for(Object id: assetids.values())
		{
		    Long lID = Long.valueOf(String.valueOf(id));
		    ownerAssets.add(lID);
		}
		if (useDimension(ics, sAssetType))
		{
		    // remove the dimension data for those removed assets
		    AssetDimensionManager admgr = 
			dsmf.getAssetDimensionManager(type.getStorageName());
		    admgr.delete(ownerAssets);  
		    // remove dimension table entries for those removed assets
		    DimParentManager dtm = dsmf.getDimGroupManager(type.getStorageName());
		    dtm.delete(ownerAssets);
		}
		if (RatableUtil.getInstance().isRatableAssetType(ics, sAssetType))
		{
		    AssetRatingManager arm = new AssetRatingManager(ics, type.getStorageName());
		    arm.delete(ownerAssets); 
		}
		  
		IEmbeddedReferenceTable ert = EmbeddedReferenceTableFactory.make(ics);
		ert.deleteAssets(assetids);

		log.debug("Asset.DeleteAssetsNoLock calling event manager");
		IEventManager em = EventManagerFactory.make(ics);
		Hashtable args = new Hashtable();
		args.put("assettype", sAssetType);
		args.put("assetids", assetids);
		// The event always fires with the original map, even when an earlier step left a negative
		// result.
		em.triggerEvent("deleteassets", args);
	    }
	    catch (AssetException ex)
	    {
		log.error("Asset.DeleteAssets exception ", ex);
		result = ics.GetErrno();
	    }
	    catch (NoSuchFieldException ex)
	    {
		// will not get this on IList fields
		log.error("Asset.DeleteAssets exception ", ex);

	    }
	}

	return result;
    }

    /**
     * Return data list for all instances of the specified asset type
     * 
     * @param ics
     *            <code>ICS</code> request context
     * @param aArgument
     *            Cannot be <code>null</code>. Will cause possible
     *            <code>NullPointerException</code>. Table/column combinations
     *            are used as WHERE clauses and AND'd together
     * @param sOrder
     *            Comma-delimited list of columns to order by.
     *            <code>null</code> indicates inclusion of an ORDER BY clause to
     *            be ignored
     * @param sAssetType
     *            Asset type to retrieve
     * 
     * @return <code>IList</code> of selected objects
     */
    public static IList List(ICS ics, FTValList aArgument, String sOrder, String sAssetType)
    {
	return AbstractObject.List(ics, aArgument, sOrder, sAssetType);
    }

    /**
     * Return data list for all instances of the specified asset type
     * 
     * @param ics
     *            <code>ICS</code> request context
     * @param aArgument
     *            Cannot be <code>null</code>. Will cause possible
     *            <code>NullPointerException</code>. Table/column combinations
     *            are used as WHERE clauses and AND'd together
     * @param sOrder
     *            Comma-delimited list of columns to order by.
     *            <code>null</code> indicates inclusion of an ORDER BY clause to
     *            be ignored
     * @param sAssetType
     *            Asset type to retrieve
     * @param pubid
     *            id used to limit asset list. If null, no restriction on
     *            publication.
     * 
     * @return <code>IList</code> of selected objects
     */
    public static IList List(ICS ics, FTValList aArgument, String sOrder, String sAssetType, Long pubid)
    {
	return List(ics, aArgument, sOrder, sAssetType, pubid, false);
    }

    /**
     * Return data list for all instances of the specified asset type
     * 
     * @param ics
     *            <code>ICS</code> request context
     * @param aArgument
     *            Cannot be <code>null</code>. Will cause possible
     *            <code>NullPointerException</code>. Table/column combinations
     *            are used as WHERE clauses and AND'd together
     * @param sOrder
     *            Comma-delimited list of columns to order by.
     *            <code>null</code> indicates inclusion of an ORDER BY clause to
     *            be ignored
     * @param sAssetType
     *            Asset type to retrieve
     * @param pubid
     *            id used to limit asset list. If null, no restriction on
     *            publication.
     * @param bExcludeVoided
     *            Specifies that assets with status "VO" must be excluded from
     *            results
     * 
     * @return <code>IList</code> of selected objects
     */
    public static IList List(ICS ics, FTValList aArgument, String sOrder, String sAssetType, Long pubid,
	boolean bExcludeVoided)
    {
	// Validate sOrder
	if ((sOrder != null) && sOrder.length() > 0 && !_validateOrderBy(sOrder, sAssetType))
	{
	    IllegalArgumentException iae =
		new IllegalArgumentException("Invalid order field specified: " + sOrder);
	    getLog().error("Invalid order field specified: " + sOrder, iae);
	    throw iae;
	}

	// With no publication filter and voided assets allowed, the unfiltered list is returned
	// directly.
	if (pubid == null && !bExcludeVoided)
	{
	    return List(ics, aArgument, sOrder, sAssetType);
	}
	String query = null;
	ArrayList alColnames = new ArrayList();
	ArrayList alColtypes = new ArrayList();
	ArrayList alTables = new ArrayList(3);
	alTables.add(sAssetType);

	// Assets linked to publication 0 are returned along with those of the given pubid.
	if (pubid != null)
	{
	    // SELECT() with pubid
	    query =
		"SELECT " + sAssetType + ".* FROM " + sAssetType + ","
		    + "AssetPublication"
		    + " WHERE (" + "AssetPublication" + ".pubid=" + pubid.toString() + " OR "
		    + "AssetPublication" + ".pubid=0) AND " + sAssetType + ".id="
		    + "AssetPublication" + ".assetid";
	    if (bExcludeVoided)
	    {
		query += " AND " + sAssetType + ".status!='VO'";
	    }
	    alTables.add("AssetPublication");
	}
	else
	{

	    // List() without pubid
	    query =
		"SELECT * FROM " + sAssetType + " WHERE " + sAssetType + ".status!='VO'";
	}

	// Each argument key must be a column in the type's catalog definition, or an
	// IllegalArgumentException is thrown. The values are bound as parameters, never concatenated.
	Enumeration e = aArgument.keys();
	if (e.hasMoreElements())
	{
	    IList cataloglist = ContentCatalog.CatalogDef(ics, sAssetType);

	    while (e.hasMoreElements())
	    {
		String colname = e.nextElement().toString();
		String coltype = null;

		// Find correct coltype for the colname
		cataloglist.moveToRow(0, 0);
		try
		{
		    // A linear scan of the catalog rows runs for each argument, stopping at the first
		    // COLNAME match.
		    do
		    {
			if (cataloglist.getValue("COLNAME").equals(colname))
			{
			    coltype = cataloglist.getValue("COLTYPE");
			    break;
			}
		    } while (cataloglist.moveToRow(1, 0));
		}
		catch (NoSuchFieldException ex)
		{
		    // should not happen
		    getLog().error("Asset.List error: " + ex.getMessage() + " pagename:" + ics.GetVar("pagename"),
			ex);
		}
		if (coltype == null)
		{ // The table column does not exist

		    IllegalArgumentException iae =
			new IllegalArgumentException("Invalid column specified: " + colname);
		    getLog().error("Invalid column specified: " + colname, iae);
		    throw iae;
		}
		alColnames.add(colname);
		alColtypes.add(coltype);
		query += " AND " + sAssetType + "." + colname + "=?";
	    }
	    ics.RegisterList(cataloglist.getName(), null);

	}

	if (sOrder != null)
	{
	    query += " ORDER BY ";
	    StringTokenizer tok = new StringTokenizer(sOrder, ",");
	    while (tok.hasMoreTokens())
	    {
		String field = tok.nextToken();
		// Unqualified fields are prefixed with the type's table. AssetPublication also has an id
		// column, so a bare "id" would be ambiguous in the join.
		if (field.startsWith(sAssetType + "."))
		{
		    query += field;
		}
		else
		{
		    query += sAssetType + "." + field;
		}
		if (tok.hasMoreTokens())
		    query += ",";
	    }
	}

	PreparedStmt stmt = new PreparedStmt(query, alTables);
	StatementParam data = stmt.newParam();

	for (int i = 0; i < alColnames.size(); i++)
	{
	    String colname = alColnames.get(i).toString();
	    String coltype = alColtypes.get(i).toString();

	    // Parameter index i follows the order in which the "=?" clauses were appended above.
	    stmt.setElement(i, sAssetType, colname);
	    // need to treat long, double, and datetime differently

	    if (coltype.equals("(integer)"))
	    {
		try
		{
		    // The value is parsed as base 10. A parse failure is logged and rethrown to the
		    // caller.
		    data.setLong(i, Long.parseLong(aArgument.getValString(colname), 10));
		}
		catch (NumberFormatException nfe)
		{
		    getLog().error("Exception encountered while converting to long data type.", nfe);
		    throw nfe;
		}
	    }
	    else if (coltype.equals("(double)"))
	    {
		try
		{
		    data.setDouble(i, Double.parseDouble(aArgument.getValString(colname)));
		}
		catch (NumberFormatException nfe)
		{
		    getLog().error("Exception encountered while converting to double data type.", nfe);
		    throw nfe;
		}
	    }
	    else if (coltype.equals("(date/time)"))
	    {
		try
		{
		    // Timestamp.valueOf accepts only the JDBC form yyyy-[m]m-[d]d hh:mm:ss[.f...], for
		    // example "2000-01-01 00:00:00".
		    data.setTimeStamp(i, Timestamp.valueOf(aArgument.getValString(colname)));
		}
		catch (IllegalArgumentException iae)
		{
		    getLog().error("Exception encountered while converting to timestamp data type.", iae);
		    throw iae;
		}
	    }
	    else
	    {
		data.setString(i, aArgument.getValString(colname));
	    }
	}

	IList rval = ics.SQL(stmt, data, true);

	if (rval != null)
	{
	    // Any errno left by positioning on the first row or by registering the list is cleared, so
	    // the caller sees only the list.
	    rval.moveTo(1);
	    ics.GetErrno();
	    ics.RegisterList(rval.getName(), null);
	    ics.ClearErrno();

	}
	return rval;
    }

    /**
     * Create a generic or generated asset type from its name, then load the
     * asset object from the database, unless it is found in the cache.
     * 
     * @param ics
     *            <code>ICS</code> request context
     * @param lObjectId
     *            Id of object to load
     * @param bLock
     *            <code>true</code> to lock the object
     * @param sAssetType
     *            Asset type to load
     * 
     * @return <code>IAsset</code> object of specified type loaded from DB
     */
    public static IAbstractBase Load(ICS ics, Long lObjectId, Integer iObjectVersion, boolean bLock, String sAssetType)
    {

        // The cache is checked with load option 2. A hit is returned after tracking its
        // dependencies with type -1, and no read is done.
        IAsset result = getFromCache(ics, new AssetIdImpl(sAssetType, lObjectId),  IAsset.LOAD_READONLY, iObjectVersion);
	
	if (null == result)
	{
	    if(isAssetCacheAvailable(ics, sAssetType))
	    {
	        ics.SetVar("forceUseRealFileName", "true");
	    }
	    
	    result = CreateIAsset(ics, sAssetType, lObjectId);

	    if (result != null)
	    {
	        // A non-zero Read result turns the whole load into null.
	        if (result.Read(ics, lObjectId, iObjectVersion, bLock) != 0)
	        {
	            result = null;
	        }
	        else 
	        {
	        
                    // Only an object whose id equals the requested id goes into the cache. A read
                    // yielding another id is still returned, but not cached.
                    if (result.GetObjectId().equals(lObjectId))
	            {
                        handleCachePostRead(ics, result, IAsset.LOAD_READONLY, iObjectVersion);
	            }            
	        }
	    }
	    ics.RemoveVar("forceUseRealFileName");
	}
	else
	{
	    result.trackCachedDependencies(ics, IApprovalDependency.DEPTYPE_NONE);
	}
	
	return result;
    }

    /**
     * Create a generic or generated asset type from its name, then load the
     * asset object from the database.
     * 
     * @param ics
     *            <code>ICS</code> request context
     * @param sField
     *            Load by key field name
     * @param sValue
     *            Load by key field value
     * @param sAssetType
     *            Asset type to load
     * 
     * @return <code>IAsset</code> object of specified type loaded from DB
     */
    public static IAbstractBase Load(ICS ics, String sField, String sValue, String sAssetType, Integer iDepType, String site)
    {
	// This lookup bypasses the cache. site is added to the read criteria only when it is non-null.
	IAsset result = CreateIAsset(ics, sAssetType);
	if (result != null)
	{
	    FTValList list = new FTValList();

	    list.setValString(sField, sValue);
	    if(site != null)
	    {
		list.setValString("site", site);
	    }
	    if (result.Read(ics, list) != 0)
	    {
		result = null;
	    }
	}
	return result;
    }
    @Override
    public int getLoadOption()
    {
	return m_loadoption;
    }
    /**
     * Create a generic or generated asset type from its name, then load the
     * asset object from the database, unless it is found in the cache.
     * 
     * @param ics
     *            <code>ICS</code> request context
     * @param lObjectId
     *            Id of object to load
     * @param bLock
     *            <code>true</code> to lock the object
     * @param sAssetType
     *            Asset type to load
     * @param loadoption
     *            whether to load the referenced assets
     * 
     * @return <code>IAsset</code> object of specified type loaded from DB
     */
    public static IAbstractBase Load(ICS ics, Long lObjectId, Integer iObjectVersion, boolean bLock, String sAssetType,
	Integer iDepType, int loadoption)
    {
	IAsset result = null;
	result = getFromCache(ics, new AssetIdImpl(sAssetType, lObjectId),  loadoption, iObjectVersion);
	if (null == result)
	{
	    if(isAssetCacheAvailable(ics, sAssetType))
	    {
	        ics.SetVar("forceUseRealFileName", "true");
	    }
	    // A null dependency type defaults to -1, the same value the cache-only load uses.
	    int depType = (iDepType == null) ? -1 : iDepType.intValue();
	    result = CreateIAsset(ics, sAssetType, lObjectId);
	    if (result != null)
	    {
	        if (result.Read(ics, lObjectId, iObjectVersion, bLock, depType, loadoption) != 0)
	        {
	            result = null;
	        }	       
	        else 
	        {
	        
                    // The cache key uses the caller's loadoption, so the same asset can be cached
                    // once per option.
                    if (result.GetObjectId().equals(lObjectId))
                    {
                        handleCachePostRead(ics, result, loadoption, iObjectVersion);
                    }	            
	        }	        
	    }
	    ics.RemoveVar("forceUseRealFileName");
	}
	else
	{
	    int depType = (iDepType == null) ? -1 : iDepType.intValue();
	    result.trackCachedDependencies(ics, depType);
	}
	return result;
    }

    /**
     * Create a generic or generated asset type from its name, then load the
     * asset object from the database.
     * 
     * @param ics
     *            <code>ICS</code> request context
     * @param sField
     *            Load by key field name
     * @param sValue
     *            Load by key field value
     * @param sAssetType
     *            Asset type to load
     * @param loadoption
     *            whether to load the referenced assets
     *            
     * @return <code>IAsset</code> object of specified type loaded from DB
     */
    public static IAbstractBase Load(ICS ics, String sField, String sValue, String sAssetType, Integer iDepType, int loadoption, String site)
    {
	IAsset result = null;

	int depType = (iDepType == null) ? -1 : iDepType.intValue();

	result = CreateIAsset(ics, sAssetType);
	if (result != null)
	{
	    FTValList list = new FTValList();

	    list.setValString(sField, sValue);
	    if(site != null)
	    {
		list.setValString("site", site);
	    }
	    if (result.Read(ics, list, depType, loadoption) != 0)
	    {
		result = null;
	    }
	}
	return result;
    }

    /**
     * Create a generic or generated asset type from its name, then load the
     * asset object from the database.
     * 
     * @param ics
     *            <code>ICS</code> request context
     * @param lObjectId
     *            Id of object to load
     * @param bCheckOut
     *            <code>true</code> to check out the object
     * @param sAssetType
     *            Asset type to load
     * 
     * @return <code>IAsset</code> object of specified type loaded from DB
     */
    public static IAsset callLoad(ICS ics, Long lObjectId, Integer iObjectVersion, String sAssetType, boolean bCheckOut)
    {
	// Delegates to the full callLoad with the fixed values 2 and -1.
	return callLoad(ics, lObjectId, iObjectVersion, sAssetType, bCheckOut, IAsset.LOAD_READONLY, IApprovalDependency.DEPTYPE_NONE);
    }
 /** Create and Load an asset by id and version
  * @param ics ICS
  * @param lObjectId Long object id
  * @param iObjectVersion Integer object version
  * @param sAssetType String asset type
  * @param bCheckOut boolean lock the asset
  * @param loadoption int asset load option
 * @return asset
  */
    public static IAsset callLoad(ICS ics, Long lObjectId, Integer iObjectVersion, String sAssetType, boolean bCheckOut, int loadoption)
    {
        // -1 is passed as the dependency type when the caller gives none.
        return callLoad(ics,lObjectId, iObjectVersion, sAssetType, bCheckOut, loadoption, IApprovalDependency.DEPTYPE_NONE);
    }

    public static IAsset callLoad(ICS ics, Long lObjectId, Integer iObjectVersion, String sAssetType, boolean bCheckOut, int loadoption, int deptype) 
    {
        IAsset asset = null;
        String sClass = null;

        try {
            // look up the asset type
            AssetType at = LookupAssetType(ics, sAssetType);

            // only if we have a valid AssetType continue on
            if (at != null) {
                // get the class type from the AssetType
                sClass = at.Get("logic");
                // get the class instance from the name
                Class c = Class.forName(sClass);

                // parameter types of the method to look up
                Class[] api = {ICS.class, Long.class, Integer.class, Boolean.TYPE, String.class, Integer.class, Integer.TYPE};

                // locate the method we want to call
                Method m = c.getMethod("Load", api);

                // make the call
                asset = (IAsset)m.invoke(null, new Object[]{ics, lObjectId, iObjectVersion, new Boolean(bCheckOut), sAssetType, new Integer(deptype), new Integer(loadoption)});
            }
        }
      catch (ClassNotFoundException exception) {
            String sMessage = "Error: could not find class " + sClass + " in Asset.callLoad() " + " pagename:" + ics.GetVar("pagename");
            getLog().error(sMessage, exception);
            ErrorCode.Set(ics, -10001, sMessage);
        }
      catch (NoSuchMethodException exception) {
            String sMessage = "Error: could not find method Load in Asset.callLoad() pagename:" + ics.GetVar("pagename");
            getLog().error(sMessage, exception);
            ErrorCode.Set(ics, -10002, sMessage);
        }
      catch (InvocationTargetException ex) {
        // The wrapped exception is unwrapped so the log shows the real cause from the logic class
        // rather than the reflection wrapper.
        Throwable x = ex.getTargetException();
        String sMessage = "Error: error invoking method Load in Asset.callLoad() pagename:" + ics.GetVar("pagename");
        getLog().error(sMessage, x);
        ErrorCode.Set(ics, -10003, sMessage);

    }
    catch (Exception exception) {
          String sMessage = "Error: error invoking method Load in Asset.callLoad() pagename:" + ics.GetVar("pagename");
          getLog().error(sMessage, exception);
          ErrorCode.Set(ics, -10003, sMessage);

      }

        return asset;
    }

    public static IAsset callLoad(ICS ics, String field, String value, String sAssetType, String site) 
    {        
        // 2 is the default load option throughout this class.
        return callLoad(ics, field, value, sAssetType, IAsset.LOAD_READONLY, site);
    }

    public static IAsset callLoad(ICS ics, String field, String value, String sAssetType, int loadoption, String site) 
    {        
        IAsset asset = null;
        String sClass = null;

        try {
            // look up the asset type
            AssetType at = LookupAssetType(ics, sAssetType);

            // only if we have a valid AssetType continue on
            if (at != null) {
                // get the class type from the AssetType
                sClass = at.Get("logic");
                // get the class instance from the name
                Class c = Class.forName(sClass);

                // parameter types of the method to look up
                Class[] api = {ICS.class, String.class, String.class, String.class, Integer.class, Integer.TYPE, String.class};

                // locate the method we want to call
                Method m = c.getMethod("Load", api);

                // make the call
                asset = (IAsset)m.invoke(null, new Object[]{ics, field, value, sAssetType, new Integer(IApprovalDependency.DEPTYPE_NONE), new Integer(loadoption), site});
            }
        }
        catch (ClassNotFoundException exception) {
            String sMessage = "Error: could not find class " + sClass + " in Asset.callLoad()" + " pagename:" + ics.GetVar("pagename");
            getLog().error(sMessage, exception);
            ErrorCode.Set(ics, -10001, sMessage);
        }

        catch (NoSuchMethodException exception) {
            String sMessage = "Error: could not find method Load in Asset.callLoad() pagename:" + ics.GetVar("pagename");
            getLog().error(sMessage, exception);
            ErrorCode.Set(ics, -10002, sMessage);
        }
        catch (InvocationTargetException ex) {
        Throwable x = ex.getTargetException();
        String sMessage = "Error: error invoking method Load in Asset.callLoad() pagename:" + ics.GetVar("pagename");
        getLog().error(sMessage, x);
        ErrorCode.Set(ics, -10003, sMessage);

    }
    catch (Exception exception) {
            String sMessage = "Error: error invoking method Load in Asset.callLoad() pagename:" + ics.GetVar("pagename");
            getLog().error(sMessage, exception);
            ErrorCode.Set(ics, -10003, sMessage);

            }
        return asset;
    }

    /**
     * Nothing is returned; a caller learns of a failure only through ErrorCode.
     */
    public static void callGetPubDepsAll(ICS ics, String assetType, IAsset[] assets, AssetList list, String listname)
    {
        String sClass = null;

        try {
            // look up the asset type
            AssetType at = LookupAssetType(ics, assetType);

            // only if we have a valid AssetType continue on
            if (at != null) {
                // get the class type from the AssetType
                sClass = at.Get("logic");
                // get the class instance from the name
                Class c = Class.forName(sClass);

                // parameter types of the method to look up
                Class[] api = {ICS.class, String.class, IAsset[].class, AssetList.class, String.class};

                // locate the method we want to call
                Method m = c.getMethod("getPubDepsAll", api);

                // make the call
                m.invoke(null, new Object[]{ics, assetType, assets, list, listname});
            }
        }
        catch (ClassNotFoundException exception) {
            String sMessage = "Error: could not find class " + sClass + " in Asset.callGetPubDepsAll()" + " pagename:" + ics.GetVar("pagename");
            getLog().error(sMessage, exception);
            ErrorCode.Set(ics, -10001, sMessage);
        }
        catch (NoSuchMethodException exception) {
            String sMessage = "Error: could not find method getPubDepsAll in Asset.callGetPubDepsAll() pagename:" + ics.GetVar("pagename");
            getLog().error(sMessage, exception);
            ErrorCode.Set(ics, -10002, sMessage);
        }
        catch (InvocationTargetException ex) {
        Throwable x = ex.getTargetException();
        String sMessage = "Error: error invoking method getPubDepsAll in Asset.callGetPubDepsAll() pagename:" + ics.GetVar("pagename");
        getLog().error(sMessage, x);
        ErrorCode.Set(ics, -10003, sMessage);

    }
    catch (Exception exception) {
        String sMessage = "Error: error invoking method getPubDepsAll in Asset.callGetPubDepsAll() pagename:" + ics.GetVar("pagename");
        getLog().error(sMessage, exception);
        ErrorCode.Set(ics, -10003, sMessage);

            }
    }

    /**
     * Validates every id in the list, then delegates to the logic class's LoadAll. Uses load
     * option 2.
     */
    public static IAsset[] callLoadAll(ICS ics, String sAssetType, IList inputList, String idfield, Integer depType)
    {
        return callLoadAll(ics, sAssetType, inputList, idfield, depType, IAsset.LOAD_READONLY);
    }

    public static IAsset[] callLoadAll(ICS ics, String sAssetType, IList inputList, String idfield, Integer depType, int loadoption)
    {
        IAsset[] assets = null;
        String sClass = null;

        try {
            // look up the asset type
            AssetType at = LookupAssetType(ics, sAssetType);

            // only if we have a valid AssetType continue on
            if (at != null) {
            // All ids are checked before any reflection happens, so one bad row means nothing is
            // loaded. The NumberFormatException, or a NoSuchFieldException from getValue, lands in
            // the generic catch as -10003 and null is returned. Rows are 1-based.
            for(int i = 1; inputList.moveTo(i); i++)
            {
                // A null from TextTo.aLong is treated as an invalid id.
                if(TextTo.aLong(inputList.getValue(idfield)) == null)
                {
                    throw new NumberFormatException("The given input string is not a valid ID: " + inputList.getValue(idfield));
                }
            }
                // get the class type from the AssetType
                sClass = at.Get("logic");
                // get the class instance from the name
                Class c = Class.forName(sClass);

                // parameter types of the method to look up
                Class[] api = {ICS.class, String.class, IList.class, String.class, Integer.class, Integer.TYPE};

                // locate the method we want to call
                Method m = c.getMethod("LoadAll", api);

                // make the call
                assets = (IAsset[])m.invoke(null, new Object[]{ics, sAssetType, inputList, idfield, depType, new Integer(loadoption)});
            }
        }
        catch (ClassNotFoundException exception) {
            String sMessage = "Error: could not find class " + sClass + " in Asset.callLoadAll()" + " pagename:" + ics.GetVar("pagename");
            getLog().error(sMessage, exception);
            ErrorCode.Set(ics, -10001, sMessage);
        }
        catch (NoSuchMethodException exception) {
            String sMessage = "Error: could not find method LoadAll in Asset.callLoadAll() pagename:" + ics.GetVar("pagename");
            getLog().error(sMessage, exception);
            ErrorCode.Set(ics, -10002, sMessage);
        }
        catch (InvocationTargetException ex) {
        Throwable x = ex.getTargetException();
        String sMessage = "Error: error invoking method LoadAll in Asset.callLoadAll() pagename:" + ics.GetVar("pagename");
        getLog().error(sMessage, x);
        ErrorCode.Set(ics, -10003, sMessage);

    }
    catch (Exception exception) {
        String sMessage = "Error: error invoking method LoadAll in Asset.callLoadAll() pagename:" + ics.GetVar("pagename");
        getLog().error(sMessage, exception);
        ErrorCode.Set(ics, -10003, sMessage);

            }
        return assets;
    }
    public static IAsset[] callLoadAll(ICS ics, String sAssetType, String ids, char delim, Integer depType, int loadoption)
    {
        IAsset[] assets = null;
        String sClass = null;

        try {
            // look up the asset type
            AssetType at = LookupAssetType(ics, sAssetType);

            // only if we have a valid AssetType continue on
            if (at != null) {
                //ensure validity of id string
                String[] idstrs = ids.split("\\" + Character.toString(delim));
                for(int i=0;i<idstrs.length;i++)
                    if(TextTo.aLong(idstrs[i]) == null)
                    {
                        throw new NumberFormatException("The given input string is not a valid ID: " + idstrs[i]);
                    }
                // get the class type from the AssetType
                sClass = at.Get("logic");
                // get the class instance from the name
                Class c = Class.forName(sClass);

                // parameter types of the method to look up
                Class[] api = {ICS.class, String.class, String.class, char.class, Integer.class, Integer.TYPE};

                // locate the method we want to call
                Method m = c.getMethod("LoadAll", api);

                // make the call
                assets = (IAsset[])m.invoke(null, new Object[]{ics, sAssetType, ids, new Character(delim), depType, new Integer(loadoption)});
            }
        }
        catch (ClassNotFoundException exception) {
            String sMessage = "Error: could not find class " + sClass + " in Asset.callLoadAll()" + " pagename:" + ics.GetVar("pagename");
            getLog().error(sMessage, exception);
            ErrorCode.Set(ics, -10001, sMessage);
        }
        catch (NoSuchMethodException exception) {
            String sMessage = "Error: could not find method LoadAll in Asset.callLoadAll() pagename:" + ics.GetVar("pagename");
            getLog().error(sMessage, exception);
            ErrorCode.Set(ics, -10002, sMessage);
        }
        catch (InvocationTargetException ex) {
        Throwable x = ex.getTargetException();
        String sMessage = "Error: error invoking method LoadAll in Asset.callLoadAll() pagename:" + ics.GetVar("pagename");
        getLog().error(sMessage, x);
        ErrorCode.Set(ics, -10003, sMessage);

    }
    catch (Exception exception) {
        String sMessage = "Error: error invoking method LoadAll in Asset.callLoadAll() pagename:" + ics.GetVar("pagename");
        getLog().error(sMessage, exception);
        ErrorCode.Set(ics, -10003, sMessage);

            }
        return assets;
    }

    /** Load an array of assets based on a list of object ids.
     * 
     * Iterates over the given list of ids and calls callLoad() for each id.
     * @param ics ics object provides interface to session variables and database access
     * @param sAssetType String asset type
     * @param inputList List of object ids and optionaly object version id pairs.
     * @param idfield Field name specifying the id in the given list.
     * @param depType dependency type, or null
     * @return An array of assets.
     */
    public static IAsset[] LoadAll(ICS ics, String sAssetType, IList inputList, String idfield, Integer depType)
    {
        return LoadAll(ics, sAssetType, inputList, idfield, depType, IAsset.LOAD_READONLY);
    }
    
    /**
     * The result has one slot per row, in row order. A row that fails keeps a null slot, so
     * indexes still line up with rows. A null list gives an empty array.
     */
    public static IAsset[] LoadAll(ICS ics, String sAssetType, IList inputList, String idfield, Integer depType, int loadoption)
    {
        Vector errors = new Vector();
        int numItems = (inputList != null)?inputList.numRows():0;
        IAsset assets[] = new IAsset[numItems];

        // 3 moves to an absolute row number
        for (int i=0; inputList != null && inputList.moveToRow(3, i + 1); i++)
        {
            Long objectId = null;
            Integer version = null;

            try {
                objectId = TextTo.aLong(inputList.getValue(idfield));
            }
            catch (NoSuchFieldException e) {
                // A missing id field is recorded as an error, but the load is still attempted with
                // a null id.
                String thiserror = "LoadAll error: No " + idfield + " in " + inputList.getName();
                errors.addElement(thiserror);
                getLog().error(thiserror);
            }
            // get object version
            try {
                // A missing version column is only logged. The version stays null and no error is
                // recorded.
                version = TextTo.anInteger(inputList.getValue("oversion"));
            }
            catch (NoSuchFieldException e) {
                getLog().error(e, e);
            }
            // A null depType selects the overload that passes -1.
            if (depType != null) {
                assets[i] = callLoad(ics,objectId, version, sAssetType, false, loadoption, depType.intValue());
            } else {
                assets[i] = callLoad(ics, objectId, version, sAssetType, false, loadoption);
            }
            if (assets[i] == null)
            {
                // ErrorCode.Get is read right after the failed call, before the next row's
                // callLoad can overwrite the code, so each message carries its own cause.
                String thiserror = "error:" + ErrorCode.Get(ics) + " loading " + sAssetType + " id:" + objectId;
                errors.addElement(thiserror);
                getLog().error(thiserror);
            }
        }
        // any errors loading?
        if (errors.size() != 0) {
            String[] errorStrings = new String[errors.size()];
            errors.copyInto(errorStrings);
            // Individual failures are reported together as -12004. When nothing failed, the code
            // is cleared so a stale value from an earlier call is not left behind.
            ErrorCode.Set(ics, XcelErrorCode.ASSET_NOT_FOUND, errorStrings);
        }
        else {
            ErrorCode.Clear(ics);
        }
        return assets;
    }

    /** Load an array of assets based on a delimited string of object ids.
     * 
     * Iterates over the given ids and calls Load() for each id.
     * @param ics ics object provides interface to session variables and database access
     * @param sAssetType String asset type
     * @param ids String of object ids.
     * @param delim Delimiter between the ids.
     * @param depType dependency type
     * @return An array of assets.
     */
    public static IAsset[] LoadAll(ICS ics, String sAssetType, String ids, char delim, Integer depType)
    {
        return LoadAll(ics, sAssetType, ids, delim, depType, IAsset.LOAD_READONLY);
    }
    
    /**
     * One slot per non-empty token. An id that does not parse leaves a null slot and is recorded
     * as an error; the remaining ids are still loaded.
     */
    public static IAsset[] LoadAll(ICS ics, String sAssetType, String ids, char delim, Integer depType, int loadoption)
    {
        Vector errors = new Vector();
        char d[] = new char[1];
        d[0] = delim;
        // StringTokenizer skips empty tokens, so "1,,2" yields two ids and an array of length 2.
        StringTokenizer idsTok = new StringTokenizer(ids, new String(d));
        IAsset assets[] = new IAsset[idsTok.countTokens()];

        for (int i=0;idsTok.hasMoreElements(); i++)
        {
            Long objectId = null;
            Integer version = null;
            String nextid = (String) idsTok.nextElement();

            objectId = TextTo.aLong(nextid);
            if(objectId != null)
            {
                // This calls Asset.Load directly rather than dispatching through the type's logic
                // class as callLoad does. The version is always null here.
                assets[i] = (IAsset) Asset.Load(ics, objectId, version, false, sAssetType, depType, loadoption);
            
                if (assets[i] == null)
                {
                    String thiserror = "error:" + ErrorCode.Get(ics) + " loading " + sAssetType + " id:" + objectId;
                    errors.addElement(thiserror);
                    getLog().error(thiserror);
                }
            }
            else
            {
                    String thiserror = "Error: Asset.LoadAll() invalid object identifier " + nextid + " pagename:" + ics.GetVar("pagename");
                    errors.addElement(thiserror);
                    getLog().error(thiserror);
            }
        }
        // any errors loading?
        if (errors.size() != 0) {
            String[] errorStrings = new String[errors.size()];
            errors.copyInto(errorStrings);
            // Unlike the list variant, the error code is not cleared when every id loads.
            ErrorCode.Set(ics, XcelErrorCode.ASSET_NOT_FOUND, errorStrings);
        }
        return assets;
    }

    /** Load an array of assets based on data in a list of asset fields.
     * 
     * Assumes all needed asset fields are present in the given list and creates
     * a new Asset object for each entry in the list.
     * @param ics ics object provides interface to session variables and database access
     * @param sAssetType String asset type
     * @param inputList List of asset field rows.
     * @param idfield Field name specifying the id in the given list.
     * @return An array of assets.
     */
    public static IAsset[] LoadFromList(ICS ics, String sAssetType, IList inputList, String idfield)
    {
        return LoadFromList(ics, sAssetType, inputList, idfield, IAsset.LOAD_READONLY);
    }

        /**
         * Builds each asset from the row's own columns via Gather instead of querying per asset.
         * The list must already hold every field the type needs. A null or empty list gives an
         * array of its row count with no slots filled.
         */
        public static IAsset[] LoadFromList(ICS ics, String sAssetType, IList inputList, String idfield, int loadoption)
    {
        DimensionSupportManagerFactory dsmf = DimensionSupportManagerFactory.getInstance(ics);
        Vector errors = new Vector();
        int numItems = (inputList != null)?inputList.numRows():0;
        IAsset assets[] = new IAsset[numItems];

        if (inputList != null && inputList.hasData()) 
        {
            // 3 moves to an absolute row number
            for (int i=0; inputList.moveToRow(3, i + 1); i++)
            {
                Long objectId = null;
                try {
                    objectId = TextTo.aLong(inputList.getValue(idfield));
                }
                catch (NoSuchFieldException e) {
                    // This -12001 does not survive, because the code is cleared after the loop.
                    ErrorCode.Set(ics, XcelErrorCode.MISSING_FIELD);
                    getLog().error(e, e);
                }
                // create assets from data in list
                IAsset result = CreateIAsset(ics, sAssetType);
                boolean lazyload = true;
                // Only load options 1 and 3 load eagerly. The default 2, and any other value,
                // leaves children and publishing data unloaded and only marks them as not loaded.
                if (loadoption == IAsset.LOAD_EDITABLE || loadoption == IAsset.LOAD_READONLY_COMPLETE) lazyload = false;
                ((Asset)result).Gather(ics, inputList, lazyload);
                assets[i] = result;
                if (assets[i] != null)
                {
                    if (!lazyload)
                    {
                        assets[i].LoadAllChildren(ics);
                    }
                    else 
                    {
                        assets[i].SetChildrenLoaded(false);
                    }
                    if (!lazyload)
                    {
                        assets[i].LoadAssetPub(ics);
                    }
                    else 
                    {
                        assets[i].SetAssetPubLoaded(false);
                    }
                    // Dimension data is loaded only when the asset supports dimensions and the
                    // type's storage name has them enabled.
                    if (assets[i] instanceof DimensionableAssetInstance && useDimension(ics,assets[i].getAssetType(ics).getStorageName()))
                    {
                        DimensionableAssetInstance dai = (DimensionableAssetInstance)assets[i];
                        try {
                            AssetDimensionManager adm = dsmf.getAssetDimensionManager(assets[i].getAssetType(ics).getStorageName());
                            dai.setDimensions(adm.getDimensionValues(objectId).getDimensions());
                            DimParentManager dtm = dsmf.getDimGroupManager(assets[i].getAssetType(ics).getStorageName());
                            dai.setDimensionableAssetParents(dtm.getDimGroupValues(objectId).getDimParents());
                        }
                        catch (AssetException e) {
                            // Dimension failures are only logged and do not count toward -12004.
                            getLog().error("Failure loading dimension data", e);
                        }
                        
                    }
            
                    // load ratings info if assettype is rateable
                    if(RatableUtil.getInstance().isRatableAssetType(ics,sAssetType)){
                        AssetRatingManager arm = new AssetRatingManager(ics, assets[i].getAssetType(ics).getStorageName());
                        ((Asset)assets[i]).setRatings(arm.getRatingValues(objectId).getRatings());
                    }
                    // load tagging info
                    ((Asset)assets[i]).setTags(_getTagsHelper(ics,assets[i].getAssetType(ics).getStorageName(), assets[i].GetObjectId()));
                    try {
                        WebReferencesManager webReferencesManager = new WebReferencesManager(ics);
                        ((Asset)assets[i]).webReferences = webReferencesManager.getUrls(((Asset)assets[i]).getId()); 
                    } catch (AssetException e) { 
                        // URL loading failures are only logged, and the asset keeps its previous
                        // webReferences list.
                        getLog().error("Failure loading asset urls", e); 
                    }                    
                }
                else
                {
                    String thiserror = "error:" + ErrorCode.Get(ics) + " loading " + sAssetType + " id:" + objectId;
                    errors.addElement(thiserror);
                    getLog().error(thiserror);
                }
            }
        }
        // Codes set while processing rows are cleared here. Afterwards the caller sees either no
        // code or -12004 carrying every collected message.
        ErrorCode.Clear(ics);
        // any errors loading?
        if (errors.size() != 0) {
            String[] errorStrings = new String[errors.size()];
            errors.copyInto(errorStrings);
            ErrorCode.Set(ics, XcelErrorCode.ASSET_NOT_FOUND, errorStrings);
        }
        return assets;
    }


    /** Read a record into this asset.
    *@param ics A valid ICS object instance
    *@param aValue list of name-value pairs
    *@param deptype dependency type
    */
    @Override
    public int Read(ICS ics, FTValList aValue, int deptype)
    {
        // A read without a load option uses 2.
        return Read(ics, aValue, deptype, IAsset.LOAD_READONLY);
    }

    @Override
    public int Read(ICS ics, FTValList aValue)
    {
        // With neither a dependency type nor a load option, this reads with -1 and 2.
        return Read(ics, aValue, IApprovalDependency.DEPTYPE_NONE, IAsset.LOAD_READONLY);
    }
  

  @Override
  public int Read(ICS ics, FTValList aValue, int deptype, int loadoption)
  {
    DimensionSupportManagerFactory dsmf = DimensionSupportManagerFactory.getInstance(ics);
    int result = 0;
    String site;
    boolean lazyload;

    site = aValue.getValString("site");
    m_loadoption = loadoption;
    lazyload = true;
    // Load options 1 and 3 load children and publication data at once; any other value defers
    // them.
    if (loadoption == IAsset.LOAD_EDITABLE || loadoption == IAsset.LOAD_READONLY_COMPLETE)
    {
      lazyload = false;
    }
    if (site != null)
    {
      FTValList where = new FTValList();
      where.setValString("name", site);

      IList pubs = Publication.List(ics, where, null);

      if ((pubs != null) && (pubs.hasData()))
      {
        try
        {
          Long pubid = new Long(pubs.getValue("id"));
          // The site name has already been turned into a publication id, so it is taken out of the
          // criteria before the List query. The caller's list loses "site".
          aValue.remove("site");
          IList list = List(ics, aValue, null, getAssetType(ics).getStorageName(), pubid, true);
          // Exactly one matching row is needed to gather the asset; several rows set -10009, and
          // no rows keep the lookup's own error number.
          if (list != null && list.hasData() && list.numRows() == 1)
            super.Gather(ics, list, lazyload);
          else if (list != null && list.hasData())
          {
            if (list.numRows() > 1)
            {
              String sMessage = "Error: Asset.Load() more than one asset found matching criteria pagename:" + ics.GetVar("pagename");
              getLog().error(sMessage);
              ErrorCode.Set(ics, -10009, sMessage);
            }
            result = ics.GetErrno();
          }
          else
          {
            String sMessage = "Error: Asset.Load() no asset found  pagename:" + ics.GetVar("pagename");
            getLog().error(sMessage);
            ErrorCode.Set(ics, ics.GetErrno(), sMessage);
            result = ics.GetErrno();
          }
        }
        catch (NoSuchFieldException ex)
        {
          String sMessage = "Error: Asset.Load() cannot convert site argument (" + site + ")" + " pagename:" + ics.GetVar("pagename");
          getLog().error(sMessage, ex);
          ErrorCode.Set(ics, ics.GetErrno(), sMessage);
        }

      }
      else
      {
        String sMessage = "Error: Asset.Load() invalid site argument (" + site + ")" + " pagename:" + ics.GetVar("pagename");
        getLog().error(sMessage);
        ErrorCode.Set(ics, ics.GetErrno(), sMessage);
      }
    }
    else
    {
      result = super.Read(ics, aValue, lazyload);
    }
    if (result == 0)
    {
      if (!lazyload)
        LoadAllChildren(ics);
      else
        SetChildrenLoaded(false);

      if (useDimension(ics, theAssetType.getStorageName()))
      {
        try
        {
          AssetDimensionManager adm = dsmf.getAssetDimensionManager(theAssetType.getStorageName());
          // Dimension and group data are read only when the asset has an id.
          if (getId() != null)
          {
            setDimensions(adm.getDimensionValues(getId().getId()).getDimensions());
          }
          DimParentManager dtm = dsmf.getDimGroupManager(theAssetType.getStorageName());
          if (getId() != null)
          {
            setDimensionableAssetParents(dtm.getDimGroupValues(getId().getId()).getDimParents());
          }
        } catch (AssetException e)
        {
          getLog().error("Failure loading dimension data", e);
        }
      }
      if (RatableUtil.getInstance().isRatableAssetType(ics, theAssetType.getStorageName()))
      {
        AssetRatingManager arm = new AssetRatingManager(ics, theAssetType.getStorageName());
        AssetRatingValues arv = arm.getRatingValues(getId().getId());
        setRatings(arv.getRatings());
      }
      setTags(_getTagsHelper(ics, theAssetType.getStorageName(), getId().getId()));
      try
      {
        WebReferencesManager webReferencesManager = new WebReferencesManager(ics);
        webReferences = webReferencesManager.getUrls(getId());
      } catch (AssetException e)
      {
        getLog().error("Failure loading asset urls", e);
      }
      if (!lazyload)
        LoadAssetPub(ics);
      else
        SetAssetPubLoaded(false);

      TrackDependencies(ics, deptype);
    }
    return result;
  }

  @Override
  public int Read(ICS ics, Long lObjectId, Integer iObjectVersion, boolean bLock)
  {
    // The shorter overloads use dependency type -1 and load option 2, which loads lazily.
    return Read(ics, lObjectId, iObjectVersion, bLock, IApprovalDependency.DEPTYPE_NONE, IAsset.LOAD_READONLY);
  }

  @Override
  public int Read(ICS ics, Long lObjectId, Integer iObjectVersion, boolean bLock, int deptype)
  {
    return Read(ics, lObjectId, iObjectVersion, bLock, deptype, IAsset.LOAD_READONLY);
  }

  @Override
  public int Read(ICS ics, Long lObjectId, Integer iObjectVersion, boolean bLock, int deptype, int loadoption)
  {
    DimensionSupportManagerFactory dsmf = DimensionSupportManagerFactory.getInstance(ics);
    int result = 0;

    ILockManager lockManager;
    try
    {
      lockManager = LockManagerFactory.make(ics);
      m_loadoption = loadoption;
      boolean lazyload = true;
      if (loadoption == IAsset.LOAD_EDITABLE || loadoption == IAsset.LOAD_READONLY_COMPLETE)
      {
        lazyload = false;
      }
      String lockkey = GetLockName(GetObjectType(), lObjectId);
      // The read lock covers the whole load, including children, dimensions, ratings, tags and
      // URLs. The finally block releases it even when a step throws.
      lockManager.enterReadLock(lockkey);
      try
      {
        result = super.Read(ics, lObjectId, iObjectVersion, bLock, lazyload);

        if (!lazyload)
          LoadAllChildren(ics);
        else
          SetChildrenLoaded(false);

        if (!lazyload)
          LoadAssetPub(ics);
        else
          SetAssetPubLoaded(false);

        // call dimension manager to load the dimensions
        if ((result == 0) && (useDimension(ics, theAssetType.getStorageName())))
        {
          try
          {
            AssetDimensionManager adm = dsmf.getAssetDimensionManager(theAssetType.getStorageName());
            AssetDimensionValues vals = adm.getDimensionValues(lObjectId);
            java.util.Collection<Dimension> dims = vals.getDimensions();
            setDimensions(dims);
            DimParentManager dtm = dsmf.getDimGroupManager(theAssetType.getStorageName());
            DimGroupValues dgvals = dtm.getDimGroupValues(lObjectId);
            java.util.Collection<DimensionableAssetInstance.DimensionParentRelationship> dgValIds = dgvals.getDimParents();
            setDimensionableAssetParents(dgValIds);
          }
          catch (AssetException e)
          {
            getLog().error("Failure loading dimension data", e);
            ErrorCode.Set(ics, XcelErrorCode.FAILURE_LOADING_DIMENSION_DATA, "Failure loading dimension data");
          }
        }
        if (result == 0 && RatableUtil.getInstance().isRatableAssetType(ics, theAssetType.getStorageName()))
        {
          AssetRatingManager arm = new AssetRatingManager(ics, theAssetType.getStorageName());
          AssetRatingValues arv = arm.getRatingValues(lObjectId);
          setRatings(arv.getRatings());
        }

        // handle tags
        setTags(_getTagsHelper(ics, theAssetType.getStorageName(), lObjectId));
        try
        {
          WebReferencesManager webReferencesManager = new WebReferencesManager(ics);
          AssetId id = getId();
          if (id != null)
          {
            webReferences = webReferencesManager.getUrls(id);
          }
        } catch (AssetException e)
        {
          getLog().error("Failure loading asset urls", e);
        }

        if (result == 0 && null != lObjectId && lObjectId.equals(GetObjectId()))
        {
        	//we should track this object only if the member variables loaded are for this object Id
          	TrackDependencies(ics, deptype);
        }
      }
      finally
      {
      	lockManager.leaveReadLock(lockkey);
      }
    }
    catch (AssetException ex)
    {
      ErrorCode.Set(ics, result, ex.getMessage());
      getLog().error("Error in Asset:Read ", ex);
    }

    return result;
  }

  /*
   * Records the cache dependencies of this asset and of the assets linked from it.
   */
  @Override
  public void TrackDependencies(ICS ics, int deptype)
  {
	  // The dependency on the asset carries its updateddate and status.
	  Render.TrackDependencies(ics, deptype, GetObjectType(), GetObjectId(), GetObjectVersion(),
	          Get("updateddate"), Get("status"));
	  // A failure while reading embedded links is only logged, so the dependency already recorded
	  // for the asset itself still stands.
	  try {
		_logEmbeddedLink(ics, deptype);
	  } catch (AssetException e) {
		  log_asset.error(e);
	  } catch (NoSuchFieldException e) {
		  log_asset.error(e);
	  }
 
  }

  private void _logEmbeddedLink(ICS ics, int depType) throws AssetException, NoSuchFieldException {

    //determine if there are any embedded link dependencies
    IEmbeddedReferenceTable embeddedReferenceTable = EmbeddedReferenceTableFactory.make(ics);
    IList data = embeddedReferenceTable.getReferences(GetObjectType(), Long.toString(GetObjectId().longValue()));
    // For each linked asset record a dependency
    // to the current page
    if (null != data && data.hasData()) {
      // IList rows are numbered from 1, so the loop runs from 1 to numRows inclusive.
      for (int j = 1; j <= data.numRows(); j++) {
    	data.moveTo(j);
        // The cache item key has the form asset-<id>:<type>. For example, id 123 of type Article
        // gives "asset-123:Article".
        CacheManager.RecordItem(ics, "asset-" + data.getValue("assetid") + ":" + data.getValue("assettype"));
      }
    }
  }

  /**
   * Tracks the cached dependencies of this asset; subclasses may override it.
   */
  @Override
  public void trackCachedDependencies(ICS ics, int dependencyType)
  {
	  TrackDependencies(ics, dependencyType);
  }

  /**
   * Loads the root relation node of this asset, if there is one.
   */
  protected AbstractNode LoadRelationNode(ICS ics)
  {
    // m_bMayHaveAbstractNode stores a negative result, so a failed lookup is not repeated. An
    // asset that has no id yet is marked the same way, so giving it an id later does not cause a
    // new lookup.
    if (m_oAbstractNode == null && m_bMayHaveAbstractNode)
    {
      if (this.GetObjectId() != null)
      {

        IList objectlist = AbstractNode.lookupRootNode(ics, this.getRelationStorage(ics), this.GetObjectType(), this.GetObjectId(), null);
        try
        {
          if ((objectlist != null) && (objectlist.hasData()))
          {
            objectlist.moveTo(1);

            objectlist.getValue("nparentid");
            m_oAbstractNode = new AbstractNode(getRelationStorage(ics));
            m_oAbstractNode.Gather(ics, objectlist, true);
          }
        } catch (NoSuchFieldException ex)
        {
          getLog().error(ex, ex);
        }
        if (objectlist != null)
        {
        	//Preserve the error code during close
          int err = ErrorCode.Get(ics);
          ics.RegisterList(objectlist.getName(), null);
          ErrorCode.Set(ics, err);
          }
      }
     
      if (m_oAbstractNode == null)
        m_bMayHaveAbstractNode = false;
      // clear a "no rows" error left by the lookup
      if(ErrorCode.Get(ics) == -111)
      {
    	  ErrorCode.Clear(ics);
      }

    }
    return m_oAbstractNode;
  }

  /**
   * Loads all child nodes of this asset's relation node into its associations.
   */
  @Override
  public void LoadAllChildren(ICS ics)
  {

    if (LoadRelationNode(ics) != null)
    {
      // Children are sorted by ncode, highest first, and by nrank, lowest first, within each
      // ncode.
      IList allChildren = Children(ics, null, null, null, null, "ncode desc,nrank asc");
      if (allChildren != null && allChildren.hasData())
      {
        // Each pass gathers the current row before moving on, so the row the list starts on is
        // read.
        do
        {
          AbstractNode childNode = new AbstractNode(getRelationStorage(ics));
          childNode.Gather(ics, allChildren, true);
          m_AssetAssociations.addAsset(childNode);
        } while (allChildren.moveToRow(1, 0));
      }
      if(allChildren != null)
        ics.RegisterList(allChildren.getName(), null);
    }
    // The children count as loaded even when there is no relation node, so the flag reflects an
    // attempt, not a result.
    SetChildrenLoaded(true);
  }

  @Override
  public void SetChildrenLoaded(boolean loaded)
  {
    m_bChildrenLoaded = loaded;
  }

  
  /**
   * Returns null and sets error -12006 when the type cannot be loaded.
   */
  protected static AssetType LookupAssetType(ICS ics, String sAssetType)
  {
    AssetType result = null;

    if ((result = AssetType.Load(ics, sAssetType)) == null)
    {
      getLog().error("error: unable to load asset type information for " + sAssetType);
      ErrorCode.Set(ics, XcelErrorCode.NOT_ASSET_TYPE, "Error: could not load assettype " + sAssetType);
    }

    return result;
  }

  @Override
  public void SetDefaultFolderVariables(ICS ics)
  {
    String hashValue;

    try
    {
      IList collist = ContentCatalog.CatalogDef(ics, this.GetObjectType());

      for (int j = 0; collist.moveToRow(3, j + 1); ++j)
      {
        String f = collist.getValue("COLNAME");
        // Only upload columns get a default folder, and only when no folder value is set yet.
        if (" (upload):".equals(collist.getValue("COLTYPE")))
        {
          String folderName = Get(f + "_folder");
          if (null == folderName)
          {
            String fileName = Get(f + "_file");
            // With a file name, the folder comes from that name, so the same name always maps to
            // the same BLOB directory. Without one, a newly generated id is used.
            if (null != fileName && fileName.length() > 0)
              hashValue = fileName;
            else
              hashValue = ics.genID(true);
            Set(f + "_folder", Utilities.getBLOBDir(hashValue));
          }
        }
      }

    } catch (NoSuchFieldException ex)
    {
      ErrorCode.Set(ics, XcelErrorCode.MISSING_FIELD);
      getLog().error("error: setdefaultfoldervariables exception for " + this.GetObjectType(), ex);
    }
  }

  @Override
  public int touch(ICS ics, boolean callPostSaveEvent, boolean notifyApprovalSystem)
  {
    int result = 0;
    try
    {
      String assettype = this.getAssetType(ics).getStorageName();
      ILockManager lockManager = LockManagerFactory.make(ics);
      String sStatus = Get("status");
      boolean bVoidedAsset = false;
      if (sStatus != null)
      {
        // A voided asset ("VO") takes no locks on its relations, only the write lock on itself.
        bVoidedAsset = sStatus.equals("VO") ? true : false;
      }
      LockTable lt = new LockTable();

      if (!bVoidedAsset)
        this.GetLockNamesOfRelations(lt);

      String lockname = GetLockName(assettype, this.GetObjectId());
      lt.addWriteLock(lockname);

      String[] writelocks = lt.getWriteLocks();
      String[] readlocks = lt.getReadLocks();

      // All read and write locks are taken in one call and released in the finally block, so a
      // failed touch never leaves them held.
      lockManager.enterLocks(readlocks, null, writelocks);
      try
      {
        // updateddate is set before super.touch writes the row. The approval notice below reads
        // the same value.
        String timestamp = com.ralbevex.cs.core.db.Util.formatJdbcDate(new Date());
        Set("updateddate", timestamp);
        result = super.touch(ics);
      }
      finally
      {
        lockManager.leaveLocks(readlocks, null, writelocks);

      }
      if (result == 0)
      {
        if (notifyApprovalSystem)
        {
          IApprovedAssets approvalsystem = ApprovedAssetsFactory.make(ics);
          approvalsystem.noteAssetCommitted(assettype, this.GetObjectId(), this.GetObjectVersion(), Get("updateddate"), bVoidedAsset);
        }
        handleCachePostSave(ics, new AssetIdImpl(getAssetType(null).getStorageName(), this.GetObjectId()));
        if(callPostSaveEvent)
                _fireAssetSaveEvent(ics, this, false, bVoidedAsset);
        if (bVoidedAsset)
        {
          // Slot handling runs only when a voided asset is touched.
          _handleSlots(ics, new AssetIdImpl(this.GetObjectType(), this.GetObjectId()));
        }
        _updateCacheTransHelper(ics, getAssetType(ics).getStorageName(), this);
      }
    }
    catch (AssetException e)
    {
      ErrorCode.Set(ics, result, e.getMessage());
      getLog().error("Error in Asset:SavePartial saving " + this.getAssetType(ics).getStorageName() + " with id " + this.GetObjectId(), e);
    }
    return result;

  }

  @Override
  public int Save(ICS ics)
  {
    return Save(ics, false);
  }

  protected int SaveNoLocks(ICS ics, boolean bSaveAfterMirrorPublish, IAssetDataAccumulator ada)
  {
    int result = 0;
    try
    {
      // Both paths run SaveNoLocks_logic. The transactional one wraps it in a new transaction
      // block.
      result = saveAssetInTrans ? SaveNoLocks_trans(ics, bSaveAfterMirrorPublish, ada) 
          : SaveNoLocks_logic(ics, bSaveAfterMirrorPublish, ada);
      if (result == 0)
      {
        boolean bNewAsset = false;
        boolean bVoidedAsset = false;
        String status = Get("status");
        String assettype = this.getAssetType(ics).getStorageName();
        // "PL" marks an asset that was just created. Such assets are not reported to the approval
        // system here.
        if (status.equals("PL"))
        {
          bNewAsset = true;
        }
        else if (status.equals("VO"))
        {
          bVoidedAsset = true;
        }
        // Saves made after a mirror publish skip both the approval notice and the cache update.
        if (!bSaveAfterMirrorPublish && !bNewAsset)
        {
          IApprovedAssets approvalsystem = ApprovedAssetsFactory.make(ics);
          // Tracked asset types are recorded as saved; all other types are recorded as committed
          // right away.
          if (ics.IsTracked(assettype))
            approvalsystem.noteAssetSaved(assettype, this.GetObjectId(), this.GetObjectVersion(), Get("updateddate"), bVoidedAsset);
          else
            approvalsystem.noteAssetCommitted(assettype, this.GetObjectId(), this.GetObjectVersion(), Get("updateddate"), bVoidedAsset);
        }
        if (!bSaveAfterMirrorPublish)
          _updateCacheTransHelper(ics, getAssetType(ics).getStorageName(), this);
      }
    }
    catch (Exception e)
    {
      ErrorCode.Set(ics, result, e.getMessage());
      getLog().error("Error in Asset:Save saving " + this.getAssetType(ics).getStorageName() + " with id " + this.GetObjectId(), e);
    }
    return result;
  }
  
  
  private static void _updateCacheTransHelper(final ICS ics, final String assetType, final IAsset asset)
  {
	  // Inside an open transaction, the cache update waits until after a global commit, so a
	  // rolled-back save never changes the cache. Outside one, it runs at once.
	  TransactionBlock blk =  TransactionBlockFct.getCurrentBlock();
	  if ( null != blk) 
	  {
		  // defer the cache update until the surrounding transaction commits
		  blk.registerCallback(TransactionEvent.POST_COMMIT, new TransactionCallback() {
			
			@Override
			public void execute() throws Exception 
			{
				 _updateCacheAfterSave(ics, assetType, asset);
			}
		}, TransactionBlock.Scope.GLOBAL);
	  }
	  else
	  {
		  _updateCacheAfterSave(ics, assetType, asset);
	  }
  }
  
  private int SaveNoLocks_trans(final ICS ics, 
                                final boolean bSaveAfterMirrorPublish, final IAssetDataAccumulator ada)
  {
    // The result is passed out through a one-element array because the anonymous unit can only
    // capture final locals.
    final int ret[] = new int[1];
    TransactionBlock block = TransactionBlockFct.newTransactionBlock();
    block.add(new TransactionUnit()
    {

      @Override
      public void execute() throws TransactionAbortException
      {
    	ret[0] = SaveNoLocks_logic(ics, bSaveAfterMirrorPublish, ada);
    	if (ret[0] != 0)
    	{
    		// A non-zero result from the save logic aborts the transaction block.
    		throw new TransactionAbortException("Error saving an asset SaveNoPubLock_trans :  ");
    	}
      }
    });
    try {
      block.execute();
    }
    catch(Exception e)
    {
      getLog().error("Error in Asset:Save saving " + this.getAssetType(ics).getStorageName() + " with id " + this.GetObjectId(), e);
    }
    finally
    {
      // Returning from finally means an exception from the block is only logged, never thrown.
      // ret[0] holds whatever SaveNoLocks_logic returned, or 0 if the unit never ran.
      return ret[0];
    }
    
  }

	/**
	 * Order matters: audit fields are set first, then the void, publication and editability checks
	 * run, then the primary row, publications, relationships, URLs, dimensions, ratings and tags
	 * are saved. Returns 0 on success. An AssetException is logged and recorded through
	 * ErrorCode.Set with the code held in result, and is not rethrown.
	 */
	private int SaveNoLocks_logic(ICS ics, boolean bSaveAfterMirrorPublish, IAssetDataAccumulator ada)
	{
	    DimensionSupportManagerFactory dsmf = DimensionSupportManagerFactory.getInstance(ics);
	   
	    int result = 0;
		try
		{
			boolean bNewAsset = this.newObject();
			
			if (bNewAsset)
			{
				// Must run before the status read below, because it turns an empty status into
				// "PL" for a new asset.
				this.setCreatedByFields(ics);//always set from the user by default!
			}
			
			String sStatus = this.Get("status");
			// Saves with status "UP" and saves after a mirror publish keep the stored updatedby
			// and updateddate.
			if (!sStatus.equals("UP") && !bSaveAfterMirrorPublish)
			{
				this.setUpdatedByFields(ics);
			}
			
			// figure out some stuff
			String assettype = this.getAssetType(ics).getStorageName();
			boolean bVoidedAsset = this.Get("status").equals("VO");

			if(bVoidedAsset)
			{
			    //lets...make sure there's nobody referencing us
			    if(!bSaveAfterMirrorPublish && this.ReferencedBy(ics, "_referers", null))
			    {
			        // if any asset references us, then we can't void it
			        
	                result = XcelErrorCode.ASSET_IS_REFERENCED;
	                String msg = "Asset.Void - cannot void asset which other assets refer to";

	                throw new AssetException(msg);
			    }
			    else
			    {
			        //we're being voided...so lets kill all our rels
			        m_AssetAssociations.clear();
			        this.webReferences.clear();
			    }
			    
			}

			if (!bVoidedAsset && !bSaveAfterMirrorPublish)
			{
			    // if no publist loaded then preload with primary publication id
			    setPubidIfNone(ics);
			    
			    if (pendingPubList.size() == 0)
			    {
			    	result = XcelErrorCode.MISSING_PUBLICATION;
				    String msg = "Asset.Save : No publication provided, cannot save to AssetPublication";

					throw new AssetException(msg);
			    }
			}

			// Outside voiding and post-mirror saves, only an asset with load option 1 may be
			// saved.
			if (!bVoidedAsset && !bSaveAfterMirrorPublish && this.getLoadOption() != IAsset.LOAD_EDITABLE)
			{
				result = XcelErrorCode.ASSET_NOT_FULLY_LOADED;
			    
				String msg = "Asset.Save : Asset not editable";
				throw new AssetException(msg);
			}
			
			// Runs before the primary record is written, so a dimension clash rejects the save
			// with nothing stored.
			if(!bSaveAfterMirrorPublish && useDimension(ics, theAssetType.getStorageName()))
	        {
	            try
	            {
	                this.ensureLocalesNotDuplicatedAmongRelatives(ics, bNewAsset);
	            }
	            catch(AssetException ae)
	            {
	                result = XcelErrorCode.LOCALES_DUPLICATED_IN_DIMENSION_GROUP;
	                throw ae;
	            }
	        }

			if ((result = super.Save(ics)) != 0)
			{
				//getting here means we failed to save the primary record -- not associations or anything else.
				IAssetTypeProperties props = Asset.callGetAssetTypeProperties(ics, assettype);
				// A -105 failure on a type whose names must be unique is checked against the
				// stored row with this name. Only when that row has a different id is the failure
				// reported as a duplicate name (-12075).
				if(result == -105  && props.NameMustBeUnique())
				{
					int errno = ics.GetErrno();
					FTValList where = new FTValList();
					where.setValString("name", this.Get("name"));
					IList dupe = List(ics, where, null, assettype);
					if(dupe != null && dupe.hasData())
					{
						try
						{
							if(!dupe.getValue("id").equals(this.Get("id")))
							{
								ics.SetErrno(XcelErrorCode.DUPLICATE_ASSET_NAME);
								result = XcelErrorCode.DUPLICATE_ASSET_NAME;
							}
						}
						catch(NoSuchFieldException e)
						{
							getLog().error(e, e);
							ics.SetErrno(XcelErrorCode.MISSING_FIELD);
							result = XcelErrorCode.MISSING_FIELD;
						}
					}
					// Restores the errno left by the failed primary save. The duplicate-name code
					// (-12075 or -12001) survives only in result, which the catch block below
					// records through ErrorCode.Set.
					ics.SetErrno(errno);
				}

				throw new AssetException("Asset.Save error " + result + " saving to primary table.");
			}
			else
			    ics.ClearErrno();

			if (!bSaveAfterMirrorPublish)
			{
                // A new asset joins every pending publication, and any negative result aborts the
                // save. An existing asset rewrites its publications only when m_bAssetPubLoaded is
                // set.
                if (bNewAsset)
                {
                    // add self to AssetPub tree
                    Enumeration enoom = this.pendingPubList.keys();
                    while (enoom.hasMoreElements())
                    {
                        String pubid = (String)enoom.nextElement();
                        
                        result = this.AddToAssetPublication(ics, pubid);
                        if (result < 0)
                            throw new AssetException("AddToAssetPublication failed");
                    }
                }
                else
                {
                    // update pubs if we've loaded ones with the document
                    if (this.m_bAssetPubLoaded)
                        this.UpdateAssetPublication(ics);
                }
			}
			// now save object relationships if any
			if ((result = this.childSave(ics, bSaveAfterMirrorPublish)) != 0)
				throw new AssetException("Asset.Save error " + result + " saving asset relationships. ");

			//update the urls
            updateAssetUrls(ics, bSaveAfterMirrorPublish);
			
			//save the dimensions (separate from the rating code)
			if(useDimension(ics, theAssetType.getStorageName()))
			{
			    // Dimension values are written before validateDimParents, which may add a
			    // self-parent relationship per group or drop orphaned ones. The resulting parent
			    // set is what setDimGroupValues stores.
			    AssetDimensionManager adm = dsmf.getAssetDimensionManager(theAssetType.getStorageName());
			    adm.setAssetDimensionValues(getId().getId(), m_DimensionValues);

			    try
			    {
			        this.validateDimParents(ics);
			    }
			    catch(AssetException ae)
			    {
			        result = XcelErrorCode.FAILURE_ENSURING_EXISTENCE_OF_DIM_PARENT;
			        throw ae;
			    }
			    DimParentManager dtm = dsmf.getDimGroupManager(theAssetType.getStorageName());
			    dtm.setDimGroupValues(getId().getId(), m_DimParentValues, bNewAsset);
			}
			
			//save ratings
			if(RatableUtil.getInstance().isRatableAssetType(ics, assettype))
			{
			    AssetRatingManager arm = new AssetRatingManager(ics, assettype);
			    arm.setAllRatingValues(getId(), this.m_RatingValues);
			}
			
			// save tags
            _setTagsHelper(ics, m_tags, this, bSaveAfterMirrorPublish);
		}
		catch (AssetException e)
		{
			ErrorCode.Set(ics, result, e.getMessage());
			getLog().error("Error in Asset:Save saving " + this.getAssetType(ics).getStorageName() + " with id " + this.GetObjectId(), e);
		}
		return result;
	}
	
	   /**
     * Saves the asset's web references, together with those generated from its web reference patterns.
     * 
     * @throws AssetException
     */
    public void updateAssetUrls(ICS ics, boolean afterPublish) throws AssetException {
        WebReferencesManager webReferencesManager = new WebReferencesManager(ics); 
        // Get only the "default" web references to add/drop
        List<WebReferencesBean> webRefsToSave = new ArrayList<WebReferencesBean>();

        if (!this.Get("status").equals("VO")) {
            for (WebReferencesBean b: webReferences) {
                if (b.getPatternid() == 0) {
                    webRefsToSave.add(b);
                }
            }

            WebReferencesPattern ptrnMgr = new WebReferencesPattern(ics);       
            AssetPatternUtil util = new AssetPatternUtil(ics);

            // The var is set only for the duration of the attribute read.
            ics.SetVar("ReadAssetInSave", "true");
            Map<String,Object> attrDataMap = util.getAssetDataAsMap(this.getId());
            ics.RemoveVar("ReadAssetInSave");
            _updateBlobWebRefs(webRefsToSave, attrDataMap); 
            
            List<WebReferencePatternBean> webRefPatterns = ptrnMgr.getForTypeSubTypeAndSites(theAssetType.getStorageName(),
                    getSubtype(ics), getSiteNames(ics));
            // Add *new* patterns
                                    
            _addUniqueWebRefs(webRefsToSave, _getWebRefenceForPatterns(ics, webRefPatterns, this, attrDataMap,util));
        }
        

                
        // Save webRefs
        webReferencesManager.save(this.getId(), webRefsToSave, this.Get("updateddate"), afterPublish);
    }
    
    /*
     * Refreshes field value and params of the web references bound to blob attributes
     */
    protected static void _updateBlobWebRefs(List<WebReferencesBean> webRefBeansToSave, Map <String,Object> attrDataMap) {
        
        for(WebReferencesBean bean : webRefBeansToSave) {
            if(StringUtils.isNotBlank(bean.getField()) && attrDataMap.get(bean.getField()) != null) {
                if (attrDataMap.get(bean.getField()) instanceof List) {
                    // This is multi-valued blob attribute.
                    List<BlobObject> blobListData = (List<BlobObject>) attrDataMap.get(bean.getField());
                    // fieldIndex is one-based, and 0 also means the first element. "3" selects
                    // element 2, while "0" and "1" both select element 0. An index past the end
                    // leaves the bean unchanged, and a non-numeric value throws
                    // NumberFormatException.
                    int i = Integer.valueOf(bean.getFieldIndex());
                    if(i > 0)
                        --i;
                    if(blobListData.size() > 0 && i < blobListData.size()) {
                      populateFieldNameAndValue(bean, blobListData.get(Integer.valueOf(i)));  
                    }
                }
                else {
                    BlobObject blobData = (BlobObject) attrDataMap.get(bean.getField());
                    populateFieldNameAndValue(bean, blobData);  
                }
            }    
        }
    }
    
    /**
     * Compares by webroot and asset URL. Because accepted beans are appended to webRefsToSave,
     * duplicates inside generatedRefs are also dropped, and the first one is kept.
     */
    protected static void _addUniqueWebRefs(List<WebReferencesBean> webRefsToSave, List<WebReferencesBean> generatedRefs) {
        for (WebReferencesBean bean: generatedRefs) {
            boolean toAdd = true;
            for (WebReferencesBean b: webRefsToSave) {
                if (bean.getWebRoot().equals(b.getWebRoot()) && bean.getAssetURL().equals(b.getAssetURL())){
                       toAdd = false;
                       break;
                }
            }
            if (toAdd) {
                webRefsToSave.add(bean);
            }
        }
    }

    /**
     * Generates list of asset's web references from its web reference patterns (Patterns for assets with attachments are generated here as well) 
     * 
     * @param webRefPatterns - patterns to generate url with
     *        oAsset - object of Asset
     *        dataMap - Map containing attribute data
     *        assetPatternUtil - helper that resolves the patterns
     * @return List<WebReferencesBean>
     */

    protected static List<WebReferencesBean> _getWebRefenceForPatterns(ICS ics, List<WebReferencePatternBean> webRefPatterns, Asset oAsset, Map<String, Object> dataMap, AssetPatternUtil assetPatternUtil)
            throws AssetException {
        List<WebReferencesBean> ret = new ArrayList<WebReferencesBean>();
        AssetId id = oAsset.getId();
        String template = oAsset.Get("template");
        ITemplateAssetManager atm = new TemplateManager();
        String url;
        for (WebReferencePatternBean patternBean : webRefPatterns) {
            url = assetPatternUtil.getUrlFor(patternBean.getPattern(), dataMap);
            // A blank URL drops a plain pattern at once, while a field pattern still goes on to
            // the blob handling below.
            if (!Utilities.goodString(url)) {
                if (StringUtils.isNotBlank(patternBean.getField())) {
                    //attribute pattern referencing a blank blob attribute
                } else
                    continue;
            }

                    WebReferencesBean bean = new WebReferencesBean();
                    bean.setAssetid(String.valueOf(id.getId()));
                    bean.setAssettype(id.getType());
                    bean.setAssetURL(url);
                    bean.setPatternid(patternBean.getId());
                    bean.setWebRoot(patternBean.getWebroot());
                    bean.setParams(assetPatternUtil.getUrlFor(patternBean.getParams(), dataMap));
                    if (StringUtils.isBlank(patternBean.getField())) {
                        // asset-pattern so default template or template name under pattern.
                        if ("__defaultassettemplate__".equals(patternBean.getTemplate())) {
                            if (!Utilities.goodString(template)) {
                                getLog().warn("template does not exist for the pattern with pattern ID: " + patternBean.getId());
                                continue;
                            } else
                                bean.setTemplate(atm.getPageName(patternBean.getPublication(), id.getType(),
                                        template));
                        } else // asset-pattern so exact template.
                            bean.setTemplate(patternBean.getTemplate());
                    }
                    bean.setWrapper(patternBean.getWrapper());
                    bean.setHttpstatus(HttpServletResponse.SC_OK); // by default to 200 OK.
                    bean.setDevicegroup(patternBean.getDgroup());
                    bean.setField(patternBean.getField());
                    // A field pattern whose attribute has no value in dataMap produces no bean.
                    if (StringUtils.isNotBlank(patternBean.getField())) {
                        // assetpattern with field
                        
                        if (dataMap.get(patternBean.getField()) != null) {
                            if (dataMap.get(patternBean.getField()) instanceof List) {
                                // This is multi-valued blob attribute.

                                List<BlobObject> blobListData = (List<BlobObject>) dataMap.get(patternBean.getField());
                                int index = 1;
                                for (BlobObject blobObject : blobListData) {
                                    WebReferencesBean clonedBean = null;
                                    try {
                                        // Each blob gets its own copy of the base bean. A copy
                                        // that fails is logged and skipped without stopping the
                                        // others.
                                        clonedBean = (WebReferencesBean) BeanUtils.cloneBean(bean);
                                        clonedBean.setFieldIndex(String.valueOf(index));
                                        String replacedUrlPattern = patternBean.getPattern();
                                        if (patternBean.getPattern().contains("Dindex")) {
                                            // "Dindex" in the pattern becomes the zero-based
                                            // position, while fieldIndex stays one-based. For the
                                            // third blob fieldIndex is "3" and Dindex becomes "2".
                                            // Without "Dindex", every blob shares the pattern's
                                            // URL.
                                            replacedUrlPattern = patternBean.getPattern().replaceAll("Dindex", String.valueOf((index - 1)));
                                            url = assetPatternUtil.getUrlFor(replacedUrlPattern, dataMap);
                                            if (StringUtils.isBlank(url))
                                                continue;
                                        }
                                        
                                        clonedBean.setAssetURL(url); // index specific pattern                     
                                        populateFieldNameAndValue(clonedBean, blobObject);
                                        ret.add(clonedBean);
                                        index++;
                                    } catch (Exception e) {
                                        getLog().warn("error creating beans for each multi-valued blob attribute");
                                    }
                                }
                            } else {
                                // blob asset-attribute pattern
                                try {
                                    BlobObject blobData = (BlobObject) dataMap.get(patternBean.getField());
                                    bean.setFieldIndex("1");
                                    if (StringUtils.isBlank(url))
                                        continue;
                                    populateFieldNameAndValue(bean, blobData);
                                    ret.add(bean);
                                } catch (Exception e) {
                                    getLog().warn("error creating beans for  blob attribute");
                                }
                            }
                        }
                    } else {
                        // plain asset-pattern.
                        ret.add(bean);
                    }
        }
        return ret;
    }
    private static void populateFieldNameAndValue(WebReferencesBean webreference, BlobObject blobData) {
        StringBuilder fieldValuebuilder = new StringBuilder("");
        StringBuilder parambuilder = new StringBuilder("");
        String fileName = blobData.getFilename();
        if (StringUtils.isNotBlank(fileName)) {
            // Only the part after the last platform separator is kept. A name whose sole separator
            // is at position 0 is left whole.
            int lastIndex = fileName.lastIndexOf(File.separator);
            if (lastIndex > 0) {
                fileName = fileName.substring(lastIndex + 1);
            }
            // "x,y.ext" should become "x.ext".
            fileName = fileName.replaceAll("(,\\d*)\\.", ".");
            parambuilder.append("filename=");
            parambuilder.append(fileName);
        }

        // The field value takes the form "table:identifier", built from the blob address.
        fieldValuebuilder.append(blobData.getBlobAddress().getTableName());
        fieldValuebuilder.append(":");
        fieldValuebuilder.append(blobData.getBlobAddress().getIdentifier());
        webreference.setFieldValue(fieldValuebuilder.toString());

        // Existing params follow the new filename entry, and any param already holding "filename="
        // is dropped so only the current name remains. For file "doc,5.pdf" and params "a=1,b=2"
        // the result is "filename=doc.pdf,a=1,b=2".
        if (StringUtils.isNotBlank(webreference.getParams())) {
            String[] paramArr = webreference.getParams().split(",");
            int i = 0;
            if (parambuilder.length() > 0)
                parambuilder.append(",");
            for (String str : paramArr) {
                if (i > 0) {
                    parambuilder.append(",");
                }
                if (StringUtils.isNotBlank(str) && !str.contains("filename=")) {
                    parambuilder.append(str);
                    i++;
                }
            }
        }
        webreference.setParams(parambuilder.toString());
    }
	
	/**
	 * Each IAsset is cast to Asset. An existing asset flushes its own cached pages. A new asset
	 * has none, so the pages of its dimension parents are flushed instead, skipping a parent that
	 * is the asset itself. The tags of every asset are flushed as "tag-" ids, along with the asset
	 * type's unknowndeps entries.
	 */
	protected static final void _updateCacheAfterSave(ICS ics, String assetType, IAsset ... assets)
    {
	    HashSet<String> tagsToFlush = new HashSet<String>();
        CacheManager cm = new CacheManager(ics);
        List<String> ids = new ArrayList<String>();
        ids.add("unknowndeps");
        ids.add("unknowndeps:" + assetType);                       
        for(IAsset iAsset : assets)
        {
            Asset asset = (Asset)iAsset;
            if(!asset.newObject())
            {
                ids.add("asset-" + asset.GetObjectId().toString() + ":" + assetType);
                handleCachePostSave(ics, new AssetIdImpl(assetType, asset.GetObjectId()));
            }
            else
            {
                java.util.Collection<DimensionableAssetInstance.DimensionParentRelationship> parents = asset.getDimensionableAssetParents();
                if(null != parents && parents.size() > 0)
                {
                    for(DimensionableAssetInstance.DimensionParentRelationship parent : parents)
                    {
                        if(parent.getParent().getId() != asset.GetObjectId().longValue())
                            ids.add("asset-" + parent.getParent().getId() + ":" + parent.getParent().getType());
                    }
                }
            }
            
            //gather tags to flush
            tagsToFlush.addAll(asset.getTags());
        }
        for(String t : tagsToFlush)
            ids.add("tag-" + t);
        
        ids.addAll(AssetUtil.getTagsToFlush(ics, false));
        
        cm.setPagesByID(ics, ids.toArray(new String[0]));

        cm.flushCSEngine(ics, 2);
        cm.flushSSEngines(ics);
    }

	/**
	 * Rules enforced on m_DimParentValues: at most one parent per group; every group among this
	 * asset's own dimensions gets a parent, this asset itself when none was given; parents for
	 * groups with no own dimension are removed. Throws AssetException on a duplicate group, or
	 * when removal would strand relatives of this asset as parent.
	 */
	protected void validateDimParents(ICS ics) throws AssetException
	{
	    Log log = getLog();
	    
	    //collect a list of the dimension groups defined in our dimensions
	    Set<String> myDimGrp = new HashSet<String>();
	    for(Dimension dim : this.m_DimensionValues.getDimensions())
	        myDimGrp.add(dim.getGroup());
	    
	    //collect a list of the dimension groups assigned to our dim parents, rejecting duplicates
	    Set<String> pDimGrp = new HashSet<String>();
	    for(DimensionableAssetInstance.DimensionParentRelationship rel : this.m_DimParentValues.getDimParents())
	    {
	        String grp = rel.getGroup();
	        if(pDimGrp.contains(grp))	            
	            throw new AssetException("More than one dimension parent of this asset (" + this.toString() + ") are for the same group '" + grp + "'.");
	        
	        pDimGrp.add(grp);
	    }

	    //ensure that all of our dimension groups are represented in 'our' dimension parents
	    for(String grp : myDimGrp)
	    {
	        if(!pDimGrp.contains(grp))
	        {
	            DimensionableAssetInstance.DimensionParentRelationship newDpr = new DimParentRelationshipImpl(grp, this.getId());
                this.m_DimParentValues.addDimParent(newDpr);
	        }   
	    }
	    
	    //clean house -- such that there are no orphaned dimension parents on 'us'
	    //note: we wouldn't want to remove a dimension parent from an asset until it has a dimension
	    //      otherwise, we'll never find it's dimension relatives
	    java.util.Collection<DimensionableAssetInstance.DimensionParentRelationship> cleanParents = new HashSet<DimensionableAssetInstance.DimensionParentRelationship>();
	    // Removals go to a copy so that the collection being iterated is not modified.
	    cleanParents.addAll(this.m_DimParentValues.getDimParents());
	    for(DimensionableAssetInstance.DimensionParentRelationship rel : this.m_DimParentValues.getDimParents())
	    {
	        if(!myDimGrp.contains(rel.getGroup()))
	        {
	            // If this asset is itself the parent in such a group and still has relatives,
	            // removal is refused, since relatives locate their parent through its dimension.
	            boolean isParent = rel.getParent().equals(this.getId());

	            if(isParent)
	            {
	                DimensionableAssetManager dam = DimensionSupportManagerFactory.getInstance(ics).getDimensionableAssetManager();
                    java.util.Collection<AssetId> relatives = dam.getRelatives(this.getId(), null);
                    if(relatives.size() > 0)
                        throw new AssetException("This asset " + rel.getParent() + " is a dimension parent asset but it does not have a dimension assigned to it in the group: " + rel.getGroup() + ".  Dimension parent assets must have a dimension or their relatives will have trouble finding them.");
	            }
	            
	            if(log.isInfoEnabled())
	            	log.info("Removing orphaned dimension parent relationship " + rel + " from asset " + this.getId());
	            
	            cleanParents.remove(rel);
	        }
	    }
	    
	    //finally save our parents
	    this.m_DimParentValues.setDimParents(cleanParents);
	}
	
	/**
	 * No relative may carry dimension values equal to this asset's. A match throws AssetException,
	 * which the save reports as -12079.
	 */
	protected void ensureLocalesNotDuplicatedAmongRelatives(ICS ics, boolean bNewAsset) throws AssetException
	{
	    DimensionSupportManagerFactory dsmf = DimensionSupportManagerFactory.getInstance(ics);
	    AssetDimensionManager adm = dsmf.getAssetDimensionManager(theAssetType.getStorageName());
	    DimParentManager dpm = dsmf.getDimGroupManager(theAssetType.getStorageName());

	    //get all relatives of this asset of my asset type
	    java.util.Collection<AssetId> relatives = dpm.findRelatives(this.getId());
	    for(AssetId relative : relatives)
	    {
	        if(this.m_DimensionValues.equals(adm.getDimensionValues(relative.getId())))
	            throw new AssetException("Relative asset " + relative + " has the same dimension values as this asset " + this.getId());
	    }
	    
	    // For a new asset the relationship is not stored yet, so the members of each parent's
	    // group are checked too. This asset's own id is skipped so it never matches itself.
	    if(bNewAsset)
	    {
	        /*
	         * For a new asset, relatives might not exist yet (same 
	         * dim parent, group, same dimension group as me) because
	         * the relationship is being saved at the same time, so
	         * check the members of each dimension parent's group instead.
	         */
            java.util.Collection<DimensionableAssetInstance.DimensionParentRelationship> dimParents = this.m_DimParentValues.getDimParents();
            for(DimensionableAssetInstance.DimensionParentRelationship p : dimParents)
            {
                java.util.Collection<AssetId> members = dpm.findMembers(p.getGroup(), p.getParent());
                for(AssetId relative : members)
                {
                    if(this.getId().getId() == relative.getId())
                        continue;
                    if(this.m_DimensionValues.equals(adm.getDimensionValues(relative.getId())))
                        throw new AssetException("Relative asset " + relative + " has the same dimension values as this asset " + this.getId());
                }
            }
	    }
	}
	
	/**
	 * The request var primarypubid is tried before the session var pubid. A non-empty publication
	 * list is never changed.
	 */
	protected void setPubidIfNone(ICS ics)
    {
        if (pendingPubList.size() == 0)
        {
            // see if we can glean the pubid
            String pubid = ics.GetVar("primarypubid");
            if (pubid == null)
                pubid = ics.GetSSVar("pubid");
            if (pubid != null)
                this.pendingPubList.put(pubid, pubid);
        }
    }

	
	/**
	 * Only blank values are filled, so values supplied by the caller are kept. Every new asset
	 * ends up with an fw_uid.
	 */
	protected void setCreatedByFields(ICS ics)
	{
        String sStatus = this.Get("status");
        if (sStatus == null || sStatus.length() == 0)
            this.Set("status", "PL");

        String createdby = this.Get("createdby");
        if (createdby == null || createdby.length() == 0)
        {
            this.Set("createdby", getAssetUserName(ics));
        }

        String createddate = this.Get("createddate");
        if (createddate == null || createddate.length() == 0)
        {
            String timestamp = com.ralbevex.cs.core.db.Util.formatJdbcDate(new java.util.Date());
            this.Set("createddate", timestamp);
        }
        
        String uid = this.Get("fw_uid");
        if (uid == null || uid.length() == 0)
        {
            //all new FW_Assets must have a valid fw_uid
            this.Set("fw_uid", Utilities.generateUUID());
        }
	}
	
	protected void setUpdatedByFields(ICS ics)
	{
	    this.Set("updatedby", getAssetUserName(ics));
        String timestamp = com.ralbevex.cs.core.db.Util.formatJdbcDate(new java.util.Date());
        this.Set("updateddate", timestamp);
	}
	
	/**
	 * Returns an empty string when the user manager fails, so the user field is written blank
	 * instead of failing the save.
	 */
	public static String getAssetUserName(ICS ics)
	{
	    try
	    {
	    	IUserManager userManager = UserManagerFactory.make(ics);
    		return userManager.getDisplayableUserName();
	    }
	    catch (AssetException e)
	    {
	        getLog().error(e, e);
	        return "";
	    }
	}

    /**
     * Saves this asset under its own locks but without the global "Asset" read lock that Save
     * holds. Returns 0 on success. Locks are always released, even if the save throws.
     */
    protected int SaveNoPubLock(ICS ics , boolean bSaveAfterMirrorPublish) {
		int result = 0;

        try {
            ILockManager lockManager = LockManagerFactory.make(ics);

			newObject();
	        String assettype = getAssetType(ics).getStorageName();
        	String sStatus = Get("status");
			
			boolean bVoidedAsset = false;
			// A voided asset ("VO") takes no locks on its relations, only the write lock on
			// itself.
			if ( sStatus != null ) bVoidedAsset = sStatus.equals("VO");
			// => acquire all the necessary locks

			String lockname = GetLockName(assettype, GetObjectId());
			LockTable lt = new LockTable();

			if ( !bVoidedAsset )
			{
				GetLockNamesOfRelations(lt);
			}

			// add write for object itself
			lt.addWriteLock(lockname);
			String[] writelocks = lt.getWriteLocks();
			String[] readlocks = lt.getReadLocks();

			// All read and write locks are entered in one call. The same arrays are passed to
			// leaveLocks below so the release matches exactly.
			lockManager.enterLocks(readlocks,
			                          null, writelocks);
			       		
            try
            {

            IAssetDataAccumulator ada = AssetDataAccumulatorFactory.make(ics, bSaveAfterMirrorPublish);
            
            ada.beginAsset(assettype,this.GetObjectId().toString());
			// Writes go into the accumulator. updateAll then applies them while the locks are
			// still held.
			result = SaveNoLocks(ics, bSaveAfterMirrorPublish, ada);
            ada.updateAll();
            
            }

            finally
            {

			lockManager.leaveLocks(readlocks,null, writelocks);

            }
			
            // Cache handling runs only after a successful save, and after the locks are released.
            if ( result == 0 )
            {

                handleCachePostSave(ics, new AssetIdImpl(getAssetType(null)
                   .getStorageName(), GetObjectId()));
                
        	}

        } //try
        catch (AssetException e) {
            ErrorCode.Set(ics,result,e.getMessage());
            Log _log = getLog();
            _log.error("Error in Asset:Save saving " + getAssetType(ics).getStorageName() + " with id "+ GetObjectId(), e);
        } //catch

        return( result );
	}

	@Override
	public int Save(ICS ics , boolean bSaveAfterMirrorPublish) {
		int result = 0;

        try {
        	// acquire a read lock for the whole Asset source
        	ILockManager lockManager = LockManagerFactory.make(ics);

        	lockManager.enterReadLock("Asset");

            try {
                if (!CanEdit(ics))
                    return( ics.GetErrno() );
                    
                // The id must exist before the save because lock names are built from it.
                if (GetObjectId() == null)
                {
                    result = Allocate(ics);
                    if (result != 0)
                        throw new AssetException("Asset.Save error " +
                                result + " cannot allocate an id for asset. ");
                }
                
                result = runTransCode ?
                		SaveNoPubLock_trans(ics , bSaveAfterMirrorPublish) :
                			SaveNoPubLock(ics , bSaveAfterMirrorPublish);

            } finally {
            	lockManager.leaveReadLock("Asset");
            }

            // fire the asset save event
            if (result == 0) {
        		newObject();
        		
        		
            	String sStatus = Get("status");
    			
    			boolean bVoidedAsset = false;
    			if ( sStatus != null )
    			{
    				bVoidedAsset = sStatus.equals("VO");
    				// For a voided asset, the active list record is deleted before the save event
    				// fires.
    				if ( bVoidedAsset  )
    				{
    					// delete the active lists record of this
    					// asset
    					IActiveList al = ActiveListFactory.make(ics);
    					al.deleteAsset(getAssetType(ics).getStorageName(), this.GetObjectId());
    				}
    			}
            	_fireAssetSaveEvent(ics, 
        					this, 
        					isCreating(), 
        					bVoidedAsset);
            }
        } //try
        catch (AssetException e) {
            ErrorCode.Set(ics,result,e.getMessage());
            Log _log = getLog();
            _log.error("Error in Asset:Save saving " + getAssetType(ics).getStorageName() + " with id "+ GetObjectId(), e);

        } //catch

        return( result );
	} // end of method 


	/**
	 * Runs SaveNoPubLock as one transaction unit. A nonzero result throws
	 * TransactionAbortException so the block rolls back. The exception is swallowed here, and
	 * callers read the outcome from ret[0].
	 */
	private int SaveNoPubLock_trans(final ICS ics, final boolean bSaveAfterMirrorPublish) throws AssetException
	{
		// A one-element array lets the anonymous unit hand its result back, since captured locals
		// must be final.
		final int[] ret = new int[1];
		final TransactionBlock block = TransactionBlockFct.newTransactionBlock();
		block.add( new TransactionUnit() {
			public void execute() throws TransactionAbortException {
				ret[0] = SaveNoPubLock(ics, bSaveAfterMirrorPublish);
				if ( ret[0] != 0)
				{
					throw new TransactionAbortException("Error saving an asset " + "Asset.SaveAll :  ");
				}
			}
		} );

		try
		{
			block.execute();
		}
		catch(Exception e)
		{
			//handled with ret[0] != 0
		}


		return ret[0];

	}

	/**
	 * Calls SaveAll on the logic class of the given asset type.
	 */
	public static int callSaveAll(ICS ics, String assetType, IAsset[] assets, boolean aftermirrorpublish)
	{
		// look up asset type
		String sClass = null;

		try{

			AssetType at = Asset.LookupAssetType(ics, assetType);

			if(at != null )
			{
				// get logic for the corresponding type;
				sClass = at.Get("logic");

				Class c = Class.forName(sClass);

				Class [] api = { ICS.class, String.class, IAsset[].class, boolean.class };

				Method m = c.getMethod("SaveAll",api);

				int rval = ( (Integer) m.invoke(null, new Object[]{ics, assetType, assets, new Boolean( aftermirrorpublish) })).intValue();

				return rval;
			}
		}
		catch(ClassNotFoundException exception)
		{
			String sMessage = "Error: could not find class "+sClass+" in Asset.callSaveAll()" + " pagename:"+ics.GetVar("pagename");
			getLog().error(sMessage, exception);
			ErrorCode.Set(ics,-10001,sMessage);
		}
		catch(NoSuchMethodException exception)
		{
			String sMessage = "Error: could not find method SaveAll in Asset.callSaveAll()" + " pagename:"+ics.GetVar("pagename");
			getLog().error(sMessage, exception);
			ErrorCode.Set(ics,-10002,sMessage);
		}
		catch(java.lang.reflect.InvocationTargetException ex)
		{
			// The exception thrown inside SaveAll is logged, not the reflection wrapper.
			Throwable x = ex.getTargetException();
			String sMessage = "Error: error invoking method SaveAll in Asset.callSaveAll()" + " pagename:"+ics.GetVar("pagename");
			getLog().error(sMessage, x);
			ErrorCode.Set(ics,-10003,sMessage);
		}
		catch(Exception exception)
		{
			String sMessage = "Error: error invoking method SaveAll in Asset.callSaveAll()" + " pagename:"+ics.GetVar("pagename");
			getLog().error(sMessage, exception);
			ErrorCode.Set(ics,-10003,sMessage);
		}

		return ( ics.GetErrno() );

	}

	/**
	 * Same reflective dispatch as callSaveAll, but for SaveAllNoPubLock. On error it also records
	 * the exception through _setComplexError.
	 */
	public static int callSaveAllNoPubLock(ICS ics, String assetType, IAsset[] assets, boolean aftermirrorpublish)
	{
		int rval = 0;
		// look up asset type
		String sClass = null;
        try{

        	AssetType at = Asset.LookupAssetType(ics, assetType);

        	if(at != null )
        	{
        		// get logic for the corresponding type;
        		sClass = at.Get("logic");
        		Class c = Class.forName(sClass);
        		Class [] api = { ICS.class, String.class, IAsset[].class, boolean.class };
        		Method m = c.getMethod("SaveAllNoPubLock",api);
        		rval = ( (Integer) m.invoke(null, new Object[]{ics, assetType, assets, new Boolean( aftermirrorpublish) })).intValue();
        		return rval;
        	}
        }
        catch(ClassNotFoundException exception)
        {
        	String sMessage = "Error: could not find class "+sClass+" in Asset.callSaveAllNoPubLock()" + " pagename:"+ics.GetVar("pagename");
			getLog().error(sMessage, exception);

			ErrorCode.Set(ics,-10001,sMessage);
			_setComplexError(ics,exception);
        }
        catch(NoSuchMethodException exception)
        {
        	String sMessage = "Error: could not find method SaveAllNoPubLock in Asset.callSaveAllNoPubLock()" + " pagename:"+ics.GetVar("pagename");
			getLog().error(sMessage, exception);

			ErrorCode.Set(ics,-10002,sMessage);
			_setComplexError(ics,exception);
        }
        catch(java.lang.reflect.InvocationTargetException ex)
        {
			Throwable x = ex.getTargetException();
			String sMessage = "Error: error invoking method SaveAllNoPubLock in Asset.callSaveAllNoPubLock()" + " pagename:"+ics.GetVar("pagename");
			getLog().error(sMessage, x);
			ErrorCode.Set(ics,-10003,sMessage);
			_setComplexError(ics, ex);
		
        }
        catch(Exception exception)
        {
        	String sMessage = "Error: error invoking method SaveAllNoPubLock in Asset.callSaveAllNoPubLock()" + " pagename:"+ics.GetVar("pagename");
			getLog().error(sMessage, exception);
			ErrorCode.Set(ics,-10003,sMessage);
			_setComplexError(ics, exception);
		
        }

        return ( ics.GetErrno() );

    }


	/**
	 * Same reflective dispatch for SaveAllNoLocks, which takes the caller's accumulator as a fifth
	 * argument.
	 */
	public static int 	callSaveAllNoLocks(ICS ics, String assetType, IAsset[] assets, boolean aftermirrorpublish, IAssetDataAccumulator ada)
	{
		int rval = 0;
		// look up asset type
		String sClass = null;

		try{

			AssetType at = Asset.LookupAssetType(ics, assetType);

			if(at != null )
			{
				// get logic for the corresponding type;
				sClass = at.Get("logic");

				Class c = Class.forName(sClass);

				Class [] api = { ICS.class, String.class, IAsset[].class, boolean.class,        IAssetDataAccumulator.class};

				Method m = c.getMethod("SaveAllNoLocks",api);

				rval = ( (Integer) m.invoke(null, new Object[]{ics, assetType, assets, new Boolean( aftermirrorpublish), ada })).intValue();

				return rval;
			}
		}
		catch(ClassNotFoundException exception)
		{
			String sMessage = "Error: could not find class "+sClass+" in Asset.callSaveAllNoLocks()" + " pagename:"+ics.GetVar("pagename");
			getLog().error(sMessage, exception);
			ErrorCode.Set(ics,-10001,sMessage);
			_setComplexError(ics,exception);
		}
		catch(NoSuchMethodException exception)
		{
			String sMessage = "Error: could not find method SaveAllNoLocks in Asset.callSaveAllNoLocks()" + " pagename:"+ics.GetVar("pagename");
			getLog().error(sMessage, exception);
			ErrorCode.Set(ics,-10002,sMessage);
			_setComplexError(ics,exception);
		}
		catch(java.lang.reflect.InvocationTargetException ex)
		{
			Throwable x = ex.getTargetException();
			String sMessage = "Error: error invoking method SaveAllNoLocks in Asset.callSaveAllNoLocks()" + " pagename:"+ics.GetVar("pagename");
			getLog().error(sMessage, x);
			ErrorCode.Set(ics,-10003,sMessage);
			_setComplexError(ics, ex);
		
		}
		catch(Exception exception)
		{
			String sMessage = "Error: error invoking method SaveAllNoLocks in Asset.callSaveAllNoLocks()" + " pagename:"+ics.GetVar("pagename");
			getLog().error(sMessage, exception);
			ErrorCode.Set(ics,-10003,sMessage);
			_setComplexError(ics, exception);
		
		}

		return ( ics.GetErrno() );

	}



	/**
	 * Save a set of assets of the same type through the logic class
	 * of the asset type.
	 * @param ics The ICS object being used.
	 * @param assetType The assetType name.
	 * @param assets The assets to save.
	 * @return 0 on success.
     */
	public static int SaveAll(ICS ics, String assetType, IAsset[] assets)
	{
		// Defaults to a save that is not after a mirror publish.
		return Asset.callSaveAll(ics, assetType, assets, false);
	}

	public static int SaveAll(ICS ics, String assetType, IAsset[] assets, boolean bSaveAfterMirror)
	{
		//store all asset events that may need to be thrown
		//during this session in a map in the request scope
		HashMap bunchOfAssetEvents = new HashMap();
		// SaveAll_logic replaces this map with its own before it collects events.
		ics.SetObj("__ASSETEVENTSTOEXECUTE__",
					bunchOfAssetEvents);
        int result = 0; 
        try {

        	result = runTransCode ? Asset.SaveAll_trans(ics, assetType, assets , bSaveAfterMirror) : 
        		Asset.SaveAll_logic(ics, assetType, assets, bSaveAfterMirror) ;


        } //try
        catch (AssetException e) {

        	// The result is taken from errno, which the failed save set.
        	result = ics.GetErrno();
        	ErrorCode.Set(ics,result,e.getMessage());

        	Log _log = getLog();
        	_log.error("Error in Asset:SaveAll saving " + assetType + " assets ", e);
        } //catch
        return result;
        
	}

	private static int SaveAll_trans(final ICS ics, final String assetType, final IAsset[] assets, final boolean bSaveAfterMirror) throws AssetException {

		final int[] ret = new int[1];

		final TransactionBlock block = TransactionBlockFct.newTransactionBlock();
		block.add( new TransactionUnit() {

			public void execute() throws TransactionAbortException {

				ret[0] = SaveAll_logic(ics, assetType, assets, bSaveAfterMirror);

				if ( ret[0] != 0 )
				{



					// Joins errdetail1, errdetail2, … into the abort message, stopping at the
					// first missing or blank one.
					int i = 1;
					StringBuilder sb = new StringBuilder();
					while(true)
					{

						String err = ics.GetVar("errdetail" + i);

						if( Utilities.goodString(err))
						{
							sb.append(err + "\n");
							i++;
						}
						else
						{
							break;
						}

					}
					throw new TransactionAbortException(sb.toString());
				}
			}
		} );

		try {
			block.execute();
		}
		catch ( Exception e )
		{
			// Any failure of the block, including the abort above, reaches SaveAll as an
			// AssetException.
			throw new AssetException("Error saving an asset " + "Asset.SaveAll :  ", e);
		}

		return ret[0];
	}

	/**
	 * Batch save: edit check, id allocation and the type's SaveAllNoPubLock all run under the
	 * global "Asset" read lock. Events and cache handling follow after the lock is released. The
	 * request-scope event map is always cleared at the end.
	 */
	public static int SaveAll_logic(ICS ics, String assetType, IAsset[] assets, boolean bSaveAfterMirror)
	{
		//map of asset events to fire for this save, kept in the request scope
		HashMap bunchOfAssetEvents = new HashMap();
		ics.SetObj("__ASSETEVENTSTOEXECUTE__",
							bunchOfAssetEvents);

	    int result = 0;
		try
		{
			// acquire a read lock for the whole Asset source
			ILockManager lockManager = LockManagerFactory.make(ics);

		    lockManager.enterReadLock("Asset");

			try
			{
				// check security
				if ( !Asset.CanEdit(ics, assets) )
				{
					result = ics.GetErrno();
					throw new AssetException("Asset.SaveAll error " + ics.GetErrno() + ics.GetVar("errdetail1"));
				}

				// allocate ids for all assets that need them
				for ( int i=0; i<assets.length; i++)
				{
					if (assets[i].GetObjectId() == null) {
						result = assets[i].Allocate(ics);
						if ( result != 0 )
						{
							throw new AssetException("Asset.Save error "
							+ result
							+ " cannot allocate an id for asset. ");
						}
					}
				}

				result = Asset.callSaveAllNoPubLock(ics, assetType, assets, bSaveAfterMirror);


			}
			finally
			{
				lockManager.leaveReadLock("Asset");

			}

			//executed after the locks are released

			if ( result == 0  )
			{

			   //fire the collected events of other assets and clean up their cache entries
			   HashMap hmap = (HashMap)ics.GetObj("__ASSETEVENTSTOEXECUTE__");

			   // Assets in this batch get their own save events below, so their collected events
			   // are dropped here to avoid firing them twice.
			   for(IAsset asset:assets){
				      hmap.remove(new AssetIdImpl(asset.GetObjectType(), asset.GetObjectId().longValue()));
			   }

			   Iterator it = hmap.values().iterator();
			   while ( it.hasNext() )
			   {

				   AssetEvent ae = (AssetEvent)it.next();
				   Asset._fireAssetEvent(ics, ae);
				   // The remaining events belong to other assets touched by the save. Each is
				   // fired and its cache entry handled.
				   handleCachePostSave(ics, ae.getId());
			   }

			}

			for(IAsset asset:assets)
			{
          		// fire the asset save event
        		
        		boolean bNewAsset = false;

        		boolean bVoidedAsset = false;
            	String status = asset.Get("status");

            	// A status of "PL" marks the asset as new, and "VO" marks it as voided.
            	if ( "PL".equals( status ) )
            	{
            		bNewAsset = true;
            	}
    			else if ("VO".equals(status))
    			{
    				bVoidedAsset = true;
    			}

            	if ( result == 0  )
            	{
                	Asset._fireAssetSaveEvent(ics,
                							   asset,
                							   bNewAsset,
                							   bVoidedAsset);
                	if ( bVoidedAsset ) {
						// Voiding an asset also updates slot references and removes its active
						// list record.
						_handleSlots(ics, new AssetIdImpl(asset
								.GetObjectType(), asset.GetObjectId()));

                		// delete the active lists record of this
    					// asset
    					IActiveList al = ActiveListFactory.make(ics);
    					al.deleteAsset(assetType, asset.GetObjectId());
                	}
                	Asset.handleCachePostSave(ics, new AssetIdImpl(assetType,
									asset.GetObjectId()));
            	}
			}

		}
		catch (AssetException e)
		{
			// The first nonzero result is kept. Errno is used only when no result was set yet.
			result = 0==result ? ics.GetErrno() : result;
			ErrorCode.Set(ics, result, e.getMessage() );
			Log _log = getLog();
			_log.error("Error in Asset:SaveAll saving " + assetType + " assets ", e);

		}
		finally
		{
			// This clears the map so collected events cannot carry over into a later save in the
			// same request.
			ics.SetObj("__ASSETEVENTSTOEXECUTE__",null);
		}
		return result;
	}

	/**
	 * Perform Slots manager run on the asset being voided. 
	 * Slots manager fix up references to any slot.
	 * @param ics
	 * @param assetId
	 */
	private static void _handleSlots(ICS ics, AssetIdImpl assetId) {
		SlotsManager sm = new SlotsManager();
		IAssetTypeManager atm = AssetTypeManagerFactory.getATM(ics);
		try {
			sm.setupReferences(ics, atm, "Slots");
			sm.updateAsset(assetId, null);
		} catch (AssetException e) {
			// Slot errors are logged and ignored so that voiding the asset still completes.
			getLog().error("Error saving slot data, ignoring and proceeding with save", e);
		}
	}
	
	/**
	 * Takes write locks on every asset and the locks of their relations, then saves through the
	 * type's SaveAllNoLocks with a shared accumulator. No edit check is made here.
	 */
	public static int SaveAllNoPubLock(ICS ics, String assetType, IAsset[] assets, boolean bSaveAfterMirror)
	{

		int result = 0;

		try{

		ILockManager lockManager = LockManagerFactory.make(ics);

		LockTable lt = new LockTable();

		for ( int i=0; i<assets.length; i++)
		{
			// Ids are allocated first because GetLockName needs the object id.
			if (assets[i].GetObjectId() == null) {
				result = assets[i].Allocate(ics);
				if ( result != 0 )
				{
					throw new AssetException("Asset.SaveAllNoPubLock error "
					+ result
					+ " cannot allocate an id for asset. ");
				}
			}

			lt.addWriteLock(GetLockName(assetType, assets[i].GetObjectId()));

			assets[i].GetLockNamesOfRelations(lt);
		}


		String[] writelocks = lt.getWriteLocks();
		String[] readlocks = lt.getReadLocks();
		// Locks for the whole batch are entered together and released together in the finally.
		lockManager.enterLocks(readlocks,null, writelocks);

		try
		{

			IAssetDataAccumulator ada = AssetDataAccumulatorFactory.make(ics, bSaveAfterMirror);


			result = Asset.callSaveAllNoLocks(ics, assetType, assets, bSaveAfterMirror, ada);

			ada.updateAll();

		}
		finally
		{
			lockManager.leaveLocks(readlocks,null, writelocks);
		}

	}
		catch (AssetException e)
		{
			ErrorCode.Set(ics,result,e.getMessage());
			Log _log = getLog();
			_log.error("Error in Asset:SaveAll saving " + assetType + " assets ", e);
		}

		return result;

	}


	/**
	 * Every element must be an Asset, or the cast throws. The loop stops at the first negative
	 * result. A positive result does not stop it and is overwritten by the next asset's result.
	 */
	public static int SaveAllNoLocks(ICS ics, String assetType, IAsset[] assets, boolean bSaveAfterMirror, IAssetDataAccumulator ada)
	{
		int result = 0;

		int count = assets.length;

		 for (int i = 0; i<count;i++)
		 {

	   		Asset oAsset = (Asset) assets[i];

	   		result = oAsset.SaveNoLocks(ics, bSaveAfterMirror, ada);

			if ( result < 0 )
			{
				String thiserror = "error:" + ErrorCode.Get(ics) + " saving asset " + oAsset.GetObjectType() + " id:" + oAsset.GetObjectId();

				Log _log = getLog();
				_log.error(thiserror);

				break;
			}
		 }

		return result;
	}
	/**
	 * A function that is used to activate an asset onto its publication(s)
	 */
	@Override
	public int Share(ICS ics, String publist)
	{
		// The UPDATE event fires even when sharing returned an error. Event errors are only
		// logged.
		int result = ShareSubRoutine(ics, publist);
		try {
            _fireAssetSaveEvent(ics,
                    new AssetIdImpl(getAssetType(ics).getStorageName(), GetObjectId()
                            .longValue()), AssetEvent.OP_TYPE.UPDATE);
        } catch(AssetException e) {
            log_asset.error(e);
        }
        return result;
	}

	/**
	 * A function that is used to activate an asset onto its publication(s)
	 */
	public int ShareSubRoutine(ICS ics, String publist)
	{
        int result = 0;

        StringList pubs = null;


        // If any ";" is present, only ";" separates entries. For example, "1;2,3" gives "1" and
        // "2,3".
        if ( publist.indexOf(";") != -1 ) {
             pubs = new StringList(publist,";");
        } else {
             pubs = new StringList(publist,",");
        }

        pendingPubList.clear();

        for ( int i=0; i<pubs.length(); i++ ) {
        	String pubsElement = pubs.elementAt(i).trim();

			// An entry "0" discards the others and ends the list. For example, "5,0,7" leaves only
			// "0".
			if ( pubsElement.equals("0") ) {
				pendingPubList.clear();
				pendingPubList.put(pubsElement, pubsElement);
				break;
			}

            pendingPubList.put(pubsElement, pubsElement);
        }

        SetAssetPubLoaded(true);

		// This runs after the pending list is set and before the update that writes it.
		setPubidIfNone(ics);

		result = UpdateAssetPublication(ics);

		// Flushes cached queries on the type's storage table after the update.
		ics.FlushCatalog(getAssetType(ics).getStorageName());

		return result;
	}

	// load the list of pendingPubList consisting of pubids which asset is assign to
	@Override
	public void LoadAssetPub(ICS ics) {

		// For an asset with no id yet, the list and the loaded flag are left unchanged.
		if(GetObjectId() == null)
		{
			return;
		}
		pendingPubList.clear();

		try {
			String query = "Select pubid from AssetPublication where assetid=" + GetObjectId() + " and assettype=" + quoteSQLString(ics,GetObjectType());
			IList pubs = ics.SQL("AssetPublication",query,null,-1,true,new StringBuffer());
			if(pubs != null) { ics.RegisterList(pubs.getName(),null); }
			if(pubs!= null && pubs.hasData()) {
				// Rows are numbered from 1. The loop ends when moveToRow reports no further row.
				for (int i=0; pubs.moveToRow(3,i+1); i++) {
					String pubid = pubs.getValue("pubid");
					pendingPubList.put(pubid,pubid);
				}
			}
			// The list is marked loaded even when no rows were found.
			SetAssetPubLoaded(true);
		} catch(NoSuchFieldException ex) {
			getLog().error("Error loading AssetPublication entries ",ex);
		}
	}


	/**
	 * @see com.zalralix.xcelerate.interfaces.IAsset#SetAssetPubLoaded(boolean)
	 */
	@Override
	public void SetAssetPubLoaded(boolean loaded)
	{
		m_bAssetPubLoaded = loaded;
	}
	
	/**
	 * Lists the publications this asset belongs to. If the asset is shared
	 * with all sites, a one-row list for site 0 is returned instead.
	 * 
	 * @param ics	standard ICS
	 * @param assetid the id of the asset to query for
	 * 
	 * @return IList list of publications this asset belongs to
	 */
	public static IList Sites(ICS ics, String assettype, String assetid, String sListname, Long lPubId) {
		IList sites = null;
		
		// the id goes into the SQL text, so only a numeric id is accepted
		Long lAssetId = TextTo.aLong(assetid);
		if (lAssetId == null)
			return null;
		
		// check to see if the asset belongs to the 'all' site
		String anysitequery =
				"SELECT  * FROM AssetPublication where pubid=0 and assetid="+lAssetId.toString();
		
		IList anysite = ics.SQL("AssetPublication", anysitequery, null, -1, true,
				new StringBuffer());

		// A row with pubid 0 marks the asset as shared with all sites, so one synthetic row for
		// site 0 is registered under sListname instead of the real publication rows.
		if ((anysite != null) && anysite.hasData()) {
			TripleStringList rlist = new TripleStringList(1,"id","name","description");
			rlist.setRow(0,"0",XcelErrorCode.translate(ics, null, "dvin/UI/AssetMgt/AllSites"),
				XcelErrorCode.translate(ics, null, "dvin/UI/AssetMgt/AssetAccessibleInAllSites"));
			rlist.rename(sListname);
			ics.RegisterList(sListname, rlist);
			sites = rlist;
		}
		else {

			String query =
				"SELECT Publication.* FROM Publication,AssetPublication where "
				+ "AssetPublication.assetid=" + lAssetId.toString()
				+ " AND " + "AssetPublication" + ".assettype="+Asset.quoteSQLString(ics, assettype)
				+ " AND " + "AssetPublication" + ".pubid=" + "Publication" + ".id";
			// With lPubId given, the list is limited to that site plus site 0.
			if (lPubId != null)
				query += " AND (Publication.id=" + lPubId.toString() + " OR "
					+ "Publication" + ".id=0 )";
			sites = ics.SQL("AssetPublication", query, sListname, -1, true,
				new StringBuffer());
		}
		
		// clear it if it was initialized.
		if (anysite != null)
			ics.RegisterList(anysite.getName(), null);
		return sites;
	}

	@Override
	public void AddSite(ICS ics, String pubid) {
		if (m_bAssetPubLoaded == false) {
			String msg = "Asset:AddSite asset is not fully loaded, so asset sites cannot be changed. Use Asset.Load with editable flag to fully load asset.";
			getLog().error(msg);
			ErrorCode.Set(ics, XcelErrorCode.ASSET_NOT_FULLY_LOADED, msg);
		}
		// Null pubid fails here. Pubid "0" wipes every pending site, but a later AddSite with
		// another pubid still leaves "0" in the list.
		if(pubid.equals("0")) {
			// 0 means all sites, so all other sites are dropped
			pendingPubList.clear();
		}
		// Key and value are the same string, so adding a pubid twice leaves a single entry.
		pendingPubList.put(pubid, pubid);
	}

	@Override
	public void RemoveSite(ICS ics, String pubid) {
		if (m_bAssetPubLoaded == false) {
			String msg = "Asset:RemoveSite asset is not fully loaded, so asset sites cannot be changed. Use Asset.Load with editable flag to fully load asset.";
			getLog().error(msg);
			ErrorCode.Set(ics, XcelErrorCode.ASSET_NOT_FULLY_LOADED, msg);
		}
		pendingPubList.remove(pubid);
	}

	@Override
	public boolean isSharedAnySite(ICS ics) {
		setPubidIfNone(ics);
		Enumeration enoom = pendingPubList.keys();
		while(enoom.hasMoreElements()){
			String pubid = (String)enoom.nextElement();
			if(pubid.equals("0")) return true;
		}
		return false;
	}
	
	@Override
	public String[] getSiteNames(ICS ics){
		List<String> pubnames = new ArrayList<String>();
		try{
			setPubidIfNone(ics);
			Enumeration enoom = pendingPubList.keys();
			int i=0;
			while(enoom.hasMoreElements()){
				String pubid = (String)enoom.nextElement();
				// Site "0" stands for every publication; all names are listed and the scan stops,
				// keeping names already collected.
				if(pubid.equals("0")){
					// 0 means all sites: list every publication
					IList pubs = Publication.List(ics, new FTValList(),null);
					int numRows = pubs.numRows();
					for(int j=0;j<numRows;j++){
						pubnames.add(pubs.getValue("name"));
						pubs.moveToRow(1, 0);
					}
					break;
				}
				else {
					FTValList where = new FTValList();
					where.setValString("id", pubid);
					IList pubs = Publication.List(ics, where,null);
					// A pubid with no matching publication is left out rather than reported.
					if (pubs != null && pubs.hasData()) {
						pubnames.add(pubs.getValue("name"));
					}
					i++;
				}
			}
		}
		catch (NoSuchFieldException ex) {
			getLog().error(ex, ex);
		}
		return pubnames.toArray(new String[0]);
	}
	
	@Override
	public int AddToAssetPublication(ICS ics, String pubids){
		AbstractContent assetPub = null;
		String assetid = "assetid";
		int errVal = 0;
		
		AssetType type = this.getAssetType(ics);
		String typeName = type.getStorageName();
		if(pubids!=null){
			// pubids is a semicolon-separated list; one AssetPublication row with a fresh
			// generated id is saved per entry.
			StringList pubs = new StringList(pubids, ";");
			for(int i =0; i<pubs.length(); i++ ){
				assetPub = new AbstractContent("AssetPublication");
				assetPub.Set(assetid, GetObjectId().toString());
				assetPub.Set("assettype", typeName);
				
				String sPubid =pubs.elementAt(i);
				Long pubid = TextTo.aLong(sPubid);
				if(pubid != null){
					assetPub.Set("pubid", sPubid);
					assetPub.Set("id", ics.genID(true));
					errVal = assetPub.Save(ics);
					if(errVal != 0){
						String errmsg = "Asset.AddToAssetPublication: Error "+errVal+" attempting to add to publication '"+sPubid+"' for asset of type "
								+typeName+ " with id "+GetObjectId();
						errVal = XcelErrorCode.ASSETPUBLICATION_UPDATE_ERROR;
						ErrorCode.Set(ics, XcelErrorCode.ASSETPUBLICATION_UPDATE_ERROR, errmsg);
						getLog().error(errmsg);
					}
				}
				else {
					String errmsg = "Asset.AddToAssetPublication: Can not add to publication '"+sPubid+"' for asset of type "
							+typeName+ " with id "+GetObjectId();
					errVal = XcelErrorCode.MISSING_PUBLICATION;
					ErrorCode.Set(ics, XcelErrorCode.MISSING_PUBLICATION, errmsg);
					getLog().error(errmsg);
				}
			}
		}
		else {
			errVal = XcelErrorCode.MISSING_PUBLICATION;
			ErrorCode.Set(ics, errVal);
			getLog().error("Asset.AddToAssetPublication : No publication provided for asset of type "
					+typeName+ " with id "+GetObjectId());
		}
		return errVal;
	}

	@Override
	public int UpdateAssetPublication(ICS ics){
		int errVal = 0;

		// Nothing is written unless the publication list was loaded.
		if (m_bAssetPubLoaded) {
			// Work on a copy so that matching stored rows can be struck off without emptying
			// pendingPubList; whatever is left after the loop is exactly the set of new
			// publications.
			Hashtable requestedPubs = (Hashtable) pendingPubList.clone();
			
			FTValList inList = new FTValList();
			inList.setValString("assetid", GetObjectId().toString());
			inList.setValString("assettype", GetObjectType());
			AbstractContent obj = new AbstractContent("AssetPublication");
			// check all current publications list
			// if not in pending list, delete it
			IList list = obj.List(ics, inList, null, "AssetPublication");
			if (list != null) {
		
				do {
					String pubentry = null;
					try {
						pubentry = list.getValue("pubid");
					}
					catch (NoSuchFieldException e) {
						getLog().error(e, e);
					}
					
					boolean inRequestedList = ((requestedPubs.get(pubentry) != null) ? true : false);
					
					if(!inRequestedList) {
						// delete this 
						AbstractContent assetPubItem = new AbstractContent("AssetPublication");
						assetPubItem.Gather(ics, list, true);
						int error = assetPubItem.Delete(ics);
						if(error!=0) errVal =error;
					}
					else {
						// Already stored, so drop it from the copy; only unmatched entries are
						// inserted below.
						requestedPubs.remove(pubentry);
					}
				} while (list.moveToRow(1, 0));
				ics.RegisterList(list.getName(), null);
			}
			
			if(requestedPubs.size()>0) {  //those are the new entries;
				// Hashtable.contains tests values, not keys; it finds "0" here only because
				// AddSite stores each pubid as both key and value.
				if(!requestedPubs.contains("0")){
					Enumeration enoom = requestedPubs.keys();
					while(enoom.hasMoreElements()){
						String newpubid = (String)enoom.nextElement();
						errVal = AddToAssetPublication(ics,newpubid);
						// Stops at the first publication that fails to be added.
						if(errVal!=0) break;
					}
				}
				else {
					// When "0" is among the new entries, only the all-sites row is added and every
					// other new pubid is skipped.
					errVal = AddToAssetPublication(ics,"0");
				}
			
			}
			ics.SetErrno(errVal);
		}
		return errVal;
	}
	
	protected int RemoveFromAssetPublication(ICS ics){
		int result = 0;
		FTValList inList = new FTValList();
		inList.setValString("assetid", GetObjectId().toString());
		inList.setValString("assettype", GetObjectType());
		AbstractContent obj = new AbstractContent("AssetPublication");
		IList list = obj.List(ics, inList, null, "AssetPublication");
		if (list != null) {
	
			do {
				AbstractContent assetPubItem = new AbstractContent("AssetPublication");
				assetPubItem.Gather(ics, list, true);
				int error = assetPubItem.Delete(ics);
				// Every row is attempted; the last non-zero delete result is kept.
				if(error!=0) result =error;
			} while (list.moveToRow(1, 0));
			ics.RegisterList(list.getName(), null);
		}
		// The ics error code is cleared even when a delete failed; the failure is reported only
		// through the return value.
		ErrorCode.Clear(ics);
		return result;
		
	}
	
	
    /** 
     * Mirrors the asset as part of the mirror to publish subsystem, but primarily
     * mirrors all associations: child assets.
     * 
     * @param ics       standard request information
     * @param session   the current publishing session
     * @param mirrorQueue the queue the rows are sent to
     */
    @Override
    public void mirror(ICS ics, IPubSession session, MirrorQueue mirrorQueue) {
    	DimensionSupportManagerFactory dsmf = DimensionSupportManagerFactory.getInstance(ics);

    	// Select AssetPublication and dump
		mirrorQueue.sendRow(ics, "AssetPublication", "assetid", GetObjectId());
  		
  			// load the status field
  			Get("status");   						
    	// Loads the relation node first, so the subtree below can be sent.
    	LoadAllChildren(ics);
    	
    		// An asset with no relation node has no child rows to send.
    		if (m_oAbstractNode != null)
    			mirrorQueue.sendSubtree(ics, getRelationStorage(ics), m_oAbstractNode.GetNodeId());

    		AssetDimensionManager admgr = dsmf.getAssetDimensionManager(getAssetType(ics).getStorageName());
    		admgr.mirror(java.util.Collections.singletonList(getId()), session, mirrorQueue);
    		
    		DimParentManager dtm = dsmf.getDimGroupManager(getAssetType(ics).getStorageName());
    		dtm.mirror(java.util.Collections.singletonList(getId()), session, mirrorQueue);
    		
    		// Rating rows are mirrored only for ratable asset types.
    		if(RatableUtil.getInstance().isRatableAssetType(ics,  getAssetType(ics).getStorageName())){
    			AssetRatingManager arm = new AssetRatingManager(ics, getAssetType(ics).getStorageName());
    			arm.mirror(java.util.Collections.singletonList(getId()), session, mirrorQueue);
    		}
    }
    
    /** 
     * Mirrors the assets as part of the mirror to publish subsystem, but primarily
     * mirrors all associations: child assets.
     * 
     * @param ics       standard request information
     * @param session   the current publishing session
     * @param mirrorQueue the queue the rows are sent to
     */
    public static void mirrorAll(ICS ics, IPubSession session, MirrorQueue mirrorQueue, String sAssetType, String assetids, char delim) {
  		IAsset[] assets = callLoadAll(ics, sAssetType, assetids, delim, null, IAsset.LOAD_READONLY);
  		if(assets == null)
  			return;
  		
  		// Assets that fail to load come back as null and are skipped.
  		for(IAsset asset: assets)
  			if(asset != null)
  				asset.mirror(ics, session, mirrorQueue);
  	}
    
    /** 
     * Entry point for when a mirror begins; does nothing.
     * 
     * @param ics 		standard request information
     * @param assetType	the asset that is about to be mirrored
     * @param session	the current publishing session
     * 
     * @return true... it always good to start mirror action
     */
	public static boolean mirrorBegin(ICS ics, AssetType assetType, IPubSession session) {
		return true;	// By default
	}

    /** 
     * Entry point for when a mirror ends; does nothing.
     * 
     * @param ics 		standard request information
     * @param assetType	the asset that was mirrored
     * @param session	the current publishing session
     * @param queue 	the populated mirror queue
     * 
     * @return true... it always good to end mirror action
     */
	public static boolean mirrorEnd(ICS ics, AssetType assetType, IPubSession session, MirrorQueue queue) {
		return true;
	}

    /** 
     * Entry point for when a mirror aborts; does nothing.
     * 
     * @param ics 		standard request information
     * @param assetType	the asset that was being mirrored
     * @param session	the current publishing session
     * @param queue 	the populated mirror queue
     * 
     * @return true... it always good to abort mirror action
     */
	public static boolean mirrorAbort(ICS ics, AssetType assetType, IPubSession session, MirrorQueue queue) {
		return true;
	}
	
	/**
	 * Query the child property of the asset type. 
	 *  
	 */
	@Override
	public boolean CanBeAssetChild(ICS ics){
		AssetType at = getAssetType(ics);
		// True only when the type's CANBECHILD value equals CANBECHILDTRUE.
		if(at.Get(AssetType.CANBECHILD).equals(AssetType.CANBECHILDTRUE)){
			return true;
		}
		else return false;
	}
	/**
	* Adds a child asset to this asset's associations.
	*
	* @param ics standard ICS handler
	* @param oIChildObject the child object
	* @param sAssociationName the association name to identify parent associations
	* @param iRank rank of the relation in the parent
	* @return 0 for success else error code
	*/
	@Override
	public int addChild(ICS ics, IAsset oIChildObject, String sAssociationName,
			Integer iRank) {
		return addChild(ics, oIChildObject.GetObjectType(), oIChildObject.GetObjectId(), sAssociationName, iRank);
	}

	/**
	 * Adds a child asset to this asset's associations.
	 * 
	 * @param ics
	 *            standard ICS handler
	 * @param objType
	 *            the asset type
	 * @param objId
	 *            the child Id
	 * @param sAssociationName
	 *            the association name to identify parent associations
	 * @param iRank rank of the relation in the parent
	 * @return 0 for success else error code (-12017 if the asset would be its own child)
	 */
	@Override
	public int addChild(ICS ics, String objType, Long objId, String sAssociationName,
			Integer iRank) {
		// Clears a leftover -500 errno so it is not taken as a failure of this call.
		if (ics.GetErrno() == -500){
			ics.ClearErrno();
		}
		if (m_bChildrenLoaded == false) {
			String msg = "Asset:addChild asset is not fully loaded, so asset references cannot be changed. Use Asset.Load with editable flag to fully load asset.";
			getLog().error(msg);
			ErrorCode.Set(ics, XcelErrorCode.ASSET_NOT_FULLY_LOADED, msg);
			return XcelErrorCode.ASSET_NOT_FULLY_LOADED;
		}
		
		AbstractNode node = null;

		// an asset cannot be its own child
		if (objId.equals(GetObjectId()) && objType.equals(GetObjectType())) {
			ErrorCode.Set(ics, XcelErrorCode.ILLEGAL_ASSET_RELATION);
			return XcelErrorCode.ILLEGAL_ASSET_RELATION;
		}

		LoadRelationNode(ics);

		// A missing rank defaults to 1.
		int rank = (iRank == null) ? 1 : iRank.intValue();

		// The parent is left null when the asset has no relation node yet; this only stages the
		// child, and childSave writes it.
		node = new AbstractNode(getRelationStorage(ics), (m_oAbstractNode != null) ? m_oAbstractNode.GetNodeId() : null, objType,
				objId, null, Integer.valueOf(rank), sAssociationName);

		// Staged only; nothing is written until childSave runs.
		m_AssetAssociations.addAsset(node);
		return 0;
	}

	/**
	 * Removes child associations, selected by association name ("-" for
	 * unnamed), asset type and child id; a null argument matches all.
	 *
	 * @param ics standard ICS information
	 * @return 0 if everything is fine, else an error
	 */
	@Override
	public int removeChild(ICS ics, Long lChildId, String sAssetType, Integer iObjVersion, String sNodeCode) {
		if (m_bChildrenLoaded == false) {
			String msg = "Asset:RemoveMembers asset is not fully loaded, so asset references cannot be changed. Use Asset.Load with editable flag to fully load asset.";
			getLog().error(msg);
			ErrorCode.Set(ics, XcelErrorCode.ASSET_NOT_FULLY_LOADED, msg);
			return XcelErrorCode.ASSET_NOT_FULLY_LOADED;
		}

		// nothing to delete without a relation node
		LoadRelationNode(ics);
		// Without a relation node there is nothing to remove, and 0 is still returned.
		if (m_oAbstractNode != null) {
			if (sNodeCode != null) {
				// "-" selects the unnamed association, stored under the name
				// "Association-unnamed".
				if (sNodeCode.equals("-")) { // unamed association
					if (lChildId != null) // remove one id
						m_AssetAssociations.deleteAssociation("Association-unnamed", lChildId.toString());
					else if (sAssetType != null) // remove all from type
						m_AssetAssociations.deleteAssociationWithCodeType("Association-unnamed", sAssetType);
					else // remove all
						m_AssetAssociations.deleteAll("Association-unnamed");
				}
				else {
					if (lChildId != null) // remove one id
						m_AssetAssociations.deleteAssociation(sNodeCode, lChildId.toString());
					else if (sAssetType != null) // remove all from type
						m_AssetAssociations.deleteAssociationWithCodeType(sNodeCode, sAssetType);
					else // remove all
						m_AssetAssociations.deleteAll(sNodeCode);
				}
			}
			else { // all named associations
				if (sAssetType != null) {
					if (lChildId != null) // remove one id
						m_AssetAssociations.deleteAssociationWithTypeChildId(sAssetType, lChildId.toString());
					else // remove all from type
						m_AssetAssociations.deleteAssociationWithType(sAssetType);
				}
				else {
					if (lChildId != null) // remove all of this ID
						m_AssetAssociations.deleteAssociationWithChildId(lChildId.toString());
					else // remove all
						m_AssetAssociations.deleteAll();
				}
			}
		}			
		return 0;
	}

	/**
	 * Clears out the associations with the given name ("-" for unnamed).
	 *
	 * @param ics standard ICS information
	 * @return 0 if everything is fine, else an error
	 */
	@Override
	public int clearChildren(ICS ics, String sNodeCode) {
		if (m_bChildrenLoaded == false) {
			String msg = "Asset:RemoveMembers asset is not fully loaded, so asset references cannot be changed. Use Asset.Load with editable flag to fully load asset.";
			getLog().error(msg);
			ErrorCode.Set(ics, XcelErrorCode.ASSET_NOT_FULLY_LOADED, msg);
			return XcelErrorCode.ASSET_NOT_FULLY_LOADED;
		}
		int retval = 0;
		// A null association name changes nothing and returns -10010.
		if (null != sNodeCode) {
			if (sNodeCode.equals("-")) // unamed association
				m_AssetAssociations.deleteAll("Association-unnamed");
			else
				m_AssetAssociations.deleteAll(sNodeCode);
		}
		else
			retval = -10010;

		return retval;
	}

	/**
	 * Looks for variables in the CS form, named
	 * <prefix>:<association>:assettype (required) and
	 * <prefix>:<association>:id (optional, the Id of a child).
	 * For each association, a child given with an id is added to the
	 * pending associations; an existing association given without an
	 * id is marked for deletion.
	 *
	 * @param ics the CAS request handler
	 * @param sPrefix the current prefix
	 * @param sAssociationList a semicolon-delimited list of association names
	 *
	 */
	@Override
	public void childGather(ICS ics, String sPrefix, String sAssociationList) {

		int errorCode = 0;

		LoadRelationNode(ics);

		if (sAssociationList != null) {

			for (Enumeration enumeration = new StringTokenizer(sAssociationList, ";");
				(enumeration.hasMoreElements() && (errorCode == 0));
				) {

				boolean bDeleteChild = false; // Determines whether to assume a delete, or an insert

				String sAName = (String) enumeration.nextElement();
				String sFullName = sPrefix + ":" + sAName;
				String sChildId = sFullName + ":" + "id";
				String sChildAssetType = sFullName + ":" + "assettype";
				String sChildAssetTypeVal = ics.GetVar(sChildAssetType); //First, get assettype, id is optional
				Long lChildId = null;

				// A missing assettype ends the whole gather; associations already staged from
				// earlier names stay staged.
				if (sChildAssetTypeVal == null) {
					errorCode = -10004;
					getLog().error("ASSET.CHILDGATHER: child assettype missing");
					return;
				}

				String sChildIdVal = ics.GetVar(sChildId);
				lChildId = TextTo.aLong(sChildIdVal);

				if (lChildId != null) {
					// an asset cannot be its own child
					if ((lChildId.equals(GetObjectId()))
						&& sChildAssetTypeVal.equals(GetObjectType())) {
						errorCode = XcelErrorCode.ILLEGAL_ASSET_RELATION;
						getLog().error("ASSET.CHILDGATHER: cannot make asset a child of itself");
						return;
					}
				}

				if (errorCode == 0) {
					AbstractNode relation = null;
					if (m_oAbstractNode != null) {
						IList childlist = m_oAbstractNode.Children(ics, sChildAssetTypeVal, null, null, sAName, null);
						if (childlist != null) {
							relation = new AbstractNode(getRelationStorage(ics));
							relation.Gather(ics, childlist, true);
							if (lChildId != null) {
								IAsset iChild = (IAsset)Load(ics, lChildId, null, false, sChildAssetTypeVal);
								if (iChild != null) {
									// The old child's entry goes first, so the relation pointed at the new child replaces it.
									AddToDeleteChildList(relation);
									relation.SetObject(iChild);
								}
								else
									errorCode = ErrorCode.Get(ics);

							}
							else
								bDeleteChild = true;

							// Keep the error code from the child load across RegisterList and
							// restore it afterwards, so unregistering the list does not hide it.
							int err = ErrorCode.Get(ics);
							ics.RegisterList(childlist.getName(), null);
							ErrorCode.Set(ics, err);
						}
						else if (ErrorCode.Get(ics) == -111){
							ErrorCode.Clear(ics);
						}
					}

					// No existing association matched, so a new one is staged with no parent and
					// no rank.
					if ((relation == null) && (lChildId != null))
						relation =
							new AbstractNode(
								getRelationStorage(ics),
								null,
								sChildAssetTypeVal,
								lChildId,
								null,
								null,
								sAName);

					if (relation != null) {
						if (bDeleteChild)
							AddToDeleteChildList(relation);
						else
							AddToPendingChildList(relation);
					}
				}
			}
		}
	}

	@Override
	public IAssetAssociation[] GetAssetAssociations() {
		// List of associations to be added to asset (association may already exist)
		return m_AssetAssociations.getAdds();
	}
	
    /**
     * Deletes the stored relations that are not among the associations
     * to be added, then saves the remaining new associations.
     * Returns 0 or an error code.
     */
	public int childSave(ICS ics, boolean bSaveAfterMirrorPublish) {
		int errorCode = 0;

		// Without loaded children or an object id nothing is saved, and this still reports
		// success.
		if (m_bChildrenLoaded == false || GetObjectId() == null) {
			return errorCode;
		}
		IAssetAssociation[] assocs = m_AssetAssociations.getAdds();// Association to be added (Removed associations were done by Asset.RemoveChild)
		
		// With nothing to add and no relation node there is nothing stored to compare against, so
		// the save is skipped unless saving after a mirror publish.
		if (bSaveAfterMirrorPublish == false && assocs.length == 0 && m_oAbstractNode == null)
			return 0;
		
		IList relations;
		
		relations = Children(ics, null, null, null, null, null); // Get all the associations
		if (ErrorCode.Get(ics) == -111) {
			ErrorCode.Clear(ics);
		}
		
		if (relations != null && relations.hasData()) {
			for (int j = 0; relations.moveToRow(3, j + 1); j++) {
				IAbstractNode node = (IAbstractNode) AbstractNode.Load(ics, relations, "AssetRelationTree");
				boolean deleteit = true;
				for(int i = 0; i < assocs.length; i++){//Find out if association is in the list of the ones to be saved
					AssetAssociation existing = new AssetAssociation(node); 
					if(assocs[i] != null && (existing).equals(assocs[i])){ // Found it
						// Check to make sure the asset is still there and not void.
						FTValList where = new FTValList();
						where.setValString("id", assocs[i].getChildId().toString());
						IList relation = List(ics, where,null, assocs[i].getChildType(), null, true);
						if ((bSaveAfterMirrorPublish || (relation != null && relation.hasData()))) { // connected asset exists.
							deleteit = false;// do not delete
						}
						else {
							getLog().error("Asset.Save relation with asset type, " + assocs[i].getChildType() + " and id, " + assocs[i].getChildId()
								+ " can not be found or is marked void. Relation is not saved.");
						}
							
						// Null out matched entries so the insert loop below saves only
						// associations that are not stored yet.
						assocs[i] = null;
						break;
					}
				}
				// A stored relation is removed when it is not among the adds, or when its child
				// asset could not be found; bSaveAfterMirrorPublish skips that lookup.
				if (deleteit) {
					node.Delete(ics);
				}
			}
		}
		
		if ((assocs.length > 0) && (errorCode == 0)) {
			// The parent relation node is created only once there is something to attach to it.
			if (m_oAbstractNode == null) {
				m_oAbstractNode =
					new AbstractNode(
						getRelationStorage(ics),
						null,
						GetObjectType(),
						GetObjectId(),
						null,
						null,
						null);
				errorCode = m_oAbstractNode.Save(ics);
				m_bMayHaveAbstractNode = true;
			}
			if (errorCode == 0) {
				for(int i = 0; i < assocs.length; i++){
					if(assocs[i] != null){
						FTValList where = new FTValList();
						where.setValString("id", assocs[i].getChildId().toString());
						IList relation = null;
						// built-in types ("@@" prefix) are not looked up
						if (!assocs[i].getChildType().startsWith("@@")) {
							relation = List(ics, where, null, assocs[i].getChildType(), null, true);
						}
						if (!(assocs[i].getChildType().startsWith("@@")) && !bSaveAfterMirrorPublish
							&& (relation == null || (relation != null && !relation.hasData()))) {
							getLog().warn("Asset.Save relation with asset type, " 
								+ assocs[i].getChildType() + " and id, " 
								+ assocs[i].getChildId()
								+ " can not be found or is marked void. Relation is not saved.");
						}
						else {
							IAbstractNode childNode =
								new AbstractNode(getRelationStorage(ics),
								null, assocs[i].getChildType(), assocs[i].getChildId(), null, Integer.valueOf(assocs[i].getRank()), 
									assocs[i].getCode());// Create a new one
							childNode.SetParent(m_oAbstractNode);
							int result = childNode.Save(ics);
							// Keeps going after a failed save; the returned code is the last
							// failure.
							if (result != 0)
								errorCode = result;
						} 
					}
	
				}
			}
		}	
		return errorCode;
	}

	protected void AddToPendingChildList(AbstractNode newChild) {
		m_AssetAssociations.addAsset(newChild);
	}

	protected void AddToDeleteChildList(AbstractNode newChild) {
		m_AssetAssociations.deleteAssociation(newChild);
	}

	@Override
	public IList Children(
		ICS ics,
		String sObjectType, // null:  Any link,  otherwise restricts the type of relationship
		Long lObjectId, // null:  Any child, otherwise restricts a particular child
		Integer iObjectVersion,
		String sNodeCode,
		String sOrder) {

		LoadRelationNode(ics);

		if (m_oAbstractNode != null)
			return m_oAbstractNode.Children(
				ics,
				sObjectType,
				lObjectId,
				iObjectVersion,
				sNodeCode,
				sOrder);
		
		// -111 with a null list means the asset has no relation node; callers such as childSave
		// and childGather clear this code.
		ErrorCode.Set(ics, -111);
		return null;
	}

	public static IList Children(ICS ics, String assettype, String assetid, String childobjecttype,
			String childobjectid, String childversion, String sNodeCode, String order, int deptype) {
		TrackList(ics, assettype, assetid, deptype);
		IList objectlist = AbstractNode.Lookup(ics, getRelationStorage(ics), assettype, TextTo.aLong(assetid), null);
		Long lNodeId = null;
		if (objectlist != null && objectlist.hasData()) {
			try {
				do {
					String parentid = objectlist.getValue("nparentid");
					if (parentid.equals("0")) {
						String sNodeid = objectlist.getValue("nid");
						lNodeId = TextTo.aLong(sNodeid);
						break;
					}
				} while (objectlist.moveToRow(1, 0));
			} catch (NoSuchFieldException ex) {
				getLog().error("Asset.Children " + ex, ex);
			}
		}
		if (lNodeId != null) {
			String sMessage;
			Long lObjectId = null;
			if (childobjectid != null) {
				try {
					lObjectId = Long.valueOf(childobjectid);
				} catch (NumberFormatException longFormatEx) {
					try {
						lObjectId = Double.valueOf(childobjectid).longValue();
					} catch (NumberFormatException doubleFormatEx) {
						sMessage = "Error: Asset.Children invalid object identifier " + childobjectid + ".";
						getLog().error(sMessage, doubleFormatEx);
						ErrorCode.Set(ics, -10006, sMessage);
						return null;
					}
				}
			}
			FTValList aValue = null;
			if (sNodeCode != null) {
				aValue = new FTValList();
				aValue.setValString("ncode", sNodeCode);
			}
			return TreeCatalog.GetChildren(ics, getRelationStorage(ics), lNodeId, childobjecttype, lObjectId, null, aValue,
					childobjecttype != null, order);
		}
		return null;
	}

	public static IList ChildTypes(ICS ics, String assettype, String assetid, String sListname) {
		Long lAssetId = null;
		if (assetid != null) {
			try {
				lAssetId = Long.valueOf(assetid.trim());
			} catch (NumberFormatException longFormatEx) {
				try {
					lAssetId = Double.valueOf(assetid).longValue();
				} catch (NumberFormatException doubleFormatEx) {
					lAssetId = null;
				}
			}
		}
		if (lAssetId == null) {
			String sMessage = "Error: Asset.ChildTypes invalid object identifier " + assetid + ".";
			getLog().error(sMessage);
			ErrorCode.Set(ics, -10006, sMessage);
			return null;
		}
		String query = "SELECT DISTINCT otype FROM " + getRelationStorage(ics) + " "
				+ "where nparentid IN (SELECT nid FROM " + getRelationStorage(ics) + " " + "WHERE oid=" + lAssetId
				+ ")";

		return ics.SQL(getRelationStorage(ics), query, sListname, -1, true, new StringBuffer());
	}

	public String GetNodeCode() {
		if (m_oAbstractNode != null) return m_oAbstractNode.GetNodeCode(); else return null;
	}

	public Long GetNodeId() {
		if (m_oAbstractNode != null) return m_oAbstractNode.GetNodeId(); else return null;
	}

	public Integer GetNodeRank() {
		if (m_oAbstractNode != null) return m_oAbstractNode.GetNodeRank(); else return null;
	}

	public int Read(ICS ics, Long lNodeId) {
		LoadRelationNode(ics);
		if (m_oAbstractNode != null) {
			m_oAbstractNode.Read(ics, lNodeId);
		}
		ErrorCode.Set(ics, -108);
		return -108;
	}

	public void SetNodeCode(String sNodeCode) {
		if (m_oAbstractNode != null) m_oAbstractNode.SetNodeCode(sNodeCode);
	}

	public void SetNodeRank(Integer iNodeRank) {
		if (m_oAbstractNode != null) m_oAbstractNode.SetNodeRank(iNodeRank);
	}

	public void SetObject(IAbstractObject oAbstractObject) {
		if (m_oAbstractNode != null) m_oAbstractNode.SetObject(oAbstractObject);
	}

	public void SetParent(IAbstractNode oAbstractNode) {
		if (m_oAbstractNode != null) m_oAbstractNode.SetParent(oAbstractNode);
	}

	public String GetSiteNodeId(ICS ics) {
		return null;
	}

	public String GetExportPath(ICS ics, IAsset parentPage) {
		return GetExportPath(ics, parentPage, null);
	}

	public String GetExportPath(ICS ics, IAsset parentPage, Long targetid) {
		String result = null;
		try {
			String path = null;
			if (targetid != null) {
				IAssetExportTargetManager we = AssetExportTargetManagerFactory.make(ics);
				IAssetExportTarget exportdata = we.load(targetid, getAssetType(ics).getStorageName(), GetObjectId());
				path = exportdata.getPath();
			}
			if (path == null || path.equals("")) path = Get("path");
			if (path == null || path.equals("")) {
				if (parentPage == null)
					return null;
				else
					return parentPage.GetExportPath(ics, null);
			}
			path = path.replace('\\', '/');
			if (path.startsWith("/"))
				result = path;
			else
				result = '/' + path;
			if (result.endsWith("/") && !result.equals("/")) result = result.substring(0, result.length() - 1);
		} catch (Exception e) {
			if (!(e instanceof AssetException)) ics.SetErrno(-100);
			getLog().error(e, e);
		}
		return result;
	}

	public String GetFileName(ICS ics) {
		return GetFileName(ics, null, null);
	}

	public String GetFileName(ICS ics, IPubSession notUsed, Long targetid) {
		String fileName = null;
		String baseName = "";
		String suffix = "";
		try {
			if (targetid != null) {
				IAssetExportTargetManager we = AssetExportTargetManagerFactory.make(ics);
				IAssetExportTarget exportdata = we.load(targetid, getAssetType(ics).getStorageName(), GetObjectId());
				fileName = exportdata.getFileName();
			}
			if (fileName == null || fileName.equals("")) {
				fileName = Get("filename");
			}
			String assetId = GetObjectId().toString();
			if (fileName == null || fileName.equals("")) {
				fileName = assetId;
			}
			if (fileName.charAt(0) == '.') {
				baseName = assetId;
				suffix = fileName.substring(1, fileName.length());
			} else {
				int lastIndex = 0;
				int bestIndex = -1;
				while (lastIndex != -1) {
					lastIndex = fileName.indexOf(".", lastIndex + 1);
					if (lastIndex != -1)  bestIndex = lastIndex;
				}
				if (bestIndex != -1) {
					if (bestIndex == 1) {
						baseName = assetId;
					} else {
						baseName = fileName.substring(0, bestIndex);
					}
					suffix = fileName.substring(bestIndex + 1, fileName.length());
				} else {
					baseName = fileName;
					if (targetid != null) {
						IPubTargetManager tgtmgr = PubTargetManagerFactory.make(ics);
						IPubTarget pubtgt = tgtmgr.loadID(targetid.toString());
						if (pubtgt != null) {
							String factors = pubtgt.getFactors();
							if (factors != null) {
								FTValList args = Utilities.getParams(factors);
								suffix = args.getValString("SUFFIX");
							}
						}
					}
					if (suffix == null || suffix.equals("")) suffix = "html";
				}
			}
			ics.ClearErrno();
		} catch (Exception e) {
			if (!(e instanceof AssetException)) ics.SetErrno(-100);
			getLog().error(e, e);
		}
		return baseName + "." + suffix;
	}
	
	public boolean ReferencedBy(ICS ics, String listname, String embeddedRefList) {
		FTValList assetList = new FTValList();
		// check asset_relation tree for entries that are parents of this one
		// this will safely return no records if the asset doesn't exist in the relation table
		if (CanBeAssetChild(ics)) {
			String assetrelationtree = getRelationStorage(ics);
			String nidquery = 	"SELECT t0.oid,t0.otype "
					+ "FROM "
					+ assetrelationtree +" t0,"
					+ assetrelationtree +" t1 "
					+ "WHERE t0.nid=t1.nparentid AND t1.oid="+ GetObjectId()
					+ " AND t1.nparentid!=0";
			IList nidList = ics.SQL(assetrelationtree, nidquery, "temporary", -1, true, new StringBuffer());
			if (nidList != null && nidList.hasData()) {
				try {
					do {
						assetList.setValString(nidList.getValue("oid"), nidList.getValue("otype"));
					} while (nidList.moveToRow(1, 0));
				} catch (NoSuchFieldException e) {
						String msg = "Invalid "+getRelationStorage(ics)+" missing field";
						ErrorCode.Set(ics, XcelErrorCode.MISSING_FIELD, msg);
						getLog().error(msg, e);
				}
			}
			if (nidList != null) ics.RegisterList(nidList.getName(), null);
		}
		
		DimensionSupportManagerFactory dsmf = DimensionSupportManagerFactory.getInstance(ics);
		DimensionableAssetManager dam = dsmf.getDimensionableAssetManager();
		for (DimensionableAssetInstance.DimensionParentRelationship parent : m_DimParentValues.getDimParents()) {
			if (parent.getParent().equals(getId())) {
				for (AssetId relative : dam.getRelatives(getId(), null)) {
					assetList.setValString(Long.toString(relative.getId()), relative.getType());
				}
			}
		}
	
		
		NotifyAssetTypesGetReferring(ics, assetList);
		DoubleStringList referers = new DoubleStringList(assetList.count(), "oid", "otype");

		Enumeration enumAssets = assetList.keys();
		int i = 0;
		while (enumAssets.hasMoreElements()) {
			String key = (String) enumAssets.nextElement();
			String type = assetList.getValString(key);
			referers.setRow(i, key, type);
			i++;
		}
		ics.RegisterList(listname, referers);
	
		if (embeddedRefList != null) {
			// now get the assets that reference this one through embedded references
			try {
				IEmbeddedReferenceTable ert = EmbeddedReferenceTableFactory.make(ics);
				IList embeddedList = ert.getReferencedBy(GetObjectType(), GetObjectId().toString());
				ics.RegisterList(embeddedRefList, embeddedList);
			} catch (AssetException ex) {
				getLog().error("Asset.ReferencedBy exception getting embedded asset references"+ ex);
			}
		}
		return referers.hasData();
	}
	
	  public static void notifyOfGetReferring(ICS ics, String assettype, Long assetid, String notifiedAssetType, FTValList referringAssets)
	  {

		if (assettype.equals("Dimension")) {
			DimensionSupportManagerFactory dsmf = DimensionSupportManagerFactory.getInstance(ics);
	    	AssetDimensionManager adm = dsmf.getAssetDimensionManager(notifiedAssetType);
	    	  java.util.Collection<AssetId> references = adm.getAssetsReferringToDimension(new AssetIdImpl("Dimension", assetid));
	    	for (Iterator<AssetId> iter = references.iterator(); iter.hasNext();){
	    		AssetId value = iter.next();
	    		referringAssets.setValString(new Long(value.getId()).toString(), value.getType());
	    	}
	      }
	  }
	  
	protected void NotifyAssetTypesGetReferring(ICS ics, FTValList assetlist) {
		String sTypeName = GetObjectType();
		Long lId = GetObjectId();
		
		FTValList emptyList= new FTValList();	
		IList assetTypeList = AssetType.List(ics, emptyList, null);
		if (assetTypeList != null) {
			do {
				AssetType at = new AssetType(ics, assetTypeList);
				Class implementor = at.getAssetClass();
				Class[] api = {ICS.class, String.class, Long.class, String.class, FTValList.class};
				Method m = null;
				try {
					m = implementor.getDeclaredMethod("notifyOfGetReferring", api);
					Object[] args = {ics, sTypeName, lId, at.getStorageName(), assetlist};
					m.invoke(null, args);
				} catch (Exception ex) {
					// assuming NoSuchMethodException or similar
				}
			} while (assetTypeList.moveToRow(1,0));
			ics.RegisterList(assetTypeList.getName(), null);
			ErrorCode.Clear(ics);
		}
	}
	
	public static IList GetReferencesToTypes(ICS ics, String assettypes, String excludelist) {
		try {
			if (assettypes != null && assettypes.length() > 0) {
				StringList types = new StringList(assettypes, ",");
				
				Hashtable assets = new Hashtable();
				String assetsqry = "Select id from ";
				for (int i=0; i<types.length(); i++) {
					String assettype = types.elementAt(i);
					IList list = ics.SQL(assettype, assetsqry + assettype, null, -1, true, new StringBuffer());
					if (list != null){
						for (int j = 0; list.moveToRow(3, j+1); j++) {
							assets.put(list.getValue("id"), assettype);
						}
						ics.RegisterList(list.getName(), null);
					}
				}
				StringBuffer assettypeqry = new StringBuffer("Select * from AssetType");
				if (excludelist != null && excludelist.length() > 0) {
					StringList excludetypes = new StringList(excludelist, ",");
					assettypeqry.append(" where assettype not in (");
					for (int i=0; i < excludetypes.length(); i++) {
						assettypeqry.append(quoteSQLString(ics, excludetypes.elementAt(i)));
						if (i + 1 < excludetypes.length()) assettypeqry.append(",");
					}
					assettypeqry.append(")");
				}
				IList assettypelist = ics.SQL("AssetType", assettypeqry.toString(), null, -1, true, new StringBuffer());
				FTValList assetList = new FTValList();
				if (assettypelist != null && assettypelist.hasData()) {
					int retval = NotifyGetReferringToAssets(ics, assettypelist, assets, assetList);
					if (retval != 0) ErrorCode.Set(ics, retval);
				}
				if (assettypelist != null) ics.RegisterList(assettypelist.getName(), null);
				DoubleStringList referers = new DoubleStringList(assetList.count(), "assetid", "assettype");
				Enumeration enumAssets = assetList.keys();
				int i = 0;
				while (enumAssets.hasMoreElements()) {
					String key = (String) enumAssets.nextElement();
					String type = assetList.getValString(key);
					referers.setRow(i, key, type);
					i++;
				}
				return referers;
			}
		} catch (NoSuchFieldException ex) {getLog().error(ex, ex);}
		return null;
	}

	public static int getAssetsReferringToAssets(ICS ics, String assettype, Hashtable assets, FTValList referringAssets) {
		int retval = 0;
		if (assets != null && assets.size() > 0) {
			Enumeration assetKeys = assets.keys();
			int count = 0;
			StringBuffer sb = new StringBuffer();
			while (assetKeys.hasMoreElements() && retval == 0) {
				if (count == MAX_QUERY) {
					retval = Asset.getReferringFromAssetRelation(ics, sb.toString(), referringAssets);
					count = 0;
					sb = new StringBuffer();
				}
				if (count > 0) sb.append(",");
				sb.append((String) assetKeys.nextElement());
				count++;
			}
			if (count > 0 && retval == 0) retval = Asset.getReferringFromAssetRelation(ics, sb.toString(), referringAssets);
			if (useDimension(ics, assettype)){
				DimensionSupportManagerFactory dsmf = DimensionSupportManagerFactory.getInstance(ics);
				DimensionableAssetManager dam = dsmf.getDimensionableAssetManager();
				assetKeys = assets.keys();
				while (assetKeys.hasMoreElements()) {
					AssetId id = new AssetIdImpl(assettype, Long.valueOf((String) assetKeys.nextElement()));
					for (DimensionableAssetInstance.DimensionParentRelationship parent : dam.getParents(id)) {
						// only relationships in which this asset is the parent
						if (id.equals(parent.getParent())) {
							java.util.Collection<AssetId> relatives = dam.getRelatives(parent.getParent(), null);
							for (AssetId referer : relatives) {
								referringAssets.setValString(String.valueOf(referer.getId()), referer.getType());
							}
						}
					}
				}
			}
		}
		
		return retval;
	}
	protected static int getReferringFromAssetRelation(ICS ics, String ids, FTValList assetList) {
		int retval = 0;
		String assetrelationtree = getRelationStorage(ics);

		String nidquery = 	"SELECT oid,otype "
			+ "FROM "
			+ assetrelationtree +" t0 "
			+ "WHERE EXISTS"
			+ "(Select 'x' FROM "
			+ assetrelationtree
			+" WHERE t0.nid="+ assetrelationtree +".nparentid AND "+assetrelationtree+".nparentid!=0 "
			+ "AND "+assetrelationtree+".oid IN ("+ids+"))";
		IList nidList = ics.SQL(assetrelationtree, nidquery, null, -1, true, new StringBuffer());
		if (nidList != null && nidList.hasData()) {
			try {
				do {
					assetList.setValString(nidList.getValue("oid"), nidList.getValue("otype"));
				} while (nidList.moveToRow(1, 0));
			} catch (NoSuchFieldException e) {
					String msg = "Invalid "+getRelationStorage(ics)+" missing field";
					retval = XcelErrorCode.MISSING_FIELD;
					ErrorCode.Set(ics, XcelErrorCode.MISSING_FIELD, msg);
					getLog().error(msg, e);
			}
		}
		if (nidList != null)
			ics.RegisterList(nidList.getName(), null);
		else
			retval = ErrorCode.Get(ics);
		
		return retval;
	}
	
	public static int NotifyGetReferringToAssets(ICS ics, IList assettypes, Map assets, FTValList assetlist) {
		int retval = 0;

		if (assettypes == null) return retval;

		do {
			AssetType at = new AssetType(ics, assettypes);
			String classname = at.Get("logic");
			try {
				Class c = Class.forName(classname);
				String assettype = at.getStorageName();
				Class api[] = {ICS.class, String.class, Hashtable.class, FTValList.class};
				Method m = c.getMethod("getAssetsReferringToAssets", api);
				Object[] args = {ics, assettype, assets, assetlist};
				retval = ((Integer) m.invoke(null, args)).intValue();
			} catch (ClassNotFoundException ex) {
				retval = -10001;
				ErrorCode.Set(ics, -10001, ex.getMessage());
				String sMessage = "Error: could not find class " + classname + " in Asset.NotifyOfGetReferringToAssets()"
						+ ex.getMessage() + " pagename:" + ics.GetVar("pagename");
				getLog().error(sMessage, ex);
			} catch (NoSuchMethodException ex) {
				retval = -10002;
				ErrorCode.Set(ics, -10002, ex.getMessage());
				String sMessage = "Error: could not find method getAssetsReferringToAssets in Asset.NotifyOfGetReferringToAssets())"
						+ ex.getMessage() + " pagename:" + ics.GetVar("pagename");
				getLog().error(sMessage, ex);
			} catch (InvocationTargetException ex) {
				Throwable x = ex.getTargetException();
				retval = -10003;
				ErrorCode.Set(ics, -10003, ex.getMessage());
				String sMessage = "Error: error invoking method getAssetsReferringToAssets in Asset.NotifyOfGetReferringToAssets()"
						+ ex.getMessage() + " pagename:" + ics.GetVar("pagename");
				getLog().error(sMessage, x);
			} catch (Exception ex) {
				retval = -10003;
				ErrorCode.Set(ics, -10003, ex.getMessage());
				String sMessage = "Error: error invoking method getAssetsReferringToAssets in Asset.NotifyOfGetReferringToAssets()"
						+ ex.getMessage() + " pagename:" + ics.GetVar("pagename");
				getLog().error(sMessage, ex);
			}
		} while (assettypes.moveToRow(1, 0) && retval == 0);
		if (retval == 0) ErrorCode.Clear(ics);
		return retval;
	}

	public int UndoCheckOut(ICS ics, boolean bRevert) {
		GetRevision(ics);
		int result = 0;
		result = super.UndoCheckOut(ics, bRevert);
		try {
			if (result == 0) {
				String sStatus = Get("status");
				boolean bVoidedAsset = sStatus.equals("VO");
				IApprovedAssets approvalsystem = ApprovedAssetsFactory.make(ics);
				approvalsystem.noteAssetUndoCheckout(getAssetType(ics).getStorageName(), GetObjectId(), GetObjectVersion(),
						Get("updateddate"), bVoidedAsset);
				ErrorCode.Clear(ics);
			}
		} catch (AssetException e) {
			getLog().error("Error in " + "Asset:UndoCheckOut " +
					"undoing checkout of " + getAssetType(ics).getStorageName() + " with id " +
					GetObjectId() + " : " + e.getMessage(), e);
		}
		return result;
	}


  /**
   * Cache entries are refreshed only after a successful rollback (0) and only for types whose
   * logic is not the complex-asset class.
   */
  public static int RollBack(ICS ics, String sAssetType, Long sAssetId, Integer iObjectVersion, int iRevision)
  {
    int ret=AbstractObject.RollBack(ics, sAssetType, sAssetId, iObjectVersion, iRevision);

    if (ret == 0 && !isComplexAsset(ics, sAssetType)){
        handleCachePostSave(ics, new AssetIdImpl(sAssetType, sAssetId));
    }

    return ret;
  }


    /**
     * True when the type's "logic" class name equals the complex-asset class, ignoring case.
     */
    public static boolean isComplexAsset(final ICS ics, final String assettype) {
        final AssetType type = AssetType.Load(ics, assettype);
        final String logic = type.Get("logic");

        return "com.zalralix.assetframework.complexasset.Complexasset".equalsIgnoreCase(logic);
    }


  /**
   * Looks up the CheckOut method on the type's "logic" class and invokes it. An unknown type, or
   * any failure below, leaves the returned status at 0, so callers must read the ICS error code:
   * -10001 for a missing class, -10002 for a missing method, -10003 for an invocation failure.
   */
  public static int callCheckOut(ICS ics, String sAssetType, Long assetid, Integer version)
  {
    int status = 0;
    String classname = null;
    try
      {
         AssetType type = LookupAssetType(ics,sAssetType);
         if (type != null)
        {
          classname = type.Get("logic");
          Class c = Class.forName(classname);
          Method m = c.getMethod("CheckOut",IAbstractObject.m_aClassCheckOut1);
          status = ((Integer) m.invoke(null, new Object[]{ics, sAssetType, assetid, version})).intValue();
          
        }
      }
    catch (ClassNotFoundException ex)
      {
        ErrorCode.Set(ics,-10001,ex.getMessage());
        String sMessage = "Error: could not find class "+classname+" in Asset.callCheckOut()"+ex.getMessage();
      	getLog().error(sMessage, ex);
      }
    catch (NoSuchMethodException ex)
      {
        ErrorCode.Set(ics,-10002,ex.getMessage());
        String sMessage = "Error: could not find method CheckOut in Asset.callCheckOut())"+ex.getMessage();
      	getLog().error(sMessage, ex);
      }
    catch (InvocationTargetException ex)
      {
        // Logs the exception thrown inside CheckOut rather than the reflection wrapper.
        Throwable x = ex.getTargetException();
        ErrorCode.Set(ics,-10003,ex.getMessage());
        String sMessage = "Error: error invoking method CheckOut in Asset.callCheckOut()"+ex.getMessage();
      	getLog().error(sMessage, x);
      }
    catch (Exception ex)
      {
        ErrorCode.Set(ics,-10003,ex.getMessage());
        String sMessage = "Error: error invoking method CheckOut in Asset.callCheckOut()"+ex.getMessage();
        getLog().error(sMessage, ex);
      }

    return status;
}

  

  public static int CheckOut(ICS ics, String sObjectCatalog, Long lObjectId, Integer iObjectVersion)
  {
    return AbstractObject.CheckOut(ics, sObjectCatalog, lObjectId, iObjectVersion);
  }

  /**
   * The approval system is told about the commit only when the base check-in returned 0. A status
   * of "VO" marks the asset as voided.
   */
  public int CheckIn(ICS ics, String sAnnotation, boolean bLeave)
  {
    int version = GetRevision(ics)+1;
    int result = super.CheckIn(ics, sAnnotation, bLeave);
    try
      {
        if (result == 0)
          {
              String sStatus = Get("status");
              boolean bVoidedAsset = sStatus.equals("VO");

              IApprovedAssets approvalsystem = ApprovedAssetsFactory.make(ics);
              approvalsystem.noteAssetCommitted(this.getAssetType(ics).getStorageName(),
                  GetObjectId(),
                  GetObjectVersion(),
                  Get("updateddate"),
                  bVoidedAsset);
              // Clears any error left by the approval call, so a successful check-in reports no
              // error.
              ErrorCode.Clear(ics);
          }
      }
    catch (AssetException e)
      {
        // only logged; the check-in result is returned unchanged
        getLog().error("Error in Asset:CheckIn checking in " + this.getAssetType(ics).getStorageName() + " with id "	+ this.GetObjectId() + " : " + e.getMessage(), e);
      }
    return result;
  }

  /**
   * Writes the auxiliary binary data to a temporary file and returns it as a BLOB value. "DOH!" is
   * only the key used to read that value back from the throwaway list.
   */
  private FTVAL serialize()
  	throws AssetException
  {
  	try {
  	    File file = Utilities.createTempFile(true);
  	    String outputFile = file.getAbsolutePath();
        FileOutputStream bytesOut = new FileOutputStream(file);
        try { 
	  	    ObjectOutputStream objectOut = new ObjectOutputStream( bytesOut ); 
	        writeAuxiliaryBinaryData( objectOut );
	        // Flushes the object stream's buffer into the file before the underlying stream is
	        // closed.
	        objectOut.flush();
        } finally {
            bytesOut.close();
        }
        FTValList list = new FTValList();
        list.setValBLOBFile( "DOH!", outputFile );
        return list.getVal( "DOH!" );
  	} catch ( IOException e ) { 
		// Any I/O failure sets errno -13050 before the exception is thrown.
		ics.SetErrno( -13050 );
  		throw new AssetException( "Error serializing object" ); 
  	}
  }


  /**
   * Same reflective dispatch as callCheckOut, but for DeleteRevision, with the same error codes.
   * The status is again 0 when the type is unknown.
   */
  public static int callDeleteRevision(ICS ics, String sAssetType, Long assetid, Integer revision)
  {
    int status = 0;
    String classname = null;
    try
      {
        AssetType type = LookupAssetType(ics, sAssetType);
        if (type != null)
        {
          classname = type.Get("logic");
          Class c = Class.forName(classname);
          Method m = c.getMethod("DeleteRevision",IAbstractObject.m_aClassDeleteRevision);
          status = ((Integer) m.invoke(null, new Object[]{ics, sAssetType, assetid, revision})).intValue();
          
        }
      }
    catch (ClassNotFoundException ex)
      {
        ErrorCode.Set(ics,-10001,ex.getMessage());
        String sMessage = "Error: could not find class "+classname+" in Asset.callDeleteRevision()"+ex.getMessage();
		getLog().error(sMessage, ex);
      }
    catch (NoSuchMethodException ex)
      {
        ErrorCode.Set(ics,-10002,ex.getMessage());
        String sMessage = "Error: could not find method DeleteRevision in Asset.callDeleteRevision())"+ex.getMessage();
		getLog().error(sMessage, ex);
      }
    catch (InvocationTargetException ex)
      {
        Throwable x = ex.getTargetException();
        ErrorCode.Set(ics,-10003,ex.getMessage());
        String sMessage = "Error: error invoking method DeleteRevision in Asset.callDeleteRevision()"+ex.getMessage();
		getLog().error(sMessage, x);
      }
    catch (Exception ex)
      {
        ErrorCode.Set(ics,-10003,ex.getMessage());
        String sMessage = "Error: error invoking method DeleteRevision in Asset.callDeleteRevision()"+ex.getMessage();
		getLog().error(sMessage, ex);
      }

    return status;
  }

  /**
   * Single-asset form of the array check.
   */
  public boolean CanEdit(ICS ics)
  {
      IAsset[] assets=new IAsset[1];
      assets[0]=this;
      return CanEdit(ics,assets);      
  }

  /**
   * Check whether an array of Assets can be edited in the context of the existing publish sessions.
   * 
   * 
   * @param ics ICS context
   * @param assets the array of assets to check
   * @return true if and only if none of the publish sessions currently in progress would mean these assets cannot be edited.
   */
  public static boolean CanEdit(ICS ics,IAsset[] assets)
  {
	  
	  
      // A null entry leaves its row all null. The string form skips rows whose id is null.
      String[][] assetsToCheck = new String[assets.length][3];
      for(int i=0; i < assets.length; i++) {
      	  if(assets[i] != null) {
	          assetsToCheck[i][0]=assets[i].GetObjectId()!=null?assets[i].GetObjectId().toString():null;
	          assetsToCheck[i][1]=assets[i].GetObjectType();
	          assetsToCheck[i][2]=assets[i].Get("updateddate");
      	  }
      }

      
      return CanEdit(ics,assetsToCheck);      

  }
  
  



    /**
     * Check whether the given assets can be edited in the context of the publish sessions
     * with status 1, using the <em>AssetCanEdit</em> element of each target's delivery type
     * where it exists, and the approval system otherwise.
     * 
     * @param ics the ics context
     * @param assetids String[][3], 1 row for each asset, each row contains 
     * [assetid(String), assettype(String), assetdate(String)]
     * @return boolean
     */
    public static boolean CanEdit(ICS ics, String[][] assetids) {
        // Starts as true, so with no sessions of status 1 every asset is editable.
        boolean retval = true;

        StringBuffer cannotEditAssets = new StringBuffer();
        StringBuffer warningAssets = new StringBuffer();
        try {
            IPubSessionManager we = PubSessionManagerFactory.make(ics);
            // Only publish sessions with status 1 are checked.
            IPubSession[] sessions = we.getSessions(new Integer[] { Integer.valueOf(IPubSession.STATUS_RUNNING) }, null, null, null, null, null);

            Integer errno = null;
            IApprovedAssets approvalsystem = ApprovedAssetsFactory.make(ics);

            loop1: for (int i = 0; i < sessions.length; i++) {

                IPubTargetManager pbtmgr = PubTargetManagerFactory.make(ics);
                IPubTarget pbt = pbtmgr.loadID(sessions[i].getPubTarget());

                String deliverytypeid = pbt.getType();
                DeliveryType dt = DeliveryType.Load(ics, TextTo.aLong(deliverytypeid), null, false);
                String path = dt.Get("path");
                // Each delivery type may supply its own AssetCanEdit element under its path.
                // Without one, the approval system decides.
                String elementname = path + "/AssetCanEdit";

                for (int j = 0; j < assetids.length; j++) {
                    boolean bCanEdit = true;
                    boolean bWarning = false;
                    String assetid = assetids[j][0];
                    if (assetid == null) {
                        continue;
                    }
                    String assettype = assetids[j][1];
                    String assetdate = assetids[j][2];

                    if (ics.IsElement(elementname)) {
                        FTValList vallist = new FTValList();
                        vallist.setValString("assetid", assetid);
                        vallist.setValString("assettype", assettype);
                        vallist.setValString("assetdate", assetdate);
                        vallist.setValString("target", sessions[i].getPubTarget());
                        // Preset to "0", so an element that never sets _canEdit_ leaves the asset
                        // editable.
                        ics.SetVar("_canEdit_", "0");
                        ics.CallElement(elementname, vallist);
                        errno = TextTo.anInteger(ics.GetVar("_canEdit_"));
                        switch (errno.intValue()) {
                            // -12034 blocks editing. -12069 allows it but adds the asset to the
                            // warning list. Any other value allows it.
                            case XcelErrorCode.PUBLISH_IN_PROGRESS: //Can't Edit
                                bCanEdit = false;
                                break;
                            case XcelErrorCode.PUBLISH_IN_PROGRESS_WARNING: //Can edit with warning
                                bWarning = true;
                                break;
                        }

                        if (!bCanEdit) {
                            cannotEditAssets.append(assettype).append(",").append(assetid);
                        } else if (bWarning) {
                            // Warning entries look like "type,id" and are joined with ';', e.g.
                            // "Page,1;Page,2".
                            if (warningAssets.length() > 0)
                                warningAssets.append(";").append(assettype + ",").append(assetid);
                            else {
                                warningAssets.append(assettype).append(",").append(assetid);
                            }
                        }

                    } else {
                        Long targetid = TextTo.aLong(sessions[i].getPubTarget());
                        // An asset approved for this target but not yet published there cannot be
                        // edited.
                        bCanEdit = !approvalsystem.checkAssetApprovedNotPublishedTarget(targetid, assettype, new Long(assetid), null, assetdate);
                        if (!bCanEdit) {
                            cannotEditAssets.append(assettype).append(",").append(assetid);
                            getLog().warn("CanEdit disallows editing " + assettype + ":" + assetid + " due to publish session " + sessions[i].getID() + " to target " + targetid);
                        }
                    }
                    // The first blocked asset ends both loops, so the -12034 message names only
                    // that asset, and later sessions are never checked.
                    if (cannotEditAssets.length() > 0) {
                        retval = false;
                        break loop1;
                    }

                }
            }

            // A block takes precedence over warnings. Otherwise -12069 is set with the warnings,
            // or the error is cleared when there are none.
            if (cannotEditAssets.length() > 0) {
                ErrorCode.Set(ics, XcelErrorCode.PUBLISH_IN_PROGRESS, cannotEditAssets.toString());
                return retval = false;
            } else if (warningAssets.length() > 0) {
                ErrorCode.Set(ics, XcelErrorCode.PUBLISH_IN_PROGRESS_WARNING, warningAssets.toString());
            } else
                ErrorCode.Clear(ics);

        } catch (Exception e) {
            getLog().error("Error in Asset:CanEdit " + e.getMessage(), e);
        }
        return retval;
    }




  /**
   * Trims the revisions of every asset of the type. It stops at, and returns, the first nonzero
   * code from the per-asset trim.
   */
  public static int RemoveExcessRevisions(ICS ics, String sAssetType, int maxOutstandingRevisions)
  {
      try
      {
          IList allAssets = Asset.List(ics,new FTValList(), null, sAssetType, null, false);

          if (allAssets != null)
          {
              ics.RegisterList(allAssets.getName(), null);
              // List rows are numbered from 1.
              for (int i = 0; allAssets.moveToRow(3, i+1); i++)
              {
             	  int errcode = RemoveExcessRevisions(ics,sAssetType,new Long(allAssets.getValue("id")),maxOutstandingRevisions);
             	  if (errcode != 0)
             	      return errcode;
              }
              allAssets.flush();
              ics.ClearErrno();
          }
          // Errno -101 is not treated as a failure here.
          if (ics.GetErrno() == -101)
              ics.ClearErrno();
          
          return ics.GetErrno();
      }
      catch (NoSuchFieldException ex)
      {
          getLog().error("Can't find expected field: " + ex.getMessage(), ex);
          ErrorCode.Set(ics,XcelErrorCode.MISSING_FIELD);
          return XcelErrorCode.MISSING_FIELD;
      }
  }
  
  /**
   * Keeps only the newest maxOutstandingRevisions revisions of one asset. It returns -12083 when
   * the asset has no history.
   */
  public static int RemoveExcessRevisions(ICS ics, String sAssetType, Long lAssetId, int maxOutstandingRevisions)
  {

      try
      {
          IList history = ics.RTHistory(sAssetType, lAssetId.toString(),
                          null, null, null, null, "somename");
          if (history == null)
          {
              getLog().error("Asset "+sAssetType+":"+lAssetId+" doesn't appear to have a history");
              ErrorCode.Set(ics,XcelErrorCode.NO_HISTORY_AVAILABLE);
              return XcelErrorCode.NO_HISTORY_AVAILABLE;              
          }
          ics.RegisterList(history.getName(), null);

          // The row count decides whether to trim at all. The number of deletions depends on how
          // many distinct revision numbers there are.
          if (history.numRows()>maxOutstandingRevisions)
          {
              // The map removes duplicate revision numbers before sorting.
              HashMap historyRevisions = new HashMap();
              int i;
              for (i = 0; history.moveToRow(3, i+1); i++)
              {
                  Integer revisionNumber = new Integer(history.getValue("versionnum"));
                  historyRevisions.put(revisionNumber,revisionNumber);
              }
      
              Integer[] sortArray = new Integer[historyRevisions.size()];
      
              i = 0;
              Iterator iter = historyRevisions.keySet().iterator();
              while (iter.hasNext())
              {
                  sortArray[i] = (Integer)iter.next();
                  i++;
              }
              // Sorted ascending, so the oldest revisions come first.
              Arrays.sort(sortArray);
      
              // Example: revisions 1 to 7 with a maximum of 3 delete 1, 2, 3 and 4 and keep 5, 6
              // and 7. Deletion stops at the first nonzero code.
              for (i = 0; i<sortArray.length-maxOutstandingRevisions; i++)
              {
                  int errcode = callDeleteRevision(ics, sAssetType, lAssetId, sortArray[i]);
                  if (errcode != 0)
                      return errcode;
              }
          }
    
        ics.ClearErrno();
        return 0;
      }
      catch (NoSuchFieldException ex)
      {
          getLog().error("Can't find expected field: " + ex.getMessage(), ex);
          ErrorCode.Set(ics,XcelErrorCode.MISSING_FIELD);
          return XcelErrorCode.MISSING_FIELD;
      }

  }

  /**
   * Copies asset fields into ICS variables, each named with "prefix:" in front, or with no prefix
   * when prefix is null. With excludeFlag, attributes lists the names to leave out. Otherwise it
   * lists the names to include, and null means all local fields.
   */
  public void Scatter(ICS ics, String prefix, boolean excludeFlag, FTValList attributes)
  {
    Log log = getLog();

    String assettype = this.getAssetType(ics).getStorageName();
    if (log.isTraceEnabled())
    	log.trace("Scattering asset of type "+assettype+" with prefix: "+prefix);
    if (attributes == null)
      {
        // With no list given, excluding nothing means everything. Including by default means local
        // fields only, without the special sections below.
        if (excludeFlag)
            attributes = new FTValList();
        else
            attributes = getLocalFieldList(ics,assettype);
      }

    if (excludeFlag)
      {
        // Starts from all local fields plus every special section, then drops the excluded names.
        FTValList excl = attributes;
        attributes = getLocalFieldList(ics,assettype);
        attributes.setValString("Association-unnamed","Association-unnamed");
        attributes.setValString("Association-named","Association-named");
        attributes.setValString("Publist","Publist");
        attributes.setValString("Dimension","Dimension");
        attributes.setValString("Dimension-parent","Dimension-parent");
        attributes.setValString("SegRating","SegRating");
        attributes.setValString("fwtags","fwtags");
        attributes.setValString("Webreference", "Webreference");
        
        for (Enumeration exceptFor = excl.keys(); exceptFor.hasMoreElements();)
            attributes.removeVal((String)exceptFor.nextElement());
      }

    String sPrefix = ( prefix != null) ? prefix+":" : "";

    if (attributes.getValString("Association-named") != null)
      {
          // References can be scattered only when the children were loaded. Otherwise -12070 is
          // set and the section is skipped.
          if (!m_bChildrenLoaded)
          {
              String msg = "Asset.scatter - Asset is not fully loaded, so asset references cannot be scattered. Use Asset.Load with editable flag to fully load asset.";
              log.error(msg);
              ErrorCode.Set(ics, XcelErrorCode.ASSET_NOT_FULLY_LOADED, msg);
          }
          else
          {
              AssetType at = this.getAssetType(ics);
              String ParentAssetType = at.Get("assettype");
              try
              {
                  IAssocNamedManager we = AssocNamedManagerFactory.make(ics);
                  IAssocNamed[] AssocNamed = we.getItems(ParentAssetType,null,null,null,null,null);
                  if (AssocNamed.length > 0)
                  {
                      int k=0;
                      String association="";
                      for(k=0; k< AssocNamed.length; k++)
                      {
                         association = AssocNamed[k].getName();
                         m_AssetAssociations.scatter(ics,sPrefix,association,AssocNamed[k].isMultivalued());
                      }
                  }
              }
              catch (AssetException e)
              {
                  log.error("Asset.Scatter error "+ErrorCode.Get(ics), e);
              }
          }
          // Each special key is removed once handled, so the final field loop never treats it as a
          // field.
          attributes.remove("Association-named");
      }

    if (attributes.getValString("Association-unnamed") != null)
    {
        if (!m_bChildrenLoaded)
        {
            String msg = "Asset.scatter - Asset is not fully loaded, so asset references cannot be scattered. Use Asset.Load with editable flag to fully load asset.";
            log.error(msg);
            ErrorCode.Set(ics, XcelErrorCode.ASSET_NOT_FULLY_LOADED, msg);
        }
        else
            m_AssetAssociations.scatter(ics,sPrefix,"Association-unnamed",true);
        attributes.remove("Association-unnamed");
    }
    
    if (attributes.getValString("Publist") != null)
    {
      if (!m_bAssetPubLoaded)
      {
          String msg = "Asset:Scatter asset is not fully loaded, so PUBLIST cannot be scattered. Use Asset.Load with editable flag to fully load asset.";
          log.error(msg);
          ErrorCode.Set(ics, XcelErrorCode.ASSET_NOT_FULLY_LOADED, msg);
      }

      // Sets Publist:0 through Publist:n-1 and Publist:Total. The order follows the Hashtable's
      // key enumeration.
      setPubidIfNone(ics);
      Enumeration enoom = pendingPubList.keys();
      int count = 0;
      while (enoom.hasMoreElements() )
      {
          String varname = sPrefix+"Publist"+":"+count;
          String pubid = (String)enoom.nextElement();
          ics.SetVar( varname, pubid );
          count++;
      }
      ics.SetVar(sPrefix+"Publist"+":"+"Total",count);             
      attributes.remove("Publist");
    }

    // Dimension data is scattered only when dimensions are in use for this type. These keys stay
    // in the list, but the final loop ignores them because they are not local fields.
    if (useDimension(ics, theAssetType.getStorageName()))
    {
        if (attributes.getValString("Dimension") != null)
        {
            m_DimensionValues.scatter(ics,prefix,excludeFlag,attributes);
        }
        if (attributes.getValString("Dimension-parent") != null)
        {
            m_DimParentValues.scatter(ics,prefix,excludeFlag,attributes);
        }
    }


    if (attributes.getValString("SegRating") != null)
    {
        m_RatingValues.scatter(ics,prefix,excludeFlag,attributes);
    }

    if (attributes.getValString("fwtags") != null) {
        // tags are joined with ';' into a single variable
        StringBuilder tagsBS = new StringBuilder();
        List<String> tags = getTags();
        // Stored tags are fetched only when none are cached and the asset has an id. Each tag is
        // followed by ';', e.g. "a;b;". The variable is not prefixed.
        if (getId() != null) {
            if (tags == null || tags.isEmpty()) {
                tags = _getTagsHelper(ics, theAssetType.getStorageName(), this.getId().getId());
            }
            for (String tag : tags) {
                tagsBS.append(tag);
                tagsBS.append(';');
            }
        }
        ics.SetVar("fwtags", tagsBS.toString()); // set even when empty
    }



    // "LocalFields" expands to every local field of the type.
    if (attributes.getValString("LocalFields") != null)
      {
        // add every local field to the attributes to scatter
        FTValList localattrs = getLocalFieldList(ics ,assettype);
        Enumeration localkeys = localattrs.keys();
        while (localkeys.hasMoreElements())
          {
            String localattr = (String) localkeys.nextElement();
            attributes.setValString(localattr ,localattrs.getValString(localattr));
          }
        attributes.remove("LocalFields");
      }
    
    if( attributes.getValString( "Webreference" ) != null ) {

	    // Variables are named prefix:Webreferences:Total and prefix:Webreferences:0, :1 and so on.
	    // None are set when the asset has no references.
	    String assetUrlPrefix = prefix + ":" + "Webreferences";
	    int total = webReferences.size();

	    if( total > 0 ) {

            WebReferencesManager manager = new WebReferencesManager( ics );
	    	ics.SetVar( assetUrlPrefix + ":Total", total );
	    	int i = 0;
            for( WebReferencesBean bean : webReferences )
                manager.scatter( ics, bean, assetUrlPrefix + ":" + i++, excludeFlag, attributes );
	    }
    }




    FTVAL oValue = null;
    Enumeration scatterThese = attributes.keys();
    String sName = null;
    String sFullName = null;
    FTValList localattrs = getLocalFieldList(ics, assettype);
    while(scatterThese.hasMoreElements())
      {
        // only local fields are scattered; a missing value is set as empty
        sName = (String)scatterThese.nextElement();
        if (localattrs.getValString(sName)!=null)
        {
            sFullName = sPrefix + sName;
            if( (oValue = this.GetValue(sName)) != null)
            {
                ics.SetVar(sFullName, oValue);
            }
            else
            {
                ics.SetVar(sFullName, "");
            }
            // Fields whose names start with "url" also scatter their _file and _folder parts, each
            // set to empty when missing.
            if (sName.startsWith("url"))
              {
                // split into files and folders and set them
                if ((oValue = this.GetValue(sName+"_file"))!=null)
                {
                    ics.SetVar(sFullName+"_file", oValue);
                }
                else
                {
                    ics.SetVar(sFullName+"_file", "");
                }
                if ((oValue = this.GetValue(sName+"_folder"))!=null)
                {
                    ics.SetVar(sFullName+"_folder", oValue);
                }
                else
                {
                    ics.SetVar(sFullName+"_folder", "");
                }
              }
        }
      }
    ics.ClearErrno();
  }

	@Override
	public void Gather(ICS ics, String prefix, boolean excludeFlag, FTValList attributes)
	{
        Log log = getLog();
        DimensionSupportManagerFactory dsmf = DimensionSupportManagerFactory.getInstance(ics);
		// storage name of this asset's type
		String assettype = getAssetType(ics).getStorageName();
		
		if (log.isTraceEnabled()) {
			log.trace("Gathering asset of type "+ assettype + " with prefix: " + prefix);
		}
		// instantiate empty attributes if attributes is null
		if ( attributes == null ) {
			// all local attributes are gathered if the attributes list is null
			if (excludeFlag)
				attributes = new FTValList();
			else {
				attributes = getLocalFieldList(ics, assettype);
				// "id" is never gathered from the local field list.
				attributes.removeVal("id");
			}
		}
		
		// With excludeFlag set, the passed list names the fields to skip. Gathering starts from
		// every local field plus the special keys below, and then each excluded key is removed.
		if (excludeFlag) {
			FTValList excl = attributes;
			
			// If we have not already loaded the LocalFields attribute dynamically
			// into attributes, do so now for consistency in subsequent processing 
			if ( excl.getValString("LocalFields") == null) {
				attributes = getLocalFieldList(ics, assettype);
				attributes.removeVal("id");
			}
				
			// put any required delimiters into the FTValList
			attributes.setValString("Association-unnamed","Association-unnamed");
	    	attributes.setValString("Association-named","Association-named");
			attributes.setValString("Publist","Publist");
			//Dimension changes start here			
			attributes.setValString("Dimension","Dimension");
			attributes.setValString("Dimension-parent","Dimension-parent");
			//end
			//Rating
			attributes.setValString("SegRating", "SegRating");
			//end
			// web reference
			attributes.setValString("Webreference", "Webreference");			
			// now process the exceptions
			Enumeration exceptFor = excl.keys();
			while (exceptFor.hasMoreElements()) {
				attributes.removeVal((String) exceptFor.nextElement());
			}
		} 
		// Prefix "art" gives "art:", so publications are read as "art:Publist:0", "art:Publist:1"
		// and so on. A null prefix gives plain "Publist:0".
		String sPrefix = (prefix != null) ? prefix+":" : "";
		Enumeration attrs = attributes.keys();
		// Construct the field list seperately, so we can call 
		// super.Gather with it after processing all the attributes
		StringBuffer fieldlist = new StringBuffer();
		boolean needsComma = false;
		// for each attribute, figure out which fields we have to gather,
		// then call super()'s Gather method with the final fieldlist
		while ( attrs.hasMoreElements() ) {
			// The special keys (associations, Publist, LocalFields, dimensions, ratings, tags, web
			// references) are handled here and skipped with continue. Only plain field names ever
			// reach the field list passed to super.Gather.
			String attribute = (String) attrs.nextElement();
			// Gather/restore any non-CSObject attributes here
			if ( attribute.equals("Association-unnamed") ) {
				// Unnamed associations are always gathered as multivalued. Named ones below use
				// each definition's own isMultivalued flag.
				m_AssetAssociations.gather(ics, sPrefix, "Association-unnamed", this, true);
				continue;
			}// named associations
			else if ( attribute.equals("Association-named") ){
				AssetType at = this.getAssetType(ics);
				String ParentAssetType=at.Get("assettype");
				try {
					IAssocNamedManager we = AssocNamedManagerFactory.make(ics);
					IAssocNamed[] AssocNamed=we.getItems(ParentAssetType, null, null, null, null, null);
					if ( AssocNamed.length > 0) {
						int k;
						String association ="";
						for (k=0; k<AssocNamed.length;k++)
						{							
							association = AssocNamed[k].getName();
						 	m_AssetAssociations.gather(ics, sPrefix, association, this, AssocNamed[k].isMultivalued());
						}
					}
				} catch (AssetException e) {
						log.error( "Asset.Gather error "+ErrorCode.Get(ics) +e.getMessage(), e);
					}
				// Runs whether or not the lookup failed, so an error code left by the association
				// manager is not seen by later steps in this request. The error is logged first.
				ErrorCode.Clear( ics );

				continue;
			}
			else if ( attribute.equals("Publist") ) {
				String eachPub = null;
				int i=0;
				// read in the values
				while ( (eachPub = ics.GetVar(sPrefix + "Publist"+":" +i)) != null)
				{
					// Keyed by the value itself, so a publication listed twice is stored once.
					pendingPubList.put(eachPub, eachPub);
					i++;
				}
				continue;
			}
			else if ( attribute.equals("LocalFields") ) {
				FTValList localattributes = getLocalFieldList(ics, assettype);
				localattributes.removeVal("id");
				Enumeration localattrs = localattributes.keys();
				while ( localattrs.hasMoreElements() ) {
					String localattribute = (String) localattrs.nextElement();
					// needsComma is shared with the default branch, so fields from both paths join
					// into one list with no leading comma.
					if (needsComma)
						fieldlist.append(",");
					else
						needsComma = true;
					fieldlist.append(localattribute);
					
					// A field whose name starts with "url" also brings its companion columns.
					// "urlbody" adds "urlbody,urlbody_file,urlbody_folder".
					if (localattribute.startsWith("url")) {
						fieldlist.append(",").append(localattribute).append("_file");
						fieldlist.append(",").append(localattribute).append("_folder");
					}
				}
				continue;
			}
			//Dimension Changes start here:
			else if ( attribute.equals("Dimension") ) {
				AssetDimensionManager adm = dsmf.getAssetDimensionManager(assettype);
				AssetDimensionValues adVals = adm.createAssetDimensionValues();
				// Dimension, dimension-parent and rating values get the unmodified prefix and the
				// full attributes list, not sPrefix.
				adVals.gather(ics, prefix, excludeFlag, attributes);
				setDimensions(adVals.getDimensions());
				continue;
			}
			else if ( attribute.equals("Dimension-parent") ) {
				DimParentManager dtm = dsmf.getDimGroupManager(assettype);
				DimGroupValues dgVals = dtm.createDimGroupValues();
				dgVals.gather(ics, prefix, excludeFlag, attributes);
				setDimensionableAssetParents(dgVals.getDimParents());
				continue;
			}
			//Dimension Changes end here.
			// Rating
			else if (attribute.equals("SegRating")) {
				AssetRatingValues arVals = new AssetRatingValues();
				arVals.gather(ics, prefix, excludeFlag, attributes);
				setRatings(arVals.getRatings());
				continue;
			}
			// tagging
			else if (attribute.equals("fwtags")) {
				// Tags are read from "fwtags" with no prefix and split on ';'. "news;sports" gives
				// [news, sports]. A missing or empty value gives an empty tag list.
				String tags = ics.GetVar("fwtags");
				if (tags != null && tags.length() > 0) {
					String[] tagArray = tags.split(";");
					setTags(Arrays.asList(tagArray));
				}
				else
					setTags(Collections.EMPTY_LIST);
				continue;
			}
			//webreference
			else if ( attribute.equals("Webreference") )
			{
				// gather webreferences
				String assetUrlPrefix = new StringBuilder().append(prefix).append(":").append("Webreferences").toString();
				String totalS = ics.GetVar(assetUrlPrefix + ":Total");
				if(null != totalS)
				{
					WebReferencesManager webReferencesManager = new WebReferencesManager (ics);
					try{
   				// A non-numeric Total is swallowed by the empty catch below, and the clear comes
   				// after the parse, so the previously gathered web references stay in place. A
   				// failure partway through the loop leaves only the references added before it.
   				int total = Integer.parseInt(totalS);
   				webReferences.clear();
   				for(int i = 0; i < total; i++)
   				{
   					WebReferencesBean bean = new WebReferencesBean();
   					webReferencesManager.gather(ics,bean,assetUrlPrefix + ":" + i,excludeFlag,attributes);
   					// only webreferences with an assetURL are valid
   					if(StringUtils.isNotEmpty(bean.getAssetURL()))
   						webReferences.add(bean);
   				}
   			}
   			catch(Exception e){ //ignore format or null exceptions
   				}
				}
				continue;
			}
			// by default, include any arguments into the fieldlist
			else {
				if ( needsComma )
					fieldlist.append(",");
				else
					needsComma = true;
				fieldlist.append(attribute);
				if (attribute.startsWith("url")) {
					fieldlist.append(",").append(attribute).append("_file");
					fieldlist.append(",").append(attribute).append("_folder");
				}
			}
		}
		// Called once, after every attribute has been processed, with all plain fields collected
		// into one comma-separated list.
		super.Gather( ics, prefix, fieldlist.toString() );
	}

	
	/**
	 * Sets the value of the specified element.
	 * @param name 	The name of the data field to receive the value.
	 * @param value The value to set.
	 */
	@Override
	public void Set( String name, FTVAL value )
	{
		Log log = getLog();
		if (log.isTraceEnabled()) {
			log.trace("Setting asset field: "+name+"="+ value);
		}
		super.Set(name, value);
	}
	
	/**
	 * Uses reflection to instantiate and call the Java class used for the specified
	 * asset type function "GetSubtypeOfAsset."
	 * @param a_ics				The content server interface object for the current request.
	 * @param a_sAssetType	The asset type for which the function is called.
	 * @param a_sAssetId		The asset for which the function is called.
	 * @return String 				The subtype of the passed asset.
	 */
	public static String callGetSubtypeOfAsset( ICS a_ics, String a_sAssetType, String a_sAssetId )
	{
		// set default return value,
		// other code will check the CSErrorCode to see if it is an error
		String subtype = null;
		String sClass = null;	// string representing name of generated class
		try
		{
			AssetType at = LookupAssetType( a_ics, a_sAssetType );
			if ( at != null )
			{
			   // The "logic" column names the class. Its GetSubtypeOfAsset(ICS, String, String) is
			   // invoked with a null target, so it must be static. An instance method would throw
			   // and end up in the generic -10003 handler.
			   sClass = at.Get( "logic" );
			   Class c = Class.forName( sClass );
			   Class[] api = { ICS.class, String.class, String.class };
			   Method m = c.getMethod( "GetSubtypeOfAsset", api );
			   subtype = (String)m.invoke(null, a_ics, a_sAssetType, a_sAssetId );
			}
		}
		catch( ClassNotFoundException exception )
		{
		   String sMessage = "Error: could not find class " + sClass
		   + " in Asset.callGetSubtypeOfAsset()";
		   getLog().error(sMessage,exception);
		   ErrorCode.Set( a_ics, -10001, sMessage );
		}
		catch( NoSuchMethodException exception )
		{
		   String sMessage = "Error: could not find method GetSubtypeOfAsset"
		   + " in Asset.callGetSubtypeOfAsset()";
		   getLog().error(sMessage,exception);
		   ErrorCode.Set( a_ics, -10002, sMessage );
		}
		catch( InvocationTargetException ex )
		{
		   // The wrapped target exception is logged, not the reflection wrapper, so the log shows
		   // the real cause.
		   Throwable x = ex.getTargetException();
		   String sMessage = "Error: error invoking method GetSubtypeOfAsset"
		   + " in Asset.callGetSubtypeOfAsset()";
		   getLog().error(sMessage,x);
		   ErrorCode.Set( a_ics, -10003, sMessage );
		}
		catch( Exception exception )
		{
			String sMessage = "Error: error invoking method GetSubtypeOfAsset"
			   + " in Asset.callGetSubtypeOfAsset()";
			 getLog().error(sMessage,exception);
			 ErrorCode.Set( a_ics, -10003, sMessage );	
		}
		return subtype;
	}

	
	/**
	 * Returns the subtype for the asset with the passed id.
	 * The default method reads the 'subtype' value from the list returned by the List()
	 * method.
	 * To provide custom logic for generating the subtype for an asset for a specific asset type,
	 * define the method GetSubtypeOfAsset() in the logic class for the asset type.
	 * @param a_ics				CSInterface reference.
	 * @param a_sAssettype	Asset type of the target asset.
	 * @param a_sAssetId		Id of the target asset.
	 * @return String				Subtype for this asset.
	 */
	public static String GetSubtypeOfAsset( ICS a_ics, String a_sAssettype, String a_sAssetId )
	{
		String subtype = null;
		try {
			FTValList where = new FTValList();
			where.setValString( "id", a_sAssetId );
			IList list = List( a_ics, where, null, a_sAssettype );
			if ( list != null && list.hasData() ) {
				subtype = list.getValue( "subtype" );
			}
			if ( list != null ) {
				// The list's name is re-registered with null once its subtype has been read.
				a_ics.RegisterList( list.getName(), null );
			}
		} catch (NoSuchFieldException ex) {
			getLog().error( "Asset.GetSubtypeOfAsset() exception: "+ex);	
		}
		return subtype;
	}
	
	
	@Override
	public String getSubtype( ICS a_ics )
	{
		String subtype = Get( "subtype" );
		// A missing subtype comes back as "" instead of null.
		if ( (subtype == null) || (subtype.length() == 0) ) {
			subtype = "";
		}
		return subtype;
	}
	
	
	@Override
	public void SetSubtype( ICS a_ics, String a_sSubtype )
	{
		Set("subtype", a_sSubtype );
	}



    
	/** parameter types of the getLegalSubtypes method called through reflection */
	protected static final Class[]	 
		m_aClassGetLegalSubtypes = new Class[] { ICS.class, String.class, Long.class };
	
	// XML schema/property/constraint definition tokens
	static final String IX_REQUIRED_NO_SPACE = "required";
	/**
	 * The ix tokens carry a trailing space so they can be joined directly into definition strings.
	 * The _NO_SPACE forms are the bare words, for example "required " and "required".
	 */
	public static final String ixREQUIRED = IX_REQUIRED_NO_SPACE + " ";
	static final String IX_OPTIONAL_NO_SPACE = "optional";
	public static final String ixOPTIONAL = IX_OPTIONAL_NO_SPACE + " ";
	static final String IX_READONLY_NO_SPACE = "readonly";
	public static final String ixREADONLY = IX_READONLY_NO_SPACE + " ";
	static final String IX_EDITABLE_NO_SPACE = "editable";
	public static final String ixEDITABLE1 = IX_EDITABLE_NO_SPACE;
	public static final String ixEDITABLE = IX_EDITABLE_NO_SPACE + " ";
	static final String IX_STRING_NO_SPACE = "string";
	public static final String ixSTRING = IX_STRING_NO_SPACE + " ";
	static final String IX_INT_NO_SPACE = "int";
	public static final String ixINT = IX_INT_NO_SPACE + " ";
	static final String IX_FLOAT_NO_SPACE = "float";
	public static final String ixFLOAT = IX_FLOAT_NO_SPACE + " ";
	static final String IX_BINARY_NO_SPACE = "binary";
	public static final String ixBINARY = IX_BINARY_NO_SPACE + " ";
	static final String IX_DATE_NO_SPACE = "date";
	public static final String ixDATE = IX_DATE_NO_SPACE + " ";
	static final String IX_FILE_NO_SPACE = "file";
	public static final String ixFILE = IX_FILE_NO_SPACE + " ";
	static final String IX_ASSETREFERENCE_NO_SPACE = "assetreference";
	public static final String ixASSETREFERENCE = IX_ASSETREFERENCE_NO_SPACE + " ";
	static final String IX_LIST_NO_SPACE = "list";
	public static final String ixLIST = IX_LIST_NO_SPACE + " ";
	static final String IX_ARRAY_NO_SPACE = "array";
	public static final String ixARRAY = IX_ARRAY_NO_SPACE + " ";
	static final String IX_STRUCT_NO_SPACE = "struct";
	public static final String ixSTRUCT = IX_STRUCT_NO_SPACE + " ";
	static final String IX_RULESET_NO_SPACE = "ruleset";
	public static final String ixRULESET = IX_RULESET_NO_SPACE + " ";
	public static final String ixPUBLIST = "Publist";
	public static final String ixNAMEDASSOCIATION = "Association-named";
	public static final String ixUNNAMEDASSOCIATION = "Association-unnamed";

	// XML schema/property/constraint definition token sets
	static final String IX_LENGTH_NO_SPACE = "length";
	public static final String ixLENGTH = IX_LENGTH_NO_SPACE + " ";
	static final String IX_RANGE_NO_SPACE = "range";
	public static final String ixRANGE = IX_RANGE_NO_SPACE + " ";
	public static final String ixUNCONSTRAINED = "unconstrained ";
	static final String IX_TYPES_NO_SPACE = "types";
	public static final String ixTYPES = IX_TYPES_NO_SPACE + " ";
	static final String IX_TYPE_NO_SPACE = "type";
	public static final String ixTYPE = IX_TYPE_NO_SPACE + " ";
	public static final String ixANYTYPE = "anytype ";
	public static final String ixENUM = "enum";

	// XML symbols
	public static final String ixBEGIN = "[";
	/**
	 * The closing bracket includes a trailing separator space, but the opening bracket does not.
	 */
	public static final String ixEND = "] ";
	public static final String ixCOMMA = ",";

	/** assignable field types */
	protected static final int TYPE_STRING				= 0;
	protected static final int TYPE_INT					= 1;
	protected static final int TYPE_FLOAT				= 2;
	protected static final int TYPE_DATE				= 3;
	protected static final int TYPE_ASSETREF		    = 4;
	protected static final int TYPE_BINARY				= 5;
	protected static final int TYPE_FILE				= 6;
	protected static final int TYPE_ILIST  	          = 7;
	
	// Out beans
	public static final String ITEM = "item xsi:type=\"soapenc:Array\" soapenc:arrayType=\"";
	public static final String ITEMEND = "item ";
	public static final String KEYS = "keys";
	public static final String VALUES = "values";
	public static final String XSDSTRING = "xsd:string\"";
	public static final String XSDSTRINGARRAY = "xsd:string[]\">" ;
	public static final String XSD64BINARY = "xsd:base64Binary\"";
	public static final String XSD64BINARYARRAY = "xsd:base64Binary[]\">" ;
	public static final String ILIST = ":iList\"";
	public static final String BINARYTYPEARRAY = ":binaryType[]\">" ;
	public static final String BINARYTYPE = ":binaryType\"";
	public static final String BINARYITEM = "binaryitem";
	public static final String ILISTARRAY = ":iList[]\">" ;
	public static final String STRINGROWTYPE = ":stringRowsType\"";
	public static final String BINARYROWTYPE = ":binaryRowsType\"";
	public static final String LISTROWTYPE = ":listRowsType\"";
	public static final String STRINGVARS = "stringVars";
	public static final String BINARIES = "binaries";
	public static final String LISTS = "lists";
	public static final String STRINGVARSTYPE = ":stringVarsType\"";
	public static final String BINARYVARSTYPE = ":binaryVarsType\"";
	public static final String LISTVARSTYPE =  ":listVarsType\"";
	public static final String XSITYPE = " xsi:type=\"";
	public static final String TAGOPEN = "<";
	public static final String TAGEND = ">";
	public static final String ENDTAGOPEN = "</";
	public static final String ARRAYITEM = "<item xsi:type=\"";
	public static final String ARRAYITEMEND = "item";
	public static final String CDATA = "<![CDATA[";
	public static final String CDATAEND = "]]>";
	public static final String QUOTES = "\"";
	
	protected static final String COMMA = ",";
	
	protected static final int	MAX_QUERY = 200;

	
	/**
	 * Uses reflection to instantiate and call the Java class used for the specified
	 * asset type function "getLegalSubtypes."
	 * @param a_ics 				The content server interface object for the current request.
	 * @param a_sAssetType	The asset type for which the function is called.
	 * @param pubid			Context for valid subtypes.
	 * @return IList	The subtypes legal for the passed asset type.
	 */
	public static IList callGetLegalSubtypes( ICS a_ics, String a_sAssetType, Long pubid )
	{
		IList rval = null;
		String sClass = null;

		try
		{
			AssetType at = LookupAssetType( a_ics, a_sAssetType );

			if ( at != null )
			{
				sClass = at.Get( "logic" );
				Class c = Class.forName( sClass );
				Method m = c.getMethod( "getLegalSubtypes",
				                        m_aClassGetLegalSubtypes );
				rval = (IList)m.invoke(null, a_ics, a_sAssetType, pubid);
			}
		}
		catch( ClassNotFoundException exception )
		{
			String sMessage = "Error: could not find class " + sClass
			+ " in Asset.callGetLegalSubtypes()";
			getLog().error(sMessage,exception);
			ErrorCode.Set( a_ics, -10001, sMessage );
		}
		catch( NoSuchMethodException exception )
		{
			String sMessage = "Error: could not find method getLegalSubtypes"
			+ " in Asset.callGetLegalSubtypes()";
			getLog().error(sMessage,exception);
			ErrorCode.Set( a_ics, -10002, sMessage );
		}
		catch( InvocationTargetException ex )
		{
			Throwable x = ex.getTargetException();
			String sMessage = "Error: error invoking method getLegalSubtypes"
			+ " in Asset.callGetLegalSubtypes()";
			getLog().error(sMessage,x);
			ErrorCode.Set( a_ics, -10003, sMessage );
		}
		catch( Exception exception )
		{
			String sMessage = "Error: error invoking method getLegalSubtypes"
			+ " in Asset.callGetLegalSubtypes()";
			getLog().error(sMessage,exception);
			ErrorCode.Set( a_ics, -10003, sMessage );
		}

		return rval;
	}


	/**
	 * <p>
	 * Default method returns the subtypes registered for the asset type in the
	 * specified publication, or a single empty subtype if there are none.
	 * </p>
	 * @param ics 					CSInterface reference.
	 * @param sAssetType 	The asset type of the target asset.
	 * @param pubid			Context for valid subtypes.
	 * @return 					rset of subtypes based on specified publication, or null on error
	 */
    public static IList getLegalSubtypes(ICS ics, String sAssetType, Long pubid)
	{
    	try {
    		IAssetSubtypes subtypemgr = AssetSubtypesFactory.make(ics);
			IList subtypes = subtypemgr.getSubtypesForAssetType(sAssetType, pubid, true);
			if (subtypes != null && subtypes.hasData()) 
				return subtypes;
			else {
				// With no registered subtypes, a single row holding the empty subtype is returned,
				// so callers get at least one row. Only an AssetException yields null.
				SingleStringList defaultsubtype = new SingleStringList(1,"subtype");
				defaultsubtype.setRow(0,"");
				return defaultsubtype;
			}
			
		} catch (AssetException e) {
			getLog().error("Error in Asset:getLegalSubtypes ",e);
		}
		return null;
	}
	
	/**
	 * Returns the properties that control certain features of the user interface
	 * for the specified asset type. The default function allows adding subtypes.
	 * @param ics				The content server interface object for the current request.
	 * @param sAssetType	The asset type for which the function is called.
	 * @return AssetTypeProps property class that can be manipulated by client
	 */
	public static IAssetTypeProperties getAssetTypeProperties( ICS ics, String sAssetType )
	{
		AssetTypeProperties props = new AssetTypeProperties();
		props.setCanAddSubtypes(true);
		return props;
	}	

	/**
	 * Uses reflection to instantiate and call the Java class used for the specified
	 * asset type function "getAssetTypeProperties."
	 * @param a_ics 				The content server interface object for the current request.
	 * @param a_sAssetType	The asset type for which the function is called.
	 * @return AssetTypeProps property class that can be manipulated by client
	 */
	public static IAssetTypeProperties callGetAssetTypeProperties( ICS a_ics, String a_sAssetType )
	{
	    IAssetTypeProperties props = null;
	    String classname = null;
	    try
	    {
	        AssetType type = LookupAssetType( a_ics, a_sAssetType );
	        if ( type != null )
	        {
	            classname = type.Get("logic");
	            Class c = Class.forName( classname );
	            Class[] api = {ICS.class, String.class };
	            Method m = c.getMethod("getAssetTypeProperties", api);
	            props = (IAssetTypeProperties) m.invoke(null, a_ics, a_sAssetType );
	        }
	    }
	    catch( ClassNotFoundException ex )
	    {       
	        ErrorCode.Set( a_ics, -10001, ex.getMessage() );
	        String sMessage = "Error: could not find class " + classname
			+ " in Asset.callGetAssetTypeProperties()" + ex.getMessage();
	        getLog().error(sMessage,ex);
	    }
	    catch( NoSuchMethodException ex )
	    {
	        ErrorCode.Set( a_ics, -10002, ex.getMessage() );
	        String sMessage = "Error: could not find method getAssetTypeProperties"
				+ " in Asset.callGetAssetTypeProperties())" + ex.getMessage();
	        getLog().error(sMessage,ex);
	    }
	    catch( InvocationTargetException ex )
	    {
	        Throwable x = ex.getTargetException();
	        ErrorCode.Set( a_ics, -10003, ex.getMessage() );
	        String sMessage = "Error: error invoking method getAssetTypeProperties"
	            + " in Asset.callGetAssetTypeProperties()" + ex.getMessage();
	        getLog().error(sMessage,x);
	    }
	    catch( Exception ex )
	    {
	        ErrorCode.Set( a_ics, -10003, ex.getMessage() );
	        String sMessage = "Error: error invoking method getAssetTypeProperties"
	            + " in Asset.callGetAssetTypeProperties()" + ex.getMessage();
	        getLog().error(sMessage,ex);
	    }
	    return props;
	}

  // ----------------------------------------------------------------------------------------

  public static FTValList Inspect(ICS ics,String sAssetType,String subtype,FTValList fieldlist,Long pubid)
  {

     Log log=getLog();
		 FTValList fields=fieldlist;
		 if(fields==null)
        fields=new FTValList();
		 try
		 {
		 // Each spec is built only when the key is absent, so a spec supplied by the caller is
		 // kept as given.
		 if(fields.getValString("Publist")==null)
		 {
            // built up the legal publications
            String legalpubids=getUIForm(ics,sAssetType,"Publist","Publication");
            // Produces, for example, `="Publication" editable required array 1 int enum[0,5="A"] `
            // when one publication has id 5 and name A. The leading 0 comes before every
            // publication id.
            legalpubids+="editable required array 1 int enum[";
            legalpubids+="0";
            IList pubs=Publication.List(ics,new FTValList(),null);
            if(pubs!=null && pubs.hasData())
            {
               do
               {
                  legalpubids+="," + pubs.getValue("id") + "=" + "\"" + pubs.getValue("name") + "\"";
               }
               while(pubs.moveToRow(1,0));
               legalpubids+="] ";
               // When there are no publications, Publist is left unset and the partly built string
               // is dropped.
               fields.setValString("Publist",legalpubids);
             }
             if(pubs!=null) {
			          ics.RegisterList(pubs.getName(),null);
            }
         }
          if(fields.getValString("status")==null)
          {
             // built up the legal status codes
             String value=getUIForm(ics,sAssetType,"status","Status");
             value+="readonly required string enum[";
             IList statusCodes= ContentCatalog.Lookup(ics,"StatusCode",new FTValList(),null);
             if(statusCodes!=null && statusCodes.hasData())
             {
                // The first row is written without a leading comma. Later rows add
                // ,"code"="description".
                value+="\"" + statusCodes.getValue("statuscode") + "\"";
                value+="=" + "\"" + statusCodes.getValue("description") + "\"";
                while(statusCodes.moveToRow(1,0))
                {
                   value+=",\"" + statusCodes.getValue("statuscode") + "\"";
                   value+="=" + "\"" + statusCodes.getValue("description") + "\"";
                }
                value+="] ";
                fields.setValString("status",value);
              }
              if (statusCodes != null) {
                  ics.RegisterList(statusCodes.getName(),null);
                }
           }
              // Subtype and template specs are built only when a publication id is given. The
              // template lookup needs pubid.toString().
              if(fields.getValString("subtype")==null && pubid!=null)
 		     {
		          // built the subtype
                String value=getUIForm(ics,sAssetType,"subtype","Subtype");
                value+="readonly optional string enum[";
                // An explicit subtype becomes an enum with just that one value.
                if(subtype==null)
                {
                   // get available subtypes
                   IList subtypes=callGetLegalSubtypes(ics,sAssetType,pubid);
                   if(subtypes!=null && subtypes.hasData())
                   {
                      // figure out if the description field is in it
                      boolean bHasDescription=false;
                      for(int i=1;i<subtypes.numColumns();++i)
                      {
                         String colname=subtypes.getColumnName(i);
                         if(colname.equals("description"))
                         {
                            bHasDescription=true;
                            break;
                         }
                      }
                      // add the subtype list
                      value+="\"" + subtypes.getValue("subtype") + "\"";
			           while(subtypes.moveToRow(1,0))
			           {
				            value+=",\"" + subtypes.getValue("subtype") + "\"";
				            if(bHasDescription)
					            value+="=\"" + subtypes.getValue("description") + "\"";
            			}
                   }
                   if(subtypes!=null)
    					     ics.RegisterList(subtypes.getName(),null);
                }
                else value+="\"" + subtype + "\"";
                value+="] ";
                fields.setValString("subtype",value);
            }

            if(fields.getValString("template")==null && pubid!=null)
		      {
                // built up the legal template
                String value = getUIForm(ics,sAssetType,"template","Template");
		  			IList templates=null;

		  			IAssetTypeManager atm = AssetTypeManagerFactory.getATM(ics);
                  ITemplateAssetManager tam = (ITemplateAssetManager)atm.locateAssetManager("Template");
                  templates = tam.listUniqueNames(sAssetType,subtype,pubid.toString(),null,null,true);


		  			if(templates!=null && templates.hasData())
		  			{
				   	// The template spec is set only when at least one template exists. Otherwise
				   	// the field stays absent and may be filled by inspectFields.
				   	value+="editable optional string enum[";
		  				value+="\"" + templates.getValue("tname") + "\"";
		  				value+="=\"" + templates.getValue("name") + "\"";
		  				while(templates.moveToRow(1,0))
		  				{
		  					value+=",\"" + templates.getValue("tname") + "\"";
		  					value+="=\"" + templates.getValue("name") + "\"";
		  				}
		  				value+="] ";
		  				fields.setValString("template",value);
		  			}
		  			if(templates!=null)
							ics.RegisterList(templates.getName(),null);
            }

             AssetDimensionValues.inspect(ics, subtype, fields, pubid);
             DimGroupValues.inspect(ics, subtype, fields, pubid);
             if (RatableUtil.getInstance().isRatableAssetType(ics,sAssetType)){
                 AssetRatingValues.inspect(ics, subtype, fields, pubid);
             }

             // this will build up all the local fields
             inspectFields(ics,sAssetType,assetDef,fields);
          

		       // add named association attributes
		  		 IAssocNamedManager we = AssocNamedManagerFactory.make(ics);
		  		 IList AssocNamed=we.getItemsList(sAssetType,subtype);

		  		if(AssocNamed!=null && AssocNamed.hasData())
		  		 {
					  do
					  {
		  				String isMultipleString=AssocNamed.getValue("multivalued");
		  				String childAssetTypes=AssocNamed.getValue("childassettype");
		  				String legalChildAssetTypes=null;
		  				// check if it is a * then we have go and get the legal asset
		  				// types
		  				if(childAssetTypes==null || childAssetTypes.length()==0 || childAssetTypes.equals("*"))
		  				{
		  					if(legalChildAssetTypes==null)
		  					{
		  						StringBuffer sb=new StringBuffer();
		  						// get all the legal child types
		  						FTValList canbechild=new FTValList();
		  						canbechild.setValString(AssetType.CANBECHILD,AssetType.CANBECHILDTRUE);
		  						IList x=AssetType.List(ics,canbechild,null);
		  						if(x!=null)
		  						{
		  							for(int i=0;x.moveToRow(3,i+1);++i)
		  							{
		  								try
		  								{
		  									String assetType = x.getValue("assettype");
		  									String assetDescription = x.getValue("description");
		  									if(sb.length()>0)
		  										sb.append(",");
		  									sb.append("\"").append(assetType).append("\"=\"").append(assetDescription).append("\"");
		  								}
		  								catch(NoSuchFieldException e)
		  								{
		  								}
		  							}
		  							ics.RegisterList(x.getName(),null);
		  						}
		  						legalChildAssetTypes=sb.toString();
		  					}
		  					childAssetTypes=legalChildAssetTypes;

		  				}
		  				// Each named association is stored under the key "Association-named:"
		  				// followed by its name.
		  				String associationname="Association-named:" + AssocNamed.getValue("name");
		  				String value;
		  				// A multivalued value that is null, empty or "F" gives a single asset
		  				// reference. Any other value gives an array of rank/ref structs.
		  				if(isMultipleString==null || isMultipleString.length()==0 || isMultipleString.equals("F"))
		  				{
		  					// create a nvp
		  					
		  						value="editable optional assetreference types [" + childAssetTypes + "] ";
		  				}
		  				else
		  				{
		  					// create an array
		  				
		  						value="editable optional array 0 struct [rank=optional int unconstrained ,ref=required assetreference types [" + childAssetTypes + "] ] ";
		  				}
		  				fields.setValString(associationname,value);
					  }
					  while(AssocNamed.moveToRow(1,0));
				 }
				 if(AssocNamed!=null)
				    ics.RegisterList(AssocNamed.getName(),null);


         }
         catch(Exception e)
         {
                 // Any failure is logged, and the fields built so far are still returned.
                 log.error("ASSET:INSPECT exception " + e.toString(), e);
         }
         if (log.isDebugEnabled()) {
         Enumeration keys=fields.keys();
         while(keys.hasMoreElements())
         {
             String field = (String)keys.nextElement();
             log.debug("INSPECT: " + field + "," + fields.getValString(field));
         }
         }
        return fields;
  }

  // --------------------------------------------------------------------------------------------
  /**
   *  Adds an inspect specification for each given column definition
   *  that is not already present in fields.
   */
  public static FTValList inspectFields(ICS ics, String sAssetType,
                                        AssetColDef[] assetDef,FTValList fields)
  {
    try
    {
      // get the column definition for the asset
      IList cataloglist=ContentCatalog.CatalogDef(ics,sAssetType);
      // If the catalog definition is null, no specs are added and fields is returned unchanged.
      if(cataloglist!=null)
      {
        // loop through the internal local list and add it
        for(int i=0;i<assetDef.length;++i)
        {
          // only comeup with the definition if its not there
          if(fields.getValString(assetDef[i].getName())==null)
          {
            // look up up in the UI Forms
            String field = assetDef[i].getName();
            String value=getUIForm(ics,sAssetType,field,assetDef[i].getUIForm());
            value+=((assetDef[i].getReadOnly())?"readonly ":"editable ");
            value+=((assetDef[i].getRequired())?"required ":"optional ");
            // Names starting with "url" are typed as file whatever their SQL type.
            if(field.startsWith("url"))
              value+="file ";
            else
              switch(assetDef[i].getType())
              {
                case java.sql.Types.FLOAT:
                case java.sql.Types.REAL:
                case java.sql.Types.DOUBLE:
                  value+="float " + " unconstrained";
                  break;
                case java.sql.Types.DATE:
                case java.sql.Types.TIME:
                case java.sql.Types.TIMESTAMP:
                  value+="date ";
                  break;
                case java.sql.Types.BIT:
                case java.sql.Types.TINYINT:
                case java.sql.Types.SMALLINT:
                case java.sql.Types.INTEGER:
                case java.sql.Types.BIGINT:
                case java.sql.Types.NUMERIC:
                case java.sql.Types.DECIMAL:
                  value+="int " + " unconstrained";
                  break;
                case java.sql.Types.BINARY:
                case java.sql.Types.VARBINARY:
                case java.sql.Types.LONGVARBINARY:
                  value+="binary ";
                  break;
                case java.sql.Types.CHAR:
                case java.sql.Types.VARCHAR:
                case java.sql.Types.LONGVARCHAR:
                // Unlisted SQL types fall through to string and get the same length lookup.
                default:
                  value+="string ";
                  // Every string field scans the catalog again from its first row. The scan stops
                  // at the matching COLNAME. For example, a VARCHAR column "name" with COLSIZE 64
                  // gives "... string length 64 ". No length is added when no column matches.
                  cataloglist.moveToRow(0,0);
                  do
                  {
                    String colName=cataloglist.getValue("COLNAME");
                    if(colName.equals(field))
                    {
                      // get the size of it
                      value+="length " + cataloglist.getValue("COLSIZE") + " ";
                      break;
                    }
                    // move to next
                  }while(cataloglist.moveToRow(1,0));
                  break;
              }
              fields.setValString(field,value);
          }
        }
        ics.RegisterList(cataloglist.getName(),null);
      }
    }catch(NoSuchFieldException e)
    {
    	// A missing catalog column is logged, and the specs already added are returned.
    	getLog().error(e,e);
    }
    return fields;
  }


     // --------------------------------------------------------------------------------------------
     public static String getUIForm(ICS ics,String sAssetType,String attribute,String defaultForm)
        {
             // Returns the form name quoted after "=" with a trailing space, for example
             // `="Status" `. It returns "" only when every lookup and the default are null.
             String sUIForm = getUIName(ics, sAssetType, attribute, defaultForm);
             if (sUIForm == null)
                 return "";
             else
                 return "=\"" + sUIForm +  "\" ";
        }

     /**
      * Lookup order is "xcelerate.<type>.<attribute>", then "xcelerate.asset.<attribute>", then
      * the default.
      */
     public static String getUIName(ICS ics,String sAssetType,String attribute,String defaultForm)
        {
             // look up up in the UI Forms
            String sUIForm = XcelProperties.getProperty(ics, "xcelerate." + sAssetType + "." + attribute);
            if(sUIForm == null)
                sUIForm = XcelProperties.getProperty(ics, "xcelerate.asset." + attribute);
            if(sUIForm==null)
                sUIForm=defaultForm;
            return sUIForm;
        }

    /**
     * Maps each catalog column name to its COLSIZE string. The map is empty when the catalog
     * definition is null.
     */
    private static FTValList getLocalFieldList(ICS ics,String sAssetType) {
        FTValList rval = new FTValList();
        IList cataloglist = ContentCatalog.CatalogDef(ics,sAssetType);
        if(cataloglist!=null) {
            try {
                cataloglist.moveToRow(0,0);
                do {
                    rval.setValString(cataloglist.getValue("COLNAME"), cataloglist.getValue("COLSIZE"));
                }while(cataloglist.moveToRow(1,0));
                ics.RegisterList(cataloglist.getName(),null);
            }
            catch(NoSuchFieldException ex) {
                getLog().error(ex,ex);
    }
        }
        // Runs on every path, so the error code is cleared even after a logged failure.
        ErrorCode.Clear(ics);
	return rval;
    }

  // ----------------------------------------------------------------------------------------

    public static FTValList callInspect(ICS ics,String sAssetType,String subtype,FTValList fieldlist,Long pubid)
    {
        // Returns null when the type is unknown or the call fails. Failures set -10001 for a
        // missing class, -10002 for a missing method, and -10003 for an invocation error. An
        // unknown type sets no code.
        FTValList results = null;
        String classname=null;
        try {
            AssetType type=LookupAssetType(ics, sAssetType);
            if(type!=null)
            {
                classname=type.Get("logic");
                Class c=Class.forName(classname);
                Class[] api={ICS.class,String.class,String.class,FTValList.class,Long.class};
    			Method m=c.getMethod("Inspect",api);
                Object[] args={ics,sAssetType,subtype,fieldlist,pubid};
                // The receiver is null, so the logic class must declare Inspect as a static method
                // with exactly this parameter list.
                results=(FTValList)m.invoke(null,args);
            }
        } catch (ClassNotFoundException ex) {
            ErrorCode.Set(ics, -10001, ex.getMessage());
            String sMessage = "Error: could not find class " + classname  + " in Asset.callInspect()" + ex.getMessage();
            getLog().error(sMessage, ex);
        } catch (NoSuchMethodException ex) {
            ErrorCode.Set(ics, -10002, ex.getMessage());
            String sMessage = "Error: could not find method Inspect in Asset.callInspect())" + ex.getMessage();
            getLog().error(sMessage, ex);
        } catch (InvocationTargetException ex) {
            Throwable x = ex.getTargetException();
            ErrorCode.Set(ics, -10003, ex.getMessage());
            String sMessage = "Error: error invoking method Inspect in Asset.callInspect()" + ex.getMessage();
            getLog().error(sMessage, x);
        } catch (Exception ex) {
            ErrorCode.Set(ics, -10003, ex.getMessage());
            String sMessage = "Error: error invoking method Inspect in Asset.callInspect()" + ex.getMessage();
            getLog().error(sMessage, ex);
        }
        // errno is cleared only when the logic class returned a list.
        if(results != null)
            ics.ClearErrno();
        return results;
    }


   // ----------------------------------------------------------------------------------------
   private final AssetExporter _getAssetExporter()
   {
   		return new AssetExporter(this) ;
   }

  @Override
  public boolean Export(ICS ics,String prefix,FTValList inpectResults,String filespec,String varname,boolean writeAttrValue)
  {
    return _getAssetExporter().Export(ics,prefix,inpectResults,filespec,varname,writeAttrValue);
  }

   // ----------------------------------------------------------------------------------------
   private final AssetImporter _getAssetImporter(ICS ics)
   {
   		return new AssetImporter(ics,this) ;
   }
  @Override
  public boolean Import(ICS ics,String subType,String prefix,String xml,FTValList inspectResults,Long pubid,String filespec,boolean readAttrValue)
  {
    return _getAssetImporter(ics).Import(subType,prefix,xml,inspectResults,pubid,filespec,readAttrValue);
  }
  // --------------------------------------------------------------------------------------------
  /**
   *  Checks whether an attribute is enabled, given whether the list names
   *  attributes to include or to exclude
   */
  public static boolean isAttrEnabled(FTValList attributes,boolean excludeFlag,String attrName)
  {
    // With no list, every attribute is enabled under exclude mode and none under include mode.
    if(attributes == null) {
      if(excludeFlag) {
        return true;
      }
      return false;
    }
    boolean attrNameInList = (attributes.getValString(attrName) != null);
    if(excludeFlag) {
      return (attrNameInList == false);
    }
    return attrNameInList;
  }

  // --------------------------------------------------------------------------------------------
  public static IList Def(ICS ics,String sAssetType,String subtype,String listname,Long pubid)
  {
    FTValList attrList = null;
    attrList = callInspect(ics,sAssetType,subtype,attrList,pubid);
    // One row per inspected field. The list is reachable only through listname, because the method
    // returns null.
    FiveColumnStringList listObj = new FiveColumnStringList(attrList.count(),"name","description","editable","required","formattable");
    Enumeration attributes = attrList.keys();
    int rowcount = 0;
    while(attributes.hasMoreElements()) {
      String fieldname = (String)attributes.nextElement();
      String fieldspec = attrList.getValString(fieldname);
      String uiForm = "";
      boolean bEditable=false;
      boolean bRequired=false;
      boolean bFormattable=false;
      if(fieldspec != null) {
        int index=0;
        String [] tokens = InspectTokenizer.tokenizeString(fieldspec);
        // A spec may start with "=" and a form name, then has the access word, the requirement
        // word and the type. When no form is present, index steps back so token 0 is read as the
        // access word. For example `="Status" readonly required string enum[...]` gives
        // description Status, editable false, required true, formattable true.
        if (tokens[index++].equals("=")) {
          uiForm = tokens[index++];
        } else {
          --index;
        }
        bEditable = tokens[index++].equals("editable");
        bRequired = tokens[index++].equals("required");
        String fieldtype = tokens[index++];
        // Only string, file and binary fields are marked formattable.
        if(fieldtype.equals("string") || fieldtype.equals("file") || fieldtype.equals("binary")) {
          bFormattable = true;
        }
      }
      listObj.setRow(rowcount,fieldname,uiForm,(bEditable?"true":"false"),(bRequired?"true":"false"),(bFormattable?"true":"false"));
      ++rowcount;
    }
    listObj.rename(listname);
    ics.RegisterList(listname,listObj);
    return null;
  }

  // --------------------------------------------------------------------------------------------
  public static IList InspectList(ICS ics,String sAssetType,String subtype,String listname,Long pubid)
  {
    FTValList attrList = null;
    attrList = callInspect(ics,sAssetType,subtype,attrList,pubid);
    // One name/spec row per inspected field. Like Def, the result is registered under listname and
    // null is returned.
    DoubleStringList listObj = new DoubleStringList(attrList.count(),"name","spec");
    Enumeration attributes = attrList.keys();
    int rowcount = 0;
    while(attributes.hasMoreElements()) {
      String fieldname = (String)attributes.nextElement();
      String fieldspec = attrList.getValString(fieldname);
      listObj.setRow(rowcount,fieldname,fieldspec);
      ++rowcount;
    }
    listObj.rename(listname);
    ics.RegisterList(listname,listObj);
    return null;
  }



  // --------------------------------------------------------------------------------
   
   @Override
   public String ExportInXSDSchema(ICS ics,String subtype, String prefix, FTValList inpectResults, Long pubid, String ns)
   {
       return _getAssetExporter().ExportInXSDSchema(ics,subtype,prefix,inpectResults,pubid,ns);
   }
  
   @Override
   public IList[] ExportInLists(ICS ics,String subtype, String prefix, FTValList inpectResults, Long pubid, String listPrefix)
   {
       return _getAssetExporter().ExportInLists(ics,subtype,prefix,inpectResults,pubid,listPrefix);
   }
   
 
  
  /**
   * Searches for assets of the given type. The selected columns are either all
   * local columns of the asset type or the comma separated columns in "what";
   * the search conditions are built by the asset type's logic class.
   *
   * @param ics
   * @param assettype
   * @param optionalSubtype
   * @param prefix prefix of the search attribute fields
   * @param excludeFlag whether searchAttributes lists attributes to exclude rather than include
   * @param searchAttributes
   * @param limit maximum number of rows, or null for no limit
   * @param orderby
   * @param what comma separated column names, or null or "*" for all local columns
   * @return the result list, or null on error
   */
  public static IList Search(ICS ics,String assettype,String optionalSubtype,String prefix,boolean excludeFlag,FTValList searchAttributes,Integer limit,String orderby,String what)throws AssetException
  {
       final Log log=getLog();
         // The order field is checked before any other work. An invalid one sets errno -105 and
         // returns null.
         if(orderby!=null && orderby.length()>0 && !_validateOrderBy(orderby,assettype))
           {
             ics.SetErrno(-105);
             log.error( "Invalid order field specified: "+orderby);
             return null;
           }
       FTValList attributes = null;
           if(searchAttributes == null) {
            // With no attributes given, exclude mode uses an empty list, so nothing is excluded.
            // Include mode uses every local column.
            searchAttributes = ((excludeFlag) ? new FTValList() : getLocalFieldList(ics,assettype));
           }
      	// In include mode a "LocalFields" entry adds every local column, each mapped to its own
      	// name.
      	if(excludeFlag == false && searchAttributes.getValString("LocalFields") != null) {
         attributes = getLocalFieldList(ics,assettype);
         Enumeration include = attributes.keys();
         while(include.hasMoreElements()) {
            String attrib = (String)include.nextElement();
            searchAttributes.setValString(attrib, attrib);
         }
      }
      SearchObject so = new SearchObject();
     // add the ASSET TABLE
      String tableAlias=so.addTable(assettype);
     so.addOrder(orderby);
     // "*" is treated the same as null, which selects every local column.
     if("*".equals(what)) {
       what = null;
     }
    if(what == null){
       FTValList primaryfieldlist = getLocalFieldList(ics,assettype);         
       Enumeration baseFields = primaryfieldlist.keys();    
       while(baseFields.hasMoreElements()) {
         String field = (String)baseFields.nextElement();
         so.addWhat(tableAlias + "." + field + " AS " + field);
      }
      // id is always selected in addition to the local columns.
      so.addWhat(tableAlias + ".id AS id");
    } else {
       FTValList primaryfieldlist = getLocalFieldList(ics,assettype);
       // Splits on commas and any whitespace around them, so "name , description" gives name and
       // description. Every name must be a local column of the type, or the search fails with
       // errno -105 and returns null.
       String[] fields=what.split("\\s*,\\s*");
       for(int i=0;i<fields.length;++i){
        String field=fields[i];
        if(primaryfieldlist.getValString(field) == null ){
          ics.SetErrno(-105);             
            log.error("Invalid column name provided in what value: "+field);
            return null;
         }
         so.addWhat(tableAlias + "." + field + " AS " + field);
       }
    }
    // The prefix variables are checked before the logic class adds search conditions.
    if(!_validateOpMapVariables(ics,prefix)) {
      return null;
    }
    if(!callBuildSearch(ics,so,assettype,optionalSubtype,tableAlias,prefix,searchAttributes,excludeFlag)) {
      return null;
     }
    String qry=so.buildQuery(ics);
     log.debug("Asset.Search query:"+qry);   
     StringBuffer errstr = new StringBuffer();  
     // A null limit is passed as -1.
     IList results=ics.SQL(assettype,qry, null, (limit == null) ? -1 : limit.intValue(), true, errstr);
     if(results != null) {
      // The errno is read before RegisterList runs so the value left by the SQL call can be put
      // back afterwards.
      int errno = ics.GetErrno();  // need to preserve the errno value set by the SQL() call
       // results are filled, so register list and set errno again
      ics.RegisterList(results.getName(), null);
      ics.SetErrno(errno);
    }
    return results;
  }

  /**
   * Returns false when the type is unknown or any step fails. Otherwise it returns the logic
   * class's own result.
   */
  public static boolean callBuildSearch(ICS ics,SearchObject so,String sAssetType,String optionalSubtype,String primaryTableAlias,String prefix,FTValList attributes,boolean excludeFlag) {
        String classname=null;
        try {
            AssetType type=LookupAssetType(ics, sAssetType);
            if(type == null) {
                return false;
            }
             classname=type.Get("logic");
            Class c=Class.forName(classname);
            Class[] api={ICS.class,SearchObject.class,String.class,String.class,String.class,String.class,FTValList.class,boolean.class};
            Method m=c.getMethod("buildSearch",api);
            // excludeFlag is boxed because reflective arguments must be objects.
            Object[] args={ics,so,sAssetType,optionalSubtype,primaryTableAlias,prefix,attributes,new Boolean(excludeFlag)};
            Boolean x = (Boolean)m.invoke(null,args);
            // A null result from buildSearch throws here. The general Exception handler catches
            // it, so the call returns false with error -10003.
            return x.booleanValue();
        }catch (ClassNotFoundException ex) {
            ErrorCode.Set(ics, -10001, ex.getMessage());
            String sMessage = "Error: could not find class " + classname  + " in Asset.callbuildSearch()" + ex.getMessage();
            getLog().error(sMessage, ex);
        } catch (NoSuchMethodException ex) {
            ErrorCode.Set(ics, -10002, ex.getMessage());
            String sMessage = "Error: could not find method buildSearch in Asset.callbuildSearch())" + ex.getMessage();
            getLog().error(sMessage, ex);
        } catch (InvocationTargetException ex) {
            Throwable x = ex.getTargetException();
            ErrorCode.Set(ics, -10003, ex.getMessage());
            String sMessage = "Error: error invoking method buildSearch in Asset.callbuildSearch()" + ex.getMessage();
            getLog().error(sMessage, x);
        } catch (Exception ex) {
            ErrorCode.Set(ics, -10003, ex.getMessage());
            String sMessage = "Error: error invoking method buildSearch in Asset.callbuildSearch()" + ex.getMessage();
            getLog().error(sMessage, ex);
        }
        return false;
    }

	/**
	 * Add SearchObject qualifiers for the attribute.
	 * @param ics ICS Object Interface
	 * @param so SearchObject
	 * @param assettype Asset type name
	 * @param optionalSubtype Asset subtype hint. May not find criteria without it.
	 * @param primaryTableAlias Table alias where asset details are located
	 * @param prefix Prefix for attribute id
	 * @param attributes List of attributes
	 * @param excludeFlag If true, then attributes contains the excluded set of attributes
	 * @return boolean Always true.
	 */
	public static boolean buildSearch(ICS ics, SearchObject so, String assettype, String optionalSubtype, String primaryTableAlias, String prefix, FTValList attributes, boolean excludeFlag) {
			
		if (isAttrEnabled(attributes, excludeFlag, "Publist")) {
			String assetPublicationAlias = so.addTable("AssetPublication");
			// The column specifier opens a parenthesis after "AND (" that is closed only by the "
			// OR ...pubid=0)" appended below, so Publist_op "=" with Publist "5" gives
			// "t.id=ap.assetid AND (ap.pubid = 5 OR ap.pubid=0)".
			String pubCriteria = buildSQLConditionInt(ics, prefix + ":" + "Publist", primaryTableAlias + ".id=" + assetPublicationAlias + ".assetid AND " + "(" + assetPublicationAlias + ".pubid");
			if( pubCriteria != null && pubCriteria.length() > 0 ) {
				// assets shared with pubid 0 always match
				pubCriteria = pubCriteria + " OR " + assetPublicationAlias + ".pubid=0)";
				so.addCriteria(pubCriteria);
			} else {
				// The join table is dropped again so the query does not carry an unconstrained
				// AssetPublication table.
				so.removeTable("AssetPublication");
				getLog().error("Asset.Search Publist enabled but no pubid found for " + prefix + ":" + "Publist" + ":0");
			}
		}

		// Only columns of the asset type's local table are searched; a column with no inspect data
		// is skipped.
		FTValList primaryfieldlist = getLocalFieldList(ics, assettype);
		FTValList fields = callInspect(ics, assettype, null, null, null);
		Enumeration baseFields = primaryfieldlist.keys();
		while (baseFields.hasMoreElements()) {
			String criteria = null;
			String assetattr = (String) baseFields.nextElement();
			if (isAttrEnabled(attributes, excludeFlag, assetattr)) {
				String fieldattributes = fields.getValString(assetattr);
				if (fieldattributes != null) {
					String[] tokens = InspectTokenizer.tokenizeString(fieldattributes);
					int index = 0;
					// With a leading "=" the field type handed to buildSearchAttribute is
					// tokens[4]; otherwise it is tokens[2].
					if (tokens[index++].equals("=")) {
						index++; // scollection
						index++; // size
					}
					index++; // type
					criteria = buildSearchAttribute(ics, tokens, index, prefix + ":" + assetattr, primaryTableAlias + "." + assetattr);

					if (criteria != null) {
						so.addCriteria(criteria);
					}
				}
			}
		}

		// process id
		if (isAttrEnabled(attributes, excludeFlag, "id")) {
			String criteria = buildSQLConditionInt(ics, prefix + ":id", "id");
			if (criteria != null) {
				so.addCriteria(criteria);
			}
		}

		return true;
	}

	/**
	 * Add qualifiers for the attribute.
	 * @param ics ICS Object Interface
	 * @param tokens tokenized inspectData string
	 * @param index index of the field attribute within tokens
	 * @param currentprefix Prefix a key value for where the attribute to be searched is located.
	 * @param sqlFieldSpecifier SQL column name
	 * @return String Search criteria as requested in sqlFieldSpecifier
	 */
	protected static String buildSearchAttribute(ICS ics, String[] tokens, int index, String currentprefix, String sqlFieldSpecifier) {

		String criteria = null;
		String fieldtype = tokens[index++];

		if (fieldtype.equals("string")) {
			criteria = buildSQLConditionString(ics, currentprefix, sqlFieldSpecifier);
		} else if (fieldtype.equals("int")) {
			criteria = buildSQLConditionInt(ics, currentprefix, sqlFieldSpecifier);
		} else if (fieldtype.equals("float")) {
			criteria = buildSQLConditionFloat(ics, currentprefix, sqlFieldSpecifier);
		} else if (fieldtype.equals("date")) {
			criteria = buildSQLConditionDate(ics, currentprefix, sqlFieldSpecifier);
		} else if (fieldtype.equals("assetreference")) {
			criteria = buildSQLConditionReference(ics, currentprefix, sqlFieldSpecifier);
		} else if (fieldtype.equals("file") || fieldtype.equals("binary") || fieldtype.equals("list") || fieldtype.equals("ruleset ")) {
			// For these types a search is only rejected when an operator was actually supplied;
			// otherwise no criterion is produced and nothing is logged.
			String op = ics.GetVar(currentprefix + "_op");
			if (op != null && op.length() > 0) {
				String msg = "ASSET.buildSearchAttribute unsupported search criteria, " + fieldtype;
				getLog().error(msg);
				return null;
			}
		} else if (fieldtype.equals("array")) {

			// The token after "array" is skipped and the element type is searched with the same
			// prefix and column.
			index++;
			criteria = buildSearchAttribute(ics, tokens, index, currentprefix, sqlFieldSpecifier);
		} else if (fieldtype.equals("struct")) {

			// Member criteria are joined with AND; when no member yields anything an empty string,
			// not null, is returned.
			String structresults = "";
			index++;
			String fieldname = null;
			while (index < tokens.length) {
				fieldname = tokens[index++];
				index++; // size
				index++; // scope 

				String member = buildSearchAttribute(ics, tokens, index, currentprefix + ":" + fieldname, sqlFieldSpecifier);
				if (member != null && member.length() > 0) {
					if (structresults.length() > 0) {
						structresults += " AND " + member;
					} else {
						structresults = member;
					}
				}

				// The recursive call does not advance this method's index, so the token tested
				// against "]" is the one the member's type was read from, and the next member name
				// comes from the token after it.
				if (index >= tokens.length || tokens[index++].equals("]")) {
					break;
				}
			}
			criteria = structresults;
		} else {
			String msg = "ASSET.buildSearchAttribute unknown type, " + fieldtype;
			getLog().error(msg);
			return null;
		}

		return criteria;
	}

	/**
	 * Compose a SQL criteria statement. This method adds search criteria
	 * for any occurance of the multi (0..n) attribute where visitor selected
	 * some criteria for values for the attribute.
	 *
	 * @param ics ICS Object Interface for a OpenMarket.Xcel.Binding
	 * @param currentprefix Prefix a key value for where the attribute to be searched is located.
	 * @param sqlFieldSpecifier Database column name. Database column name is the value
	 * if map is set to none for the field.
	 */
	public static String buildSQLConditionString(ICS ics, String currentprefix, String sqlFieldSpecifier) {

		Log log = getLog();
		String result = null;
		String op = ics.GetVar(currentprefix + "_op");

		String map = ics.GetVar(currentprefix + "_map");
		if (map != null && map.equalsIgnoreCase("none")) {
			map = null; // in this case we use sqlFieldSpecifier
		} 
		String mappedSQLSpecifier;

		// The map name is spliced into SQL as a function call, so only identifier-like names are
		// kept; "UPPER" yields "UPPER(t.name)", while a name with spaces or brackets is logged and
		// dropped.
		if (map != null && !map.matches("[A-Za-z_][A-Za-z0-9_.]*")) {
			log.error("ASSET.buildSQLConditionString map, " + map + " not supported using " + currentprefix);
			map = null;
		}
		if (map != null) {
			mappedSQLSpecifier = map + "(" + sqlFieldSpecifier + ")";
		} else {
			mappedSQLSpecifier = sqlFieldSpecifier;
		}

		int numCriteriaFound = 0;

		// When ":Total" is set, values are read from prefix:0 to prefix:(Total-1), each with its
		// own "_op", joined with OR and wrapped in parentheses for Total > 1; the top-level "_op"
		// is not used in that mode.
		int num = 1; // default
		String sNum = ics.GetVar(currentprefix + ":Total");
		if (sNum != null && sNum.length() > 0) {
			Integer number = TextTo.anInteger(sNum);
			num = number.intValue();
			result = "";
			if (num > 1) {				
				result += "(";
			}
			for (int i = 0; i < num; i++) {
				String varname = currentprefix + ":" + i;
				String criteria = ics.GetVar(varname);
				op = ics.GetVar(varname + "_op");
				if (criteria != null && !isSQLOperator(op)) {
					log.error("ASSET.buildSQLConditionString operator, " + op + " not supported using " + varname);
				} else if (criteria != null) {
					numCriteriaFound++;
					// Comparing with 1 rather than 0 lets the lone "(" opened for Total > 1 count
					// as empty, so " OR " only follows a real term.
					if (result.length() > 1) {
						result += " OR ";
					}
					if ( criteria.length() > 0 ) {
						// LIKE and NOT LIKE match substrings: the value "abc" is quoted as
						// "%abc%".
						if (op.equalsIgnoreCase("like") || op.equalsIgnoreCase("not like")) {
							result += mappedSQLSpecifier + " " + op + " " + quoteSQLString(ics, "%" + criteria + "%");
						} else {
							result += mappedSQLSpecifier + " " + op + " " + quoteSQLString(ics, criteria);
						}
					} else {
						if (op.equals("=") || op.equalsIgnoreCase("like")) {
							// The NULL tests use the unmapped column, so a map function never
							// wraps them.
							result += sqlFieldSpecifier + " IS NULL";
						} else if (op.equals("!=") || op.equalsIgnoreCase("not like")) {
							result += sqlFieldSpecifier + " IS NOT NULL";
						} else {
							log.error("ASSET.buildSQLConditionString operator, " + op + " not legal with NULL " + " using " + varname);
						}
					}
				}
			}
			if (num > 1) {
				result += ")";
			}
			// Null rather than "" or "()" keeps the caller from adding a criterion when every
			// entry was missing or rejected.
			if (numCriteriaFound == 0) {
				result = null;
			}		
		} else if (op != null && op.length() > 0) {
			result = "";
			String criteria = ics.GetVar(currentprefix);
			if (criteria != null && !isSQLOperator(op)) {
				log.error("ASSET.buildSQLConditionString operator, " + op + " not supported using " + currentprefix);
			} else if (criteria != null) {
				numCriteriaFound++;
				if ( criteria.length() > 0 ) {
					if (op.equalsIgnoreCase("like") || op.equalsIgnoreCase("not like")) {
						result += mappedSQLSpecifier + " " + op + " " + quoteSQLString(ics, "%" + criteria + "%");
					} else {
						result += mappedSQLSpecifier + " " + op + " " + quoteSQLString(ics, criteria);
					}
				} else {
					if (op.equals("=") || op.equalsIgnoreCase("like")) {
						result += sqlFieldSpecifier + " IS NULL";
					} else if (op.equals("!=") || op.equalsIgnoreCase("not like")) {
						result += sqlFieldSpecifier + " IS NOT NULL";
					} else {
						 log.error("ASSET.buildSQLConditionString operator, " + op + " not legal with NULL " + " using " + currentprefix);
					}
				}
			}
			log.debug("ASSET.buildSQLConditionString get variable, " + currentprefix + "_op:" + op + "," + currentprefix + ":Total:" + num);
			log.debug("ASSET.buildSQLConditionString criteria, " + result);
		} else {
			log.debug("ASSET.buildSQLConditionString no variable, " + currentprefix + "_op " + currentprefix + " will not be included as search criteria.");
		}

		return result;
	}

	/**
	 * Compose a SQL criteria statement for a numeric field.
	 * This method adds search criteria for any occurance of the multi (0..n)
	 * attribute where visitor selected some criteria for values for the attribute.
	 *
	 * @param ics ICS Object Interface
	 * @param currentprefix Prefix a key value for where the attribute to be searched is located.
	 * @param sqlFieldSpecifier Database column name
	 */
	public static String buildSQLConditionInt(ICS ics, String currentprefix, String sqlFieldSpecifier) {

		Log log = getLog();
		int num = 0;
		String result = null;
		String op = ics.GetVar(currentprefix + "_op");
		// ":Total" is tested before the top-level operator, so multi-value search works here
		// without one; the date and reference builders require the top-level "_op" first.
		String sNum = ics.GetVar(currentprefix + ":Total");
		if (sNum != null && sNum.length() > 0) {
			int numCriteriaFound = 0;
			Integer number = TextTo.anInteger(sNum);
			num = number.intValue();
			result = "";
			if (num > 1) {
				result += "(";
			}
			for (int i = 0; i < num; i++) {
				String varname = currentprefix + ":" + i;
				String criteria = ics.GetVar(varname);
				// An entry without its own "_op" inherits the previous entry's operator, starting
				// from the top-level one, so Total=2 with only the top-level "_op" "=" applies "="
				// to both values.
				op = null==ics.GetVar(varname + "_op")? op : ics.GetVar(varname + "_op");
				// Values are inserted unquoted, so each non-empty one must parse as a BigDecimal:
				// "42", "-3.5" and "1e5" pass, "1,000" does not.
				if (criteria != null && (!isSQLOperator(op) || (criteria.length() > 0 && !isSQLNumber(criteria)))) {
					log.warn("ASSET.buildSQLConditionInt criteria, " + op + " " + criteria + " not legal using " + varname);
				} else if (criteria != null) {
					numCriteriaFound++;
					if (result.length() > 1) {
						result += " OR ";
					}
					if ( criteria.length() > 0 ) {
						result += sqlFieldSpecifier + " " + op + " " + criteria.trim();
					} else {
						if (op.equals("=")) {
							result += sqlFieldSpecifier + " IS NULL";
						} else if (op.equals("!=")) {
							result += sqlFieldSpecifier + " IS NOT NULL";
						} else {
							log.warn("ASSET.buildSQLConditionInt operator, " + op + " not legal with NULL " + " using " + varname);
						}
					}
				}
			}
			if (num > 1) {
				result += ")";
			}
			if (numCriteriaFound == 0) {
				result = null;
			}		
		} else if (op != null && op.length() > 0) {
			// In this branch the result stays "" rather than null when the value is missing or
			// rejected, which is why the Publist check in buildSearch also tests the length.
			result = "";
			String criteria = ics.GetVar(currentprefix);
			if (criteria != null && (!isSQLOperator(op) || (criteria.length() > 0 && !isSQLNumber(criteria)))) {
				log.warn("ASSET.buildSQLConditionInt criteria, " + op + " " + criteria + " not legal using " + currentprefix);
			} else if (criteria != null) {
				if ( criteria.length() > 0 ) {
					result += sqlFieldSpecifier + " " + op + " " + criteria.trim();
				} else {
					if (op.equals("=")) {
						result += sqlFieldSpecifier + " IS NULL";
					} else if (op.equals("!=")) {
						result += sqlFieldSpecifier + " IS NOT NULL";
					} else {
						log.warn("ASSET.buildSQLConditionInt operator, " + op + " not legal with NULL " + " using " + currentprefix);
					}
				}
			}
			log.debug("ASSET.buildSQLConditionInt get variable, " + currentprefix + "_op:" + op + "," + currentprefix + ":Total:" + num);
			log.debug("ASSET.buildSQLConditionInt criteria, " + result);
		} else {
			log.debug("ASSET.buildSQLConditionInt no variable, " + currentprefix + "_op " + currentprefix + " will not be included as search criteria.");
		}

		return result;
	}

	/**
	 * Compose a SQL criteria statement for a float field.
	 * Wrapper for buildSQLConditionInt().
	 *
	 * @param ics ICS Object Interface
	 * @param currentprefix Prefix a key value for where the attribute to be searched is located.
	 * @param sqlFieldSpecifier Database column name
	 */
	public static String buildSQLConditionFloat(ICS ics, String currentprefix, String sqlFieldSpecifier) {

		// functionality is the same
		return buildSQLConditionInt(ics, currentprefix, sqlFieldSpecifier);
	}

	/**
	 * Compose a SQL criteria statement for a date field.
	 * This method adds search criteria for any occurance of the multi (0..n)
	 * attribute where visitor selected some criteria for values for the attribute.
	 *
	 * @param ics ICS Object Interface for a OpenMarket.Xcel.Binding
	 * @param currentprefix Prefix a key value for where the attribute to be searched is located.
	 * @param sqlFieldSpecifier Database column name
	 */
	public static String buildSQLConditionDate(ICS ics, String currentprefix, String sqlFieldSpecifier) {

		Log log = getLog();
		int num = 0;
		String result = null;
		String op = ics.GetVar(currentprefix + "_op");
		// The top-level "_op" must be present even when ":Total" is given; each entry then uses
		// its own "_op" with no fallback.
		if (op != null && op.length() > 0) {
			result = "";
			String sNum = ics.GetVar(currentprefix + ":Total");
			if (sNum != null && sNum.length() > 0) {
				int numCriteriaFound = 0;
				Integer number = TextTo.anInteger(sNum);
				num = number.intValue();
				if (num > 1) {
					result += "(";
				}
				for (int i = 0; i < num; i++) {
					String varname = currentprefix + ":" + i;
					String criteria = ics.GetVar(varname);
					op = ics.GetVar(varname + "_op");

					if (criteria != null && !isSQLOperator(op)) {
						log.warn("ASSET.buildSQLConditionDate operator, " + op + " not supported using " + varname);
					} else if (criteria != null) {
						numCriteriaFound++;
						if (result.length() > 1) {
							result += " OR ";
						}
						if ( criteria.length() > 0 ) {
							// Dates go through prepareSQLDate for the database-specific literal
							// instead of being quoted as strings.
							result += sqlFieldSpecifier + " " + op + " " + prepareSQLDate(ics, criteria);
						} else {
							if (op.equals("=")) {
								result += sqlFieldSpecifier + " IS NULL";
							} else if (op.equals("!=")) {
								result += sqlFieldSpecifier + " IS NOT NULL";
							} else {
								log.warn("ASSET.buildSQLConditionDate operator, " + op + " not legal with NULL " + " using " + varname);
							}
						}
					}
				}
				if (num > 1) {
					result += ")";
				}
				if (numCriteriaFound == 0) {
					result = null;
				}		
			} else {
				String criteria = ics.GetVar(currentprefix);
				if (criteria != null && !isSQLOperator(op)) {
					log.warn("ASSET.buildSQLConditionDate operator, " + op + " not supported using " + currentprefix);
				} else if (criteria != null) {
					if ( criteria.length() > 0 ) {
						result += sqlFieldSpecifier + " " + op + " " + prepareSQLDate(ics, criteria);
					} else {
						if (op.equals("=")) {
							result += sqlFieldSpecifier + " IS NULL";
						} else if (op.equals("!=")) {
							result += sqlFieldSpecifier + " IS NOT NULL";
						} else {
							log.warn("ASSET.buildSQLConditionDate operator, " + op + " not legal with NULL " + " using " + currentprefix);
						}
					}
				}
			}
			log.debug("ASSET.buildSQLConditionDate get variable, " + currentprefix + "_op:" + op + "," + currentprefix + ":Total:" + num);
			log.debug("ASSET.buildSQLConditionDate criteria, " + result);

		} else {
			log.debug("ASSET.buildSQLConditionDate no variable, " + currentprefix + "_op " + currentprefix + " will not be included as search criteria.");
		}

		return result;
	}

	/**
	 * Compose a SQL criteria statement for a asset reference field.
	 * This method adds search criteria for any occurance of the multi (0..n)
	 * attribute where visitor selected some criteria for values for the attribute.
	 *
	 * @param ics ICS Object Interface
	 * @param currentprefix Prefix for a key value for where the attribute to be searched is located.
	 * @param sqlFieldSpecifier Database column name
	 */
	public static String buildSQLConditionReference(ICS ics, String currentprefix, String sqlFieldSpecifier) {

		Log log = getLog();
		int num = 0;
		String result = null;
		String op = ics.GetVar(currentprefix + "_op");
		if (op != null && op.length() > 0) {
			result = "";
			String sNum = ics.GetVar(currentprefix + ":Total");
			if (sNum != null && sNum.length() > 0) {
				int numCriteriaFound = 0;
				Integer number = TextTo.anInteger(sNum);
				num = number.intValue();
				if (num > 1) {
					result += "(";
				}
				for (int i = 0; i < num; i++) {
					String criteria = ics.GetVar(currentprefix + ":" + i);
					op = ics.GetVar(currentprefix + ":" + i + "_op");

					// Empty reference values are skipped outright; unlike the other builders they
					// never produce IS NULL.
					if (criteria != null && criteria.length() > 0 && !isSQLOperator(op)) {
						log.warn("ASSET.buildSQLConditionReference operator, " + op + " not supported using " + currentprefix + ":" + i);
					} else if (criteria != null && criteria.length() > 0) {
						numCriteriaFound++;
						if (result.length() > 1) {
							result += " OR ";
						}
						result += sqlFieldSpecifier + " " + op + " " + quoteSQLString(ics, criteria);
					}
				}
				if (num > 1) {
					result += ")";
				}
				if (numCriteriaFound == 0) {
					result = null;
				}		
			} else {
				String criteria = ics.GetVar(currentprefix);
				if (criteria != null && criteria.length() > 0 && !isSQLOperator(op)) {
					log.warn("ASSET.buildSQLConditionReference operator, " + op + " not supported using " + currentprefix);
				} else if (criteria != null && criteria.length() > 0) {
					result += sqlFieldSpecifier + " " + op + " " + quoteSQLString(ics, criteria);
				}
			}
			log.debug("ASSET.buildSQLConditionReference get variable, " + currentprefix + "_op:" + op + "," + currentprefix + ":Total:" + num);
			log.debug("ASSET.buildSQLConditionReference criteria, " + result);

		} else {
			log.debug("ASSET.buildSQLConditionReference no variable, " + currentprefix + "_op " + currentprefix + " will not be included as search criteria.");
		}

		return result;
	}

	// wrappers to per database handling in BasicProperties

	/**
	 * Quote a string, escaping it as needed.
	 */
	protected static String quoteSQLString(ICS ics, String input) {
		try {
			return BasicProperties.quoteSQLString(ics, input);
		} catch (AssetException ex) {
			getLog().error("Error for quoteSQLString ", ex);
		}
		return null;
	}

	/**
	 * Prepare a string date for DB.
	 */
	protected static String prepareSQLDate(ICS ics, String input) {
		try {
			return BasicProperties.prepareSQLDate(ics, input);
		} catch (AssetException ex) {
			getLog().error("Error for prepareSQLDate ", ex);
		}
		return null;
	}

	private static final String[] SQL_OPERATORS = { "=", "!=", "<>", "<", ">", "<=", ">=", "like", "not like" };

	/**
	 * Check that a search operator is a supported SQL comparison operator.
	 */
	private static boolean isSQLOperator(String op) {
		// Operators are matched trimmed and case-insensitively against SQL_OPERATORS; null never
		// matches.
		if (op == null) {
			return false;
		}
		String o = op.trim();
		for (int i = 0; i < SQL_OPERATORS.length; i++) {
			if (SQL_OPERATORS[i].equalsIgnoreCase(o)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Check that a search value is a numeric literal.
	 */
	private static boolean isSQLNumber(String value) {
		try {
			new BigDecimal(value.trim());
			return true;
		} catch (NumberFormatException ex) {
			return false;
		}
	}

	/**
	 * Read the specified revision of the object.
	 * Static so we don't have to create an instance of the object first.
	 * Calls the static LoadRevision method of the asset type's logic class.
	 *
	 * @param ics ICS Object Interface.
	 * @param sAssetType The asset type.
	 * @param assetid The object's id.
	 * @param revision Revision
	 * @return IAsset Object if successful. null otherwise 
	 */
	public static IAsset callLoadRevision(ICS ics, String sAssetType, Long assetid, Integer revision) {
		IAsset results = null;
		String classname = null;
		try {
			AssetType type = LookupAssetType(ics, sAssetType);
			if (type != null) {
				classname = type.Get("logic");
				// The asset type's "logic" class must declare a public static LoadRevision(ICS,
				// String, Long, Integer); invoking an instance method with a null target throws,
				// which the generic catch reports as -10003.
				Class c = Class.forName(classname); //this class is extended Asset always contains loadRevision
				Class api [] = { ICS.class, String.class, Long.class, Integer.class };
				Method m = c.getMethod("LoadRevision", api);
				results = (IAsset)m.invoke(null, new Object[] { ics, sAssetType, assetid, revision });
			}
		} catch (ClassNotFoundException ex) {
			ErrorCode.Set(ics, -10001, ex.getMessage());
			String sMessage = "Error: could not find class " + classname + " in Asset.callLoadRevision()" + ex.getMessage();
			getLog().error(sMessage, ex);
		} catch (NoSuchMethodException ex) {
			ErrorCode.Set(ics, -10002, ex.getMessage());
			String sMessage = "Error: could not find method LoadRevision in Asset.callLoadRevision())" + ex.getMessage();
			getLog().error(sMessage, ex);
		} catch (InvocationTargetException ex) {
			// The exception thrown inside LoadRevision is logged rather than the reflection
			// wrapper.
			Throwable x = ex.getTargetException(); // original Exception
			ErrorCode.Set(ics, -10003, ex.getMessage());
			String sMessage = "Error: error invoking method LoadRevision in Asset.callLoadRevision()" + ex.getMessage();
			getLog().error(sMessage, x);
		} catch (Exception ex) {
			ErrorCode.Set(ics, -10003, ex.getMessage());
			String sMessage = "Error: error invoking method LoadRevision in Asset.callLoadRevision()" + ex.getMessage();
			getLog().error(sMessage, ex);
		}

		return results;
	}


	public static IAbstractBase LoadRevision( ICS ics, String assettype, Long assetid, Integer revision ) {
		IAsset result = CreateIAsset( ics, assettype );

		int errno;
		// A non-zero code from ReadRevision is passed on through ics.SetErrno and null is
		// returned.
		if ( (errno = result.ReadRevision( ics, assetid, revision )) != 0 ) {
			ics.SetErrno( errno );
			return null;
		}
		return result;
	}

	/**
	 * Delete the specific revision from the DB.
	 *
	 * @param ics ICS Object
	 * @param sObjectCatalog object type
	 * @param lObjectId object id
	 * @param iObjectRevision  revision
	 * @returns int optional code
	 */
	public static int DeleteRevision(ICS ics, String sObjectCatalog, Long lObjectId, Integer iObjectRevision) {
		int ret = AbstractObject.DeleteRevision(ics, sObjectCatalog, lObjectId, iObjectRevision);
		
		return ret;
	}

	int _deserializeVersion (ICS ics, IList prevRev) {
		try {
			String value = prevRev.getValue("serializeddata");
			String rBaseDir = prevRev.getValue("rBaseDir");
			AssetRevisionTrackingHandler handler = new AssetRevisionTrackingHandler();
			handler.getIAsset(ics, rBaseDir, value, this);
			return 0;
		} catch (NoSuchFieldException e) {
			// Both failures map to -12004, the same code ReadRevision returns for a missing
			// revision.
			return XcelErrorCode.ASSET_NOT_FOUND;
		} catch(AssetException e) {
			return XcelErrorCode.ASSET_NOT_FOUND;
		}		
	}
	public int ReadRevision( ICS ics, Long assetID, Integer revision ) {
		String storageName = getAssetType( ics ).getStorageName();

		IList prevRev = ics.RTRetrieveRevision(storageName, assetID.toString(),
				revision, null);
		if (prevRev != null && prevRev.hasData()) {
			// Revisions in the new tracking format are rebuilt from serialized data; older ones
			// are gathered from the list columns.
			if(ics.IsTrackedNewFormat(storageName)){
				_deserializeVersion(ics,prevRev);
			}else{
			  Gather( ics, prevRev, true );
			}
		}
		if (prevRev != null) {
			ics.RegisterList(prevRev.getName(), null);
		}
		// 0 when the revision row was found, -12004 when the list is missing or empty.
		return prevRev != null && prevRev.hasData()? 0:XcelErrorCode.ASSET_NOT_FOUND;
	}

	/** @return Boolean True if this is new. False otherwise */
	public boolean newObject() {
		return isNew();
	}

	/**
	 * Convenience method to check if this object is new. 
	 * @return true if creating a new object.
	 */
	public boolean isNew() {

		boolean retval = false;

		// m_bForceNotNew overrides every other test.
		if ( !m_bForceNotNew ) {

			// id determines if restored
			// createddate is used in publish and is a good 
			// to determine if copied
			Long id = GetObjectId();
			String createddate = Get("createddate"); 
			// An asset is new if the base class says so, it has no id, or it has no createddate; a
			// copy that has an id but no createddate is therefore still new.
			retval = super.isNew() || id == null || createddate == null || createddate.length() == 0;
		}


		return retval;
	}

	/**
	 * Determine if processing in the CREATING header.
	 */
	public boolean isCreating() {
		return (Utilities.equals(Get("createddate"), Get("updateddate")));
	}
	
	public void Cleanup(ICS ics) {
		
	}
	
	/**
	 * Check if the user can take the action for the CanTakeAction API call.
	 * @param ics ICS Object Interface
	 * @param action Type of action to be performed. May be one of the following:<ul>
	 * <li>add Element order to be added to the association
	 * <li>remove Element (to-asset id) to be removed from the association.
	 * <li>change Element (replacing to-asset id) on the association.
	 * <li>moveto Element (to-asset id) to be moved to the new order position
	 * </ul>
	 * @param attributename Prefixed attribute name
	 * @param memberid Asset member id (id:subtype)
	 * @param replacingmember Replacing asset member id (id:subtype). Value is non-null for a "change" call
	 * @return boolean Flag for take action permission. 
	 */
  public boolean canTakeAction( ICS ics, String action, String attributename, String memberid, String replacingmember ) {
		// Attributes without the "Association-named" prefix, and actions other than add, remove,
		// change and moveto, always yield false.
		boolean ret = false;		
		final String prefix = "Association-named";
		if ( attributename.startsWith( prefix ) ) {
			
			try {
				// The name starts one separator character after the prefix:
				// "Association-named:Related" yields "Related".
				String assocName = attributename.substring( prefix.length()+1);
				
				// check if association allows this operation
				IAssocNamedManager we = AssocNamedManagerFactory.make(ics);
				IAssocNamed[] AssocNamed = we.getItems( GetObjectType(), null, getSubtype(ics), assocName, null, null );
				
				// Only the first matching association definition is consulted; when none is found
				// every action is refused.
				if ( AssocNamed.length > 0 ) {

					String childType = AssocNamed[0].getChildType();
					// A child type of "*" means any type, so no type filter is passed.
					IList childlist = Children(ics, "*".equals(childType)?null:childType, null, null, assocName, null);

					// remove - must already be associated
					if ( childlist != null && childlist.hasData() && action.equals("remove")) {

						ret = true;

					} else if ( action.equals("change")) {

						ret = true;

					} else if ( action.equals("moveto") && AssocNamed[0].isMultivalued() && childlist != null && childlist.numRows() > 1) { 

						// move assoc to be ordered in the specified location.
						ret = true;

					} else if ( action.equals("add") ) { 

						if (AssocNamed[0].isMultivalued()) {
							ret = true;
						} else {
							ret = childlist==null || !childlist.hasData(); // single-valued: only if nothing is associated yet
						}
					}
				}
			} catch (AssetException ex) {
				getLog().error("Asset:canTakeAction exception", ex);			
			}
		}		
		return ret;
	}


	@Override
	public void Reorder(ICS ics, String attributename, IList list)
	{
		if (!m_bChildrenLoaded)
		{
			String msg = "Asset:Reorder asset is not fully loaded, so asset references cannot be changed. Use Asset.Load with editable flag to fully load asset.";
			getLog().error(msg);
			ErrorCode.Set(ics, XcelErrorCode.ASSET_NOT_FULLY_LOADED, msg);
			return;
		}

		try
		{
			String fieldname = null;
			if (list != null && list.hasData())
			{
				if (attributename.startsWith("Association-named"))
				{
					// "Association-named" is 17 characters, so substring(18) turns
					// "Association-named-Foo" into "Foo".
					fieldname = attributename.substring("Association-named".length()+1); //also has - sign
				}
				else //assume normal field of the asset by default
					fieldname = attributename;
				// The list is positioned at its first row before reorderItems reads it.
				list.moveToRow(0,0);
				m_AssetAssociations.reorderItems(fieldname, list);
			}
		} catch (AssetException ex)
		{
			String msg = "Asset:Reorder cannot find specified asset id."+ex;
			getLog().error(msg, ex);
			ErrorCode.Set(ics, XcelErrorCode.ASSET_NOT_FOUND, msg);
		} catch (NoSuchFieldException ex)
		{
			String msg = "Asset:Reorder cannot find required column in list";
			getLog().error(msg, ex);
			ErrorCode.Set(ics, XcelErrorCode.BAD_VALUE, msg);
		}

    }

    @Override
    public void RemoveMembers(ICS ics, String attributename, IList list)
    {
		if (!m_bChildrenLoaded)
		{
			String msg = "Asset:RemoveMembers asset is not fully loaded, so asset references cannot be changed. Use Asset.Load with editable flag to fully load asset.";
			getLog().error(msg);
			ErrorCode.Set(ics, XcelErrorCode.ASSET_NOT_FULLY_LOADED, msg);
			return;
		}

		try
		{
			if (list != null && list.hasData())
			{
				String fieldname = null;

				if (attributename.startsWith("Association-named"))
				{
					fieldname = attributename.substring("Association-named".length()+1); //also has - sign
				}
				else //assume normal field of the asset by default
					fieldname = attributename;

				//remove the association of each member in the list
				list.moveToRow(0,0);
				// The first row is handled before any move, and the loop ends when moveToRow(1, 0)
				// returns false.
				do
				{
					m_AssetAssociations.deleteAssociation(fieldname, list.getValue("memberid"));
				} while (list.moveToRow(1, 0));
			}
		} catch (NoSuchFieldException ex)
		{
			String msg = "Asset:RemoveMembers cannot find column memberid in list";
			getLog().error(msg, ex);
			ErrorCode.Set(ics, XcelErrorCode.BAD_VALUE, msg);
		}
    }

    @Override
    public void AddMembers(ICS ics, String attributename, IList list)
    {
		if (!m_bChildrenLoaded)
		{
			String msg = "Asset:AddMembers asset is not fully loaded, so asset references cannot be changed. Use Asset.Load with editable flag to fully load asset.";
			getLog().error(msg);
			ErrorCode.Set(ics, XcelErrorCode.ASSET_NOT_FULLY_LOADED, msg);
			return;
		}

		try
		{
			if (list != null && list.hasData())
			{
				if (attributename.startsWith("Association-unnamed"))
				{
					// The array holds one node per row. The index check keeps the loop from
					// writing past it.
					IAbstractNode[] nodes = new IAbstractNode[list.numRows()];
					list.moveToRow(0, 0);
					int index = 0;
					do
					{
						Integer ordinal = new Integer(list.getValue("ordinal"));
						// Unnamed associations use "-" as their code.
						IAbstractNode node = new AbstractNode(getRelationStorage(ics), null, list.getValue("membertype"), TextTo.aLong(list.getValue("memberid")), null, ordinal, "-");
						if (index >= 0 && index < list.numRows()) //sanity check
							nodes[index++] = node;
					} while (list.moveToRow(1, 0));
					m_AssetAssociations.prependAssets(nodes);
				}
				else if (attributename.startsWith("Association-named"))
				{
					String assocName = attributename.substring("Association-named".length()+1); //also has - sign
					IAssocNamedManager we = AssocNamedManagerFactory.make(ics);
					IAssocNamed assocNamed[] = we.getItems(GetObjectType(), null, getSubtype(ics), assocName, null, null);
					// Only the first returned definition decides between multivalued and single
					// handling.
					if (assocNamed[0].isMultivalued()) //multivalued
					{
						IAbstractNode[] nodes = new IAbstractNode[list.numRows()];
						list.moveToRow(0, 0);
						int index = 0;
						do
						{
							Integer ordinal = new Integer(list.getValue("ordinal"));
							IAbstractNode node = new AbstractNode(getRelationStorage(ics), null, list.getValue("membertype"), TextTo.aLong(list.getValue("memberid")), null, ordinal, assocName);
							if (index >= 0 && index < list.numRows()) //sanity check
								nodes[index++] = node;
						} while (list.moveToRow(1, 0));
						m_AssetAssociations.prependAssets(nodes);
					}
					else //not multivalued: add the single association
					{
						String ncode = attributename.substring("Association-named".length()+1);
						// A single-valued association takes only the list's first row, always with
						// rank 1.
						IAbstractNode node = new AbstractNode(getRelationStorage(ics), null, list.getValue("membertype"), TextTo.aLong(list.getValue("memberid")), null, Integer.valueOf(1), ncode);
						m_AssetAssociations.addAsset(node);
					}
				}
			}
		} catch (NoSuchFieldException ex)
		{
			String msg = "Asset:AddMembers cannot find required column in list";
			getLog().error(msg, ex);
			ErrorCode.Set(ics, XcelErrorCode.BAD_VALUE, msg);
		} catch(AssetException e)
		{
			getLog().error("Asset:AddMembers failed for attribute " + attributename, e);
		}
    }

    @Override
    public void ChangeRef(ICS ics, String attributename, IList list)
    {
		if (!m_bChildrenLoaded)
		{
			String msg = "Asset:ChangeRef asset is not fully loaded, so asset references cannot be changed. Use Asset.Load with editable flag to fully load asset.";
			getLog().error(msg);
			ErrorCode.Set(ics, XcelErrorCode.ASSET_NOT_FULLY_LOADED, msg);
			return;
		}

		try
		{
			if (list != null && list.hasData())
			{
				//load the new member asset
				list.moveToRow(0, 0);
				// Only the first row is used. If the new member cannot be loaded, nothing is
				// replaced and no error code is set.
				IAsset asset = callLoad(ics, TextTo.aLong(list.getValue("newmemberid")), null, list.getValue("newmembertype"), false);
				if (asset != null)
				{
					String fieldname = null;
					if (attributename.startsWith("Association-named"))
					{
						fieldname = attributename.substring("Association-named".length()+1); //also has - sign
					}
					else
						fieldname = attributename; //assume normal field of the asset by default

					// The reference with the old memberid is replaced by the loaded asset.
					m_AssetAssociations.replace(fieldname, list.getValue("memberid"), asset);
				}
			}
		} catch (NoSuchFieldException ex)
		{
			String msg = "Asset:ChangeRef cannot find required column in list";
			getLog().error(msg, ex);
			ErrorCode.Set(ics, XcelErrorCode.BAD_VALUE, msg);
		}
    }

	@Override
	public IList LegalChildTypes(ICS ics, String attributename, String pubid) throws AssetException
	{
		if (attributename.startsWith("Association-named"))
		{
			String ncode = attributename.substring("Association-named".length()+1); //also has - sign
			IAssocNamedManager anm = AssocNamedManagerFactory.make(ics);
			String assocName = attributename.substring("Association-named".length()+1); //also has - sign
			IAssocNamed assoc = anm.loadName(assocName);
			String childType = assoc.getChildType();
			// * allows every enabled asset type that can be a child
			if ("*".equals(childType))
			{
				SingleStringList list = null;
				Publication aPub = Publication.Load(ics, TextTo.aLong(pubid), null, false);
				if (aPub != null)
				{
					try
					{
						IList assettypes = aPub.GetEnabledAssetTypes(ics);
						if (assettypes != null && assettypes.hasData())
						{
							int numLegalAssetTypes = 0;
							do
							{
								if (assettypes.getValue(AssetType.CANBECHILD).equals(AssetType.CANBECHILDTRUE))
									numLegalAssetTypes++;
							}while (assettypes.moveToRow(1, 0));

							// Two passes: the first counts child-capable types because
							// SingleStringList is sized up front, and the second fills it.
							list = new SingleStringList(numLegalAssetTypes, "assettype");
							assettypes.moveToRow(0, 0);
							int rownum = 0;
							do
							{
								if (assettypes.getValue(AssetType.CANBECHILD).equals(AssetType.CANBECHILDTRUE))
									list.setRow(rownum++, assettypes.getValue("assettype"));
							}while (assettypes.moveToRow(1, 0));
						}
						if (assettypes != null)
							ics.RegisterList(assettypes.getName(),null);
					}catch(NoSuchFieldException e)
					{
						ics.LogMsg("Page.LegalChildTypes no such field exception" + e);
					}
				}
				// Null when the publication cannot be loaded or has no enabled asset types.
				return list;
			}
			else
				return anm.getLegalChildTypes(getAssetType(ics).getStorageName(), ncode);
		}
		// Only named associations have legal child types; any other attribute yields null.
		return null;
	}

	@Override
	public void CopyFrom(ICS ics, String assettype, String newname, String newpubid, IAsset src, IReplicate rep) throws AssetException
	{
		Log log = getLog();
		IList cataloglist = ContentCatalog.CatalogDef(ics, assettype);
		// Without the column definitions nothing can be copied, so this fails at once.
		if (cataloglist == null) throw new AssetException("Asset.CopyFrom error " + ics.GetErrno() + " getting table definition for " + assettype);
		cataloglist.moveToRow(0, 0);
		try
		{
			do
			{
				String columnname = cataloglist.getValue("COLNAME");
				if (columnname.startsWith("url"))
				{
					String extension = null;
					String newfilename = newname;
					String filename = src.Get(columnname + "_file");
					// Binary url columns are copied only when the source file name has a dot. With
					// no file name the column is copied as a plain value, and with an empty or
					// dotless file name nothing is set for this column.
					if (filename != null)
					{
						if (filename.length() > 0 && filename.indexOf(".") != -1)
						{
							// The extension runs from the first dot, so a source file "a.b.txt"
							// with newname "copy" gives "copy.b.txt".
							extension = filename.substring(filename.indexOf("."));
							newfilename = newfilename + extension;
							Set(columnname + "_file", newfilename);
							Set(columnname + "_folder", src.Get(columnname + "_folder"));
							Set(columnname, src.GetBinary(columnname));
						}
					}
					else
						Set(columnname, src.Get(columnname));
				}
				else if (columnname.equalsIgnoreCase("fw_uid"))
				{
					// The copy gets a fresh UUID instead of sharing the source's fw_uid.
					Set("fw_uid", Utilities.generateUUID());
				}
				else if (!columnname.equalsIgnoreCase("id")) //don't copy id
				{
					Set(columnname, src.Get(columnname));
				}
			} while (cataloglist.moveToRow(1, 0));
		} catch (NoSuchFieldException ex)
		{
			log.error("Asset.CopyFrom error: " + ex.getMessage(), ex);
		}
	    // Set after the column loop so the new name overrides the name copied from the source.
	    Set("name", newname);

		// The target publication is kept keyed by its own id.
		pendingPubList.put(newpubid, newpubid);

		//copy all asset associations
		IAssetAssociation[] associatedassets = src.GetAssetAssociations();
		for (IAssetAssociation assocn : associatedassets)
		{
			// Each source association is copied with its child, rank and code unchanged.
			// CopyFixAssetData later points them at copied assets.
			IAbstractNode newnode = new AbstractNode(getRelationStorage(ics), null, assocn.getChildType(), assocn.getChildId(), null, Integer.valueOf(assocn.getRank()), assocn.getCode());
			m_AssetAssociations.addAsset(newnode);
		}

		// Copy dimension information.
		if ( src instanceof DimensionableAssetInstance )
		{
			DimensionableAssetInstance da = (DimensionableAssetInstance) src;
			if ( log.isTraceEnabled() )
				log.trace("Copying dimensionable asset.  srcid:"+da.getId());

			java.util.Collection<Dimension> dimensions = da.getDimensions();
			setDimensions( dimensions );
			// Dimensions and parents are copied first, then the ones that were replicated are
			// mapped through rep.
			_copyFixDimensionData( ics, rep );

			java.util.Collection<DimensionableAssetInstance.DimensionParentRelationship> parents =
			    da.getDimensionableAssetParents();
			setDimensionableAssetParents( parents );
			_copyFixDimParentData( ics, rep );
			log.trace("Finished copying dimensionable asset");
		}
	}

	@Override
	public void CopyFixAssetData(ICS ics, IAsset srcAsset, IReplicate replicate) throws AssetException
	{
		/*
		 * Replace the asset's template with its equivalent copied template.
		 * The srcAsset template may also be this asset's template
		 */
		String srcassettype = srcAsset.GetObjectType();
		// The template is replaced only when it is set and a non-empty copied name exists for it.
		String oldtemplate = Get("template");
		if (oldtemplate != null && oldtemplate.length() > 0)
		{
			String newtname = replicate.getNewTName(oldtemplate, srcassettype);
			if (newtname != null && newtname.length() > 0)
				Set("template",newtname);
		}

		/*
		 * Replace all asset associations with references to newly copied assets.
		 * If the source asset is referenced and not overwritten, then keep the reference
		 */
		IAssetAssociation[] associatedassets = srcAsset.GetAssetAssociations();
		if (associatedassets != null)
		{
			// Associations are rebuilt from the source's list, not this asset's. Rank and code are
			// always taken from the source association.
			m_AssetAssociations.clear();
			for (IAssetAssociation assocn : associatedassets)
			{
				String oldid = assocn.getChildId().toString();
				String oldassettype = assocn.getChildType();
				Long newid = TextTo.aLong(replicate.getNewAssetId(oldid, oldassettype));
				String newtype = replicate.getNewAssetType(assocn.getChildType());
				// An association is pointed at the new asset only when both a nonzero new id and a
				// non-empty new type exist. Otherwise the original reference is kept.
				if (newid == null || newid.longValue() == 0 || newtype == null || newtype.length() == 0) //not overwritten by copy
				{
					IAbstractNode newnode = new AbstractNode(getRelationStorage(ics), null, oldassettype, TextTo.aLong(oldid), null, Integer.valueOf(assocn.getRank()), assocn.getCode());
					m_AssetAssociations.addAsset(newnode);
				}
				else //newid is an existing asset or a copied asset and should be added as a child
				{
					IAbstractNode newnode = new AbstractNode(getRelationStorage(ics), null, newtype, newid, null, Integer.valueOf(assocn.getRank()), assocn.getCode());
					m_AssetAssociations.addAsset(newnode);
				}
			}
		}

		// Replace dimension and dimension parent references with references
		// to newly copied ones; references that were not replicated are kept.
		_copyFixDimensionData( ics, replicate );
		_copyFixDimParentData( ics, replicate );
	}

	private void _copyFixDimParentData( ICS ics, IReplicate replicate )
	{
		// Iterate over a snapshot, because parents are deleted from and added to m_DimParentValues
		// inside the loop. A parent that was not copied keeps its original relationship.
		java.util.Collection<DimensionableAssetInstance.DimensionParentRelationship> dimParentsCopy =
		    new HashSet<>( m_DimParentValues.getDimParents());
		for ( DimensionableAssetInstance.DimensionParentRelationship oldParent : dimParentsCopy )
		{
			String newDimParentType = replicate.getNewAssetType(
		        oldParent.getParent().getType() );
			String newDimParentId = replicate.getNewAssetId(
		        Long.toString(oldParent.getParent().getId()) );

			// If this parent is a copied dimension, then fix it up, otherwise
			// it is ok to skip this parent
			if ( newDimParentType != null && newDimParentId != null &&
			     newDimParentId.length() > 0 )
			{
				// The parent was copied: replace the old relationship with one
				// to the copied parent in the same group
				m_DimParentValues.deleteDimParent( oldParent );
				AssetId newParent = new AssetIdImpl( newDimParentType,
				    Long.valueOf(newDimParentId) );
				String newParentGroup = oldParent.getGroup();
				// The relationship keeps its group and only its parent id and type change.
				m_DimParentValues.addDimParent( new DimParentRelationshipImpl(newParentGroup, newParent) );
			}
		}
	}

	private void _copyFixDimensionData( ICS ics, IReplicate replicate )
	{
		DimensionSupportManagerFactory dsmf =
		    DimensionSupportManagerFactory.getInstance(ics);
		DimensionManager dm = dsmf.getDimensionManager();
		for ( AssetId oldDim : m_DimensionValues.getDimensionsAsIDs() )
		{
			// Only the id is mapped; the replacement dimension is loaded by the new id.
			String newDimId = replicate.getNewAssetId( Long.toString(oldDim.getId()) );

			// Only dimensions that were replicated are replaced
			if ( newDimId != null && newDimId.length() > 0 )
			{
				m_DimensionValues.deleteDimension(oldDim);
				Dimension newDim = dm.loadDimension(
				    Long.valueOf(newDimId).longValue() );
				m_DimensionValues.addDimension(newDim);
			}
		}
	}

	@Override
	public boolean ShareFixAssetData(ICS ics, IReplicate replicate) throws AssetException
	{
		// Shared assets keep their references. Each one is only checked for legality.
		IAssetAssociation[] associatedassets = GetAssetAssociations();
		if (associatedassets != null)
		{
			for (IAssetAssociation assocn : associatedassets)
			{
				String refid = assocn.getChildId().toString();
				String refassettype = assocn.getChildType();
				replicate.checkLegalReferenceInSharedAsset(ics, refid, refassettype);
			}
		}

		// Check that all dimension references are legal in a shared asset.
		for ( AssetId dim : m_DimensionValues.getDimensionsAsIDs() )
		{
			replicate.checkLegalReferenceInSharedAsset(ics, Long.toString(dim.getId()),
			    dim.getType() );
		}

		for ( DimensionParentRelationship parent : m_DimParentValues.getDimParents() )
		{
			replicate.checkLegalReferenceInSharedAsset(ics, Long.toString(
			    parent.getParent().getId()), parent.getParent().getType() );
		}
		// Always returns false.
		return false;
	}

	/**
	 * For each replicated asset of the given assettype, points the references of
	 * copied assets to the newly copied assets and checks the references of shared
	 * assets. Failures are appended to errors.
	 */
	public static void CopyFixDataForAssettype(ICS ics, String assettype, IReplicate rep, Hashtable fixedassettypes, StringBuffer errors)
	{
		Log log = getLog();
		int fixreferrorcount = 0;
		Vector fixreferrorlist = new Vector<>();
		IReplicatedAsset[] assetarray = rep.getAssets(assettype);
		if (assetarray != null)
		{
			for (int i = 0; i < assetarray.length; i++)
			{
				IReplicatedAsset ra = assetarray[i];
				String srcassettype = ra.getSrcAssetType();
				Long newid = TextTo.aLong(ra.getNewId());
				String newassettype = rep.getNewAssetType(srcassettype);
				// Mode "C" means copied. Any other mode is handled as shared.
				boolean assetCopied = ra.getMode().equals("C"); //otherwise shared
				try
				{
					// Cleared for each asset so a save failure reports only this asset's detail.
					ics.SetVar("errdetail1", "");
					boolean isTracked = ics.IsTracked(newassettype);
					if (newid != null)
					{
						// Failing to load the new asset is raised as an exception so the per-asset
						// handler records it.
						IAsset newasset = callLoad(ics, newid, null, newassettype, isTracked, IAsset.LOAD_EDITABLE);
						if (newasset == null)
							throw new AssetException("Asset.CopyFixDataForAssettype error " + ics.GetErrno() + " loading copied asset:" + newassettype + "," + newid);
						if (assetCopied)
						{
							IAsset src = callLoad(ics, TextTo.aLong(ra.getSrcId()), null, srcassettype, false, IAsset.LOAD_READONLY_COMPLETE);
							log.debug("CopyFixAssetData for " + newassettype + "," + newid.toString() + " from " + srcassettype + "," + ra.getSrcId());
							newasset.CopyFixAssetData(ics, src, rep);
							// Copied assets are saved with true and shared assets with false. A
							// tracked asset is checked in only after a successful save.
							if (newasset.Save(ics, true) != 0)
								throw new AssetException("Asset.CopyFixDataForAssettype error " + ics.GetErrno() + " saving copied asset:" + newassettype + "," + newid + ". Source asset: " + ra.getSrcAssetType() + "," + ra.getSrcId() + "(" + ics.GetVar("errdetail1") + ")");
							//check this asset in if it is version tracked
							if (isTracked)
								newasset.CheckIn(ics, "", false);
						}
						else //must be shared
						{
							log.debug("ShareFixAssetData for " + newassettype + "," + newid.toString());
							newasset.ShareFixAssetData(ics, rep);
							if (newasset.Save(ics, false) != 0)
								throw new AssetException("Asset.CopyFixDataForAssettype error " + ics.GetErrno() + " saving shared asset:" + newassettype + "," + newid + ". Source asset: " + ra.getSrcAssetType() + "," + ra.getSrcId() + "(" + ics.GetVar("errdetail1") + ")");
							//check this asset in if it is version tracked
							if (isTracked)
								newasset.CheckIn(ics, "", false);
						}
					}
				} catch (Exception ex)
				{
					// Each failure is caught so the remaining assets of this type are still fixed.
					// Failures are collected as "<br/>"-prefixed entries.
					fixreferrorcount++;
					fixreferrorlist.add("<br/>" + newassettype + ":" + newid + " (" + ErrorCode.Get(ics) + ") " + ex);
					log.error("Asset.FixDataForAssettype exception fixing asset references " + newassettype + " with id " + newid + " copied from " + srcassettype + " with id " + ra.getSrcId() + ": " + ex, ex);
				}
			}
		}

		if (fixreferrorcount > 0)
		{
			errors.append(fixreferrorlist.toString());
		}
		// The type is marked as fixed even when some of its assets failed.
		fixedassettypes.put(assettype, assettype);
	}

	/**
	 * Static methods cannot be overridden, so the asset type's "logic" class is resolved by name
	 * and its own static CopyFixDataForAssettype is invoked by reflection with a null target. If
	 * the type is not found, nothing is done and no error code is set.
	 */
	public static void callCopyFixDataForAssettype(ICS ics, String sAssetType, IReplicate rep, Hashtable fixedassettypes, StringBuffer errors)
	{
		String classname = null;
		// Look up the logic class of the asset type and call its static CopyFixDataForAssettype
		try
		{
			AssetType type = LookupAssetType(ics, sAssetType);
			if (type!=null)
			{
				classname = type.Get("logic");
				// Throws ClassNotFoundException when "logic" is null or names no class. That case
				// is reported as -10001, a missing method as -10002 and any other failure as
				// -10003.
				Class c = Class.forName(classname);
				Class[] api = { COM.FutureTense.Interfaces.ICS.class, String.class, com.zalralix.xcelerate.interfaces.IReplicate.class,
						Hashtable.class, StringBuffer.class };

				Method m = c.getMethod("CopyFixDataForAssettype",api);
				m.invoke(null,new Object[] { ics, sAssetType, rep, fixedassettypes, errors});
			}
		} catch (ClassNotFoundException ex)
		{
			ErrorCode.Set(ics, -10001, ex.getMessage());
			String sMessage = "Error: could not find class " + classname + " in Asset.callCopyFixDataForAssettype()" + ex.getMessage();
			getLog().error(sMessage, ex);
		} catch (NoSuchMethodException ex)
		{
			ErrorCode.Set(ics, -10002, ex.getMessage());
			String sMessage = "Error: could not find method CopyFixDataForAssettype in Asset.callCopyFixDataForAssettype())" + ex.getMessage();
			getLog().error(sMessage, ex);
		} catch (InvocationTargetException ex)
		{
			// Logged with the exception thrown by the invoked method rather than the reflection
			// wrapper.
			Throwable x = ex.getTargetException();
			ErrorCode.Set(ics, -10003, ex.getMessage());
			String sMessage = "Error: error invoking method callCopyFixDataForAssettype in Asset.callCopyFixDataForAssettype()" + ex.getMessage();
			getLog().error(sMessage, x);
		} catch (Exception ex)
		{
			ErrorCode.Set(ics, -10003, ex.getMessage());
			String sMessage = "Error: error invoking method callCopyFixDataForAssettype in Asset.callCopyFixDataForAssettype()" + ex.getMessage();
			getLog().error(sMessage, ex);
		}
	}

	/**
	 * Always returns an empty array.
	 */
	public static Long[] ReadCheckoutStatus(ICS ics, String assetType, Long[] assetids, int count) throws AssetException
	{
		return new Long[0];
	}

	/**
	 * Reads id, status and updated date for a batch of assets.
	 * The assets are specified in an array of asset IDs, which
	 * must all be of the same asset type.
	 * @param ics the Xcelerate context
	 * @param assetType the name of the asset type
	 * @param assetids an array of asset IDs
	 * @param nids the number of IDs to read from the array
	 */
	public static IList ReadStatus(ICS ics, String assetType,Long assetids[],int nids)  throws AssetException{
		StringBuffer ids = new StringBuffer();

		// With no ids an empty list with an "id" column is returned, because an empty IN () list
		// would not be valid SQL.
		if (nids == 0) return new SingleStringList(0,"id");

		// Only the first nids entries are read. For example, ids {5,7,9} with nids 2 give "5,7".
		// nids must not exceed the array length, and the entries read must not be null.
		for (int i=0; i < nids; ) {
			if (i > 0) {ids.append(",");}
			ids.append (assetids[i++].toString());
		}
		IList il = ics.SQL(	assetType,
							"SELECT id,status,updateddate FROM "+assetType+" WHERE "+ "id" +" IN ("+ids.toString()+")",
							null,-1,true,new StringBuffer());


		// A null list means the query failed, and ics.GetErrno() holds the reason.
		if (il == null){
			 throw new AssetException("Couldn't read status: Errno " + ics.GetErrno());
		}
		ics.RegisterList(il.getName(), null);

		return il;
	}


	/**
	 * Creates an IAssetTypeDescriptor to describe an assettype by calling
	 * createAssetTypeDescriptor(ICS,String) on the asset type's class.
	 * @param ics the Xcelerate context
	 * @param typeName the name of the asset type to create descriptor for
	 */
	public static final IAssetTypeDescriptor callcreateAssetTypeDescriptor(ICS ics, String typeName) throws AssetException  {

	   IAssetTypeDescriptor assettypedescriptor = null;

	   AssetType at = LookupAssetType(ics, typeName);
	   if (at == null){
	   ErrorCode.Set(ics, XcelErrorCode.CLASS_NOT_FOUND);
	   throw new AssetException("Cannot load assettype " + typeName);
	   }

	   Class implementor = at.getAssetClass();
	   Method m = null;

	   Class [] api = { ICS.class, String.class };

	   try {
		   // getDeclaredMethod finds only methods declared on the asset class itself, not
		   // inherited ones, so each asset class must declare its own static
		   // createAssetTypeDescriptor(ICS,String) or this fails with -12010.
		   m = implementor.getDeclaredMethod("createAssetTypeDescriptor", api);

	   } catch(Exception ex){
		    getLog().error("Asset.callcreateAssetTypeDescriptor: createAssetTypeDescriptor(ICS,String) is not defined for \""
		   			+ implementor + ").", ex);
		    ErrorCode.Set(ics, XcelErrorCode.CLASS_NOT_FOUND);
		    throw new AssetException("Cannot create Asset Type Descriptor for " + typeName);
	   }

		try {
			Object parms[] = { ics, typeName };

			// The null receiver means the method must be static. An instance method fails here
			// with an exception that is handled below as error -100.
			assettypedescriptor = (IAssetTypeDescriptor) m.invoke(null, parms);

		} catch (InvocationTargetException ex) {
			Throwable ex2 = ex.getTargetException();

			// An AssetException from the asset class is rethrown unchanged, keeping whatever error
			// code it set, and is not logged here.
			if (ex2 instanceof AssetException){
				AssetException aex = (AssetException) ex2;
				throw aex;
			}
			getLog().error("Asset.callcreateAssetTypeDescriptor: "+implementor+".createAssetTypeDescriptor failed." , ex2);
			ErrorCode.Set(ics, -100);
			throw new AssetException("Create Asset Type descriptor for " + typeName+" failed.",ex);
		} catch(Exception ex){
			getLog().error("Asset.callcreateAssetTypeDescriptor: "+implementor+".createAssetTypeDescriptor failed." , ex);
			ErrorCode.Set(ics, -100);
			throw new AssetException("Create Asset Type descriptor for " + typeName+" failed.",ex);
		}

	   return assettypedescriptor;
	}


	/**
	 * Creates an IAssetTypeDescriptor to describe an assettype
	 * @param typeName the name of the asset type to create descriptor for
	 */
	public static IAssetTypeDescriptor createAssetTypeDescriptor(ICS ics, String typeName) {
		AssetTypeDescriptor result = null;
		try {
			// If the constructor throws, the result stays null.
			result = new AssetTypeDescriptor(typeName);
			// If read fails, the error is only logged. The caller then gets the descriptor as far
			// as it was read, and gets null only if the constructor failed.
			result.read(ics);
		} catch (AssetException ex) {
			getLog().error("Exception creating asset type descriptor for " + typeName, ex);
		}
		return result;
	}


	/**
	 * Sends the asset type's ElementCatalog and SystemSQL rows to the mirror queue
	 * and returns the serialized asset type descriptor.
	 * @param ics the Xcelerate context
	 * @param assettype the name of the asset type to mirror
	 * @param mq the mirror queue the rows are sent to
	 */
	public static FTVAL mirrorAssetType(ICS ics, String assettype, MirrorQueue mq) throws AssetException {

		try {
			// quotes escaped for use inside the LIKE literal
			String likeType = String.valueOf(assettype).replace("'", "''");
			// The trailing "/%" matches only names below the type's folder. For example, type Page
			// matches 'OpenMarket/Xcelerate/AssetType/Page/%'.
			String query = "SELECT * from "+"ElementCatalog" +" where "+"elementname"
							+" like 'OpenMarket/Xcelerate/AssetType/"+likeType+"/%'";
			IList elements=ics.SQL("ElementCatalog",
					query,null,-1,true,new StringBuffer());
			if (elements != null) {
				ics.RegisterList(elements.getName(), null);
			}
			// Rows are numbered from 1. Each loop ends when moveToRow reports that no row is left.
			if (elements != null && elements.hasData() == true) {
				// mirror each row
				for (int row=0; elements.moveToRow(3, row+1) == true; row++) {
					mq.sendRow(ics,"ElementCatalog","elementname",
						elements.getValue("elementname"));
				}
			}
			
			query = "SELECT * from "+"SystemSQL" +" where "+"qryname"
							+" like 'OpenMarket/Xcelerate/AssetType/"+likeType+"/%'";
			IList systemsql=ics.SQL("SystemSQL",
					query,null,-1,true,new StringBuffer());
			if (systemsql != null) {
				ics.RegisterList(systemsql.getName(), null);
			}
			if (systemsql != null && systemsql.hasData() == true) {
				// mirror each row
				for (int row=0; systemsql.moveToRow(3, row+1) == true; row++) {
					mq.sendRow(ics,"SystemSQL","qryname",
						systemsql.getValue("qryname"));
				}
			}
		} catch (NoSuchFieldException ex){
			// A missing column only logs the error. The descriptor is still serialized and
			// returned.
			getLog().error(ex, ex);
		}

		// serialize our assettype descriptor
		try {
			FTVAL value = null;
			// This returns null if the asset class's factory returned no descriptor.
			IAssetTypeDescriptor atd = Asset.callcreateAssetTypeDescriptor(ics,assettype);
			if (atd != null) {
				value = atd.serializeToFTVAL();
			}
			return value;
		} catch(IOException ex) {
			String msg = "Asset.mirrorAssetType io exception "+ex;
			getLog().error(msg, ex);
			ErrorCode.Set(ics, XcelErrorCode.MIRROR_FAILED, msg);
			throw new AssetException( msg, ex);
		}
	}

	/**
	 * Deserializes a mirrored assettype descriptor and saves it.
	 *
	 * @param ics the Xcelerate context
	 * @param atddata the serialized form of the assettypedescriptor to mirror into this instance
	 * @return the name of the saved asset type
	 */
	public static String saveMirroredAssetType(ICS ics, FTVAL atddata) throws AssetException {
		try {
			IAssetTypeDescriptor atd = AssetTypeDescriptor.deserializeFromFTVAL(atddata);
			// Any failure while deserializing or saving is reported as -12011.
			atd.save(ics);
			getLog().debug("Saved asset type "+atd.getAssetType());
			return atd.getAssetType();
		} catch(Exception ex) {
			String msg = "Asset.saveMirroredAssetType exception "+ex;
			getLog().error(msg, ex);
			ErrorCode.Set(ics, XcelErrorCode.MIRROR_FAILED, msg);
			throw new AssetException( msg, ex);
		}
	}

	/**
	 * Calls Install on the asset type's class if the asset type's table
	 * does not exist yet.
	 *
	 * @param ics the Xcelerate context
	 * @param assettype the name of the asset type to install
	 * @param defdir the directory name where table creation definition files are located
	 * @param acllist path to ACL list to be created to hold default permission settings
	 */
	public static void callInstall(ICS ics, String assettype, String defdir, String acllist) throws AssetException {
		AssetType at;

		if ((at = LookupAssetType(ics, assettype)) != null) {
			// A null column list is taken to mean the asset type's table does not exist yet. An
			// existing table skips Install, so calling this again is harmless.
			IList collist = ics.CatalogDef(assettype, null, new StringBuffer());

			if(collist == null){
				int status = 0;

				try {
					Class c = at.getAssetClass();
					Method m = c.getMethod("Install", IAbstractBase.m_aClassInstall2);

					// The argument order must match IAbstractBase.m_aClassInstall2: context, an
					// empty Vector, definition directory, ACL list, false, then the type name.
					status = ((Integer) m.invoke(null, new Object[] { ics,
							new Vector<Object>(), defdir, acllist,
							new Boolean(false), assettype })).intValue();

				} catch (NoSuchMethodException ex) {
					ErrorCode.Set(ics, -10002, ex.getMessage());
					String sMessage = "Error: could not find method Install for assetttpe, "
							+ assettype + " in Asset.callInstall())" + ex.getMessage();
					getLog().error(sMessage, ex);
					throw new AssetException(sMessage, ex);
				} catch (InvocationTargetException ex) {
					// pass an AssetException thrown by the invoked method along
					Throwable x = ex.getTargetException();
					if (x instanceof AssetException){
						throw (AssetException) x;
					}

					ErrorCode.Set(ics, -10003, ex.getMessage());
					String sMessage = "Error: error invoking method Install for assettype, "+assettype
							+ " in Asset.callInstall()" + ex.getMessage();
					getLog().error(sMessage, x);
					throw new AssetException(sMessage, ex);
				} catch (Exception ex) {
					ErrorCode.Set(ics, -10003, ex.getMessage());
					String sMessage = "Error: error invoking method Install for assettype, "
								+ assettype + " in Asset.callInstall()" + ex.getMessage();
					getLog().error(sMessage, ex);
					throw new AssetException(sMessage, ex);
				}
				// Install counts as failed only when both its status and the error code are
				// nonzero. A nonzero status with a cleared error code is accepted.
				if (status != 0 && ErrorCode.Get(ics) != 0){
					throw new AssetException("Could not install assettype, "
						+ assettype + "error," + ErrorCode.Get(ics));
				}
			} // else table exist already, don't install it a second time
		}
	}

	/**
	 * Calls Deinstall on the asset type's class; if the asset type is not found it quietly does nothing.
	 * @param ics the Xcelerate context
	 * @param assettype the name of the asset type to deinstall
	 */
	public static int callDeinstall(ICS ics, String assettype) throws AssetException {
		AssetType at;
		int status = 0;

		if ((at = LookupAssetType(ics, assettype)) != null) {
			at.Get("logic");

			try {
				Class c = at.getAssetClass();
				Class[] api = { ICS.class, String.class };
				// Deinstall must be public and static. Inherited public methods are found, unlike
				// the getDeclaredMethod lookup for descriptors.
				Method m = c.getMethod("Deinstall", api);

				status = ((Integer) m.invoke(null, new Object[] { ics,
						assettype })).intValue();
			} catch (NoSuchMethodException ex) {
				ErrorCode.Set(ics, -10002, ex.getMessage());
				String sMessage = "Error: could not find method Deinstall for assetttpe, "
						+ assettype + " in Asset.callDeinstall " + ex.getMessage();
				getLog().error(sMessage, ex);
				throw new AssetException(sMessage, ex);
			} catch (InvocationTargetException ex) {
				// pass an AssetException thrown by the invoked method along
				Throwable x = ex.getTargetException();
				if (x instanceof AssetException){
					throw (AssetException) x;
				}

				ErrorCode.Set(ics, -10003, ex.getMessage());
				String sMessage = "Error: error invoking method Deinstall for assettype, "
						+ assettype + " in Asset.callDeinstall" + ex.getMessage();
				getLog().error(sMessage, x);
				throw new AssetException(sMessage, ex);
			} catch (Exception ex) {
				ErrorCode.Set(ics, -10003, ex.getMessage());
				String sMessage = "Error: error invoking method Deinstall for assettype, "
						+ assettype + " in Asset.callDeinstall" + ex.getMessage();
				getLog().error(sMessage, ex);
				throw new AssetException(sMessage, ex);
			}
		}
		// This returns 0 when the asset type is unknown, so a missing type looks like success.
		return status;
	}


	/**
	 * Tracks dependencies for the given assets, if dependents are tracked,
	 * and returns an empty list of parents.
	 * @param ics the Xcelerate context
	 * @param assettype the name of the asset type to get parents of
	 * @param assetids the assets to get parents for
	 * @return an empty assetid/parenttype/parentid list, or null if tracking failed
	 */
	public static IList GetAuthParents(ICS ics, String assettype,String[] assetids){

		if (Render.ShouldTrackDependents(ics, IApprovalDependency.DEPTYPE_NONE)) {
			int count = 0;
			StringBuffer sb = new StringBuffer();

			// Ids are tracked in batches of 200. For example, 450 ids give batches of 200, 200 and
			// 50. Batches already tracked stay tracked if a later batch fails and null is
			// returned.
			for (int i=0; i < assetids.length; i++) {
				// track the ids in batches of 200
				if (count == MAX_QUERY) {
					// If we can't track them all, abort
					if (!TrackList(ics, assettype, sb.toString())) {
						return null;
					}
					count = 0;
					sb = new StringBuffer();
				}
				if (count > 0) {
					sb.append(",");
				}
				sb.append(assetids[i]);
				++count;
			}
			if (count > 0) {
				if (! TrackList(ics, assettype, sb.toString()))
					return null;
			}
		}
		// The parent list always has zero rows. Tracking is the only effect.
		return new TripleStringList(0,"assetid","parenttype","parentid");
	}
	/**
	 * Tracks the dependencies for a list of assets.
	 * @param ics the Xcelerate context
	 * @param assettype the name of the assets to track.
	 * @param assetids the comma separated ids of the assets to track
	 * @return boolean true if success
	 */
	protected static boolean TrackList(ICS ics, String assettype, String assetids) {
		return TrackList(ics,assettype,assetids,IApprovalDependency.DEPTYPE_NONE);
	}

	/** Runs "SELECT * FROM assettype WHERE id IN (ids)" and tracks the dependencies of each row found.
	 * @param ics the Xcelerate context
	 * @param assettype Asset Type (table) to look thru.
	 * @param assetids the comma separated ids of the assets to track
	 * @param deptype the dependency type to track
	 * @return true on success or if there's nothing to do.
	 * Fails on SQL error or if a row cannot be read.
	 */
	protected static boolean TrackList(ICS ics, String assettype, String assetids, int deptype) {
		IList resultSet;
		StringBuffer errBuffer = new StringBuffer();

		// Errno is cleared first so that an errno left by earlier work cannot make the check after
		// the query report failure.
		ics.ClearErrno();

		// Each id is re-rendered as a parsed long, so only numbers and commas reach the IN clause.
		// For example, " 12, 7 " becomes "12,7".
		String idList = toIdList(assetids);
		if (idList == null) {
			getLog().error("Asset.TrackList: invalid asset id list for " + assettype);
			ics.SetErrno(-100);
			return false;
		}

		resultSet = ics.SQL(assettype,
				"SELECT * FROM "+assettype+" WHERE "+ "id" +" IN("+idList+")",
				null, -1, true, errBuffer);

		if (resultSet!=null){
			// keep the errno of the query across RegisterList()
			int errno = ics.GetErrno();
			ics.RegisterList(resultSet.getName(), null);
			ics.SetErrno(errno);
		}
		// An empty or null result is a success unless errno is negative, and errno -101 is also
		// accepted.
		if (resultSet != null && resultSet.hasData() == true) {
			try {
				for (int i=0; resultSet.moveToRow(3, i+1) == true; i++) {
					Long assetID = new Long(resultSet.getValue("id"));
					String assetDate = resultSet.getValue("updateddate");
					String assetStatus = resultSet.getValue("status");
					Render.TrackDependencies(ics, deptype, assettype, assetID,
					  null, assetDate, assetStatus);
				}
			} catch (NoSuchFieldException e) {
				getLog().error(e, e);
				// A missing id, updateddate or status column stops tracking at that row. Rows
				// before it stay tracked.
				ics.SetErrno(XcelErrorCode.MISSING_FIELD);
				return false;
			}
		} else if (ics.GetErrno() < 0 && ics.GetErrno() != -101) {
			return(false);
		}
		return(true);
	}

	/**
	 * Rebuilds a comma separated list of numeric asset ids.
	 * @return the list, or null if an entry is not a number
	 */
	private static String toIdList(String assetids) {
		// Any entry that is not a long, including one that overflows, makes the whole list null.
		// An empty string also gives null, because its only entry is blank.
		if (assetids == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (String id : assetids.split(",")) {
			try {
				long value = Long.parseLong(id.trim());
				if (sb.length() > 0) {
					sb.append(',');
				}
				sb.append(value);
			} catch (NumberFormatException e) {
				return null;
			}
		}
		return sb.toString();
	}

	/**
	 * Create the call to GetAuthParents
	 *
	 * @param ics the Xcelerate context
	 * @param assettype the name of the asset type to get parents of
	 * @param assetids the assets to get parents for
	 */
	public static IList callGetAuthParents(ICS ics, String assettype, String[] assetids) {
		IList rlist = null;
		String sClass = null;

		try {
			AssetType at = LookupAssetType(ics, assettype);

			if (at != null) {
				sClass = at.Get("logic");
				// The class is loaded from the type's "logic" attribute by name. getAssetClass()
				// is not used here.
				Class c = Class.forName(sClass);
				Class[] api = { ICS.class, String.class, String[].class };
				// getMethod also finds public static methods inherited from Asset, so asset
				// classes without their own GetAuthParents get the one above.
				Method m = c.getMethod("GetAuthParents", api);
				rlist = (IList) m.invoke(null, new Object[] { ics, assettype,
						assetids });
			}
		} catch (ClassNotFoundException exception) {
			String sMessage = "Error: could not find class " + sClass
					+ " in Asset.callGetAuthParents()";
			getLog().error(sMessage, exception);
			ErrorCode.Set(ics, -10001, sMessage);
		} catch (NoSuchMethodException exception) {
			String sMessage = "Error: could not find method GetAuthParents in Asset.callGetAuthParents()";
			getLog().error(sMessage, exception);
			ErrorCode.Set(ics, -10002, sMessage);
		} catch (InvocationTargetException ex) {
			Throwable x = ex.getTargetException();
			String sMessage = "Error: error invoking method GetAuthParents in Asset.callGetAuthParents()";
			getLog().error(sMessage, x);
			ErrorCode.Set(ics, -10003, sMessage);
		} catch (Exception exception) {
			String sMessage = "Error: error invoking method GetAuthParents in Asset.callGetAuthParents()";
			getLog().error(sMessage, exception);
			ErrorCode.Set(ics, -10003, sMessage);
		}
		// This is null when the type is unknown, with no error code set, or after any failure,
		// with the error code set.
		return rlist;
	}


	/**
	 * Deletes the assets of the asset type, deinstalls it, deletes the asset type
	 * and removes its elements and SystemSQL entries.
	 * @param ics the Xcelerate context
	 * @param assettype the name of the asset type to delete
	 */
	public static void DeleteAssetType(ICS ics, String assettype) {
		try {
			IEventManager em = EventManagerFactory.make(ics);

			Hashtable assetids;

			int i=0;
			IList deletelist = List(ics, new FTValList(), null, assettype, null, false);
			// Assets are deleted first, and any failure here skips every later step. The Hashtable
			// is keyed by id, so duplicate rows collapse into one entry.
			if (deletelist != null && deletelist.hasData() == true) {
			   assetids = new Hashtable();
			   while(deletelist.moveToRow(3, i+1) == true) {
				   assetids.put( deletelist.getValue("id"), deletelist.getValue("id") );
				   i++;
			   }
			   int result = Asset.callDeleteAssets(ics, assettype, assetids);
			   if (result < 0) {
				   throw new AssetException( "Error deleting assets of assettype, " + assettype
						   	+ ". " + ics.GetVar("errdetail1"));
			   }
			}

			Hashtable args = new Hashtable();
			args.put("assettype", assettype );
			// The event fires before Deinstall and before the AssetType row is removed, so
			// listeners can still look the type up.
			em.triggerEvent("deleteassettype",args);

			int err = Asset.callDeinstall(ics, assettype);
			if (err != 0) {
				// Deinstall status -103 is tolerated and its errno is cleared. Any other nonzero
				// status aborts the deletion.
				if (err == -103)
					ics.ClearErrno();
				else {
					throw new AssetException("Error " + err + "deinstalling " + assettype + ".");
				}
			}

			// The AssetType is reloaded after Deinstall, and it is deleted only if it still
			// exists.
			AssetType todelete  = AssetType.Load(ics, assettype);
			if (todelete != null) {
				err = todelete.Delete(ics);
				if (err != 0) {
					throw new AssetException("Error " + err + "deleting AssetType, " + assettype + ".");
				}
			}
			// quotes escaped for use inside the LIKE literals
			String likeType = String.valueOf(assettype).replace("'", "''");
			String query = "DELETE from "+"ElementCatalog" +" where "+"elementname"
							+" like 'OpenMarket/Xcelerate/AssetType/"+likeType+"/%'";
			IList elements=ics.SQL("ElementCatalog",
					query,null,-1,true,new StringBuffer());
			if (elements != null) {
				ics.RegisterList(elements.getName(), null);
			}
			query = "DELETE from "+"ElementCatalog" +" where "+"elementname"
			+" like 'UI/Forms/Render/AssetTypes/"+likeType+"/%'";
			elements=ics.SQL("ElementCatalog",
					query,null,-1,true,new StringBuffer());
			if (elements != null) {
				ics.RegisterList(elements.getName(), null);
			}
			query = "Delete from "+"SystemSQL" +" where "+"qryname"
							+" like 'OpenMarket/Xcelerate/AssetType/"+likeType+"/%'";
			IList systemsql=ics.SQL("SystemSQL",
					query,null,-1,true,new StringBuffer());
			if (systemsql != null) {
				ics.RegisterList(systemsql.getName(), null);
			}
			// Clearing here also drops any error left by the DELETE statements above, whose
			// results are not checked.
			ErrorCode.Clear(ics);
		} catch (NoSuchFieldException ex2) {
				String message ="Asset.DeleteAssetType exception deleting"+ assettype + "assets, exception: " + ex2;
				getLog().error(message, ex2);
				int err = ErrorCode.Get(ics);
				if (err == 0) {
					err = -100;
				}
				// Failures are not thrown to the caller. They are logged and recorded through
				// ErrorCode, falling back to -100 when no code was set.
				ErrorCode.Set(ics, err, message);
		} catch (AssetException ex3) {
				String message ="Asset.DeleteAssetType exception deleting "+ assettype + ", exception: " + ex3;
				getLog().error(message, ex3);
				int err = ErrorCode.Get(ics);
				if (err == 0) {
					err = -100;
				}
				ErrorCode.Set(ics, err, message);
		}
	}
	/**
	 * Create the call to Delete the assettype
	 * @param ics the Xcelerate context
	 * @param assettype the name of the asset type to delete
	 */
	public static void callDeleteAssetType(ICS ics, String assettype) {
		String sClass = null;

		try {
			AssetType at = LookupAssetType(ics, assettype);
			if (at != null) {
				sClass = at.Get("logic");
				Class c = Class.forName(sClass);
				Class[] api = { ICS.class, String.class };
				Method m = c.getMethod("DeleteAssetType", api);
				m.invoke(null, new Object[] { ics, assettype });
			}
		} catch (ClassNotFoundException exception) {
			String sMessage = "Error: could not find class " + sClass
					+ " in Asset.callDeleteAssetType()";
			getLog().error(sMessage, exception);
			ErrorCode.Set(ics, -10001, sMessage);
		} catch (NoSuchMethodException exception) {
			String sMessage = "Error: could not find method DeleteAssetType in Asset.callDeleteAssetType()";
			getLog().error(sMessage, exception);
			ErrorCode.Set(ics, -10002, sMessage);
		} catch (InvocationTargetException ex) {
			Throwable x = ex.getTargetException();
			String sMessage = "Error: error invoking method DeleteAssetType in Asset.callDeleteAssetType()";
			getLog().error(sMessage, x);
			ErrorCode.Set(ics, -10003, sMessage);
		} catch (Exception exception) {
			String sMessage = "Error: error invoking method DeleteAssetType in Asset.callDeleteAssetType()";
			getLog().error(sMessage, exception);
			ErrorCode.Set(ics, -10003, sMessage);
		}
	}

	/**
	 * Gets an array of asset type names of assets that depend on this asset type
	 * @param ics the Xcelerate context
	 * @param assettype the name of the asset type to get the dependancies of
	 */
	public static String[] GetAssetTypeDependents(ICS ics, String assettype) {
		// This default reports no dependent asset types. Classes that declare their own public
		// static version replace it through callGetAssetTypeDependents.
		return (new String[0]);
	}
	/**
	 * create a call to GetAssetTypeDependents
	 * @param ics the Xcelerate context
	 * @param assettype the name of the asset type to get the dependancies of
	 */
	public static String[] callGetAssetTypeDependents(ICS ics, String assettype) {
	 	String[] relatives = null;
		String sClass = null;

		try {
			AssetType at = LookupAssetType(ics, assettype);
			if (at != null) {
				sClass = at.Get("logic");
				Class c = Class.forName(sClass);
				Class[] api = { ICS.class, String.class };
				Method m = c.getMethod("GetAssetTypeDependents", api);
				relatives = (String[]) m.invoke(null, new Object[] { ics, assettype });
			}
		} catch (ClassNotFoundException exception) {
			String sMessage = "Error: could not find class " + sClass
					+ " in Asset.callGetAssetTypeDependents()";
			getLog().error(sMessage, exception);
			ErrorCode.Set(ics, -10001, sMessage);
		} catch (NoSuchMethodException exception) {
			String sMessage = "Error: could not find method GetAssetTypeDependents in Asset.callGetAssetTypeDependents()";
			getLog().error(sMessage, exception);
			ErrorCode.Set(ics, -10002, sMessage);
		} catch (InvocationTargetException ex) {
			Throwable x = ex.getTargetException();
			String sMessage = "Error: error invoking method GetAssetTypeDependents in Asset.callGetAssetTypeDependents()";
			getLog().error(sMessage, x);
			ErrorCode.Set(ics, -10003, sMessage);
		} catch (Exception exception) {
			String sMessage = "Error: error invoking method GetAssetTypeDependents in Asset.callGetAssetTypeDependents()";
			getLog().error(sMessage, exception);
			ErrorCode.Set(ics, -10003, sMessage);
		}
		return (relatives);
	}


	/**
	 * Gets an array of asset types that this asset type depends on:
	 * "Template" if the asset type renders using a template, otherwise none.
	 * @param ics the Xcelerate context
	 * @param assettype the name of the asset type to get the depends for
	 */
	public static String[] GetAssetTypesOnWhichIDepend(ICS ics, String assettype) {

	 	String[] dependsOn = null;

	 	IAssetTypeProperties atp = callGetAssetTypeProperties(ics, assettype);
	 	// Only template rendering creates a dependency here, and it is on the "Template" type.
	 	if (atp.RenderUsingTemplate()) {
	 		dependsOn = new String[1];
	 		dependsOn[0] = "Template";
	 	} else {
	 		dependsOn = new String[0];
	 	}
		return( dependsOn);
	}
	/**
	 * create a call to GetAssetTypesOnWhichIDepend
	 * @param ics the Xcelerate context
	 * @param assettype the name of the asset type to get the depends for
	 */
	public static String[] callGetAssetTypesOnWhichIDepend(ICS ics, String assettype) {

	 	String[] relatives = null;
		String sClass = null;

		try {
			AssetType at = LookupAssetType(ics, assettype);
			if (at != null) {
				sClass = at.Get("logic");
				Class c = Class.forName(sClass);
				Class[] api = { ICS.class, String.class };
				Method m = c.getMethod("GetAssetTypesOnWhichIDepend", api);
				relatives = (String[]) m.invoke(null, new Object[] { ics, assettype });
			}
		} catch (ClassNotFoundException exception) {
			String sMessage = "Error: could not find class " + sClass
					+ " in Asset.callGetAssetTypesOnWhichIDepend()";
			getLog().error( sMessage, exception);
			ErrorCode.Set(ics, -10001, sMessage);
		} catch (NoSuchMethodException exception) {
			String sMessage = "Error: could not find method GetAssetTypesOnWhichIDepend in Asset.callGetAssetTypesOnWhichIDepend()";
			getLog().error( sMessage, exception);
			ErrorCode.Set(ics, -10002, sMessage);
		} catch (InvocationTargetException ex) {
			Throwable x = ex.getTargetException();
			String sMessage = "Error: error invoking method GetAssetTypesOnWhichIDepend in Asset.callGetAssetTypesOnWhichIDepend()";
			getLog().error( sMessage, x);
			ErrorCode.Set(ics, -10003, sMessage);
		} catch (Exception exception) {
			String sMessage = "Error: error invoking method GetAssetTypesOnWhichIDepend in Asset.callGetAssetTypesOnWhichIDepend()";
			getLog().error( sMessage, exception);
			ErrorCode.Set(ics, -10003, sMessage);
		}

		// This is null on an unknown type or on failure, unlike the empty array the default
		// methods return.
		return (relatives);
	}

	/**
	 * Return the Lock Name for the specified Relation
	 *@param assettype for the lock.
	 *@param assetID for the lock.
	*/
	public static String GetLockName(String assettype,Long assetID) {
			// Type and id are joined with no separator. For example, "Page" and 42 give
			// "ALock_Page42".
			return("ALock_"+assettype+assetID);
	}

	/**
	 * Adds to the lock table the lock names of the children of this asset's associations.
	 */
	@Override
	public void GetLockNamesOfRelations(LockTable lt) {

		// One lock is added per association, named after its child. This asset's own lock is not
		// added here.
		IAssetAssociation[] assocs = this.GetAssetAssociations();
		for (IAssetAssociation assocn: assocs) {
			lt.addLock(Asset.GetLockName(assocn.getChildType(), assocn.getChildId()));
		}
	}
		//fields
		
		/**
		 * Deletes voided assets that the approval system reports as deletable. With null
		 * candidates every asset type is scanned for status VO. Otherwise only the types and ids
		 * listed in candidates are checked. Lookup and asset errors are logged, not thrown, and
		 * the remaining types are then skipped.
		 */
		public static void DeleteVoided(ICS ics, IList candidates, boolean excludeRevTracked)
		{
			try
			{
				
				IApprovedAssets approvalsystem=ApprovedAssetsFactory.make(ics);
				
				ILockManager lockManager=LockManagerFactory.make(ics);
				Hashtable assettypes=new Hashtable();
				
				// get a list of all the asset types we have, or use the passed list if it exists.
				// if excludeRevTracked is true, then skip any revtracked types.
				if (candidates == null)
				{
					
					IList allAssetTypes=AssetType.List(ics, new FTValList(), null);
					
					if (allAssetTypes!=null && allAssetTypes.hasData())
					{
						// Rows are numbered from 1, and the loop ends when moveToRow reports no
						// further row.
						for (int i=0; allAssetTypes.moveToRow(3,i+1); i++)
						{
							// use a hashtable to avoid adding duplicates
							String assettype=allAssetTypes.getValue("assettype");
							if (!excludeRevTracked || !ics.IsTracked(assettype))
								assettypes.put(assettype, assettype);
						}
						
					}
				}
				else if (candidates != null && candidates.hasData())
					for (int i=0; candidates.moveToRow(3,i+1); i++)
					{
						String assettype=candidates.getValue("assettype");
						if (!excludeRevTracked || !ics.IsTracked(assettype))
							assettypes.put(assettype,assettype);
						
					}
				// iterate through the asset types, get voided assets, check for their existence on pub source and delete voided
				// assets instead.
				for (Enumeration enoom=assettypes.keys();enoom.hasMoreElements();)
				{
					
					String assettype=(String)enoom.nextElement();
					String [] writelocks;
					String [] readlocks;
					Long []assetids=null;
					// Only the status-list path fills the lock arrays. On the candidates path they
					// stay null when passed to the lock manager.
					readlocks=null;
					writelocks=null;
					if (candidates==null)
					{
						FTValList where = new FTValList();
						where.setValString("status", "VO");
						IList voidedAssets=Asset.List(ics, where, null, assettype);
						
						if (voidedAssets!=null && voidedAssets.hasData())
						{
							assetids = new Long[voidedAssets.numRows()];
							readlocks = new String[0];
							writelocks = new String[voidedAssets.numRows()];
							for (int i = 0; voidedAssets.moveToRow(3, i+1); i++)
							{
								assetids[i] = TextTo.aLong(voidedAssets.getValue("id"));
								writelocks[i] = Asset.GetLockName(assettype, new Long(voidedAssets.getValue("id")));
							}
							
						}
					}
					else
						
						assetids = _getAssetIds(ics, assettype, candidates);
					
					if (assetids != null && assetids.length>0)
					{
						try
						{
							// Locks are held while the approval check and the delete run, and the
							// finally block releases them even if either step throws.
							lockManager.enterLocks(readlocks, null, writelocks);
							
							Long [] assetsToDelete=approvalsystem.findDeletableAssets(assettype, assetids);
							// Delete assets that are allowed and do not have a pubsource entry
							_deleteAssets(assetsToDelete,ics,assettype);
						}
						finally
						{
							lockManager.leaveLocks(readlocks, null, writelocks);
							
						}
						
					}
					
				}
				
				// The errno left by the last lookup or delete is cleared, so callers see success
				// once this method finishes without an exception.
				ics.ClearErrno();
				
			}

			catch (NoSuchFieldException ex)
			{
				Asset.getLog().error("Asset.DeleteVoided exception ", ex);
			}
			catch(AssetException ex)
			{
				Asset.getLog().error("Asset.DeleteVoided asset exception ", ex);
			}
			
		}
		
		/**
		 * Deletes in batches of objectsToLoad. For 250 ids the batches are 100, 100 and 50. Each
		 * batch is reloaded and only assets whose status is still VO are deleted. Null or empty
		 * input does nothing.
		 */
		private static void _deleteAssets(Long[] allAssetsToDelete, ICS ics, String assettype)

		{
			
			//
			// load the assets in batches and delete the ones that are still voided
			//

			if (allAssetsToDelete==null || allAssetsToDelete.length<=0)
			{
				return;
			}
			else
			{
				int current=0;

				while (current<allAssetsToDelete.length)
				{
					int batchSize = objectsToLoad>(allAssetsToDelete.length-current) ? (allAssetsToDelete.length-current):objectsToLoad;
					Long[] assetsToDelete=new Long[batchSize];
					System.arraycopy(allAssetsToDelete,current,assetsToDelete,0,batchSize);
					current = current+batchSize;
					StringBuffer ids = new StringBuffer();
					for (int i=0;i<assetsToDelete.length; i++)
					{
						if (i>0) ids.append(",");	// add a comma between entries
						ids.append(assetsToDelete[i].toString());
					}
					// Reloading re-reads the current status, so an asset that changed after the
					// approval check is not deleted.
					IAsset assets[] = Asset.callLoadAll(ics, assettype, ids.toString(), ',', new Integer(IApprovalDependency.DEPTYPE_NONE), IAsset.LOAD_EDITABLE);
					// CanEdit is checked for the whole batch. If it fails, no asset in that batch
					// is deleted, but the later batches are still tried.
					boolean canEdit = Asset.CanEdit(ics,assets);
					if (canEdit)
					{
						Hashtable ht = new Hashtable();
						int j=0;
						for (int i=0;i<assets.length;i++)
						{
							if (assets[i].Get("status").equals("VO"))
							{
								String assetid=(assets[i].GetObjectId().toString());								
								ht.put(assetid, assetid);
								j++;
							}
						}
						Asset.callDeleteAssetsNoLock(ics,assettype,ht);
					}
					getLog().debug(batchSize + " ASSETS_LOADED:" + assettype);
				}
			}
		}
		
		/**
		 * Returns the ids of candidate rows of this asset type whose loaded status is VO. Rows are
		 * read in batches of objectsToLoad. Rows of other types still count toward a batch's size.
		 */
		private static Long[] _getAssetIds(ICS ics, String assettype, IList candidates)

		throws NoSuchFieldException
		
		{
			List<Long> assetids = new ArrayList<Long>();
			int i=0;
			int current = 0;
			while(current < candidates.numRows())
			{
				int batchSize = objectsToLoad>(candidates.numRows()-current) ? (candidates.numRows()-current):objectsToLoad;
				StringBuffer ids = new StringBuffer();
				// i carries the row position across passes. For 250 rows the passes cover rows 1
				// to 100, 101 to 200 and 201 to 250.
				for (; i<(current+batchSize) && candidates.moveToRow(3,i+1); i++)
				{
					if (candidates.getValue("assettype").equals(assettype))
					{
						if (ids.length()>0) ids.append(",");
						ids.append(candidates.getValue("assetid"));
					}
				}
				IAsset assets[] = Asset.callLoadAll(ics, assettype, ids.toString(), ',', new Integer(IApprovalDependency.DEPTYPE_NONE), IAsset.LOAD_EDITABLE);
				
				// i is reused here to index the loaded assets, so it is reset to current below
				// before the next pass over candidate rows.
				for (i=0;i<assets.length;i++)
				{
					if (assets[i].Get("status").equals("VO"))
						assetids.add(assets[i].GetObjectId());		
				}
				
				current = current+batchSize;
				i = current;
				getLog().debug(batchSize + " ASSETS_LOADED:" + assettype);
			}
			return assetids.toArray(new Long[0]);
		}

		
		/**
		 * Falls back to the base form when getId throws or returns null, so toString itself never
		 * throws on a missing id.
		 */
		public String toString() {
			AssetId id = null;
			try {
				id = getId();
			} catch (Exception e) {
				getLog().warn("Unexpected failure getting asset id in toString().  Defaulting to super.toString()", e);
			}
			return id == null ? super.toString() : id.toString();
			
		}

		protected static Log getLog()
		{
			return log_asset;
		}
		
		/**
		 * Merges by attribute name. Source order comes first, and new names are appended in
		 * listToBeMerged order. A same-named entry from listToBeMerged replaces the source entry
		 * but keeps its place. For example, source [a,b,c] and merge [b2,d] give [a,b2,c,d]. If
		 * source is null or empty, the result is empty whatever listToBeMerged holds. If
		 * listToBeMerged is null or empty, the result is a copy of source.
		 */
		static public List<AttributeDef> mergeAttributeList(List<AttributeDef> source,List<AttributeDef> listToBeMerged )

		{
			List<String> orderedKeys = new ArrayList<String>();
			 
			List<AttributeDef> ret = new ArrayList<AttributeDef>();
			if (null == listToBeMerged || listToBeMerged.size() == 0)
			{
				if (null != source && source.size() > 0)
				{
					ret.addAll(source);
				}
			}
			else if (null != source && source.size() > 0)
			{
				Map<String,AttributeDef> sourceMap = new HashMap<String,AttributeDef>();
				for (AttributeDef src : source)
				{

					if (!orderedKeys.contains(src.getName()))
					{
						orderedKeys.add(src.getName());
					}
					// Among duplicates the later entry wins, but the name keeps the position of
					// its first occurrence.
					sourceMap.put(src.getName(), src);
				}
	
				for (AttributeDef target : listToBeMerged)
				{
						if (!orderedKeys.contains(target.getName()))
						{
							orderedKeys.add(target.getName());
						}
						sourceMap.put(target.getName(), target);	
				}
	
				//Try to maintain the order of columns
				for (String key : orderedKeys)
				{
					ret.add(sourceMap.get(key));
				}
			}
			return ret;
			
		}
		
	
		

	/**
	 * Returns the built-in column defs, all flagged as metadata, merged with the extra defs built
	 * below. The extras take precedence on a name clash. A NoSuchFieldException while building
	 * extras is logged and the defs built so far are kept. Every def in the result is a clone.
	 */
	public List<AttributeDef> getAttributeDefs(ICS ics) 
	
	{
		List<AttributeDef> attributeList = new ArrayList<AttributeDef>();
		List<AttributeDef> additionalAttList=new ArrayList<AttributeDef>();
		try
		{
			additionalAttList.add(_getPubList(ics));
			
			additionalAttList.add(_getStatus(ics));	
			additionalAttList.add(_getSubType(ics));
			additionalAttList.add(_getTemplate(ics));
			additionalAttList.add(this._getAssetId());

			additionalAttList.add(AssetDimensionValues.getDimensionAttributeDef(ics));
			additionalAttList.add(DimGroupValues.getDimParentAttributeDef(ics));
			// Rating def is required only if we have ratable asset
			if (RatableUtil.getInstance().isRatableAssetType(ics,getAssetType(ics).Get("assettype")))
			{
				additionalAttList.add(AssetRatingValues.getRatingAttributeDef(ics));
			}
			additionalAttList.add(_getTags(ics));
			additionalAttList.add(_getWebRefenceDef(ics));
			
		}
		catch(NoSuchFieldException ex)
		{
			Asset.getLog().error("Unexpected failure reading attribute definitions ", ex);
		}

		//load the builtin columns, plus the set of attributes
		List<AttributeDef> assetColList= assetColToAttributeDef(assetDef);
		
		
		for(AttributeDef def:assetColList)
		{
			def.setIsMetadataAttribute(true);
		}
		attributeList=mergeAttributeList(assetColList,additionalAttList);
		return cloneAttributeDefList(attributeList);
	}


	public List<AssetAssociationDef> getAssetAssociationDefs(ICS ics,String subtype) throws AssetException
	{
		String type=getAssetType(ics).getStorageName();
	
		return getAssetAssociationDefs(ics,type,subtype);
	}

	
	////////////////////////
	//	binary object methods
	///////////////////////////////////////
	
	public void writeBinaryObject(ObjectOutputStream x) throws IOException

	{		
		super.writeBinaryObject(x);
		
		writeAuxiliaryBinaryData(x);
	}
	
	/**
	 * The field order here must match readAuxiliaryBinaryData exactly. Each boolean flag decides
	 * whether the table after it is present. The dimension, dimension-parent and rating values
	 * must be non-null, because their writeObject is called directly.
	 */
	protected void writeAuxiliaryBinaryData(ObjectOutputStream x) throws IOException
	{
		x.writeObject(Boolean.valueOf(m_bChildrenLoaded));
		
		if (m_bChildrenLoaded)
			
			x.writeObject(m_AssetAssociations);	// association values

		
		
		x.writeObject(Boolean.valueOf(m_bAssetPubLoaded));
		if (m_bAssetPubLoaded)
			x.writeObject(pendingPubList);		// Asset/Pub list
		m_DimensionValues.writeObject(x);
		m_DimParentValues.writeObject(x);
		m_RatingValues.writeObject(x);
		x.writeObject(webReferences);
		x.writeObject(m_tags);
	}
	
	public void readBinaryObject(ObjectInputStream x) throws Exception

	{
		super.readBinaryObject(x);
		
		readAuxiliaryBinaryData(x);
	}
	
	/**
	 * Reads in the same order writeAuxiliaryBinaryData writes. The dimension, dimension-parent and
	 * rating values must already be set, since they read themselves in place.
	 */
	public void readAuxiliaryBinaryData(ObjectInputStream x) throws Exception
	{
		m_bChildrenLoaded = ((Boolean)x.readObject()).booleanValue();
		if(m_bChildrenLoaded)
			m_AssetAssociations = (AssetAssociations)x.readObject();	// association values
		

		m_bAssetPubLoaded = ((Boolean)x.readObject()).booleanValue();
		if(m_bAssetPubLoaded)
			pendingPubList = (Hashtable)x.readObject();
		
		m_DimensionValues.readObject(x);
		m_DimParentValues.readObject(x);
		m_RatingValues.readObject(x);

		webReferences=(java.util.List<WebReferencesBean>)x.readObject();
		m_tags=(List<String>) x.readObject();
	}
	
	/**
	 * Uses the same layout as writeAuxiliaryBinaryData and must stay in step with
	 * readBinaryObject(ObjectInputStream, boolean).
	 */
	public void writeBinaryObject(ObjectOutputStream x,boolean fileNameOnly) throws IOException

	{
		super.writeBinaryObject(x,fileNameOnly);

		x.writeObject(Boolean.valueOf(m_bChildrenLoaded));
		if (m_bChildrenLoaded)
			x.writeObject(m_AssetAssociations);
		
		x.writeObject(Boolean.valueOf(m_bAssetPubLoaded));
		if (m_bAssetPubLoaded)
			x.writeObject(pendingPubList);		// Asset/Pub list
		m_DimensionValues.writeObject(x);
		m_DimParentValues.writeObject(x);
		m_RatingValues.writeObject(x);
		x.writeObject(webReferences);
		x.writeObject(m_tags);
	}
	public void readBinaryObject(ObjectInputStream x,boolean fileNameOnly) throws Exception

	{
		super.readBinaryObject(x,fileNameOnly);
		m_bChildrenLoaded = ((Boolean)x.readObject()).booleanValue();
		if(m_bChildrenLoaded)
			m_AssetAssociations = (AssetAssociations)x.readObject();

		m_bAssetPubLoaded = ((Boolean)x.readObject()).booleanValue();
		if(m_bAssetPubLoaded)
			pendingPubList = (Hashtable)x.readObject();
		m_DimensionValues.readObject(x);
		m_DimParentValues.readObject(x);
		m_RatingValues.readObject(x);
		webReferences=(java.util.List<WebReferencesBean>)x.readObject();
		m_tags=(List<String>)x.readObject();
	}

	
	
	/**
	 * Defines fwtags as an optional, multi-valued array of string elements named Tag.
	 */
	private AttributeDef _getTags(ICS ics) {
		AttributeDef  stringDef = new AttributeDefImpl("Tag", AttributeTypeEnum.STRING);
		AttributeDefProperties tagProps=new AttributeDefProperties();
		tagProps.setDataMap(Collections.<String,AttributeDef>singletonMap(stringDef.getName(), stringDef));
		tagProps.setValueCount(AttributeDefProperties.ValueCount.MULTI);
		AttributeDef tag = new AttributeDefImpl("fwtags", "FW Tags", AttributeTypeEnum.ARRAY, true);
		tag.setIsMetadataAttribute(true);
		tag.setIsMandatory(false);
		tag.setProperties(tagProps);
		return tag;
	}

	
	/**
	 * Defines a multi-valued web reference attribute, flagged as metadata.
	 */
	private AttributeDef _getWebRefenceDef(ICS ics) 
	{
		//
		//Attribute def for web reference
		//
		AttributeDef def=new AttributeDefImpl("Webreference","Web References",AttributeTypeEnum.WEBREFERENCE,false);
		def.setIsMetadataAttribute(true);
		AttributeDefProperties defProps=new AttributeDefProperties();
		defProps.setValueCount(AttributeDefProperties.ValueCount.MULTI);
		def.setProperties(defProps);
		
		return def;
	}

	

	/**
	 * <p>Attribute definition for the asset id, used by getAttributeDefs.
	 *
	 * @return AttributeDef
	 */
	private AttributeDef _getAssetId() 
	{
		AttributeDefImpl id = new AttributeDefImpl("id", "Asset ID", AttributeTypeEnum.LONG, true);
		id.setIsMetadataAttribute(true);
		return id;
	
	}

	
	
	/**
	 * <p>Attribute definition for the template, used by getAttributeDefs.
	 *
	 * @param ics
	 * @return AttributeDef
	 */
	private AttributeDef _getTemplate(ICS ics) 
	{
		String assetType = (getAssetType(ics).Get("assettype"));
		String uiName=getUIName(ics,assetType,"template","Template");
		
		AttributeDefImpl impl = new AttributeDefImpl("template", uiName, AttributeTypeEnum.STRING,false);
		impl.setIsMetadataAttribute(true);
		AttributeDefProperties props = new AttributeDefProperties();
		props.setSize(64);
		return impl;
	}

	
	
	/**
	 * <p>Attribute definition for the subtype, used by getAttributeDefs.
	 *
	 * @param ics
	 * @return AttributeDef
	 */
	private AttributeDef _getSubType(ICS ics) 
	{
		String assetType = getAssetType(ics).Get("assettype");
		String uiName=getUIName(ics, assetType,"subtype","Subtype");
				
		AttributeDefImpl impl = new AttributeDefImpl("subtype", uiName, AttributeTypeEnum.STRING,false);
		impl.setIsMetadataAttribute(true);
		AttributeDefProperties props = new AttributeDefProperties();
		props.setEditable(false);
		props.setSize(32);
		impl.setProperties(props);
		return impl;
	}

	
	
	/**
	 * <p>Attribute definition for the status, with the status codes as enum values.
	 * 
	 * @return AttributeDef
	 * @throws NoSuchFieldException 
	 */
	private AttributeDef _getStatus(ICS ics) throws NoSuchFieldException 
	{
		//
		//this attribute def is used to make a dynamic enum...
		//
		
		IList statusList =  ContentCatalog.Lookup(ics, "StatusCode", new FTValList(), null);
		Map enumValues = new HashMap();
		if(null != statusList && statusList.hasData())
		{
			for(int x=0; x< statusList.numRows(); x++ )
			{
		
				
				String code = statusList.getValue("statuscode");
				String disp = statusList.getValue("description");
				enumValues.put(code,disp);
				statusList.moveToRow(1, 0);
				
			}
			
		}

		
		AttributeDefProperties.EnumData enumData = new AttributeDefProperties.EnumData(null,enumValues);
		
		String assetType= (getAssetType(ics).Get("assettype"));
		String uiName=getUIName(ics,assetType,"status","Status");
		AttributeDef ret = new AttributeDefImpl("status", uiName,AttributeTypeEnum.STRING,true);
		ret.setIsMetadataAttribute(true);
		AttributeDefProperties statusProperties = new AttributeDefProperties();
		statusProperties.setEnumData(enumData);
		statusProperties.setEditable(false);
		ret.setProperties(statusProperties);

		return ret;
	}

	/**
	 * Defines the publication list as a required, non-editable array of at least one element. Its
	 * element enum maps publication id to name, plus a 0 key with an empty name. An id that is not
	 * numeric makes parseLong throw NumberFormatException.
	 */
	AttributeDef _getPubList(ICS ics ) throws NoSuchFieldException
	{
	
		AttributeDef  stringDef = new AttributeDefImpl("Publications", AttributeTypeEnum.STRING);
	
		Map enumValues= new HashMap();
	
		//dummy pub entry
		enumValues.put(0,"");
		IList publist =  Publication.List(ics, new FTValList(), null);
		if(null != publist && publist.hasData())
		{
			for(int x=0; x < publist.numRows(); x++ )
			{
				String id = publist.getValue("id");
				String disp = publist.getValue("name");
				enumValues.put(Long.parseLong(id),disp);
				publist.moveToRow(1, 0);
			}
			
		}
		
		AttributeDefProperties.EnumData enumData = new AttributeDefProperties.EnumData(null,enumValues);
		AttributeDefProperties integerDataProps = new AttributeDefProperties();
		integerDataProps.setEnumData(enumData);
		stringDef.setProperties(integerDataProps);
		
	
		String assetTypeName= (getAssetType(ics).Get("assettype"));
		String uiForm=getUIName(ics,assetTypeName,"Publist","Publication");
	
		AttributeDefProperties publistProps = new AttributeDefProperties();
		publistProps.setEditable(false);
		publistProps.setMinElementCount(1);
		publistProps.setDataMap(Collections.<String,AttributeDef>singletonMap(stringDef.getName(), stringDef));
		publistProps.setValueCount(AttributeDefProperties.ValueCount.MULTI);
		AttributeDef ret = new AttributeDefImpl("Publist", uiForm, AttributeTypeEnum.ARRAY, true);
		ret.setIsMetadataAttribute(true);
		ret.setProperties(publistProps);
		
		return ret;
	}

	/**
	 * Clones each def so callers can change the result without touching the source defs. Every
	 * element must be an AttributeDefImpl, or the cast throws ClassCastException.
	 */
	protected static List<AttributeDef> cloneAttributeDefList(List<AttributeDef> in)
	{
		List<AttributeDef> ret = new ArrayList<AttributeDef>(in.size());
		for (int x=0;x<in.size();x++)
		{
			AttributeDefImpl inst = (AttributeDefImpl)in.get(x);
			ret.add((AttributeDef)inst.clone());
		}
		
		return ret;
	}

	
	/**
	 * Builds one association def per named association of type and subtype. A row missing a field
	 * is logged and skipped. A deptype other than E or V throws RuntimeException out of this
	 * method.
	 */
	public static List<AssetAssociationDef> getAssetAssociationDefs(ICS ics,String type,String subtype)  throws AssetException
	{
		List<AssetAssociationDef> ret = new ArrayList<AssetAssociationDef>();
		IAssocNamedManager we = AssocNamedManagerFactory.make(ics);
		IList ilist = we.getItemsList(type, subtype);
		if (null != ilist && ilist.hasData())
		{
			for(int r = 1; r <= ilist.numRows(); r++)
			{
				ilist.moveToRow(3,r);
				try
				{
					String child = ilist.getValue("childassettype");
					String descr = ilist.getValue("description");
					String depType = ilist.getValue("deptype");
					String name = ilist.getValue("name");
					String multiple = ilist.getValue("multivalued");
					List<String> legalChildTypes = _getLegalChildTypes(we,type,name);
					AssetAssociationDefImpl assoc = new AssetAssociationDefImpl(name,descr,child,_getDepType(depType));
					// Only the exact value T marks the association as multi-valued.
					assoc.setMultiple("T".equals(multiple));
					assoc.setLegalChildAssetTypes(legalChildTypes);
					assoc.setSubTypes(_getSubtypes(we,type,name,child));
					ret.add(assoc);
				}
				catch(NoSuchFieldException ex)
				{
					Asset.getLog().error("Unexpected failure reading Asset association definitions ", ex);
				}
			}
			
		}
		
		return ret;
		
	}

	//returns null if the named association cannot be loaded
	private static List<String> _getSubtypes(IAssocNamedManager we, String type,String name, String child)
	{
		try
		{
			IAssocNamed  assocNamed= we.loadName(name);
			ISubtypeList subtypes = assocNamed.getSubtypes();
			String[] all = subtypes.getAllSubtypes();
			List<String> ret = new ArrayList<String>();
			
			if (null != all && all.length > 0)
			{
				//only every other entry is taken
				for(int i=0;i<all.length;i+=2)
				{
					ret.add(all[i]);
				}
				
			}
			return ret;
		}
		catch( AssetException ex)
		{
			return null;
		}
	}

	
	
	/**
	 * <p>Maps an association dependency code to its DependencyTypeEnum.
	 *
	 * @param depType
	 * @return DependencyTypeEnum
	 */
	private static DependencyTypeEnum _getDepType(String depType) 
	{
		DependencyTypeEnum retval;
		if("E".equals(depType))
			retval =  DependencyTypeEnum.EXISTS;
		else if("V".equals(depType))
			retval =  DependencyTypeEnum.EXACT;
		else
			throw new RuntimeException("Bad association type: " + depType);
		
		return retval;
	}

	/**
	 * Returns one asset type per row. A null or empty lookup gives an empty list.
	 */
	private static List<String> _getLegalChildTypes(IAssocNamedManager we, String type,String name)throws AssetException, NoSuchFieldException
	{
	
		List<String> ret= new ArrayList<String>();
		IList data= we.getLegalChildTypes(type, name);
	
		if (null != data && data.hasData())
		{
			
			for(int r = 1; r <= data.numRows(); r++)
			{
				data.moveToRow(1,r);
				 ret.add(data.getValue("assettype"));
				
			}
			
		}
		return ret;
	
		
	}
	protected static AttributeDefImpl toAttributeDef(AssetColDef col)
	{
		AttributeDefImpl ret = new AttributeDefImpl(col.getName(),col.getUIForm(),toAttributeType(col.getType(),col.getName()),col.getRequired());
		ret.setProperties(_getProps(col));
		return ret;
	}

    protected static AttributeTypeEnum toAttributeType(int type, String columnName) {
        // The name prefix overrides the SQL type and is case-sensitive. A VARCHAR column named
        // "urlbody" becomes URL.
        if(columnName.startsWith("url")) return AttributeTypeEnum.URL;
        return toAttributeType(type);
    }

    protected static AttributeTypeEnum toAttributeType(int type) {
        AttributeTypeEnum ret;
        // Codes are java.sql.Types values. DECIMAL and NUMERIC map to INT, not FLOAT. Unknown
        // codes fall back to STRING.
        switch (type) {
            case Types.BIGINT:
                ret = AttributeTypeEnum.LONG;
                break;
            case Types.VARBINARY:
            case Types.BINARY:
            case Types.LONGVARBINARY:
                ret = AttributeTypeEnum.BLOB;
                break;
            case Types.TINYINT:
            case Types.INTEGER:
            case Types.BIT:
            case Types.SMALLINT:
            case Types.DECIMAL:
            case Types.NUMERIC:
                ret = AttributeTypeEnum.INT;
                break;
            case Types.FLOAT:
            case Types.REAL:
            case Types.DOUBLE:
                ret = AttributeTypeEnum.FLOAT;
                break;
            case Types.LONGVARCHAR:
            case Types.CHAR:
            case Types.VARCHAR:
                ret = AttributeTypeEnum.STRING;
                break;
            case Types.DATE:
            case Types.TIME:
            case Types.TIMESTAMP:
                ret = AttributeTypeEnum.DATE;
                break;
            default:
                ret = AttributeTypeEnum.STRING;
        }
        return ret;
    }


    private static AttributeDefProperties _getProps(AssetColDef col) {
        AttributeDefProperties ret = new AttributeDefProperties();
        int colSize = -1;
        // A size of -1 means none, so the size property is left unset.
        if (-1 != (colSize = col.getSize()))
            ret.setSize(colSize);

        ret.setEditable(!col.getReadOnly());
        return ret;
    }

    public static List<AttributeDef> getBasicAttributeDefs(ICS csHandle, String assetPrimaryTableName){
        Asset thisInstance = new Asset(csHandle, AssetType.Load(csHandle, assetPrimaryTableName));
        return cloneAttributeDefList(thisInstance.getAttributeDefs(csHandle));
    }


    /**
     * Sets the asset id; its type must match the storage name of this asset's type.
     *
     * @param aid
     */
    public void setId(AssetId aid) {
        // Only the numeric id is stored. A type differing from this asset's storage name is
        // rejected with IllegalArgumentException.
        if (!aid.getType().equals(theAssetType.getStorageName())) {
            throw new IllegalArgumentException("Invalid asset type: " + aid.getType());
        }

        Set("id", aid.getId());
    }

    public AssetId getId() {
        final String type = GetObjectType();
        final Long id = GetObjectId();
        // Returns null when the type is null or empty, or when there is no id yet.
        final boolean valid = null != type && type.length() > 0 && null != id;
        return valid ? new AssetIdImpl(type, id.longValue()) : null;
    }

    @SuppressWarnings("unchecked")
    public java.util.Collection<Dimension> getDimensions() {
        return m_DimensionValues.getDimensions();
    }

    public void addDimension(Dimension dimension) {
        m_DimensionValues.addDimension(dimension);

        final Log log = getLog();
        if (log.isDebugEnabled()) {
            log.debug("Adding dimension " + dimension + " to asset " + this);
        }
    }

    public void removeDimension(Dimension dimension) {
        m_DimensionValues.deleteDimension(dimension.getId());

        final Log log = getLog();
        if (log.isDebugEnabled()) {
            log.debug("Removing dimension " + dimension + " from asset " + this);
        }
    }

    public void setRatings(AssetRatingValues arv) {
        m_RatingValues = arv;
    }

    public void setRatings(java.util.Collection<AssetRatingValues.AssetRating> ratings) {
        // Replaces all ratings. m_RatingValues must already be set, because this method never
        // creates it.
        m_RatingValues.clear();
        for (AssetRatingValues.AssetRating ar : ratings) {
            m_RatingValues.add(ar);
        }
    }

    public AssetRatingValues getRatings() {
        return m_RatingValues;
    }

    /**
     * The caller's list is not kept. Tags are sorted and de-duplicated, so ["b","a","b"] becomes
     * ["a","b"]. Null or empty gives an empty list.
     */
    public void setTags(List<String> tags) {
        if (tags == null || tags.isEmpty())
            m_tags = new ArrayList(1);
        else
            m_tags = new ArrayList<String>(new TreeSet<String>(tags));
    }

    public List<String> getTags() {
        return m_tags;
    }

    public List<WebReferencesBean> getWebReferences() {
        return webReferences;
    }

    public void setWebReferences(List<WebReferencesBean> refs) {
        webReferences = refs;
    }

    public java.util.Collection<Dimension> setDimensions(java.util.Collection<Dimension> dimensions) {
        // The old dimensions are copied before clearing, so the returned collection outlives the
        // clear.
        java.util.Collection<Dimension> old = new HashSet<Dimension>(m_DimensionValues.getDimensions());

        m_DimensionValues.clearDimensions();
        for (Dimension dim : dimensions) {
            m_DimensionValues.addDimension(dim);
        }

        final Log log = getLog();
        if (log.isDebugEnabled()) {
            log.debug("Setting dimensions for asset " + this + " to " + dimensions);
        }

        return old;
    }

    public void setDimensionableAssetParents(java.util.Collection<DimensionableAssetInstance.DimensionParentRelationship> parents) {
        // Clearing first means a null argument leaves the asset with no dimension parents.
        m_DimParentValues.clearDimParents();
        if (parents != null)
            m_DimParentValues.setDimParents(parents);

        final Log log = getLog();
        if (log.isDebugEnabled()) {
            log.debug("Setting dimension parent for asset " + this + " to " + parents);
        }
    }

    public java.util.Collection<DimensionableAssetInstance.DimensionParentRelationship> getDimensionableAssetParents() {
        return m_DimParentValues.getDimParents();
    }

    private static class AssetListenerRegistry extends NameBasedPersistentListenerRegistry<AbstractAssetEventListener> {
        public AssetListenerRegistry() {
            super("AssetListener_reg");
        }
    }

    private static void _fireAssetSaveEvent(final ICS ics, final AssetId assetId, final AssetEvent.OP_TYPE opType)
            throws AssetException {
        AssetEvent e = new AssetEvent() {
            public ICS getICS() {
                return ics;
            }

            public AssetId getId() {
                return assetId;
            }

            public AssetEvent.OP_TYPE getOp() {
                return opType;
            }

            // Events from this method always report pull mode. The only attribute they carry is
            // the session user.
            public boolean isPullMode() {
                return true;
            }

            public Map<String, Object> getAttributes() {
                Map<String, Object> attributes = new HashMap<String, Object>();
                attributes.put("user", ics.GetSSVar("username"));
                return attributes;
            }
        };

        _fireAssetEvent(ics, e);
    }

    @SuppressWarnings("unchecked")
    private static void _fireAssetEvent(ICS ics, AssetEvent event)
            throws AssetException {
        try {
            // Each event builds a fresh registry and dispatcher. A listener failure sets errno
            // m_iEventFailed and rethrows as AssetException with the cause attached.
            AssetListenerRegistry reg = new AssetListenerRegistry();
            SimpleDispatcher<AssetEvent, AssetListenerRegistry> dispatcher = new SimpleDispatcher<AssetEvent, AssetListenerRegistry>();
            dispatcher.setRegistry(reg);
            dispatcher.dispatchEvent(event);
        } catch (EventException ee) {
            ics.SetErrno(ErrorCode.m_iEventFailed);
            throw new AssetException("A registered Asset event listener failed to " + event.getOp() + " for " + event.getId(), ee);
        }
    }

    /**
     * Fires an asset event whose operation is derived from the asset's state.
     *
     * @param ics       the ics handle
     * @param asset     the asset that should generate an event
     * @param bNewAsset whether the asset was newly added
     * @param bDeleted  whether the asset was deleted
     * @throws AssetException thrown if a registered listener fails.
     */
    private static void _fireAssetSaveEvent(ICS ics, IAsset asset, boolean bNewAsset, boolean bDeleted) throws AssetException {
        AssetId id = new AssetIdImpl(asset.GetObjectType(), asset.GetObjectId());
        AssetEvent.OP_TYPE opType = AssetEvent.OP_TYPE.UPDATE;

        // Undo-checkout takes precedence over add, and add over delete. An asset that is both new
        // and deleted fires ADD. With no flag set, the event is UPDATE.
        if (asset.getUndoCheckOut()) opType = AssetEvent.OP_TYPE.UNDOCHECKOUT;
        else if (bNewAsset) opType = AssetEvent.OP_TYPE.ADD;
        else if (bDeleted) opType = AssetEvent.OP_TYPE.DELETE;

        _fireAssetSaveEvent(ics, id, opType);
    }

    static private boolean _validateOrderBy(String order, String type) {
        // Matches a comma-separated list of column names, each optionally prefixed with "type."
        // and followed by asc, desc, ascending or descending. For example, "name desc, id" passes.
        // The input is lowercased before matching.
        return order.toLowerCase().matches("(?:(?:" + type + "\\.)?([\\w$#@]+)(?:\\s+(?:asc|desc)(?:ending)?)?(?:\\s*,\\s*)?)+");
    }

    /**
     * Checks every ICS variable named "prefix:...". Values ending in "_op" must be a comparison,
     * like or not like, and values ending in "_map" must be upper, lower or none. Other names with
     * the prefix are ignored. With no such variables the result is true.
     */
    static private boolean _validateOpMapVariables(ICS ics, String prefix) {
        Enumeration en = ics.GetVars();
        boolean valid = true;

        while (en.hasMoreElements()) {
            String name = en.nextElement().toString();
            String value = "";

            if (name.startsWith(prefix + ":")) {
                if (name.endsWith("_op")) {
                    value = ics.GetVar(name);
                    if (!value.equals("=") &&
                            !value.equals("!=") &&
                            !value.equals("<") &&
                            !value.equals(">") &&
                            !value.equals("<=") &&
                            !value.equals(">=") &&
                            !value.equalsIgnoreCase("like") &&
                            !value.equalsIgnoreCase("not like")) {
                        valid = false;
                    }
                } else if (name.endsWith("_map")) {
                    value = ics.GetVar(name);
                    if (!value.equalsIgnoreCase("upper") &&
                            !value.equalsIgnoreCase("lower") &&
                            !value.equalsIgnoreCase("none")) {
                        valid = false;
                    }
                }
                // The scan stops at the first bad value, after logging it and setting errno -105.
                if (!valid) {
                    getLog().error("Invalid value for variable " + name + " (" + value + ").");
                    ics.SetErrno(-105);
                    break;
                }
            }
        }

        return valid;
    }

    private static void _setComplexError(ICS ics, Exception exception) {
        // Appends after the existing details instead of overwriting them. If errdetail1 and
        // errdetail2 are set, the trace goes into errdetail3.
        int i = 1;
        StringWriter pw = new StringWriter();

        while (Utilities.goodString(ics.GetVar("errdetail" + i))) i++;

        exception.printStackTrace(new PrintWriter(pw));
        ics.SetVar("errdetail" + i, String.valueOf(pw.getBuffer()));
    }


    public boolean getUndoCheckOut() {
        return undoCheckout;
    }

    public void setUndoCheckOut(boolean undo) {
        undoCheckout = undo;
    }


    // Within a transaction the asset is cached after commit, depending on its stored updateddate.
    public static void handleCachePostRead(final ICS ics, final IAsset asset, int loadoption, Integer iObjectVersion) {
        TransactionBlock blk = TransactionBlockFct.getCurrentBlock();
        // Inside a transaction, caching waits until commit, so a rolled-back read never reaches
        // the cache. Outside one, the asset is cached at once.
        if (null != blk) {
            blk.registerCallback(TransactionEvent.POST_COMMIT, new TransactionCallback() {
                @Override
                public void execute() throws Exception {
                    String assettype = asset.getAssetType(ics).getStorageName();
                    // Without millisecond dates, the transactional path returns here and caches
                    // nothing at all.
                    if (!com.ralbevex.cs.core.db.Util.USEMILLISECONDS) {
                        return;
                    }

                    PreparedStmt stmt = new PreparedStmt("select updateddate from " + assettype + " where id=?", Arrays.asList(assettype));
                    stmt.setElement(0, assettype, "id");

                    StatementParam param = stmt.newParam();
                    param.setLong(0, asset.GetObjectId());

                    IList ret = ics.SQL(stmt, param, true);
                    if (null != ret && ret.hasData()) {
                        // Only the first row returned is read.
                        ret.moveTo(1);
                        try {
                            String updateddate = ret.getValue("updateddate");
                            Date dUpdateddate = com.ralbevex.cs.core.db.Util.parseJdbcDate(updateddate);
                            String currentUpdateddate = asset.Get("updateddate");
                            Date cUpdateddate = com.ralbevex.cs.core.db.Util.parseJdbcDate(currentUpdateddate);
                            // The asset is cached only when the stored updateddate is strictly
                            // later than the one it holds. An equal or earlier stored date leaves
                            // the cache untouched.
                            if (dUpdateddate.after(cUpdateddate)) {
                                AssetCacheUtil cache = new AssetCacheUtil(ics);
                                cache.put(asset, loadoption, iObjectVersion);
                            } else {
                                getLog().debug("Asset " + assettype + ":" + asset.GetObjectId() + " has changed, and will not be put into cache");
                            }
                        } catch (NoSuchFieldException e) {
                            // A missing updateddate on the asset is logged, and the asset is not
                            // cached.
                            getLog().error(e);
                        }
                    }
                }
            }, TransactionBlock.Scope.GLOBAL);
        } else {
            AssetCacheUtil cache = new AssetCacheUtil(ics);
            cache.put(asset, loadoption, iObjectVersion);
        }
    }

    public static boolean isAssetCacheAvailable(ICS ics, String assetttype) {
        AssetCacheUtil cache = new AssetCacheUtil(ics);
        return cache.isAvailable(assetttype);
    }

    public static IAsset getFromCache(ICS ics, AssetId id, int loadoption, Integer iObjectVersion) {
        // The cache is bypassed while this id is marked saved in the current transaction, or while
        // ReadAssetInSave is "true". The null return then means the caller has to load the asset
        // itself.
        if (!AssetTransactionalCacheHelper.assetSavedInTransaction(id) && !"true".equals(ics.GetVar("ReadAssetInSave"))) {
            AssetCacheUtil cache = new AssetCacheUtil(ics);

            IAsset asset = cache.get(id, loadoption, iObjectVersion);
            // If initialising a complex asset fails, it is only logged. The asset is still
            // returned.
            if (asset instanceof ComplexAsset) {
                try {
                    ((ComplexAsset) asset).initialize(ics);
                } catch (AssetException ignored) {
                    log_asset.error("Error initializing a ComplexAsset, the asset might not be able to be saved.");
                }
            }

            return asset;

        }
        return null;
    }

    public static void handleCachePostSave(ICS ics, AssetId id) {
        TransactionBlock blk = TransactionBlockFct.getCurrentBlock();
        if (null != blk) {
            // Marking happens before the commit callback is registered. Until commit, getFromCache
            // then skips this id instead of serving a stale copy.
            AssetTransactionalCacheHelper.markAssetsSaved(id);
            blk.registerCallback(TransactionEvent.POST_COMMIT, new TransactionCallback() {
                @Override
                public void execute() throws Exception {
                    AssetCacheUtil cache = new AssetCacheUtil(ics);
                    // The dependency key has the form "type:id", for example "Article:1001". It
                    // must match the form getDeps produces for cached entries to be evicted.
                    cache.removeByDeps(Arrays.asList(id.getType() + ":" + id.getId()));
                    // Clearing the saved set after eviction lets later reads in the same block use
                    // the cache again.
                    AssetTransactionalCacheHelper.cleanUp();
                }
            }, TransactionBlock.Scope.GLOBAL);
        } else {
            AssetCacheUtil cache = new AssetCacheUtil(ics);
            cache.removeByDeps(Arrays.asList(id.getType() + ":" + id.getId()));
        }
    }

    public Date getExpireTime() {
        return null;
    }

    public Date getCreatedTime() {
        return null;
    }

    /**
     * With no id there is nothing to depend on, so the list is empty.
     */
    public List<String> getDeps() {
        if (null == getId()) {
            log_asset.info("Something seriously wrong about thisla asset, it does not have an id" + this);
            return Collections.emptyList();
        } else {
            return Arrays.asList(getAssetType(null).getStorageName() + ":" + GetObjectId());
        }
    }

    /**
     * The ids of assets saved in a transaction are kept in one set per transaction block. The set
     * is stored at GLOBAL scope under ASSETS_SAVED. Every method here does nothing, or returns
     * false, when there is no current block.
     */
    public static class AssetTransactionalCacheHelper {
        public static String ASSETS_SAVED = "AssetsSaved";

        @SuppressWarnings("unchecked")
        public static void markAssetsSaved(AssetId... assetIds) {
            TransactionBlock block = TransactionBlockFct.getCurrentBlock();
            if (null != block && null != assetIds) {
                Set<AssetId> savedAssets = (Set<AssetId>) block.getParam(ASSETS_SAVED, TransactionBlock.Scope.GLOBAL);
                if (null == savedAssets) {
                    // A TreeSet without a comparator requires the AssetId implementation to be
                    // Comparable. Duplicate ids collapse into one entry.
                    savedAssets = new TreeSet<AssetId>();
                    block.setParam(ASSETS_SAVED, savedAssets, TransactionBlock.Scope.GLOBAL);
                }
                savedAssets.addAll(Arrays.asList(assetIds));
            }
        }

        @SuppressWarnings("unchecked")
        static public void cleanUp() {
            TransactionBlock block = TransactionBlockFct.getCurrentBlock();
            if (null != block) {
                Set<AssetId> savedAssets = (Set<AssetId>) block.getParam(ASSETS_SAVED, TransactionBlock.Scope.GLOBAL);
                if (null != savedAssets) {
                    // Setting the parameter to null drops the whole set for this block.
                    block.setParam(ASSETS_SAVED, null, TransactionBlock.Scope.GLOBAL);
                }
            }
        }

        /**
         * Returns false for a null id, when there is no block, or when nothing has been marked
         * yet.
         */
        @SuppressWarnings("unchecked")
        static public boolean assetSavedInTransaction(AssetId assetId) {
            TransactionBlock block = TransactionBlockFct.getCurrentBlock();
            if (null != block && null != assetId) {
                Set<AssetId> savedAssets = (Set<AssetId>) block.getParam(ASSETS_SAVED, TransactionBlock.Scope.GLOBAL);
                if (null != savedAssets) {
                    return savedAssets.contains(assetId);
                }
            }
            return false;
        }
    }

    private static List<String> _getTagsHelper(ICS ics, String assettype, Long assetid) {
        List<Tag> tags = new TagManagerImpl(ics).getTags(null, new AssetIdImpl(assettype, assetid.longValue()), false);
        return TagUtil.getTagStrings(tags);
    }

    public static void _setTagsHelper(ICS ics, List<String> tagStrings, IAsset asset, boolean saveAfterPublish) throws AssetException {
        TagManagerImpl tagManager = new TagManagerImpl(ics);
        List<Tag> tagsToSave = TagUtil.getTags(ics, tagStrings, new AssetIdImpl(asset.getAssetType(ics).getStorageName(), asset.GetObjectId()));
        try {
            // Existing tags are deleted first, so the saved list replaces them rather than adding
            // to them. New assets have nothing to delete.
            if (!asset.newObject()) {
                tagManager.deleteTags(new AssetIdImpl(asset.GetObjectType(), asset.GetObjectId()), true, saveAfterPublish);
            }
            tagManager.saveTags(tagsToSave, true, saveAfterPublish, asset.newObject());
        } catch (AssetAccessException e) {
            throw new AssetException(e);
        }
    }
}
