// Stand-in for the host's directory server access: entries, their attributes and searches.
package com.zalralix.directory;

import COM.FutureTense.Interfaces.ICS;

import java.util.Collection;

public interface IDir
{
	/** The named attributes of the entry that it holds, or null when there is no such entry. */
	Attributes getAttrs(ICS ics, IName name, String[] attrNames) throws DirectoryException;

	/** Names of the entries under base that hold every given attribute value. */
	Collection andSearch(ICS ics, IName base, Attributes attrs) throws DirectoryException;

	/** Names of the entries under base that hold any of the given attribute values. */
	Collection orSearch(ICS ics, IName base, Attributes attrs) throws DirectoryException;

	/** Names of the entries right under base. */
	Collection children(ICS ics, IName base) throws DirectoryException;

	void create(ICS ics, IName name, Attributes attrs) throws DirectoryException;

	void delete(ICS ics, IName name) throws DirectoryException;

	/** Replaces the values of each given attribute; one with no values is removed. */
	void replaceAttrs(ICS ics, IName name, Attributes attrs) throws DirectoryException;
}
