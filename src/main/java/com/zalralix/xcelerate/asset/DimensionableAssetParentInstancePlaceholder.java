package com.zalralix.xcelerate.asset;

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IPS;
import COM.FutureTense.Servlet.IPSRegistry;

import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.mda.DimensionableAssetParentInstance;

public class DimensionableAssetParentInstancePlaceholder
        implements DimensionableAssetParentInstance {

    public final static String DIMENSIONABLE_PARENT_TYPE = "DimParent";

    
    /**
     * Creates a placeholder dimension parent with a freshly generated id.
     *
     * @return a new DimensionableAssetParentInstance of type DimParent
     */
    public static DimensionableAssetParentInstance newInstance() {
        IPSRegistry reg = IPSRegistry.getInstance();
        IPS ips = reg.get();
        ICS ics = ips.GetICSObject();
        AssetId id =
                new AssetIdImpl(DIMENSIONABLE_PARENT_TYPE, 
                                Long.valueOf(ics.genID(true)));
        return new DimensionableAssetParentInstancePlaceholder(id);
    }
    
    /**
     * Copies the type and number into a new AssetIdImpl instead of keeping the caller's object.
     */
    private DimensionableAssetParentInstancePlaceholder(AssetId id) {
        this.id = new AssetIdImpl(id.getType(), id.getId());
    }
    
    private AssetId id;
    
    public AssetId getId() {
        return id;
    }

}
