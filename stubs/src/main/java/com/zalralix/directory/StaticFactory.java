// Stand-in for the host's directory factory: hands out names and the in-memory directory of this
// stand-in (see MemoryDirectory).
package com.zalralix.directory;

import COM.FutureTense.Interfaces.ICS;

public class StaticFactory
{
	public static IName newName(ICS ics, String name) throws DirectoryException
	{
		return new DirName(name);
	}

	public static IDir newDir(ICS ics) throws DirectoryException
	{
		return MemoryDirectory.INSTANCE;
	}

	public static IUserDir newUserDir(ICS ics) throws DirectoryException
	{
		return MemoryDirectory.INSTANCE;
	}
}
