// Stand-in for the host's directory library exception: raised by the directory stand-in when an entry,
// property or name can't be had.
package com.zalralix.directory;

public class DirectoryException extends Exception
{
	public DirectoryException(String message)
	{
		super(message);
	}
}
