// Stand-in for the host's directory entry name: a distinguished name as an ordered list of
// "type=value" components, index 0 the most general one.
package com.zalralix.directory;

import COM.FutureTense.Interfaces.ICS;

public interface IName
{
	/** Adds a most specific component and returns this name. */
	IName add(ICS ics, String component) throws DirectoryException;

	/** Removes the component at the index and returns it. */
	String remove(ICS ics, int index) throws DirectoryException;

	int size(ICS ics) throws DirectoryException;

	/** The name in its short form, without the blanks around its separators. */
	String clean(ICS ics) throws DirectoryException;
}
