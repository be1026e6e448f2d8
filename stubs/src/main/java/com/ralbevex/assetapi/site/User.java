// Stand-in for the maker's asset API User: a user's id, name, e-mail address and ACLs.
package com.ralbevex.assetapi.site;

import java.util.List;

public interface User {

	String getId();

	String getName();

	String getEmail();

	List<String> getACLs();
}
