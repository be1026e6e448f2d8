/*
 * Implements the DimensionSet asset. It is a bulk asset that stores two class-name fields, one for
 * a filter class and one for a rule context class, plus a set of enabled dimensions kept by a
 * DimSetEnabledDimensionManager that is looked up per asset type through
 * DimensionSupportManagerFactory. The static entry points let Asset or BulkAsset do the core row
 * work and then run the matching step on that manager. The instance field enabledDimensions is
 * created by Create, Gather and CopyFrom, replaced by Read, and consumed by saving, Scatter,
 * publish dependencies and binary serialization. getFilter and getRuleContext build the stored
 * classes reflectively and bind them to this instance.
 */
package com.zalralix.xcelerate.asset;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.assetapi.def.AttributeDef;
import com.ralbevex.mda.Dimension;
import com.ralbevex.mda.DimensionException;
import com.ralbevex.mda.DimensionFilterInstance;
import com.ralbevex.mda.DimensionRuleContext;
import com.ralbevex.mda.DimensionSetInstance;
import com.ralbevex.mda.DimensionableAssetManager;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.framework.interfaces.IAbstractBase;
import com.zalralix.framework.objects.ColumnDefinition;
import com.zalralix.framework.util.ErrorCode;
import com.zalralix.xcelerate.common.DimSetEnabledDimensionManager;
import com.zalralix.xcelerate.common.DimSetEnabledDimensionValues;
import com.zalralix.xcelerate.common.DimensionSupportManagerFactory;
import com.zalralix.xcelerate.interfaces.IApprovalDependency;
import com.zalralix.xcelerate.interfaces.IAsset;
import com.zalralix.xcelerate.interfaces.IAssetDataAccumulator;
import com.zalralix.xcelerate.interfaces.IAssetTypeDescriptor;
import com.zalralix.xcelerate.interfaces.IAssetTypeProperties;
import com.zalralix.xcelerate.interfaces.IPubSession;
import com.zalralix.xcelerate.interfaces.IReplicate;
import com.zalralix.xcelerate.publish.ApprovedAssetDependencies;
import com.zalralix.xcelerate.publish.MirrorQueue;
import com.zalralix.xcelerate.util.XcelErrorCode;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.commons.logging.Log;

public class DimensionSetInstanceImpl extends BulkAsset implements DimensionSetInstance {

    private static final long serialVersionUID = 6135184448286619838L;

    public static final String DIMENSION_SET_ASSET_TYPE_NAME = "DimensionSet";
    
    /**
     * These two columns hold fully qualified class names. Create seeds them with defaults, and
     * getFilter and getRuleContext later load the classes they name.
     */
    private static final String FILTER_CLASS_NAME_FIELD = "cs_dfilterclass";
    private static final String RULE_CONTEXT_CLASS_NAME_FIELD = "cs_drulectxclass";
    /**
     * Install appends these column definitions to the schema when they are absent, Inspect reports
     * them, and the static block turns them into attribute definitions.
     */
    private static final AssetColDef[] dimSetDef = new AssetColDef[]{
        new AssetColDef(FILTER_CLASS_NAME_FIELD, 12, 255,
                        true, false, "DimensionFilterClass"),
        new AssetColDef(RULE_CONTEXT_CLASS_NAME_FIELD, 12, 255,
                        true, false, "DimensionRuleContextClass")        
    };

    /**
     * Built once when the class loads and shared by every instance. getAttributeDefs appends these
     * same objects to each list it returns.
     */
    private static List<AttributeDef> attributes = new ArrayList<AttributeDef>();
    static {
        for (int x = 0; x < dimSetDef.length; x++) {
            AttributeDefImpl def = toAttributeDef(dimSetDef[x]);
            // The two class-name columns are exposed as ordinary attributes, not metadata
            // attributes.
            def.setIsMetadataAttribute(false);
            attributes.add(def);
        }
    }

    protected DimensionSetInstanceImpl(ICS ics, AssetType type) {
        // Passes a null id to the three-argument constructor.
        this(ics, type, null);
    }

    protected DimensionSetInstanceImpl(ICS ics, AssetType type, Long objectid_lObjectId) {
        super(ics, type, objectid_lObjectId);
        // A context is kept because getFilter and readBinaryObject need one but are not given one.
        // The field is transient, so it is not part of this object's Java-serialized state.
        _ics = ics;
    }

