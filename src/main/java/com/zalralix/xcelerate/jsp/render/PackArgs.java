package com.zalralix.xcelerate.jsp.render;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.Utilities;

import com.zalralix.basic.common.Encoder;
import com.zalralix.framework.jsp.Base;
import com.zalralix.framework.util.ErrorCode;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;

/**
 * This tag allows common tags that do not generate any output
 * to make an ICS variable that corresponds to a packed argument
 * list containing all the arguments it was called with.
 */

public class PackArgs extends Base {

	private String m_sOutStr = null;

	private String m_sPackedArgs = null;

	// all extra attributes are packed

	public void release()
	{
		m_sOutStr = null;
		m_sPackedArgs = null;

		super.release();
	}

	/**
	 * Merges the extra tag attributes into the packed args and writes all pairs as key=value
	 * joined by "&", sorted by key, for example "a=1&b=2".
	 */
	protected int doEndTag(ICS ics, boolean bDebug) throws Exception
	{
		if (m_sOutStr == null) {
			ics.LogMsg("Error in render:packargs: missing argument 'outstr' pagename:" + ics.GetVar("pagename"));
			ErrorCode.Set(ics, -10004);
			return super.doEndTag(ics, bDebug);
		}
		StringBuffer sb = new StringBuffer();

		FTValList args;
		if (m_sPackedArgs != null && m_sPackedArgs.length() > 0) {
			args = Utilities.getParams(m_sPackedArgs);
		} else {
			args = new FTValList();
		}

		for (Iterator iterator = attributes().entrySet().iterator(); iterator.hasNext();) {
			try {
				Map.Entry entry = (Map.Entry) iterator.next();
				// The key and value are encoded together and split at the first "=". An attribute
				// with the same name replaces the packed value, and an attribute that throws, for
				// example one with a null value, is skipped.
				String keyandvalue = Encoder.encode(ics, (String) entry.getKey(), entry.getValue().toString());
				int i = keyandvalue.indexOf("=");
				args.setValString(keyandvalue.substring(0, i), keyandvalue.substring(i + 1));
			} catch (Exception ex) {
			}
		}

		// Sorting the keys gives the same string for the same arguments whatever their order.
		Enumeration e = args.sortedKeys();
		boolean hasData = false;
		while (e.hasMoreElements()) {
			String key = (String) e.nextElement();
			if (hasData) {
				sb.append("&");
			} else {
				hasData = true;
			}

			sb.append(key);
			sb.append("=");
			// Values are appended as stored and are not encoded again here.
			sb.append(args.getValString(key));
		}

		String preURL = sb.toString();
		ics.SetVar(m_sOutStr, preURL);
		return super.doEndTag(ics, bDebug);
	}


	/**
	 * The variable to store the resulting packed arg string.
	 * 
	 * @param sOutStr name of ICS variable to put results in
	 */
	public void setOutstr(String sOutStr)
	{
		m_sOutStr = sOutStr;
	}


	/**
	 * Packed argument string that is being added to
	 * 
	 * @param sPackedArgs packed attribute string for URL generation
	 */
	public void setPackedargs(String sPackedArgs)
	{
		m_sPackedArgs = sPackedArgs;
	}
}
