/*
 * Declares bookkeeping for publish sessions, keyed by a pubSession string. Assets are added as an
 * IList or as a map from strings to string lists, then read back or deleted. A session can be tied
 * to a MirrorQueue and moved through pre- and post-publish, check-out, check-in and undo steps.
 */
package com.zalralix.xcelerate.interfaces;

import COM.FutureTense.Interfaces.IList;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.publish.MirrorQueue;

import java.util.Date;
import java.util.List;
import java.util.Map;

public interface IAssetPublishList
	{
	public void install(String jdbcKey) throws AssetException;

	public void deinstall() throws AssetException;

	public void addSessionAssets(String pubSession, IList assets) throws AssetException;
	
	public void addSessionAssets(String pubSession, Map<String,List<String>> assets) throws AssetException;
	
	public void deleteSessionAssets(String pubSession) throws AssetException;
	
	public void addMirrorQueue(String pubSession, MirrorQueue queue) throws AssetException;
	
	public void cleanUpTarget(String pubSession, MirrorQueue queue) throws AssetException;
	
	public void notifyOfAbort(String pubSession, MirrorQueue queue) throws AssetException;

	public IList getSessionAssets(String pubSession) throws AssetException;
	
	public void prePublish(String pubSession) throws AssetException;

	/**
	 * postPublish takes the current time as a Date argument instead of reading it, so the caller
	 * decides which time is used.
	 */
	public void postPublish(String pubSession, Date now) throws AssetException;
	
	public void notifyPublishChange(String pubSession) throws AssetException;
	
	/**
	 * checkOutAssets, checkInAssets and undoCheckout each act on a whole session rather than on
	 * single assets.
	 */
	public void checkOutAssets(String pubSession) throws AssetException;
	public void checkInAssets(String pubSession) throws AssetException;
	public void undoCheckout(String pubSession) throws AssetException;
	
	/**
	 * This is the only method keyed by a pubClass and a primitive long asset id rather than by a
	 * pubSession.
	 */
	public boolean isBeingPublished(String pubClass, long assetID) throws AssetException;
	}
