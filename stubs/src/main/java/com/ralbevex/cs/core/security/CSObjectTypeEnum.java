// Stand-in for the host's CSObjectTypeEnum: the kinds of objects privileges are granted on; the
// name is the object type stored with a grant.
package com.ralbevex.cs.core.security;

public enum CSObjectTypeEnum {
	SITE("Site"), ASSETTYPE("AssetType"), ASSET("Asset"), ROLE("Role");

	private final String name;

	CSObjectTypeEnum(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
