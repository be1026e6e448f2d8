// Stand-in for the host's UserGroupManager: which groups each user belongs to.
package com.ralbevex.cs.core.security;

import java.util.List;

public interface UserGroupManager {
	List<String> getUserGroups(String username) throws SecurityException;

	void removeUserGroups(String username) throws SecurityException;
}
