/*
 * Holds ten boolean capability flags for an asset type, each with a getter and a setter.
 * toVariables copies all of them into ICS variables as "true" or "false" strings. By default a
 * type can add subtypes, renders using a template, can preview and can be edited; the other six
 * flags start false.
 */
package com.zalralix.xcelerate.asset;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.xcelerate.interfaces.IAssetTypeProperties;

public class AssetTypeProperties implements IAssetTypeProperties
{
	private boolean bIsCoreAssetType = false; // core asset type
	private boolean bCanAddSubtypes = true; // can this type have subtypes
	private boolean bImplementsISitePlan = false; // uses the site plan tree
	private boolean bAssetMakerAssetType = false; // AssetMaker asset type
	private boolean bFlexAssetType = false; // FlexAsset	
	private boolean bRenderUsingTemplate = true; // render using a template
	private boolean bCanPreview = true; // can preview objects of this type 
	private boolean bUniqueName = false; // asset name must be unique
	private boolean bIsProxyAssetType = false; // proxy asset type
	private boolean bcanEditAssetType = true; // asset type can be edited
	
	public boolean IsCoreAssetType()
	{
		return bIsCoreAssetType;
	}

	public boolean CanAddSubtypes()
	{
		return bCanAddSubtypes;
	}

	/**
	 * Backed by bImplementsISitePlan, which setUsesSitePlanTree also writes, so the getter and
	 * field names differ.
	 */
	public boolean UsesSitePlanTree()
	{
		return bImplementsISitePlan;
	}

	public boolean IsAssetMakerAsset()
	{
		return bAssetMakerAssetType;
	}

	public boolean IsFlexAsset()
	{
		return bFlexAssetType;
	}

	/**
	 * Reads bIsProxyAssetType, which defaults to false like the core, AssetMaker and flex flags.
	 */
	public boolean IsProxyAssetType()
	{
		return bIsProxyAssetType;
	}

	public boolean RenderUsingTemplate()
	{
		return bRenderUsingTemplate;
	}

	public boolean CanPreview()
	{
		return bCanPreview;
	}

	public boolean NameMustBeUnique()
	{
		return bUniqueName;
	}

	/**
	 * The field behind this getter starts true, so a type stays editable unless
	 * setCanEditAssetType(false) is called.
	 */
	public boolean CanEditAssetType()
	{
		return bcanEditAssetType;
	}

	public void setIsCoreAssetType(boolean b)
	{
		bIsCoreAssetType = b;
	}

	public void setCanAddSubtypes(boolean b)
	{
		bCanAddSubtypes = b;
	}

	public void setUsesSitePlanTree(boolean b)
	{
		bImplementsISitePlan = b;
	}

	public void setIsAssetMakerAsset(boolean b)
	{
		bAssetMakerAssetType = b;
	}
	
	public void setIsFlexAsset(boolean b)
	{
		bFlexAssetType = b;
	}

	public void setRenderUsingTemplate(boolean b)
	{
		bRenderUsingTemplate = b;
	}

	public void setCanPreview(boolean b)
	{
		bCanPreview = b;
	}

	public void setNameMustBeUnique(boolean b)
	{
		bUniqueName = b;
	}

	public void setIsProxyAssetType(boolean b)
	{
		bIsProxyAssetType = b;
	}

	public void setCanEditAssetType(boolean b)
	{
		bcanEditAssetType = b;
	}

	/**
	 * Variable names follow the getter names, not the field names. For example,
	 * bImplementsISitePlan is written as UsesSitePlanTree and bUniqueName as NameMustBeUnique.
	 * Each call sets all ten variables, replacing earlier values. A default instance writes
	 * CanAddSubtypes, RenderUsingTemplate, CanPreview and CanEditAssetType as "true" and the rest
	 * as "false".
	 */
	public void toVariables(final ICS ics)
	{
		ics.SetVar("IsCoreAssetType", bIsCoreAssetType ? "true" : "false");
		ics.SetVar("CanAddSubtypes", bCanAddSubtypes ? "true" : "false");
		ics.SetVar("UsesSitePlanTree", bImplementsISitePlan ? "true" : "false");
		ics.SetVar("IsAssetMakerAsset", bAssetMakerAssetType ? "true" : "false");
		ics.SetVar("IsFlexAsset", bFlexAssetType ? "true" : "false");
		ics.SetVar("RenderUsingTemplate", bRenderUsingTemplate ? "true" : "false");
		ics.SetVar("CanPreview", bCanPreview ? "true" : "false");
		ics.SetVar("NameMustBeUnique", bUniqueName ? "true" : "false");
		ics.SetVar("IsProxyAssetType", bIsProxyAssetType ? "true" : "false");
		ics.SetVar("CanEditAssetType", bcanEditAssetType ? "true" : "false");
	}
}
