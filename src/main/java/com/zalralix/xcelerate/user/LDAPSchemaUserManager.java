/*
 * Builds users and answers role queries against a directory in which each site is an entry under a
 * configured root and each role is a group entry beneath its site, listing its users in a
 * unique-member attribute. A site's DN is formed by appending "site-name attribute + separator +
 * site name" to the root. Role names and site display names read from entries are kept in two
 * static caches that all instances share, and FlushCache empties both. Most entry points take a
 * numeric site id and load it as a Publication; an id that cannot be parsed is logged and treated
 * as no site. Any DirectoryException is logged, sets DIRECTORY_ERROR on ics and is rethrown as an
 * AssetException.
 */
package com.zalralix.xcelerate.user;

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.Utilities;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.directory.Attribute;
import com.zalralix.directory.Attributes;
import com.zalralix.directory.DirProperties;
import com.zalralix.directory.DirectoryException;
import com.zalralix.directory.IName;
import com.zalralix.directory.StaticFactory;
import com.zalralix.xcelerate.common.RoleList;
import com.zalralix.xcelerate.common.UserSorter;
import com.zalralix.xcelerate.interfaces.IRoleList;
import com.zalralix.xcelerate.interfaces.IUser;
import com.zalralix.xcelerate.site.Publication;
import com.zalralix.xcelerate.util.XcelErrorCode;
import com.zalralix.xcelerate.util.XcelProperties;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * User manager that reads site roles from an LDAP role schema branch,
 * caching role names and site names.
 *****************************************************************************/
public class LDAPSchemaUserManager extends UserManager {
	// from xcelerate.sitesroot and xcelerate.sitenameattr:
	// the start of the role schema branch and the attribute holding the sitename
	private String m_strSiteRoot;
	/**
	 * Used as the type of a site's DN component and as the attribute read to get a site's display
	 * name in the public buildUser.
	 */
	private String m_strSiteNameAttr;

	private static final Log log_auth = LogFactory
			.getLog("com.ralbevex.logging.cs.auth");

	/**
	 * Maps the role DN string, immediately followed by the cn attribute name, to the role name.
	 * Because it is static, all instances and threads share it, and entries leave only through
	 * FlushCache. A renamed role therefore keeps its old cached name until a flush.
	 */
	private static final ConcurrentHashMap<String, String> roleNameCache = new ConcurrentHashMap<String, String>(
			50);
	/**
	 * Keyed the same way, by the site DN followed by m_strSiteNameAttr. The values are site
	 * display names that are matched against publication names.
	 */
	private static final ConcurrentHashMap<String, String> siteNameCache = new ConcurrentHashMap<String, String>(
			50);

	/**
	 * Both settings are read once here and stay fixed for the life of the instance.
	 */
	public LDAPSchemaUserManager(ICS ics) throws AssetException {
		super(ics);
		m_strSiteRoot = XcelProperties.getRequiredProperty(ics,
				"xcelerate.sitesroot");
		m_strSiteNameAttr = XcelProperties.getRequiredProperty(ics,
				"xcelerate.sitenameattr");
	}

