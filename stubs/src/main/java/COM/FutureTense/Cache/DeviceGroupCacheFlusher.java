// Stand-in for the host's COM.FutureTense.Cache.DeviceGroupCacheFlusher: flushes what the host cached of the device group definitions.
package COM.FutureTense.Cache;

import COM.FutureTense.Interfaces.ICS;

public class DeviceGroupCacheFlusher
{
	/** The table device groups are stored in, read with cached queries by device detection. */
	private static final String DEVICEGROUP_TABLE = "DeviceGroup";

	/**
	 * Flushes the cached query results of the device group table, so detection reads the
	 * current groups.
	 */
	public void flushDeviceGroups(ICS ics)
	{
		ics.FlushCatalog(DEVICEGROUP_TABLE);
	}
}
