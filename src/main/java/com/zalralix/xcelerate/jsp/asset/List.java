package com.zalralix.xcelerate.jsp.asset;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.framework.util.ErrorCode;
import com.zalralix.xcelerate.asset.AssetType;
import com.zalralix.xcelerate.util.TextTo;
import com.zalralix.xcelerate.util.XcelErrorCode;

import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.Map;

/**
 * Tag that builds an argument list from its own attributes plus up to nine field/value pairs, then
 * calls the asset class's static List method by reflection.
 */
public class List extends com.zalralix.framework.jsp.object.List
{
	/**
	 * Initialize/reset attributes
	 */
   public void release()
	{
      m_sType          =  null;
      m_sPubid         =  null;
		m_bExcludevoided =  false;
		// The arrays are cleared in place. Both stay length nine for the setField1..9 and
		// setValue1..9 setters.
		for (int i = 0; i < m_sField.length; i++)
		{
			m_sField[i] = null;
		}
		for (int i = 0; i < m_sValue.length; i++)
		{
			m_sValue[i] = null;
		}
		super.release();
	}

	/**
	 * Execute the tag.  Load the Asset Type, and call List.
	 */
	protected int doEndTag(ICS ics, boolean bDebug) throws Exception
	{
		// Returned unchanged on every path; the inherited end tag is never called.
		int      result         = 6;
      AssetType assettype;

		if ((assettype = AssetType.Load(ics, m_sType)) == null)
		{
         ics.LogMsg("error: unable to load asset type information for " + m_sType + ", in asset.list" + " pagename:" + ics.GetVar("pagename"));
         ErrorCode.Set(ics, XcelErrorCode.NOT_ASSET_TYPE);
      }
      else
      {
         // Any list already registered under the target name is removed first, so a failed lookup
         // leaves no stale list behind.
         if (ics.GetList(getList()) != null)
         {
            ics.RegisterList(getList(), null);
         }
         FTValList aArgument = new FTValList();
         try
         {
            Map    map = (Map) getAttributes();
            Iterator it  = map.entrySet().iterator();
            while ( it.hasNext())
            {
               // Each entry is copied on its own, so one bad entry, such as a null value or a
               // non-String key, is skipped without losing the rest.
               try
               {
                  Map.Entry entry  = (Map.Entry) it.next();
                  String    sName  = (String) entry.getKey();
                  String    sValue = entry.getValue().toString();
                  aArgument.setValString(sName, sValue);
               }
               catch (Exception ex)
               {
                  // skip attributes that cannot be copied
               }
            }
            // Pairs are applied after the attributes, so a field named like an attribute overrides
            // it. Slot i pairs field i with value i, and a value whose field is unset is ignored.
            for (int i = 0; i < m_sField.length; i++)
            {
               if (m_sField[i] != null)
               {
                  aArgument.setValString(m_sField[i], m_sValue[i]);
               }
            }
         }
         catch (Exception ex)
         {
            ErrorCode.Set(ics, -10003, ex.getMessage());
            ics.LogMsg("Error: exception in asset.List()" + ex.getMessage() + " pagename:" + ics.GetVar("pagename"));
            return (result);
         }

			try
			{
				Class   c   =  Class.forName(assettype.getAssetClass().getName());
				// The asset class must expose a public static List with exactly this signature;
				// the primitive boolean parameter receives the boxed flag.
				Class[] api = {ICS.class, FTValList.class, String.class, String.class, Long.class, boolean.class};
				Method  m   =  c.getMethod("List", api);
				IList   list;

				// A null result registers nothing, leaving the target name empty after the removal
				// above.
				if ((list = (IList) m.invoke(null, new Object[] {ics, aArgument, this.getOrder(), m_sType, TextTo.aLong(m_sPubid), new Boolean(m_bExcludevoided)})) != null)
				{
					ics.RegisterList(this.getList(), list);
				}
			}
			catch (ClassNotFoundException ex)
			{
				// A missing class, a missing method and any other failure map to -10001, -10002
				// and -10003.
				ErrorCode.Set(ics, -10001, ex.getMessage());
				String sMessage = "Error: could not find class " + assettype.getAssetClass().getName() + " in asset.List()" + ex.getMessage()  + " pagename:" + ics.GetVar("pagename");

				ics.LogMsg(sMessage);
			}
			catch (NoSuchMethodException ex)
			{
				ErrorCode.Set(ics, -10002, ex.getMessage());
				String sMessage = "Error: could not find method List in asset.List()" + ex.getMessage()+ " pagename:" + ics.GetVar("pagename");

				ics.LogMsg(sMessage);
			}
			catch (Exception ex)
			{
				ErrorCode.Set(ics, -10003, ex.getMessage());
				String sMessage = "Error: exception in asset.List()" + ex.getMessage() + " pagename:" + ics.GetVar("pagename");

				ics.LogMsg(sMessage);
			}
		}

      return (result);
	}

