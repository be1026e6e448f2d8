// Stand-in for the maker's asset API AssetAccessException: the checked failure of reading or writing assets.
package com.ralbevex.assetapi.common;

public class AssetAccessException extends Exception {

	private static final long serialVersionUID = 1L;

	public AssetAccessException(String message) {
		super(message);
	}

	public AssetAccessException(String message, Throwable cause) {
		super(message, cause);
	}

	public AssetAccessException(Throwable cause) {
		super(cause);
	}
}
