// Stand-in for the host's COM.FutureTense.Mobility.FilterHelper: tells whether a device group's screen dimension and capability filters hold any criterion.
package COM.FutureTense.Mobility;

public class FilterHelper
{
	/**
	 * Screen dimensions are numbers separated by commas (e.g. "320,480,,"); they are empty when no
	 * part holds a number.
	 */
	public static boolean isScreenDimensionEmpty(String screenDimensions)
	{
		if (screenDimensions == null)
			return true;
		for (String part : screenDimensions.split(","))
		{
			if (part.trim().matches("\\d+(\\.\\d+)?"))
				return false;
		}
		return true;
	}

	/**
	 * Capabilities are "name=value" pairs separated by commas or semicolons; they are empty when no
	 * pair has both a name and a value.
	 */
	public static boolean isEmptyCapability(String capabilities)
	{
		if (capabilities == null)
			return true;
		for (String pair : capabilities.split("[,;]"))
		{
			int eq = pair.indexOf('=');
			if (eq > 0 && pair.substring(0, eq).trim().length() > 0 && pair.substring(eq + 1).trim().length() > 0)
				return false;
		}
		return true;
	}
}