	/**
	 * Build an IUser from the passed MyID and UserName, with its roles for
	 * every site
	 */
	protected IUser buildUser(final String myID, final IName uName)
			throws AssetException {
		// build the basic user including usertable attributes and blobs
		if (log_auth.isTraceEnabled()) {
			log_auth.trace(new StringBuilder(
					"buildUser method of LDAPSchemaUserManager is called for user id = <")
					.append(myID).append("> and user name = <").append(uName)
					.append(">."));
		}

		final IUser u = buildUserAttributes(myID, uName);

		Iterator roles;
		try {
			// build the role Member att
			final Attribute memberAtt = new Attribute(ics, DirProperties
					.getRequiredProperty(ics, "uniquemember"));
			// The user's ID is the value matched against each role's unique-member attribute, so
			// it has to be the same DN string that the role groups store.
			memberAtt.add(u.getID());
			final Attributes memberAtts = new Attributes(ics);
			memberAtts.put(memberAtt);

			// The search starts at the sites root rather than at a single site, so this overload
			// collects the user's roles across every site. Each result is a role DN string.
			roles = directoryManager.orSearch(ics, StaticFactory.newName(ics,
					m_strSiteRoot), memberAtts).iterator();

			while (roles.hasNext()) {
				// the site/role dn
				final IName role = StaticFactory.newName(ics, (String) roles.next());
				String rolename;
				final String[] atts = new String[1];

				// find the rolename something like
				// (cn=<rolename>,ou=mysite,ou=xcel content server,o=usertable)
				atts[0] = DirProperties.getRequiredProperty(ics, "cn");
				// Example: for a role DN D and a cn attribute name A, the key is the string D
				// followed directly by A, with no separator. A miss reads the entry once and fills
				// the cache.
				rolename = roleNameCache.get(role + atts[0]);
				if (rolename == null) {
					Attributes cnatt = directoryManager.getAttrs(ics, role,
							atts);
					rolename = (String) cnatt.get(atts[0]).get();
					// putIfAbsent keeps the first value any thread stored. A thread that loses the
					// race still uses the value it just read for this call.
					roleNameCache.putIfAbsent(role + atts[0], rolename);
				}

				// get to pub name role
				// (cn=<rolename>,<getting this>,o=usertable)
				role.remove(ics, role.size(ics) - 1);
				// The role name was read before the removal above because that removal changes
				// role in place so it names the parent site entry. The site-name lookup and its
				// cache key below use that parent DN.
				String sitename;

				// get display name of the site
				atts[0] = m_strSiteNameAttr;
				sitename = siteNameCache.get(role + atts[0]);
				if (sitename == null) {
					final Attributes cnatt = directoryManager.getAttrs(ics,
							role, atts);
					sitename = (String) cnatt.get(atts[0]).get();
					siteNameCache.putIfAbsent(role + atts[0], sitename);
				}

				// The site entry's display attribute has to equal a publication's name for its
				// roles to be attached to that publication's id.
				Publication pub = Publication.Load(ics, "name", sitename);
				if (pub != null) {
					// With User, a site that is not yet present gets an empty list that is created
					// and stored, so the role is appended to whatever the user already has for
					// that site.
					IRoleList roleList = u.getSiteRoles(pub.GetObjectId()
							.toString());
					roleList.addRole(rolename);
					if (log_auth.isDebugEnabled()) {
						log_auth.debug(new StringBuilder("User <").append(uName)
								.append("> has role <").append(rolename)
								.append("> for site <").append(sitename)
								.append(">."));
					}
					u.setSiteRoles(pub.GetObjectId().toString(), roleList);
				} else if ("Management Site".equalsIgnoreCase(sitename)) {
					// roles of the management site are kept under site id "0"
					pub = new Publication(ics, sitename, sitename, "");
					// A site with no publication row keeps its roles only when its name equals
					// "Management Site", ignoring case; those roles go under id "0". Roles of any
					// other unknown site are dropped.
					IRoleList list = u.getSiteRoles("0");
					list.addRole(rolename);
					u.setSiteRoles("0", list);
					if (log_auth.isDebugEnabled()) {
						log_auth.debug(new StringBuilder("User <").append(uName)
								.append("> has role <").append(rolename)
								.append("> for site <").append(sitename)
								.append(">."));
					}
				}
			}
		} catch (final DirectoryException e) {
			// Any directory failure in the loop discards the partly built user.
			log_auth.error("Exception thrown while building user<" + uName
					+ "> with user id <" + myID + ">.", e);
			ics.SetErrno(XcelErrorCode.DIRECTORY_ERROR);
			throw new AssetException(e.getMessage(), false);
		}
		return u;
	}

