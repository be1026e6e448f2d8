package com.zalralix.xcelerate.asset;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.assetmaker.asset.AMAsset;
import com.zalralix.framework.interfaces.IAbstractBase;
import com.zalralix.xcelerate.interfaces.IApprovalDependency;
import com.zalralix.xcelerate.interfaces.IAsset;
import com.zalralix.xcelerate.interfaces.IAssetTypeDescriptor;
import com.zalralix.xcelerate.interfaces.IAssetTypeProperties;

import java.util.Arrays;
import java.util.Collections;

/**
 * 
 * WebRoot class extends AMAsset
 *
 */
public class WebRoot extends AMAsset
{
    /**
     * Asset type name for this class.
     */
    public final static String ASSETTYPE = "WebRoot";

	/**
	 * Asset create constructor
	 * 
	 * @param ics 				the interface used to communicate with WebCenter Sites
	 * @param type  			WebRoot type
	 */
	protected WebRoot(ICS ics, AssetType type)
    {
		// Create constructor: no asset id yet.
		this(ics, type, null);

    }
    
    /**
     * Asset load constructor
     * 
     * @param ics				the interface used to communicate with WebCenter Sites
     * @param type				WebRoot
     * @param assetId			assetId which is used to locate an asset in DB
     */
    protected WebRoot(ICS ics, AssetType type, Long assetId)
    {
    	super(ics, type, assetId);
    }


    /**
     * create WebRoot object.
     * 
     * @param ics			the interface used to communicate with WebCenter Sites
     * @param sAssetType		WebRoot
     * 
     * @return				WebRoot object
     */
    public static IAbstractBase Create(ICS ics, String sAssetType)
    {
    	// Returns null when the type is unknown.
    	return Create(ics, sAssetType, null);
    }
    
    /**
     * create WebRoot object.
     * 
     * @param ics			the interface used to communicate with WebCenter Sites
     * @param sAssetType	WebRoot
     * @param assetId		asset id
     * 
     * @return				WebRoot object, or null if the asset type is unknown
     */
    
	public static IAbstractBase Create(ICS ics, String sAssetType, Long assetId)
    {
		AssetType at = LookupAssetType(ics, sAssetType);
		if (at == null)
		{
			return null;
		}

		WebRoot result = new WebRoot(ics, at, assetId);

		return result;
    }
    
    /**
     * load WebRoot asset
     * 
     * @param ics			the interface used to communicate with WebCenter Sites
     * @param lObjectId		objectId which is used to locate an asset from database
     * @param iObjectVersion		object version
     * @param bLock			controls editing the asset
     * @param sAssetType		asset type WebRoot
     * 
     * @return				WebRoot object
     */
    public static IAbstractBase Load(ICS ics,Long lObjectId,Integer iObjectVersion, boolean bLock, String sAssetType)
    {
        // Defaults: dependency type -1 and load option 2.
        return Load(ics, lObjectId, iObjectVersion, bLock, sAssetType, new Integer(IApprovalDependency.DEPTYPE_NONE), IAsset.LOAD_READONLY);
    }
    
    /**
     * load WebRoot asset
     * 
     * @param ics			the interface used to communicate with WebCenter Sites
     * @param lObjectId		objectId which is used to locate an asset from database
     * @param iObjectVersion		object version
     * @param bLock			controls editing the asset
     * @param sAssetType		asset type WebRoot
     * @param iDepType		dependency value, defaults to -1
     * @param loadoption		load option passed to the cache lookup and the read
     * 
     * @return				WebRoot object
     */
    public static IAbstractBase Load(ICS ics,Long lObjectId,Integer iObjectVersion, boolean bLock, String sAssetType, Integer iDepType, int loadoption)
    {    	
    	// A cache hit skips the database read entirely. Only its dependencies are recorded, in the
    	// else branch.
    	IAsset result = getFromCache(ics, new AssetIdImpl(sAssetType, lObjectId), loadoption, iObjectVersion);
    	if (null == result)
    	{
    		// forceUseRealFileName is set before the read, and only when the asset cache is
    		// available for this type.
    		if(isAssetCacheAvailable(ics, sAssetType))
    			ics.SetVar("forceUseRealFileName","true");
    		AssetType at = LookupAssetType(ics, sAssetType);
    		if (at == null)
    		{
    			ics.RemoveVar("forceUseRealFileName");
    			return null;
    		}

    		result = new WebRoot(ics, at);

    		// Any non-zero Read status yields null, not a partly filled asset.
    		if (result.Read(ics,lObjectId,iObjectVersion,bLock,(iDepType == null) ? IApprovalDependency.DEPTYPE_NONE : iDepType.intValue(), loadoption) != 0)
    		{
    			result = null;
    		}
    		else
    		{
    			// Post-read cache handling runs only when the loaded id equals the requested one.
    			if(result.GetObjectId().equals(lObjectId))
    				Asset.handleCachePostRead(ics, result, loadoption, iObjectVersion );
    			// Tags come from the fwtags variable as it stands after the read, split on ";".
    			// For example "news;sports" gives [news, sports]. A missing or empty variable
    			// gives an empty tag list.
    			String tags = ics.GetVar("fwtags");
    			if (tags != null && tags.length() > 0){
    				String[] tagArray = tags.split(";");
    				((AMAsset) result).setTags(Arrays.asList(tagArray));
    			}else
    				((AMAsset) result).setTags(Collections.EMPTY_LIST);
    		}
    		ics.RemoveVar("forceUseRealFileName");
    	}
    	else
    	{
    		// On this path a null dependency type is treated as -1.
    		int depType = (iDepType == null) ? IApprovalDependency.DEPTYPE_NONE : iDepType.intValue();
    		result.trackCachedDependencies(ics, depType);
    	}
    	
        return result;
    }
    
