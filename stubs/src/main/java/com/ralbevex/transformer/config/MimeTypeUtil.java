// Stand-in for the maker's transformer MimeTypeUtil: the MIME type of a file, guessed from its name by the JDK's file name map.
package com.ralbevex.transformer.config;

import java.net.URLConnection;

public class MimeTypeUtil {

	private final String fileName;

	public MimeTypeUtil(String fileName) {
		this.fileName = fileName;
	}

	public String getMimetype() {
		return URLConnection.guessContentTypeFromName(fileName);
	}
}
