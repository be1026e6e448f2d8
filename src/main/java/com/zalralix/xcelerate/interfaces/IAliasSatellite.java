package com.zalralix.xcelerate.interfaces;

import COM.FutureTense.Interfaces.ICS;

public interface IAliasSatellite {
	
	String SATID = "id";
	String SATPATH = "path";
	
	void scatter(ICS ics,String prefix);
	void gather(ICS ics,String prefix);
	
	/**
	* Gets a list of all satellites present in the db.
	*/
	String[] getSatelliteIDs();
	
	/**
	 * Keyed by satellite id; the ids come from getSatelliteIDs.
	 */
	String getSatellitePath(String satelliteID);
	void addSatellitePath(String satelliteID, String path);
	void deleteSatellitePath(String satelliteID);
	
	void clearSatellites();
}
