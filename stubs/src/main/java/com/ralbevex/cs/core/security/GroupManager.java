// Stand-in for the host's GroupManager: the user groups of the content server.
package com.ralbevex.cs.core.security;

public interface GroupManager {
	boolean exist(String group) throws SecurityException;
}
