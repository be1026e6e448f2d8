/*
 * Declares a collection of IArgument entries addressed by name, with set, get, delete and clear,
 * plus the same stream writing, cloning and ICS scatter and gather overloads that IArgument
 * declares.
 */
package com.zalralix.xcelerate.interfaces;

import COM.FutureTense.Interfaces.ICS;

import java.io.IOException;
import java.io.ObjectOutputStream;

public interface IArgumentList
	{
	public static final String ARGUMENT = "argument";
	
	public void writeObject(ObjectOutputStream oos) throws IOException;

	public void scatter(ICS ics, String prefix);
	public void gather(ICS ics, String prefix);
	
	public void scatter(ICS ics, String prefix, boolean inFront);
	public void gather(ICS ics, String prefix, boolean inFront);
	
	public Object clone();
	
	public IArgument[] getAll();
	
	/**
	 * set takes the name and value as plain strings, while get returns the whole IArgument.
	 */
	public void set(java.lang.String name, java.lang.String value);
	public IArgument get(java.lang.String name);
	public void delete(java.lang.String name);
	public void clear();
	}
