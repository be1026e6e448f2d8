package com.ralbevex.engage;

import COM.FutureTense.Interfaces.ICS;

import com.ralbevex.engage.impl.EngageEngine;

public class EngageEngineFactory {
	/**
	 * Returns a new Engage Engine for the given ContentServer context.
	 * 
	 * @param cs
	 * @return
	 * @throws EngageException
	 */
	public IEngageEngine getEngine(ICS cs) throws EngageException {
		// Every call builds a new engine; nothing is cached between calls.
		return new EngageEngine(cs);
	}
	
}