	/**
	 * Builds a user with roles for the one given site only and is used by the private getUsers. If
	 * pubID is not numeric or no publication is found, the user is returned with no site roles
	 * instead of an error.
	 */
	private IUser buildUser(final String myID, final IName uName,
			final String pubID) throws AssetException {
		// build the basic user including usertable attributes and blobs
		if (log_auth.isTraceEnabled()) {
			log_auth.trace(new StringBuilder(
					"buildUser method of LDAPSchemaUserManager is called for user id = <")
					.append(myID).append("> and user name = <").append(uName)
					.append(">."));
		}

		final IUser u = buildUserAttributes(myID, uName);
		Publication pub = null;
		try {
			// new Long throws NumberFormatException for null or non-numeric text, and that is
			// caught just below.
			pub = Publication.Load(ics, new Long(pubID), null, false);
		} catch (final java.lang.NumberFormatException e) {
			pub = null;
			log_auth.error(e.getMessage(), e);
		}

		if (pub != null) {
			try {
				// build the role Member att
				final Attribute memberAtt = new Attribute(ics, DirProperties
						.getRequiredProperty(ics, "uniquemember"));
				memberAtt.add(u.getID());
				final Attributes memberAtts = new Attributes(ics);
				memberAtts.put(memberAtt);

				final IName pubDN = StaticFactory.newName(ics, m_strSiteRoot);
				// Example: with attribute ou, separator = and site name mysite, the component
				// ou=mysite is added to the root, which narrows the search to that one site.
				pubDN.add(ics, m_strSiteNameAttr
						+ DirProperties.getRequiredProperty(ics,
								"syntax.separatortypeval") + pub.GetName());

				final Iterator roles = directoryManager.orSearch(ics, pubDN,
						memberAtts).iterator();
				IRoleList roleList = new RoleList();
				while (roles.hasNext()) {
					Attributes cnatt;
					// the site/role dn
					final IName role = StaticFactory.newName(ics,
							(String) roles.next());
					String rolename;
					final String[] atts = new String[1];

					// find the rolename something like
					// (cn=<rolename>,ou=mysite,ou=xcel content
					// server,o=usertable)
					atts[0] = DirProperties.getRequiredProperty(ics, "cn");
					rolename = roleNameCache.get(role + atts[0]);
					if (rolename == null) {
						cnatt = directoryManager.getAttrs(ics, role, atts);

						rolename = (String) cnatt.get(atts[0]).get();
						roleNameCache.putIfAbsent(role + atts[0], rolename);
					}
					roleList.addRole(rolename);
					if (log_auth.isDebugEnabled()) {
						log_auth.debug(new StringBuilder("User <").append(uName)
								.append("> has role <").append(rolename)
								.append("> for site <").append(pub.GetName())
								.append(">."));
					}
				}
				u.setSiteRoles(pub.GetObjectId().toString(), roleList);
			} catch (final DirectoryException e) {
				log_auth.error(new StringBuilder(
						"Exception thrown while building user<").append(uName)
						.append("> with user id <").append(myID).append(">.")
						.toString(), e);
				ics.SetErrno(XcelErrorCode.DIRECTORY_ERROR);
				throw new AssetException(e.getMessage(), false);
			}
		}
		return u;
	}

