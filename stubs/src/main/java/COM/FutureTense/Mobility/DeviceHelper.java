// Stand-in for the host's COM.FutureTense.Mobility.DeviceHelper: lookups the device tags make (render mode, site catalog page, site id, a site's site plan for a device group) through the ICS.
package COM.FutureTense.Mobility;

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import java.util.Arrays;

public class DeviceHelper
{
	/**
	 * True when the page renders for preview or in-site editing (rendermode preview... or insite...).
	 */
	public static boolean isPreviewOrInsite(ICS ics)
	{
		String rm = ics.GetVar("rendermode");
		return rm != null && (rm.startsWith("preview") || rm.startsWith("insite"));
	}

	/**
	 * True when the site catalog holds the page.
	 */
	public static boolean isCatalogExist(ICS ics, String pagename)
	{
		if (pagename == null)
			return false;
		IList list = ics.SQL("SiteCatalog", "SELECT pagename FROM SiteCatalog", null, -1, true, new StringBuffer());
		for (int i = 1; list != null && i <= list.numRows(); i++)
		{
			list.moveTo(i);
			if (pagename.equals(value(list, "pagename")))
				return true;
		}
		return false;
	}

	/**
	 * The id of the site (publication) of that name, or null.
	 */
	public static String getSiteID(ICS ics, String siteName)
	{
		if (siteName == null)
			return null;
		IList list = ics.SQL("Publication", "SELECT id, name FROM Publication", null, -1, true, new StringBuffer());
		for (int i = 1; list != null && i <= list.numRows(); i++)
		{
			list.moveTo(i);
			if (siteName.equals(value(list, "name")))
				return value(list, "id");
		}
		return null;
	}

	/**
	 * The id of the site's site plan for the device group whose suffix is d: the first (lowest id)
	 * non-void site plan of the site that lists the group in its devicegroups. With no suffix,
	 * the site's first site plan. Null when there is none.
	 */
	public static String getSitePlanID(ICS ics, String pubid, String d)
	{
		if (pubid == null)
			return null;
		String groupId = null;
		if (d != null && d.length() > 0)
		{
			IList groups = ics.SQL("DeviceGroup", "SELECT id, devicegroupsuffix, status FROM DeviceGroup", null, -1, true,
				new StringBuffer());
			for (int i = 1; groups != null && i <= groups.numRows() && groupId == null; i++)
			{
				groups.moveTo(i);
				if (d.equals(value(groups, "devicegroupsuffix")) && !"VO".equals(value(groups, "status")))
					groupId = value(groups, "id");
			}
			if (groupId == null)
				return null;
		}
		IList plans = ics.SQL("SitePlan", "SELECT sp.id, sp.devicegroups, ap.pubid FROM SitePlan sp, AssetPublication ap"
			+ " WHERE ap.assetid = sp.id AND sp.status <> 'VO' ORDER BY sp.id", null, -1, true, new StringBuffer());
		for (int i = 1; plans != null && i <= plans.numRows(); i++)
		{
			plans.moveTo(i);
			if (!pubid.equals(value(plans, "pubid")))
				continue;
			if (groupId == null)
				return value(plans, "id");
			String groupList = value(plans, "devicegroups");
			if (groupList != null && Arrays.asList(groupList.replace(" ", "").split(",")).contains(groupId))
				return value(plans, "id");
		}
		return null;
	}

	private static String value(IList list, String column)
	{
		try
		{
			return list.getValue(column);
		}
		catch (NoSuchFieldException e)
		{
			throw new IllegalStateException("column " + column + " missing from " + list, e);
		}
	}
}
