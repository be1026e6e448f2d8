package com.zalralix.xcelerate.asset;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.mda.Dimension;
import com.zalralix.framework.interfaces.IAbstractBase;
import com.zalralix.framework.interfaces.IAbstractNode;
import com.zalralix.framework.util.ErrorCode;
import com.zalralix.xcelerate.common.AssetDimensionManager;
import com.zalralix.xcelerate.common.DimSetEnabledDimensionManager;
import com.zalralix.xcelerate.common.DimensionSupportManagerFactory;
import com.zalralix.xcelerate.interfaces.IApprovalDependency;
import com.zalralix.xcelerate.interfaces.IAsset;
import com.zalralix.xcelerate.interfaces.IAssetTypeDescriptor;
import com.zalralix.xcelerate.interfaces.IAssetTypeProperties;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Dimension asset. Its group is stored as the asset subtype.
 */
public class DimensionAssetInstance extends BulkAsset implements Dimension,IAsset, IAbstractNode{
	private static final long serialVersionUID = 7902353330162083038L;
	public final static String DIMENSION_ASSET_TYPE_NAME="Dimension";

	protected DimensionAssetInstance(ICS ics, AssetType type){
		this(ics, type, null);
	}

	protected DimensionAssetInstance(ICS ics, AssetType type, Long assetId){
		super(ics, type, assetId);
	}

	public void setName(String name){
		Set("name", name);
	}
	public String getName(){
		return Get("name");
	}
	
	/**
	 * The group is read from and written to the subtype.
	 */
	public String getGroup(){
		return getSubtype(null);
	}
	
	public void setGroup(String group){
		SetSubtype(null, group);
	}
	
	public static IAbstractBase Create(ICS ics, String sAssetType)
	{
		return Create(ics, sAssetType, null);
	}

	public static IAbstractBase Create(ICS ics, String sAssetType, Long assetId){
		AssetType at = LookupAssetType(ics, sAssetType);
		if (at == null){
			getLog().error("Unable to create asset - asset type '" + sAssetType + "' cannot be looked up");
			return null;
		}
		DimensionAssetInstance result = new DimensionAssetInstance(ics, at, assetId);
		
		// Initialize the group of the dimension to 'Locale' so that searching dimensions based on the group works if a particular group is not specified
		result.Set("subtype", "Locale");
		
		return result;
	}
	
	/***************************************************************************
	 * Adds the Dimension asset type to the database and creates a unique
	 * index on name and subtype
	 * @param ics
	 * @param schema
	 * @param uploadDir
	 * @param aclList
	 * @param bUpdateTable
	 * @param sAssetType
	 **************************************************************************/
	public static int Install(ICS ics, Vector schema, String uploadDir,
			String aclList, boolean bUpdateTable, String sAssetType) {

		int result = Asset.Install(ics, schema, uploadDir, aclList, bUpdateTable,
				sAssetType);

		// The generated id keeps index names distinct. The unique key is (name, subtype), so a
		// name can repeat only across different groups.
		String indexString = "CREATE UNIQUE INDEX I" + ics.genID(true) + " ON " + sAssetType + " (" + "name" + "," + "subtype" + ")";
		StringBuffer sqlError = new StringBuffer();

		// Clears the error number first, so GetErrno below reflects only the index statement.
		ics.ClearErrno(); // reset in case of earlier errors

		IList x = ics.SQL(sAssetType, indexString, null, -1, false, sqlError);

		if (x == null) {
			int sqlErrorNo = ics.GetErrno();
			// Error number -502 is not logged. Any index failure is only warned about, and the
			// result of Asset.Install is still returned.
			if ((sqlErrorNo != 0) && (sqlErrorNo != -502)) {
				getLog().warn("Warning: couldn't create unique index on Dimension table: "+sqlErrorNo+":"+sqlError);
			}
		}

		return result;
	}
	/* (non-Javadoc)
	 * @see com.zalralix.xcelerate.asset.Asset#Deinstall(COM.FutureTense.Interfaces.ICS, java.lang.String)
	 */
	public static int Deinstall(ICS ics, String sAssetType) {	
		return Asset.Deinstall(ics, sAssetType);
		
	}
	
