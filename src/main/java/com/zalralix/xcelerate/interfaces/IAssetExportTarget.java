/*
 * Declares one export setting that binds an asset, given by type and id, to a file name and path
 * for a target. scatter and gather copy it to and from ICS under a prefix.
 */
package com.zalralix.xcelerate.interfaces;

import COM.FutureTense.Interfaces.ICS;

public interface IAssetExportTarget
	{
	public static final String ID = "id";
	public static final String TARGET = "target";
	public static final String ASSETTYPE = "assettype";
	public static final String ASSETID = "assetid";
	public static final String FILENAME = "filename";
	public static final String PATH = "path";
	
	public void scatter(ICS ics, String prefix);
	
	public void gather(ICS ics, String prefix);
	
	// Getters
	public java.lang.Long getID();
	public java.lang.Long getTargetID();
	public java.lang.String getAssetType();
	public java.lang.Long getAssetID();
	public java.lang.String getFileName();
	public java.lang.String getPath();

	// Setters
	public void setFileName(String fileName);
	public void setPath(String path);
	}
