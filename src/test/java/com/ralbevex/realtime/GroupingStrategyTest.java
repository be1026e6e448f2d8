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
 * one folds every approval group into one and keeps the special groups; the aggregating one merges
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

	private static String shape(ResourceGroupCollection rgc) {
		List<String> groups = new ArrayList<String>();
		for (ResourceGroup g : rgc.getGroups()) {
			groups.add(g.getGroupId() + "=" + g.size());
		}
		return groups.toString();
	}

	@Test
	public void accumulatingFoldsTheApprovalGroupsIntoOneBesideTheSpecialOnes() {
		ApprovalGroupingStrategy s = new ApprovalAccumulatingGroupingStrategy();
		ResourceGroupCollection rgc = s.getNewRGC();
		rgc.add(group(s, "3_PREMIUM_", "Page", 1));
		rgc.add(group(s, "GROUP0", "Article", 2));
		rgc.add(group(s, "GROUP1", "Article", 3));
		rgc.add(group(s, "2_ASSETTYPES_", "Article", 0));
		assertEquals("[3_PREMIUM_=1, NONPRIMARY_ASSETS=5, 2_ASSETTYPES_=0]", shape(rgc));
	}

	@Test
	public void aggregatingMergesGroupsOfOneLeadingTypeUpTo200() {
		ApprovalGroupingStrategy s = new ApprovalAggregatingGroupingStrategy();
		ResourceGroupCollection rgc = s.getNewRGC();
		rgc.add(group(s, "GROUP0", "Article", 150));
		rgc.add(group(s, "GROUP1", "Article", 50));
		rgc.add(group(s, "GROUP2", "Article", 1));
		rgc.add(group(s, "GROUP3", "Page", 1));
		rgc.add(group(s, "GROUP4", "Article", 1));
		assertEquals("[GROUP0=200, GROUP2=2, GROUP3=1]", shape(rgc));
	}
}
