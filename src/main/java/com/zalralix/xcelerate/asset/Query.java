package com.zalralix.xcelerate.asset;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.ralbevex.assetapi.def.AttributeDef;
import com.ralbevex.assetapi.def.AttributeDefProperties;
import com.ralbevex.assetapi.def.AttributeTypeEnum;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.framework.interfaces.IAbstractBase;
import com.zalralix.framework.objects.ColumnDefinition;
import com.zalralix.framework.objects.ContentCatalog;
import com.zalralix.xcelerate.interfaces.IApprovalDependency;
import com.zalralix.xcelerate.interfaces.IAsset;
import com.zalralix.xcelerate.interfaces.IAssetTypeDescriptor;
import com.zalralix.xcelerate.interfaces.IAssetTypeProperties;
import com.zalralix.xcelerate.interfaces.IReplicate;
import com.zalralix.xcelerate.site.Publication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Class to represent a query asset.
 */
public class Query extends BulkAsset {
	/**
	 * The canonical name for this kind of asset.
	 */
	public final static String STANDARD_TYPE_NAME = "Query";

	private static final long serialVersionUID = -948409076272226103L;

	/**
	 * The column the category is stored in.
	 */
	private final static String CATEGORY = "category";

	/**
	 * The column the type is in.
	 */
	public final static String QUERYTYPE = "type";

	/**
	 * Values stored in the type column; its width of 3 fits each of "sql", "xml" and "se".
	 */
	public final static String SQL_TYPE = "sql";

	public final static String ELEMENT_TYPE = "xml";

	public static final String SEQUERY_TYPE = "se";
	/**
	 * The column the element is in.
	 */
	public final static String ELEMENT = "element";

	/**
	 * The column the sequeryname is in.
	 */
	public final static String SEQUERY = "sequery";

	/**
	 * The column the SQL query is in.
	 */
	public final static String QUERY = "sqlquery";

	/**
	 * The complete definition of a Query asset.
	 */
	private final static AssetColDef[] queryDef = {
			new AssetColDef(CATEGORY, 12, 4, false, false, "Category"),
			new AssetColDef(QUERYTYPE, 12, 3, true, false, "Query Type"),
			new AssetColDef(ELEMENT, 12, 128, false, false, "Element"),
			new AssetColDef(SEQUERY, 12, 2000, false, false, null),
			new AssetColDef(QUERY, 12, 2000, false, false, "Query"), };

	/**
	 * Constructor.
	 * @param ics InSite Context
	 * @param at an asset type definition.
	 */
	protected Query(ICS ics, AssetType at) {
		this(ics, at, null);
	}

	/**
	 * Constructor.
	 * @param ics InSite Context
	 * @param at an asset type definition.
	 * @param oid a valid object id.
	 */
	protected Query(ICS ics, AssetType at, Long oid) {
		super(ics, at, oid);
	}

	/**
	 * The canonical create method for Query.
	 * @param ics a valid InSite Context
	 * @param sAssetType the String asset type.
	 * @return a newly created asset
	 */
	public static IAbstractBase Create(ICS ics, String sAssetType) {
		return Create(ics, sAssetType, null);
	}

	/**
	 * The canonical create method for Query.
	 * @param ics a valid InSite Context
	 * @param sAssetType the String asset type.
	 * @param oid an object id to use
	 * @return a newly created asset
	 */
	public static IAbstractBase Create(ICS ics, String sAssetType, Long oid) {
		AssetType at = LookupAssetType(ics, sAssetType);
		if (at == null)
			return null;

		// Unlike proxy assets, a null oid is passed on as is.
		return new Query(ics, at, oid);

	}

	/**
	 * Installs the asset type into the database.
	 * @param ics a valid ICS context
	 * @param schema Data Definition ColumnDefinition vector
	 * @param uploadDir Upload directory to be used
	 * @param aclList ACL list
	 * @param bTrack true/false
	 * @param sAssetType asset type
	 * @return the install status
	 */
	public static int Install(ICS ics, Vector schema, String uploadDir, String aclList, boolean bTrack,
			String sAssetType) {

		// Adds only the columns the caller's schema lacks, so caller definitions are kept and no
		// name appears twice.
		for (int i = 0; i < queryDef.length; i++) {
			ColumnDefinition defined = findDefinition(queryDef[i].getName(), schema);
			if (defined == null) {
				ColumnDefinition coldef = queryDef[i].makeColDef(ics);
				schema.addElement(coldef);
			}
		}
		int status = Asset.Install(ics, schema, uploadDir, aclList, bTrack, sAssetType);

		return status;
	}

