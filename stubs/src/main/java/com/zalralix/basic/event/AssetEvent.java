// Stand-in for the maker's basic library AssetEvent: what happened to an asset (its id, the operation, the session and
// attributes such as the user), handed to the asset event listeners.
package com.zalralix.basic.event;

import java.util.Map;

import COM.FutureTense.Interfaces.ICS;

import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.cs.core.event.Event;

public interface AssetEvent extends Event
{
	public enum OP_TYPE { ADD, UPDATE, DELETE, UNDOCHECKOUT, APPROVED, UNAPPROVED }

	public ICS getICS();

	public AssetId getId();

	public OP_TYPE getOp();

	/** whether the event comes from a change the user made (rather than one pushed by publishing) */
	public boolean isPullMode();

	public Map<String, Object> getAttributes();
}
