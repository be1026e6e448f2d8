/*
 * Serializes asset resources through the inherited serialize method of DefaultSerializerImpl.
 * Resources that already carry an asset pass straight through. Otherwise the asset is loaded by id
 * and type with a new ICS built from the context, its object id is checked against the requested
 * one, and a fresh ASSET resource wrapping it is serialized.
 */
package com.ralbevex.realtime;

import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.cs.core.realtime.DataException;
import com.ralbevex.cs.core.realtime.ResourceData;
import com.ralbevex.cs.core.realtime.ResourceType;
import com.ralbevex.cs.core.realtime.Storable;
import com.ralbevex.realtime.util.Util;
import com.zalralix.xcelerate.asset.Asset;
import com.zalralix.xcelerate.interfaces.IAsset;

import java.util.List;

/**
 * Serializes an asset, loading it from Content Server first when the
 * resource carries no data
 * 
 * @see ResourceData
 */
public class DefaultAssetSerializerImpl extends DefaultSerializerImpl {

    public DefaultAssetSerializerImpl() {
        super();
    }

    public List<Storable> execute(ResourceData res) throws DataException {

        return _serialize(res);

    }

    private List<Storable> _serialize(ResourceData<AssetId, IAsset> r) throws DataException {
        if (null == r.getData()) {
            AssetId id = r.getResourceId();
            final IAsset asset = (IAsset) Asset.Load(Util.newICS(getContext()), Long.valueOf(id.getId()), null, false,
                    id.getType(), Integer.valueOf(-1), 1);
            // A loaded asset whose object id differs from the requested id is treated as absent
            // and reported as a DataException naming the resource.
            if (asset.GetObjectId().longValue() != id.getId())
                throw new DataException("Sepcified asset resource " + id + " does not exist in Content Server");

            r = new ResourceDataImpl<AssetId, IAsset>(id, ResourceType.ASSET, asset);

        }
        return serialize(r);
    }

}
