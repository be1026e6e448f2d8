// Stand-in for the maker's asset API SiteAccessException: the checked failure of reading sites.
package com.ralbevex.assetapi.common;

public class SiteAccessException extends Exception {

	private static final long serialVersionUID = 1L;

	public SiteAccessException(String message, Throwable cause) {
		super(message, cause);
	}
}
