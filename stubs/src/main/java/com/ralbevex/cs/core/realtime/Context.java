// Stand-in for the host's com.ralbevex.cs.core.realtime.Context: the credentials and shared properties
// a real-time publishing component runs with; the project implements it.
package com.ralbevex.cs.core.realtime;

import java.util.Map;

public interface Context {
	String getUserName();

	String getPassword();

	Map<Object, Object> getProperties();
}
