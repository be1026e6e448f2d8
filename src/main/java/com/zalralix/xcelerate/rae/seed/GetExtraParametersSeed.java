/*
 * Loads a Template asset by the id in input TEMPALATEID and scatters its fields into ICS variables
 * prefixed "template". It then walks the page-criteria entries and publishes a name/value list
 * "Default" of each entry that contains "fp:". If there are no such entries, or an exception
 * occurs, a failure string is returned instead.
 */
package com.zalralix.xcelerate.rae.seed;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;
import COM.FutureTense.Util.ftStatusCode;

import com.zalralix.basic.listobject.ListObject;
import com.zalralix.xcelerate.asset.Asset;
import com.zalralix.xcelerate.interfaces.IAsset;

public class GetExtraParametersSeed extends RAEBaseSeed
{
		private static final String sDone = "<!--GetExtraParametersSeed worker done-->";
		private static final String SEEDNAME = " GetExtraParametersSeed ";
		
		@Override
		public String Execute(FTValList vIn,FTValList vOut)
		{
				return super.Execute(vIn,vOut);
		}//end Execute()
		
		protected String worker(ICS ics,FTValList vIn,String[] listnames,ftStatusCode code)
		{
			try
			{
					String SEEDINPUT_TEMPLATEID = "TEMPALATEID";
					String SEEDINPUT_ASSETYPE = "ASSETTYPE";
					//Get input variables....
					String templateID = getRequiredString(vIn,SEEDINPUT_TEMPLATEID);																										
					String m_sFieldlist = null;
					// A non-numeric id throws NumberFormatException here, which the catch below
					// reports as a failure.
					Long longtemplateID = new Long(templateID);
					IAsset objasset = (IAsset)Asset.Load(ics,longtemplateID,null,false,"Template");		
					String srcprefix = "template";
					// Scatter fills the ICS variables that the GetVar calls below read under the
					// same "template" prefix, so it must run first.
					objasset.Scatter(ics,srcprefix,true,null); //load template
					String total = ics.GetVar(srcprefix+":pagecriteria:Total"); //get the Total var
					// parseInt throws if Total is missing or not a number, and that is caught as a
					// failure.
					int intTotal = java.lang.Integer.parseInt(total);
					ListObject newList = new ListObject();
					newList.setColumns("name,value");				
					// Entries are read as template:pagecriteria:0 through
					// template:pagecriteria:Total-1.
					for(int i=0; i<intTotal;i++)//loop through the template and extract all the fp vars....
                    {
							String varParamName = ics.GetVar(srcprefix+":pagecriteria:"+i);
							if(varParamName.indexOf("fp:",0) != -1)
							{
									// The first three characters are dropped, so "fp:color" gives
									// name "fp:color" and value "color".
									String val = varParamName.substring(3,varParamName.length());
								newList.startNewRow();
								newList.setColumnValue(0,varParamName);	
								newList.setColumnValue(1,val);
							}
					}	
					IList lst = newList.getList();
					// No matching entries means no rows, which is reported through seedError.
					if(lst != null && lst.hasData())
						addListToOutput(ics, lst, "Default", "0");
					else
						return seedError("No data returned", ics.GetErrno(), this.getClass().getName());
			}//end try
			catch(Exception e)
			{
					EXCPMESG = EXCPMESG + SEEDNAME + e.getMessage();
					raeCode.setError(ics.GetErrno());
					raeCode.setReason(EXCPMESG);
					raeCode.setResult("failure");
					raeCode.setCommand(SEEDNAME);
					ics.LogMsg(EXCPMESG + ERRNO + ics.GetErrno());
					e.printStackTrace();
					return raeCode.getString();
			}//end catch
			
			return sDone;
		}//end worker
}//end class