    public void setName(String name) {
        Set("name", name);
    }

    public String getName() {
        return Get("name");
    }
    
    /**
     * Gets the enabled dimensions for this DimensionSet instance.
     * @return the currently enabled dimensions.
     */
    public Collection<Dimension> getEnabledDimensions() {
        // Requires enabledDimensions to have been set by Create, Read, Gather or CopyFrom; until
        // then the field is null.
        return enabledDimensions.getDimensions();
    }

    /**
     * Sets the enabled dimensions for this DimensionSet instance.
     * @param dims the new list of enabled dimensions.
     * @return the old list of enabled dimensions.
     */
    public Collection<Dimension> setEnabledDimensions(Collection<Dimension> dims) {
        // The copy is taken before clearDimensions, so the returned collection keeps the prior
        // dimensions even if getDimensions returns the backing collection. Because it is a
        // HashSet, duplicates collapse and order is not kept.
        Collection<Dimension> old = new HashSet<Dimension>(enabledDimensions.getDimensions());
        enabledDimensions.clearDimensions();
        // The dimensions are added one at a time in the argument's iteration order. The argument
        // collection itself is not stored.
        for (Dimension dim : dims) {
            enabledDimensions.addDimension(dim);
        }
        Log log = getLog();
        if (log.isDebugEnabled()) {
            log.debug("Enabling dimensions for asset " + this + " to " + dims);
        }       
        return old;
    }
    
    /**
     * Used to create a new dimensionset instance of the specified asset type.
     * @param ics the controlling ics context.
     * @param sAssetType the type of asset to create as a string.
     * @return a usable dimension set instance
     */
    public static IAbstractBase Create(ICS ics, String sAssetType) {
        // The cast selects the Long overload, and the new instance gets no preset id.
        return Create(ics, sAssetType, (Long)null);
    }

    /**
     * Used to create a new dimensionset instance of the specified asset type.
     * @param ics the controlling ics context.
     * @param sAssetType the type of asset to create as a string.
     * @param id the id to use for the new instance
     * @return a usable dimension set instance with the given id
     */
    public static IAbstractBase Create(ICS ics, String sAssetType, Long id) {
        AssetType at = LookupAssetType(ics, sAssetType);
        if (at == null) {
            // An unknown type is logged and null is returned instead of an exception, so callers
            // must check for null.
            getLog().error("Unable to create asset - asset type '"+sAssetType+"' cannot be looked up");
            return null;
        }

        DimensionSetInstanceImpl result = 
            new DimensionSetInstanceImpl(ics, at, id);
        
        // need to seed the default filter and rule context classes
        result.Set(FILTER_CLASS_NAME_FIELD, SimpleDimensionFilterInstance.class.getName());
        result.Set(RULE_CONTEXT_CLASS_NAME_FIELD, NoopDimensionRuleContextInstance.class.getName());

        // get a new dimensionvalues instance
        DimensionSupportManagerFactory dsmf = DimensionSupportManagerFactory.getInstance(ics);
        // The manager is keyed by the type's storage name. The new instance gets a fresh values
        // object, so it holds no loaded dimension data until dimensions are set or gathered.
        DimSetEnabledDimensionManager edm = dsmf.getDimSetEnabledDimensionManager(at.getStorageName());
        result.enabledDimensions = edm.createEnabledDimensionValues();
        
        return result;
    }

    public static int Install(ICS ics, Vector schema, String uploadDir, String aclList, boolean bTrack, String sAssetType) {
        DimensionSupportManagerFactory dsmf = DimensionSupportManagerFactory.getInstance(ics);

        for (AssetColDef def : dimSetDef) {
            // A column is appended only when the schema lacks it, so a schema that already defines
            // both columns is passed through unchanged.
            ColumnDefinition defined = findDefinition(def.getName(), schema);
            if (defined == null) {
                ColumnDefinition coldef = def.makeColDef(ics);
                schema.addElement(coldef);
            }
        }

        // The base install runs before the manager install. Its result is what this method
        // returns; a manager failure only logs and sets the error code.
        int result = Asset.Install(ics, schema, uploadDir, aclList, bTrack, sAssetType);
        
        DimSetEnabledDimensionManager edm = 
            dsmf.getDimSetEnabledDimensionManager(sAssetType);
        try {
            edm.install(aclList);
        } catch (AssetException e) {
            getLog().error("Failure installing dimension set instance", e);
            ErrorCode.Set(ics, XcelErrorCode.CREATE_FAILED);
        }
        
        return result;
    }