	/**
	 * Set Asset Type.
	 */
	public void setType(String sType)
	{
		this.m_sType = sType;
	}

	/**
	 * Set Publication for List.<br>
	 * <b>Default:</b> null
	 */
	public void setPubid(String sPubid)
	{
		this.m_sPubid = sPubid;
	}

	/**
	 * Exclude all Objects in Void state.<br>
	 * <b>Default:</b> false
	 */
	public void setExcludevoided(boolean bExclude)
	{
		this.m_bExcludevoided = bExclude;
	}

	/**
	 * Set a field name for the List call.
	 */
	public void setField1(String sField1)
	{
		this.m_sField[0] = sField1;
	}

	/**
	 * Set a field name for the List call.
	 */
	public void setField2(String sField2)
	{
		this.m_sField[1] = sField2;
	}

	/**
	 * Set a field name for the List call.
	 */
	public void setField3(String sField3)
	{
		this.m_sField[2] = sField3;
	}

	/**
	 * Set a field name for the List call.
	 */
	public void setField4(String sField4)
	{
		this.m_sField[3] = sField4;
	}

	/**
	 * Set a field name for the List call.
	 */
	public void setField5(String sField5)
	{
		this.m_sField[4] = sField5;
	}

	/**
	 * Set a field name for the List call.
	 */
	public void setField6(String sField6)
	{
		this.m_sField[5] = sField6;
	}

	/**
	 * Set a field name for the List call.
	 */
	public void setField7(String sField7)
	{
		this.m_sField[6] = sField7;
	}

	/**
	 * Set a field name for the List call.
	 */
	public void setField8(String sField8)
	{
		this.m_sField[7] = sField8;
	}

	/**
	 * Set a field name for the List call.
	 */
	public void setField9(String sField9)
	{
		this.m_sField[8] = sField9;
	}

	/**
	 * Set a field value for the List call.
	 */
	public void setValue1(String sValue1)
	{
		this.m_sValue[0] = sValue1;
	}

	/**
	 * Set a field value for the List call.
	 */
	public void setValue2(String sValue2)
	{
		this.m_sValue[1] = sValue2;
	}

	/**
	 * Set a field value for the List call.
	 */
	public void setValue3(String sValue3)
	{
		this.m_sValue[2] = sValue3;
	}

	/**
	 * Set a field value for the List call.
	 */
	public void setValue4(String sValue4)
	{
		this.m_sValue[3] = sValue4;
	}

	/**
	 * Set a field value for the List call.
	 */
	public void setValue5(String sValue5)
	{
		this.m_sValue[4] = sValue5;
	}

	/**
	 * Set a field value for the List call.
	 */
	public void setValue6(String sValue6)
	{
		this.m_sValue[5] = sValue6;
	}

	/**
	 * Set a field value for the List call.
	 */
	public void setValue7(String sValue7)
	{
		this.m_sValue[6] = sValue7;
	}

	/**
	 * Set a field value for the List call.
	 */
	public void setValue8(String sValue8)
	{
		this.m_sValue[7] = sValue8;
	}

	/**
	 * Set a field value for the List call.
	 */
	public void setValue9(String sValue9)
	{
		this.m_sValue[8] = sValue9;
	}

	private String         m_sType          =  null;
	private String         m_sPubid         =  null;
	private boolean        m_bExcludevoided =  false;
	private String         m_sField[]       =  {null, null, null, null, null, null, null, null, null};
	private String         m_sValue[]       =  {null, null, null, null, null, null, null, null, null};
}
