/*
 * Returns id, name and description of the Publication rows for the sites the logged-in user can
 * access. worker first asks the user manager for the login user's site ids and joins them into a
 * comma-separated string. It then runs one SQL query with an IN clause over those ids, writing
 * into the list named by LIST or mylist, and finally adds that list to the output.
 */
package com.zalralix.xcelerate.rae.seed;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;
import COM.FutureTense.Util.ftStatusCode;

import com.zalralix.xcelerate.interfaces.ISiteList;
import com.zalralix.xcelerate.interfaces.IUser;
import com.zalralix.xcelerate.interfaces.IUserManager;
import com.zalralix.xcelerate.interfaces.UserManagerFactory;

/**
 * 
 * This Seed is used to get a list of sites from the Publication table. It filters out the sites to which the user does not have any access.
  *
 */

public class SiteFindSeed extends RAEBaseSeed {

	// Name Of this seed
	private static final String SEEDNAME = " SiteFindSeed ";

	private static final String USERNAME = "username";

    private static final String PUBLICATION_TABLE = "Publication";

    private static final String SQLSTMT = "SELECT id, name, description FROM Publication WHERE id IN (";

    private static final String CLOSE_BRACKET = ")";

    private static final String COMMA = ",";

	public String Execute(FTValList vIn, FTValList vOut)
	{

		return super.Execute(vIn, vOut);
	}

	protected String worker(ICS ics, FTValList vIn, String[] listnames,
			ftStatusCode code)
	{
		try
		{

			String siteList = getOptionalString(vIn, "LIST");

			if (siteList == null)
			{ // then use default
				siteList = "mylist";
                // The default name is also written back into vIn, so the input list carries the
                // list name that was actually used.
                vIn.setValString("LIST",siteList);
			}

			// Now for the Site Filtering

			String sites = null;
			Long[] siteArray = null;
			try
			{
				IUserManager um = UserManagerFactory.make(ics);
				IUser iu = um.getUser(um.getLoginUserID());
				ISiteList isl = iu.getSites();
				siteArray = isl.getAllSites();

				// Ids are joined with commas; for example, sites 1, 5 and 9 give "1,5,9" and the
				// query ends in IN (1,5,9). An empty site array makes siteArray[0] throw, and the
				// catch below reports that as an error getting sites.
				sites = siteArray[0].toString();
				for (int i = 1; i < siteArray.length; i++)
				{
					sites = sites + COMMA + siteArray[i].toString();
				}

			}
			catch (Exception e)
			{
				// Any failure in the user lookup returns here, with the session's username in the
				// reason, and the query is not run.
				ERRMESG += SEEDNAME + " Error getting sites enabled for user : "
						+ ics.GetSSVar(USERNAME);
				raeCode.setError(ics.GetErrno());
				raeCode.setReason(ERRMESG);
				raeCode.setResult("failure");
				raeCode.setCommand(SEEDNAME);
				ics.LogMsg(ERRMESG + ERRNO + ics.GetErrno());
				return raeCode.getString();
			}

            // Now SQL Filter

            StringBuffer errstr = new StringBuffer();
            IList outlist = ics.SQL(PUBLICATION_TABLE,SQLSTMT+sites+CLOSE_BRACKET,siteList,-1,true,errstr);


			if (outlist == null || !outlist.hasData())
			{ // No data
				ERRMESG += SEEDNAME + " No Data returned ";
				raeCode.setError(ics.GetErrno());
				raeCode.setReason(ERRMESG);
				raeCode.setResult("failure");
				raeCode.setCommand(SEEDNAME);
				ics.LogMsg(ERRMESG + ERRNO + ics.GetErrno());
				return raeCode.getString();
			}

			addListToOutput(ics, outlist, siteList, "0");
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

	private static final String sDone = "<!--SiteFindSeed worker done-->";

}
