/*
 * Defines an asset type whose assets carry an extra externalid column of up to 512 characters, and
 * puts voided assets back into edited status when they are reached by id. Install adds that column
 * to the schema before delegating to Asset.Install, and getAttributeDefs exposes it as an
 * attribute. Loading by id reads the asset and then calls _unVoid. getID finds an id by external
 * id and un-voids it through unVoid. cleanUp voids every non-voided asset of a type that nothing
 * references, and CleanerThread runs cleanUp for each type whose LOGIC names this class.
 */
package com.zalralix.xcelerate.asset;

import COM.FutureTense.CS.Factory;
import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.ralbevex.assetapi.common.AssetAccessException;
import com.ralbevex.assetapi.def.AttributeDef;
import com.ralbevex.assetapi.util.AssetUtil;
import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.zalralix.assetmaker.asset.AMAsset;
import com.zalralix.framework.interfaces.IAbstractBase;
import com.zalralix.xcelerate.interfaces.IApprovalDependency;
import com.zalralix.xcelerate.interfaces.IAsset;
import com.zalralix.xcelerate.interfaces.IAssetTypeDescriptor;
import com.zalralix.xcelerate.interfaces.IAssetTypeProperties;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

// Proxy assets: voided proxy assets are un-voided again when they are loaded.

public class ProxyAssetType extends AMAsset implements com.zalralix.xcelerate.interfaces.IAsset {

	/**
	 * Same text as the column name used by externalidDef and in the query in getID.
	 */
	public static final String EID = "externalid";

	private static final long serialVersionUID = 36443423L;

	public static String assetTypeString = "$AssetType";
	public static String descriptionString = "$Description";
	/**
	 * Template in which the $AssetType and $Description markers hold the values of assetTypeString
	 * and descriptionString; its PROPERTIES element is empty.
	 */
	public static String defaultDescriptor = "<ASSET NAME=\"" + assetTypeString + "\" DESCRIPTION=\""
			+ descriptionString + "\" MARKERTEXT=\"*\" PROCESSOR=\"4.0\" DEFDIR=\"/\">\n" + "    <PROPERTIES>\n"
			+ "    </PROPERTIES>\n" + "</ASSET>";

	protected ProxyAssetType(ICS ics, AssetType at) {
		this(ics, at, null);
	}

	/**
	 * oid may be null; it is passed unchanged to the AMAsset constructor.
	 */
	protected ProxyAssetType(ICS ics, AssetType at, Long oid) {
		super(ics, at, oid);
	}

	public static int Install(ICS ics, Vector schema, String szBaseUploadDir, String acllist, boolean bOverwrite,
			String szType) {
		int i = 0;
		// Appends to the caller's vector before installing, so the table is created with the
		// externalid column and the caller's schema also gains that element.
		schema.addElement(externalidDef.makeColDef(ics));
		i = Asset.Install(ics, schema, szBaseUploadDir, acllist, bOverwrite, szType, false);
		return i;

	};

	/**
	 * Shared by Install and getAttributeDefs so the stored column and the exposed attribute share
	 * one name, size and description.
	 */
	private static final AssetColDef externalidDef = new AssetColDef("externalid", // name
			12, // data type
			512, // maximum size
			false,
			false,
			"external id"); // Description

	public List<AttributeDef> getAttributeDefs(ICS ics) {
		List<AttributeDef> ret = super.getAttributeDefs(ics);
		// Converts the single column definition and appends it to the list returned by the
		// superclass.
		ret.addAll(Asset.assetColToAttributeDef(Arrays.asList(new AssetColDef[] { externalidDef }).toArray(
				new AssetColDef[0])));
		return ret;
	}
	

	/**
	 * Create method. Create an object of type IProxyAssetType.
	 * 
	 * @param sAssetType The Proxy AssetType of this object.
	 * 
	 * @see com.zalralix.framework.interfaces.IAbstractBase
	 */
	public static IAbstractBase Create(ICS ics, String sAssetType) {
		return Create(ics, sAssetType, null);
	}

	public static IAbstractBase Create(ICS ics, String sAssetType, Long oid) {
		AssetType at = LookupAssetType(ics, sAssetType);
		if (at == null)
			return null;

		if (oid == null) {
			// genID returns text that is parsed as a long; text that is not numeric throws
			// NumberFormatException.
			String miniid = ics.genID(false);
			oid = new Long(miniid).longValue();
		}

		return new ProxyAssetType(ics, at, oid);

	}

	public static IAbstractBase Load(ICS ics, Long objId, Integer objType, boolean bLock, String sAssetType) {
		// Defaults to no approval dependency and a read-only load.
		return Load(ics, objId, objType, bLock, sAssetType, new Integer(IApprovalDependency.DEPTYPE_NONE), IAsset.LOAD_READONLY);
	}

