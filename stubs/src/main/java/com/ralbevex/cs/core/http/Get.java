// Stand-in for the host's HTTP GET request.
package com.ralbevex.cs.core.http;

import java.net.HttpURLConnection;

public class Get extends Request {
	String method() {
		return "GET";
	}

	void writeBody(HttpURLConnection conn) {
	}
}
