// Stand-in for the host's COM.FutureTense.Cache.Satellite: a satellite server registered with the content server; the registrations are the URLs listed, comma-separated, in the property cs.satelliteservers.
package COM.FutureTense.Cache;

import COM.FutureTense.Interfaces.ICS;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class Satellite
{
	public static final String PROPERTY = "cs.satelliteservers";

	private final String url;

	private Satellite(String url)
	{
		this.url = url;
	}

	/**
	 * The registered satellite servers, in listed order; empty when none is listed.
	 */
	public static Collection<Satellite> getAll(ICS ics)
	{
		List<Satellite> all = new ArrayList<Satellite>();
		String list = ics.GetProperty(PROPERTY);
		if (list != null)
		{
			for (String url : list.split(","))
			{
				if (url.trim().length() > 0)
					all.add(new Satellite(url.trim()));
			}
		}
		return all;
	}

	/**
	 * The server's URL, e.g. "http://host:8080/ss/Satellite".
	 */
	public String satelliteServerUrl()
	{
		return url;
	}
}
