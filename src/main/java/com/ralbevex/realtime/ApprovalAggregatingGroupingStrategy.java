/*
 * Merges approval groups by their most frequent asset type. The collection remembers, per dominant
 * type, the last group it stored. It folds a new group with that type into the stored group while
 * their combined size stays within 200.
 */
package com.ralbevex.realtime;

import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.cs.core.realtime.ResourceGroup;
import com.ralbevex.cs.core.realtime.ResourceGroupCollection;
import com.ralbevex.cs.core.realtime.ResourceId;
import com.ralbevex.cs.core.realtime.ResourceType;

import java.util.HashMap;
import java.util.Map;

public class ApprovalAggregatingGroupingStrategy extends ApprovalGroupingStrategy {
	
	@Override
	protected ResourceGroupCollection getNewRGC() {
		return new AggregResourceGroupCollectionImpl();
	}
	
	@Override
	protected ResourceGroup getNewRG() {
		return new AggregResourceGroupImpl();
	}	

	static class AggregResourceGroupCollectionImpl extends ResourceGroupCollectionImpl {
		private Map<String, ResourceGroup> availableGroupsByAssetType = new HashMap<String, ResourceGroup>();
		
		private static int MAX_GROUP_SIZE = 200;

		public AggregResourceGroupCollectionImpl() {
		}

		public void add(ResourceGroup group) {
			// The cast requires groups built by getNewRG. A group with no assets has a null type,
			// finds no candidate, and is stored unmerged.
			String assettype = ((AggregResourceGroupImpl)group).getDominantAssetType();
			ResourceGroup candidateGrp = availableGroupsByAssetType.get(assettype);
			// Example: a candidate of 150 plus a new group of 60 gives 210, which exceeds 200. The
			// new group is therefore added and becomes the type's merge target.
			if ( (candidateGrp != null) && (candidateGrp.size() + group.size() <= MAX_GROUP_SIZE) ) {
				// merge into the existing group for this asset type
				for (ResourceId r : group.getResources()) {
					// Adding through the candidate updates its own counts, which can change its
					// dominant type. The map key stays the old type.
					candidateGrp.add(r);
				}
			} else {
				super.add(group);
				if (null != assettype) {
					availableGroupsByAssetType.put(assettype, group);
				}
			}
		}
	}

	static class AggregResourceGroupImpl extends ResourceGroupImpl {
		private Map<String, Integer> assetCountByType = new HashMap<String, Integer>();
		private int dominantAssetCount;
		private String dominantAssetType;

		public AggregResourceGroupImpl() {
		}

		public void add(ResourceId res) {
			super.add(res);
			if (res.getType() == ResourceType.ASSET) {
				String assettype = ((AssetId) res.getResourceId()).getType();
				Integer countObj = assetCountByType.get(assettype);
				int count = (null == countObj) ? 0 : countObj.intValue();
				assetCountByType.put(assettype, ++count);
				// The strict comparison means ties keep the earlier type. If type A reaches 2
				// first, type B reaching 2 leaves A dominant.
				if (dominantAssetCount < count) {
					dominantAssetType = assettype;
					dominantAssetCount = count;
				}
			}
		}
		
		public String getDominantAssetType() {
			return dominantAssetType;
		}
		
	}
}
