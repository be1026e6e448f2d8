// Stand-in for the host's CSDeviceProperties: the standard name of a device capability, the
// lower-case, underscore-separated form the device capabilities are kept under
// ("Pointing Method" -> "pointing_method").
package com.ralbevex.cs.core.mobility;

public final class CSDeviceProperties {
	private CSDeviceProperties() {
	}

	public static String getStdPropertyName(String name) {
		if (null == name) {
			return null;
		}
		return name.trim().toLowerCase().replaceAll("[\\s-]+", "_");
	}
}
