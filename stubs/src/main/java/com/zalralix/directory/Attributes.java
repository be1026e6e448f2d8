// Stand-in for the host's directory attribute set: attributes by name (names compare without case), in memory.
package com.zalralix.directory;

import COM.FutureTense.Interfaces.ICS;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class Attributes
{
	private final ICS ics;
	private final Map attrs = new LinkedHashMap();

	public Attributes(ICS ics)
	{
		this.ics = ics;
	}

	public Attributes(ICS ics, String name, String value)
	{
		this(ics);
		put(name, value);
	}

	/**
	 * Adds the value to the attribute of that name.
	 */
	public void put(String name, String value)
	{
		Attribute a = get(name);
		if (a == null)
		{
			put(new Attribute(ics, name, value));
		}
		else
		{
			a.add(value);
		}
	}

	/**
	 * Puts the attribute in place of any attribute of the same name.
	 */
	public void put(Attribute attr)
	{
		attrs.put(attr.getName().toLowerCase(), attr);
	}

	public Attribute get(String name)
	{
		return name == null ? null : (Attribute)attrs.get(name.toLowerCase());
	}

	Collection all()
	{
		return attrs.values();
	}
}
