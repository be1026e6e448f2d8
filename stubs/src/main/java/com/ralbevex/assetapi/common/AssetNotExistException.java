// Stand-in for the maker's asset API AssetNotExistException: an asset that was asked for is not in the database.
package com.ralbevex.assetapi.common;

public class AssetNotExistException extends AssetAccessException {

	private static final long serialVersionUID = 1L;

	public AssetNotExistException(String message) {
		super(message);
	}
}
