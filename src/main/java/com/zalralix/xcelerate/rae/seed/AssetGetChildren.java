/*
 * Loads an asset and publishes its children as an ICS list named by LIST, which defaults to
 * "childList". worker first runs AssetDispatcher.Load into the name "theAsset", then passes the
 * same vIn to AssetDispatcher.Children, so the NAME set for the load is still present for the
 * children call. Each dispatcher step is checked through ics.GetErrno() rather than its returned
 * string. A nonzero error, an empty result or an exception is reported through raeCode's failure
 * fields.
 */
package com.zalralix.xcelerate.rae.seed;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;
import COM.FutureTense.Util.ftStatusCode;

import com.zalralix.xcelerate.commands.AssetDispatcher;

public class AssetGetChildren extends RAEBaseSeed
{
	private static final String sDone = "<!--AssetGetChildren worker done-->";
	private static final String SEEDNAME = "< AssetGetChildren ";
	private static final String OBJECTID = "OBJECTID";
	private static final String OBJECTTYPE = "OBJECTTYPE";


	public String Execute(FTValList vIn, FTValList vOut)
	{
		return super.Execute(vIn, vOut);
	}

	protected String worker(ICS ics, FTValList vIn, String listnames[], ftStatusCode code)
	{
		try
		{
			String childList = getOptionalString(vIn, "LIST");
			if (childList == null) childList = "childList";
			// LIST is written back so the Children call fills the list name that is read at the
			// end.
			vIn.setValString("LIST",childList);

			vIn.setValString("NAME","theAsset");
			String result = AssetDispatcher.Load(ics, vIn);
			// Success is judged only by the ICS error number; the returned string is not
			// inspected.
			int err = ics.GetErrno();
			if (err != 0)
			{
				ERRMESG += SEEDNAME+"Asset Load failed";
				raeCode.setError(err);
				raeCode.setReason(ERRMESG);
				raeCode.setResult("failure");
				raeCode.setCommand(SEEDNAME);
				ics.LogMsg(ERRMESG +ERRNO +err);

				return raeCode.getString();
			}

			// OBJECTID served the load and is removed, so Children gets an OBJECTID only when
			// CHILDID supplies one; CHILDTYPE sets OBJECTTYPE the same way.
			if (getOptionalString(vIn,OBJECTID) != null) vIn.remove(OBJECTID);
			String childid = getOptionalString(vIn,"CHILDID");
			if (childid != null) vIn.setValString(OBJECTID,childid);
			String childtype = getOptionalString(vIn,"CHILDTYPE");
			if (childtype != null) vIn.setValString(OBJECTTYPE,childtype);
			result = AssetDispatcher.Children(ics, vIn);
			err = ics.GetErrno();
			if (err != 0)
			{
				ERRMESG += SEEDNAME+"Asset.Children failed";
				raeCode.setError(err);
				raeCode.setReason(ERRMESG);
				raeCode.setResult("failure");
				raeCode.setCommand(SEEDNAME);
				ics.LogMsg(ERRMESG +ERRNO +err);

				return raeCode.getString();
			}

			IList list = ics.GetList(childList);
			// A children call that succeeds but yields no rows still counts as a failure.
			if (list != null && list.hasData())
			{
				addListToOutput(ics,list,childList,"0");
				return sDone;
			} else {
				ERRMESG += SEEDNAME+"No data returned";
				raeCode.setError(ics.GetErrno());
				raeCode.setReason(ERRMESG);
				raeCode.setResult("failure");
				raeCode.setCommand(SEEDNAME);

				ics.LogMsg(ERRMESG +ERRNO +ics.GetErrno());

				return raeCode.getString();
			}
		}
		catch(Exception e) {

			EXCPMESG += SEEDNAME+e.getMessage();
			raeCode.setError(ics.GetErrno());
			raeCode.setReason(EXCPMESG);
			raeCode.setResult("failure");
			raeCode.setCommand(SEEDNAME);

			ics.LogMsg(EXCPMESG +ERRNO +ics.GetErrno());
			e.printStackTrace();

			return raeCode.getString();
		}

	}
}
