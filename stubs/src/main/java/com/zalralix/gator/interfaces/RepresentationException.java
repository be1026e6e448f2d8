// Stand-in for the flex-asset library's exception for data that can't be read from or written to its
// text form (e.g. a ruleset's XML).
package com.zalralix.gator.interfaces;

public class RepresentationException extends Exception
{
	public RepresentationException(String message)
	{
		super(message);
	}

	public RepresentationException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
