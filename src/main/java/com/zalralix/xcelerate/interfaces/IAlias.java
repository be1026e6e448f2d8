/*
 * Defines an alias: a named local path with an id, a description and per-satellite paths held in
 * an IAliasSatellite. Its scatter and gather methods take an ICS and a prefix.
 */
package com.zalralix.xcelerate.interfaces;

import COM.FutureTense.Interfaces.ICS;

public interface IAlias {
		
	String ID = "id";
	String NAME = "name";
	String DESCRIPTION = "description";
	String LOCALPATH = "localpath";
	/**
	 * The satellite paths are exposed as one IAliasSatellite object and not as a plain list.
	 */
	String SATPATHS = "satpaths";
	
	void scatter(ICS ics,String prefix);
	void gather(ICS ics,String prefix);
	
	String getID();
	
	void setName(String name);
	String getName();
	
	void setDescription(String description);
	String getDescription();
	
	void setLocalPath(String localPath);
	String getLocalPath();
	
	IAliasSatellite getSatellites();
	void setSatellites(IAliasSatellite satellites);
}
