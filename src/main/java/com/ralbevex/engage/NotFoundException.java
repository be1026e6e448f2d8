package com.ralbevex.engage;

/**
 * Thrown by the Engage managers when a definition, segment or recommendation asked for by name or
 * id does not exist or has been voided.
 */
public class NotFoundException extends EngageException {

	/**
	 * Creates a new Not Found Exception object with given error message.
	 * 
	 * @param msg
	 *            the error message
	 */
	public NotFoundException(String msg) {
		super(msg);
	}
}
