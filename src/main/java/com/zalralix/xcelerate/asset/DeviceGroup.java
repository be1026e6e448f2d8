/*
 * DeviceGroup asset type built on AMAsset. Static factories create or load instances, and the
 * id-based Load checks the asset cache before reading. Publishing pulls in every other non-voided
 * group except the one named 'Desktop'. Save cleans and validates the fields, assigns a priority
 * when none is usable, warns about shared priorities, saves, and then flushes the device group
 * caches. Void also removes the asset from the approved-asset dependencies table.
 */
package com.zalralix.xcelerate.asset;

import COM.FutureTense.Interfaces.FTVAL;
import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;
import COM.FutureTense.Interfaces.Utilities;
import COM.FutureTense.Mobility.FilterHelper;

import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.ralbevex.cs.core.db.TransactionBlock;
import com.ralbevex.cs.core.db.TransactionBlockFct;
import com.ralbevex.cs.core.db.TransactionCallback;
import com.ralbevex.cs.core.db.TransactionEvent;
import com.ralbevex.mobility.util.MobilityUtils;
import com.zalralix.assetmaker.asset.AMAsset;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.framework.interfaces.IAbstractBase;
import com.zalralix.framework.util.ErrorCode;
import com.zalralix.xcelerate.interfaces.IApprovalDependency;
import com.zalralix.xcelerate.interfaces.IAsset;
import com.zalralix.xcelerate.interfaces.IAssetTypeDescriptor;
import com.zalralix.xcelerate.interfaces.IAssetTypeProperties;
import com.zalralix.xcelerate.publish.ApprovedAssetDependencies;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.core.io.ClassPathResource;

/**
 * AssetMaker class for asset type DeviceGroup
 */
public class DeviceGroup extends AMAsset {

	private static final long serialVersionUID = 36443423L;

	/**
	 * The standard name of the AssetType corresponding to this class
	 */
	public static final String STANDARD_TYPE_NAME = "DeviceGroup";
	
	/**
	 * Used to center all logging under the same category
	 **/
	public static final Log MOBILITY_LOGGER = LogFactory.getLog("com.ralbevex.logging.cs.mobility");

