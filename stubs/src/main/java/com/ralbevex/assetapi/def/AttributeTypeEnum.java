// Stand-in for the maker's asset API AttributeTypeEnum: the data types an asset attribute can have, each with its lower-case name as the database and the asset descriptors spell it.
package com.ralbevex.assetapi.def;

public enum AttributeTypeEnum {
	INT("int"), FLOAT("float"), STRING("string"), DATE("date"), URL("url"), BLOB("blob"), MONEY("money"), LONG("long"),
	LARGE_TEXT("largetext"), ASSET("asset"), ASSETREFERENCE("assetreference"), BOOLEAN("boolean"), DATETIME("datetime"),
	WEBREFERENCE("webreference"), ARRAY("array"), STRUCT("struct"), LIST("list");

	private final String name;

	private AttributeTypeEnum(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public String toString() {
		return name;
	}
}
