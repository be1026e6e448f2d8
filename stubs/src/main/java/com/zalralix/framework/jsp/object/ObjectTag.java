// Part of the stand-in for the maker's framework jsp object tags: the attributes they share; each tag's end runs the
// ObjectDispatcher command of its name with them (NAME, CLASS, ARG1, OBJECTID, ... and the dynamic attributes).
package com.zalralix.framework.jsp.object;

import java.util.Map;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.framework.jsp.Base;

abstract class ObjectTag extends Base
{
	private static final long serialVersionUID = 1L;

	private String m_sName;
	private String m_sClassname;
	private String m_sArg1;
	private String m_sObjecttype;
	private String m_sObjectid;
	private String m_sObjectversion;
	private String m_sField;
	private String m_sValue;
	private String m_sList;
	private String m_sOrder;
	private boolean m_bCheckout;

	/** runs the tag's command */
	protected abstract String run(ICS ics, FTValList args);

	protected int doEndTag(ICS ics, boolean bDebug) throws Exception
	{
		FTValList args = new FTValList();
		for (Map.Entry<String, Object> e : attributes().entrySet())
		{
			if (e.getValue() != null)
				args.setValString(e.getKey(), e.getValue().toString());
		}
		put(args, "NAME", m_sName);
		put(args, "CLASS", m_sClassname);
		put(args, "ARG1", m_sArg1);
		put(args, "OBJECTTYPE", m_sObjecttype);
		put(args, "OBJECTID", m_sObjectid);
		put(args, "OBJECTVERSION", m_sObjectversion);
		put(args, "FIELD", m_sField);
		put(args, "VALUE", m_sValue);
		put(args, "LIST", m_sList);
		put(args, "ORDER", m_sOrder);
		if (m_bCheckout)
			args.setValString("CHECKOUT", "true");
		run(ics, args);
		return super.doEndTag(ics, bDebug);
	}

	private static void put(FTValList args, String key, String value)
	{
		if (value != null)
			args.setValString(key, value);
	}

	public void release()
	{
		m_sName = m_sClassname = m_sArg1 = m_sObjecttype = m_sObjectid = m_sObjectversion = null;
		m_sField = m_sValue = m_sList = m_sOrder = null;
		m_bCheckout = false;
		super.release();
	}

	public String getName() { return m_sName; }
	public void setName(String s) { m_sName = s; }
	public void setClassname(String s) { m_sClassname = s; }
	public String getArg1() { return m_sArg1; }
	public void setArg1(String s) { m_sArg1 = s; }
	public String getObjecttype() { return m_sObjecttype; }
	public void setObjecttype(String s) { m_sObjecttype = s; }
	public String getObjectid() { return m_sObjectid; }
	public void setObjectid(String s) { m_sObjectid = s; }
	public String getObjectversion() { return m_sObjectversion; }
	public void setObjectversion(String s) { m_sObjectversion = s; }
	public String getField() { return m_sField; }
	public void setField(String s) { m_sField = s; }
	public String getValue() { return m_sValue; }
	public void setValue(String s) { m_sValue = s; }
	public String getList() { return m_sList; }
	public void setList(String s) { m_sList = s; }
	public String getOrder() { return m_sOrder; }
	public void setOrder(String s) { m_sOrder = s; }
	public boolean getCheckout() { return m_bCheckout; }
	public void setCheckout(boolean b) { m_bCheckout = b; }
}
