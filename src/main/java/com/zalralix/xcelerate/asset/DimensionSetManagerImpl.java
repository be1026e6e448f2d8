/*
 * Loads dimension set assets through the ICS kept from construction. The bulk method checks that
 * each id has the DimensionSet type, joins the ids into one comma-separated string for a single
 * read-only bulk load, and casts each result. The single-asset method loads one asset by its
 * numeric id.
 */
package com.zalralix.xcelerate.asset;

import COM.FutureTense.Interfaces.ICS;

import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.mda.DimensionSetInstance;
import com.ralbevex.mda.DimensionSetManager;
import com.zalralix.xcelerate.interfaces.IApprovalDependency;
import com.zalralix.xcelerate.interfaces.IAsset;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

final class DimensionSetManagerImpl implements DimensionSetManager {
    private final ICS _ics;

    DimensionSetManagerImpl(ICS ics) {
        this._ics = ics;
    }

    /**
     * An empty input returns an empty list without any load. Ids 5 and 7 become the string "5,7".
     * A wrong type throws on the first such id, after that id has already been appended.
     */
    public List<DimensionSetInstance> loadDimensionSets(Collection<AssetId> ids) {
        ArrayList<DimensionSetInstance> result = new ArrayList<DimensionSetInstance>();
        if (ids.size() > 0) {
            final String type = "DimensionSet";
            StringBuffer idbf = new StringBuffer();
            for (AssetId id : ids) {
                if (idbf.length() > 0) {
                    idbf.append(',');
                }
                idbf.append(id.getId());
                if (!type.equals(id.getType())) {
                    throw new IllegalArgumentException("Invalid asset type - input list must be only dimension set assets");
                }
            }
            // The result order follows the returned array, not the input collection.
            IAsset[] assets = BulkAsset.LoadAll(_ics, type, idbf.toString(), ',', Integer.valueOf(IApprovalDependency.DEPTYPE_EXISTS), IAsset.LOAD_READONLY);
            for (IAsset asset : assets) {
                if (!(asset instanceof DimensionSetInstance)) {
                    throw new IllegalStateException("Asset " + asset + " is not a dimension set asset.");
                }
                result.add((DimensionSetInstance) asset);
            }
        }
        return result;
    }

    public DimensionSetInstance loadDimensionSet(long id) {
        // The cast throws ClassCastException when the loaded asset is not a DimensionSetInstance.
        return (DimensionSetInstance) Asset.Load(_ics, Long.valueOf(id), null, false, "DimensionSet");
    }

}
