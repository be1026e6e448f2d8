/*
 * Keeps device assets tied to a device group when they are saved, on top of the generic AssetMaker
 * asset behaviour. The static Create and Load methods build instances; id-based loads check the
 * asset cache first and fall back to a database Read. getAssetTypeProperties reads the type's
 * descriptor into ics variables and caches it there. Save fills "ownerid" from the request, from a
 * device lookup by user agent, from a DeviceGroup query, or from the default group. The ics
 * variables matchedGroup, matchedGroupId and matchedDevice carry the match between Save calls in
 * one request.
 */
package com.zalralix.xcelerate.asset;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;
import COM.FutureTense.Interfaces.Utilities;
import COM.FutureTense.Mobility.DeviceService;

import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.ralbevex.cs.core.mobility.ServiceLocator;
import com.ralbevex.cs.core.mobility.device.Device;
import com.ralbevex.mobility.util.MobilityUtils;
import com.zalralix.assetmaker.asset.AMAsset;
import com.zalralix.framework.interfaces.IAbstractBase;
import com.zalralix.xcelerate.interfaces.IApprovalDependency;
import com.zalralix.xcelerate.interfaces.IAsset;
import com.zalralix.xcelerate.interfaces.IAssetTypeDescriptor;
import com.zalralix.xcelerate.interfaces.IAssetTypeProperties;

import java.util.Arrays;

public class DeviceImage extends AMAsset
{
	private static final long serialVersionUID = 78543423;

	public final static String STANDARD_TYPE_NAME="Device";

	protected DeviceImage(ICS ics, AssetType type){
		this(ics, type, null);
	}

	protected DeviceImage(ICS ics, AssetType type, Long assetId){
		super(ics, type, assetId);
	}

	public static IAbstractBase Create(ICS ics, String sAssetType)
	{
		return Create(ics, sAssetType, null);
	}

	/**
	 * Returns null without building anything when the asset type cannot be looked up; no database
	 * read happens here.
	 */
	public static IAbstractBase Create(ICS ics, String sAssetType, Long assetId){
		AssetType at = LookupAssetType(ics, sAssetType);
		if (at == null) return null;

		return new DeviceImage(ics, at, assetId);
	}

	public static IAbstractBase Load(ICS ics, Long lObjectId,
			Integer iObjectVersion, boolean bLock, String sAssetType) {

		// Defaults to no approval dependency and a read-only load.
		return Load(ics, lObjectId, iObjectVersion, bLock, sAssetType,
				new Integer(IApprovalDependency.DEPTYPE_NONE),IAsset.LOAD_READONLY);
	}

	/***************************************************************************
	 * Loads an asset of the given type by the value of a field.
	 * 
	 * @param ics
	 * @param sField
	 * @param sValue
	 * @param sAssetType
	 * @return IAbstractBase
	 **************************************************************************/

	public static IAbstractBase Load(ICS ics, String sField, String sValue,
			String sAssetType) {
		return Load(ics, sField, sValue, sAssetType, new Integer(IApprovalDependency.DEPTYPE_NONE),IAsset.LOAD_READONLY,null);
	}
	
	public static IAbstractBase Load(ICS ics, Long lObjectId,
			Integer iObjectVersion, boolean bLock, String sAssetType,
			Integer iDepType, int loadoption) {
		// The cache is keyed on type and id; on a hit only the dependency is recorded, with a null
		// iDepType passed as -1.
		IAsset result = getFromCache(ics, new AssetIdImpl(sAssetType, lObjectId), loadoption, iObjectVersion);
		
		if (null == result) {
		// The forceUseRealFileName flag is set only when the type has an asset cache, and it is
		// removed on both return paths below.
		if(isAssetCacheAvailable( ics, sAssetType)){
			ics.SetVar("forceUseRealFileName", "true");
		}
		AssetType at = LookupAssetType(ics, sAssetType);
		if (at == null) {
			ics.RemoveVar("forceUseRealFileName");
			return null;
		}

		result = new DeviceImage(ics, at);

		// A non-zero Read status means failure and yields null; post-read cache handling runs only
		// when the loaded id equals the requested one.
		if (result.Read(ics, lObjectId, iObjectVersion, bLock, (iDepType == null) ? -1 : iDepType.intValue(),loadoption) != 0) result = null;
		else if(result.GetObjectId().equals(lObjectId)){
			Asset.handleCachePostRead(ics, result, loadoption, iObjectVersion);
		}
		ics.RemoveVar("forceUseRealFileName");
		}else {
			// A null iDepType is treated as -1, on a cache hit as on a miss.
			int depType = (iDepType == null) ? -1 : iDepType.intValue();
			result.trackCachedDependencies(ics,depType);
		}
		return result;
	}

	public static IAbstractBase Load(ICS ics, String sField, String sValue,
			String sAssetType, Integer iDepType,int loadoption, String site) {

		AssetType at = LookupAssetType(ics, sAssetType);
		if (at == null) return null;

		DeviceImage result = new DeviceImage(ics, at);
		FTValList list = new FTValList();
		if(site!=null){
			list.setValString("site", site);
		}
		list.setValString(sField, sValue);
		// Unlike the id-based Load, iDepType must not be null here because intValue is called
		// directly; "site" joins the lookup only when given.
		if (result.Read(ics, list, iDepType.intValue(),loadoption) != 0) result = null;
		return result;
	}
	
	public static void getPubDepsAll(ICS ics, String assetType, String ids, char delim, AssetList list,String listname){
		Asset.getPubDepsAll( ics, assetType, ids, delim, list,listname);
	}

