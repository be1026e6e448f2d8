// Stand-in for the host's COM.FutureTense.Mobility.Device.SitesDevice: a device detected from a device repository (id, user agent, capabilities), with the device group it is put in.
package COM.FutureTense.Mobility.Device;

import com.ralbevex.cs.core.mobility.device.Device;
import com.ralbevex.cs.core.mobility.device.DeviceCapabilities;
import com.ralbevex.cs.core.mobility.device.DeviceGroup;

import java.util.Map;

public class SitesDevice extends Device
{
	private DeviceGroup deviceGroup;

	public SitesDevice(String id, String userAgent, Map<String, String> capabilities)
	{
		super(id, userAgent, null, new DeviceCapabilities(capabilities));
	}

	@Override
	public DeviceGroup getDeviceGroup()
	{
		return deviceGroup;
	}

	public void setDeviceGroup(DeviceGroup deviceGroup)
	{
		this.deviceGroup = deviceGroup;
	}
}