	/** Does this user have this role in this site? */
	public boolean doesUserHaveRole(final String userID,
			final String optionalRoleID, final String pubID)
			throws AssetException {
		if (log_auth.isTraceEnabled()) {
			log_auth.trace(new StringBuilder(
					"doesUserHaveRole method of LDAPSchemaUserManager is called for user id = <")
					.append(userID).append(">, role id =<")
					.append(optionalRoleID).append(">and pub id = <")
					.append(pubID).append(">."));
		}

		try {
			Publication pub = null;
			try {
				pub = Publication.Load(ics, new Long(pubID), null, false);
			} catch (final java.lang.NumberFormatException e) {
				pub = null;
				log_auth.error(e.getMessage(), e);
			}

			if (pub != null) {
				final String pubName = pub.GetName();
				final IName pubDN = StaticFactory.newName(ics, m_strSiteRoot);
				pubDN.add(ics, m_strSiteNameAttr
						+ DirProperties.getRequiredProperty(ics,
								"syntax.separatortypeval") + pubName);

				Collection roles = null;
				// When optionalRoleID passes Utilities.goodString, only role entries under the
				// site whose cn equals it are checked. Otherwise every child entry of the site is
				// checked as a role.
				if (Utilities.goodString(optionalRoleID)) {
					final Attributes roleName = new Attributes(ics,
							DirProperties.getRequiredProperty(ics, "cn"),
							optionalRoleID);
					roles = directoryManager.andSearch(ics, pubDN, roleName);
				} else {
					roles = directoryManager.children(ics, pubDN);
				}

				if (roles != null) {
					// Members build up across roles, so the check after each group returns true as
					// soon as the user appears in any role checked so far. Lookup is exact string
					// equality on userID.
					final Hashtable users = new Hashtable();
					final Iterator i = roles.iterator();
					while (i.hasNext()) {
						groupMembers(StaticFactory.newName(ics,
								(String) i.next()), users);
						if (users.containsKey(userID)) {
							return true;
						}
					}
				}
				if (log_auth.isDebugEnabled()) {
					log_auth.debug(new StringBuilder("User <").append(userID)
							.append("> doesn't have role <")
							.append(optionalRoleID).append("> for site <")
							.append(pubName).append(">."));
				}
			}
		} catch (final DirectoryException e) {
			log_auth.error(new StringBuilder(
					"Exception thrown in doesUserHaveRole for user id = <")
					.append(userID).append(">, role id =<")
					.append(optionalRoleID).append(">and pub id = <")
					.append(pubID).append(">.").toString(), e);
			ics.SetErrno(XcelErrorCode.DIRECTORY_ERROR);
			throw new AssetException(e.getMessage(), false);
		}
		// Reached when the site cannot be loaded, no role entry matches, or the user is not a
		// member of any checked role.
		return false;
	}

	/**
	 * Gets the list of roles for a user's site
	 * 
	 * @param userID
	 *            the user's DN
	 * @param pubID
	 *            the site ID.
	 */
	public IRoleList getUserRoles(final String userID, final String pubID)
			throws AssetException {
		if (log_auth.isTraceEnabled()) {
			log_auth.trace(new StringBuilder(
					"getUserRoles method of LDAPSchemaUserManager is called for user id = <")
					.append(userID).append("> and pub id = <").append(pubID)
					.append(">."));
		}

		// Returned empty when pubID does not parse or names no publication.
		final IRoleList rval = new RoleList();

		Publication pub = null;
		try {
			pub = Publication.Load(ics, new Long(pubID), null, false);
		} catch (final java.lang.NumberFormatException e) {
			pub = null;
			log_auth.error(e.getMessage(), e);
		}

		if (pub != null) {
			try {
				final String pubName = pub.GetName();
				final IName pubDN = StaticFactory.newName(ics, m_strSiteRoot);
				pubDN.add(ics, m_strSiteNameAttr
						+ DirProperties.getRequiredProperty(ics,
								"syntax.separatortypeval") + pubName);

				// A single search that combines the member match with the group object class, so
				// only group entries naming this user are returned as roles.
				final Attributes attrs = new Attributes(ics, DirProperties
						.getRequiredProperty(ics, "uniquemember"), userID);

				attrs.put(
						new Attribute(ics, DirProperties.getRequiredProperty(
								ics, "objectclass"), DirProperties
								.getRequiredProperty(ics, "objectclassGroup")));
				final Collection roles = directoryManager.andSearch(ics, pubDN,
						attrs);
				// find the roles for those groups
				if (roles != null) {
					final Iterator i = roles.iterator();
					while (i.hasNext()) {
						final String roledn = (String) i.next();
						Attributes cnatt;
						String tempRole;
						final String[] atts = { DirProperties
								.getRequiredProperty(ics, "cn") };

						final IName role = StaticFactory
								.newName(ics, roledn);
						// This is the same cache that buildUser fills, so role names fetched there
						// are reused here without another directory read.
						tempRole = roleNameCache.get(role + atts[0]);
						if (tempRole == null) {
							cnatt = directoryManager.getAttrs(ics, role, atts);
							tempRole = (String) cnatt.get(atts[0]).get();
							roleNameCache.putIfAbsent(role + atts[0], tempRole);
						}

						rval.addRole(tempRole);
						if (log_auth.isDebugEnabled()) {
							log_auth.debug(new StringBuilder("User <").append(
									userID).append("> has role <").append(
									tempRole).append("> for site <").append(
									pubName).append(">."));
						}
					}
				}
			} catch (final DirectoryException e) {
				log_auth.error(new StringBuilder(
						"Exception thrown while getting user roles for user id = <")
						.append(userID).append("> and pub id = <")
						.append(pubID).append(">.").toString(), e);
				ics.SetErrno(XcelErrorCode.DIRECTORY_ERROR);
				throw new AssetException(e.getMessage(), false);
			}
		}
		return rval;
	}