	public static void getPubDepsAll(ICS ics, String assetType, IAsset[] assets,AssetList list, String listname){
		IAsset asset = null;
		// Each asset adds its publish dependencies into the same shared list.
		for(int i = 0 ;i < assets.length ;i++){
			asset = assets[i];
			asset.getPubDependencies( ics, list);
		}
	}

	/***************************************************************************
	 * Returns the AssetTypeProperties of this asset type.
	 * 
	 * @param ics
	 * @param sAssetType
	 * @return IAssetTypeProperties
	 **************************************************************************/
	public static IAssetTypeProperties getAssetTypeProperties(ICS ics,
			String sAssetType) {
		AssetTypeProperties props = new AssetTypeProperties();

		props.setIsAssetMakerAsset(true);
		props.setCanAddSubtypes(true);
		props.setIsCoreAssetType(true);
		props.setIsFlexAsset(false);
		props.setCanPreview(false);

		// The definition is kept on ics so it is only reloaded for a
		// different asset type
		String name = ics.GetVar("assetmaker/assettags/assettype");

		// The descriptor is reloaded when the ics variable is missing or names a different type,
		// e.g. "Device" cached and "Phone" requested.
		if ((name == null) || !name.equals(sAssetType)) {
			// NEED TO RELOAD ... set canAddSubtypes etc.
			String descriptor = LoadDescriptorFile(ics, sAssetType);
			// With no descriptor the default properties are returned and the render check below is
			// skipped.
			if (descriptor == null) return props;
			// Cleared first so that a value left by an earlier type is read below only if
			// GenAssetTags sets it again.
			ics.RemoveVar("assetmaker/assettags/renderusingtemplate");
			GenAssetTags(ics, descriptor);
		}

		String renders = ics.GetVar("assetmaker/assettags/renderusingtemplate");
		// Only "no", in any letter case, turns off template rendering and subtypes.
		if ((renders != null) && renders.equalsIgnoreCase("no")) {
			props.setRenderUsingTemplate(false);
			props.setCanAddSubtypes(false);
			props.setCanPreview(false);
		}

		return props;
	}

	public static IAssetTypeDescriptor createAssetTypeDescriptor(ICS ics,
			String typeName) {
		return Asset.createAssetTypeDescriptor(ics, typeName);
	}
	
	public int Save(ICS ics, boolean bSaveAfterMirrorPublish)
	{
		
		String matchedGroup = ics.GetVar("matchedGroup");
		
		
		// Device matching runs only when the request has no matched group, the asset has no owner,
		// and "enabled" is "Y".
		if (null == matchedGroup && !Utilities.goodString(Get("ownerid")) && "Y".equalsIgnoreCase(Get("enabled")))
		{
			DeviceService srv = (DeviceService) ServiceLocator.getService("DeviceService",DeviceService.class);
			Device device = srv.getDevice(Get("useragent"), ics);
			if ( device != null )
			{	
				if (!bSaveAfterMirrorPublish)	// let's not overwrite the matched device on mirror-to
				{
					// Prefers the model_name capability and falls back to the device id; mirror
					// saves leave matchedDevice untouched.
					String matchedDevice = (device.getCapability("model_name")!=null)?device.getCapability("model_name"):device.getId();
					if ( Utilities.goodString(matchedDevice)) 
					{
						ics.SetVar("matchedDevice", matchedDevice);
					}
				}
				com.ralbevex.cs.core.mobility.device.DeviceGroup group = device.getDeviceGroup();
				if ( null != group )
				{
					matchedGroup = group.getName();	
				}
			}	
		}
		
		if (Utilities.goodString(matchedGroup))
		{
			// A matchedGroupId request variable wins over the database query and overwrites any
			// existing ownerid.
			if (Utilities.goodString(ics.GetVar("matchedGroupId")))
			{
				Set("ownerid", ics.GetVar("matchedGroupId"));
			}else
			{
				// Looks up the group by name; only the first row's id is used, and a missing id
				// column leaves ownerid unchanged.
				PreparedStmt stmt = new PreparedStmt(deviceGroupSQL,Arrays.asList(new String[] {"DeviceGroup"}));
				stmt.setElement(0, "DeviceGroup", "name");
				StatementParam param = stmt.newParam();
				param.setString(0,matchedGroup);	
				IList group  = ics.SQL(stmt, param, true); 
				
				if ( null != group && group.hasData()) 
				{
					group.moveTo(1); 
					try
					{
						String id = group.getValue("id");
						Set("ownerid", id);
					}catch(NoSuchFieldException e)
					{}
				}
				// Storing matchedGroup makes later saves in the same request skip device matching,
				// because the check at the top sees a non-null value.
				if (!bSaveAfterMirrorPublish)
				{
					ics.SetVar("matchedGroup", matchedGroup);
				}
			}
		}else {
			// The default group is applied only when no owner is set yet.
			if(!Utilities.goodString(Get("ownerid")))
			Set("ownerid", MobilityUtils.getDefaultdeviceGroupId(ics));			
		}
		if (MobilityUtils.garbageValue(Get("pixelratio"))) {
			Set("pixelratio","1");
		}
		// The returned status is the one from the parent save; ShareSubRoutine runs whatever that
		// status is.
		int status = super.Save(ics, bSaveAfterMirrorPublish);
		ShareSubRoutine(ics, "0");
		return status;
	}
	
	/**
	 * Rows with status 'VO' are never matched, even when the name agrees.
	 */
	private static String deviceGroupSQL = "SELECT id from DeviceGroup WHERE name=? AND status != 'VO'";
	
}