    public static int Deinstall(ICS ics, String sAssetType) {
        DimensionSupportManagerFactory dsmf = DimensionSupportManagerFactory.getInstance(ics);

        // The order is the reverse of setup: the base asset tables are removed first, then the
        // manager's data. A manager failure only logs and sets the error code, and the base result
        // is still returned.
        int result = Asset.Deinstall(ics, sAssetType);
        
        DimSetEnabledDimensionManager edm = 
            dsmf.getDimSetEnabledDimensionManager(sAssetType);
        try {
            edm.deinstall();
        } catch (AssetException e) {
            getLog().error("Failure deinstalling dimension set instance", e);
            ErrorCode.Set(ics, -100);
        }

        return result;
    }

    public static IAssetTypeProperties getAssetTypeProperties(ICS ics, String sAssetType) {
        // returns the Asset Type Properties
        AssetTypeProperties props = new AssetTypeProperties();
        props.setIsCoreAssetType(true);
        props.setIsFlexAsset(false);
        props.setIsAssetMakerAsset(false);
        props.setNameMustBeUnique(true);
        props.setCanAddSubtypes(true);
        props.setUsesSitePlanTree(false);
        props.setCanPreview(false);
        props.setRenderUsingTemplate(false);
        
        return props;
    }

    public static IAbstractBase Load(ICS ics, Long lObjectId, Integer iObjectVersion, boolean bLock, String sAssetType) {
        // Defaults to no approval dependency and a read-only load.
        return Load(ics, lObjectId, iObjectVersion, bLock, sAssetType, new Integer(IApprovalDependency.DEPTYPE_NONE), IAsset.LOAD_READONLY);
     }
    
    public static IAbstractBase Load (ICS ics, Long lObjectId, Integer iObjectVersion, boolean bLock, String sAssetType, Integer iDepType) {
        return Load(ics, lObjectId, iObjectVersion, bLock, sAssetType, iDepType,IAsset.LOAD_READONLY);
    }
    public static IAbstractBase Load (ICS ics, Long lObjectId, Integer iObjectVersion, boolean bLock, String sAssetType, Integer iDepType,int loadoption) {
        // The cache is tried first. On a miss, a new instance is read and offered to the cache; on
        // a hit, only dependency tracking runs and no Read happens, so enabledDimensions comes
        // from the cached object.
        IAsset result=getFromCache(ics, new AssetIdImpl(sAssetType, lObjectId), loadoption, iObjectVersion);
        if (null == result) {

            // Set a special context var to designate that real files names should be
            // used (as opposed to object ids for the filename)
            if (isAssetCacheAvailable(ics, sAssetType))
                ics.SetVar("forceUseRealFileName", "true");

            // Look up the asset type object
            AssetType at = LookupAssetType(ics, sAssetType);
            if (at == null) {
                // The variable is cleared here too, because this early return skips the removal at
                // the end.
                ics.RemoveVar("forceUseRealFileName");
                return null;
            }

            // Create a new asset object
            result = new DimensionSetInstanceImpl(ics, at);

            // Resume execution & read...
            if (result.Read(ics, lObjectId, iObjectVersion, bLock, (iDepType == null) ? -1 : iDepType.intValue(), loadoption) !=0) {
                result = null;
            } else if (result.GetObjectId().equals(lObjectId)) { 
                handleCachePostRead(ics, result, loadoption,iObjectVersion);
            } 
            ics.RemoveVar("forceUseRealFileName");
        } else {
            // Cache hits map a null dependency type to -1, the same as the read path.
            int depType = (iDepType == null) ? -1 : iDepType.intValue();
            result.trackCachedDependencies(ics, depType);
        }

        return result;
     }
     
