package com.zalralix.xcelerate.asset;

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;
import COM.FutureTense.Interfaces.Utilities;

import com.ralbevex.assetapi.common.AssetAccessException;
import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.assetapi.data.Tag;
import com.ralbevex.assetapi.def.AttributeDef;
import com.ralbevex.assetapi.def.AttributeDefProperties;
import com.ralbevex.assetapi.def.AttributeTypeEnum;
import com.ralbevex.assetcache.AssetCacheUtil;
import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.ralbevex.cs.core.db.TransactionBlock;
import com.ralbevex.cs.core.db.TransactionBlockFct;
import com.ralbevex.cs.core.db.TransactionCallback;
import com.ralbevex.cs.core.db.TransactionEvent;
import com.ralbevex.cs.core.event.EventException;
import com.ralbevex.cs.core.event.SimpleDispatcher;
import com.ralbevex.cs.core.webreference.WebReferencesBean;
import com.ralbevex.mda.Dimension;
import com.ralbevex.mda.DimensionableAssetInstance;
import com.ralbevex.mda.DimensionableAssetParentInstance;
import com.ralbevex.phoenix.tagging.TagManagerImpl;
import com.ralbevex.phoenix.tagging.TagUtil;
import com.zalralix.assetframework.complexasset.ComplexAsset;
import com.zalralix.basic.event.AbstractAssetEventListener;
import com.zalralix.basic.event.AssetEvent;
import com.zalralix.basic.event.NameBasedPersistentListenerRegistry;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.framework.interfaces.IAbstractNode;
import com.zalralix.framework.objects.AbstractObject;
import com.zalralix.framework.util.ErrorCode;
import com.zalralix.xcelerate.common.AssetDimensionValues;
import com.zalralix.xcelerate.common.AssetRatingValues;
import com.zalralix.xcelerate.common.DimGroupValues;
import com.zalralix.xcelerate.interfaces.IAsset;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Asset extends AbstractObject implements IAsset, IAbstractNode, DimensionableAssetInstance, DimensionableAssetParentInstance {

    private boolean undoCheckout = false;

    private AssetType theAssetType = null;

    protected List<String> m_tags = new ArrayList<String>();

    protected AssetRatingValues m_RatingValues = null;

    protected AssetDimensionValues m_DimensionValues = null;
    protected List<WebReferencesBean> webReferences = new ArrayList();

    protected DimGroupValues m_DimParentValues = null;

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
            case -5: //BIGINT
                ret = AttributeTypeEnum.LONG;
                break;
            case -3: //VARBINARY
            case -2: //BINARY
            case -4: //LONGVARBINARY
                ret = AttributeTypeEnum.BLOB;
                break;
            case -6: //TINYINT
            case 4: //INTEGER
            case -7: //BIT
            case 5: //SMALLINT
            case 3: //DECIMAL
            case 2: //NUMERIC
                ret = AttributeTypeEnum.INT;
                break;
            case 6: //FLOAT
            case 7: //REAL
            case 8: //DOUBLE
                ret = AttributeTypeEnum.FLOAT;
                break;
            case -1: //LONGVARCHAR
            case 1: //CHAR
            case 12: //VARCHAR
                ret = AttributeTypeEnum.STRING;
                break;
            case 91: //DATE
            case 92: //TIME
            case 93: //TIMESTAMP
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

    private static final Log log_asset = LogFactory.getLog("com.ralbevex.logging.cs.xcelerate.asset");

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
        List<String> tagStrings = TagUtil.getTagStrings(tags);
        return tagStrings;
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
