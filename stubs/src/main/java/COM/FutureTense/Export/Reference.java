// Stand-in for the host's COM.FutureTense.Export.Reference: the base of an exported item's reference (a page or a blob), made by class name from its arguments and keyed by them.
package COM.FutureTense.Export;

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IReference;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class Reference implements IReference
{
	public static Log log = LogFactory.getLog("COM.FutureTense.Export");

	/** The exported file's name below the export root, once computed. */
	protected String mDiskName;
	/** The exported bytes, once rendered or read. */
	protected byte[] mBits;
	/** The reference key, when a subclass fixes it. */
	protected String mKey;

	private Map parameters = new HashMap();
	private final Map<String, Object> attributes = new HashMap<String, Object>();
	private String fragment;

	/**
	 * Makes an instance of the named Reference class (public no-argument constructor) and hands it
	 * the arguments.
	 */
	public static IReference createReference(String className, ICS ics, Map args)
		throws ReferenceException
	{
		Reference ref;
		try
		{
			ref = (Reference) Class.forName(className).newInstance();
		}
		catch (Exception e)
		{
			throw new ReferenceException("Cannot create reference " + className + ": " + e, e);
		}
		ref.setParameters(args, ics);
		return ref;
	}

	/**
	 * Keeps the arguments as the reference's parameters; subclasses read and trim them first.
	 */
	public void setParameters(Map args, ICS ics) throws ReferenceException
	{
		if (args == null)
			throw new ReferenceException("No arguments for " + getClass().getName());
		parameters = new HashMap(args);
	}

	/**
	 * The parameters as last set, not a copy.
	 */
	public Map getRawParameters()
	{
		return parameters;
	}

	public void setAttribute(String name, Object value)
	{
		attributes.put(name, value);
	}

	public void setFragment(String fragment)
	{
		this.fragment = fragment;
	}

	public String getFragment()
	{
		return fragment;
	}

	public Object getKey(ICS ics)
	{
		return getKey(ics, true);
	}

	/**
	 * The parameters as "name=value" pairs joined by '&', sorted by name; values URL-encoded when
	 * encode is true.
	 */
	public Object getKey(ICS ics, boolean encode)
	{
		return stringFromArgs(ics, parameters, encode);
	}

	/**
	 * The arguments as "name=value" pairs joined by '&', sorted by name; null values are skipped.
	 */
	protected String stringFromArgs(ICS ics, Map args, boolean encode)
	{
		StringBuilder sb = new StringBuilder();
		Iterator it = new TreeMap(args).entrySet().iterator();
		while (it.hasNext())
		{
			Map.Entry e = (Map.Entry) it.next();
			if (e.getValue() == null)
				continue;
			if (sb.length() > 0)
				sb.append('&');
			String value = String.valueOf(e.getValue());
			sb.append(e.getKey()).append('=').append(encode ? encode(value) : value);
		}
		return sb.toString();
	}

	private static String encode(String s)
	{
		try
		{
			return URLEncoder.encode(s, "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Whether URLs made for this reference may carry the session id.
	 */
	public boolean sessionEncode()
	{
		return true;
	}

	public abstract String getDiskName(ICS ics);

	/**
	 * The bytes to export, rendered or read on demand.
	 */
	public abstract byte[] getBits(ICS ics);

	/**
	 * Whether the export run writes this reference.
	 */
	public abstract boolean needsExport(ICS ics);

	@Override
	public String toString()
	{
		return (mKey != null) ? mKey : stringFromArgs(null, parameters, false);
	}
}