	public static IAbstractBase Load(ICS ics, String field_name, String field_value, String sAssetType) {
		return Load(ics, field_name, field_value, sAssetType, new Integer(IApprovalDependency.DEPTYPE_NONE), IAsset.LOAD_READONLY, null);
	}
	
	// Looks up the id of the asset with the given external id and un-voids it if needed.
	public static String getID(ICS ics, String assettype, String externalID) {

			// The asset type name is used as the table name; only the external id is bound as a
			// parameter.
			String externalIDSQL =
				"SELECT id from "+assettype+" where externalid = ?";

			PreparedStmt stmt = new PreparedStmt(externalIDSQL, Arrays
					.asList(new String[] { assettype }));

			stmt.setElement(0, assettype, "externalid");
			StatementParam param = stmt.newParam();
			param.setString(0, externalID);

			IList ret = ics.SQL(stmt, param, true);
			if (null != ret && ret.hasData()) {
				// Rows are 1-based; if several rows share the external id, only the first is used.
				ret.moveTo(1);
				try {
					String id = ret.getValue("id");
					// Looking up an id therefore un-voids the asset as a side effect. The boolean
					// from unVoid is not checked, so the id is returned even when an error was
					// recorded.
					unVoid(ics,assettype, Long.parseLong(id));
					return id;
				} catch (NoSuchFieldException e) {
					getLog().error(e);
				} catch (AssetAccessException e) {
					getLog().error(e);
				}
			}

		return null;
	};

	public static IAbstractBase Load(ICS ics, Long objectId, Integer objectType, boolean bLock, String sAssetType,
			Integer depType, int loadoption) {
		AssetType at = LookupAssetType(ics, sAssetType);
		if (at == null)
			return null;

		ProxyAssetType result;

		result = new ProxyAssetType(ics, at);

		// A non-zero result from Read means failure, and null is returned.
		if (result.Read(ics, objectId, objectType, bLock, depType.intValue(), loadoption) != 0) {
			result = null;
		} else if (result.GetObjectId().equals(objectId)) {
			result._unVoid(ics);
		}
		return result;

	}

	public static IAbstractBase Load(ICS ics, String field_name, String field_value, String sAssetType,
			Integer depType, int loadoption, String site) {

		AssetType at = LookupAssetType(ics, sAssetType);
		if (at == null)
			return null;

		ProxyAssetType result = new ProxyAssetType(ics, at);
		FTValList valList = new FTValList();
		if (site != null) {
			// The site is added to the lookup values only when one is given.
			valList.setValString("site", site);
		}
		valList.setValString(field_name, field_value);
		if (result.Read(ics, valList, depType.intValue(), loadoption) != 0) {
			result = null;
		}
		return result;
	}
	
	public static void getPubDepsAll(ICS ics, String assetType, String ids, char delim, AssetList list,
			String listname)
	{	
		Asset.getPubDepsAll(ics, assetType, ids, delim, list, listname);
	}
	
	public static void getPubDepsAll(ICS ics, String assetType, IAsset[] assets, AssetList list,
			String listname)
	{
		IAsset asset = null;
		// Each asset adds its own publish dependencies to the shared list.
		for (int i=0; i<assets.length; i++)
		{
			asset = assets[i];
			asset.getPubDependencies(ics, list);
		}
	}
	
	public static IAssetTypeProperties getAssetTypeProperties(ICS ics, String sAssetType) {
		AssetTypeProperties props = new AssetTypeProperties();
		props.setIsAssetMakerAsset(true);
		props.setCanAddSubtypes(true);
		props.setIsCoreAssetType(false);
		props.setIsFlexAsset(false);
		props.setNameMustBeUnique(true);
		props.setIsProxyAssetType(true);

		// If the asset tags of this type are already in the ICS variables, the descriptor is not
		// parsed again.
		String name = ics.GetVar("assetmaker/assettags/assettype");
		
		if (name == null || !name.equals(sAssetType)) {
			String descriptor = LoadDescriptorFile(ics, sAssetType);
			if (descriptor == null) {
				// With no descriptor, the properties set so far are returned, and canAddSubtypes
				// is still true.
				return props;
			}
			// Cleared first so a value left by another type is not read when this descriptor does
			// not set it.
			ics.RemoveVar("assetmaker/assettags/renderusingtemplate");
			GenAssetTags(ics, descriptor);
		}
		// True unless the variable is "no" in any case; a missing variable gives true.
		props.setRenderUsingTemplate(!"no".equalsIgnoreCase(ics.GetVar("assetmaker/assettags/renderusingtemplate")));
		// On this path, replaces the true value set above.
		props.setCanAddSubtypes(false);
		props.setCanPreview(true);
		return props;
	}
	
