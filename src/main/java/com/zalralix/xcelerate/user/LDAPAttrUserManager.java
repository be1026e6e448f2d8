/*
 * Builds users and answers role queries from directory attributes, where a user's sites sit in one
 * attribute and the roles on each site sit in a separate attribute whose name is a configured
 * prefix followed by the site or publication name. The constructor reads both attribute names from
 * required properties, and every other method builds its attribute names from them. Lookups go
 * through the inherited getInheritedAttributes and getMatchingUsers. Each DirectoryException is
 * printed, recorded with ics.SetErrno as a directory error, and rethrown as an AssetException.
 */
package com.zalralix.xcelerate.user;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.directory.DirectoryException;
import com.zalralix.directory.IName;
import com.zalralix.directory.StaticFactory;
import com.zalralix.xcelerate.common.RoleList;
import com.zalralix.xcelerate.common.UserSorter;
import com.zalralix.xcelerate.interfaces.IRoleList;
import com.zalralix.xcelerate.interfaces.IUser;
import com.zalralix.xcelerate.util.XcelErrorCode;
import com.zalralix.xcelerate.util.XcelProperties;

import java.util.Enumeration;
import java.util.Hashtable;

//
// Class: LDAPAttrUserManager
//
public class LDAPAttrUserManager extends UserManager
{
	//
	// Method: LDAPAttrUserManager(ICS)
	//
	public LDAPAttrUserManager(ICS ics)
		throws AssetException
	{
		super(ics);
		// Holds only a prefix: with a prefix "roles_" and site "News", the attribute read for that
		// site would be "roles_News".
		m_strPubRolesAttrName = XcelProperties.getRequiredProperty(ics, "xcelerate.pubrolesattr");
		m_strSitesAttrName = XcelProperties.getRequiredProperty(ics, "xcelerate.sitesattr");
	}


	//
	// Method: buildUser(String, IName)
	//
	@Override
	protected IUser buildUser(String myID, IName ldapName)
		throws AssetException
	{
		IUser u = buildUserAttributes(myID, ldapName);
		try
		{
			IName xcelName = StaticFactory.newName(ics, u.getID());
			// The result maps each requested attribute name to a table of its values, so an
			// attribute the user lacks shows up as a null entry.
			Hashtable htSites = getInheritedAttributes(xcelName, new String[] { m_strSitesAttrName });
			Hashtable htValues = (Hashtable)htSites.get(m_strSitesAttrName);
			if(htValues!=null) // sites attribute exists i.e. user has sites
			{
				// One name per site lets a single second lookup fetch the roles attributes of all
				// the user's sites at once.
				String[] strRolesAttrNames = new String[htValues.size()];
				Enumeration enumeration = htValues.elements();
				int i = 0;
				while(enumeration.hasMoreElements())
					strRolesAttrNames[i++] = m_strPubRolesAttrName + (String)enumeration.nextElement();

				// htSites is reused here to hold the roles tables keyed by prefix plus site.
				htSites = getInheritedAttributes(xcelName, strRolesAttrNames);

				// The enumeration is taken from the sites table before htValues is reassigned
				// inside the loop, so that reassignment does not disturb the walk over the sites.
				enumeration = htValues.elements();
				while(enumeration.hasMoreElements())
				{
					String site = (String)enumeration.nextElement();
					htValues = (Hashtable)htSites.get(m_strPubRolesAttrName + site);

					if(htValues!=null)	// user has roles on site
					{
						// Roles are added to whatever list the user already has for the site and
						// then set back, so roles from buildUserAttributes are kept.
						IRoleList roles = u.getSiteRoles(site);
						Enumeration enumeration2 = htValues.elements();
						while(enumeration2.hasMoreElements())
							roles.addRole((String)enumeration2.nextElement());
						u.setSiteRoles(site,roles);
					}
				}
			}
		}
		catch(DirectoryException e)
		{
			e.printStackTrace();
			ics.SetErrno(XcelErrorCode.DIRECTORY_ERROR);
			throw new AssetException(e.getMessage(), false);
		}
		return u;
	}


	//
	// Method: doesUserHaveRole(String, String, String)
	//
	@Override
	public boolean doesUserHaveRole(String strUsername, String strRoleID, String strPubID)
		throws AssetException
	{
		try
		{
			IName xcelName = StaticFactory.newName(ics, strUsername);

			Hashtable htValues;
			String strAttributeName = m_strPubRolesAttrName + strPubID;
			// A role matches only on exact, case-sensitive String.equals against each value of the
			// per-publication attribute.
			Hashtable htAttributes = getInheritedAttributes(xcelName, new String[] { strAttributeName });
			htValues = (Hashtable)htAttributes.get(strAttributeName);
			if(htValues!=null)	// folder or assoc exists
			{
				Enumeration roles = htValues.elements();
				while(roles.hasMoreElements())
					if(((String)roles.nextElement()).equals(strRoleID))
						return true;
			}
			return false;
	    }
	    catch(DirectoryException e)
	    {
	    	e.printStackTrace();
	    	ics.SetErrno(XcelErrorCode.DIRECTORY_ERROR);
	    	throw new AssetException(e.getMessage(), false);
	    }
	}


