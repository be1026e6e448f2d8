/*
 * A page IReference that is initialized from an ICS alone or from an ICS with a page id. It
 * exposes its asset id and a pagename resolved through an ICS.
 */
package com.zalralix.xcelerate.interfaces;

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IReference;

import com.zalralix.basic.interfaces.AssetException;

public interface IPageRef extends IReference {

	public static final String CACHE_PREFIX = "export-";

	public abstract boolean init(ICS ics);

	public boolean init(ICS ics, Long pageId) throws AssetException;

	public Long getAssetId();

	public String getPagename(ICS ics);

}
