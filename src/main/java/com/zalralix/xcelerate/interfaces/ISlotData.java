package com.zalralix.xcelerate.interfaces;

import COM.FutureTense.Interfaces.FTValList;

/**
 * Read-only: getters only. TArgs is an FTValList, every other value is a String.
 */
public interface ISlotData
{
	// Gets the value of MatchSite property.
	public java.lang.String getMatchSite();

	// Gets the value of MatchContext property.
	public java.lang.String getMatchContext();

	// Gets the value of AssetType property.
	public java.lang.String getAssetType();

	// Gets the value of AssetID property.
	public java.lang.String getAssetID();

	// Gets the value of TName property.
	public java.lang.String getTName();

	// Gets the value of Theme property.
	public java.lang.String getTheme();

	// Gets the value of TArgs property.
	public FTValList getTArgs();
}
