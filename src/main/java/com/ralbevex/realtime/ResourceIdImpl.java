/*
 * Identifies a resource by an id value and a ResourceType, with a dependency collection that
 * starts as an empty set.
 */
package com.ralbevex.realtime;

import com.ralbevex.cs.core.realtime.Dependency;
import com.ralbevex.cs.core.realtime.ResourceId;
import com.ralbevex.cs.core.realtime.ResourceType;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

public class ResourceIdImpl<T> implements ResourceId<T> {
	private T id;
	private ResourceType resourceType;
	private Collection deps = Collections.EMPTY_SET;

	public ResourceIdImpl(T id, ResourceType resourceType) {
		this.id = id;
		this.resourceType = resourceType;
	}

	public T getResourceId() {
		return id;
	}

	public ResourceType getType() {
		return resourceType;
	}

	public String toString() {
		// For table rows the id is a Map, and the string uses its TABLEROWS_ID entry instead of
		// the whole map. PubDataStore uses this string as the storage key.
		if (ResourceType.TABLE_ROW.equals(resourceType)) {
			Map<String, Object> prop = (Map<String, Object>) getResourceId();
			Object tId = prop.get("TABLEROWS_ID");
			return resourceType.toString() + ":" + tId.toString();
		}
		return resourceType.toString() + ":" + id.toString();
	}

	public Collection<Dependency> getDependencies() {
		return deps;
	}

	public void setDependencies(Collection<Dependency> l) {
		this.deps = l;
	}

	/**
	 * Equality and hash use only the id value, not the type, so two ids with equal values but
	 * different types compare equal.
	 */
	public boolean equals(Object o) {
		if (this == o)
			return true;
		boolean ret = false;
		if (o instanceof ResourceId) {
			ResourceId res = (ResourceId) o;
			ret = res.getResourceId().equals(getResourceId());
		}
		return ret;

	}

	public int hashCode() {

		return this.getResourceId().hashCode();
	}
}