    public static IAbstractBase Load(ICS ics, String sField, String sValue, String sAssetType) {
        // Uses no approval dependency and no site filter.
        return Load(ics, sField, sValue, sAssetType, new Integer(IApprovalDependency.DEPTYPE_NONE), null);
    } 

    public static IAbstractBase Load (ICS ics, String sField, String sValue, String sAssetType, Integer iDepType, String site) {
        return Load(ics,sField,sValue,sAssetType,iDepType,IAsset.LOAD_READONLY,site);
    }
    
    /**
     * Loads by an arbitrary field and value without going through the cache. iDepType must be
     * non-null here, because intValue is called on it directly.
     */
    public static IAbstractBase Load (ICS ics, String sField, String sValue, String sAssetType, Integer iDepType, int loadoption, String site) {
    // Look up the asset type object
    AssetType at = LookupAssetType(ics, sAssetType);
    if (at == null) return null;

    // Create a new asset object
    DimensionSetInstanceImpl result = new DimensionSetInstanceImpl(ics, at);

    // Resume execution & read...
    FTValList list = new FTValList();
    list.setValString(sField, sValue);
    // The site is added as a second match criterion only when one is supplied.
    if(site != null)
    	list.setValString("site", site);
    if (result.Read(ics, list, iDepType.intValue(),loadoption) != 0){
        result = null;
    }
    
    return result;
  }

    public static IAsset[] LoadAll(ICS ics, String sAssetType, String ids, char delim, Integer depType,int loadoption) {
        // After the bulk load, each asset is read again by id. This makes the overridden Read(ICS,
        // FTValList, ...) fill in its enabled dimensions, which the bulk load alone does not set
        // here.
        IAsset[] assets = BulkAsset.LoadAll(ics, sAssetType, ids, delim, depType,loadoption);
        int deptype = depType == null?-1:depType.intValue(); 
        for (IAsset asset : assets) {
            // Null slots from the bulk load are skipped and stay null in the returned array.
            if (asset == null) continue;
            FTValList list = new FTValList();
            list.setValString("id", String.valueOf(asset.GetObjectId()));
            asset.Read(ics, list, deptype,loadoption);    
        }
        return assets;
    }
    public static IAsset[] LoadAll(ICS ics, String sAssetType,IList inputList, String idfield, Integer deptype,int loadoption) {
        // This overload works the same way as the string-id overload but takes its ids from a
        // column of the input list.
        IAsset[] assets = BulkAsset.LoadAll(ics,sAssetType,inputList,idfield,deptype,loadoption);
        for (IAsset asset : assets){
            if (asset == null) continue;
            asset = (DimensionSetInstanceImpl) asset; 
            FTValList list = new FTValList();
            list.setValString("id",String.valueOf(asset.GetObjectId()));
            asset.Read(ics, list, deptype == null ? -1 : deptype.intValue(),loadoption);
        }
        return assets;
    }
    public static FTValList Inspect(ICS ics, String sAssetType, String subtype, FTValList fieldlist, Long pubid)
        {
        // Fields are layered in order: base asset fields, then the two class-name columns, then
        // the enabled-dimension fields. A null pubid is passed on as a null string.
        FTValList fields = Asset.Inspect(ics, sAssetType, subtype, fieldlist, pubid);
        Asset.inspectFields(ics, sAssetType, dimSetDef, fields);    
        try {
            String sPubid = pubid == null ? (String)null : pubid.toString();
            DimSetEnabledDimensionValues.inspect(ics, subtype, fields, sPubid);
        } catch (AssetException e) {
            // An inspection failure is only logged, and the fields collected so far are still
            // returned.
            getLog().error("Failure inspecting DimensionSet", e);
        }

            return fields;
        }
    
    public List<AttributeDef> getAttributeDefs(ICS ics) {
        // Adds to whatever list the superclass returns: first the two class-name attributes, then
        // the single enabled-dimensions attribute.
        List<AttributeDef> list = super.getAttributeDefs(ics);
        list.addAll(attributes);
        list.add(DimSetEnabledDimensionValues.getAttributeDef());
        return list;
    }
    
    public static IAssetTypeDescriptor createAssetTypeDescriptor(ICS ics, String typeName) {
        return Asset.createAssetTypeDescriptor(ics, typeName);
    }
 
