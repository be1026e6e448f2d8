/*
 * Loads one site plan node by NODEID and returns its children as a named list. worker first calls
 * SitePlanDispatcher.Load to load the node under the name theAsset. It then reuses the same
 * argument list for SitePlanDispatcher.Children, so that call sees NODEID and NAME plus the list
 * name and any child filters. ics.GetErrno is checked after each call, and the children list is
 * read back from ics by name before it is added to the output.
 */
package com.zalralix.xcelerate.rae.seed;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;
import COM.FutureTense.Util.ftStatusCode;

import com.zalralix.xcelerate.commands.SitePlanDispatcher;

/**
 * Loads a site plan node and returns the list of its children
 * 
 * 
 */

public class SPGetChildren extends RAEBaseSeed
{
	// Name Of this seed
	private static final String SEEDNAME = "< SPGetChildren ";

	private static final String NODEID = "NODEID";
	private static final String CODE = "CODE";
	private static final String ORDER = "ORDER";

	public String Execute(FTValList vIn, FTValList vOut)
	{
		return super.Execute(vIn, vOut);
	}

	protected String worker(ICS ics, FTValList vIn, String[] listnames,
			ftStatusCode code)
	{
		String result;
		int err;

		try
		{
			String theAsset = "theAsset";
			FTValList vNew = new FTValList();

			// Setup and call Load

			vNew.setValString(NODEID, getRequiredString(vIn, NODEID));
			vNew.setValString("NAME", theAsset);

			// Load runs before Children, and vNew still holds NAME theAsset and NODEID when it is
			// reused below.
			result = SitePlanDispatcher.Load(ics, vNew);

			err = ics.GetErrno();
			if (err != 0)
			{
				// Site Plan Load failure

				ERRMESG += SEEDNAME + "Site Plan Load failed";

				raeCode.setError(err);
				raeCode.setReason(ERRMESG);
				raeCode.setResult("failure");
				raeCode.setCommand(SEEDNAME);
				ics.LogMsg(ERRMESG + ERRNO + err);

				return raeCode.getString();

			}

			// Get the output list

			String childList = getOptionalString(vIn, "LIST");

			if (childList == null)
			{
				childList = "childList";
			}

			// Children writes its result into the list named here, either the caller's LIST or
			// childList by default, and GetList reads it back below.
			vNew.setValString("LIST", childList);

			// we have site plan loaded, now calling site plan child
			String childid = getOptionalString(vIn, "CHILDID");
			String childtype = getOptionalString(vIn, "CHILDTYPE");

			// CHILDID and CHILDTYPE are passed on as OBJECTID and OBJECTTYPE only when supplied;
			// if they are omitted, those keys stay unset for Children.
			if (childid != null)
			{
				vNew.setValString("OBJECTID", childid);
			}
			if (childtype != null)
			{
				vNew.setValString("OBJECTTYPE", childtype);
			}

			result = SitePlanDispatcher.Children(ics, vNew);
			err = ics.GetErrno();

			if (err != 0)
			{

				// SitePlan Children failure

				ERRMESG += SEEDNAME + "SitePlan.Children failed";

				raeCode.setError(err);
				raeCode.setReason(ERRMESG);
				raeCode.setResult("failure");
				raeCode.setCommand(SEEDNAME);
				ics.LogMsg(ERRMESG + ERRNO + err);

				return raeCode.getString();
			}
			else
			{
				IList list = ics.GetList(childList);
				// A null list, or one without rows, is reported as failure even though Children
				// itself returned with errno 0.
				if (list != null && list.hasData())
				{
					addListToOutput(ics, list, childList, "0");
					return sDone;

				}
				else
				{

					ERRMESG += SEEDNAME + "No data returned";
					raeCode.setError(ics.GetErrno());
					raeCode.setReason(ERRMESG);
					raeCode.setResult("failure");
					raeCode.setCommand(SEEDNAME);
					ics.LogMsg(ERRMESG + ERRNO + ics.GetErrno());

					return raeCode.getString();
				}

			}
		}

		catch (Exception e)
		{

			EXCPMESG += SEEDNAME + e.getMessage();
			raeCode.setError(ics.GetErrno());
			raeCode.setReason(EXCPMESG);
			raeCode.setResult("failure");
			raeCode.setCommand(SEEDNAME);
			ics.LogMsg(EXCPMESG + ERRNO + ics.GetErrno());
			e.printStackTrace();
			return raeCode.getString();
		}
	}

	private static final String sDone = "<!--SPGetChildren worker done-->";

}
