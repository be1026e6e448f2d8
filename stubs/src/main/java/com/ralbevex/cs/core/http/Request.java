// Stand-in for the host's HTTP request base: the URL (absolute, or a path on the HostConfig's
// server) and the headers that Get and Post share.
package com.ralbevex.cs.core.http;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class Request {
	private String url;
	private final Map<String, String> headers = new LinkedHashMap<String, String>();

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	public void setHeader(String name, String value) {
		headers.put(name, value);
	}

	Map<String, String> getHeaders() {
		return headers;
	}

	abstract String method();

	/** Writes the request body, if the method has one. */
	abstract void writeBody(HttpURLConnection conn) throws IOException;
}
