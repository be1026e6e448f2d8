package com.zalralix.xcelerate.interfaces;

import com.zalralix.basic.interfaces.AssetException;

/** 
 * A mapping between alias names and satellite paths.  A directory on the local
 * machine can have the same alias on each satellite.
 */
public interface IAliasManager {
	
	IAlias create();
	/**
	 * load looks up by id, loadName by alias name.
	 */
	IAlias load(String id) throws AssetException;
	IAlias loadName(String name) throws AssetException;
	IAlias[] getAll() throws AssetException;

	void save(IAlias alias) throws AssetException;
	
	/**
	 * Takes a satellite id, not an alias id.
	 */
	void deleteSatellite(String satelliteID) throws AssetException;
	
	/**
	* Gets the local directory associated with an alias.
	*/
	String findLocalDirectory(String name) throws AssetException;

}