    private final transient ICS _ics;
    /**
     * Package-visible and null until one of the creating or loading paths assigns it. Scatter,
     * saving, serialization and getEnabledDimensions all dereference it.
     */
    DimSetEnabledDimensionValues enabledDimensions = null;
    
    public int Read(ICS ics, Long lObjectId, Integer iObjectVersion, boolean bLock, int iDepType,int loadoption) {
        DimensionSupportManagerFactory dsmf = DimensionSupportManagerFactory.getInstance(ics);

        // On a nonzero base status this method returns at once and leaves enabledDimensions
        // untouched.
        int result = super.Read(ics, lObjectId, iObjectVersion, bLock, iDepType,loadoption);
        if (result != 0)
            return result;

        // retrieve data for enabled dimensions
        try {
            DimSetEnabledDimensionManager edm =
                dsmf.getDimSetEnabledDimensionManager(getAssetType(ics).getStorageName());
            // This must follow super.Read, because getId reflects the row just read, and the
            // enabled-dimension data is looked up by that numeric id.
            enabledDimensions = edm.getDimensionValues(getId().getId());
        } catch (AssetException e) {
            getLog().error("Failure loading enabled dimensions", e);
            ErrorCode.Set(ics, XcelErrorCode.FAILURE_LOADING_DIMENSION_DATA, "Failure loading enabled dimensions");
            result = XcelErrorCode.FAILURE_LOADING_DIMENSION_DATA;
        }
        // A failure to load dimensions sets ErrorCode -12080 and returns it. enabledDimensions
        // then keeps its previous value, which is null for a freshly
        // constructed instance.
        return result;
    }

    public int Read(ICS ics, FTValList list, int iDepType,int loadoption) {
        
        DimensionSupportManagerFactory dsmf = DimensionSupportManagerFactory.getInstance(ics);

        // The lookup criteria in the list only select the row. The enabled dimensions below are
        // fetched by the id of the row that was actually loaded.
        int result = super.Read(ics, list, iDepType, loadoption);
        if (result != 0)
            return result;

        // retrieve data for enabled dimensions
        try {
            DimSetEnabledDimensionManager edm =
                dsmf.getDimSetEnabledDimensionManager(getAssetType(ics).getStorageName());
            // On failure, the error code is set and the returned status is replaced, but the base
            // fields that were already read stay loaded.
            enabledDimensions = edm.getDimensionValues(getId().getId());
        } catch (AssetException e) {
            getLog().error("Failure loading enabled dimensions", e);
            ErrorCode.Set(ics, XcelErrorCode.FAILURE_LOADING_DIMENSION_DATA, "Failure loading enabled dimensions");
            result = XcelErrorCode.FAILURE_LOADING_DIMENSION_DATA;
        }
        return result;
    }

    public void Gather(ICS ics, String prefix, boolean excludeFlag, FTValList attributes) { 
        super.Gather(ics, prefix, excludeFlag, attributes);
        
        DimensionSupportManagerFactory dsmf = DimensionSupportManagerFactory.getInstance(ics);
        DimSetEnabledDimensionManager edm = dsmf.getDimSetEnabledDimensionManager(getAssetType(ics).getStorageName());
        // Any previous values object is discarded. The new one holds only what the attribute list
        // supplies, so earlier dimensions are not merged in.
        enabledDimensions = edm.createEnabledDimensionValues();
        enabledDimensions.gather(ics, prefix, excludeFlag, attributes);
    }
    
    public void Scatter(ICS ics, String prefix, boolean excludeFlag, FTValList attributes) {
        super.Scatter(ics, prefix, excludeFlag, attributes);
        // Requires enabledDimensions to be set. The dimension fields are written after the base
        // fields under the same prefix and exclude flag.
        enabledDimensions.scatter(ics, prefix, excludeFlag, attributes);
    }

    public static void getPubDepsAll(ICS ics, String assetType, IAsset[] assets, AssetList list, String listname) {
        Asset.getPubDepsAll(ics, assetType, assets, list, listname);
    }

    public static void getPubDepsAll(ICS ics, String assetType, String ids, char delim, AssetList list, String listname) {
        Asset.getPubDepsAll(ics, assetType, ids, delim, list, listname);
    }

