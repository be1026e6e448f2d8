// Stand-in for the host's SecurityManager: checks and drops the privileges granted on objects.
package com.ralbevex.cs.core.security;

public interface SecurityManager {
	boolean hasPrivilege(String group, ActionEnum action, CSObject object) throws SecurityException;

	/** Drops every grant on the object of the type and name. */
	void delete(CSObjectTypeEnum type, String name);
}
