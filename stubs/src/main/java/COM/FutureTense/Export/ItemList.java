// Stand-in for the host's COM.FutureTense.Export.ItemList: the items a request recorded (e.g. "asset-<id>:<type>"), handed to the list when the request ends.
package COM.FutureTense.Export;

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ItemList
{
	private final List<IItem> items = new ArrayList<IItem>();

	/**
	 * The host adds each item recorded while the request runs.
	 */
	public void add(IItem item)
	{
		items.add(item);
	}

	/**
	 * The recorded items, in recording order.
	 */
	public Iterator getList()
	{
		return items.iterator();
	}

	/**
	 * Called when the request ends; the list is emptied for the next request. Returns bSuccess.
	 */
	public boolean requestEnd(ICS ics, boolean bSuccess)
	{
		items.clear();
		return bSuccess;
	}
}
