/*
 * Checked exception for attribute types that have no default editor in InsiteField's renderer map.
 */
package com.ralbevex.insite.exceptions;

public class UnsupportedAttributeTypeException extends Exception {

	public UnsupportedAttributeTypeException(String message) {
		super(message);
	}

	public UnsupportedAttributeTypeException(Throwable e) {
		super(e);
	}

}