    public void getPubDependencies(ICS ics, AssetList list) {
        // each enabled dimension is added as a publish dependency
        for (Dimension dim : getEnabledDimensions()) {
            AssetId id = dim.getId();
            String deptype = ApprovedAssetDependencies.depTypeToString(0);
            list.add(ics, id.getType(), Long.valueOf(id.getId()), deptype);
        }
        super.getPubDependencies(ics, list);
    }
    
    /**
     * The map's values must be strings holding numeric ids. For example, a value of "123" becomes
     * owner 123, and a value of any other type fails the cast. The ids are gathered before the
     * base delete runs.
     */
    public static int DeleteAssetsNoLock(ICS ics, String sAssetType, Map assetids){
        int result = 0;
        DimensionSupportManagerFactory dsmf = DimensionSupportManagerFactory.getInstance(ics);
        DimSetEnabledDimensionManager dsedm =  dsmf.getDimSetEnabledDimensionManager(sAssetType);
        Collection<Long> owners = new ArrayList<Long>();
        for (Object o  : assetids.values()) {
            owners.add(Long.valueOf((String)o));
        }
        result = Asset.DeleteAssetsNoLock(ics, sAssetType, assetids);
        try {
            // The manager delete runs whatever status the base delete returned. If the manager
            // fails, the result becomes the context's current errno.
            dsedm.delete(owners);
        } catch (AssetException e) {
            getLog().error("Asset.DeleteAssets exception ", e);
            result = ics.GetErrno();
        }
        return result;
    }
 
    public void mirror(ICS ics, IPubSession session, MirrorQueue mirrorQueue) {
        DimensionSupportManagerFactory dsmf =
            DimensionSupportManagerFactory.getInstance(ics);
        Collection<AssetId> ids = new ArrayList<AssetId>();
        ids.add(getId());
        DimSetEnabledDimensionManager edm = dsmf.getDimSetEnabledDimensionManager(getId().getType());
        // The enabled-dimension data for this one id is queued before the base asset data.
        edm.mirror(ids, session, mirrorQueue);
        super.mirror(ics, session, mirrorQueue);
    }

    public static void mirrorAll(ICS ics, IPubSession session, MirrorQueue mirrorQueue, String sAssetType, 
                                 String assetids, char delim) {
        DimensionSupportManagerFactory dsmf =
            DimensionSupportManagerFactory.getInstance(ics);
 
        // Unlike the single-asset mirror, the base data is queued first here, and the
        // enabled-dimension data for every id in the delimited list follows.
        BulkAsset.mirrorAll(ics, session, mirrorQueue, sAssetType, assetids, delim);
        
        Collection<AssetId> ids = getAssetIdsFromStringList(sAssetType, assetids, delim);
        DimSetEnabledDimensionManager edm = dsmf.getDimSetEnabledDimensionManager(sAssetType);
        edm.mirror(ids, session, mirrorQueue);
    }

    public static IList List(ICS ics, FTValList aArgument, String sOrder, String sAssetType, Long pubid, boolean bExcludeVoided) {

        return Asset.List(ics, aArgument, sOrder, sAssetType, pubid, bExcludeVoided);
    }

    public static IList Search(ICS ics, String assettype, String optionalSubtype, String prefix, boolean excludeFlag,
		    FTValList searchAttributes, Integer limit, String orderby, String what)  throws AssetException
		{
		return Asset.Search(ics,assettype,optionalSubtype, prefix,excludeFlag,searchAttributes,limit,orderby, what);
		}        
    
