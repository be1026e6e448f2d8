/*
 * Ordered list of resource groups. getGroups returns the live list, and size counts resources
 * across all groups rather than groups: groups of 3 and 5 give 8.
 */
package com.ralbevex.realtime;

import com.ralbevex.cs.core.realtime.ResourceGroup;
import com.ralbevex.cs.core.realtime.ResourceGroupCollection;

import java.util.ArrayList;
import java.util.List;

public class ResourceGroupCollectionImpl implements ResourceGroupCollection {
	private List<ResourceGroup> theList = new ArrayList<ResourceGroup>();

	public List<ResourceGroup> getGroups() {
		return theList;
	}

	public void add(ResourceGroup groups) {
		theList.add(groups);
	}

	
	public int size() {
		int size = 0;
		for (ResourceGroup rg: theList) {
			size += rg.size();
		}
		return size;
	}

}
