// Stand-in for the host's HostConfig: the server (scheme, host, port) that an HttpAccess talks
// to, and the proxy in between if one is set. The values come from the caller's settings.
package com.ralbevex.cs.core.http;

import java.net.URI;

public class HostConfig {
	private final String scheme;
	private final String host;
	private final int port;
	private final String proxyHost;
	private final int proxyPort;

	public HostConfig(URI uri) {
		this(uri.getHost(), uri.getPort(), uri.getScheme());
	}

	public HostConfig(String host, int port, String scheme) {
		this(host, port, scheme, null, -1);
	}

	public HostConfig(String host, int port, String scheme, String proxyHost, int proxyPort) {
		this.scheme = null == scheme ? "http" : scheme;
		this.host = host;
		this.port = port;
		this.proxyHost = proxyHost;
		this.proxyPort = proxyPort;
	}

	/** scheme://host[:port] */
	String base() {
		return scheme + "://" + host + (port > 0 ? ":" + port : "");
	}

	String getProxyHost() {
		return proxyHost;
	}

	int getProxyPort() {
		return proxyPort;
	}
}
