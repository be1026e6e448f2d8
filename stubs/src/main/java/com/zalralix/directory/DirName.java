// Part of the directory stand-in: the IName of this directory, "cn=a,ou=b,o=c" held as [o=c, ou=b, cn=a].
package com.zalralix.directory;

import COM.FutureTense.Interfaces.ICS;

import java.util.ArrayList;
import java.util.List;

class DirName implements IName
{
	private final List comps = new ArrayList();

	DirName(String name) throws DirectoryException
	{
		if (name == null)
		{
			throw new DirectoryException("InvalidNameException: no name given");
		}
		String[] parts = name.split(",");
		for (int i = parts.length - 1; i >= 0; i--)
		{
			String part = parts[i].trim();
			if (part.length() > 0)
			{
				comps.add(part);
			}
		}
	}

	public IName add(ICS ics, String component) throws DirectoryException
	{
		comps.add(component.trim());
		return this;
	}

	public String remove(ICS ics, int index) throws DirectoryException
	{
		if (index < 0 || index >= comps.size())
		{
			throw new DirectoryException("InvalidNameException: no component " + index + " in " + this);
		}
		return (String)comps.remove(index);
	}

	public int size(ICS ics)
	{
		return comps.size();
	}

	public String clean(ICS ics)
	{
		return toString();
	}

	/** The components, most general first. */
	List components()
	{
		return comps;
	}

	/** The most specific component, or null for the empty name. */
	String leaf()
	{
		return comps.isEmpty() ? null : (String)comps.get(comps.size() - 1);
	}

	/** Whether this name lies under the other one. */
	boolean isUnder(DirName base)
	{
		if (base.comps.size() >= comps.size())
		{
			return false;
		}
		for (int i = 0; i < base.comps.size(); i++)
		{
			if (!((String)comps.get(i)).equalsIgnoreCase((String)base.comps.get(i)))
			{
				return false;
			}
		}
		return true;
	}

	/** The key the directory files this name under: names compare without case. */
	String key()
	{
		return toString().toLowerCase();
	}

	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		for (int i = comps.size() - 1; i >= 0; i--)
		{
			sb.append(comps.get(i));
			if (i > 0)
			{
				sb.append(',');
			}
		}
		return sb.toString();
	}
}
