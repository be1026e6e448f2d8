// Stand-in for the host's HTTP POST request: its form fields go as multipart/form-data.
package com.ralbevex.cs.core.http;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

public class Post extends Request {
	private final List<String[]> parts = new ArrayList<String[]>();

	public void addMultipartData(String name, String value) {
		parts.add(new String[] { name, value });
	}

	String method() {
		return "POST";
	}

	void writeBody(HttpURLConnection conn) throws IOException {
		String boundary = "----part" + Long.toHexString(System.nanoTime());
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		StringBuilder sb = new StringBuilder();
		for (String[] p : parts) {
			sb.append("--").append(boundary).append("\r\n");
			sb.append("Content-Disposition: form-data; name=\"").append(p[0]).append("\"\r\n\r\n");
			sb.append(null == p[1] ? "" : p[1]).append("\r\n");
		}
		sb.append("--").append(boundary).append("--\r\n");
		OutputStream out = conn.getOutputStream();
		try {
			out.write(sb.toString().getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}
}
