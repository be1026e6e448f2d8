// Stand-in for the host's directory attribute: a named attribute with its values, in memory.
package com.zalralix.directory;

import COM.FutureTense.Interfaces.ICS;

import java.util.Enumeration;
import java.util.Vector;

public class Attribute
{
	private final String name;
	private final Vector values = new Vector();

	public Attribute(ICS ics, String name)
	{
		this.name = name;
	}

	public Attribute(ICS ics, String name, Object value)
	{
		this(ics, name);
		add(value);
	}

	public void add(Object value)
	{
		values.addElement(value);
	}

	/**
	 * The first value, or null when the attribute has none.
	 */
	public Object get()
	{
		return values.isEmpty() ? null : values.firstElement();
	}

	public Enumeration getAll()
	{
		return values.elements();
	}

	String getName()
	{
		return name;
	}

	Vector values()
	{
		return values;
	}
}
