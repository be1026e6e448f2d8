package com.ralbevex.security;

import COM.FutureTense.Access.CSObjectImpl;
import COM.FutureTense.Access.SecurityManagerImpl;
import COM.FutureTense.Interfaces.ICS;

import com.ralbevex.cs.core.security.ActionEnum;
import com.ralbevex.cs.core.security.CSObject;
import com.ralbevex.cs.core.security.CSObjectTypeEnum;
import com.ralbevex.cs.core.security.SecurityException;
import com.ralbevex.cs.core.security.UserGroupManager;

import java.util.List;

/**
 * Security manager for SITE objects only. A grant with name _ANY_ also matches a concrete site.
 */
public class SiteSecurityManager extends SecurityManagerImpl {
	/**
	 * SecurityManagerImpl.hasPrivilege() is difficult to use. Most people
	 * understand the _ANY_ value for name and site to mean any. With clean
	 * design only value of one of the key can be _ANY_ or specific if used more
	 * than one. For example ASSET:Article:name:site SITE:type:name:site
	 * fw_site depends on whether someone has access to the parent SITE asset and
	 * the group and operation intended. This hasPrivilege() now check the
	 * permission for both SITE with concrete name and SITE with name
	 * value of _ANY_
	 */
	@Override
	public boolean hasPrivilege(String group, ActionEnum action,
			CSObject object) throws SecurityException {
		// Any other object type raises SecurityException rather than returning false.
		if (!CSObjectTypeEnum.SITE.getName().equals(object.getType())) {
			throw new SecurityException("SecuirtyManager "
					+ getClass().getName()
					+ " can only be used for Content server Object typed of "
					+ CSObjectTypeEnum.SITE.getName());
		}
		// The exact site name is tried first. Subtype and site are passed through unchanged in
		// both lookups.
		boolean ret = super.hasPrivilege(group, action, object);
		// check SITE name = _ANY"_", to see if site value harder to use. if
		// above is not true, and if the object's name = _ANY_ no need to perform
		// this one
		if (!ret && !"_ANY_".equals(object.getName())) {
			// Skipped when the name is already _ANY_, because it would repeat the check above.
			ret = super.hasPrivilege(group, action, new CSObjectImpl(object
					.getType(), object.getSubtype(), "_ANY_",
					object.getSite(), object.getProperties()));
		}
		return ret;
	}

	/**
	 * check site privilege by username, sitename, operation. The group
	 * membership of the user is kept in the FW_CSUserGroups RDBMS table.
	 * 
	 * @param username
	 * @param action
	 * @param sitename
	 * @return true if the user has privilege on site, otherwise false
	 * @throws SecurityException
	 * @see {@link com.ralbevex.security.UserGroupManagerImpl#listUserGroups()} for
	 *      group membership
	 * @see {@link com.ralbevex.security.SiteSecurityManager#hasPrivilege(String, ActionEnum, CSObject)}
	 */
	public boolean hasPrivilege(String username, ActionEnum action, String sitename)
			throws SecurityException {
		UserGroupManager gm = new UserGroupManagerImpl(ics);
		List<String> groups = gm.getUserGroups(username);
		// The site is addressed by name with a null site field, so grants are keyed on the name.
		CSObject cso = new CSObjectImpl(CSObjectTypeEnum.SITE.getName(), null, sitename,
				null);

		// if user is not belonging to any group then using only null for group
		if (null != groups && groups.size() > 0) {
			for (String group : groups) {
				if (this.hasPrivilege(group, action, cso)) {
					return true;
				}
			}
			return false;
		} else {
			return this.hasPrivilege(null, action, cso);
		}
	}

	public SiteSecurityManager(ICS ics) {
		super(ics);
	}
}
