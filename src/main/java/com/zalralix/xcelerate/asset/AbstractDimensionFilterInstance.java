/*
 * Base for filters that narrow a collection of asset ids by dimension. Set the manager first, then
 * call init with a dimension set and setDimensonPreference with the wanted dimensions.
 * filterAssets then loads the assets through the manager and passes them to the subclass's
 * iterator form of filterAssets. It returns the ids of the assets that come back. The static
 * helpers compare dimensions and assets by id, for use by subclasses.
 */
package com.zalralix.xcelerate.asset;

import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.mda.Dimension;
import com.ralbevex.mda.DimensionFilterInstance;
import com.ralbevex.mda.DimensionSetInstance;
import com.ralbevex.mda.DimensionableAssetInstance;
import com.ralbevex.mda.DimensionableAssetManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class AbstractDimensionFilterInstance implements DimensionFilterInstance {

    protected DimensionSetInstance set = null;
    protected AssetId dimSetId = null;
    protected Collection<Dimension> enabledDimensions = null;
    protected List<Dimension> desiredDimensions = null;
    
    private DimensionableAssetManager _dam = null;
    
    private static final Log log = 
        LogFactory.getLog("com.ralbevex.logging.cs.xcelerate.asset");

    public void setDimensionableAssetManager(DimensionableAssetManager dam)
    {
        _dam = dam;
    }
    
    /**
     * Throws IllegalStateException when setDimensionableAssetManager has not been called, so
     * loadAssets and filterAssets fail the same way.
     */
    protected DimensionableAssetManager getDimensionableAssetManager()
    {
        if (_dam != null)
        {
            return _dam;
        }
        else
        {
            throw new IllegalStateException("No DimensionableAssetManager object set in AbstractDimensionFilterInstance.");
        }
    }
    
    /**
     * Copies the set's enabled dimensions into a new list held by this filter, and records the set
     * and its id for subclasses.
     */
    public void init(DimensionSetInstance set)
    {
        enabledDimensions = new ArrayList<Dimension>();
        Collection<Dimension> dims = set.getEnabledDimensions();
        for (Dimension dim : dims)
        {
            enabledDimensions.add(dim);
        }
        dimSetId = set.getId();
        this.set = set;
    }

    public void setDimensonPreference(List<Dimension> desiredDimensions)
    {
        this.desiredDimensions = desiredDimensions;
    }
    
    /**
     * Throws IllegalStateException unless setDimensonPreference has been called, even with an
     * empty list. Ids come back in the order the subclass's iterator returns the assets.
     */
    public Collection<AssetId> filterAssets(Collection<AssetId> assets)
    {
        if (desiredDimensions == null)
        {
            throw new IllegalStateException("Dimension Preferences not set yet.");
        }
        Collection<DimensionableAssetInstance> c = loadAssets(assets);
        Iterator<DimensionableAssetInstance> result = filterAssets(c.iterator());
        ArrayList<AssetId> ar = new ArrayList<AssetId>();
        while (result.hasNext()) {
        	ar.add((result.next()).getId());
        }
        return ar;
    }

    /**
     * True when the two collections share at least one dimension id. It loops over the larger one
     * and scans the smaller for each element. For example, with {A, B, C} and {C}, it walks A, B,
     * C and returns true at C. If either collection is empty, it returns false.
     */
    protected static final boolean collectionsIntersect(Collection<Dimension> list1, Collection<Dimension> list2)
    {
        Collection<Dimension> larger;
        Collection<Dimension> smaller;
        
        if (list1.size() > list2.size())
        {
            larger = list1;
            smaller = list2;
        }
        else
        {
            larger = list2;
            smaller = list1;
        }
        
        for (Dimension d : larger)
        {
            if (collectionContains(smaller, d))
            {
                return true;
            }
        }
        
        return false;
    }

    protected final List<DimensionableAssetInstance> loadAssets(Collection<AssetId> ids)
    {
        return getDimensionableAssetManager().loadDimensionableAssets(ids);
    }

    protected static final Log getLog()
    {
        return log;
    }

    /**
     * Matches on getId().equals, not on the Dimension objects themselves, so two different
     * instances with the same id count as contained.
     */
    protected static final boolean collectionContains(Collection<Dimension> coll, Dimension dim)
    {
        for (Dimension containedDim : coll)
        {
            if (containedDim.getId().equals(dim.getId()))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Same id-based match for loaded assets. It is an overload chosen by the element type of the
     * collection.
     */
    protected static final boolean collectionContains(Collection<DimensionableAssetInstance> coll, DimensionableAssetInstance dim)
    {
        for (DimensionableAssetInstance containedDim : coll)
        {
            if (containedDim.getId().equals(dim.getId()))
            {
                return true;
            }
        }
        return false;
    }
}
