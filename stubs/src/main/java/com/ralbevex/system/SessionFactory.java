// Stand-in for the maker's asset-API SessionFactory: one Session per ICS (kept in the ICS's object pool); the
// session last asked for on this thread is the current one, and with none a new ICS is made through the host's Factory.
package com.ralbevex.system;

import COM.FutureTense.CS.Factory;
import COM.FutureTense.Interfaces.ICS;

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
		Session s = current.get();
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
