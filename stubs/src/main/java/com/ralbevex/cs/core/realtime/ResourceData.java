// Stand-in for the host's com.ralbevex.cs.core.realtime.ResourceData: a resource id with its loaded data
// and dependencies; the project implements it.
package com.ralbevex.cs.core.realtime;

import java.util.Collection;

public interface ResourceData<T, D> extends ResourceId<T> {
	D getData();

	void setData(D data);

	Collection<Dependency> getDependencies();

	void setDependencies(Collection<Dependency> deps);
}
