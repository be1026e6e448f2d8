// Stand-in for the host's com.ralbevex.cs.core.realtime.ResourceGroup: resources published together
// under one group id; the project implements it.
package com.ralbevex.cs.core.realtime;

import java.util.List;

public interface ResourceGroup {
	String getGroupId();

	void setGroupId(String groupId);

	List<ResourceId> getResources();

	void add(ResourceId resource);

	int size();
}
