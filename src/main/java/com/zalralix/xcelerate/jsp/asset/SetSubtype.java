/*
 * Tag that looks up a named asset object, sets its subtype to the value attribute, then clears the
 * ICS error number; a missing object is logged and flagged -10005.
 */
package com.zalralix.xcelerate.jsp.asset;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.framework.jsp.Base;
import com.zalralix.framework.util.ErrorCode;
import com.zalralix.xcelerate.interfaces.IAsset;

/*
+----------------------------------------------------------------------+
|Sets the subtype of an in-memory asset instance to a new value.
+----------------------------------------------------------------------+
*/
public class SetSubtype extends Base
{

   private String m_sName;
   private String m_sValue;

   public SetSubtype()
   {
      super();
      m_sName = null;
      m_sValue = null;
   }

   public void release()
   {
      m_sName = null;
      m_sValue = null;
      super.release();
   };

    protected int doEndTag(ICS ics, boolean bDebug) throws Exception
	{
      IAsset asset = (IAsset)ics.GetObj(m_sName);
      if(asset != null) {
        asset.SetSubtype(ics, m_sValue);
          // Errno is cleared after the call, so any error number set earlier, including during
          // SetSubtype, is not visible to the page afterwards.
          ics.ClearErrno();
      } else { 
        String errmsg = "Error: asset:getsubtype no object named " + m_sName;
        ics.LogMsg(errmsg);
        ErrorCode.Set(ics, -10005, errmsg);
      }
      return super.doEndTag(ics, bDebug);
	}

    public void setName(String sName)
	{
		m_sName = sName;
	}

    public void setValue(String sValue)
	{
		m_sValue = sValue;
	}

}
