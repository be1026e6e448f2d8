// Stand-in for the maker's basic library AbstractAssetEventListener: turns an AssetEvent into the call for its operation
// (added, updated, deleted, approved); listeners override those they care about.
package com.zalralix.basic.event;

import java.util.Map;

import COM.FutureTense.Interfaces.ICS;

import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.cs.core.event.EventException;
import com.ralbevex.cs.core.event.Listener;

public abstract class AbstractAssetEventListener implements Listener<AssetEvent>
{
	public void onEvent(AssetEvent event) throws EventException
	{
		init(event.getICS());
		AssetId id = event.getId();
		switch (event.getOp())
		{
			case ADD:
				assetAdded(id);
				break;
			case DELETE:
				assetDeleted(id);
				break;
			case APPROVED:
				assetApproved(id, event.getAttributes());
				break;
			default:
				assetUpdated(id, event.getAttributes());
		}
	}

	/** Called with the event's session before each event. */
	public void init(ICS ics)
	{
	}

	public abstract void assetAdded(AssetId id);

	public abstract void assetUpdated(AssetId id);

	public abstract void assetDeleted(AssetId id);

	/** An update (also an undone check-out or an unapproval), with the event's attributes. */
	public void assetUpdated(AssetId id, Map<String, Object> attributes)
	{
		assetUpdated(id);
	}

	/** An approval for a publishing target (attribute targetId). */
	public void assetApproved(AssetId id, Map<String, Object> attributes)
	{
	}
}
