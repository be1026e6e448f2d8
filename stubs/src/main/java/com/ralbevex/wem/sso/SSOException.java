// Stand-in for the maker's single-sign-on SSOException: a ticket could not be had.
package com.ralbevex.wem.sso;

public class SSOException extends Exception {

	private static final long serialVersionUID = 1L;

	public SSOException(String message) {
		super(message);
	}
}
