// Stand-in for the host's com.ralbevex.cs.core.realtime.Dependency: one dependency of a published
// resource; the project implements it.
package com.ralbevex.cs.core.realtime;

public interface Dependency {
	String getDepType();

	String getResType();

	String getID();

	String getUid();
}
