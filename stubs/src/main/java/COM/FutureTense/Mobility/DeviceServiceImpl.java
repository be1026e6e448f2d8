// Stand-in for the host's device detection service (the DeviceService the service locator hands out): the user agent is looked up in the active device repository (DeviceRepository; a devices XML file through SitesDeviceManagerImpl, a WURFL one with its patches through SitesWURFLManager), and the device falls in the first active device group, by priority, whose user agent pattern, device name list or capabilities match it. An unknown user agent gets the default device (id "default"). Detected devices are cached by user agent in DeviceCacheOverObjectCache.
package COM.FutureTense.Mobility;

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;
import COM.FutureTense.Mobility.Device.SitesDevice;
import COM.FutureTense.Mobility.Device.SitesDeviceManager;
import COM.FutureTense.Mobility.Device.SitesDeviceManagerImpl;

import com.ralbevex.cs.core.mobility.device.Device;
import com.ralbevex.cs.core.mobility.device.DeviceGroup;
import com.ralbevex.mobility.device.SitesWURFLManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class DeviceServiceImpl implements DeviceService
{
	/** The id of the device given to a user agent the repository doesn't know. */
	public static final String DEFAULT_DEVICE_ID = "default";

	public Device getDevice(ICS ics)
	{
		// In preview and in-site editing a useragent variable stands for the device being previewed.
		String ua = DeviceHelper.isPreviewOrInsite(ics) && ics.GetVar("useragent") != null ? ics.GetVar("useragent")
			: ics.ResolveVariables("CS.Header.User-Agent");
		return getDevice(ua, ics);
	}

	public Device getDevice(String userAgent, ICS ics)
	{
		String key = (userAgent == null) ? "" : userAgent;
		Device cached = DeviceCacheOverObjectCache.get(key);
		if (cached != null)
			return cached;
		SitesDeviceManager sdm = activeManager(ics);
		String id = (sdm == null) ? null : sdm.getDeviceId(userAgent);
		Map<String, String> caps = (id == null) ? null : sdm.getCapabilities(id);
		SitesDevice device = new SitesDevice(id == null ? DEFAULT_DEVICE_ID : id, userAgent, caps);
		device.setDeviceGroup(matchGroup(ics, device));
		DeviceCacheOverObjectCache.put(key, device);
		return device;
	}

	private static SitesDeviceManager activeManager(ICS ics)
	{
		try
		{
			DeviceRepository dr = new DeviceRepository(ics);
			DeviceRepositoryObject repo = dr.getActiveRepository();
			String path = new File(repo.getFolder(), repo.getFileName()).getPath();
			if (DeviceRepositoryType.DEVICESXML.getName().equals(repo.getType()))
				return new SitesDeviceManagerImpl(path);
			List<String> patches = new ArrayList<String>();
			if (DeviceRepositoryType.WURFLROOTXML.getName().equals(repo.getType()))
			{
				for (DeviceRepositoryObject patch : dr.getAllPatches())
					patches.add(new File(patch.getFolder(), patch.getFileName()).getPath());
			}
			return new SitesWURFLManager(path, patches.toArray(new String[0]));
		}
		catch (Exception e)
		{
			ics.LogMsg("DeviceService: no device repository: " + e.getMessage());
			return null;
		}
	}

	private static DeviceGroup matchGroup(ICS ics, SitesDevice device)
	{
		IList groups = ics.SQL("DeviceGroup", "SELECT id, name, devicegroupsuffix, useragent, capabilities, devicenamelist, priority"
			+ " FROM DeviceGroup WHERE active = 'Y' AND status <> 'VO' ORDER BY priority", null, -1, true, new StringBuffer());
		for (int i = 1; groups != null && i <= groups.numRows(); i++)
		{
			groups.moveTo(i);
			try
			{
				if (matches(groups.getValue("useragent"), groups.getValue("devicenamelist"), groups.getValue("capabilities"), device))
					return new DeviceGroup(groups.getValue("name"), groups.getValue("devicegroupsuffix"));
			}
			catch (NoSuchFieldException e)
			{
				throw new IllegalStateException(e);
			}
		}
		return null;
	}

	private static boolean matches(String uaPattern, String names, String capabilities, SitesDevice device)
	{
		if (uaPattern != null && uaPattern.trim().length() > 0 && device.getUserAgent() != null
			&& Pattern.compile(uaPattern, Pattern.CASE_INSENSITIVE | Pattern.MULTILINE).matcher(device.getUserAgent()).find())
			return true;
		if (names != null && names.trim().length() > 0)
		{
			for (String n : names.split(","))
			{
				if (n.trim().equalsIgnoreCase(device.getId()) || n.trim().equalsIgnoreCase(device.getCapability("model_name")))
					return true;
			}
		}
		if (!FilterHelper.isEmptyCapability(capabilities))
		{
			for (String pair : capabilities.split("[,;]"))
			{
				int eq = pair.indexOf('=');
				if (eq > 0 && !pair.substring(eq + 1).trim().equalsIgnoreCase(device.getCapability(pair.substring(0, eq).trim())))
					return false;
			}
			return true;
		}
		return false;
	}
}
