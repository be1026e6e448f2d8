// Stand-in for the host's Device: the device a request came from, as the device service found
// it from the user agent.
package com.ralbevex.cs.core.mobility.device;

public class Device {
	private final String id;
	private final String userAgent;
	private final DeviceGroup deviceGroup;
	private final DeviceCapabilities capabilities;

	public Device(String id, String userAgent, DeviceGroup deviceGroup, DeviceCapabilities capabilities) {
		this.id = id;
		this.userAgent = userAgent;
		this.deviceGroup = deviceGroup;
		this.capabilities = null == capabilities ? new DeviceCapabilities(null) : capabilities;
	}

	public String getId() {
		return id;
	}

	public String getUserAgent() {
		return userAgent;
	}

	/** The group, or null when the device falls in none. */
	public DeviceGroup getDeviceGroup() {
		return deviceGroup;
	}

	public DeviceCapabilities getDeviceCapabilities() {
		return capabilities;
	}

	public String getCapability(String name) {
		return capabilities.getCapability(name);
	}
}
