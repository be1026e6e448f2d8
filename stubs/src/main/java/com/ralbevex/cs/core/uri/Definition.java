// Stand-in for the host's uri Definition: what a URL of the content server stands for, here the
// request parameters it carries (in their order, each with its values).
package com.ralbevex.cs.core.uri;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class Definition {
	/** The program a URL is for. */
	public enum AppType {
		CONTENT_SERVER
	}

	/** The kind of container that serves a URL. */
	public enum ContainerType {
		SERVLET
	}

	/** Whether a URL goes through a caching satellite server or straight to the content server. */
	public enum SatelliteContext {
		SATELLITE_SERVER, CONTENT_SERVER
	}

	private final Map<String, String[]> parameters;

	public Definition(Map<String, String[]> parameters) {
		this.parameters = new LinkedHashMap<String, String[]>(parameters);
	}

	public Set<String> getParameterNames() {
		return Collections.unmodifiableSet(parameters.keySet());
	}

	/** The values of the parameter, or null when the URL has none of that name. */
	public String[] getParameters(String name) {
		String[] v = parameters.get(name);
		return null == v ? null : v.clone();
	}
}
