// Stand-in for the host's HttpAccess: runs Get and Post requests against the server of its
// HostConfig (through its proxy, if set) with java.net, keeping cookies in its RequestState.
package com.ralbevex.cs.core.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.Map;

public class HttpAccess {
	private final HostConfig config;
	private RequestState state = new RequestState();

	public HttpAccess(HostConfig config) {
		this.config = config;
	}

	public void setState(RequestState state) {
		this.state = state;
	}

	/** An access that lets one request run at a time through the given one. */
	public static HttpAccess getThreadSafeWrapper(final HttpAccess inner) {
		return new HttpAccess(inner.config) {
			public synchronized Response execute(Request request) throws IOException {
				return inner.execute(request);
			}

			public synchronized void close() {
				inner.close();
			}
		};
	}

	public Response execute(Request request) throws IOException {
		String url = request.getUrl();
		if (!url.matches("(?i)^[a-z][a-z0-9+.-]*://.*")) {
			url = config.base() + (url.startsWith("/") ? "" : "/") + url;
		}
		Proxy proxy = Proxy.NO_PROXY;
		if (null != config.getProxyHost() && config.getProxyHost().length() > 0) {
			proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(config.getProxyHost(), config.getProxyPort()));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection(proxy);
		try {
			conn.setRequestMethod(request.method());
			conn.setInstanceFollowRedirects(true);
			for (Map.Entry<String, String> h : request.getHeaders().entrySet()) {
				conn.setRequestProperty(h.getKey(), h.getValue());
			}
			String cookies = state.cookieHeader();
			if (null != cookies) {
				conn.setRequestProperty("Cookie", cookies);
			}
			request.writeBody(conn);
			int status = conn.getResponseCode();
			state.takeCookies(conn.getHeaderFields().get("Set-Cookie"));
			InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			if (null != in) {
				try {
					byte[] buf = new byte[8192];
					for (int n; (n = in.read(buf)) > 0;) {
						body.write(buf, 0, n);
					}
				} finally {
					in.close();
				}
			}
			String charset = "UTF-8";
			String type = conn.getContentType();
			if (null != type && type.toLowerCase().contains("charset=")) {
				charset = type.substring(type.toLowerCase().indexOf("charset=") + 8).split(";")[0].trim().replace("\"", "");
			}
			return new Response(status, body.toByteArray(), charset);
		} finally {
			conn.disconnect();
		}
	}

	/** Requests hold no connection after execute, so there is nothing left to release. */
	public void close() {
	}
}
