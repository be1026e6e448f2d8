// Stand-in for the host's DeviceCapabilities: a device's capabilities by standard name.
package com.ralbevex.cs.core.mobility.device;

import java.util.HashMap;
import java.util.Map;

public class DeviceCapabilities {
	private final Map<String, String> capabilities;

	public DeviceCapabilities(Map<String, String> capabilities) {
		this.capabilities = null == capabilities ? new HashMap<String, String>() : new HashMap<String, String>(capabilities);
	}

	public boolean hasCapability(String name) {
		return capabilities.containsKey(name);
	}

	/** The value of the capability, or null when the device has none of that name. */
	public String getCapability(String name) {
		return capabilities.get(name);
	}
}