	/***************************************************************************
	 * Identify the dimension asset type 
	 * @param ics
	 * @param sAssetType
	 * @return the properties of the dimension asset type
	 **************************************************************************/
	public static IAssetTypeProperties getAssetTypeProperties(ICS ics, String sAssetType)
	{
		AssetTypeProperties props = new AssetTypeProperties();
		
		props.setIsCoreAssetType(true);		
		props.setIsFlexAsset(false);		
		props.setIsAssetMakerAsset(false);	
		props.setNameMustBeUnique(true);		
		props.setCanAddSubtypes(true);		
		props.setUsesSitePlanTree(false);
		props.setCanPreview(false);
		props.setRenderUsingTemplate(false);
		
		return props;
	}
	
	public static IAbstractBase Load(ICS ics, Long lObjectId, Integer iObjectVersion, boolean bLock, String sAssetType){
		return Load(ics, lObjectId, iObjectVersion, bLock, sAssetType, new Integer(IApprovalDependency.DEPTYPE_NONE), IAsset.LOAD_READONLY);
	}

	public static IAbstractBase Load(ICS ics, Long lObjectId, Integer iObjectVersion, boolean bLock, String sAssetType, Integer iDepType){
		return Load(ics, lObjectId, iObjectVersion, bLock, sAssetType, iDepType, IAsset.LOAD_READONLY);
	}
		
	public static IAbstractBase Load(ICS ics, Long lObjectId, Integer iObjectVersion, boolean bLock, String sAssetType, Integer iDepType,int loadoption)
	{
		// The cache is tried first. On a miss the asset is read from the database.
		IAsset result = getFromCache(ics, new AssetIdImpl(sAssetType, lObjectId), loadoption, iObjectVersion);
		if (null == result) {
		// forceUseRealFileName stays on ics only for the duration of Read and is removed
		// afterwards, so later requests do not inherit it.
		if(isAssetCacheAvailable( ics, sAssetType)){
			ics.SetVar("forceUseRealFileName", "true");
		}
		try {
		AssetType at = LookupAssetType(ics, sAssetType);
		if (at == null) return null;
		result = new DimensionAssetInstance(ics, at);
		// A null iDepType is mapped to -1 on a cache miss as on a hit.
		if (result.Read(ics, lObjectId, iObjectVersion, bLock, (iDepType == null) ? -1 : iDepType.intValue(), loadoption) != 0) result = null;
		else if(result.GetObjectId().equals(lObjectId)){
			handleCachePostRead(ics, result, loadoption, iObjectVersion);
		}
		} finally {
		ics.RemoveVar("forceUseRealFileName");
		}
		}
		else {
			int depType = (iDepType == null) ? -1 : iDepType.intValue();
			result.trackCachedDependencies(ics,depType);
		}
		return result;
	}

	/***************************************************************************
	 * Loads an asset from the database by name. 
	 * @param ics
	 * @param sField
	 * @param sValue
	 * @param sAssetType
	 **************************************************************************/
	public static IAbstractBase Load(ICS ics, String sField, String sValue, String sAssetType){
		// Dependency type -1 with a null site, so the lookup is not restricted to any site.
		return Asset.Load(ics, sField, sValue, sAssetType, Integer.valueOf(IApprovalDependency.DEPTYPE_NONE), null /*any site*/);
	}
	
	/***************************************************************************
	 * Loads an asset from the database by name. 
	 * @param ics
	 * @param sField
	 * @param sValue
	 * @param sAssetType
	 * @param iDepType
	 * @param site
	 **************************************************************************/
	public static IAbstractBase Load(ICS ics, String sField, String sValue, String sAssetType, Integer iDepType, String site) {
		return Asset.Load(ics, sField, sValue, sAssetType, iDepType,IAsset.LOAD_READONLY, site);
	}

	/***************************************************************************
	 * Loads an asset from the database by the value of a field, optionally
	 * restricted to a site.
	 * @param ics
	 * @param sField
	 * @param sValue
	 * @param sAssetType
	 * @param iDepType
	 * @param loadoption
	 * @param site
	 **************************************************************************/
	public static IAbstractBase Load(ICS ics, String sField, String sValue, String sAssetType, Integer iDepType,int loadoption, String site){
		AssetType at = LookupAssetType(ics, sAssetType);
		if (at == null) return null;

		DimensionAssetInstance result = new DimensionAssetInstance(ics, at);
		FTValList list = new FTValList();
		
		list.setValString(sField, sValue);
		// A null site leaves the lookup unrestricted by site.
		if (site != null) {
			list.setValString("site", site);
		}
		// Any non-zero Read status is reported as null rather than as an error code.
		if (result.Read(ics, list, iDepType.intValue(),loadoption) != 0){
			result = null;	
		}
		
		return result;
	}
	/***************************************************************************
	 * Get information for inspection/exploding tree
	 * @param ics
	 * @param sAssetType
	 * @param subtype - The subtype of the asset to list, may be null for no subtype.
	 * @param fieldlist
	 * @param pubid
	 **************************************************************************/
	public static FTValList Inspect(ICS ics, String sAssetType, String subtype, FTValList fieldlist, Long pubid)
	{
		return Asset.Inspect(ics, sAssetType, subtype, fieldlist, pubid);
	}

