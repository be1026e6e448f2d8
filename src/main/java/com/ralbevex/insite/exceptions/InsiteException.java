/*
 * Checked exception through which InsiteField reports missing editor elements and wraps
 * asset-access, field and rendering failures.
 */
package com.ralbevex.insite.exceptions;

public class InsiteException extends Exception {

	public InsiteException(String message) {
		super(message);
	}
	
	public InsiteException(Throwable e) {
		super(e);
	}

}
