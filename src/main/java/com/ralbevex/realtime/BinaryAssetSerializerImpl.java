/*
 * Writes one asset resource into a single storable marked with format "bin" and the resource type
 * name, as a Java object stream holding the asset type string followed by the asset's own binary
 * data. BinaryAssetDeserializerImpl reads them back in the same order. execute narrows the raw
 * ResourceData to an asset id and asset, and turns I/O failures into DataException.
 */
package com.ralbevex.realtime;

import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.cs.core.realtime.Context;
import com.ralbevex.cs.core.realtime.DataException;
import com.ralbevex.cs.core.realtime.ResourceData;
import com.ralbevex.cs.core.realtime.Serializer;
import com.ralbevex.cs.core.realtime.Storable;
import com.zalralix.xcelerate.interfaces.IAsset;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.Collections;
import java.util.List;

/**
 * Serializes an asset in binary format: the asset type followed by the
 * asset's binary object data
 * 
 * @see ResourceData
 */
public class BinaryAssetSerializerImpl implements Serializer {

    private Context context;

    public void setContext(Context cred) {
        this.context = cred;

    }

    public Context getContext() {
        return this.context;
    }

    public List<Storable> execute(ResourceData res) throws DataException {
        try {
            List<Storable> ret = _serialize(res);
            return ret;
        } catch (IOException e) {
            throw new DataException(e);
        }
    }

    private List<Storable> _serialize(ResourceData<AssetId, IAsset> r) throws DataException, IOException {
        Storable s = new StorableImpl();
        s.setFormat("bin");
        s.setType(r.getType().toString());
        IAsset asset = r.getData();
        ObjectOutputStream os = new ObjectOutputStream(s.getOutputStream());
        // The type string must come first because the reader needs it to create the asset before
        // reading the binary data.
        os.writeObject(r.getResourceId().getType());
        asset.writeBinaryObject(os);
        // Flushing and closing before returning leaves every byte in the storable's output stream;
        // closing the object stream also closes that stream.
        os.flush();
        os.close();
        return Collections.singletonList(s);

    }

}
