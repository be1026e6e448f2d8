/*
 * Serializes asset type resources by passing them unchanged to the inherited serialize method;
 * _serialize only narrows the raw ResourceData to a string id with AssetTypeWrapper data.
 */
package com.ralbevex.realtime;

import com.ralbevex.cs.core.realtime.DataException;
import com.ralbevex.cs.core.realtime.ResourceData;
import com.ralbevex.cs.core.realtime.Storable;

import java.util.List;

/**
 * Serializes asset type resources
 * 
 * @see ResourceData
 */
public class DefaultAssetTypeSerializerImpl extends DefaultSerializerImpl {

    public DefaultAssetTypeSerializerImpl() {
        super();
    }

    public List<Storable> execute(ResourceData res) throws DataException {

        return _serialize(res);

    }

    private List<Storable> _serialize(ResourceData<String, AssetTypeWrapper> r) throws DataException {
        return serialize(r);
    }

}
