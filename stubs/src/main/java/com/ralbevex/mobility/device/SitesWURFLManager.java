// Stand-in for the maker's WURFL device manager: reads a WURFL device repository (wurfl.xml, or a zip holding it)
// and its patch files into devices (id, user agent, fall-back, capabilities); a patch adds devices or changes
// capabilities. A repository that cannot be read makes the constructor throw. Device detection is not rebuilt.
package com.ralbevex.mobility.device;

import COM.FutureTense.Mobility.Device.SitesDeviceManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SitesWURFLManager implements SitesDeviceManager {

	/** One device of the repository: its user agent, fall-back device and capabilities. */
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
			NodeList list = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getElementsByTagName("device");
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
					device.fallBack = d.getAttribute("fall_back");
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
