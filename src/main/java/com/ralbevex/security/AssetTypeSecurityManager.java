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
 * Security manager for ASSETTYPE objects only. The name holds the asset type and the subtype field
 * holds the subtype.
 */
public class AssetTypeSecurityManager extends SecurityManagerImpl {

	/**
	 * @param ics
	 */
	public AssetTypeSecurityManager(ICS ics) {
		super(ics);
	}

	/**
	 * SecurityManagerImpl.hasPrivilege() is difficult to use. Most people
	 * understand the _ANY_ value for name and site to mean any. With clean
	 * design only value of one of the key can be _ANY_ or specific if used more
	 * than one. For example ASSET:Article:name:site ASSETTYPE:Article:subtype
	 * fw_site depends on whether someone has access to the parent ASSETTYPE
	 * asset and the group and operation intended. This hasPrivilege() now
	 * checks the permission for both ASSETTYPE with concrete subtype and
	 * ASSETTYPE with subtype value of _ANY_ "_ANY_" and also ASSETTYPE with name
	 * value of _ANY_ and concrete site value.
	 * 
	 * @see com.ralbevex.cs.core.security.SecurityManager#hasPrivilege(java.lang.String,
	 *      com.ralbevex.cs.core.security.ActionEnum,
	 *      com.ralbevex.cs.core.security.CSObject)
	 */
	@Override
	public boolean hasPrivilege(String group, ActionEnum action,
			CSObject object) throws SecurityException {
		// Any other object type raises SecurityException rather than returning false.
		if (!CSObjectTypeEnum.ASSETTYPE.getName().equals(object.getType())) {
			throw new SecurityException("SecuirtyManager "
					+ getClass().getName()
					+ " can only be used for Content server Object typed of "
					+ CSObjectTypeEnum.ASSETTYPE.getName());
		}

		// check the concrete name with the given subtype or _ANY_ subtype,
		// each with the given site or no site
		boolean ret = super.hasPrivilege(group, action, object)
				|| super.hasPrivilege(group, action, new CSObjectImpl(object.getType(), object.getSubtype(), object.getName(), null,object.getProperties()))
				|| super.hasPrivilege(group, action, new CSObjectImpl(object.getType(), "_ANY_",object.getName(),object.getSite(),object.getProperties()))
				|| super.hasPrivilege(group, action, new CSObjectImpl(object.getType(), "_ANY_",object.getName(), null,object.getProperties()));
		// check ASSETTYPE name = _ANY"_", to see if site value harder to use.
		// if
		// above is not true, and if the object's name = _ANY_ no need to
		// perform this one
		if (!ret && !"_ANY_".equals(object.getName())) {
			// With name _ANY_, the subtype falls back to null rather than _ANY_. For example,
			// Article/Story/siteA is tried as _ANY_/Story/siteA, _ANY_/Story/null,
			// _ANY_/null/siteA and _ANY_/null/null.
			ret = super.hasPrivilege(group, action, new CSObjectImpl(object
					.getType(), object.getSubtype(), "_ANY_",
					object.getSite(), object.getProperties()))
					|| super.hasPrivilege(group, action, new CSObjectImpl(
							object.getType(), object.getSubtype(), "_ANY_",
							null, object.getProperties()))
					|| super.hasPrivilege(group, action, new CSObjectImpl(
							object.getType(), null, "_ANY_",
							object.getSite(), object.getProperties()))
					|| super.hasPrivilege(group, action, new CSObjectImpl(
							object.getType(), null, "_ANY_", null, object.getProperties()));
		}
		return ret;
	}

	/**
	 * check asset privilege by username, sitename, assettype, operation. The
	 * group membership of the user is kept in the FW_CSUserGroups RDBMS table.
	 * 
	 * @param username
	 * @param action
	 * @param sitename
	 * @param assettype
	 * @param subtype
	 * @return true if the user has privilege on asset, otherwise false
	 * @throws SecurityException
	 * @see {@link com.ralbevex.security.UserGroupManagerImpl#listUserGroups()} for
	 *      group membership
	 * @see {@link com.ralbevex.security.AssetTypeSecurityManager#hasPrivilege(String, ActionEnum, CSObject)}
	 */
	public boolean hasPrivilege(String username, ActionEnum action,
			String sitename, String assettype, String subtype)
			throws SecurityException {
		UserGroupManager gm = new UserGroupManagerImpl(ics);
		List<String> groups = gm.getUserGroups(username);
		// The asset type goes into the name and the subtype into the subtype field. This differs
		// from AssetSecurityManager, which encodes "type:id" in the name.
		CSObject cso = new CSObjectImpl(CSObjectTypeEnum.ASSETTYPE.getName(),
				subtype, assettype, sitename);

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
}
