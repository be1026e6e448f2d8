/*
 * Filters assets like the simple dimension filter, but an asset with no enabled and desired
 * dimension is not just dropped. Its relatives that pass a SimpleDimensionFilterInstance with the
 * same desired dimensions are fetched through the dimensionable asset manager, loaded, and used in
 * its place. Direct matches and relatives are merged into one result list in order of first
 * appearance, with repeats skipped.
 */
package com.zalralix.xcelerate.asset;

import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.mda.Dimension;
import com.ralbevex.mda.DimensionableAssetInstance;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;

/**
 * This class finds all assets that have a dimension that the user is 
 * interested in.
 */
public class SimpleLookupDimensionFilterInstance extends AbstractDimensionFilterInstance {

    @Override
    public Iterator<DimensionableAssetInstance> filterAssets(Iterator<DimensionableAssetInstance> assets) {
        if (desiredDimensions == null) {
            throw new IllegalStateException("Dimension Preferences not set yet.");
        }
        
        Log log = getLog();
        
        List<DimensionableAssetInstance> list = new ArrayList<DimensionableAssetInstance>();
        while (assets.hasNext()) {
            // Built fresh for each input asset, so the emptiness check below reflects only this
            // asset's own dimensions.
            List<DimensionableAssetInstance> singleAssetMatches = new ArrayList<DimensionableAssetInstance>();
            DimensionableAssetInstance asset = assets.next();
            java.util.Collection<Dimension> assetDims = asset.getDimensions();
            if (log.isDebugEnabled()) {
                StringBuffer b = new StringBuffer();
                b.append("SimpleLookupDimensionFilter found that ");
                b.append(asset).append(" has dimensions ").append(assetDims);
                b.append(" about to compare it to enabled dimensions: ").append(enabledDimensions);
                b.append(" and desired dimensions: ").append(desiredDimensions);
                log.debug(b);
            }
            for (Dimension dim : assetDims) {
                if (collectionContains(enabledDimensions, dim)) {
                    if (log.isTraceEnabled())
                        log.trace("Dimension " + dim + " is enabled.  Checking to see if it is desired");
                    if (collectionContains(desiredDimensions, dim)) {
                        if (log.isTraceEnabled())
                            log.trace("Dimension " + dim + " is enabled and desired.  Asset " + asset + " passes filter");
                        // There is no break here, so an asset with two qualifying dimensions lands
                        // in this list twice. The duplicate check further down keeps only one
                        // copy.
                        singleAssetMatches.add(asset);
                    }
                }
            }
            // Relatives are looked up only when the asset itself failed. An asset that matches
            // directly never pulls in its relatives.
            if (singleAssetMatches.size() == 0) {
                //we need to check for the desired dimensions by looking at relatives.
                if (log.isTraceEnabled())
                    log.trace("The desired dimension was not found in the input list.  SimpleLookupDimensionFilterInstance is going to look for a matching translation.");
                                
                // A new helper filter is built for each unmatched asset. It shares this instance's
                // manager and init value and gets the same desired dimensions, so relatives are
                // judged by the simple, direct-match rule.
                SimpleDimensionFilterInstance simple = new SimpleDimensionFilterInstance();
                simple.setDimensionableAssetManager(getDimensionableAssetManager());
                simple.init(set);
                simple.setDimensonPreference(desiredDimensions);
                // Only ids come back here; loadAssets turns them into instances before they join
                // the matches.
                java.util.Collection<AssetId> relativesIDs = getDimensionableAssetManager().getRelatives(asset.getId(), simple);
                if (log.isTraceEnabled()) {
                    StringBuffer bf = new StringBuffer("SimpleLookupDimensionFilterInstance found the following translations for ");
                    bf.append(asset.getId()).append(":").append(relativesIDs);
                    log.trace(bf);
                }
                List<DimensionableAssetInstance> relatives = loadAssets(relativesIDs);
                singleAssetMatches.addAll(relatives);
            }
            //now filter out the ones we already have before we throw them in.
            for (DimensionableAssetInstance match : singleAssetMatches) {
                // An asset can be reached twice, for example directly and again as the relative of
                // an earlier unmatched asset. Whichever occurrence comes first is kept, using
                // collectionContains for the comparison.
                if (collectionContains(list, match)) {
                    if (log.isDebugEnabled()) {
                        StringBuffer b = new StringBuffer();
                        b.append("SimpleLookupDimensionFilter found that ");
                        b.append(match).append(" has already been added to the result list (because it was a translation ");
                        b.append("of another asset that was already returned) so it will not be added to the list.");
                        log.debug(b);
                    }
                } else {
                    list.add(match);
                }
            }
        }
        // The result list holds direct matches and substituted relatives interleaved in the order
        // the input assets were processed.
        return list.iterator();
    }

	
	
}
