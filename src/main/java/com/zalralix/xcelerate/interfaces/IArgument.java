/*
 * Declares a named string argument that can be written to an object stream, cloned, and copied to
 * or from the ICS context under a prefix, with or without an extra boolean flag.
 */
package com.zalralix.xcelerate.interfaces;

import COM.FutureTense.Interfaces.ICS;

import java.io.IOException;
import java.io.ObjectOutputStream;

public interface IArgument
	{
	public static final String NAME = "name";
	public static final String VALUE = "value";
	
	public void writeObject(ObjectOutputStream oos) throws IOException;

	public Object clone();
	 
	public void scatter(ICS ics, String prefix);
	public void gather(ICS ics, String prefix);
	
	public void scatter(ICS ics, String prefix, boolean inFront);
	public void gather(ICS ics, String prefix, boolean inFront);
	
	public java.lang.String getName();
	public java.lang.String getValue();
	}
