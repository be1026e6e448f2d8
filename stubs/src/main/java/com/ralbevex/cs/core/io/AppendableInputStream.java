// Stand-in for the host's AppendableInputStream: one stream that reads the texts (as UTF-8) and
// streams appended to it, in order, closing each appended stream when it is used up.
package com.ralbevex.cs.core.io;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedList;

public class AppendableInputStream extends InputStream {
	private final LinkedList<InputStream> parts = new LinkedList<InputStream>();

	public void append(String text) {
		if (null != text) {
			parts.add(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
		}
	}

	public void append(InputStream in) {
		if (null != in) {
			parts.add(in);
		}
	}

	public int read() throws IOException {
		byte[] one = new byte[1];
		int n = read(one, 0, 1);
		return n <= 0 ? -1 : one[0] & 0xff;
	}

	public int read(byte[] b, int off, int len) throws IOException {
		if (len == 0) {
			return 0;
		}
		while (!parts.isEmpty()) {
			int n = parts.getFirst().read(b, off, len);
			if (n >= 0) {
				return n;
			}
			parts.removeFirst().close();
		}
		return -1;
	}

	public void close() throws IOException {
		while (!parts.isEmpty()) {
			parts.removeFirst().close();
		}
	}
}
