/*
 * Answers questions about dimensionable assets (their relatives, dimensions and dimension-group
 * parents) through per-type managers that DimensionSupportManagerFactory supplies for the held
 * ICS. getRelatives is the core lookup. The group-restricted variant filters its result, and
 * getRelative feeds it a one-dimension lightweight set with a simple filter. resetParent moves an
 * asset and its group relatives from one parent to another and saves them in one batch. Bulk
 * loading groups ids by type, loads each type read-only, and rebuilds the caller's order. Checked
 * AssetExceptions are rethrown as unchecked exceptions.
 */
package com.zalralix.xcelerate.asset;

import COM.FutureTense.Interfaces.ICS;

import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.mda.Dimension;
import com.ralbevex.mda.DimensionException;
import com.ralbevex.mda.DimensionFilterInstance;
import com.ralbevex.mda.DimensionManager;
import com.ralbevex.mda.DimensionSetInstance;
import com.ralbevex.mda.DimensionableAssetInstance;
import com.ralbevex.mda.DimensionableAssetInstance.DimensionParentRelationship;
import com.ralbevex.mda.DimensionableAssetManager;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.common.AssetDimensionManager;
import com.zalralix.xcelerate.common.AssetDimensionValues;
import com.zalralix.xcelerate.common.DimGroupValues;
import com.zalralix.xcelerate.common.DimParentManager;
import com.zalralix.xcelerate.common.DimensionSupportManagerFactory;
import com.zalralix.xcelerate.interfaces.IApprovalDependency;
import com.zalralix.xcelerate.interfaces.IAsset;
import com.zalralix.xcelerate.publish.Render;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DimensionableAssetManagerImpl
        implements DimensionableAssetManager {
    /**
     * Context passed to every factory lookup and asset load for the life of this manager.
     */
    private final ICS _ics;

    public DimensionableAssetManagerImpl(ICS ics) {
        this._ics=ics;
    }
    
    /**
     * Reads the asset's group parents and its relatives from the type's DimParentManager. It
     * narrows the relatives through the filter only when one is given; null means no filtering. It
     * then registers an exists-type dependency on each parent through Render.TrackDependencies.
     */
    public Collection<AssetId> getRelatives(AssetId dimensionalAsset,
                                            DimensionFilterInstance filter) {
        DimensionSupportManagerFactory dsmf = 
                DimensionSupportManagerFactory.getInstance(_ics);
        DimParentManager mgr =
                dsmf.getDimGroupManager(dimensionalAsset.getType());
        Collection<DimensionParentRelationship> parents;
        Collection<AssetId> relatives;
        try {
            // Both reads share one try, so an AssetException from either one becomes the same
            // RuntimeException.
            parents = mgr.getDimGroupValues(dimensionalAsset.getId()).getDimParents();
            relatives = mgr.findRelatives(dimensionalAsset);
        } catch (AssetException e) {
            throw new RuntimeException("Failure finding relatives!", e);
        }
        if (filter != null) {
            relatives = filter.filterAssets(relatives);
        }
        // Parents are tracked even when the filter removes every relative.
        for (DimensionParentRelationship rel : parents) {
            AssetId parent = rel.getParent();
            Render
                    .TrackDependencies(_ics, IApprovalDependency.DEPTYPE_EXISTS, parent.getType(), parent.getId(), null, null,
                                       null);
        }
        return relatives;
    }

    /**
     * A null group returns the getRelatives result unchanged. Otherwise a relative is kept if any
     * of its dimensions has that group. For example, relative A with a dimension in group G and
     * relative B without one, with group G, yield [A]. Each relative's dimensions are read with a
     * separate call.
     */
    public Collection<AssetId> getRelatives(AssetId asset,
                                            DimensionFilterInstance filter,
                                            String group) {
        Collection<AssetId> relatives = getRelatives(asset, filter);
        Collection<AssetId> result;
        if (group == null) {
            result = relatives;
        } else {
            result = new ArrayList<AssetId>();
            for (AssetId relative : relatives) {
                Collection<Dimension> dims = getDimensionsForAsset(relative);
                for (Dimension relativesDimension : dims) {
                    if (group.equals(relativesDimension.getGroup())) {
                        result.add(relative);
                        // Breaking after the first matching dimension adds each relative at most
                        // once.
                        break;
                    }
                }
            }
        }
        return result;
    }
    
    /**
     * Loads the named dimension and wraps it in a lightweight dimension set whose filter class is
     * SimpleDimensionFilterInstance. With that dimension as the only preference, it asks
     * getRelatives for matches. Zero results give null, one gives that id, and more throw
     * IllegalStateException. A null or unknown name throws IllegalArgumentException.
     */
    public AssetId getRelative(AssetId asset, String dimensionName) {
        if (dimensionName == null) {
            throw new IllegalArgumentException("Null dimension name not permitted");
        }
        DimensionSupportManagerFactory dsmf = 
                DimensionSupportManagerFactory.getInstance(_ics);
        DimensionManager dm = dsmf.getDimensionManager();
        Dimension requestedDim = dm.loadDimension(dimensionName);
        if (requestedDim == null) { 
            throw new IllegalArgumentException("No dimension found for name: " 
            + dimensionName);
        }
        DimensionSetInstance dimset =
                LightweightDimensionSetInstance.newInstance(
                        _ics,
                        requestedDim,
                        SimpleDimensionFilterInstance.class.getName());
        DimensionFilterInstance filter;
        try {
            // getFilter declares DimensionException, which is converted here to
            // IllegalStateException.
            filter = dimset.getFilter();
        } catch (DimensionException impossible) {
            throw new IllegalStateException("Failed to get filter for lightweight dimension set instance", impossible);
        }
        filter.setDimensonPreference(Collections.singletonList(requestedDim));
        Collection<AssetId> result = getRelatives(asset, filter);
        switch (result.size()) {
            case 0:
                return null;
            case 1:
                return result.iterator().next();
            default:
                throw new IllegalStateException("Simple filter returned more than one item.");
        }
    }

    /**
     * Reads the stored dimension values for the asset id through the type's AssetDimensionManager.
     * An AssetException becomes a RuntimeException.
     */
    public Collection<Dimension> getDimensionsForAsset(AssetId dimensionableAsset) {
        DimensionSupportManagerFactory dsmf = 
                DimensionSupportManagerFactory.getInstance(_ics);
        AssetDimensionManager mgr =
                dsmf.getAssetDimensionManager(dimensionableAsset.getType());
        AssetDimensionValues vals;
        try {
            vals = mgr.getDimensionValues(dimensionableAsset.getId());
        } catch (AssetException e) {
            throw new RuntimeException("Failure getting dimensions for asset!", e);
        }
        return vals.getDimensions();
    }

    /**
     * Both relationships must share a group; a null old group throws NullPointerException. The
     * asset and all its relatives within that group are loaded editable in one call: asset 10 with
     * relatives 11 and 12 gives "10,11,12". On each asset, oldParent is swapped for newParent, and
     * then all of them are saved together.
     */
    public void resetParent(AssetId asset,
                            DimensionParentRelationship oldParent,
                            DimensionParentRelationship newParent) {
        if (!oldParent.getGroup().equals(newParent.getGroup())) {
            throw new IllegalArgumentException("Old and new parents are not in the same dimension group - can't reset parent for asset " + asset + " from " + oldParent + " to new parent " + newParent);
        }
        DimensionSupportManagerFactory dsmf = 
                DimensionSupportManagerFactory.getInstance(_ics);
        DimParentManager dpm = dsmf.getDimGroupManager(asset.getType());
        try {
            Collection<AssetId> ids =
                    dpm.findRelativesWithinGroup(asset, oldParent.getGroup());
            StringBuffer idbf = new StringBuffer(Long.toString(asset.getId()));
            for (AssetId id : ids) {
                idbf.append(',').append(id.getId());
            }
            IAsset[] assets =  
                Asset.LoadAll(_ics, asset.getType(), idbf.toString(), ',', 
                        new Integer("0"), IAsset.LOAD_EDITABLE);
            for (IAsset iasset : assets) {
                if (!(iasset instanceof DimensionableAssetInstance)) {
                    throw new IllegalStateException("IAsset is not dimensionable... as of today, they all are supposed to be.");
                }
                DimensionableAssetInstance da = (DimensionableAssetInstance) iasset;
                Collection<DimensionParentRelationship> allNewParents =
                        new ArrayList<DimensionParentRelationship>();
                allNewParents.addAll(da.getDimensionableAssetParents());
                // remove relies on equals of DimensionParentRelationship. A relative without
                // oldParent throws before SaveAll, so no asset in the batch is saved by this call.
                if (!allNewParents.remove(oldParent)) {
                    throw new IllegalStateException("Relative " + da.getId() +  " does not have " + oldParent + " as parent");
                }
                // The parents are edited on a copy and then set back through the setter.
                allNewParents.add(newParent);
                da.setDimensionableAssetParents(allNewParents);
            }
            Asset.SaveAll(_ics, asset.getType(), assets);
        } catch (AssetException e) {
            throw new IllegalStateException("Could update dimensionable assets - possible data corruption", e);
        }
    }

    /**
     * Returns the group parents recorded for the asset. An AssetException becomes a
     * RuntimeException that names the asset.
     */
    public Collection<DimensionParentRelationship> getParents(AssetId asset) {
        DimensionSupportManagerFactory dsmf = 
                DimensionSupportManagerFactory.getInstance(_ics);
        DimParentManager dpm = dsmf.getDimGroupManager(asset.getType());
        try {
            DimGroupValues vals = dpm.getDimGroupValues(asset.getId());
            return vals.getDimParents();
        } catch (AssetException e) {
            throw new RuntimeException("Unexpected failure getting dimension parents for " + asset, e);
        }
    }

    /**
     * Scans every parent whose group equals the argument. It returns null when none match and
     * throws when two match, so each group may hold at most one parent. A null group matches
     * nothing and yields null.
     */
    public DimensionParentRelationship getParent(AssetId asset,
                                                 String group) {
        DimensionParentRelationship result = null;
        Collection<DimensionParentRelationship> parents = getParents(asset);
        for (DimensionParentRelationship parent : parents) {
            if (parent.getGroup().equals(group)) {
                if (result != null) {
                    throw new IllegalStateException("Dimension parent has two parents in the same group (" + group + ") " + "asset:" + asset);
                }
                result = parent;
            }
        }
        return result;
    }

    /**
     * Buckets the ids by type, bulk-loads each bucket, indexes the loaded assets by AssetId, and
     * then rebuilds the list in input order. An id with no loaded asset gives a null entry. A
     * repeated id gives the same instance twice.
     */
    public List<DimensionableAssetInstance> loadDimensionableAssets(Collection<AssetId> ids) {
        Map<String,Collection<AssetId>> toLoad = new HashMap<String,Collection<AssetId>>();
        for (AssetId id : ids) {
            Collection<AssetId> ofType = toLoad.get(id.getType());
            if (ofType == null) {
                ofType = new ArrayList<AssetId>();
                toLoad.put(id.getType(), ofType);
            }
            ofType.add(id);
        }
        Map<AssetId,DimensionableAssetInstance> loaded = new HashMap<AssetId,DimensionableAssetInstance>();
        // HashMap iteration order is arbitrary; the loop after this one restores the caller's
        // order.
        for (String type : toLoad.keySet()) {
            Collection<DimensionableAssetInstance> c = _loadDimensionableAssetsOfOneType(toLoad.get(type));
            for (DimensionableAssetInstance asset : c) {
                loaded.put(asset.getId(), asset);
            }
        }
        ArrayList<DimensionableAssetInstance> result =
                new ArrayList<DimensionableAssetInstance>();
        for (AssetId id : ids) {
            result.add(loaded.get(id));
        }
        return result;
    }

    /**
     * The first id's type sets the expected type, and any other type throws
     * IllegalArgumentException. An empty input returns an empty list without a load.
     */
    private List<DimensionableAssetInstance> _loadDimensionableAssetsOfOneType(Collection<AssetId> ids) {
        ArrayList<DimensionableAssetInstance> result = new ArrayList<DimensionableAssetInstance>();
        if (ids.size() > 0) {
            StringBuffer idbf = new StringBuffer();
            String assettype = null;
            for (AssetId id : ids) {
                if (assettype == null) {
                    assettype = id.getType();
                } else {
                    if (!assettype.equals(id.getType())) {
                        throw new IllegalArgumentException("Invalid asset type:" + id.getType() + " (expected:" + assettype + ")");
                    }
                }
                if (idbf.length() > 0) {
                    idbf.append(',');
                }
                idbf.append(id.getId());
            }
            IAsset[] assets =
                BulkAsset.LoadAll(_ics, assettype, idbf.toString(), ',',
                                  Integer.valueOf(IApprovalDependency.DEPTYPE_EXISTS), IAsset.LOAD_READONLY);
            for (IAsset asset : assets) {
                if (!(asset instanceof DimensionableAssetInstance)) {
                    throw new IllegalStateException("Asset " + asset +" is not of type: " + assettype);
                }
                result.add((DimensionableAssetInstance) asset);
            }
        }
        return result;
    }

    /**
     * The cast throws ClassCastException when the asset is not dimensionable.
     */
    public DimensionableAssetInstance loadDimensionableAsset(AssetId id) {
        return (DimensionableAssetInstance)
                Asset.Load(_ics, Long.valueOf(id.getId()), null, false,
                           id.getType());
    }

}
