package com.zalralix.xcelerate.asset;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.assetmaker.asset.AMAsset;
import com.zalralix.framework.interfaces.IAbstractBase;
import com.zalralix.xcelerate.interfaces.IAsset;
import com.zalralix.xcelerate.interfaces.IAssetTypeDescriptor;
import com.zalralix.xcelerate.interfaces.IAssetTypeProperties;

/**
 * An AssetMaker asset.
 */
public class Application extends AMAsset {
    private static final long serialVersionUID = -268972761063457287L;

    protected Application(ICS ics, AssetType type) {
        this(ics, type, (Long) null);
    }

    /**
     * @param ics  - get ics from this
     * @param type - Asset Type
     * @param id   - Asset Id
     */
    protected Application(ICS ics, AssetType type, Long id) {
        super(ics, type, id);
    }

    public static IAbstractBase Create(ICS ics, String sAssetType) {
        return Create(ics, sAssetType, null);
    }

    // This method is used to create ourself

    public static IAbstractBase Create(ICS ics, String sAssetType, Long id) {
        // Returns null for an unknown asset type instead of throwing.
        AssetType at = LookupAssetType(ics, sAssetType);
        if (at == null) {
            // unknown asset type
            return null;
        }
        return new Application(ics, at, id);
    }

    //////////////////////// Uberview Specific /////////////////////////////////////////////////////////////////////

    public static void getPubDepsAll(ICS ics, String assetType, IAsset[] assets, AssetList list, String listname) {
        Asset.getPubDepsAll(ics, assetType, assets, list, listname);
    }

    // Uberview All Release Dependencies
    public static void getPubDepsAll(ICS ics, String assetType, String ids, char delim, AssetList list, String listname) {
        Asset.getPubDepsAll(ics, assetType, ids, delim, list, listname);
    }

    public static IAssetTypeProperties getAssetTypeProperties(ICS ics, String sAssetType) {
        // These are the defaults returned even when the descriptor cannot be loaded: an AssetMaker
        // core type with subtypes and no flex support.
        AssetTypeProperties props = new AssetTypeProperties();
        props.setIsAssetMakerAsset(true);

        props.setCanAddSubtypes(true);
        props.setIsCoreAssetType(true);
        props.setIsFlexAsset(false);

        // load the asset tags from the descriptor unless they are already loaded for this type
        String name = ics.GetVar("assetmaker/assettags/assettype");
        // The descriptor is parsed only when the ICS variable does not already name this type.
        // Otherwise the tags already loaded are reused.
        if (name == null || !name.equals(sAssetType)) {
            String descriptor = LoadDescriptorFile(ics, sAssetType);
            if (descriptor == null) // descriptor could not be loaded
            {
                return props;
            }
            // Clears the previous type's render flag so it cannot carry over when the descriptor
            // does not set one.
            ics.RemoveVar("assetmaker/assettags/renderusingtemplate");
            GenAssetTags(ics, descriptor);
        }
        String renders = ics.GetVar("assetmaker/assettags/renderusingtemplate");
        // The value "no", in any letter case, turns off template rendering, subtype creation and
        // preview together.
        if (renders != null && renders.equalsIgnoreCase("no")) {
            props.setRenderUsingTemplate(false);
            props.setCanAddSubtypes(false);
            props.setCanPreview(false);
        }
        return props;
    }

    /**
     * @param ics      Reference to ICS Object
     * @param typeName The name of the asset type represented by this descriptor.
     * @return A newly allocated instance of <code>IAssetTypeDescriptor</code>.
     */
    public static IAssetTypeDescriptor createAssetTypeDescriptor(ICS ics, String typeName) {
        return Asset.createAssetTypeDescriptor(ics, typeName);
    }


}
