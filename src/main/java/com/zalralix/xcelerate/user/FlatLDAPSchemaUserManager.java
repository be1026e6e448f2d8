/*
 * Maps directory group memberships to per-site roles, where each group's cn value reads
 * "<site>-<role>" and every group sits flat under one configured parent. Read paths (the two
 * buildUser variants, doesUserHaveRole, getUserRoles, getUsers) list a user's groups, split each
 * cn at its first hyphen and match the site part against publication names. setUser is the write
 * path: it compares the roles on the user object with those in the directory, then adds or removes
 * group memberships through _addUserRole and _removeUserRole, creating a missing group on demand.
 * All instances share the static configuration strings and a static cache of group cn values,
 * which only FlushCache empties. When DirProperties.isIgnoreCaseInLDAP is set, names match
 * ignoring case and role names take the system's spelling.
 */
package com.zalralix.xcelerate.user;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;
import COM.FutureTense.Interfaces.Utilities;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.directory.Attributes;
import com.zalralix.directory.DirProperties;
import com.zalralix.directory.DirectoryException;
import com.zalralix.directory.IName;
import com.zalralix.directory.StaticFactory;
import com.zalralix.xcelerate.common.RoleList;
import com.zalralix.xcelerate.common.UserSorter;
import com.zalralix.xcelerate.interfaces.IRole;
import com.zalralix.xcelerate.interfaces.IRoleList;
import com.zalralix.xcelerate.interfaces.IRoleManager;
import com.zalralix.xcelerate.interfaces.IUser;
import com.zalralix.xcelerate.interfaces.RoleManagerFactory;
import com.zalralix.xcelerate.roles.RoleManager;
import com.zalralix.xcelerate.site.Publication;
import com.zalralix.xcelerate.util.XcelErrorCode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class FlatLDAPSchemaUserManager extends UserManager
{
	/**
	 * Directory settings are static and loaded by the first constructor that finds them null, so
	 * later instances reuse them without reading the properties again.
	 */
	private static String GROUP_PARENT = null;
	private static String CN_ATT = null;
	private static String CN_PREFIX = null;
	private static String CN_SEP = null;
    private static final org.apache.commons.logging.Log log_auth = org.apache.commons.logging.LogFactory.getLog("com.ralbevex.logging.cs.auth");
    /**
     * Shared by every instance and thread. The key is the group name's string form followed by the
     * cn attribute name, and the value is that group's cn. Entries never expire, so a renamed
     * group keeps its old cn here until FlushCache runs.
     */
    private static final ConcurrentHashMap<String,String> groupNameCache = new ConcurrentHashMap<String,String>(50);

	public FlatLDAPSchemaUserManager(ICS ics) throws AssetException
	{
		super(ics);
		try
		{
			// groupparent is read with getProperty rather than getRequiredProperty, unlike the two
			// settings below.
			if (GROUP_PARENT == null)
				GROUP_PARENT = DirProperties.getProperty(ics, "groupparent");

			if (CN_ATT == null)
				CN_ATT = DirProperties.getRequiredProperty(ics, "cn");

			if (CN_SEP == null)
				CN_SEP = DirProperties.getRequiredProperty(ics, "syntax.separatortypeval");

			// Built from the settings above. With cn "cn" and separator "=" the prefix is "cn=",
			// which _createRoleInDS puts in front of "<site>-<role>" to form a new group's name.
			if (CN_PREFIX == null)
				CN_PREFIX = CN_ATT + CN_SEP;
		} catch (DirectoryException e)
		{
            // A settings failure is logged, recorded as DIRECTORY_ERROR on ics and rethrown as
            // AssetException, so no instance is built.
            log_auth.error(e.getMessage(), e );
			ics.SetErrno(XcelErrorCode.DIRECTORY_ERROR);
			throw new AssetException(e.getMessage(), false);
		}
	}

	/**
	 * Builds a user with roles on every site. It collects the user's groups, looks up each group's
	 * cn through the cache, turns "<site>-<role>" into a role on that publication, and stores the
	 * role list back on the user.
	 */
	protected IUser buildUser(String myID, IName uName) throws AssetException
	{
		if (log_auth.isTraceEnabled())
			log_auth.trace("buildUser method of FlatLDAPSchemaUserManager is called for user id = <" + myID + "> and user name = <" + uName + ">.");

		IUser u = buildUserAttributes(myID, uName);
		Map<String, String> rolesMap = new HashMap<String, String>();
		try
		{
			// List all the group memberships for the user
			Collection groups = userManager.groupHierarchicalMemberships(ics, uName);

			// Set up the attributes we are going to retrieve
			String[] cnatt = new String[] {
				DirProperties.getRequiredProperty(ics, "cn") };

			// rolesMap maps each lowercased system role name to its real spelling and is filled
			// only in ignore-case mode. If two names differ only in case, the later row wins.
			if(DirProperties.isIgnoreCaseInLDAP(ics)){
				IRoleManager roleManager = RoleManagerFactory.make(ics);				
				IList list = roleManager.getRoleNames();
				if (list != null)
				{
					if (list.hasData())
					{
						// IList rows are numbered from 1, and the loop ends when moveTo fails.
						for (int i = 1; list.moveTo(i); i++)
						{
							String rolename = list.getValue("aclname");
							rolesMap.put(rolename.toLowerCase(), rolename);
						}
						
					}
				}
			}
			
			// For each group that a user is a member of, break out the site/role
			// and add that role to that site for this user object
			for (Iterator i = groups.iterator(); i.hasNext();)
			{
				// Each membership entry is a name string, which is turned into an IName to build
				// the cache key and to query the directory.
				IName group = StaticFactory.newName(ics, (String) i.next());
				//attempt to lookup in cache
				String groupName = groupNameCache.get(group+cnatt[0]);
				if(groupName == null){
					// On a cache miss the cn is fetched once from the directory. putIfAbsent keeps
					// the first value if another thread stored one meanwhile. A group with no cn
					// fails here, and the catch below turns that into AssetException.
					Attributes cnatts = directoryManager.getAttrs(ics, group, cnatt);
					groupName = (String) cnatts.get(cnatt[0]).get();
					groupNameCache.putIfAbsent(group+cnatt[0], groupName);
				}
				//continue as if we had retrieved it normally

				String site = null;
				String role = null;
				// The split is at the first hyphen, so "Sales-Content-Editor" gives site "Sales"
				// and role "Content-Editor". "-Editor" or "Sales-" leaves a null half and the
				// group is skipped, as is a cn without any hyphen.
				int sep = groupName.indexOf("-");
				if (-1 != sep)
				{
					site = groupName.substring(0, sep);
					role = groupName.substring(sep + 1);
					if (site.length() == 0)
						site = null;
					if (role.length() == 0)
						role = null;
				}
				if (site != null && role != null)
				{
					// When ignoring case, take the site name in the case of the matching publication
					if (DirProperties.isIgnoreCaseInLDAP(ics))
					{
						List pubNames = new ArrayList();
						String pubName = null;
						IList publist = Publication.List(ics, new FTValList(), null);
						if (publist != null)
						{
							if (publist.hasData())
							{
								// Walks publication rows from 1 until moveToRow fails. The first
								// name equal to site ignoring case replaces site, so
								// Publication.Load below gets the stored spelling.
								for (int j = 0; publist.moveToRow(3, j + 1); j++)
								{
									try
									{
										pubName = publist.getValue("name");
										if (pubName.equalsIgnoreCase(site))
										{
											site = pubName;
											break;
										}
									} catch (NoSuchFieldException e)
									{
										// Re-wrapped so the outer catch turns it into
										// AssetException.
										throw new DirectoryException(e.getMessage());
									}
								}
							}
						}
					}
					Publication pub = Publication.Load(ics, "name", site);
					if (null != pub)
					{
						// Roles are added to the list already held for this publication id, and
						// the list is then written back with setSiteRoles.
						IRoleList roleList = u.getSiteRoles(pub.GetObjectId().toString());

						// To work around LDAP's case sensitivity map the rolename from LDAP to the system's one
						if (DirProperties.isIgnoreCaseInLDAP(ics))
						{
							// If the system has "Editor" and LDAP holds "editor", "Editor" is
							// stored. A role with no system match keeps its LDAP spelling.
							if (rolesMap.get(role.toLowerCase()) != null)
								roleList.addRole(rolesMap.get(role.toLowerCase()));
							else
								roleList.addRole(role);
						} else
						{
							roleList.addRole(role);
						}
						if (log_auth.isDebugEnabled())
							log_auth.debug("User <" + uName + "> has role <" + role + "> for site <" + site + ">.");
						u.setSiteRoles(pub.GetObjectId().toString(), roleList);
					} else
					{
						// If no publication has this name, the site only counts when it is
						// "Management Site" in any case, and its roles are stored under site id
						// "0". Groups for other unknown sites are dropped without notice.
						if ("Management Site".equalsIgnoreCase(site))
						{
							pub = new Publication(ics, site, site, "");
							IRoleList list = u.getSiteRoles("0");
							list.addRole(role);
							u.setSiteRoles("0", list);
							if (log_auth.isDebugEnabled())
								log_auth.debug("User <" + uName + "> has role <" + role + "> for site <" + site + ">.");
						}
					}
				}
			}
		} catch (Exception e)
		{
			// Any failure in the loop, including a missing cn, is logged, sets DIRECTORY_ERROR and
			// is rethrown as AssetException. No partly built user is returned.
			log_auth.error("Exception thrown while building user<" + uName + "> with user id <" + myID + ">.", e );
			ics.SetErrno(XcelErrorCode.DIRECTORY_ERROR);
			throw new AssetException(e.getMessage(), false);
		}
		return u;
	}

	/**
	 * Like the method above, but only for the publication with id pubID. A non-numeric id is
	 * logged, and the user comes back with attributes but no site roles.
	 */
	private IUser buildUser(String myID, IName uName, String pubID) throws AssetException
	{
		if (log_auth.isTraceEnabled())
			log_auth.trace("buildUser method of FlatLDAPSchemaUserManager is called for user id = <" + myID + "> and user name = <" + uName + ">.");

		IUser u = buildUserAttributes(myID, uName);

		Publication pub = null;
		try
		{
			pub = Publication.Load(ics, new Long(pubID), null, false);
		} catch (NumberFormatException e1)
		{
			pub = null;
			log_auth.error(e1.getMessage(), e1 );
		}
		Map<String, String> rolesMap = new HashMap<String, String>();
		if (null != pub)
		{
			try
			{
				// List all the group memberships for the user
				Collection groups = userManager.groupHierarchicalMemberships(ics, uName);

				// Set up the attributes we are going to retrieve
				String[] cnatt = new String[] {
					DirProperties.getRequiredProperty(ics, "cn") };

				// rolesMap is filled only when IgnoreCaseInLDAP is set to true
				// It maps the lower-cased system role names to their actual names
				if(DirProperties.isIgnoreCaseInLDAP(ics)){
					IRoleManager roleManager = RoleManagerFactory.make(ics);
					
					IList list = roleManager.getRoleNames();
					if (list != null)
					{
						if (list.hasData())
						{
							for (int i = 1; list.moveTo(i); i++)
							{
								String rolename = list.getValue("aclname");
								rolesMap.put(rolename.toLowerCase(), rolename);
							}
							
						}
					}
				}

				// A live key view of the concurrent cache. Iterating it reflects entries added by
				// other threads and does not throw on concurrent change.
				Set<String> groupNameCacheStrings = groupNameCache.keySet(); 
				// For each group that a user is a member of, break out the site/role
				// and add that role to that site for this user object
				for (Iterator i = groups.iterator(); i.hasNext();)
				{
					IName group = StaticFactory.newName(ics, (String) i.next());
					// This check on the lowercased group name is a cheap prefilter before any
					// directory call. Groups whose name lacks "<pubname>-" are skipped, and for
					// those that pass, the cn still decides.
					String lc_group = group.toString().toLowerCase();
					String lc_pubname = pub.GetName().toLowerCase();

					String groupName = null;
					if(DirProperties.isIgnoreCaseInLDAP(ics)){
						if(-1 != lc_group.indexOf(lc_pubname+"-")){
							//locate match from cache
							for(String groupKeyStr: groupNameCacheStrings){
								if(groupKeyStr.equalsIgnoreCase(group + cnatt[0])){
									groupName = groupNameCache.get(group + cnatt[0]);
									break;
								}
							}							
						}else{
							continue;
						}

						//retrieve remote value if necessary
						if(groupName == null){
							Attributes cnatts = directoryManager.getAttrs(ics, group, cnatt);							
							groupName = (String) cnatts.get(cnatt[0]).get();
							groupNameCache.putIfAbsent(group + cnatt[0], groupName);							
						}
						

						String site = null;
						String role = null;
						int sep = groupName.indexOf("-");
						if (sep != -1)
						{
							site = groupName.substring(0, sep);
							role = groupName.substring(sep + 1);
							if (site.length() == 0)
								site = null;
							if (role.length() == 0)
								role = null;
						} else
						{
							continue;
						}
						// Site and publication name compare ignoring case, and the role is mapped
						// to the system spelling when rolesMap knows it.
						if (site != null && site.equalsIgnoreCase(pub.GetName()) && role != null)
						{
							IRoleList roleList = u.getSiteRoles(pub.GetObjectId().toString());
							if (null != rolesMap.get(role.toLowerCase()))
								roleList.addRole(rolesMap.get(role.toLowerCase()));
							else
								roleList.addRole(role);
							if (log_auth.isDebugEnabled())
								log_auth.debug("User <" + uName + "> has role <" + role + "> for site <" + site + ">.");
							u.setSiteRoles(pub.GetObjectId().toString(), roleList);
						}
					}else{
						// Case-sensitive mode: the prefilter substring and the site comparison
						// further down must both match exactly.
						if (-1 == group.toString().indexOf(pub.GetName() + "-"))
							continue;

						//check in cache for value
						groupName = groupNameCache.get(group + cnatt[0]);
						if(groupName == null){
							Attributes cnatts = directoryManager.getAttrs(ics, group, cnatt);
							groupName = (String) cnatts.get(cnatt[0]).get();
							groupNameCache.putIfAbsent(group + cnatt[0], groupName);
						}

						String site = null;
						String role = null;
						int sep = groupName.indexOf("-");
						if (-1 != sep)
						{
							site = groupName.substring(0, sep);
							role = groupName.substring(sep + 1);
							if (site.length() == 0)
								site = null;
							if (role.length() == 0)
								role = null;
						}
						// site may be null here when the cn has no hyphen or nothing before it,
						// and then the condition fails.
						if (site != null && site.equals(pub.GetName()) && role != null)
						{
							IRoleList roleList = u.getSiteRoles(pub.GetObjectId().toString());
							roleList.addRole(role);
							if (log_auth.isDebugEnabled())
								log_auth.debug("User <" + uName + "> has role <" + role + "> for site <" + site + ">.");
							u.setSiteRoles(pub.GetObjectId().toString(), roleList);
						}
					}
				}
			} catch (Exception e)
			{
				log_auth.error("Exception thrown while building user<" + uName + "> with user id <" + myID + ">.", e );
				ics.SetErrno(XcelErrorCode.DIRECTORY_ERROR);
				throw new AssetException(e.getMessage(), false);
			}
		}
		return u;
	}

	public boolean doesUserHaveRole(String userID, String optionalRoleID, String pubID) throws AssetException
	{
		if (log_auth.isTraceEnabled())
			log_auth.trace("doesUserHaveRole method of FlatLDAPSchemaUserManager is called for user id = <" + userID + ">, role id =<" + optionalRoleID + ">" + "and pub id = <" + pubID + ">.");

		try
		{

			// Resolves the user's memberships once, then hands them to the overload that takes a
			// collection of groups.
			return doesUserHaveRole(userID, optionalRoleID, pubID, userManager.groupHierarchicalMemberships(ics, StaticFactory.newName(ics, userID)));
		} catch (DirectoryException e)
		{
			log_auth.error("Exception thrown in doesUserHaveRole for user id = <" + userID + ">, role id =<" + optionalRoleID + ">" + "and pub id = <" + pubID + ">.", e );
			ics.SetErrno(XcelErrorCode.DIRECTORY_ERROR);
			throw new AssetException(e.getMessage(), false);
		}
	}

	/**
	 * Answers whether any group of the user gives a role on publication pubID. The groups are
	 * passed in, so a caller holding them avoids another directory lookup. A non-numeric pubID
	 * throws NumberFormatException, which is not caught here.
	 */
	protected boolean doesUserHaveRole(String userID, String optionalRoleID, String pubID, Collection groups) throws AssetException
	{
		if (log_auth.isTraceEnabled())
			log_auth.trace("doesUserHaveRole method of FlatLDAPSchemaUserManager is called for user id = <" + userID + ">, role id =<" + optionalRoleID + ">" + "and pub id = <" + pubID + ">.");

		try
		{
			boolean hasRole = false;
			Publication pub = Publication.Load(ics, new Long(pubID), null, false);
			if (null != pub)
			{
				for (Iterator i = groups.iterator(); i.hasNext();)
				{
					IName group = StaticFactory.newName(ics, (String) i.next());
					if (-1 == group.toString().indexOf(pub.GetName() + "-"))
						continue;

					//results are currently undefined on a missing groupName, this could potentially cause an exception
					String groupName = groupNameCache.get(group+CN_ATT);
					if(groupName == null){
						Attributes cnatts = directoryManager.getAttrs(ics, group, new String[]{CN_ATT});
						groupName = (String) cnatts.get(CN_ATT).get();
						groupNameCache.putIfAbsent(group+CN_ATT, groupName);
					}

					String site = null;
					String role = null;
					int sep = groupName.indexOf("-");
					if (-1 != sep)
					{
						site = groupName.substring(0, sep);
						role = groupName.substring(sep + 1);
					} else
						continue;
					// Blank halves are rejected after trimming, so " -Editor" is skipped.
					if (null == site || site.trim().equals("") || null == role || role.trim().equals(""))
						continue;
					// The site must equal the publication name exactly, whatever the ignore-case
					// setting.
					if (!pub.GetName().equals(site))
						continue;
					// A null or blank role id means any role on the site counts, so the first
					// matching group answers true.
					if (!Utilities.goodString(optionalRoleID))
					{
						hasRole = true;
						break;
					}

					// The role must match exactly. For example, "Editor" does not match a group
					// "Site-editor".
					if (optionalRoleID.equals(role))
					{
						hasRole = true;
						break;
					}
				}
				if (log_auth.isDebugEnabled())
					log_auth.debug("Does User <" + userID + "> have role <" + optionalRoleID + "> for site <" + pub.GetName() + ">=" + hasRole);
			}
			return hasRole;
		} catch (DirectoryException e)
		{
			log_auth.error("Exception thrown in doesUserHaveRole for user id = <" + userID + ">, role id =<" + optionalRoleID + ">" + "and pub id = <" + pubID + ">.", e );
			ics.SetErrno(XcelErrorCode.DIRECTORY_ERROR);
			throw new AssetException(e.getMessage(), false);
		}
	}


	/**
	 * Returns the roles the user holds on one publication. A non-numeric pubID prints a stack
	 * trace and returns an empty list, and so does an unknown non-zero id.
	 */
	public IRoleList getUserRoles(String userID, String pubID) throws AssetException
	{
		if (log_auth.isTraceEnabled())
			log_auth.trace("getUserRoles method of FlatLDAPSchemaUserManager is called for user id = <" + userID + "> and pub id = <" + pubID + ">.");

		IRoleList rval = new RoleList();
		Publication pub = null;
		try {
			pub = Publication.Load(ics, new Long(pubID), null, false);
		}
		catch (NumberFormatException e1) {
			e1.printStackTrace();
			return rval;
		}
		Map<String, String> rolesMap = new HashMap<String, String>();
		// pub id 0 stands for the management site
		if (null != pub || new Long(pubID).longValue() == 0L)
		{
			try
			{
				String pubName = "";
				if (pub != null)
					pubName = pub.GetName();
				else
					pubName = "Management Site";
				IName uName = StaticFactory.newName(ics, userID);
				if (DirProperties.isIgnoreCaseInLDAP(ics))
				{
					IRoleManager roleManager = RoleManagerFactory.make(ics);					
					IList list = roleManager.getRoleNames();
					if (list != null)
					{
						if (list.hasData())
						{
							for (int i = 1; list.moveTo(i); i++)
							{
								String rolename = list.getValue("aclname");
								rolesMap.put(rolename.toLowerCase(), rolename);
							}
							
						}
					}
				}
				// List all the group memberships for the user
				Collection groups = userManager.groupHierarchicalMemberships(ics, uName);

				// Set up the attributes we are going to retrieve
				String[] cnatt = new String[] {
					DirProperties.getRequiredProperty(ics, "cn") };

				Set<String> groupNameCacheStrings = groupNameCache.keySet(); 
				// For each group that a user is a member of, break out the site/role
				// and add that role to that site for this user object
				for (Iterator i = groups.iterator(); i.hasNext();)
				{
					IName group = StaticFactory.newName(ics, (String) i.next());
					String lc_group = group.toString().toLowerCase();
					String lc_pubname = pubName.toLowerCase();

					String groupName = null;
					if(DirProperties.isIgnoreCaseInLDAP(ics)){
						if(-1 != lc_group.indexOf(lc_pubname+"-")){
							//locate match from cache
							for(String groupKeyStr: groupNameCacheStrings){
								if(groupKeyStr.equalsIgnoreCase(group + cnatt[0])){
									groupName = groupNameCache.get(group + cnatt[0]);
									break;
								}
							}							
						}else{
							continue;
						}
						
						//retrieve remote value if necessary
						if(groupName == null){
							Attributes cnatts = directoryManager.getAttrs(ics, group, cnatt);							
							groupName = (String) cnatts.get(cnatt[0]).get();
							groupNameCache.putIfAbsent(group + cnatt[0], groupName);							
						}

						// continue as if we had retrieved it normally
						String site = null;
						String role = null;
						int sep = groupName.indexOf("-");
						if (sep != -1)
						{
							site = groupName.substring(0, sep);
							role = groupName.substring(sep + 1);
							if (site.length() == 0)
								site = null;
							if (role.length() == 0)
								role = null;
						} else
						{
							continue;
						}
						
						// site is null when nothing precedes the hyphen, and
						// equalsIgnoreCase(null) returns false, so such groups are skipped.
						if(pubName.equalsIgnoreCase(site) && role != null){
							if(null != rolesMap.get(role.toLowerCase()))
								rval.addRole(rolesMap.get(role.toLowerCase()));
							else
								rval.addRole(role);
							if (log_auth.isDebugEnabled())
								log_auth.debug("User <" + userID + "> has role <" + role + "> for site <" + site + ">.");
						}
					} else {
						if (-1 == group.toString().indexOf(pubName + "-"))
							continue;

						//check in cache for value
						groupName = groupNameCache.get(group + cnatt[0]);
						if(groupName == null){
							Attributes cnatts = directoryManager.getAttrs(ics, group, cnatt);
							groupName = (String) cnatts.get(cnatt[0]).get();
							groupNameCache.putIfAbsent(group + cnatt[0], groupName);
						}
						
						String site = null;
						String role = null;
						int sep = groupName.indexOf("-");
						if (sep != -1)
						{
							site = groupName.substring(0, sep);
							role = groupName.substring(sep + 1);
							if (site.length() == 0)
								site = null;
							if (role.length() == 0)
								role = null;
						}
						// equals(null) is false, so a cn without a hyphen leaves site null and
						// adds nothing.
						if (pubName.equals(site) && role != null)
						{
							rval.addRole(role);
							if (log_auth.isDebugEnabled())
								log_auth.debug("User <" + userID + "> has role <" + role + "> for site <" + site + ">.");
						}
					}
				}
			} catch (Exception e)
			{
				log_auth.error("Exception thrown while getting user roles for user id = <" + userID + "> and pub id = <" + pubID + ">.", e );
				ics.SetErrno(XcelErrorCode.DIRECTORY_ERROR);
				throw new AssetException(e.getMessage(), false);
			}
		}
		return rval;
	}

	/**
	 * Users with any role, or with optionalRoleID, on one publication, sorted by UserSorter. If
	 * none match, the array has zero length.
	 */
	public IUser[] getUsers(String optionalRoleID, String pubID) throws AssetException
	{
		IUser[] rval = new IUser[0];
		try
		{
			Collection users = new ArrayList();
			// A fresh map that tracks which user ids were already built.
			getUsers(users, pubID, optionalRoleID, new HashMap());
			if (!users.isEmpty())
			{
				rval = (IUser[]) users.toArray(rval);
				UserSorter.sortList(rval);
			}
		} catch (DirectoryException e)
		{
			e.printStackTrace();
			ics.SetErrno(XcelErrorCode.DIRECTORY_ERROR);
			throw new AssetException(e.getMessage(), false);
		}
		return rval;
	}

	/**
	 * One map shared across all publications, so each user appears once. That user is built by the
	 * private buildUser for the first publication in pubIDs where they are found, so their role
	 * list covers only that publication.
	 */
	public IUser[] getUsers(String roleID, String[] pubIDs) throws AssetException
	{
		IUser[] rval = new IUser[0];
		try
		{
			Collection users = new ArrayList();
			HashMap already = new HashMap();
			for (int i = 0; i < pubIDs.length; i++)
			{
				getUsers(users, pubIDs[i], roleID, already);
			}

			if (!users.isEmpty())
			{
				rval = (IUser[]) users.toArray(rval);
				UserSorter.sortList(rval);
			}
		} catch (DirectoryException e)
		{
            log_auth.error(e );
			ics.SetErrno(XcelErrorCode.DIRECTORY_ERROR);
			throw new AssetException(e.getMessage(), false);
		}
		return rval;
	}

	/**
	 * sets a user
	 * adds or removes the user's specified site if necessary and sets the
	 * roles on that site as specified on the user pojo
	 * 
	 * Usage:
	 * get user
	 * modify user pojo to add sites/change roles 
	 * update directory with the modified user
	 */
	public void setUser(IUser user) throws AssetException
	{
		if (log_auth.isTraceEnabled())
			log_auth.trace("setUser method of FlatLDAPSchemaUserManager is called for user id = <" + ( null == user ?  "null" : user.getID()) + "> .");

		// set normal user attributes
		setUserAttributes(user);

		try
		{
			//Find the sites to be removed.  Do this by creating a list consisting of the sites the
			//user belongs to now, and then remove the new sites from it.  Whatever is
			//left is the set of sites to remove
			List<Long> existingSites = new ArrayList<Long>();

			// Sites to drop are the current ones minus those on the user object. With current
			// [1,2,3] and requested [2,3,4], every role on site 1 is removed.
			IUser existingUser = getUser(user.getID()); //get the current user
			if(existingUser.getSites() != null) {
				existingSites.addAll(Arrays.asList(getUser(user.getID()).getSites().getAllSites()));
			}
			// user.getSites() is dereferenced here without a null check.
			Long[] sites = user.getSites().getAllSites(); //sites the user should belong to
			List<Long> currentSites = Arrays.asList(sites);
			existingSites.removeAll(currentSites);

			for (int i=0; i<existingSites.size();i++) {
				String[] existingRoles = existingUser.getSiteRoles(existingSites.get(i).toString()).getRoles();
				for (int j = 0; j < existingRoles.length; j++)
				{ //remove all roles from sites no longer being used
					_removeUserRole(user.getID(),existingSites.get(i),existingRoles[j]);
				}
			}

			//now run through the site roles specified for this user object and add those that are present and remove
			//those that are missing so that we match what was on the user object
			for (int i = 0; null != sites && i < sites.length; i++) {
				String id = sites[i].toString();
				String[] temp1 = user.getSiteRoles(id).getRoles();
				// A site with no role array counts as an empty list.
				List newRoles = null != temp1 ? Arrays.asList(temp1) : new ArrayList();

				IRoleList tempRoles = getUserRoles(user.getID(), id);
				String[] temp2 = null != tempRoles ? tempRoles.getRoles() : null;
				List existingRoles = null != tempRoles ? Arrays.asList(temp2) : new ArrayList();

				for (Iterator it = newRoles.iterator(); it.hasNext();)
				{ //add roles not present
					String role = (String) it.next();
					if (!existingRoles.contains(role) )
						_addUserRole(user.getID(),sites[i],role);
				}

				for (Iterator it = existingRoles.iterator(); it.hasNext();)
				{ //remove roles not specified
					String role = (String) it.next();
					if (!newRoles.contains(role) )
						_removeUserRole(user.getID(),sites[i],role);
				}
				// Flushes the CCUserPub table catalog once per site after that site's memberships
				// change.
				CCUserPub ccUserPub = new CCUserPub(ics); 
				ics.FlushCatalog(ccUserPub.getTableName());
			}
		} catch (DirectoryException e)
		{
			log_auth.error("Exception thrown while setting user with user id = <" + ( null == user ?  "null" : user.getID()) + "> .", e );
			ics.SetErrno(XcelErrorCode.DIRECTORY_ERROR);
			throw new AssetException(e.getMessage(), false);
		}
	}

	/**
	 * Searches under GROUP_PARENT for groups whose cn equals the given "<site>-<role>" and returns
	 * the first hit, or null if there is none. With several hits, the collection's iteration order
	 * picks one.
	 */
	private IName _getRoleDN(String role) throws DirectoryException
	{
		Collection matches = directoryManager.andSearch(ics, StaticFactory.newName(ics, GROUP_PARENT), new Attributes(ics, CN_ATT, role));
		return null != matches && !matches.isEmpty() ? StaticFactory.newName(ics, (String) matches.iterator().next()) : null;
	}

	/**
	 * creates a role in the directory server if the role exists in the system and returns the IName object of the newly created role
	 * @param role
	 */
	private IName _createRoleInDS(String site, String role) throws AssetException, DirectoryException
	{
		// The group is created only when RoleManager can load the role, so an unknown role name
		// returns null and creates nothing. The new group is named CN_PREFIX + "<site>-<role>"
		// under GROUP_PARENT and gets an empty attribute set.
		IName groupName = null; //holds the iname of the role being created, or is null if the role was not found
		RoleManager rm = new RoleManager(ics);
		IRole temp = rm.load(role);

		if(null != temp) //role is present in the system
		{
			IName groupParent = StaticFactory.newName(ics, GROUP_PARENT);
			groupName = groupParent.add(ics, CN_PREFIX+site+'-'+role);
			directoryManager.create(ics, groupName, new Attributes(ics));
		}

		return groupName;
	}

	/**
	 * adds a role to a site for a user to the directory server
	 * @param pubId
	 * @param role
	 * @throws AssetException
	 * @throws DirectoryException
	 */
	private void _addUserRole(String userId, Long pubId, String role) throws AssetException, DirectoryException
	{
		// An unknown publication id changes nothing.
		Publication pub = Publication.Load(ics, pubId, null, false);
		if(pub != null)
		{
			IName groupName = null;
			// The existing group is looked up by cn, and one is created only if the search finds
			// none.
			if (null == (groupName = _getRoleDN(pub.GetName()+'-'+role)))
			{ //role/site combo is not present.  add it
				groupName = _createRoleInDS(pub.GetName(), role);
			}
			// A null name means the role is unknown to the system, and the membership is skipped
			// without an error.
			if(groupName != null) {
				if (log_auth.isDebugEnabled())
					log_auth.debug("Adding role <" + groupName + "> to user <" + userId + "> .");
	
				userManager.addGroupMember(ics, groupName, StaticFactory.newName(ics, userId));
			}
			
		}
	}

	/**
	 * Never creates a group. If no group "<pubname>-<role>" exists, nothing happens.
	 */
	private void _removeUserRole(String userId, Long pubId, String role) throws DirectoryException
	{
		Publication pub = Publication.Load(ics, pubId, null, false);

		if(null != pub)
		{
			IName groupName = _getRoleDN(pub.GetName()+'-'+role);
			if (null != groupName)
			{
				if (log_auth.isDebugEnabled())
					log_auth.debug("Removing role <" + groupName + "> from user <" + userId + "> .");
				userManager.removeGroupMember(
						ics, 
						groupName, 
						StaticFactory.newName(ics, userId));
			}
		}
	}

	/**
	 * Adds to result each user of publication pubID not yet in already, built for that publication
	 * only. With a role id, the search is for the exact cn "<pub>-<role>". Without one, every
	 * group is listed and its cn fetched, filling the cache, and groups whose cn starts with
	 * "<pub>-" are kept, ignoring case when configured.
	 */
	private void getUsers(Collection result, String pubID, String optionalRoleID, HashMap already) throws DirectoryException, AssetException
	{
		Collection roles = null;
		Publication pub = null;
		try {
			pub = Publication.Load(ics, new Long(pubID), null, false);
		}
		catch (NumberFormatException e1) {
			pub = null;
			log_auth.error(e1.getMessage(), e1 );
		}
		// A non-numeric pubID is logged and leaves pub null, so nothing is added.
		boolean ignoreCase = DirProperties.isIgnoreCaseInLDAP(ics);
		if (null != pub)
		{
			String pubName = pub.GetName();
			if (Utilities.goodString(optionalRoleID))
			{
				Attributes roleName = new Attributes(ics, DirProperties.getRequiredProperty(ics, "cn"), pubName + "-" + optionalRoleID);
				roles = directoryManager.andSearch(ics, StaticFactory.newName(ics, GROUP_PARENT), roleName);
			} else
			{
				roles = new ArrayList();
				Collection all = userManager.listGroups(ics);

				// Set up the attributes we are going to retrieve
				String[] cnatt = new String[] {
					DirProperties.getRequiredProperty(ics, "cn") };

				for (Iterator i = all.iterator(); i.hasNext();){
					String nextGroup = (String) i.next();
					IName group = StaticFactory.newName(ics, nextGroup);
					String groupName = groupNameCache.get(group + cnatt[0]);
					if(groupName == null){
						Attributes cnatts = directoryManager.getAttrs(ics, group, cnatt);
						groupName = (String) cnatts.get(cnatt[0]).get();
						groupNameCache.putIfAbsent(group + cnatt[0], groupName);
					}

					if(ignoreCase){
						if (null != groupName && 
								groupName.toLowerCase().startsWith(pubName.toLowerCase() + "-"))
								roles.add(nextGroup);
					}else{
						if (null != groupName && 
								groupName.startsWith(pubName + "-"))
								roles.add(nextGroup);
					}
				}
			}
			if (roles != null)
			{
				// groupMembers fills this table for every matching group, and its keys are then
				// taken as user ids, so a user in several groups is built once.
				Hashtable users = new Hashtable();
				for (Iterator i = roles.iterator(); i.hasNext();)
					groupMembers(StaticFactory.newName(ics, (String) i.next()), users);
				for (Iterator it = users.keySet().iterator(); it.hasNext();)
				{
					String nextid = (String) it.next();
					// The already map is shared with the caller across publications, so a user
					// found for an earlier publication is not built again.
					if (already.get(nextid) == null)
					{
						already.put(nextid, nextid);
						result.add(buildUser(nextid, StaticFactory.newName(ics, nextid), pubID));
					}
				}
			}
		}
	}
        
        /**
         * Empties the cache for every instance, after which each cn is fetched again from the
         * directory on first use.
         */
        public void FlushCache(){
            groupNameCache.clear();
            log_auth.info("Flushing the ldap groupName cache");
        }
}
