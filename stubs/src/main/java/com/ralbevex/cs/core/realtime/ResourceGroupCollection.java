// Stand-in for the host's com.ralbevex.cs.core.realtime.ResourceGroupCollection: the resource groups
// of one publishing session; the project implements it.
package com.ralbevex.cs.core.realtime;

import java.util.List;

public interface ResourceGroupCollection {
	List<ResourceGroup> getGroups();

	void add(ResourceGroup group);

	int size();
}
