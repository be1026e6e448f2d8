// Stand-in for the maker's services ServiceException: the checked failure of a service call.
package com.ralbevex.services.exception;

public class ServiceException extends Exception {

	private static final long serialVersionUID = 1L;

	public ServiceException(String message) {
		super(message);
	}

	public ServiceException(String message, Throwable cause) {
		super(message, cause);
	}
}
