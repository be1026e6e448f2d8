package com.zalralix.xcelerate.interfaces;

import COM.FutureTense.Interfaces.ICS;

/**
 * Flags describing an asset type. The getters keep a leading capital (IsCoreAssetType, CanPreview)
 * while the setters start with set, so JavaBeans introspection does not pair them as properties.
 * IsFlexAsset, IsProxyAssetType and the other flags each have a setter, and toVariables writes the
 * current values into the ICS.
 */
public interface IAssetTypeProperties
	{
	/**
	 * @return Whether it is a core asset type.
    */
	public boolean IsCoreAssetType();

	/**
	 * @return Whether subtypes can be added.
    */
	public boolean CanAddSubtypes();

   /**
    * @return Whether it uses the site plan tree.
   */
	public boolean UsesSitePlanTree();

   /**
    * @return Whether it an asset-maker asset.
   */
	public boolean IsAssetMakerAsset();

   /**
    * @return Whether it an flex asset.
   */
	public boolean IsFlexAsset();

   /**
    * @return Whether it uses a template to render in content management.
   */
	public boolean RenderUsingTemplate();

   /**
    * @return Whether it is enabled for preview in content management.
   */
	public boolean CanPreview();

   /**
    * @return Whether the name must be unique.
   */
	public boolean NameMustBeUnique();

   /**
    * @return Whether the object is a proxy (and has impresonated one or many other asset types).
   */
	public boolean IsProxyAssetType();

   /**
    * @return Whether the asset type can be edited.
   */
	public boolean CanEditAssetType();

   /**
	* Set the fact that an assetType is the core set.
	* @param core Whether it is in the default system set (ie, in the .jar)
	*/
	public void setIsCoreAssetType(boolean core);

   /**
	* Set the fact that an assetType can add subtypes.
	* @param canAddSubtypes Whether the asset can be subtyped.
	*/
	public void setCanAddSubtypes(boolean canAddSubtypes);

   /**
	* Set the fact that an assetType uses the site plan tree.
	* @param planTree Whether the asset uses the site plan tree.
	*/
	public void setUsesSitePlanTree(boolean planTree);

   /**
	* Set the fact that an assetType is an asset-maker asset.
	* @param asset Whether the asset is an asset-maker asset.
	*/
	public void setIsAssetMakerAsset(boolean asset);

   /**
	* Set the fact that an assetType is a flex asset.
	* @param flextAsset Whether the asset is a flex asset.
	*/
	public void setIsFlexAsset(boolean flextAsset);

   /**
	* Set the fact that an assetType renders using a template.
	* @param templateRendering Whether the asset renders using a template.
	*/
	public void setRenderUsingTemplate(boolean templateRendering);

   /**
	* Set the fact that this asset can be previewed.
	* @param canpreview Whether the asset can be previewed
	*/
	public void setCanPreview(boolean canpreview);

   /**
	* Set the fact that a name must be unique.
	* @param nameMustBeUnique Whether the asset's name must be unique.
	*/
	public void setNameMustBeUnique(boolean nameMustBeUnique);

   /**
	* Set the fact that the asset type can be edited.
	* @param canEditAssetType Whether the asset type can be edited.
	*/
	public void setCanEditAssetType(boolean canEditAssetType);

	/**
	 * Set the fact that the value is a proxy assetType. (Proxies will have certain operations disabled.) For example,
	 * you cannot delete a Proxy AssetType relation, you have to delete the AssetType relations.
	 * @param bIsProxyAssetType Whether the asset type is a proxy
	 */
	public void setIsProxyAssetType(boolean bIsProxyAssetType);
	
	/**
	* Write the assettype properties to the ICS.
	* @param ics Current ICS Object
	* @return void
	*/
	public void toVariables(ICS ics);


	}
