// Stand-in for the host's com.ralbevex.cs.core.realtime.GroupingStrategy: splits what a session
// publishes into resource groups; the project implements it.
package com.ralbevex.cs.core.realtime;

public interface GroupingStrategy {
	void setContext(Context context);

	ResourceGroupCollection execute(Object target, String assetIds, boolean includeAssociations) throws DataException;
}
