/*
 * Supplies the approval grouping strategy with a collection that folds the resources of every
 * group into one "NONPRIMARY_ASSETS" group. The exceptions are four fixed group ids, which stay
 * separate groups. The base strategy obtains this collection through getNewRGC.
 */
package com.ralbevex.realtime;

import com.ralbevex.cs.core.realtime.ResourceGroup;
import com.ralbevex.cs.core.realtime.ResourceGroupCollection;
import com.ralbevex.cs.core.realtime.ResourceId;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ApprovalAccumulatingGroupingStrategy extends ApprovalGroupingStrategy {
	protected static final Log log = LogFactory
			.getLog("com.ralbevex.logging.cs.approvalgroups");
	
	@Override
	protected ResourceGroupCollection getNewRGC() {
		return new AccumRGC();
	}

	/**
	 * Merges every group except the four special ids into one "NONPRIMARY_ASSETS" group. Special
	 * groups are added unchanged (the tags group too: only its own save handles tags).
	 */
	static class AccumRGC extends ResourceGroupCollectionImpl { 
		private ResourceGroup theGroup = new ResourceGroupImpl();
		private boolean added;
		
		public AccumRGC() {
			super();
			theGroup.setGroupId("NONPRIMARY_ASSETS");
			added = false;
		}
		
		public void add(ResourceGroup group) {
			String grpId = group.getGroupId();
			if (!_isFancy(grpId)) {
				for (ResourceId res : group.getResources()) {
					theGroup.add(res);
				}
				// The shared group is put into the collection only once, on the first ordinary
				// group. Resources from later groups go into the same object, which the collection
				// already holds.
				if (!added) {
					super.add(theGroup);
					added = true;
				}				
				if (log.isTraceEnabled()) {
					log.trace("Obtained group " + group.getGroupId());
					for (ResourceId res : group.getResources()) {
						log.trace("\t" + res.getResourceId() + " in " + group.getGroupId());
					}	
				}
			} else {
				super.add(group);
			}
		}
		
		/**
		 * Matches exact strings only, so a null or differently spelled id counts as an ordinary
		 * group.
		 */
		private boolean _isFancy(String grpId) {
			return "3_PREMIUM_".equals(grpId) || 
			"2_ASSETTYPES_".equals(grpId) || 
			"1_TABLEROWS_".equals(grpId) || "4_TAGS_".equals(grpId);
		}
	}

}
