// Stand-in for the host's COM.FutureTense.Mobility.DeviceCacheOverObjectCache: the cache of devices already detected, by user agent.
package COM.FutureTense.Mobility;

import com.ralbevex.cs.core.mobility.device.Device;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DeviceCacheOverObjectCache
{
	private static final Map<String, Device> devices = new ConcurrentHashMap<String, Device>();

	/**
	 * The device detected for the user agent, or null.
	 */
	public static Device get(String userAgent)
	{
		return (userAgent == null) ? null : devices.get(userAgent);
	}

	public static void put(String userAgent, Device device)
	{
		if (userAgent != null && device != null)
			devices.put(userAgent, device);
	}

	/**
	 * Forgets every detected device, so the next request detects again (e.g. after device groups
	 * changed).
	 */
	public static void clear()
	{
		devices.clear();
	}
}