	/**
	 * Status code for success: Read results are compared against it, and isValidUserAgentRegex
	 * returns it for a valid or absent pattern.
	 */
	private static final int success = 0;

	
	protected DeviceGroup(ICS ics, AssetType type) {
		this(ics, type, null);
	}

	
	protected DeviceGroup(ICS ics, AssetType type, Long id) {
		super(ics, type, id);
		
	}

	
	/**
	 * Use the AssetType name to construct an AMAsset from it.
	 * @param ics
	 * @param sAssetType
	 * @return
	 */
	public static IAbstractBase Create(ICS ics, String sAssetType) {
		return Create(ics, sAssetType, null);
	}

	
	/**
	 * Use the AssetType name and given Id to construct an AMAsset from it.
	 * @param ics
	 * @param sAssetType
	 * @param id
	 * @return
	 */
	public static IAbstractBase Create(ICS ics, String sAssetType, Long id) {
		// An unknown asset type yields null. A null id is replaced by a new one from
		// ics.genID(false), parsed as a Long, which throws NumberFormatException if the string is
		// not numeric.
		AssetType at = LookupAssetType(ics, sAssetType);
		if (at == null)
			return null;
		if (id == null) {
			String generatedID = ics.genID(false);
			id = new Long(generatedID).longValue();
		}
		return new DeviceGroup(ics, at, id);
	}

	
	public static IAbstractBase Load(ICS ics, final Long lObjectId, final Integer iObjectVersion,
			final boolean bLock, final String sAssetType) {
		// Convenience overload that defaults to no approval dependency type and a read-only load.
		return Load(ics, lObjectId, iObjectVersion, bLock, sAssetType, new Integer(IApprovalDependency.DEPTYPE_NONE), IAsset.LOAD_READONLY);
	}

	
	public static IAbstractBase Load(final ICS ics, final String sField, final String sValue, final String sAssetType) {
		return Load(ics, sField, sValue, sAssetType, new Integer(IApprovalDependency.DEPTYPE_NONE), IAsset.LOAD_READONLY, null);
	}

	
	 public static IAbstractBase Load(ICS ics, final Long lObjectId, final Integer iObjectVersion, final boolean bLock, final String sAssetType, final Integer iDepType, int loadoption) {
	 		// Looks in the asset cache first. A null result means a miss, and the asset is then
	 		// read from storage.
	 		IAsset result = getFromCache(ics, new AssetIdImpl(sAssetType, lObjectId), loadoption, iObjectVersion);
	 		
	 		//result will be null if asset isn't in the cache
	 		if(null == result){
		 		if(isAssetCacheAvailable(ics,sAssetType)){
		 			// forceUseRealFileName is set only when the type has a cache, but it is
		 			// removed on both exits of the miss branch, so it never outlives this call.
		 			ics.SetVar("forceUseRealFileName", "true");		 			
		 		}
				AssetType at = LookupAssetType(ics, sAssetType);
				if (at == null) {
					ics.RemoveVar("forceUseRealFileName");
					return null;
				}
		 		result = new DeviceGroup(ics, at);
		 		// Any non-success status from Read discards the instance. The result is passed to
		 		// the cache post-read handling only when its object id matches the requested id.
		 		if (result.Read(ics, lObjectId, iObjectVersion, bLock, (iDepType == null) ? IApprovalDependency.DEPTYPE_NONE : iDepType.intValue(), loadoption) != success) {
		 			result = null;
	 			} else if (result.GetObjectId().equals(lObjectId)) {
	 				Asset.handleCachePostRead(ics, result, loadoption, iObjectVersion);
	 			}
	 			ics.RemoveVar("forceUseRealFileName");
	 		}
	 		else{
	 			// On a cache hit no Read happens, and trackCachedDependencies is called instead,
	 			// with a null dependency type mapped to DEPTYPE_NONE.
	 			int depType = (iDepType == null) ? IApprovalDependency.DEPTYPE_NONE : iDepType.intValue();
	 			result.trackCachedDependencies(ics,depType);

	 		}
	 		return result;
	 	}
	
	
	/**
	 * Lookup by an arbitrary field value, optionally restricted to a site. Unlike the id-based
	 * Load, iDepType is unboxed directly here, so it must be non-null.
	 */
	public static IAbstractBase Load(final ICS ics, final String sField, final String sValue, final String sAssetType, final Integer iDepType, final int loadoption, String site) {
		AssetType at = LookupAssetType(ics, sAssetType);
		if (at == null) {
			return null;
		}
		DeviceGroup result = new DeviceGroup(ics, at);
		FTValList list = new FTValList();
		if(site!=null)
			list.setValString("site", site);
		list.setValString(sField, sValue);
		if (result.Read(ics, list, iDepType.intValue(), loadoption) != success) {
			result = null;		
		}
		return result;
	}
	
	/**
	 * Add all the dependent assets of all the assets specified in the list.
	 * @param ics
	 */
	public static void getPubDepsAll(ICS ics, String assetType, String ids, char delim, AssetList list, String listname) {
		Asset.getPubDepsAll(ics, assetType, ids, delim,list,listname);
	}

	
	/**
	 * Add all the dependent assets of all the assets specified in the list.
	 * @param ics
	 */
	public static void getPubDepsAll(ICS ics, String assetType, IAsset[] assets, AssetList list, String listname) {
		IAsset asset = null;
		// Each asset appends its own publish dependencies to the shared list, so the assets array
		// and its entries must be non-null.
		for (int i=0; i<assets.length; i++) {
			asset = assets[i];
			asset.getPubDependencies(ics, list);
		}
	}


	/**
	 * Static method to convert an AssetType name to an IAssetTypeProperties object.
	 * You should supply a method when you create your asset type.
	 * @param ics
	 * @param sAssetType
	 * @return
	 */
	public static IAssetTypeProperties getAssetTypeProperties(ICS ics, String sAssetType) {
		// Defaults for this type. The descriptor read below can only turn template rendering,
		// subtypes and preview off, never on.
		AssetTypeProperties props = new AssetTypeProperties();
		props.setIsAssetMakerAsset(true);
		props.setCanAddSubtypes(true);
		props.setIsCoreAssetType(true);
		props.setIsFlexAsset(false);
		props.setNameMustBeUnique(true);
		props.setCanPreview(false);

		String name = ics.GetVar("assetmaker/assettags/assettype");
		String descriptor;
		// The asset tag variables in ICS are reused when they already describe this type.
		// Otherwise the descriptor is loaded and the tags regenerated, and renderusingtemplate is
		// cleared first so a value left over from another type is not picked up.
		if (name == null || !name.equals(sAssetType)) {// is this the asset we're looking for?
			descriptor = LoadDescriptorFile(ics, sAssetType);
			// Without a descriptor the defaults are returned unchanged.
			if (descriptor == null) {
				return props;
			}
			ics.RemoveVar("assetmaker/assettags/renderusingtemplate");
			GenAssetTags(ics, descriptor);
		}

		String renders = ics.GetVar("assetmaker/assettags/renderusingtemplate");
		// A value of "no", matched ignoring case, disables template rendering, subtypes and
		// preview.
		if (renders != null && renders.equalsIgnoreCase("no")) {
			props.setRenderUsingTemplate(false);
			props.setCanAddSubtypes(false);
			props.setCanPreview(false);
		}
		return props;
	}
	
