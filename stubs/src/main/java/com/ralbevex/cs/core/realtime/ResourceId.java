// Stand-in for the host's com.ralbevex.cs.core.realtime.ResourceId: the id and kind of a resource that
// real-time publishing moves; the project implements it.
package com.ralbevex.cs.core.realtime;

public interface ResourceId<T> {
	T getResourceId();

	ResourceType getType();
}
