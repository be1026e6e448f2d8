// Stand-in for the maker's framework UserCatalog: logs the session's user in and out through the host's CatalogManager.
package com.zalralix.framework.objects;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

public class UserCatalog
{
	public static UserCatalog get(ICS ics)
	{
		return new UserCatalog();
	}

	/**
	 * @param bKeepSession whether the current session variables stay as they are
	 * @return 0 or an errno
	 */
	public int login(ICS ics, String username, String password, boolean bKeepSession)
	{
		FTValList cmd = new FTValList();
		cmd.setValString("ftcmd", "login");
		cmd.setValString("username", username);
		cmd.setValString("password", password);
		return AbstractObject.catalog(ics, cmd);
	}

	/** @return 0 or an errno */
	public int logout(ICS ics, boolean bKeepSession)
	{
		FTValList cmd = new FTValList();
		cmd.setValString("ftcmd", "logout");
		return AbstractObject.catalog(ics, cmd);
	}
}
