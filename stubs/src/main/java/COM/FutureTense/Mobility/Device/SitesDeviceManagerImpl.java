// Stand-in for the host's COM.FutureTense.Mobility.Device.SitesDeviceManagerImpl: a device manager over a devices XML repository file, in this stand-in's plain form (see below).
package COM.FutureTense.Mobility.Device;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The repository file:
 * <pre>
 * &lt;devices&gt;&lt;device id="iphone" useragent="iPhone"&gt;&lt;capability name="model_name" value="iPhone"/&gt;...&lt;/device&gt;...&lt;/devices&gt;
 * </pre>
 * A user agent is the device whose useragent text it contains (case-insensitively); of several,
 * the one with the longest text.
 */
public class SitesDeviceManagerImpl implements SitesDeviceManager
{
	/** Device id to its user agent text, in file order. */
	private final Map<String, String> userAgents = new LinkedHashMap<String, String>();
	private final Map<String, Map<String, String>> capabilities = new HashMap<String, Map<String, String>>();

	/**
	 * Loads the repository file; throws when it can't be read or isn't a devices document.
	 */
	public SitesDeviceManagerImpl(String repositoryFilePath) throws Exception
	{
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		Document doc = f.newDocumentBuilder().parse(new File(repositoryFilePath));
		Element root = doc.getDocumentElement();
		if (!"devices".equals(root.getTagName()))
			throw new IllegalArgumentException(repositoryFilePath + " is not a devices repository (root <" + root.getTagName() + ">)");
		NodeList devices = root.getElementsByTagName("device");
		for (int i = 0; i < devices.getLength(); i++)
		{
			Element d = (Element) devices.item(i);
			String id = d.getAttribute("id");
			if (id.length() == 0)
				throw new IllegalArgumentException(repositoryFilePath + ": device " + (i + 1) + " has no id");
			userAgents.put(id, d.getAttribute("useragent"));
			Map<String, String> caps = new HashMap<String, String>();
			NodeList cl = d.getElementsByTagName("capability");
			for (int j = 0; j < cl.getLength(); j++)
			{
				Element c = (Element) cl.item(j);
				caps.put(c.getAttribute("name"), c.getAttribute("value"));
			}
			capabilities.put(id, caps);
		}
	}

	public String getDeviceId(String userAgent)
	{
		if (userAgent == null)
			return null;
		String ua = userAgent.toLowerCase();
		String best = null;
		int bestLength = -1;
		for (Map.Entry<String, String> e : userAgents.entrySet())
		{
			String text = e.getValue().toLowerCase();
			if (text.length() > 0 && ua.contains(text) && text.length() > bestLength)
			{
				best = e.getKey();
				bestLength = text.length();
			}
		}
		return best;
	}

	public Map<String, String> getCapabilities(String deviceId)
	{
		Map<String, String> caps = capabilities.get(deviceId);
		return (caps == null) ? Collections.<String, String>emptyMap() : Collections.unmodifiableMap(caps);
	}
}
