// Stand-in for the host's HTTP Response: the status and the body an HttpAccess read.
package com.ralbevex.cs.core.http;

import java.io.UnsupportedEncodingException;

public class Response {
	private final int statusCode;
	private final byte[] body;
	private final String charset;

	Response(int statusCode, byte[] body, String charset) {
		this.statusCode = statusCode;
		this.body = body;
		this.charset = charset;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public String getResponseBodyAsString() throws UnsupportedEncodingException {
		return new String(body, charset);
	}

	/** The body was read whole by execute, so nothing is held open. */
	public void close() {
	}
}
