/*
 * Pulls the dependency list out of a group of storables. The storable whose _storable_type
 * property is "deps" is found and removed from the caller's list, and its XStream XML is read back
 * into a collection set on a placeholder asset-data resource. The other storables stay in the list
 * untouched, and no resource content is built here.
 */
package com.ralbevex.realtime.packager;

import com.ralbevex.cs.core.realtime.Context;
import com.ralbevex.cs.core.realtime.DataException;
import com.ralbevex.cs.core.realtime.Dependency;
import com.ralbevex.cs.core.realtime.Deserializer;
import com.ralbevex.cs.core.realtime.ResourceData;
import com.ralbevex.cs.core.realtime.ResourceType;
import com.ralbevex.cs.core.realtime.Storable;
import com.ralbevex.realtime.ResourceDataImpl;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.HierarchicalStreamDriver;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.xml.DomDriver;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.io.ObjectInputStream;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class DeserializerDependencyFilter implements Deserializer {

	public DeserializerDependencyFilter() {
		super();
	}

	public ResourceData execute(List<? extends Storable> sts)
			throws DataException {
		Storable s = null;
		Storable deps = null;
		Iterator<? extends Storable> iter = sts.iterator();
		// Every storable is checked, so if more than one is marked deps, the last one wins and
		// only that one is removed.
		while (iter.hasNext()) {
			s = (Storable) iter.next();
			if ("deps".equals(s.getProperties().get("_storable_type"))) {
				deps = s;
			}
		}
		// Removal waits until iteration ends, so the list is not changed while the iterator is in
		// use. The passed list must support remove.
		if (deps != null)
			sts.remove(deps);
		// The returned resource has a fixed id and no data. Without a deps storable, it has no
		// dependencies set.
		ResourceData resData = new ResourceDataImpl("DummyResource",
				ResourceType.ASSETDATA, null);
		if (deps != null)
			_populateDeps(resData, deps);
		return resData;
	}

	/**
	 * Reads the XStream-serialized dependency collection from the storable
	 * and sets it on the resource data.
	 */
	private void _populateDeps(ResourceData resData, Storable s) {
		try {
			XStream xstream = new XStream();
			xstream.alias("dependency", DependencyImpl.class);
			// Every type is first denied, then only null, primitives, String, DependencyImpl and
			// the Dependency and Collection hierarchies are allowed, so reading any other type
			// from the XML fails.
			xstream.addPermission(NoTypePermission.NONE);
			xstream.addPermission(NullPermission.NULL);
			xstream.addPermission(PrimitiveTypePermission.PRIMITIVES);
			xstream.allowTypes(new Class[] { String.class, DependencyImpl.class });
			xstream.allowTypeHierarchy(Dependency.class);
			xstream.allowTypeHierarchy(Collection.class);
			HierarchicalStreamDriver driver = new DomDriver();
			HierarchicalStreamReader reader = driver.createReader(s.getInputStream());
			ObjectInputStream in = xstream.createObjectInputStream(reader);
			// The stream's first object is taken as the whole dependency collection, and anything
			// else fails the cast.
			Collection val = (Collection) in.readObject();
			resData.setDependencies(val);

		} catch (Exception e) {
			// Any read, permission or cast failure surfaces as an unchecked RuntimeException
			// rather than DataException.
			throw new RuntimeException(e);
		}

	}

	public void setContext(Context context) {
		// no op
	}

	public Context getContext() {
		return null;
	}

	/**
	 * The class keeps no fields, so one instance can be shared instead of copied.
	 */
	public Deserializer copy() {
		return this;
	}
}