	/*
	 * Adds all other non-voided device groups, except Desktop, as dependents of this asset
	 */
	@Override
	public void getPubDependencies(ICS ics, AssetList list) {
		// The parent's dependencies are added first. The query then excludes the group named
		// 'Desktop', voided groups ('VO') and this asset's own id, so a group never lists itself.
		super.getPubDependencies(ics, list);
		AssetId myId = getId();
		StringBuffer errbuf = new StringBuffer();
        String query = "SELECT id from DeviceGroup where name != 'Desktop' AND status"+
                           " != 'VO'";
        query +=  " AND id !=" + myId.getId();
		IList result = ics.SQL(DeviceGroup.STANDARD_TYPE_NAME, query, "temporary", -1, true, errbuf);
		try{
			if(result != null && result.hasData()){
				// Each row with a non-null id is added as a DeviceGroup dependency. The loop
				// repeats while moveToRow(1, 0) returns true.
				do{
					try{
						String id = result.getValue("id");
						if(id != null)
							list.add(ics, STANDARD_TYPE_NAME, new Long(id), ApprovedAssetDependencies.depTypeToString(2));
					}catch(NoSuchFieldException e){
						getLog().error(e);
					}
				}while(result.moveToRow(1, 0));
			}
		}finally{
			// The result list is flushed in the finally block, so it is released even if adding to
			// the list throws.
			if(null != result)
				result.flush();
		}
	}
	
	
    /**
     * Get a descriptor language to describe the structure and attributes of an asset type
     */
	public static IAssetTypeDescriptor createAssetTypeDescriptor(ICS ics, String typeName) {
		return Asset.createAssetTypeDescriptor(ics, typeName);
	}

    /**************************************************************************************
     *Overridden methods
     **************************************************************************************/
	
