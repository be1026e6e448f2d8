/*
 * Wraps a reference string and asset id in a new ExportKey; nothing is cached.
 */
package com.zalralix.xcelerate.interfaces;

import com.zalralix.xcelerate.publish.ExportKey;

/**
 * Creates an ExportKey object.
 */
public class ExportKeyFactory {
		
	private ExportKeyFactory() { }
	
	public static IExportKey make(String reference,Long assetID) {
		return new ExportKey(reference,assetID);
	}
}
