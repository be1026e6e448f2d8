// Stand-in for the host's device DeviceGroup: the group a device falls in, with the suffix of
// the templates made for it.
package com.ralbevex.cs.core.mobility.device;

public class DeviceGroup {
	private final String name;
	private final String suffix;

	public DeviceGroup(String name, String suffix) {
		this.name = name;
		this.suffix = suffix;
	}

	public String getName() {
		return name;
	}

	public String getSuffix() {
		return suffix;
	}
}
