/*
 * Pairs a resource id and type with a data payload. The copying constructor takes only the id and
 * type of r, so dependencies are not carried over.
 */
package com.ralbevex.realtime;

import com.ralbevex.cs.core.realtime.ResourceData;
import com.ralbevex.cs.core.realtime.ResourceId;
import com.ralbevex.cs.core.realtime.ResourceType;

public class ResourceDataImpl<T, D> extends ResourceIdImpl<T> implements
		ResourceData<T, D> {
	private D data;

	public ResourceDataImpl(T resId, ResourceType resType, D data) {
		super(resId, resType);
		this.data = data;
	}

	public ResourceDataImpl(ResourceId<T> r, D data) {
		super(r.getResourceId(), r.getType());
		this.data = data;
	}

	public D getData() {
		return data;
	}

	public void setData(D data) {
		this.data = data;
	}
}