	/* (non-Javadoc)
	 * @see com.zalralix.xcelerate.asset.Asset#createAssetTypeDescriptor(COM.FutureTense.Interfaces.ICS, String)
	 */
	public static IAssetTypeDescriptor createAssetTypeDescriptor(ICS ics,
			String typeName) {
		return Asset.createAssetTypeDescriptor(ics, typeName);
	}

	/**
	 * Adds to referringAssets the assetid and assettype of assets that reference the asset ids in the assets hashtable
	 * @param ics
	 * @param assettype
	 * @param assets
	 * @param referringAssets
	 **/
	public static int getAssetsReferringToAssets(ICS ics, String assettype, Hashtable assets,  FTValList referringAssets) 
	{
		// A null or empty table skips the dimension-set lookup but is still passed on to Asset.
		if (assets != null && assets.size() > 0)
		{
			/* obtain assets that refer to dimension */
			DimensionSupportManagerFactory dsmf = DimensionSupportManagerFactory.getInstance(ics);
			// Referrers are found through the manager for the DimensionSet type.
			DimSetEnabledDimensionManager dsedm = dsmf.getDimSetEnabledDimensionManager("DimensionSet"); 
			for(Enumeration enoom = assets.keys();enoom.hasMoreElements();){				
				// Keys must be Strings holding decimal ids. Any other key type fails the cast, and
				// non-numeric text makes Long.valueOf throw NumberFormatException.
				for(AssetId referer : dsedm.getAssetsReferringToDimension(new AssetIdImpl(assettype,Long.valueOf((String)enoom.nextElement())))){
					// Entries are keyed by referring asset id, so a repeated id keeps only the
					// last type written.
					referringAssets.setValString(String.valueOf(referer.getId()), referer.getType());				
				}
			}			
		}
		
		return Asset.getAssetsReferringToAssets(ics, assettype, assets, referringAssets);
	}
	
	/**
	 * Adds to referringAssets the assetid and assettype of assets that reference the dimension
	 * @param ics
	 * @param assettype
	 * @param assetid
	 * @param notifiedAssetType
	 * @param referringAssets
	 **/
	public static void notifyOfGetReferring(ICS ics, String assettype, Long assetid, String notifiedAssetType,  FTValList referringAssets) 
	{
		DimensionSupportManagerFactory dsmf = DimensionSupportManagerFactory.getInstance(ics);
		AssetDimensionManager adm = dsmf.getAssetDimensionManager(assettype);
		/* Get assets that refer to dimension */
		for(AssetId referer : adm.getAssetsReferringToDimension(new AssetIdImpl(DIMENSION_ASSET_TYPE_NAME,assetid))){
			referringAssets.setValString(String.valueOf(referer.getId()), referer.getType());				
		}
		// Clears the error code left by the lookups, so it does not reach the caller.
		ErrorCode.Clear(ics);		
	}	
	public String toString()
	{
		// Appends the name when present. For example, a dimension named en_US gives the base
		// string followed by "(en_US)".
		String name =Get("name");
		if(name!=null)
			return super.toString() + "("+name+")";
		else
			return super.toString();
	}

	/* (non-Javadoc)
	 * @see com.zalralix.xcelerate.asset.BulkAsset#writeBinaryObject(java.io.ObjectOutputStream)
	 */
	public void writeBinaryObject(ObjectOutputStream x) throws IOException {
		super.writeBinaryObject(x);
	}

	/* (non-Javadoc)
	 * @see com.zalralix.xcelerate.asset.BulkAsset#readBinaryObject(java.io.ObjectInputStream)
	 */
	public void readBinaryObject(ObjectInputStream x) throws Exception {
		super.readBinaryObject(x);
	}

}
