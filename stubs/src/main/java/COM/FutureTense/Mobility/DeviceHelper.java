// Stand-in for the host's COM.FutureTense.Mobility.DeviceHelper: lookups the device tags make (render mode, default device, site catalog page, site id, a site's site plan for a device group) through the ICS.
package COM.FutureTense.Mobility;

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.ralbevex.cs.core.mobility.device.Device;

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
	 * True for the device an unknown user agent gets (see DeviceServiceImpl).
	 */
	public static boolean isDefaultDevice(Device device)
	{
		return device != null && DeviceServiceImpl.DEFAULT_DEVICE_ID.equals(device.getId());
	}

	/**
	 * True when the site catalog holds the page.
	 */
	public static boolean isCatalogExist(ICS ics, String pagename)
	{
		if (pagename == null)
			return false;
		IList list = query(ics, "SiteCatalog", "SELECT pagename FROM SiteCatalog WHERE pagename = ?", pagename);
		return list != null && list.hasData();
	}

	/**
	 * The id of the site (publication) of that name, or null.
	 */
	public static String getSiteID(ICS ics, String siteName)
	{
		if (siteName == null)
			return null;
		IList list = query(ics, "Publication", "SELECT id FROM Publication WHERE name = ?", siteName);
		return (list != null && list.hasData()) ? value(list, 1, "id") : null;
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
			IList groups = query(ics, "DeviceGroup",
				"SELECT id FROM DeviceGroup WHERE devicegroupsuffix = ? AND status <> 'VO' ORDER BY id", d);
			if (groups == null || !groups.hasData())
				return null;
			groupId = value(groups, 1, "id");
		}
		PreparedStmt stmt = new PreparedStmt("SELECT sp.id, sp.devicegroups FROM SitePlan sp, AssetPublication ap"
			+ " WHERE ap.assetid = sp.id AND ap.pubid = ? AND sp.status <> 'VO' ORDER BY sp.id", Arrays.asList("SitePlan", "AssetPublication"));
		StatementParam param = stmt.newParam();
		param.setString(0, pubid);
		IList plans = ics.SQL(stmt, param, true);
		for (int i = 1; plans != null && i <= plans.numRows(); i++)
		{
			if (groupId == null)
				return value(plans, i, "id");
			String groupList = value(plans, i, "devicegroups");
			if (groupList != null && Arrays.asList(groupList.replace(" ", "").split(",")).contains(groupId))
				return value(plans, i, "id");
		}
		return null;
	}

	private static IList query(ICS ics, String table, String sql, String value)
	{
		PreparedStmt stmt = new PreparedStmt(sql, Arrays.asList(table));
		StatementParam param = stmt.newParam();
		param.setString(0, value);
		return ics.SQL(stmt, param, true);
	}

	private static String value(IList list, int row, String column)
	{
		list.moveTo(row);
		try
		{
			return list.getValue(column);
		}
		catch (NoSuchFieldException e)
		{
			throw new IllegalStateException("column " + column + " missing from the query", e);
		}
	}
}