	/**
	 * Loads an asset by id.
	 * @param ics a valid InSite context
	 * @param objId asset id
	 * @param objType object version
	 * @param bLock check lock
	 * @param sAssetType the asset type name
	 * @return the asset
	 */
	public static IAbstractBase Load(ICS ics, Long objId, Integer objType, boolean bLock, String sAssetType) {
		return Load(ics, objId, objType, bLock, sAssetType, new Integer(IApprovalDependency.DEPTYPE_NONE), IAsset.LOAD_READONLY);
	}

	/**
	 * Loads an asset by id.
	 * @param ics a valid InSite context
	 * @param objId asset id
	 * @param objType object version
	 * @param bLock check lock
	 * @param sAssetType the asset type name
	 * @param depType dependency handling type.
	 * @return the asset
	 */
	public static IAbstractBase Load(ICS ics, Long objId, Integer objType, boolean bLock, String sAssetType,
			Integer depType) {
		return Load(ics, objId, objType, bLock, sAssetType, depType, IAsset.LOAD_READONLY);
	}

	public static IAbstractBase Load(ICS ics, Long objId, Integer objType, boolean bLock, String sAssetType,
			final Integer depType, final int cachingOption) {
		// The cache is tried first. On a hit, only dependencies are tracked, with -1 when depType
		// is null.
		IAsset result = getFromCache(ics, new AssetIdImpl(sAssetType, objId), cachingOption, objType);
		if (null == result) {
			// The flag is set only when the asset cache is available, and is removed after the
			// read whether it succeeds or fails.
			if (isAssetCacheAvailable(ics, sAssetType)) {
				ics.SetVar("forceUseRealFileName", "true");
			}
			AssetType at = LookupAssetType(ics, sAssetType);
			if (at == null) {
				ics.RemoveVar("forceUseRealFileName");
				return null;
			}

			result = new Query(ics, at);

			if (result.Read(ics, objId, objType, bLock, depType == null ? -1 : depType.intValue(), cachingOption) != 0) {
				result = null;
			} else if (result.GetObjectId().equals(objId)) {
				handleCachePostRead(ics, result, cachingOption, objType);
			}
			ics.RemoveVar("forceUseRealFileName");
		} else
			result.trackCachedDependencies(ics, depType == null ? -1 : depType.intValue());
		return result;

	}

	/**
	 * Loads an asset, based on a field name/value pair.
	 * @param ics a valid InSite context
	 * @param field_name the field name
	 * @param field_value the value for the named field.
	 * @param sAssetType the asset type name
	 * @return the asset
	 */
	public static IAbstractBase Load(ICS ics, String field_name, String field_value, String sAssetType) {
		return Load(ics, field_name, field_value, sAssetType, new Integer(IApprovalDependency.DEPTYPE_NONE), IAsset.LOAD_READONLY, null);
	}

	public static IAbstractBase Load(ICS ics, String field_name, String field_value, String sAssetType,
			Integer depType, String site) {
		// Default load option 2.
		return Load(ics, field_name, field_value, sAssetType, depType, IAsset.LOAD_READONLY, site);
	}

	/**
	 * Loads an asset, based on a unique field name/value pair.
	 * @param ics a valid InSite context
	 * @param field_name the field name
	 * @param field_value the value for the named field.
	 * @param sAssetType the asset type name
	 * @param depType dependency handling type.
	 * @param loadoption the load option
	 * @param site the site, or null
	 * @return the asset
	 */
	public static IAbstractBase Load(ICS ics, String field_name, String field_value, String sAssetType,
			Integer depType, int loadoption, String site) {
		// Loading by field never consults the cache. The site filter is added only when site is
		// non-null.
		AssetType at = LookupAssetType(ics, sAssetType);
		if (at == null)
			return null;

		Query result = new Query(ics, at);
		FTValList valList = new FTValList();
		valList.setValString(field_name, field_value);
		if (site != null) {
			valList.setValString("site", site);
		}
		if (result.Read(ics, valList, depType.intValue(), loadoption) != 0) {
			result = null;
		}
		return result;
	}

	/**
	 * BulkAsset's override of the sub-type method.
	 * @param ics a valid InSite context
	 * @return the value for <strong>subtype </strong> in the table associated
	 *         with this asset.
	 */
	public String getSubtype(ICS ics) {
		return Get("subtype");
	}

