// Stand-in for the maker's basic library BaseSeed: a tag whose commands are numbered methods (setMethod) run by worker();
// the tag's attributes go into jspParams, nested seed tags reach the enclosing one's attribute map, and the argument
// helpers read the arguments and set errno -10004 for a missing one.
package com.zalralix.basic.seed;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.framework.jsp.Base;

public class BaseSeed extends Base
{
	private static final long serialVersionUID = 1L;

	protected static final Log _log = LogFactory.getLog(BaseSeed.class);

	/** the number of the command this tag runs */
	protected int mMethod;
	/** the tag's attributes, handed to worker */
	protected FTValList jspParams = new FTValList();
	/** values nested tags leave for this one while its body runs */
	private Map<Object, Object> m_aSeedAttributes;

	public void setMethod(int method)
	{
		mMethod = method;
	}

	/** command name to number */
	protected Hashtable getMethodHash()
	{
		return new Hashtable();
	}

	/** whether command names are matched with their case */
	public boolean isCaseSensitive()
	{
		return true;
	}

	/**
	 * Runs the command mMethod on the arguments.
	 * @param out the command's result values, for callers that want them
	 */
	public String worker(ICS ics, FTValList in, FTValList out) throws Exception
	{
		return null;
	}

	protected int doStartTag(ICS ics, boolean bDebug) throws Exception
	{
		m_aSeedAttributes = new HashMap<Object, Object>();
		return EVAL_BODY_INCLUDE;
	}

	protected int doEndTag(ICS ics, boolean bDebug) throws Exception
	{
		worker(ics, jspParams, new FTValList());
		m_aSeedAttributes = null;
		return super.doEndTag(ics, bDebug);
	}

	public void release()
	{
		jspParams = new FTValList();
		m_aSeedAttributes = null;
		super.release();
	}

	/** the nearest enclosing seed tag, or null */
	protected BaseSeed getBaseSeedParent()
	{
		return (BaseSeed) findAncestorWithClass(this, BaseSeed.class);
	}

	/** the map nested tags fill while this tag's body runs; null outside it */
	public Object getAttributes(ICS ics)
	{
		return m_aSeedAttributes;
	}

	protected String getRequiredString(FTValList in, String name) throws AssetException
	{
		String v = in.getValString(name);
		if (v == null)
			throw missing(name);
		return v;
	}

	protected String getOptionalString(FTValList in, String name)
	{
		return in.getValString(name);
	}

	protected String getOptionalString(FTValList in, String name, String defaultValue)
	{
		String v = in.getValString(name);
		return v == null ? defaultValue : v;
	}

	protected long getOptionalLong(FTValList in, String name, long defaultValue) throws AssetException
	{
		String v = in.getValString(name);
		if (v == null || v.length() == 0)
			return defaultValue;
		try
		{
			return Long.parseLong(v.trim());
		}
		catch (NumberFormatException e)
		{
			throw new AssetException("Argument " + name + " is not a number: " + v, e);
		}
	}

	/** the ICS object named by the argument */
	protected Object getRequiredObject(ICS ics, FTValList in, String name) throws AssetException
	{
		return found(ics, ics.GetObj(getRequiredString(in, name)), "object", in.getValString(name));
	}

	/** the ICS list named by the argument */
	protected IList getRequiredList(ICS ics, FTValList in, String name) throws AssetException
	{
		return found(ics, ics.GetList(getRequiredString(in, name)), "list", in.getValString(name));
	}

	/** what the name found; errno -10005 and an exception when nothing */
	private static <T> T found(ICS ics, T o, String kind, String name) throws AssetException
	{
		if (o == null)
		{
			ics.SetErrno(-10005);
			throw new AssetException("No " + kind + " named " + name);
		}
		return o;
	}

	/** the ICS object named by the argument, or null */
	protected Object getOptionalObject(ICS ics, FTValList in, String name)
	{
		String objName = in.getValString(name);
		return objName == null ? null : ics.GetObj(objName);
	}

	private AssetException missing(String name)
	{
		ICS ics = pageContext == null ? null : getICS();
		if (ics != null)
			ics.SetErrno(-10004);
		return new AssetException("Missing argument '" + name + "'");
	}
}
