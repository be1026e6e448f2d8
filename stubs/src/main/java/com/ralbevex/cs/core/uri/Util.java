// Stand-in for the host's uri Util: UTF-8 URL encoding and decoding of argument strings.
package com.ralbevex.cs.core.uri;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

public final class Util {
	private Util() {
	}

	public static String encodeUTF8(String s) {
		if (null == s) {
			return null;
		}
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String decodeUTF8(String s) {
		if (null == s) {
			return null;
		}
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
