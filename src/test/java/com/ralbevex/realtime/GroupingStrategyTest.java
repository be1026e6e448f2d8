package com.ralbevex.realtime;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import com.ralbevex.cs.core.realtime.ResourceGroup;
import com.ralbevex.cs.core.realtime.ResourceGroupCollection;
import com.ralbevex.cs.core.realtime.ResourceType;
import com.zalralix.xcelerate.asset.AssetIdImpl;

/**
 * The grouping strategies' rules for the groups the approval strategy hands them: the accumulating
 * one folds every approval group into one and keeps the special groups (the tags group last, which
 * only the unpacker's tag save can save); the aggregating one merges
 * groups of the same leading asset type up to 200 resources.
 */
public class GroupingStrategyTest {

	private static long next = 1;

	private static ResourceGroup group(ApprovalGroupingStrategy strategy, String id, String type, int assets) {
		ResourceGroup g = strategy.getNewRG();
		g.setGroupId(id);
		for (int i = 0; i < assets; i++) {
			g.add(new ResourceIdImpl<AssetIdImpl>(new AssetIdImpl(type, next++), ResourceType.ASSET));
		}
		return g;
	}

	/** The groups the strategy's collection keeps of those added, each given as id:assettype:number of assets. */
	private static String collect(ApprovalGroupingStrategy strategy, String... groups) {
		ResourceGroupCollection rgc = strategy.getNewRGC();
		for (String g : groups) {
			String[] p = g.split(":");
			rgc.add(group(strategy, p[0], p[1], Integer.parseInt(p[2])));
		}
		List<String> kept = new ArrayList<String>();
		for (ResourceGroup g : rgc.getGroups()) {
			kept.add(g.getGroupId() + "=" + g.size());
		}
		return kept.toString();
	}

	@Test
	public void accumulatingFoldsTheApprovalGroupsIntoOneBesideTheSpecialOnes() {
		assertEquals("[3_PREMIUM_=1, NONPRIMARY_ASSETS=5, 2_ASSETTYPES_=0, 4_TAGS_=1]", collect(new ApprovalAccumulatingGroupingStrategy(),
				"3_PREMIUM_:Page:1", "GROUP0:Article:2", "GROUP1:Article:3", "2_ASSETTYPES_:Article:0", "4_TAGS_:Article:1"));
	}

	@Test
	public void aggregatingMergesGroupsOfOneLeadingTypeUpTo200() {
		assertEquals("[GROUP0=200, GROUP2=2, GROUP3=1]", collect(new ApprovalAggregatingGroupingStrategy(),
				"GROUP0:Article:150", "GROUP1:Article:50", "GROUP2:Article:1", "GROUP3:Page:1", "GROUP4:Article:1"));
	}
}
