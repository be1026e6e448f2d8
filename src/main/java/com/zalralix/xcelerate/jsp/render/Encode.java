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
 * The Encode class encodes a URL
 *
 */
public class Encode extends Base
{
	private String m_sStr		    = null;
	private String m_sOutStr        = null;
	private String m_sPackedArgs    = null;
	private String m_sAddSession    = null;

	public void release()
	{
		m_sStr		    	= null;
		m_sOutStr    	    = null;
		m_sPackedArgs    	= null;
		m_sAddSession    	= null;
		super.release();
	}

	/**
	 * Implementation of the Tag
	 *
	 * @param ics    the content server object
	 *
	 * @exception  Exception any exception encountered by this tag
	 * @return the value indicating whether the rest of the page should be processed
	 */
	protected int doEndTag(ICS ics, boolean bDebug) throws Exception
	{
		// Both 'str' and 'outstr' are required. If either is missing, the tag logs the problem,
		// sets error code -10004 and leaves the output variable unset.
		if( m_sStr == null )
		{
			ics.LogMsg( "Error in render:encode: missing argument 'str' pagename:" + ics.GetVar( "pagename" ) );
			ErrorCode.Set( ics, -10004 );

			return super.doEndTag(ics, bDebug);
		}

		if( m_sOutStr == null )
		{
			ics.LogMsg( "Error in render:encode: missing argument 'outstr' pagename:" + ics.GetVar( "pagename" ) );
			ErrorCode.Set( ics, -10004 );

			return super.doEndTag(ics, bDebug);
		}

		StringBuffer	sb = new StringBuffer();

		sb.append( m_sStr );
		// The '?' is always appended, so a call with no args yields "str?".
		sb.append( "?" );

		FTValList       args;

		if (m_sPackedArgs != null && m_sPackedArgs.length() > 0)
		{
		    args = Utilities.getParams(m_sPackedArgs);
		}
		else
		{
		    args = new FTValList();
		}

		// Each tag attribute is encoded and added to the args
		    Iterator p = this.attributes().entrySet().iterator();
			while (p.hasNext())
			{
				try
				{
				    Map.Entry thisVar = (Map.Entry) p.next();
				    String keyandvalue = Encoder.encode( ics,
										 (String) thisVar.getKey(),
										 thisVar.getValue().toString()
										);

				    // Encoder.encode returns a single "key=value" string, which is split at the
				    // first '='. If there is no '=' or the value is null, an exception is thrown
				    // and the empty catch drops that attribute.
				    int i = keyandvalue.indexOf("=");

				    args.setValString(keyandvalue.substring(0,i), keyandvalue.substring(i+1));
				}
				catch( Exception e )
				{
				}
			}

			String rendermode = ics.GetVar("rendermode");

			// The rendermode is added only when it is set and is not "live".
			if (rendermode != null && ! rendermode.equals("live")) args.setValString("rendermode", rendermode);

			// Sort and reformat the args before encoding it
			Enumeration e = args.sortedKeys();

			// Keys are sorted so the query string has a stable order. The '&' goes only between
			// pairs, so keys a and b give "str?a=1&b=2".
			boolean hasData = false;

			while (e.hasMoreElements())
			{
			    String key = (String) e.nextElement();

			    if (hasData)
			    {
				sb.append("&");
			    }
			    else hasData = true;

			    sb.append(key);
			    sb.append("=");
			    sb.append(args.getValString(key));
			}

			// The session is added unless addsession is exactly "false". For example, "False"
			// still adds it.
			ics.SetVar(m_sOutStr, Encoder.encode(ics,
					                                 sb.toString(),
                                                    m_sAddSession == null || m_sAddSession.compareTo("false") != 0));

		return super.doEndTag(ics, bDebug);
	}

    /**
     * Set the str variable
     */
	public void setStr( String sStr )
	{
		m_sStr = sStr;
	}

    /**
     * Set the outstr variable
     */
	public void setOutstr( String sOutStr )
	{
		m_sOutStr = sOutStr;
	}

    /**
     * Set the packedargs variable
     */
	public void setPackedargs( String sPackedArgs )
	{
		m_sPackedArgs = sPackedArgs;
	}
	
    /**
     * Set the addsession variable
     */
	public void setAddsession( String sAddSession )
	{
		m_sAddSession = sAddSession;
	}
}