	public void getPubDependencies(ICS ics, AssetList list)
	{
		super.getPubDependencies(ics, list);
		return;
	}

	/**
	 * createAssetTypeDescriptor - Create an object of type IAssetTypeDescriptor.
	 * 
	 * @see com.zalralix.xcelerate.interfaces.IAssetTypeDescriptor
	 */
	public static IAssetTypeDescriptor createAssetTypeDescriptor(ICS ics, String szAssetType) {
		return Asset.createAssetTypeDescriptor(ics, szAssetType);
	}

	public int Save(ICS ics, boolean bSaveAfterMirrorPublish) {
		return super.Save(ics, bSaveAfterMirrorPublish);
	}

	// Voids the assets of the given type that are not referenced by other assets.
	public static boolean cleanUp(ICS ics, String assettype) {
		
		// With no context, a new one is created; if that fails, false is returned.
		if (ics == null) {
			try {
				ics = Factory.newCS();
			} catch (Exception e) {
				return false;
			}
		}
		// Selects every asset of the type that is not already voided.
		String sql = "SELECT id from "+assettype+" WHERE status != 'VO'";
		
		PreparedStmt stmt = new PreparedStmt(sql, Arrays
				.asList(new String[] { assettype }));
		StatementParam param = stmt.newParam();
		IList ids = ics.SQL(stmt, param, true);
		if (null != ids && ids.hasData()) {
			for (int i = 1; i <= ids.numRows(); i++) {
				ids.moveTo(i);
				try {
				String id = ids.getValue("id");
					// The asset type is loaded again for each row.
					ProxyAssetType proxyAssetType = new ProxyAssetType(ics,AssetType.Load(ics, assettype));
					proxyAssetType.Read(ics, Long.valueOf(Long.parseLong(id)), Integer.valueOf(-1),
							false, 1);
				
				// Voids the asset only when no other asset refers to it. A row whose id cannot be
				// read is skipped, and the method still returns true.
				if (!proxyAssetType.ReferencedBy(ics, "tempList", "")) {
					proxyAssetType.Void(ics);
				}
				} catch (NoSuchFieldException e) {
					;
				}
				
				
			}
		}
		return true;
	}

	/**
	 * Built from this class's name, so it matches asset types whose LOGIC column names this class.
	 */
	private String assetTypesSQL = "SELECT assettype FROM AssetType where LOGIC='"
			+ ProxyAssetType.class.getName() + "'";

	class CleanerThread implements Runnable {

		/**
		 * Opens its own context, lists the matching asset types and cleans each one. Any exception
		 * ends the run without being reported.
		 */
		public void run() {

			ICS ics = null;
			try {
				ics = Factory.newCS();
				PreparedStmt stmt = new PreparedStmt(assetTypesSQL, Arrays.asList(new String[] { "AssetType" }));
				StatementParam param = stmt.newParam();
				IList types = ics.SQL(stmt, param, true);
				if (null != types && types.hasData()) {
					for (int i = 1; i <= types.numRows(); i++) {
						types.moveTo(i);
						String assettype = types.getValue("assettype");
						
						ProxyAssetType.cleanUp(ics,assettype);
					}
				}
			} catch (Exception e) {
				
			}
			
			
		}
		
		
		
	}
	
	
	// Puts a voided asset back into edited status and saves it.
	protected void _unVoid(ICS ics) {
		// Only voided assets change. For any other status, nothing is set or saved.
		if ("VO".equals(Get("status"))) {
			Set("status", "ED");

			setPubidIfNone(ics);
			// Site "0" is added only when pendingPubList is empty.
			if (pendingPubList.size() == 0) 
				AddSite(ics, "0"); 

			// Saving persists the new ED status.
			Save(ics);
		}
	}

	// Un-voids the proxy asset with the given id; returns whether an error was recorded.
	public static boolean unVoid(ICS ics,String assettype, Long objId) throws AssetAccessException {
		
		// For types that are not proxy types, returns false without loading anything.
		if (AssetUtil.isProxyAssetType(ics, assettype)) {
		ProxyAssetType asset = (ProxyAssetType)ProxyAssetType.Load(ics,objId,Integer.valueOf(-1),false,assettype,Integer.valueOf(IApprovalDependency.DEPTYPE_EXISTS),IAsset.LOAD_EDITABLE);
			// Load already calls _unVoid when the id read matches, so this branch runs only if
			// that did not happen.
			if ("VO".equals(asset.Get("status"))) {
				asset._unVoid(ics);
			}
		// True means the context holds a non-zero error number, so true signals an error, not
		// success.
		return ics.GetErrno() != 0;
		}
		return false;
	}

}
