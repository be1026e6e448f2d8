/*
 * Reads identifier, resolver, username and password from a configuration map, resolves the user
 * through LocalUsernameResolver and returns the attributes as strings, or null on failure.
 */
package com.ralbevex.auth.identity;

import java.util.HashMap;
import java.util.Map;

public class CustomCsResolver {

	public static Map<String, String> getCredentials(Map<String, String> config) {
		IdentityResolver identityResolver = new LocalUsernameResolver();
		
		String identifier  = config.get("identifier");
		String resolver    = config.get("resolver");
		String csUser      = config.get("username");
		String csPass      = config.get("password");

		Map<String, Object> identityMap = null;
		// A resolver value selects lookup by that attribute name; without one the identifier is
		// used as the user name.
		if (resolver != null) {
			identityMap = identityResolver.getUserMappedAttributes(identifier, csUser, csPass, resolver);
		} else {
			identityMap = identityResolver.getUserAttributes(identifier, csUser, csPass);
		}

		if (identityMap == null)
			return null;

		HashMap<String, String> resultMap = new HashMap<String, String>();
		
		// Values are cast, not converted, so a non-String attribute throws ClassCastException.
		for (Map.Entry<String, Object> entry : identityMap.entrySet())
			resultMap.put(entry.getKey(), (String) entry.getValue());
		
		return resultMap;
	}

}
