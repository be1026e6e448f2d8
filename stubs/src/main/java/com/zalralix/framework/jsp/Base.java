// Stand-in for the maker's framework jsp Base: the tag base class. doStartTag()/doEndTag() take the ICS that the page
// keeps as page attribute "ics" and hand it to doStartTag(ICS, boolean)/doEndTag(ICS, boolean), which the tags override;
// attributes without a setter are kept as dynamic attributes; objects are read and kept in the ICS.
package com.zalralix.framework.jsp;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.BodyTagSupport;
import javax.servlet.jsp.tagext.DynamicAttributes;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import COM.FutureTense.Interfaces.ICS;

public class Base extends BodyTagSupport implements DynamicAttributes
{
	private static final long serialVersionUID = 1L;

	/** the page attribute that holds the ICS */
	public static final String ICS_ATTRIBUTE = "ics";

	protected static final Log _log = LogFactory.getLog(Base.class);

	/** whether doStartTag(ICS, boolean) lets the body run */
	private final boolean m_bBody;
	private Map<String, Object> m_aAttributes = new LinkedHashMap<String, Object>();

	public Base()
	{
		this(true);
	}

	/**
	 * @param bBody whether the body runs when a subclass doesn't decide itself
	 */
	public Base(boolean bBody)
	{
		m_bBody = bBody;
	}

	public int doStartTag() throws JspException
	{
		try
		{
			return doStartTag(getICS(), _log.isDebugEnabled());
		}
		catch (JspException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new JspException(e);
		}
	}

	public int doEndTag() throws JspException
	{
		try
		{
			return doEndTag(getICS(), _log.isDebugEnabled());
		}
		catch (JspException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new JspException(e);
		}
	}

	protected int doStartTag(ICS ics, boolean bDebug) throws Exception
	{
		return m_bBody ? EVAL_BODY_INCLUDE : SKIP_BODY;
	}

	protected int doEndTag(ICS ics, boolean bDebug) throws Exception
	{
		return EVAL_PAGE;
	}

	public void release()
	{
		m_aAttributes = new LinkedHashMap<String, Object>();
		super.release();
	}

	public void setDynamicAttribute(String uri, String name, Object value) throws JspException
	{
		m_aAttributes.put(name, value);
	}

	/** the attributes given without a setter of their own */
	protected Map<String, Object> attributes()
	{
		return m_aAttributes;
	}

	/** the attributes given without a setter of their own */
	public Map<String, Object> getAttributes()
	{
		return m_aAttributes;
	}

	/** the ICS of the page */
	protected ICS getICS()
	{
		return (ICS) pageContext.getAttribute(ICS_ATTRIBUTE, PageContext.PAGE_SCOPE);
	}

	protected Object getObj(String name)
	{
		return getICS().GetObj(name);
	}

	protected void setObj(String name, Object value)
	{
		getICS().SetObj(name, value);
	}

	protected void clearObj(String name)
	{
		getICS().SetObj(name, null);
	}
}
