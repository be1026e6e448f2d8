// Stand-in for the host's SearchEngineException.
package com.ralbevex.cs.core.search.engine;

public class SearchEngineException extends Exception {
	private static final long serialVersionUID = 1L;

	public SearchEngineException(Throwable cause) {
		super(cause);
	}
}
