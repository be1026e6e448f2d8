package com.ralbevex.security;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.IUser;
import com.zalralix.xcelerate.interfaces.IUserManager;
import com.zalralix.xcelerate.interfaces.UserManagerFactory;

public class SecurityUtil {

	/**
	 * check if user exists in Content Server User Admin module.
	 * @param ics
	 * @param username
	 * @return true if the user exists, otherwise false
	 * @throws SecurityException
	 */
	public static boolean userExist(ICS ics, String username)
			throws SecurityException {
		// AssetException is wrapped so callers handle a single exception type. A null user from
		// the manager means the user does not exist.
		try {
			IUserManager userManager = UserManagerFactory.make(ics);
			IUser userFromName = userManager.getUserFromName(username);
			return null != userFromName;
		} catch (AssetException e) {
			throw new SecurityException(e);
		}
	}
}
