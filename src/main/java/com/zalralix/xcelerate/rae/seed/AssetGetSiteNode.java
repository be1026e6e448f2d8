/*
 * Loads an asset and returns the site node id found for it. worker loads it into "theAsset", then
 * asks AssetDispatcher.GetSiteNode to write the id into the ICS variable named by OUTPUT, and
 * copies that variable into raeCode's SiteNodeID parameter.
 */
package com.zalralix.xcelerate.rae.seed;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Util.ftStatusCode;

import com.zalralix.xcelerate.commands.AssetDispatcher;

public class AssetGetSiteNode extends RAEBaseSeed
{
	private static final String sDone = "<!--AssetGetSiteNode worker done-->";
	private static final String SEEDNAME = "< AssetGetSiteNode ";
	private static final String OUTPUT = "OUTPUT";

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
			vIn.setValString("LIST",childList);

			vIn.setValString("NAME","theAsset");
			String result = AssetDispatcher.Load(ics, vIn);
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

			String nodeID = "nodeID";
			// OUTPUT names the ICS variable that GetSiteNode fills; the same name is read back
			// with GetVar below.
			vIn.setValString(OUTPUT,nodeID);
			result = AssetDispatcher.GetSiteNode(ics, vIn);
			err = ics.GetErrno();
			// Each step's error comes from ics.GetErrno(), and a failed load returns before
			// GetSiteNode runs.
			if (err != 0)
			{
				ERRMESG += SEEDNAME+"Error getting SiteNodeID";
				raeCode.setError(err);
				raeCode.setReason(ERRMESG);
				raeCode.setResult("failure");
				raeCode.setCommand(SEEDNAME);
				ics.LogMsg(ERRMESG +ERRNO +err);

				return raeCode.getString();
			}

			raeCode.setResult("success");
			raeCode.addParam("SiteNodeID",ics.GetVar(nodeID));
		}
		catch(Exception e)
		{
			EXCPMESG += SEEDNAME+e.getMessage();
			raeCode.setError(ics.GetErrno());
			raeCode.setReason(EXCPMESG);
			raeCode.setResult("failure");
			raeCode.setCommand(SEEDNAME);

			ics.LogMsg(EXCPMESG +ERRNO +ics.GetErrno());
			e.printStackTrace();

			return raeCode.getString();
		}

		// Unlike the list seeds, success returns raeCode's text carrying the SiteNodeID parameter,
		// followed by the sDone marker.
		return raeCode.getString()+sDone;
	}
}
