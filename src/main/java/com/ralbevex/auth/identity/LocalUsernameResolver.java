/*
 * Logs in to a new ICS session with configured credentials, finds a user either directly by name
 * or by matching an attribute value in SystemUserAttr, and builds a credentials map holding the
 * user id, comma-joined ACLs, name, email and cs.timeout. getDummyICS opens the session, and
 * getIcsCredentials reads the user and closes the session it is given. getUserMappedAttributes
 * hands its session over on success and closes it itself on every other path after login. Either
 * public method returns null when login or lookup fails.
 */
package com.ralbevex.auth.identity;

import COM.FutureTense.CS.Factory;
import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;
import COM.FutureTense.Interfaces.IProperties;

import com.ralbevex.assetapi.common.SiteAccessException;
import com.ralbevex.assetapi.site.User;
import com.ralbevex.assetapi.site.UserManagerImpl;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.IUserManager;
import com.zalralix.xcelerate.interfaces.UserManagerFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LocalUsernameResolver implements IdentityResolver {

	private static Log log = LogFactory.getLog(LocalUsernameResolver.class);

	private static final String _DN_ATTRIBUTE_KEY          = "distinguishedName";
	private static final String _DISPLAYNAME_ATTRIBUTE_KEY = "displayName";
	private static final String _EMAIL_ATTRIBUTE_KEY       = "email";
	
	public LocalUsernameResolver() {
        super();
        
	}
	
	/**
	 * Get the user's attributes 
	 * dummy ics is here just in order to get a ICS object 
	 * and then use this ICS object to get the access rights of this user
	 */
	@Override
	public Map<String, Object> getUserAttributes(String identifier,
			String csUser, String csPass) {
		// The identifier is taken as the user name itself; a failed login yields null because
		// getIcsCredentials returns null for a null session.
		return getIcsCredentials(getDummyICS(csUser, csPass), identifier);
	}

	/**
	 * Only the first user returned for the single requested name is used. A SiteAccessException is
	 * logged and leaves the result null, and the session is still closed.
	 */
	private Map<String, Object> getIcsCredentials(ICS ics, String identifier) {
		HashMap<String, Object> credentials = null;
		
		if (ics == null) {
			return null;
		}
		
		try {
			UserManagerImpl userManager = new UserManagerImpl(ics);
			List<String> userNames = new ArrayList<String>();
			userNames.add(identifier);
			List<User> userList = userManager.read(userNames);
			User user = userList.get(0);
			List<String> aclList = user.getACLs();
			// ACLs are joined with ", ", so [A, B] gives "A, B" and an empty list gives an empty
			// string.
			String aclString = "";
			for (String acl : aclList) {
				if (aclString.length() > 0) {
					aclString += ", ";
				}
				aclString += acl;
			}

			credentials = new HashMap<String, Object>();

			// A user id of the form "UserID=<id>,..." is reduced to the bare <id>
			String currentUserID = user.getId();
			// The prefix check ignores case, and 7 is the length of "UserID="; for
			// "UserID=42,ou=x" the comma is at 9, giving "42". An id with no comma after position
			// 0 is kept whole.
			if (currentUserID.toLowerCase().startsWith("userid=")) {
				int index = currentUserID.indexOf(',');
				if (index > 0)
					currentUserID = currentUserID.substring(7, index);
			}

			credentials.put("currentUser", currentUserID);
			credentials.put("currentACL", aclString);
			credentials.put("username", user.getName());
			// The user name fills username, distinguishedName and displayName alike.
			credentials.put(_DN_ATTRIBUTE_KEY, user.getName());
			credentials.put(_DISPLAYNAME_ATTRIBUTE_KEY, user.getName());
			String email = user.getEmail();
			// A null or empty email is replaced by a fixed placeholder address.
			if(email == null || email.length() < 1)
				email = "unknown@someplace.com";
			credentials.put(_EMAIL_ATTRIBUTE_KEY, email);

			// Pass cs.timeout on explicitly, defaulting to 900 when it is not configured
			IProperties prop = ics.getIProperties();
			String cstimeout = prop.GetProperty("cs.timeout");
			if (cstimeout == null)
					cstimeout = "900";
			credentials.put("cs.timeout", cstimeout);

			if (log.isDebugEnabled())
				log.debug("UsernameResolver result: " + credentials.toString());
		} catch (SiteAccessException sie) {
			log.error("Unable to get User information: " + sie);
		}
		ics.close();
		return credentials;

	}

	/**
	 * dummy ics is here just in order to get ab ICS object 
	 * and then use this ICS object to get the access rights of this user
	 */
	@Override
	public Map<String, Object> getUserMappedAttributes(String identifier, 
			String csUser, String csPass, String csAttrKey) {

		ICS ics = getDummyICS(csUser, csPass);
	
		if (ics == null) {
			return null;
		}

	    //
	    // Look the user up from the attribute table, then resolve their 
	    // attributes and groups by user name
	    //
	
	    String query = "SELECT a.id FROM SystemUserAttr a WHERE a.name='" + sqlQuote(csAttrKey) +
	    		"' AND a.value='" + sqlQuote(identifier) + "'";
	    // The query matches rows whose attribute named csAttrKey has the value identifier, both
	    // escaped by sqlQuote.
	    StringBuffer errorString               = new StringBuffer();

	    if (log.isTraceEnabled())
	    	log.trace("Running query: "+ query);
	    IList result = ics.SQL("SystemUserAttr", query,
	    		null, -1, false, errorString);
	
	    // Exactly one matching row is accepted; no match or several matches end at the close and
	    // null below.
	    if (result != null && result.numRows() == 1) {
	    	try {
		    	if (result.getValue("id") != null) {
					HashMap<String, Object> credentials = new HashMap<String, Object>();
					credentials.put("currentUser", result.getValue("id"));

					if (log.isTraceEnabled()) {
						Set<Entry<String, Object>> entries = credentials.entrySet();
						Iterator<Entry<String, Object>> iterator = entries.iterator();
						while (iterator.hasNext()) {
							Map.Entry<String, Object> entry = iterator
							.next();
							log.trace("credentials: key=" + entry.getKey() +
									", value=" + entry.getValue());
						}
					}

			    	// The matched id is turned into a user name, and the open session passes to
			    	// getIcsCredentials, which closes it.
			    	IUserManager _userManager = UserManagerFactory.make(ics);
			    	String userIdentifier = _userManager.getUserName(result.getValue("id"));
			    	
			    	return getIcsCredentials(ics, userIdentifier);
				}
		    	else {
					log.error("Query did not return id field");
		    	}
	    	} catch (AssetException aex) {
	    		log.error(aex);
	    	} catch (NoSuchFieldException e) {
				log.error("Query returned bad results: ", e);
			}
	    } else {
	    	if (log.isTraceEnabled())
	    		log.trace("Running query: results==null or numRows!=0 (result.numRows="+ 
	    	       (result == null ? "null" : String.valueOf(result.numRows())) +")"); 
	    }
		// Reached after a missing id field, an AssetException, a NoSuchFieldException or a row
		// count other than one.
		ics.close();
		return null;
	}

	/**
	 * Escapes single quotes for use inside an SQL string literal
	 */
	private static String sqlQuote(String value) {
		// Each single quote is doubled, so O'Brien becomes O''Brien; null stays null.
		return value == null ? null : value.replace("'", "''");
	}
    
	/**
	 * Does nothing.
	 */
	public void transferAssertion(Object assertion) {
		
	}

	/**
	 * Sends ftcmd=login with the given credentials through CatalogManager. Returns null if the
	 * session cannot be created or the login is refused, closing the session in the latter case; a
	 * returned session is logged in and must be closed by the caller.
	 */
	private ICS getDummyICS(String csUser, String csPass) {
		ICS ics=null;
		try {
			ics = Factory.newCS();
		} catch (Exception e) {
			log.error("Failed to create dummy ICS: " + e);
			return null;
		}
		// Perform the login.
   		FTValList values = new FTValList();
		values.setValString("ftcmd", "login");
		values.setValString("username", csUser);
		values.setValString("password", csPass);

		if (!ics.CatalogManager(values)) {
			log.error("Failed to login to CatalogManager with supplied " + 
					"configuration credentials");
			ics.close();
			return null;
		}
		return ics;
	}

}
