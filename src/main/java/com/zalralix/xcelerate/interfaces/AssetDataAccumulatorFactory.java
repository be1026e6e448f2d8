/*
 * Builds a new AssetDataAccumulator on each call and passes the afterPublishWrite flag through.
 * Nothing is cached in the ICS object pool, so each caller gets its own instance.
 */
package com.zalralix.xcelerate.interfaces;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.asset.AssetDataAccumulator;

/**
 * Creates an AssetDataAccumulator object.
 */
public class AssetDataAccumulatorFactory {	
	
	private AssetDataAccumulatorFactory() { }

	public static IAssetDataAccumulator make(ICS ics,boolean afterPublishWrite) throws AssetException {			
			return new AssetDataAccumulator(ics,afterPublishWrite);
	}
}
