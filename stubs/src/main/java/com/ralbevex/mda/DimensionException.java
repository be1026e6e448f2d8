// Stand-in for the maker's mda DimensionException: a checked failure in dimension set handling.
package com.ralbevex.mda;

public class DimensionException extends Exception {

	private static final long serialVersionUID = 1L;

	public DimensionException(String message) {
		super(message);
	}

	public DimensionException(String message, Throwable cause) {
		super(message, cause);
	}
}
