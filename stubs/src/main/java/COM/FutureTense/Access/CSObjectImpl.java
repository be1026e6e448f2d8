// Stand-in for the host's COM.FutureTense.Access.CSObjectImpl: a secured content server object (type, subtype, name, site and its properties) as values.
package COM.FutureTense.Access;

import com.ralbevex.cs.core.security.CSObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the type, subtype, name, site and properties as passed; without a map, the properties
 * start as an empty HashMap.
 */
public class CSObjectImpl implements CSObject
{
	private final String type;
	private final String subtype;
	private final String name;
	private final String site;
	private final Map<String, String> properties;

	public CSObjectImpl(String type, String subtype, String name, String site)
	{
		this(type, subtype, name, site, new HashMap<String, String>());
	}

	public CSObjectImpl(String type, String subtype, String name, String site, Map<String, String> properties)
	{
		this.type = type;
		this.subtype = subtype;
		this.name = name;
		this.site = site;
		this.properties = properties;
	}

	public String getType()
	{
		return type;
	}

	public String getSubtype()
	{
		return subtype;
	}

	public String getName()
	{
		return name;
	}

	public String getSite()
	{
		return site;
	}

	public Map<String, String> getProperties()
	{
		return properties;
	}
}
