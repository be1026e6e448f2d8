// Stand-in for the host's mobility ServiceLocator: hands out the service of a name. A service is
// the first implementation of the asked type that java.util.ServiceLoader finds (a
// META-INF/services entry), made once and kept under its name.
package com.ralbevex.cs.core.mobility;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.ServiceLoader;

public final class ServiceLocator {
	private static final Map<String, Object> services = new HashMap<String, Object>();

	private ServiceLocator() {
	}

	/** The service of the name, or null when no implementation of type is registered. */
	public static synchronized <T> T getService(String name, Class<T> type) {
		Object s = services.get(name);
		if (null == s) {
			Iterator<T> it = ServiceLoader.load(type).iterator();
			if (it.hasNext()) {
				s = it.next();
				services.put(name, s);
			}
		}
		return type.cast(s);
	}
}
