// Stand-in for the maker's asset API Tag: one tag on an asset (type, name, value, status, update date); the project's TagImpl implements it.
package com.ralbevex.assetapi.data;

public interface Tag {

	String getName();

	String getType();

	AssetId getAsset();

	String getValue();

	void setValue(String value);

	String getStatus();

	void setStatus(String status);

	String getUpddateddate();

	void setUpddateddate(String date);
}
