/*
 * Checked exception that a Renderable's render may throw; InsiteField.stream rewraps it as an
 * InsiteException.
 */
package com.ralbevex.insite.exceptions;

public class RenderingException extends Exception {
	private static final long serialVersionUID = -9007969034375655317L;

	public RenderingException(String message) {
		super(message);
	}
	
}
