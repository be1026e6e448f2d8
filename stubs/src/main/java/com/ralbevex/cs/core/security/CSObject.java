// Stand-in for the host's CSObject: an object privileges are granted on (type, subtype, name,
// site and further properties).
package com.ralbevex.cs.core.security;

import java.util.Map;

public interface CSObject {
	String getType();

	String getSubtype();

	String getName();

	String getSite();

	Map<String, String> getProperties();
}