	public IUser[] getUsers(final String optionalRoleID, final String pubID)
			throws AssetException {
		// The zero-length array doubles as the toArray type hint, and toArray allocates a
		// correctly sized array when there are users.
		IUser[] rval = new IUser[0];
		try {
			final Collection users = new ArrayList();
			// A fresh map, so duplicates are removed only among this one site's roles.
			getUsers(users, pubID, optionalRoleID, new HashMap());
			if (!users.isEmpty()) {
				rval = (IUser[]) users.toArray(rval);
				// Sorting happens here because the private getUsers collects users in Hashtable
				// key order, which is unspecified.
				UserSorter.sortList(rval);
			}
		} catch (final DirectoryException e) {
			log_auth.error(e.getMessage(), e);
			ics.SetErrno(XcelErrorCode.DIRECTORY_ERROR);
			throw new AssetException(e.getMessage(), false);
		}
		return rval;
	}

	public IUser[] getUsers(final String roleID, final String[] pubIDs)
			throws AssetException {
		IUser[] rval = new IUser[0];
		try {
			final Collection users = new ArrayList();
			// Shared across all pubIDs, so a user who is in several sites is listed once. That
			// user carries roles only for the first listed site that contains them.
			final HashMap already = new HashMap();
			for (int i = 0; i < pubIDs.length; i++) {
				getUsers(users, pubIDs[i], roleID, already);
			}
			if (!users.isEmpty()) {
				rval = (IUser[]) users.toArray(rval);
				UserSorter.sortList(rval);
			}
		} catch (final DirectoryException e) {
			log_auth.error(e.getMessage(), e);
			ics.SetErrno(XcelErrorCode.DIRECTORY_ERROR);
			throw new AssetException(e.getMessage(), false);
		}
		return rval;
	}

