// Stand-in for the maker's asset-API SessionFactory: one Session per ICS (kept in the ICS's object pool); the current
// one is that of the ICS of the request the thread serves (IPSRegistry), else the session last asked for on this
// thread, and with none a new ICS is made through the host's Factory.
package com.ralbevex.system;

import COM.FutureTense.CS.Factory;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IPS;
import COM.FutureTense.Servlet.IPSRegistry;

public class SessionFactory {

	private static final String KEY = Session.class.getName();

	private static final ThreadLocal<Session> current = new ThreadLocal<Session>();

	public static Session getSession(ICS ics) {
		Session s = (Session) ics.GetObj(KEY);
		if (s == null) {
			s = new Session(ics);
			ics.SetObj(KEY, s);
		}
		current.set(s);
		return s;
	}

	public static Session getSession() {
		IPS ips = IPSRegistry.getInstance().get();
		Session s = ips == null ? current.get() : getSession(ips.GetICSObject());
		if (s == null) {
			try {
				s = getSession(Factory.newCS());
			} catch (Exception e) {
				throw new IllegalStateException("No ICS for a session", e);
			}
		}
		return s;
	}
}
