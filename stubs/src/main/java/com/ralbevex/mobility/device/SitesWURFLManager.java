// Stand-in for the maker's WURFL device manager: reads a WURFL device repository (wurfl.xml, or a zip holding it)
// and its patch files into devices (id, user agent, fall-back, capabilities); a patch adds devices or changes
// capabilities. A user agent is the device whose user agent it is, else the device with the longest user agent it
// starts with; a device's capabilities are its own over those of its fall-back chain. A repository that cannot be
// read, or holds no device, makes the constructor throw.
package com.ralbevex.mobility.device;

import COM.FutureTense.Mobility.Device.SitesDeviceManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SitesWURFLManager implements SitesDeviceManager {

	/** One device of the repository: its user agent, fall-back device and own capabilities. */
	private static final class Device {
		String userAgent;
		String fallBack;
		final Map<String, String> capabilities = new HashMap<String, String>();
	}

	private final Map<String, Device> devices = new LinkedHashMap<String, Device>();

	public SitesWURFLManager(String repositoryPath) throws Exception {
		this(repositoryPath, new String[0]);
	}

	public SitesWURFLManager(String repositoryPath, String[] patchPaths) throws Exception {
		read(repositoryPath);
		for (String patch : patchPaths) {
			read(patch);
		}
		if (devices.isEmpty()) {
			throw new IOException("No device in " + repositoryPath);
		}
	}

	public String getDeviceId(String userAgent) {
		if (userAgent == null) {
			return null;
		}
		String best = null;
		int bestLength = -1;
		for (Map.Entry<String, Device> e : devices.entrySet()) {
			String ua = e.getValue().userAgent;
			if (ua == null || ua.length() == 0) {
				continue;
			}
			if (ua.equals(userAgent)) {
				return e.getKey();
			}
			if (userAgent.startsWith(ua) && ua.length() > bestLength) {
				best = e.getKey();
				bestLength = ua.length();
			}
		}
		return best;
	}

	public Map<String, String> getCapabilities(String deviceId) {
		Map<String, String> ret = new HashMap<String, String>();
		Set<String> seen = new HashSet<String>();
		for (String id = deviceId; id != null && seen.add(id);) {
			Device d = devices.get(id);
			if (d == null) {
				break;
			}
			for (Map.Entry<String, String> c : d.capabilities.entrySet()) {
				if (!ret.containsKey(c.getKey())) {
					ret.put(c.getKey(), c.getValue());
				}
			}
			id = d.fallBack;
		}
		return ret;
	}

	private void read(String path) throws Exception {
		if (path.toLowerCase().endsWith(".zip")) {
			ZipFile zip = new ZipFile(new File(path));
			try {
				for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements();) {
					ZipEntry entry = e.nextElement();
					if (entry.getName().toLowerCase().endsWith(".xml")) {
						parse(zip.getInputStream(entry));
					}
				}
			} finally {
				zip.close();
			}
		} else {
			parse(new FileInputStream(path));
		}
	}

	private void parse(InputStream in) throws Exception {
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			NodeList list = f.newDocumentBuilder().parse(in).getElementsByTagName("device");
			for (int i = 0; i < list.getLength(); i++) {
				Element d = (Element) list.item(i);
				Device device = devices.get(d.getAttribute("id"));
				if (device == null) {
					device = new Device();
					devices.put(d.getAttribute("id"), device);
				}
				if (d.hasAttribute("user_agent")) {
					device.userAgent = d.getAttribute("user_agent");
				}
				if (d.hasAttribute("fall_back")) {
					String fb = d.getAttribute("fall_back");
					device.fallBack = "root".equals(fb) || fb.length() == 0 ? null : fb;
				}
				NodeList caps = d.getElementsByTagName("capability");
				for (int j = 0; j < caps.getLength(); j++) {
					Element c = (Element) caps.item(j);
					device.capabilities.put(c.getAttribute("name"), c.getAttribute("value"));
				}
			}
		} finally {
			in.close();
		}
	}
}
