/*
 * Lists the asset types enabled for a site given by OBJECTID. worker fills an argument list with
 * the target list name, the object name siteassettypes, OBJECTTYPE AssetType and the site id, then
 * runs SiteAssetTypes. It then reads the list back from ics by name, and a missing or empty list
 * counts as failure.
 */
package com.zalralix.xcelerate.rae.seed;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;
import COM.FutureTense.Util.ftStatusCode;

import com.zalralix.xcelerate.commands.PublicationDispatcher;

/**
 * 
 * Renders the asset types allowed by a site.
 * 
 */

public class SiteAssetTypesSeed extends RAEBaseSeed {

	// Name Of this seed
	private static final String SEEDNAME = " SiteAssetTypesSeed ";

	public String Execute(FTValList vIn, FTValList vOut)
	{

		return super.Execute(vIn, vOut);
	}

	protected String worker(ICS ics, FTValList vIn, String[] listnames,
			ftStatusCode code)
	{
		try
		{
			String siteID = getRequiredString(vIn, "OBJECTID");
			String assetTypeList = getOptionalString(vIn, "LIST");
			
			if (assetTypeList == null)
				assetTypeList = "mylist";
		
			FTValList flist = new FTValList();
			flist.setValString("LIST", assetTypeList);
			flist.setValString("NAME", "siteassettypes");
			flist.setValString("OBJECTTYPE", "AssetType");
			flist.setValString("OBJECTID", siteID);
			SiteAssetTypes(ics, flist);
			IList list = ics.GetList(assetTypeList);
			if (list == null || !list.hasData())
			{ // No data

				ERRMESG += SEEDNAME + " No Data returned ";
				raeCode.setError(ics.GetErrno());
				raeCode.setReason(ERRMESG);
				raeCode.setResult("failure");
				raeCode.setCommand(SEEDNAME);
				ics.LogMsg(ERRMESG + ERRNO + ics.GetErrno());
				return raeCode.getString();

			}
			
			addListToOutput(ics, list, assetTypeList, "0");
			return sDone;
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
	
	
	/**
	 * Loads the publication described by vIn, then clears OBJECTID before calling Children, so
	 * Children runs with only the LIST, NAME and OBJECTTYPE values. The caller's vIn is modified
	 * in place. The return value is Children's result string, which worker ignores.
	 */
	public static String SiteAssetTypes(ICS ics, FTValList vIn)
	{
		String result = null;
		PublicationDispatcher.Load(ics, vIn);
		vIn.setValString("OBJECTID",null);
		result=PublicationDispatcher.Children(ics,vIn);
		return result;
	}
	

	private static final String sDone = "<!--SiteAssetTypesSeed worker done-->";
}