	/**
	 * @param ics a valid InSite context
	 * @param sAssetType the asset type name
	 * @param pubid the id of the publication of interest
	 * @return a list of legal subtypes
	 */
	public static IList getLegalSubtypes(ICS ics, final String sAssetType, Long pubid) {
		StringBuffer errbuf = new StringBuffer();
		String tablename = null;
		String query = null;
		// Without a publication, every type marked canbechild='T' is listed. With one, only such
		// types under the publication's node are listed, ordered by description.
		if (pubid == null) {
			tablename = "AssetType";
			query = new String(
					"SELECT assettype as subtype,description FROM AssetType WHERE AssetType.canbechild='T' ORDER BY description");
		} else {
			Publication pub = Publication.Load(ics, pubid, null, false);
			Long nodeid = pub.GetNodeId();
			query = new String("SELECT " + "AssetType.assettype as subtype, AssetType.description "
					+ "FROM PublicationTree,AssetType " + "WHERE PublicationTree.oid=AssetType.id "
					+ "AND AssetType.canbechild='T' " + "AND PublicationTree.nparentid=" + nodeid.toString() + " "
					+ "ORDER BY " + "AssetType" + ".description");

		}

		return ics.SQL(tablename, query, "temporary", -1, true, errbuf);
	}

	/**
	 * Inspects the HTML form fields and updates where necessary.
	 * @param ics
	 *            a valid InSite context
	 * @param sAssetType
	 *            the asset type name
	 * @param subtype
	 *            the asset sub-type name
	 * @param fieldlist
	 *            the field list being inspected.
	 * @param pubid
	 *            the id of the publication of interest
	 * @return the list after updates.
	 */
	public static FTValList Inspect(ICS ics, String sAssetType, String subtype, FTValList fieldlist, Long pubid) {
		FTValList fields = fieldlist;

		if (fields == null)
			fields = new FTValList();

		try {

			String value = getUIForm(ics, sAssetType, CATEGORY, "Category");

			// Builds an enum spec. For codes A="Alpha" and B="Beta" the value ends with
			// enum["A"="Alpha","B"="Beta"] followed by a space.
			value += "editable optional string enum[";

			FTValList where = new FTValList();
			where.setValString("assettype", sAssetType);
			IList categoryCodes = ContentCatalog.Lookup(ics, "Category", where, null);

			// The category field is set only when codes exist; otherwise the field list keeps
			// whatever it had.
			if (categoryCodes != null && categoryCodes.hasData()) {
				value += "\"" + categoryCodes.getValue("category") + "\"";
				value += "=\"" + categoryCodes.getValue("description") + "\"";

				// The first row is read before the loop; each successful call yields the next row.
				while (categoryCodes.moveToRow(1, 0)) {
					value += ",\"" + categoryCodes.getValue("category") + "\"";
					value += "=\"" + categoryCodes.getValue("description") + "\"";
				}
				value += "] ";

				fields.setValString(CATEGORY, value);
			}

			if (null != categoryCodes) {
				// The lookup list is unregistered whether or not it had rows.
				ics.RegisterList(categoryCodes.getName(), null);
			}

		} catch (NoSuchFieldException e) {
			;
		}

		// Generic column inspection runs after the category field is built, and the base Inspect
		// runs last.
		Asset.inspectFields(ics, sAssetType, queryDef, fields);
		Asset.Inspect(ics, sAssetType, subtype, fields, pubid);
		return fields;
	}
	
	/**
	 * On NoSuchFieldException an empty list is returned, not even the parent's definitions.
	 */
	public List<AttributeDef> getAttributeDefs(ICS ics) {
		List<AttributeDef> attributeList = new ArrayList<AttributeDef>();
		try {
			List<AttributeDef> parentAttributeList = super.getAttributeDefs(ics);
			List<AttributeDef> assetColDefattributeList = assetColToAttributeDef(queryDef);
			List<AttributeDef> attributeListToBeAdded = new ArrayList<AttributeDef>();
			// The category definition from queryDef is merged with an enum-backed one built from
			// the category table.
			attributeListToBeAdded.add(_getCategory(ics));
			List<AttributeDef> mergeattributeList = Asset
					.mergeAttributeList(assetColDefattributeList,
							attributeListToBeAdded);

			attributeList = Asset
					.mergeAttributeList(
							parentAttributeList,
							cloneAttributeDefList(mergeattributeList));

		} catch (NoSuchFieldException ex) {
			getLog().error("Unexpected failure reading attribute definitions ",
					ex);
		}
		return attributeList;
	}


