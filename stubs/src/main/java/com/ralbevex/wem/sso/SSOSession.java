// Stand-in for the maker's single-sign-on SSOSession: issues tickets for a user to present to another server.
package com.ralbevex.wem.sso;

public interface SSOSession {

	/** A ticket good for several services. */
	String getMultiTicket(String username, String password) throws SSOException;

	/** A ticket for one service URL. */
	String getTicket(String service, String username, String password) throws SSOException;
}
