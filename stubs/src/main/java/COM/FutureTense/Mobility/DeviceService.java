// Stand-in for the host's COM.FutureTense.Mobility.DeviceService: detects the device a request (or a user agent) comes from.
package COM.FutureTense.Mobility;

import COM.FutureTense.Interfaces.ICS;

import com.ralbevex.cs.core.mobility.device.Device;

public interface DeviceService
{
	/**
	 * The device of the current request.
	 */
	public Device getDevice(ICS ics);

	/**
	 * The device the user agent names.
	 */
	public Device getDevice(String userAgent, ICS ics);
}
