package com.zalralix.xcelerate.roles;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.directory.Attributes;
import com.zalralix.directory.DirProperties;
import com.zalralix.directory.DirectoryException;
import com.zalralix.directory.IDir;
import com.zalralix.directory.IName;
import com.zalralix.directory.IUserDir;
import com.zalralix.directory.StaticFactory;
import com.zalralix.xcelerate.interfaces.IRole;
import com.zalralix.xcelerate.site.Publication;
import com.zalralix.xcelerate.util.XcelErrorCode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.StringTokenizer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This subclass of <code>RoleManager</code> creates/deletes/fetches roles
 * from a flat ldap store.
 * For every site a group named <site name>-<role name> is kept under the
 * configured group parent.
 */
public class FlatLDAPRoleManager extends RoleManager {
	//Contains the unqualified name of the common name ldap attribute
	// initialized from the directory property "cn"
	private static String[] CN_ATT = null;

	// This defines the RDN prefix for common name ldap attributes,
	// i.e., CN_ATT <separator> Eg, "cn=" initialized from
	// the directory property "syntax.separatortypeval"
	private static String CN_PREFIX = null;

	// The base DN for role entries
	private static String GROUP_PARENT = null;

	private final Log log_auth = LogFactory.getLog("com.ralbevex.logging.cs.auth");

	/**
	 * Constructor
	 * Pulls the required ldap properties out of the properties
	 *
	 * @param ics
	 *            The <code>ICS</code> context for this object
	 */
	public FlatLDAPRoleManager(final ICS ics) throws AssetException {
		super(ics);

		try {
			// These statics are shared by every instance and are read only once, by the first
			// constructor that finds them null. Later ICS contexts do not re-read the properties.
			if (CN_ATT == null) {
				CN_ATT = new String[] {DirProperties.getRequiredProperty(ics, "cn")};
			}

			// CN_PREFIX is built from CN_ATT, so it must be set after it.
			if (CN_PREFIX == null) {
				CN_PREFIX = CN_ATT[0] + DirProperties.getRequiredProperty(ics, "syntax.separatortypeval");
			}

			// Cache the ldap directory parent for groups
			if (GROUP_PARENT == null) {
				// This is an optional property. While it stays null, each new instance reads it
				// again.
				GROUP_PARENT = DirProperties.getProperty(ics, "groupparent");
			}
		} catch (final DirectoryException e) {
			log_auth.error(e.getMessage(), e);
			ics.SetErrno(XcelErrorCode.DIRECTORY_ERROR);
			throw new AssetException(e.getMessage(), false);
		}
	}

	/**
	 * Save or update a role object and create its group for every site in the directory
	 */
	@Override
	public void save(final IRole role) throws AssetException {
		log_auth.trace("save method of FlatLDAPRoleManager is called for role <" + (null == role ? "null" : role.getName()) + ">.");
		try {
			IDir dir = StaticFactory.newDir(getICS());
			IUserDir userdir = StaticFactory.newUserDir(getICS());
			Collection acls = Collections.EMPTY_LIST;
			// aclmap is a comma-separated list of group names, each trimmed. Names with no
			// matching directory group are skipped without error. If the variable is absent, no
			// ACLs are added.
			final String aclmap = getICS().GetVar("aclmap");
			if (aclmap != null) {
				acls = new ArrayList();
				final StringTokenizer tokens = new StringTokenizer(aclmap, ",");
				while (tokens.hasMoreTokens()) {
					final IName aclgroupname = getGroupName(tokens.nextToken().trim());
					if (aclgroupname != null) {
						acls.add(aclgroupname);
					}
				}
			}

			// Synchronize the named role to all sites
			for (Iterator i = getSiteNames().iterator(); i.hasNext();) {
				// The name of the role
				final String name = i.next() + "-" + role.getName();

				// If the role does not exist on this site, create it
				if (getGroupName(name) == null) {
					// DN of the group head
					IName groupParent = StaticFactory.newName(getICS(), GROUP_PARENT);

					// DN group member
					IName next = groupParent.add(getICS(), CN_PREFIX + name);

					log_auth.debug("Adding role <" + next + "> to directory server.");

					// Save the group
					dir.create(getICS(), next, new Attributes(getICS()));

					// Add ACLs to the group
					for (Iterator j = acls.iterator(); j.hasNext();) {
						final IName tempACL = (IName)j.next();
						log_auth.debug("Adding ACL <" + tempACL + "> to role <" + next + "> .");
						userdir.addGroupMember(getICS(), tempACL, next);
					}
				}
			}

			// Save the role
			IRole tempRole = load(role.getName());
			if (null == tempRole) {
				super.save(role);
			} else {
				updateRole(role);
			}
		} catch (final  DirectoryException e) {
			log_auth.error(e.getMessage(), e);

			getICS().SetErrno(XcelErrorCode.DIRECTORY_ERROR);
			throw new AssetException(e.getMessage(), false);
		}
	}

