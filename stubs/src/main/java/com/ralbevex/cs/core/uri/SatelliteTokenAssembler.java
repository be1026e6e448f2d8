// Stand-in for the host's SatelliteTokenAssembler: reads back the parameters of a content server
// URL from its query string (name=value pairs joined by '&', URL-encoded in UTF-8).
package com.ralbevex.cs.core.uri;

import java.net.URI;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SatelliteTokenAssembler {
	/** The assembler name a URL request gives to be built by this assembler. */
	public static final String SATELLITE_TOKEN = "satellitetoken";

	/** The Definition of the URL, or null when it has no query string. */
	public Definition disassemble(URI uri, Definition.ContainerType container) {
		String query = uri.getRawQuery();
		if (null == query) {
			return null;
		}
		Map<String, List<String>> values = new LinkedHashMap<String, List<String>>();
		for (String pair : query.split("&")) {
			if (pair.length() == 0) {
				continue;
			}
			int eq = pair.indexOf('=');
			String name = Util.decodeUTF8(eq < 0 ? pair : pair.substring(0, eq));
			String value = eq < 0 ? "" : Util.decodeUTF8(pair.substring(eq + 1));
			List<String> l = values.get(name);
			if (null == l) {
				l = new ArrayList<String>();
				values.put(name, l);
			}
			l.add(value);
		}
		Map<String, String[]> params = new LinkedHashMap<String, String[]>();
		for (Map.Entry<String, List<String>> e : values.entrySet()) {
			params.put(e.getKey(), e.getValue().toArray(new String[0]));
		}
		return new Definition(params);
	}
}