    public void CopyFrom(ICS ics, String assettype, String newname, String newpubid, IAsset src, IReplicate rep)
    throws AssetException {
        
        // Only another dimension set can be a source. Anything else raises AssetException before
        // any state changes.
        if (!(src instanceof DimensionSetInstance)) {
            throw new AssetException("Can't copy from an asset that is not a DimensionSetInstance.");
        }
        DimensionSupportManagerFactory dsmf = DimensionSupportManagerFactory.getInstance(ics);
        DimSetEnabledDimensionManager edm = dsmf.getDimSetEnabledDimensionManager(assettype);
        DimensionSetInstance srcDimSet = (DimensionSetInstance) src;
        // The source's dimensions are read from storage by its id, not from the source object's
        // in-memory values, so unsaved changes on the source are not copied. The manager is chosen
        // by the assettype argument.
        DimSetEnabledDimensionValues srcVals = edm.getDimensionValues(srcDimSet.getId().getId());
        Collection<Dimension> srcDims = srcVals.getDimensions();
        enabledDimensions = edm.createEnabledDimensionValues();
        for (Dimension dim : srcDims) {
            enabledDimensions.addDimension(dim);
        }
        super.CopyFrom(ics, assettype, newname, newpubid, src, rep);
    }
    public void CopyFixAssetData(ICS ics, IAsset srcAsset, IReplicate replicate) throws AssetException {
        DimensionSupportManagerFactory dsmf = DimensionSupportManagerFactory.getInstance(ics);
        DimSetEnabledDimensionManager edm = dsmf.getDimSetEnabledDimensionManager(getAssetType(ics).getStorageName());
        // The manager fixes its own data before the superclass fixes the base data.
        edm.copyFixAssetData(srcAsset, replicate);
        super.CopyFixAssetData(ics, srcAsset, replicate);
    }
    public boolean ShareFixAssetData(ICS ics, IReplicate replicate) throws AssetException {
        DimensionSupportManagerFactory dsmf = DimensionSupportManagerFactory.getInstance(ics);
        DimSetEnabledDimensionManager edm = dsmf.getDimSetEnabledDimensionManager(getAssetType(ics).getStorageName());
        // With the short-circuit, the superclass step runs only when the manager returns true. The
        // method returns true only when both return true.
        return edm.shareFixAssetData(replicate) && super.ShareFixAssetData(ics, replicate);
    }
    
    public static void CopyFixDataForAssettype(ICS ics, String assettype, IReplicate rep, Hashtable fixedassettypes, 
	    StringBuffer errors) 
    {
		Asset.CopyFixDataForAssettype(ics, assettype, rep, fixedassettypes, errors);
    }
    
    protected int SaveNoLocks (ICS ics, boolean bSaveAfterMirrorPublish,IAssetDataAccumulator ada){        

        DimensionSupportManagerFactory dsmf = DimensionSupportManagerFactory.getInstance(ics);
        // The enabled dimensions are written before the base save, under the current id, so the id
        // must already be assigned.
        DimSetEnabledDimensionManager edm = dsmf.getDimSetEnabledDimensionManager(getAssetType(ics).getStorageName());
        
        try {
            edm.setEnabledDimensionValues(getId().getId(), enabledDimensions);
        } catch (AssetException e) {
            // A dimension-save failure sets the error code but does not stop the base save, and
            // the base status is what gets returned.
            ErrorCode.Set(ics, XcelErrorCode.FAILURE_SAVING_DIMENSION_DATA, "Failure saving enabled dimensions in dimensino set");
            getLog().error("Failure saving enabled dimensions in dimension set", e);
        }
        
        return super.SaveNoLocks(ics, bSaveAfterMirrorPublish,ada);        
    }
    public static int SaveAllNoLocks(ICS ics, String assetType, IAsset[] assets, boolean bSaveAfterMirror,IAssetDataAccumulator ada){
        DimensionSupportManagerFactory dsmf = DimensionSupportManagerFactory.getInstance(ics);
        // The result starts from whatever errno the context already holds. A nonzero value there
        // skips the bulk save below even if the dimension save succeeds.
        int result = ics.GetErrno();
        
        DimSetEnabledDimensionManager edm = dsmf.getDimSetEnabledDimensionManager(assetType);
        
        List<DimensionSetInstance> list = new ArrayList<DimensionSetInstance>();
        for (IAsset asset : assets) {
            // Only dimension sets have their dimensions saved, but the bulk save still receives
            // every asset in the array.
            if (asset instanceof DimensionSetInstance) {
                list.add((DimensionSetInstance)asset);
            }
        }
        try {
            edm.setEnabledDimensionValues(list);
        } catch (AssetException e) {
            getLog().error("Failure saving multiple dimension set assets.", e);
            ics.SetErrno(XcelErrorCode.FAILURE_SAVING_DIMENSION_DATA);
            result = ics.GetErrno();
        }
        
        // The bulk save runs only when there was no earlier error and the dimension save did not
        // fail.
        if (result == 0) {
            result = BulkAsset.SaveAllNoLocks(ics, assetType, assets, bSaveAfterMirror, ada);
        }
        return result;
        
    } 
    