	/** Write out the user's information */
	public void setUser(final IUser user) throws AssetException {
		if (log_auth.isTraceEnabled()) {
			log_auth.trace(new StringBuilder(
					"setUser method of LDAPSchemaUserManager is called for user id = <")
					.append(null == user ? "null" : user.getID()).append("> ."));
		}

		// Table attributes are written before any directory role change, so a directory failure
		// below leaves those attributes already saved.
		setUserAttributes(user);

		try {
			Publication pub;
			final String attCn = DirProperties.getRequiredProperty(ics, "cn");
			final String sep = DirProperties.getRequiredProperty(ics,
					"syntax.separatortypeval");

			Long[] sites;

			// With User, the site ids are the keys of its role map, each parsed with
			// Long.parseLong.
			sites = user.getSites().getAllSites();
			for (int i = 0; i < sites.length; i++) {
				pub = null;
				final String id = sites[i].toString();
				// get the roles for this site
				final String[] roles = user.getSiteRoles(id).getRoles();
				for (int j = 0; j < roles.length; j++) {
					// if he/she doesn't have it, write out the new role
					if (!doesUserHaveRole(user.getID(), roles[j], id))
					{
						if (pub == null) {
							pub = Publication.Load(ics, sites[i],
									null, false);
						}
						// Sites with no publication, such as the "0" management id, get no
						// directory writes.
						if (pub != null) {
							IName pubDN = StaticFactory.newName(ics,
									m_strSiteRoot);
							// Example: root, then ou=mysite, then cn=editor gives the role group's
							// DN. The reassignment keeps whatever IName add returns.
							pubDN = pubDN.add(ics, m_strSiteNameAttr + sep
									+ pub.GetName());
							pubDN = pubDN.add(ics, attCn + sep + roles[j]);
							if (log_auth.isDebugEnabled()) {
								log_auth.debug(new StringBuilder(
										"Adding role <").append(pubDN).append(
										"> for user <").append(user.getID())
										.append("> .").toString());
							}
							// Adds the user's DN as a member of the role group, so later
							// doesUserHaveRole calls for this role return true.
							userManager.addGroupMember(ics, pubDN, StaticFactory
									.newName(ics, user.getID()));
						}
					}
				}
			}

			// flush the cached user/publication table
			CCUserPub ccUserPub = new CCUserPub(ics);
			// Runs even when no role was written, so later reads of the user/publication table do
			// not come from cached rows.
			ics.FlushCatalog(ccUserPub.getTableName());

		} catch (final DirectoryException e) {
			log_auth.error(new StringBuilder(
					"Exception thrown while setting user with user id = <")
					.append(user == null ? "null" : user.getID()).append("> .")
					.toString(), e);
			ics.SetErrno(XcelErrorCode.DIRECTORY_ERROR);
			throw new AssetException(e.getMessage(), false);
		}
	}

	/**
	 * Fills userList with one user for each distinct member of the site's matching roles, skipping
	 * IDs already recorded in already. DirectoryException is passed to the public callers, which
	 * wrap it.
	 */
	private void getUsers(final Collection userList, final String pubID,
			final String optionalRoleID, final HashMap already)
			throws DirectoryException, AssetException {
		Collection roles = null;
		final Hashtable users = new Hashtable();

		Publication pub = null;
		try {
			pub = Publication.Load(ics, new Long(pubID), null, false);
		} catch (final java.lang.NumberFormatException e) {
			pub = null;
			log_auth.error(e.getMessage(), e);
		}

		if (pub != null) {
			final String pubName = pub.GetName();
			final IName pubDN = StaticFactory.newName(ics, m_strSiteRoot);
			pubDN.add(ics, m_strSiteNameAttr
					+ DirProperties.getRequiredProperty(ics,
							"syntax.separatortypeval") + pubName);

			if (Utilities.goodString(optionalRoleID)) {
				final Attributes roleName = new Attributes(ics, DirProperties
						.getRequiredProperty(ics, "cn"), optionalRoleID);
				roles = directoryManager.andSearch(ics, pubDN, roleName);
			} else {
				roles = directoryManager.children(ics, pubDN);
			}

			if (roles != null) {
				final Iterator i = roles.iterator();
				while (i.hasNext()) {
					// Every matching role adds its members to the same Hashtable, so a user who
					// holds two roles in the site is gathered once.
					groupMembers(StaticFactory.newName(ics, (String) i.next()),
							users);
				}

				final Collection members = users.keySet();
				for (final Iterator it = members.iterator(); it.hasNext();) {
					final String nextid = (String) it.next();
					// keep track so we do not list users twice
					if (already.get(nextid) == null)
					{
						already.put(nextid, nextid);
						// Each user is built with roles for this pubID only, which costs one more
						// directory search per user.
						userList.add(buildUser(nextid, StaticFactory.newName(
								ics, nextid), pubID));
					}
				}
			}
		}
	}

	/**
	 * Flushes the RoleNameCache and siteNameCache
	 */
	public void FlushCache() {
		// Because the caches are static, clearing them affects every instance. Later lookups read
		// the directory again and refill them.
		roleNameCache.clear();
		siteNameCache.clear();
		log_auth.info("Flushing the ldap roleName and siteName caches");
	}
}
