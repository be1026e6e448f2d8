/*
 * Publishes a one-row list "DefaultList" whose columns ATTRIBUTETYPENAME, ATTRIBUTENAME and
 * ASSETTYPENAME each hold their own column name as the value. No input from vIn is read.
 */
package com.zalralix.xcelerate.rae.seed;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Util.ftStatusCode;

import com.zalralix.basic.listobject.ListObject;

public class GetAttributeEditorPropertySeed extends RAEBaseSeed {
	private static final String sDone = "<!--GetAttributeEditorPropertySeed worker done-->";
	private static final String SEEDNAME = " GetAttributeEditorPropertySeed ";


	@Override
	public String Execute(FTValList vIn, FTValList vOut)
	{
		return super.Execute(vIn,vOut);
	}

	protected String worker(ICS ics,FTValList vIn,String[] listnames,ftStatusCode code)
	{
		try
		{
			// The values are the literal column names, so the row reads ATTRIBUTETYPENAME,
			// ATTRIBUTENAME, ASSETTYPENAME.
			String attributeTypeName = "ATTRIBUTETYPENAME";
			String attributeName = "ATTRIBUTENAME";
			String assetTypeName = "ASSETTYPENAME";
			ListObject newList = new ListObject();
			newList.setColumns("ATTRIBUTETYPENAME,ATTRIBUTENAME,ASSETTYPENAME");

			newList.getColumnCount();
			newList.startNewRow();
			newList.setColumnValue(0,attributeTypeName);
			newList.setColumnValue(1,attributeName);
			newList.setColumnValue(2,assetTypeName);
			if(newList != null && newList.getList().hasData())
				addListToOutput(ics, newList.getList(), "DefaultList", "0");
			else
				return seedError("No data returned", ics.GetErrno(), this.getClass().getName());
		}
		catch(Exception e)
		{
			// Any exception is appended to the inherited EXCPMESG, logged with the ICS error
			// number, and returned as a failure status.
			EXCPMESG = EXCPMESG + SEEDNAME + e.getMessage();
			raeCode.setError(ics.GetErrno());
			raeCode.setReason(EXCPMESG);
			raeCode.setResult("failure");
			raeCode.setCommand(SEEDNAME);
			ics.LogMsg(EXCPMESG + ERRNO + ics.GetErrno());
			e.printStackTrace();
			return raeCode.getString();
		}
		return sDone;
	}
}