	/**
	 * Delete role from the directory for every site and from the role table.
	 */
	@Override
	public void delete(final String roleName) throws AssetException {
		log_auth.trace("delete method of FlatLDAPRoleManager is called for role <" + roleName + ">.");
		String pagename = "";
		try {
			pagename = getICS().GetVar("pagename");
		} catch(Exception ex) {
			log_auth.error(ex.getMessage(), ex);
		}
		// This exception is never thrown. It exists only so the debug log below records the
		// caller's stack.
		Exception ex = new Exception("Inside delete method of FlatLDAPRoleManager.");
		log_auth.debug("----------For debugging potential delete of LDAP group during install----------");
		log_auth.debug("Print Call stack. Delete Role " + roleName + " from database and from ldap. Page name is " + pagename, ex);
		log_auth.debug("----------For debugging potential delete of LDAP group during install----------");
		try {
			final ICS ics = getICS();

			IDir dir = StaticFactory.newDir(ics);
			IUserDir userManager = StaticFactory.newUserDir(ics);

			// Delete the named role from all sites
			for (Iterator i = getSiteNames().iterator(); i.hasNext();) {
				final IName groupName = getGroupName(i.next() + "-" + roleName);

				if (groupName != null) {
					// Remove the role from all users
					{
						Collection col = userManager.groupHierarchicalMembers(ics, groupName);

						if (col != null) {
							// Members are removed before the group itself is deleted.
							for (Iterator it = col.iterator(); it.hasNext();) {
								String userId = (String)it.next();

								log_auth.debug("Removing role <" + groupName + "> from user <" + userId + "> .");
								userManager.removeGroupMember(ics, groupName, StaticFactory.newName(ics, userId));
							}
						}
					}

					// Delete the group
					log_auth.debug("Deleting role <" + groupName + "> from directory server.");
					dir.delete(getICS(), groupName);
				}
			}

			// Delete the role
			super.delete(roleName);
		} catch (final DirectoryException e) {
			log_auth.error(e.getMessage(), e);

			getICS().SetErrno(XcelErrorCode.DIRECTORY_ERROR);
			throw new AssetException(e.getMessage(), false);
		}
	}

	/**
	 * Look up the directory group with the given common name
	 *
	 * @param name
	 *            The group name
	 */
	protected IName getGroupName(final String name) throws DirectoryException {
		IName groupName = null;

		IDir dir = StaticFactory.newDir(getICS());

		Collection matches =
			dir.andSearch(getICS(),
					StaticFactory.newName(getICS(), GROUP_PARENT),
					new Attributes(getICS(), CN_ATT[0], name));

		// When several entries share the common name, only the first match returned is used. No
		// match returns null, which callers treat as "group absent".
		if (!matches.isEmpty()) {
			groupName = StaticFactory.newName(getICS(), (String)matches.iterator().next());
		}

		return groupName;
	}

	/**
	 * Get site names
	 */
	protected Collection getSiteNames() throws AssetException{
		Collection sites = new ArrayList();

		try {
			// Get all the site content
			IList publist = Publication.List(getICS(), new FTValList(), null);

			// Add site names to collection
			if ((publist != null) && publist.hasData()) {
				// Rows are numbered from 1. The loop ends when moveToRow returns false.
				for (int i = 0; publist.moveToRow(3, i + 1); ++i) {
					Publication p = Publication.Load(getICS(), new Long(publist.getValue("id")), null, false);

					// Sites whose publication cannot be loaded are left out of the result.
					if (p != null) {
						sites.add(p.GetName());
					}
				}
			}
		} catch (final NoSuchFieldException e) {
			log_auth.error(e.getMessage(), e);

			getICS().SetErrno(XcelErrorCode.NOCOREFIELD_ERROR);
			throw new AssetException(e.getMessage(), false);
		}

		return sites;
	}
}
