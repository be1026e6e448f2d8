// Stand-in for the host's RequestState: what an HttpAccess keeps between its requests, here the
// cookies the server set (so a session started by one request goes on in the next).
package com.ralbevex.cs.core.http;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RequestState {
	private final Map<String, String> cookies = new LinkedHashMap<String, String>();

	synchronized void takeCookies(List<String> setCookieHeaders) {
		if (null == setCookieHeaders) {
			return;
		}
		for (String h : setCookieHeaders) {
			String pair = h.split(";", 2)[0];
			int eq = pair.indexOf('=');
			if (eq > 0) {
				cookies.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
			}
		}
	}

	/** The Cookie header value, or null when no cookie is held. */
	synchronized String cookieHeader() {
		if (cookies.isEmpty()) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> c : cookies.entrySet()) {
			if (sb.length() > 0) {
				sb.append("; ");
			}
			sb.append(c.getKey()).append('=').append(c.getValue());
		}
		return sb.toString();
	}
}
