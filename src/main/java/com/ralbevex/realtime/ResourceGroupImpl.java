package com.ralbevex.realtime;

import com.ralbevex.cs.core.realtime.ResourceGroup;
import com.ralbevex.cs.core.realtime.ResourceId;

import java.util.ArrayList;
import java.util.List;

/**
 * A named group of resources that is packaged, saved and verified together. Resources keep the
 * order in which they were added.
 */
public class ResourceGroupImpl implements ResourceGroup {
	private String groupId;
	private List<ResourceId> resources = new ArrayList<ResourceId>();

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public void add(ResourceId res) {
		resources.add(res);
	}

	/**
	 * Returns the live list, so changes made through it affect this group.
	 */
	public List<ResourceId> getResources() {
		return resources;
	}

	public int size() {
		return resources.size();
	}
}
