/*
 * Defines an approval dependency on an asset. A mode constant and a type constant describe the
 * dependency, alongside the asset's type, id, version and date.
 */
package com.zalralix.xcelerate.interfaces;

public interface IApprovalDependency {
	final static int DEPMODE_FUNDAMENTAL = 0;
	final static int DEPMODE_TEMPLATE = 1;
	final static int DEPMODE_REFERENCE = 2;
	
	/**
	 * DEPTYPE_NONE is -1, outside the 0 to 2 range used by exists, greater and exact.
	 */
	final static int DEPTYPE_NONE = -1;
	final static int DEPTYPE_EXISTS = 0;
	final static int DEPTYPE_GREATER = 1;
	final static int DEPTYPE_EXACT = 2;
	
	int getDepMode();
	int getDepType();
	String getAssetType();
	Long getAssetID();
	Integer getAssetVersion();
	String getAssetDate();
}
