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
 * Security manager for ASSET objects only. A grant recorded with _ANY_ as the name or the site
 * also matches a concrete asset.
 */
public class AssetSecurityManager extends SecurityManagerImpl {

	/**
	 * @param ics
	 */
	public AssetSecurityManager(ICS ics) {
		super(ics);
	}

	/**
	 * SecurityManagerImpl.hasPrivilege() is difficult to use. Most people
	 * understand the _ANY_ value for name and site to mean any. With clean
	 * design only value of one of the key can be _ANY_ or specific if used more
	 * than one. For example ASSET:Article:name:site SITE:type:site:name fw_site
	 * depends on whether someone has access to the parent SITE asset and the
	 * group and operation intended. This hasPrivilege() now checks the
	 * permission for both ASSET with concrete name and ASSET with name value of
	 * _ANY_ "_ANY_" and also ASSET with name value of _ANY_ and concrete site
	 * value.
	 * 
	 * @see com.ralbevex.cs.core.security.SecurityManager#hasPrivilege(java.lang.String,
	 *      com.ralbevex.cs.core.security.ActionEnum,
	 *      com.ralbevex.cs.core.security.CSObject)
	 */
	@Override
	public boolean hasPrivilege(String group, ActionEnum action,
			CSObject object) throws SecurityException {
		// Any other object type raises SecurityException rather than returning false. A null
		// object fails here with NullPointerException.
		if (!CSObjectTypeEnum.ASSET.getName().equals(object.getType())) {
			throw new SecurityException("SecuirtyManager "
					+ getClass().getName()
					+ " can only be used for Content server Object typed of "
					+ CSObjectTypeEnum.ASSET.getName());
		}
		// The exact name and site are checked first, then the exact name on _ANY_ site. Because ||
		// short-circuits, each later lookup runs only when the earlier ones fail.
		boolean ret = super.hasPrivilege(group, action, object)
				|| super.hasPrivilege(group, action, new CSObjectImpl(object
						.getType(), object.getSubtype(), object.getName(),
						"_ANY_", object.getProperties()));
		// check ASSET name = _ANY"_", to see if site value harder to use. if
		// above is not true, and if the object's name = _ANY_ no need to
		// perform this one
		if (!ret && !"_ANY_".equals(object.getName())) {
			// These lookups are skipped when the name is already _ANY_, because they would repeat
			// the checks above.
			ret = super.hasPrivilege(group, action, new CSObjectImpl(object
					.getType(), object.getSubtype(), "_ANY_",
					object.getSite(), object.getProperties()))
					|| super.hasPrivilege(group, action, new CSObjectImpl(
							object.getType(), object.getSubtype(), "_ANY_",
							"_ANY_", object.getProperties()));
		}
		return ret;
	}

	/**
	 * check asset privilege by username, sitename, assettype, operation.
	 * 
	 * @param username
	 * @param action
	 * @param sitename
	 * @param assettype
	 * @param assetId
	 * @return true if the user has privilege on asset, otherwise false
	 * @throws SecurityException
	 * @see {@link com.ralbevex.security.UserGroupManagerImpl#listUserGroups()} for
	 *      group membership
	 * @see {@link com.ralbevex.security.AssetSecurityManager#hasPrivilege(String, ActionEnum, CSObject)}
	 */
	public boolean hasPrivilege(String username, ActionEnum action,
			String sitename, String assettype, Long assetId)
			throws SecurityException {
		// getUserGroups throws SecurityException for an unknown user, so such a user never reaches
		// the null-group fallback.
		UserGroupManager gm = new UserGroupManagerImpl(ics);
		List<String> groups = gm.getUserGroups(username);
		// The asset name is "type:id" with no subtype. For example, Article and 42 give
		// "Article:42", and a null assetId gives "Article:null".
		CSObject cso = new CSObjectImpl(CSObjectTypeEnum.ASSET.getName(), null,
				assettype + ":" + assetId, sitename);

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
