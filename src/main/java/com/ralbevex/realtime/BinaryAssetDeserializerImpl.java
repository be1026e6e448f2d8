/*
 * Rebuilds assets from storables written in BinaryAssetSerializerImpl's layout, where each stream
 * holds an asset type string followed by the asset's binary object data. execute reads the type
 * and creates an empty asset of that type through the ICS taken from the context. It fills the
 * asset from the rest of the stream and wraps it as ASSET resource data keyed by type and object
 * id. The context must be set before execute, and copy carries it to a new instance.
 */
package com.ralbevex.realtime;

import COM.FutureTense.Interfaces.ICS;

import com.ralbevex.cs.core.realtime.Context;
import com.ralbevex.cs.core.realtime.DataException;
import com.ralbevex.cs.core.realtime.Deserializer;
import com.ralbevex.cs.core.realtime.ResourceData;
import com.ralbevex.cs.core.realtime.ResourceType;
import com.ralbevex.cs.core.realtime.Storable;
import com.ralbevex.realtime.util.Util;
import com.zalralix.xcelerate.asset.Asset;
import com.zalralix.xcelerate.asset.AssetIdImpl;
import com.zalralix.xcelerate.interfaces.IAsset;

import java.io.ObjectInputStream;
import java.util.List;

/**
 * Deserializes assets that are stored in binary format
 * 
 */
public class BinaryAssetDeserializerImpl implements Deserializer {

    private Context context;

    @Override
    public void setContext(Context cred) {
        this.context = cred;

    }

    @Override
    public Context getContext()

    {
        return this.context;
    }

    @Override
    public ResourceData execute(List<? extends Storable> sts) throws DataException

    {
        ResourceData ret = null;
        ICS ics = Util.getICS(context);
        // Each storable overwrites ret, so with several storables only the last asset is returned,
        // and an empty list yields null.
        for (Storable st : sts) {
            try {
                ObjectInputStream os = new ObjectInputStream(st.getInputStream());
                String assettype = (String) os.readObject();
                IAsset asset = Asset.CreateIAsset(ics, assettype);
                if (null == asset)
                    throw new DataException("Cannot create asset of type " + assettype + ". Does the type exist?");
                asset.readBinaryObject(os);
                os.close();
                ret = new ResourceDataImpl(new AssetIdImpl(assettype, asset.GetObjectId().longValue()), ResourceType.ASSET,
                        asset);
            } catch (Exception e) {
                throw new DataException(e);
            }
        }
        return ret;
    }

    @Override
    public Deserializer copy() {
        Deserializer des = new BinaryAssetDeserializerImpl();
        des.setContext(context);
        return des;
    }

}