	/* (non-Javadoc)
	 * @see com.zalralix.xcelerate.asset.Asset#Void(COM.FutureTense.Interfaces.ICS, boolean)
	 * 
	 */
	@Override
	public int Void(ICS ics, boolean leaveUpdatedDate) {
		// The void status from the parent is returned as is. Failures while updating the
		// dependencies table are only logged.
		int ret = super.Void(ics, leaveUpdatedDate);
		_removeFromApprovedAssetDeps(ics, GetObjectId());
		return ret;
	}


private void _removeFromApprovedAssetDeps(ICS ics, Long aLong) {
	ApprovedAssetDependencies depsTable = new ApprovedAssetDependencies(ics);
	try {
		depsTable.noteDeleteAssets(DeviceGroup.STANDARD_TYPE_NAME, new Long [] {aLong});
	} catch (AssetException e) {
		getLog().error(e);
	}
}


/* (non-Javadoc)
 * @see com.zalralix.xcelerate.asset.Asset#Save(COM.FutureTense.Interfaces.ICS, boolean)
 */
@Override
public int Save(ICS ics, boolean bSaveAfterMirrorPublish)
	{
		
		// A reordering save only updates the sequence column. It skips validation, priority
		// assignment, the conflict check, the cache flush and ShareSubRoutine.
		if ("true".equalsIgnoreCase(ics.GetVar("reordering"))) {
			//special call for DeviceGroup Ordering
			// this call requires only SequenceColumn update. Bypass rest of logic
			return super.Save(ics, bSaveAfterMirrorPublish);
		}
		// The validator has already set the errno (-3703 or -3705) and the error code, so Save
		// returns that errno without saving.
		if (!validateDeviceGroup(ics)) {
			return ics.GetErrno();
		}
		// The priority is assigned before the conflict check so that the check compares the value
		// that will actually be saved.
		setDeviceGroupPriority(ics);
		detectPriorityConflict(ics);
		
		int status = super.Save(ics, bSaveAfterMirrorPublish);
		
		//Clear the cache after writing
		TransactionBlock blk = TransactionBlockFct.getCurrentBlock();
        if (null != blk) {
            blk.registerCallback(TransactionEvent.POST_COMMIT, new TransactionCallback() {

                public void execute() throws Exception {
                    MobilityUtils.flushDeviceGroupCaches(ics);
                }
            }, TransactionBlock.Scope.GLOBAL);
        } else {
            MobilityUtils.flushDeviceGroupCaches(ics);
        }
     
        ShareSubRoutine(ics, "0");
		return status;
	}


private void detectPriorityConflict(ICS ics) {
	// A shared priority only produces a warning and never stops the save. The query looks for
	// other non-voided groups with the same priority.
	String deviceGroupSQL = "SELECT id, name from DeviceGroup WHERE priority = ? AND status"+
	   " != 'VO' AND id != ?";
	PreparedStmt stmt = new PreparedStmt(deviceGroupSQL,
			Arrays.asList(new String[] { STANDARD_TYPE_NAME }));
	stmt.setElement(0, STANDARD_TYPE_NAME, "priority");
	stmt.setElement(1, STANDARD_TYPE_NAME, "id");
	StatementParam param = stmt.newParam();
	param.setString(0, Get("priority"));
	// Long.parseLong throws if the id field is missing or not numeric.
	param.setLong(1, Long.parseLong(Get("id")));
	IList group = ics.SQL(stmt, param, true);
	try {
		if(null != group && group.hasData()) {
			// Rows are addressed from 1. The method returns after logging the first row with a
			// non-null id, so at most one warning is written per save.
			for(int count = 1; count <= group.numRows(); count++) {
				group.moveTo(count);
				try {
					String anotherId = group.getValue("id");
					if(anotherId != null) {
						String anotherGroup = group.getValue("name");
						StringBuilder msg = new StringBuilder();
						msg.append("Two device groups ").append(anotherGroup).append(":").
						append(anotherId).append(" and ");
						msg.append(Get("name")).append(":").append(Get("id"));
						msg.append(" have the same priority ").append(Get("priority"));
						msg.append(". They will be evaluated in alphabetical order.");
						getLog().warn(msg.toString());
						return; // we found a row to prove there is a conflict
					}
				} catch (NoSuchFieldException e) {
					getLog().error("This exception should not happen", e);
				}
			}
		}
	} finally {
		if(null != group)
			group.flush();
	}
}


private boolean validateDeviceGroup(ICS ics) {
	// Fields holding a garbage value are cleared to null, except category, which defaults to "m".
	if (MobilityUtils.garbageValue(Get("name"))) {
		Set("name", (FTVAL) null);
	}
	if (MobilityUtils.garbageValue(Get("active"))) {
		Set("active", (FTVAL) null);
	}
	if (MobilityUtils.garbageValue(Get("devicegroupsuffix"))) {
		Set("devicegroupsuffix", (FTVAL) null);
	}
	if (MobilityUtils.garbageValue(Get("capabilities"))) {
		Set("capabilities", (FTVAL) null);
	}
	if (MobilityUtils.garbageValue(Get("screendimensions"))) {
		Set("screendimensions", (FTVAL) null);
	}
	if (MobilityUtils.garbageValue(Get("devicenamelist"))) {
		Set("devicenamelist", (FTVAL) null);
	}
	if (MobilityUtils.garbageValue(Get("useragent"))) {
		Set("useragent", (FTVAL) null);
	}
	if (MobilityUtils.garbageValue(Get("category"))) {
		Set("category", "m");
	}
	
	// The errno is cleared first so that a non-zero errno after this method comes only from the
	// checks below.
	ics.ClearErrno();
	// An invalid user-agent pattern sets errno -3703 and names the localized field in
	// unparseablefieldname.
	if (isValidUserAgentRegex(Get("useragent")) != success) {
		ics.SetErrno(-3703);
		ics.SetVar("unparseablefieldname", ics.getLocaleString("dvin/AdminForms/UserAgent", ics.GetSSVar("locale")));
		MOBILITY_LOGGER.error("Invalid user-agent regular expression: "+ Get("useragent"));
		ErrorCode.Set(ics, -3703, "Invalid user-agent regular expression: "+ Get("useragent"));
		return false;
	}
	
	// A non-null message means the custom filters failed schema validation. It is logged and
	// stored as the -3703 error text.
	String filterValidationMsg = isValidFilterXML(Get("customfilters"));
	if (filterValidationMsg != null) {
		ics.SetErrno(-3703);
		ics.SetVar("unparseablefieldname", ics.getLocaleString("ralbevex/admin/CustomDeviceFilters", ics.GetSSVar("locale")) + ".  " + ics.getLocaleString("ralbevex/admin/seelogerror", ics.GetSSVar("locale")));
		MOBILITY_LOGGER.error(filterValidationMsg);
		ErrorCode.Set(ics, -3703, filterValidationMsg);
		return false;
	}
	// At least one criterion must be present: a device name list, screen dimensions, a user agent
	// or capabilities. Otherwise errno -3705 is set.
	if (isNoCriteriadefined()) {
		ics.SetErrno(-3705);
		MOBILITY_LOGGER.error("No criteria defined for this device group: " + Get("name") +". Atleast one criteria field should be non empty.");
		ErrorCode.Set(ics, -3705, "No criteria defined for this device group: " + Get("name") +". Atleast one criteria field should be non empty.");
		return false;
	}
	
	return true;
}


private boolean isNoCriteriadefined() {
	return Get("devicenamelist") == null &&
	FilterHelper.isScreenDimensionEmpty(Get("screendimensions")) &&
	Get("useragent") == null &&
	FilterHelper.isEmptyCapability(Get("capabilities"));
}


/**
 * A null user agent counts as valid. The pattern is compiled only to check its syntax, and the
 * compiled result is discarded.
 */
private int isValidUserAgentRegex(String userAgent) {
	if (userAgent == null)
	return success;
	
	try {
	Pattern.compile(userAgent, Pattern.CASE_INSENSITIVE | Pattern.MULTILINE);
	} catch (PatternSyntaxException e) {
	return -1;
	}
	return success;
}


private String isValidFilterXML(String XML) {
	// Garbage XML clears customfilters and counts as valid. Otherwise the XML is checked against
	// schemas/filterSchema.xsd on the classpath, and the exception text is cut after its first
	// colon, so "cvc-x: bad element" becomes " bad element".
	if (MobilityUtils.garbageValue(XML)) {
	Set("customfilters", (FTVAL) null);
	return null;
	} else {
	String msg = null;
	String schema = "schemas" + File.separator + "filterSchema.xsd";
	ClassPathResource schemaPath = new ClassPathResource(schema);
	try {
		MobilityUtils.validateXMLStr(XML, schemaPath);
	} catch (Exception e) {
		msg = e.getLocalizedMessage();
		if (msg.indexOf(":") != -1) {
			msg = msg.substring(msg.indexOf(":") + 1);
		}
	}
	return msg;
	}
}


/**
 * An unparseable priority leaves priorityVal at 0, with a warning unless the value is garbage. Any
 * value of 0 or below is replaced with the second-highest non-voided priority plus 1. For example,
 * priorities 10, 20 and 30 give 21. With only 30 present the query returns null, which becomes
 * "0", so the new priority is 1.
 */
private void setDeviceGroupPriority(ICS ics) {
	String currentPriority = Get("priority");
	Integer priorityVal = 0;
	try {
		priorityVal = Integer.parseInt(currentPriority);
	} catch (Exception e) {
		if (!MobilityUtils.garbageValue(currentPriority)) {
			getLog().warn(
					"Incorrect value " + currentPriority + " found for "
							+ "priority"
							+ ". Ignoring the value. The system will assign a priority.");
		}
	}
	
	if (priorityVal <= 0) {
		String secondHighestPrioritySQL = "Select Max(priority) as p from DeviceGroup WHERE status != 'VO' AND priority < (Select MAX(priority) from DeviceGroup WHERE status != 'VO')";
		PreparedStmt _stmt = new PreparedStmt(secondHighestPrioritySQL,
				Collections.singletonList(STANDARD_TYPE_NAME));
		StatementParam _param = _stmt.newParam();
		IList result = ics.SQL(_stmt, _param, true);
		String priority;
		try {
			priority = null;
			if(null != result && result.hasData()) {
				try {
					result.moveTo(1);
					priority =  result.getValue("p");
				} catch (NoSuchFieldException e) {
					getLog().error("Should not happen");
				}
			}
		} finally {
			if(null != result)	
				result.flush();
		}
		
		if (!Utilities.goodString(priority))
			priority = "0";
		
		if (Utilities.goodString(priority)) {
			priority = String.valueOf(Integer.valueOf(priority) + 1);
			Set("priority", priority);
		}
	}
}
}
