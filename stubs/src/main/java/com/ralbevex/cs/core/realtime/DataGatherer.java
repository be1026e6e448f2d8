// Stand-in for the host's com.ralbevex.cs.core.realtime.DataGatherer: the first step of a real-time
// publishing session, gathering what to publish; the project implements it.
package com.ralbevex.cs.core.realtime;

import java.util.Set;

import com.ralbevex.assetapi.data.AssetId;

public interface DataGatherer {
	ResourceGroupCollection execute(Object target, String assetIds) throws DataException;

	Set<AssetId> getPublishingAssetIds();
}
