/*
 * Keeps, from the incoming assets, each one that carries at least one dimension found both in the
 * enabled dimensions and in the desired dimensions, and returns them in input order as a new
 * list's iterator. Both dimension collections come from the parent class, and the desired ones
 * must be set before filtering, or the call throws.
 */
package com.zalralix.xcelerate.asset;

import com.ralbevex.mda.Dimension;
import com.ralbevex.mda.DimensionableAssetInstance;

import java.util.ArrayList;
import java.util.Iterator;

import org.apache.commons.logging.Log;

/**
 * This class finds all assets that have a dimension that the user is 
 * interested in.
 */
public class SimpleDimensionFilterInstance extends AbstractDimensionFilterInstance {

    @Override
    public Iterator<DimensionableAssetInstance> filterAssets(Iterator<DimensionableAssetInstance> assets) {
        if (desiredDimensions == null) {
            throw new IllegalStateException("Dimension Preferences not set yet.");
        }
        
        Log log = getLog();
        
        // Matches are collected eagerly, so the input iterator is fully consumed before anything
        // is returned.
        ArrayList<DimensionableAssetInstance> list = new ArrayList<DimensionableAssetInstance>();
        while (assets.hasNext()) {
            DimensionableAssetInstance asset = assets.next();
            java.util.Collection<Dimension> assetDims = asset.getDimensions();
            if (log.isDebugEnabled()) {
                StringBuffer b = new StringBuffer();
                b.append("SimpleDimensionFilter found that ");
                b.append(asset).append(" has dimensions ").append(assetDims);
                b.append(" about to compare it to enabled dimensions: ").append(enabledDimensions);
                b.append(" and desired dimensions: ").append(desiredDimensions);
                log.debug(b);
            }
            // An asset with no dimensions never enters this loop, so it is dropped.
            for (Dimension dim : assetDims) {
                if (collectionContains(enabledDimensions, dim)) {
                    if (log.isTraceEnabled())
                        log.trace("Dimension " + dim + " is enabled.  Checking to see if it is desired");
                    if (collectionContains(desiredDimensions, dim)) {
                        if (log.isTraceEnabled())
                            log.trace("Dimension " + dim + " is enabled and desired.  Asset " + asset + " passes filter");
                        list.add(asset);
                        // Stops at the first qualifying dimension, so an asset whose dimensions A
                        // and B both qualify is added once, not twice.
                        break;
                    }
                }
            }
        }
        return list.iterator();
    }

	
	
}
