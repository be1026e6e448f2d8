/*
 * Keeps one factory per ICS object in the ICS object pool, and through it the dimension-related
 * managers, each created on first request and reused for the life of that ICS. The three
 * per-asset-type managers are cached in maps keyed by asset type name. The dimension manager and
 * the dimensionable asset manager are single instances. Every manager is built with the ICS the
 * factory was created for.
 */
package com.zalralix.xcelerate.common;

import COM.FutureTense.Interfaces.ICS;

import com.ralbevex.mda.DimensionManager;
import com.ralbevex.mda.DimensionableAssetManager;
import com.zalralix.xcelerate.asset.DimensionAssetManager;
import com.zalralix.xcelerate.asset.DimensionableAssetManagerImpl;

import java.util.HashMap;
import java.util.Map;

/**
 * DimensionSupportManagerFactory is a convenience class that caches dimension support manager instances on a per (ics
 * object) basis.
 */
@SuppressWarnings("deprecation")
public class DimensionSupportManagerFactory {

    /**
     * The ICS this factory was pooled on; every manager it creates receives it.
     */
    private final ICS _ics;

    private DimensionSupportManagerFactory(ICS ics) {
        _ics = ics;
    }

    /**
     * Key under which getInstance stores and finds the factory in the ICS object pool.
     */
    private static final String FACTORY_OBJECT_POOL_HANDLE = "__$$ dimension support manager factory instance"; //$NON-NLS-1$

    /**
     * Grabs or instantiates an instance of DimensionSupportManagerFactory.
     * 
     * @param ics the ICS object the factory is cached on
     * @return the DimensionSupportManagerFactory instance
     */
    public static DimensionSupportManagerFactory getInstance(ICS ics) {
        // The first call for an ICS finds nothing, creates the factory and stores it, so later
        // calls on the same ICS return that instance with its cached managers.
        DimensionSupportManagerFactory result = (DimensionSupportManagerFactory) ics.GetObj(FACTORY_OBJECT_POOL_HANDLE);
        if (result == null) {
            result = new DimensionSupportManagerFactory(ics);
            ics.SetObj(FACTORY_OBJECT_POOL_HANDLE, result);
        }
        return result;
    }


    @SuppressWarnings("unused")
	private Map<String, DimParentManager> dimgroupmanagers = new HashMap<String, DimParentManager>();

    /**
     * Creates at most one DimParentManager per asset type name and returns it on every later call
     * with that name; the two methods below cache their managers the same way.
     */
    public DimParentManager getDimGroupManager(String assetType) {
        DimParentManager result = dimgroupmanagers.get(assetType);
        if (result == null) {
            result = new DimParentManager(_ics, assetType);
            dimgroupmanagers.put(assetType, result);
        }
        return result;
    }


    @SuppressWarnings("unused")
	private Map<String, AssetDimensionManager> assetdimensionmanagers = new HashMap<String, AssetDimensionManager>();

    public AssetDimensionManager getAssetDimensionManager(String assetType) {
        AssetDimensionManager result = assetdimensionmanagers.get(assetType);
        if (result == null) {
            result = new AssetDimensionManager(_ics, assetType);
            assetdimensionmanagers.put(assetType, result);
        }
        return result;
    }

    private Map<String, DimSetEnabledDimensionManager> dimsetenableddimensions = new HashMap<String, DimSetEnabledDimensionManager>();
    public DimSetEnabledDimensionManager getDimSetEnabledDimensionManager(String assetType) {
        DimSetEnabledDimensionManager result = dimsetenableddimensions.get(assetType);
        if (result == null) {
        	result = new DimSetEnabledDimensionManager(_ics, assetType);
        	dimsetenableddimensions.put(assetType, result);
        }
        return result;
    }
    
    private DimensionManager _dimensionManager = null;
    public DimensionManager getDimensionManager() {
        // Created on first use and returned on every later call.
        if ( _dimensionManager == null ) {
            _dimensionManager = new DimensionAssetManager(_ics);
        }
        return _dimensionManager;
    }
    
    private DimensionableAssetManager _dimensionableAssetManager = null;
	public DimensionableAssetManager getDimensionableAssetManager() {
        if (_dimensionableAssetManager == null) {
            _dimensionableAssetManager = new DimensionableAssetManagerImpl(_ics);
        }
        return _dimensionableAssetManager;
	}
    
}
