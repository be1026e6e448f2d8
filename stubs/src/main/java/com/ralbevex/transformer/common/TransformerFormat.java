// Stand-in for the maker's transformer TransformerFormat: the name, MIME type and file extension of a format a document is converted to.
package com.ralbevex.transformer.common;

public class TransformerFormat {

	private final String name;
	private final String mimeType;
	private final String extension;

	public TransformerFormat(String name, String mimeType, String extension) {
		this.name = name;
		this.mimeType = mimeType;
		this.extension = extension;
	}

	public String getName() {
		return name;
	}

	public String getMimeType() {
		return mimeType;
	}

	public String getExtension() {
		return extension;
	}
}
