// Stand-in for the maker's single-sign-on client. The sign-on server is not rebuilt: a session here issues each
// user a fresh random ticket; it checks no password (the server the ticket is sent to decides). A user name is
// required.
package com.ralbevex.wem.sso;

import java.util.UUID;

public class SSO {

	private static final SSOSession session = new SSOSession() {
		public String getMultiTicket(String username, String password) throws SSOException {
			return getTicket("*", username, password);
		}

		public String getTicket(String service, String username, String password) throws SSOException {
			if (username == null || username.length() == 0) {
				throw new SSOException("No user name to issue a ticket for " + service);
			}
			return "ST-" + UUID.randomUUID();
		}
	};

	public static SSOSession getSSOSession() throws SSOException {
		return session;
	}

	public static SSOSession getSSOSession(String serverUrl) throws SSOException {
		return session;
	}
}