	//
	// Method: getUserRoles(String, String)
	//
	@Override
	public IRoleList getUserRoles(String userName, String publication)
		throws AssetException
	{
		try
		{
			String strAttributeName = m_strPubRolesAttrName + publication;
			IName xcelName = StaticFactory.newName(ics, userName);

			Hashtable htAttributes = getInheritedAttributes(xcelName, new String[] { strAttributeName });
			Hashtable r = (Hashtable)htAttributes.get(strAttributeName);
			IRoleList rval = new RoleList();
			// A user with no roles attribute for the publication gets an empty list rather than
			// null.
			if(r == null)
				return rval;

			Enumeration e = r.elements();

			while(e.hasMoreElements())
				rval.addRole((String)e.nextElement());
			return rval;

		}
		catch(DirectoryException e)
		{
			e.printStackTrace();
			ics.SetErrno(XcelErrorCode.DIRECTORY_ERROR);
			throw new AssetException(e.getMessage(), false);
		}
    }


	//
	// Method: getUsers(String, String)
	//
	@Override
	public IUser[] getUsers(String roleName, String publication)
		throws AssetException
	{
		try
		{
			IUser[] rval = null;

			Hashtable htMatchingUsers = null;
			// With no role name, a user matches by having the publication among their sites;
			// otherwise by having the role in that publication's roles attribute.
			if(roleName==null)
				htMatchingUsers = getMatchingUsers(m_strSitesAttrName,publication);
			else
				htMatchingUsers = getMatchingUsers(m_strPubRolesAttrName + publication, roleName);

			if(htMatchingUsers!=null)
			{
				rval = new IUser[htMatchingUsers.size()];
				int i = 0;
				Enumeration enumeration = htMatchingUsers.elements();
				while(enumeration.hasMoreElements())
				{
					String user = (String)enumeration.nextElement();
					IName xcelName = StaticFactory.newName(ics, user);
					// Each matched user costs two more directory lookups through buildUser.
					rval[i++] = buildUser(user, xcelName);
				}
			}
			UserSorter.sortList(rval);
			return rval;
	    }
		catch(DirectoryException e)
		{
			e.printStackTrace();
			ics.SetErrno(XcelErrorCode.DIRECTORY_ERROR);
			throw new AssetException(e.getMessage(), false);
		}
	}


	//
	// Method: getUsers(String, String[])
	//
	@Override
	public IUser[] getUsers(String RoleName, String[] Pubs)
		throws AssetException
	{
		try
		{
			Hashtable ht = null;
			// With no role name, the result is the users who list every given publication among
			// their sites.
			if(RoleName == null)
		    {
			    int i = 0;
				while(i < Pubs.length)
				{
					Hashtable ht2 = getMatchingUsers(m_strSitesAttrName, Pubs[i++]);
					if(ht == null)
						ht = ht2;
					else
					{
						Enumeration enumeration = ht.elements();
						Hashtable newguy = new Hashtable();
						while(enumeration.hasMoreElements())
					    {
							Object x = enumeration.nextElement();
							// Hashtable.contains tests values, not keys: if publication A yields
							// u1 and u2 and publication B yields u2 and u3, only u2 is kept.
							if(ht2.contains(x))
								newguy.put(x, x);
					    }
						ht = newguy;
				    }
			    }

				// An empty Pubs array leaves ht null, giving an empty result.
				if(ht == null)
					return new IUser[0];

			    IUser[] rval = new IUser[ht.size()];
				i = 0;
				Enumeration enumeration = ht.elements();
				while(enumeration.hasMoreElements())
				{
					String uid = (String) enumeration.nextElement();
					IName nextName = StaticFactory.newName(ics, uid);
					rval[i++] = buildUser(uid, nextName);
			    }
				UserSorter.sortList(rval);
				return rval;
		    }


			// With a role name, the result is the users who hold that role on every given
			// publication, intersected the same way.
			int i = 0;
			while(i < Pubs.length)
			{
				Hashtable ht2 = getMatchingUsers(m_strPubRolesAttrName + Pubs[i++], RoleName);
				if(ht == null)
					ht = ht2;
				else
				{
					Enumeration enumeration = ht.elements();
					Hashtable newguy = new Hashtable();
					while(enumeration.hasMoreElements())
					{
						Object x = enumeration.nextElement();
						if(ht2.contains(x))
							newguy.put(x, x);
				    }
					ht = newguy;
			    }
		    }
			if(ht == null)
				return new IUser[0];

			IUser[] rval = new IUser[ht.size()];
			i = 0;
			Enumeration enumeration = ht.elements();
			while(enumeration.hasMoreElements())
			{
				String uid = (String) enumeration.nextElement();
				IName nextName = StaticFactory.newName(ics, uid);
				rval[i++] = buildUser(uid, nextName);
		    }
			UserSorter.sortList(rval);
			return rval;
	    }
		catch(DirectoryException e)
		{
			e.printStackTrace();
			ics.SetErrno(XcelErrorCode.DIRECTORY_ERROR);
			throw new AssetException(e.getMessage(), false);
	    }
    }


	//
	// Method: setUser(IUser)
	//
	@Override
	public void setUser(IUser u)
		throws AssetException
	{
		// Delegates entirely to the inherited setUserAttributes; nothing in this class writes the
		// sites or roles attributes.
		setUserAttributes(u);
    }


    /**
     * Both names are set once in the constructor and only read afterwards.
     */
    private String m_strPubRolesAttrName;
	private String m_strSitesAttrName;
}
