package com.ralbevex.engage;

/**
 * Checked exception thrown across the Engage interfaces; the two-argument form keeps the
 * underlying cause.
 */
public class EngageException extends Exception {
	
	/**
	 * Creates a new Engage Exception object.
	 */
	public EngageException() {
		super();
	}

	/**
	 * Creates a new Engage Exception object with given error message.
	 * 
	 * @param msg
	 *            the error message
	 */
	public EngageException(String msg) {
		super(msg);
	}
	
	/**
	 * Creates a new Engage Exception object with original cause and error
	 * message.
	 * <p>
	 * 
	 * 
	 * @param msg
	 *            the error message
	 * @param t
	 */
	public EngageException(String msg, Throwable t) {
		super(msg, t);
	}
}
