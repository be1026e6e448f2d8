// Stand-in for the maker's asset API UserManagerImpl: users are the rows of the host's SystemUsers table (id,
// username, acl as a comma-separated list); the e-mail address is the user's "email" row in SystemUserAttr.
package com.ralbevex.assetapi.site;

import COM.FutureTense.Interfaces.ICS;

import com.ralbevex.assetapi.common.AssetAccessException;
import com.ralbevex.assetapi.common.CatalogRows;
import com.ralbevex.assetapi.common.SiteAccessException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class UserManagerImpl {

	private final ICS ics;

	public UserManagerImpl(ICS ics) {
		this.ics = ics;
	}

	/** The users of those names, in that order; an unknown name throws. */
	public List<User> read(List<String> names) throws SiteAccessException {
		List<User> ret = new ArrayList<User>();
		try {
			for (String name : names) {
				List<Map<String, String>> rows = CatalogRows.select(ics, "SystemUsers", Collections.singletonMap("username", name), null, 1);
				if (rows.isEmpty()) {
					throw new SiteAccessException("No user " + name, null);
				}
				final String id = rows.get(0).get("id");
				final String username = rows.get(0).get("username");
				final List<String> acls = new ArrayList<String>();
				String acl = rows.get(0).get("acl");
				if (acl != null) {
					for (String a : acl.split(",")) {
						if (a.trim().length() > 0) {
							acls.add(a.trim());
						}
					}
				}
				Map<String, String> where = new LinkedHashMap<String, String>();
				where.put("id", id);
				where.put("name", "email");
				List<Map<String, String>> mail = CatalogRows.select(ics, "SystemUserAttr", where, null, 1);
				final String email = mail.isEmpty() ? null : mail.get(0).get("value");
				ret.add(new User() {
					public String getId() {
						return id;
					}

					public String getName() {
						return username;
					}

					public String getEmail() {
						return email;
					}

					public List<String> getACLs() {
						return acls;
					}
				});
			}
		} catch (AssetAccessException e) {
			throw new SiteAccessException("Cannot read the users", e);
		}
		return ret;
	}
}
