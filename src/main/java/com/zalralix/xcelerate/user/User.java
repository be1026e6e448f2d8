package com.zalralix.xcelerate.user;

import com.zalralix.xcelerate.common.RoleList;
import com.zalralix.xcelerate.common.SiteList;
import com.zalralix.xcelerate.interfaces.IRoleList;
import com.zalralix.xcelerate.interfaces.ISiteList;
import com.zalralix.xcelerate.interfaces.IUser;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/******************************************************************************
 * This class implements a user object.
 *****************************************************************************/
public class User implements IUser
{
	/**
	 * Every field except the two maps starts as null until set.
	 */
	private String      id = null;
	private String      userName = null;
	private String      displayableUserName = null;
	private String      email = null;
	private String      timeZone = null;
	private String      userImage = null;
	private String      locale = null;
	private Map<String, List<Object>> userAttrs = new HashMap<String, List<Object>>();
	// role list per site id
	private HashMap<String, IRoleList> userSiteRoles = new HashMap<String, IRoleList>();
	private Timestamp lastLoggedIn;
	
	/**
		Return the user's unique iD
	*/
	public String getID()
	{
		return this.id;
	}
	
	/**
		Set the user's unique id
	*/
	public void setID(String id)
	{
		this.id = id;
	}
	
	/**
		Get the user's image
	*/
	public String getUserImage()
	{
		return this.userImage;
	}
	
	/**
		Set the user's image (base64)
	*/
	public void setUserImage(String b64Binary)
	{
		this.userImage = b64Binary;
	}
	
	/**
		Get the meaningful name for this user.
	*/
	public String getDisplayableUserName()
	{
		return this.displayableUserName;
	}
	
	/**
		Set the user's displayable user name
	*/
	public void setDisplayableUserName(String displayableUserName)
	{
		this.displayableUserName = displayableUserName;
	}
	
	/**
		Get the user's login name
	*/
	public String getLoginUserName()
	{
		return this.userName;
	}
	
	/**
		Set the user's login user name
	*/
	public void setLoginUserName(String loginUserName)
	{
		this.userName = loginUserName;
	}
	
	/**
		Get user's e-mail address.
	*/
	public String getEmail()
	{
		return this.email;
	}

	/**
		Set the user's e-mail address.
	*/
	public void setEmail(String email)
	{
		this.email = email;
	}

	/**
		Get timezone (for this user)
	*/
	public String getTimeZone()
	{
		return this.timeZone;
	}
	
	/**
		Set the timezone (for this user)
	*/
	public void setTimeZone(String timeZone)
	{
		this.timeZone = timeZone;
	}
	
	/************************************************************************
	*	Locale
	************************************************************************/
	
	/** Get the locale */
	public String getLocale ()
	{
		return this.locale;
	}
	
	/** Set the locale */
	public void setLocale(String locale)
	{
		this.locale = locale;
	}
	
	/************************************************************************
	*	Roles
	************************************************************************/
	
	/**
		Clears all roles for this user.
	*/
	public void clearRoles()
	{
		// This also removes every site from getSites, since sites come only from this map's keys.
		this.userSiteRoles.clear();
	}
	
	/**
		Get the list of roles for a site, creating an empty one if absent
	*/
	public IRoleList getSiteRoles(String pubid)
	{
		// Asking for a site creates and stores an empty list, so that site then appears in
		// getSites even if no role is ever added.
		IRoleList rval = this.userSiteRoles.get(pubid);
		if(rval == null)
		{
			rval = new RoleList();
			userSiteRoles.put(pubid, rval);
		}
		return rval;
	}
	
	/**
		Set the site details [list of roles]
	*/
	public void setSiteRoles(String pubid, IRoleList roles)
	{
		// The list is stored as passed, so later changes made through that reference show in this
		// user.
		this.userSiteRoles.put(pubid, roles);
	}

	/** return a list of sites specified for this user */
	public ISiteList getSites()
	{
		ISiteList rval = new SiteList();
		Set<String> keys = this.userSiteRoles.keySet();
		for (String key : keys) {
			// Each key must parse as a long. "0" gives site 0, and a non-numeric key throws
			// NumberFormatException. Sites come out in HashMap key order.
			rval.addSite(Long.parseLong(key));
		}
		return rval;
	}

	/************************************************************************
	*	Attributes
	************************************************************************/

	/**
		Get the user's attributes
	*/
	public Map<String, List<Object>> getUserAttributes()
	{
		// This is the live map, not a copy, so callers that change it change the user.
		return this.userAttrs;
	}

	/**	Set the time and date of last login */
	public void setLastLoggedIn(Timestamp lastTime)
	{
		this.lastLoggedIn = lastTime;
	}
	
	/**	Get the time and date of last login */
	public Timestamp getLastLoggedIn()
	{
		return this.lastLoggedIn;
	}
}
