/*
 * Defines an AssetMaker-based asset type whose Create factories return null when the type name is
 * not found. Publish dependencies and type descriptors are handed to Asset. getAssetTypeProperties
 * builds core, non-flex properties and reads the descriptor's render-using-template flag through
 * ICS variables to decide whether template rendering, subtypes and preview stay on.
 */
package com.zalralix.xcelerate.asset;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.assetmaker.asset.AMAsset;
import com.zalralix.framework.interfaces.IAbstractBase;
import com.zalralix.xcelerate.interfaces.IAsset;
import com.zalralix.xcelerate.interfaces.IAssetTypeDescriptor;
import com.zalralix.xcelerate.interfaces.IAssetTypeProperties;

/** 
 * Provides interfaces to access asset (using asset API).
 */
public class View extends AMAsset
{
	private static final long serialVersionUID = -764372661063523387L;

	/** 
	 * Constructs the asset with assettype initialized.
	 */
	protected View(ICS ics, AssetType type)
	{
		this(ics, type, (Long)null);
	}

	/** 
	 * Constructs the asset with assettype and ID (of object) initialized.
	 */
	protected View(ICS ics, AssetType type, Long id)
	{
		super(ics, type, id);
	}

	/** 
	 * Creates concrete asset instance.
	 *
	 */
	public static IAbstractBase Create(ICS ics, String sAssetType)
	{
		return Create(ics, sAssetType, null);
	}

	/** 
	 * Creates concrete asset instance.
	 */
	public static IAbstractBase Create(ICS ics, String sAssetType, Long id)
	{
		AssetType at = LookupAssetType(ics, sAssetType);
		if (at == null)
			return null;
		return new View(ics, at, id);
	}

	public static void getPubDepsAll(ICS ics, String assetType, IAsset[] assets,
			AssetList list, String listname)
	{
		Asset.getPubDepsAll(ics, assetType, assets, list, listname);
	}

	public static void getPubDepsAll(ICS ics, String assetType, String ids, char delim,
			AssetList list, String listname)
	{
		Asset.getPubDepsAll(ics, assetType, ids, delim, list, listname);
	}

	public static IAssetTypeProperties getAssetTypeProperties(ICS ics, String sAssetType)
	{
		AssetTypeProperties props = new AssetTypeProperties();
		props.setIsAssetMakerAsset(true);
		props.setCanAddSubtypes(true);
		props.setIsCoreAssetType(true);
		props.setIsFlexAsset(false);

		/**
		 *  Turn off preview when the descriptor says the type does not render using a template
		 */
		String name = (String)ics.GetVar("assetmaker/assettags/assettype");
		// The tag variables are regenerated only when they were not last generated for this type.
		// The old renderusingtemplate value is removed first, so a value left by another type is
		// not read.
		if( (name == null) || (!name.equals(sAssetType)) )
		{
			String descriptor = LoadDescriptorFile(ics, sAssetType);
			if(descriptor == null)
			{
				// Without a descriptor the defaults stand: subtypes are allowed and rendering and
				// preview are left unchanged.
				return props;
			}
			ics.RemoveVar("assetmaker/assettags/renderusingtemplate");
			GenAssetTags(ics, descriptor);
		}

		String s = (String)ics.GetVar("assetmaker/assettags/renderusingtemplate");

		// Only "no", in any case, switches the flag off; null or any other value keeps the
		// defaults. For example, "NO" also overrides the earlier setCanAddSubtypes(true).
		if(s != null && s.equalsIgnoreCase("no"))
		{
			props.setRenderUsingTemplate(false);
			props.setCanAddSubtypes(false);
			props.setCanPreview(false);
		}

		return props;
	}

	public static IAssetTypeDescriptor createAssetTypeDescriptor(ICS ics, String typeName)
	{
		return Asset.createAssetTypeDescriptor(ics, typeName);
	}
}
