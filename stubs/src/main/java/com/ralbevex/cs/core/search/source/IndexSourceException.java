// Stand-in for the host's IndexSourceException.
package com.ralbevex.cs.core.search.source;

public class IndexSourceException extends Exception {
	private static final long serialVersionUID = 1L;

	public IndexSourceException(Throwable cause) {
		super(cause);
	}
}