    /**
     * load WebRoot asset
     * 
     * @param ics			the interface used to communicate with WebCenter Sites
     * @param sField			field to be used to identify asset
     * @param sValue			value to discern asset
     * @param sAssetType		WebRoot
     * 
     * @return				WebRoot object
     */
    public static IAbstractBase Load(ICS ics, String sField, String sValue, String sAssetType)
    {
        // Defaults: dependency type -1, load option 2, no site.
        return Load(ics, sField, sValue, sAssetType, new Integer(IApprovalDependency.DEPTYPE_NONE), IAsset.LOAD_READONLY, null);
    }
    
    /**
     * load WebRoot asset
     * 
     * @param ics				the interface used to communicate with WebCenter Sites
     * @param sField			field to be used to identify asset
     * @param sValue			value to discern asset
     * @param sAssetType		WebRoot
     * @param iDepType		dependency value, defaults to -1
     * @param site			publication
     * 
     * @return				WebRoot object
     */    
  public static IAbstractBase Load(ICS ics,String sField,String sValue, String sAssetType, Integer iDepType, String site)
  {
	  return Load(ics, sField, sValue, sAssetType, iDepType, IAsset.LOAD_READONLY, site);
  }

    
    /**
     * load WebRoot asset
     * 
     * @param ics				the interface used to communicate with WebCenter Sites
     * @param sField			field to be used to identify asset
     * @param sValue			value to discern asset
     * @param sAssetType		WebRoot
     * @param iDepType		dependency value, defaults to -1
     * @param loadoption load option passed to the read
     * @param site			publication
     * 
     * @return				WebRoot object
     */    
  public static IAbstractBase Load(ICS ics,String sField,String sValue, String sAssetType, Integer iDepType, int loadoption, String site)
  {

	  AssetType at = LookupAssetType(ics, sAssetType);
	  if (at == null)
	  {
		  return null;
	  }

	  WebRoot result = new WebRoot(ics, at);

	  FTValList list = new FTValList();
	  // The site is added to the lookup only when given. The field/value pair is always part of
	  // it.
	  if(site != null)
		  list.setValString("site", site);
	  list.setValString(sField, sValue);

	  // A non-zero Read status returns null.
	  if (result.Read(ics, list, iDepType.intValue(), loadoption) != 0)
	  {
		  result = null;
	  }
	  return result;
  }
  
  
	/**
	 * Gets dependent assets of "assetType" for the given assets.
	 * @param assetType  Asset type of dependent assets to list as dependents
	 * @param assets     assets whose dependents to list
	 * @param list       the asset list which receives the dependency information
	 */
  public static void getPubDepsAll(ICS ics, String assetType, IAsset[] assets, AssetList list, String listname)
  {
      Asset.getPubDepsAll(ics, assetType, assets, list, listname);
  }
  
	/**
	 * Gets dependent assets of "assetType" with IDs specified in "ids".
	 * @param assetType  Asset type of dependent assets to list as dependents
	 * @param ids     list of IDs, separated by "delim", of assets whose dependents to list
	 * @param list       the asset list which receives the dependency information
	 */
  public static void getPubDepsAll(ICS ics, String assetType, String ids, char delim, AssetList list, String listname)
  {
      Asset.getPubDepsAll(ics, assetType, ids, delim, list, listname);
  }
  
  /**
   * Default implementation for creating the {@link IAssetTypeDescriptor} for a particular asset type
   */
  public static IAssetTypeDescriptor createAssetTypeDescriptor(ICS ics, String typeName)
  {
	  return Asset.createAssetTypeDescriptor(ics, typeName);
  }
  
    /**
     * Get the asset type properties.
     * @param sAssetType the asset type
     * @return IAssetTypeProperties the asset type properties.
     */
   public static IAssetTypeProperties getAssetTypeProperties(ICS ics, String sAssetType)
   {
	 IAssetTypeProperties props = AMAsset.getAssetTypeProperties(ics, sAssetType);
	 // These fixed settings override whatever AMAsset returned for the type. WebRoot is a core,
	 // non-flex type that cannot be previewed, template-rendered, subtyped or edited as a type.
	 props.setIsCoreAssetType(true);
	 props.setIsFlexAsset(false);
	 props.setCanPreview(false);
	 props.setRenderUsingTemplate(false);
	 props.setCanAddSubtypes(false);
	 props.setCanEditAssetType(false);
	 return props;
   }

   /**
    * Overrides the default {@link #Save(ICS, boolean)} implementation, running the share subroutine after the asset has been saved.
    */
   @Override
   public int Save(ICS ics, boolean bSaveAfterMirrorPublish)
   {
	   // The share subroutine runs after every save, whatever status the save returned. That
	   // status is passed back unchanged.
	   int ret = super.Save(ics, bSaveAfterMirrorPublish);
		ShareSubRoutine(ics, "0");
	   return ret;   
   }
   
   
	/**
	 * Overrides the default {@link #Save(ICS)} implementation, running the share subroutine after the asset has been saved.
	 */
   @Override
   public int Save(ICS ics)
   {
	   int ret = super.Save(ics);
		ShareSubRoutine(ics, "0");
	   return ret;
   }
   
   

}
