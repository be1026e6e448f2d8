package com.ralbevex.auth.identity;

import java.util.Map;

/**
 * Resolves the attributes of a user who signs in, logging in to the content server with the
 * configured account.
 */
public interface IdentityResolver {

	/** The attributes of the user named identifier, or null when they cannot be read. */
	Map<String, Object> getUserAttributes(String identifier, String csUser, String csPass);

	/**
	 * The attributes of the user whose attribute csAttrKey holds identifier, or null when no
	 * single user does.
	 */
	Map<String, Object> getUserMappedAttributes(String identifier, String csUser, String csPass,
			String csAttrKey);
}