    public DimensionFilterInstance getFilter() throws DimensionException {
        // A new instance is made on every call through the class's no-argument constructor.
        // Class.forName throws NullPointerException for a null name, and this method does not
        // catch it.
        String classname = Get(FILTER_CLASS_NAME_FIELD);
        DimensionFilterInstance result = null;
        try {
            Class c = Class.forName(classname);
            Object o = c.newInstance();
            result = (DimensionFilterInstance) o;
        } catch (ClassNotFoundException e) {
            throw new DimensionException("Failure locating DimensionFilter class: " + classname, e);
        } catch (IllegalAccessException e) {  
            throw new DimensionException("Failure accessing DimensionFilter class: " + classname, e);
        } catch (InstantiationException e) {
            throw new DimensionException("Failure instantiating DimensionFilter class: " + classname, e);
        } catch (ClassCastException e) {
            throw new DimensionException("Failure constructing DimensionFilter class: " + classname, e);
        }
        // The two wiring checks are independent, so a class that matches both receives both the
        // asset manager and the context. The objects come from _ics, not from a caller-supplied
        // context.
        if (result instanceof AbstractDimensionFilterInstance) {
            AbstractDimensionFilterInstance adfi = (AbstractDimensionFilterInstance) result;
            DimensionableAssetManager dam =  DimensionSupportManagerFactory.getInstance(_ics).getDimensionableAssetManager();
            adfi.setDimensionableAssetManager(dam);
        }
        if (result instanceof FallbackDimensionFilterInstance) {
            FallbackDimensionFilterInstance fdfi = (FallbackDimensionFilterInstance) result;
            fdfi.setICS(_ics);
        }
        // init is called last, after any wiring, so the filter sees its collaborators already set
        // when it binds to this dimension set.
        result.init(this);
        return result;
    }
    
    public DimensionRuleContext getRuleContext() throws DimensionException {
        // This works like getFilter but with no extra wiring. The instance only gets init(this)
        // with the dimension set.
        String classname = Get(RULE_CONTEXT_CLASS_NAME_FIELD);
        DimensionRuleContext result = null;
        try {
            Class c = Class.forName(classname);
            Object o = c.newInstance();
            result = (DimensionRuleContext) o;
        } catch (ClassNotFoundException e) {
            throw new DimensionException("Failure locating DimensionRuleContext class: " + classname, e);
        } catch (IllegalAccessException e) {  
            throw new DimensionException("Failure accessing DimensionRuleContext class: " + classname, e);
        } catch (InstantiationException e) {
            throw new DimensionException("Failure instantiating DimensionRuleContext class: " + classname, e);
        } catch (ClassCastException e) {
            throw new DimensionException("Failure constructing DimensionRuleContext class: " + classname, e);
        }
        result.init(this);
        return result;
    }
    
    public void writeBinaryObject(ObjectOutputStream x) throws java.io.IOException {
        super.writeBinaryObject(x);
        // The dimension data is written after the base data. The readers below must consume the
        // stream in the same order.
        enabledDimensions.writeObject(x);
    }

    public void readBinaryObject(ObjectInputStream x) throws java.lang.Exception {
        super.readBinaryObject(x);
        // The data is read into the existing enabledDimensions object rather than into a new one,
        // so that field must be set before this call.
        enabledDimensions.readObject(_ics, x);
    }

    public void writeBinaryObject(ObjectOutputStream x, boolean fileNameOnly) throws java.io.IOException {
        super.writeBinaryObject(x, fileNameOnly);
        // This has the same ordering as the single-argument form. The fileNameOnly flag affects
        // only the base part of the stream.
        enabledDimensions.writeObject(x);
    }

    public void readBinaryObject(ObjectInputStream x, boolean fileNameOnly) throws java.lang.Exception {
        super.readBinaryObject(x, fileNameOnly);
        // This mirrors the write with fileNameOnly and also needs enabledDimensions to be non-null
        // beforehand.
        enabledDimensions.readObject(_ics, x);
    }

}
