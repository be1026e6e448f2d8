// Stand-in for the maker's asset-API Session: the managers of one ICS. A manager is asked for by its interface's
// name and is that interface's implementation, the class of the same name plus "Impl" in the same package, made
// once per session with the ICS (by an (ICS) constructor, or a no-argument one and setICS).
package com.ralbevex.system;

import COM.FutureTense.Interfaces.ICS;

import java.util.HashMap;
import java.util.Map;

public class Session {

	private final ICS ics;
	private final Map<String, Object> managers = new HashMap<String, Object>();

	public Session(ICS ics) {
		this.ics = ics;
	}

	public synchronized Object getManager(String name) {
		Object m = managers.get(name);
		if (m == null) {
			m = newManager(name);
			managers.put(name, m);
		}
		return m;
	}

	private Object newManager(String name) {
		try {
			Class<?> c = Class.forName(name + "Impl");
			try {
				return c.getConstructor(ICS.class).newInstance(ics);
			} catch (NoSuchMethodException e) {
				Object m = c.getConstructor().newInstance();
				c.getMethod("setICS", ICS.class).invoke(m, ics);
				return m;
			}
		} catch (Exception e) {
			throw new IllegalArgumentException("No manager " + name, e);
		}
	}
}
