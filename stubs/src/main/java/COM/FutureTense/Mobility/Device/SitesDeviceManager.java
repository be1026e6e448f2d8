// Stand-in for the host's COM.FutureTense.Mobility.Device.SitesDeviceManager: a device repository loaded for detection: which device a user agent is, and that device's capabilities.
package COM.FutureTense.Mobility.Device;

import java.util.Map;

public interface SitesDeviceManager
{
	/**
	 * The id of the repository's device that the user agent is, or null when it knows none.
	 */
	public String getDeviceId(String userAgent);

	/**
	 * The capabilities (name to value) of the device, empty for an unknown device.
	 */
	public Map<String, String> getCapabilities(String deviceId);
}
