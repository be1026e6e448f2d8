// Stand-in for the flex-asset library's blob service: binary data kept in the MungoBlobs table.
package com.zalralix.gator.interfaces;

import COM.FutureTense.Interfaces.FTVAL;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.basic.interfaces.IListBasic;

public interface IBlobService
{
	/** Stores the data as a new blob, its file named folder/filename, and returns the blob's id. */
	String saveBinaryData(String folder, String filename, FTVAL data) throws AssetException;

	/** The blob's row (id, urldata), or null when there is no such blob. */
	IListBasic readBinaryData(String id) throws AssetException;

	/** The blob's bytes, or null when there is no such blob. */
	byte[] readBinaryDataInBytes(String id) throws AssetException;
}