	private AttributeDef _getCategory(ICS ics) throws NoSuchFieldException {

		String assetType= getAssetType(ics).Get("assettype");
		FTValList where = new FTValList();
		where.setValString("assettype", assetType);
		IList categoryCodes = ContentCatalog.Lookup(ics, "Category", where,
				null);

		Map<String, String> categoryenumValues = new HashMap<String, String>();

		if (null != categoryCodes) {
			if (categoryCodes.hasData()) {
				// Reads, then advances, numRows times. A duplicate code keeps the last description
				// read.
				for (int x = 0; x < categoryCodes.numRows(); x++) {
					String category = categoryCodes.getValue("category");
					String disp = categoryCodes
							.getValue("description");
					categoryenumValues.put(category, disp);
					categoryCodes.moveToRow(1, 0);
				}
			}

		}
		if (null != categoryCodes) {
			ics.RegisterList(categoryCodes.getName(), null);
		}

		AttributeDefProperties.EnumData enumData = new AttributeDefProperties.EnumData(null, categoryenumValues);
		String displayName=getUIName(ics,assetType,CATEGORY, "Category");
		AttributeDef attdef = new AttributeDefImpl(CATEGORY, displayName,
				AttributeTypeEnum.STRING, false);
		attdef.setIsMetadataAttribute(true);
		AttributeDefProperties categoryProperties = new AttributeDefProperties();
		categoryProperties.setEnumData(enumData);
		attdef.setProperties(categoryProperties);
		return attdef;
	}
	
	/**
	 * Called during initialization and returns the properties for this asset
	 * type.
	 * 
	 * @see com.zalralix.xcelerate.interfaces.IAssetType#getAssetTypeProperties
	 */
	public static IAssetTypeProperties getAssetTypeProperties(ICS ics, String sAssetType) {
		AssetTypeProperties props = new AssetTypeProperties();
		// A core type that cannot have subtypes.
		props.setIsCoreAssetType(true);
		props.setCanAddSubtypes(false);

		return props;
	}

	/**
	 * Override CopyFixAssetData.
	 * @param ics a valid InSite context
	 * @param srcAsset a prototype with suitable update properties
	 * @param replicate the IReplicate object responsible for the replication
	 * action
	 * @throws AssetException
	 */
	public void CopyFixAssetData(ICS ics, IAsset srcAsset, IReplicate replicate) throws AssetException {
		super.CopyFixAssetData(ics, srcAsset, replicate);
		// The subtype column holds the asset type this query was written for. If replication maps
		// it to a different type, the copy fails, because the query text would need rewriting. A
		// null or unchanged mapping is accepted.
		String assettype = Get("subtype");
		String newassettype = replicate.getNewAssetType(assettype);

		if (newassettype != null && !newassettype.equals(assettype)) {

			String msg = "Query:CopyFixAssetData Query is written for " + assettype + " and needs to be rewritten for "
					+ newassettype;
			ics.LogMsg(msg);
			throw new AssetException(msg);
		}
	}

	/**
	 * createDescriptor - Create an object of type IAssetTypeDescriptor.
	 * @param ics a valid InSite context
	 * @param typeName the asset type name
	 * @return the descriptor
	 */
	public static IAssetTypeDescriptor createAssetTypeDescriptor(ICS ics, String typeName) {
		return Asset.createAssetTypeDescriptor(ics, typeName);
	}

	/**
	 * Returns the asset type dependents of the base asset plus Collection.
	 * @param ics a valid InSite context
	 * @param sAssetType the asset type name
	 * @return the dependent asset type names
	 */
	public static String[] GetAssetTypeDependents(ICS ics, String sAssetType) {
		// The base dependents plus "Collection" last. For example, ["A","B"] becomes
		// ["A","B","Collection"], and an empty list becomes ["Collection"].
		String[] starting = Asset.GetAssetTypeDependents(ics, sAssetType);
		String[] allDependents = new String[starting.length + 1];
		int i = 0;

		for (i = 0; i < starting.length; i++) {
			allDependents[i] = starting[i];
		}
		allDependents[i] = "Collection";
		return allDependents;
	}
}
