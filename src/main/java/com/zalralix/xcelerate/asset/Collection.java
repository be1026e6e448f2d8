package com.zalralix.xcelerate.asset;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.ralbevex.assetapi.def.AssetAssociationDef;
import com.ralbevex.assetapi.def.AttributeDef;
import com.ralbevex.assetapi.def.AttributeDefProperties;
import com.ralbevex.assetapi.def.AttributeTypeEnum;
import com.ralbevex.assetapi.def.DependencyTypeEnum;
import com.zalralix.basic.common.SingleStringList;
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

import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * The "Collection" asset groups other assets as ranked members of an unnamed
 * association. Besides the columns of its parent it defines a category and a
 * keyword column.
 */

public class Collection extends BulkAsset
{

	private static final long serialVersionUID = -9213771013927718964L;
	private static final String CATEGORY = "category";
	private static final String KEYWORD = "keyword";
	/**
	 * Column definitions for the two columns this type adds on top of its parent. Install, Inspect
	 * and getAttributeDefs all read this array, so a column added here reaches the schema, the GUI
	 * fields and the attribute definitions together.
	 */
	private static final AssetColDef[] collectionDef = 
	{
		new AssetColDef(CATEGORY, Types.VARCHAR, 4, false, false, "Category"),
		new AssetColDef(KEYWORD, Types.VARCHAR, 128, false, false, "Keywords") 
	};

	protected Collection(ICS ics, AssetType type)
	{
		this(ics, type, null);
	}

	protected Collection(ICS ics, AssetType type, Long id)
	{
		super(ics, type, id);
	}

    /**
     * Uses the more complex Create, below
     * 
     * @see #Create( COM.FutureTense.Interfaces.ICS,String,Long  )
     */

	public static IAbstractBase Create(ICS ics, String pType)
	{
		return Create(ics, pType, null);
	}

    /**
     * This is a factory method that is used to create empty Collection objects
     * for filling in. If assetId is specified, it is passed on as the id of
     * the created asset.
     * 
     * @param ics
     *            - defines the context of the request
     * 
     * @param pType
     *            - the name of the asset type
     * 
     * @param assetId
     *            - A "hard" asset id to be used.
     * 
     * @return an IAbstractBase reference to the new Collection object, or null
     *         if the asset type could not be found.
     * 
     * @see #Install( COM.FutureTense.Interfaces.ICS,java.util.Vector,java.lang.String,java.lang.String,boolean,java.lang.String )
     * @see #Load( COM.FutureTense.Interfaces.ICS,java.lang.Long,java.lang.Integer,boolean,java.lang.String )
     */
	
	public static IAbstractBase Create(ICS ics, String pType, Long assetId)
	{
		AssetType at = LookupAssetType(ics, pType);
		if (at == null)
		{
			return null;
		}
	
		return new Collection(ics, at, assetId);
	}

	/**
	 * Adds the category and keyword column definitions to the schema if they
	 * are not already present, then installs the asset type through
	 * Asset.Install.
	 * 
	 *   @param ics - the interface that gives us access to members of Content Server
	 *   
	 *   @param schema - a vector of ColumnDefinition objects, each describing a single
	 *   column of a table in the database
	 *   
	 *   @param uploadDir - passed on to Asset.Install
	 *   
	 *   @param aclList - passed on to Asset.Install
	 *   
	 *   @param bTrack - passed on to Asset.Install
	 *   
	 *   @param sAssetType - The name of the asset type that is being installed.
	 *   
	 *   @return the status returned by Asset.Install
	 *   
	 *   @see Asset#Install(ICS,Vector, String, String, boolean, String)
	 */
	
	public static int Install(ICS ics, Vector schema, String uploadDir,
			String aclList, boolean bTrack, String sAssetType)
	{
		// Only columns the schema does not already define are appended, so an existing category or
		// keyword definition is kept as is. The caller's Vector is changed in place before it is
		// passed to Asset.Install.
		for ( int i = 0; i < collectionDef.length; i++ )
		{
			ColumnDefinition defined = findDefinition( collectionDef[i].getName(), schema );

			if ( defined == null )
			{
				ColumnDefinition coldef = collectionDef[i].makeColDef( ics );
				schema.addElement( coldef );
			}
		}
	
		int status = Asset.Install( ics, schema, uploadDir, aclList, bTrack, sAssetType );

		return status;
	}

	/**
	 * Create an object and populate it from the database by its object id.
	 * 
	 * If the asset is found in the asset cache, its cached dependencies are
	 * tracked and the cached object is returned. Otherwise it is read by
	 * standard means and handed to the cache after a successful read.
	 * 
	 * @param ics Context for the request.
	 * 
	 * @param lObjectId Id of the asset to load.
	 * 
	 * @param iObjectVersion Version of the asset to load.
	 * 
	 * @param bOpen Flag to determine if asset is opened or not.
	 * 
	 * @param pAssetSubType Type of asset to be loaded.
	 * 
	 * @return IAbstractBase reference to an asset or null if asset could not loaded               
	 * 
	 * @see #Load(ICS,String,String,String)
	 */
	
	public static IAbstractBase Load( ICS ics, Long lObjectId, Integer iObjectVersion, boolean bOpen, String pAssetSubType )
	{
		// With no dependency type given, -1 is used, together with load option 2.
		return Load(ics, lObjectId, iObjectVersion, bOpen, pAssetSubType, new Integer(IApprovalDependency.DEPTYPE_NONE), IAsset.LOAD_READONLY);
	}
	
	public static IAbstractBase Load( ICS ics, Long lObjectId, Integer iObjectVersion, boolean bOpen, String pAssetSubType, Integer iDepType )
	{
		return Load(ics, lObjectId, iObjectVersion, bOpen, pAssetSubType, iDepType, IAsset.LOAD_READONLY);
	}
	
    public static IAbstractBase Load(ICS ics, Long lObjectId,
			Integer iObjectVersion, boolean bOpen, String pAssetSubType,
			Integer iDepType, int loadoption) {
		AssetIdImpl assetId = new AssetIdImpl(pAssetSubType, lObjectId);
		// The cache is tried first; the database read below runs only on a cache miss.
		IAsset result = getFromCache(ics, assetId, loadoption, iObjectVersion);

		if (null == result) {
			// The flag is set only when the asset cache is available for this type, and it is
			// removed again after the read.
			if (isAssetCacheAvailable(ics, pAssetSubType)) {
				//We should never use the virtual path name with assetCache 
				ics.SetVar("forceUseRealFileName", "true");
			}
			AssetType at = LookupAssetType(ics, pAssetSubType);
			if (at == null) {
				ics.RemoveVar("forceUseRealFileName");
				return null;
			}

			result = new Collection(ics, at);

			// A non-zero status from Read means failure, and null is returned. A null iDepType
			// counts as -1 here too.
			if (result.Read(ics, lObjectId, iObjectVersion, bOpen, (iDepType == null) ? -1 : iDepType
					.intValue(), loadoption) != 0) {
				result = null;
			} else {
				// The result goes to the cache only when the id that was read matches the id
				// requested.
				if (result.GetObjectId().equals(lObjectId)) {
					handleCachePostRead(ics, result, loadoption, iObjectVersion);
				}
			}
			ics.RemoveVar("forceUseRealFileName");
		} // cacheable asset is in cache

		else {
			//It is a cacheable asset and from cache
			int depType = (iDepType == null ? -1 : iDepType.intValue()); 
			result.trackCachedDependencies(ics, depType);
		}

		return result;
	}

    
	/**
	 * Like the other load method, but in this case, the field is not known to
	 * be the assetid. That is, we don't know ahead of time what value to use as
	 * the search key.
	 * 
	 * @param ics
	 *            - the interface that gives us access to members of Content Server
	 * 
	 * @param sKey
	 *            - the column name by which the internal routine can search
	 * 
	 * @param sValue
	 *            - the value in the column that is to be returned
	 * 
	 * @param pAssetSubType
	 *            - the name of the asset type that is being manipulated
	 * 
	 * @return an IAbstractBase reference to the populated asset object, or
	 *         null if it could not be loaded.
	 * @see #Load( COM.FutureTense.Interfaces.ICS,java.lang.Long,java.lang.Integer,boolean,java.lang.String )
	 */
	public static IAbstractBase Load(ICS ics, String sKey, String sValue,
			String pAssetSubType)
	{
		// With no dependency id given, -1 is used, with load option 2 and no site restriction.
		return Load(ics, sKey, sValue, pAssetSubType, new Integer(IApprovalDependency.DEPTYPE_NONE), IAsset.LOAD_READONLY, null);
	}
	
	public static IAbstractBase Load(ICS ics, String sKey, String sValue,
			String pAssetSubType, Integer dependid, String siteCode)
	{
		return Load(ics, sKey, sValue, pAssetSubType, dependid, IAsset.LOAD_READONLY, siteCode);
	}
	
	public static IAbstractBase Load(ICS ics, String sKey, String sValue,
			String pAssetSubType, Integer dependid, int loadid, String siteCode)
	{
		AssetType at = LookupAssetType(ics, pAssetSubType);
		if (at == null)
		{
			return null;
		}
	
		Collection result = new Collection(ics, at);
	
		FTValList args = new FTValList();
		// sKey names the column to search, so any column of the type can serve as the lookup key.
		args.setValString(sKey, sValue);
		// The site condition is added only when a site code is given; otherwise rows from every
		// site match.
		if (siteCode != null)
		{
			args.setValString("site", siteCode);
		}
	
		// dependid must not be null. Unlike the id-based Load, this path neither reads from nor
		// fills the asset cache.
		if (result.Read(ics, args, dependid.intValue(), loadid) != 0)
		{
			result = null;
		}
	
		return result;
	}

	/**
	 * Determines the subtype of the object, which is held in the "subtype"
	 * field.
	 * 
	 * @param ics - the interface that gives us access to members of Content Server
	 * 
	 * @return the value of the subtype field of this asset.
	 *         
	 * @see #getLegalSubtypes( COM.FutureTense.Interfaces.ICS,java.lang.String,java.lang.Long )
	 */
	
	@Override
	public String getSubtype(ICS ics)
	{
		return Get( "subtype" );
	}

	/**
	 * Returns the asset types that can be children. If a publication is given,
	 * only the asset types enabled for that publication are returned.
	 * 
	 * @param ics - the interface that gives us access to members of Content Server
	 * 
	 * @param pType - the asset type that owns the list.
	 *            
	 * @param publication - the id of the publication, or null for all.
	 * 
	 * @return a list with the columns subtype and description.
	 *         
	 * @see #getSubtype( COM.FutureTense.Interfaces.ICS )
	 */
	
	public static IList getLegalSubtypes(ICS ics, String pType, Long publication)
	{
		StringBuffer errbuf = new StringBuffer();
		String tablename = null;
		String query = null;

		// Without a publication, every type with canbechild='T' is listed, whatever pType is. With
		// a publication, only the child types under that publication's node in PublicationTree are
		// listed.
		if (publication == null)
		{
			tablename = "AssetType";
			query =	new String("SELECT assettype as subtype,description FROM AssetType WHERE AssetType.canbechild='T' ORDER BY description");
		}
		else
		{
			Publication pub = Publication.Load(ics, publication, null, false);
			Long nodeid = pub.GetNodeId();
			query =	new String("SELECT " +
							"AssetType.assettype as subtype, AssetType.description " +
							"FROM PublicationTree,AssetType WHERE " +
							"PublicationTree.oid=AssetType.id AND " +
							"AssetType.canbechild='T' AND " +
							"PublicationTree.nparentid=" + nodeid.toString() + " ORDER BY " +
							"AssetType" + ".description");
		}

		return ics.SQL(tablename, query, "temporary", -1, true, errbuf);
	}

	/**
	 * Builds the GUI definitions of the fields of a Collection: the category
	 * enumeration, the ranked member association and the collection columns,
	 * followed by the fields of the parent.
	 * 
	 * @param ics - the interface that gives us access to members of Content Server
	 * 
	 * @param pType - the asset type being inspected.
	 * 
	 * @param subtype - the single legal member type, or null to allow all
	 *            legal child types.
	 *
	 * @param fieldlist - name-value pairs to add the definitions to; a new
	 *            list is created if this is null.
	 * 
	 * @param publication - the publication used to find the legal child types.
	 * 
	 * @return name-value pairs that supply GUI definitions for the fields.
	 *         
	 * @see #getLegalSubtypes( COM.FutureTense.Interfaces.ICS,java.lang.String,java.lang.Long )
	 * @see Asset#Inspect( COM.FutureTense.Interfaces.ICS,java.lang.String,java.lang.String,COM.FutureTense.Interfaces.FTValList,java.lang.Long )
	 */

	public static FTValList Inspect(ICS ics, String pType, String subtype, FTValList fieldlist, Long publication)
	{
		FTValList fields = fieldlist;
		if (fields == null)
		{
			fields = new FTValList();
		}

		try
		{
			String value = getUIForm(ics, pType, CATEGORY, "Category");
			value += ("editable optional string enum[");
			FTValList where = new FTValList();
			where.setValString("assettype", pType);
			IList categoryCodes = ContentCatalog.Lookup(ics, "Category", where, null);
			// The first row is read before the loop, and the loop adds each further row. For rows
			// (a, Alpha) and (b, Beta) this yields enum["a"="Alpha","b"="Beta"] .
			if ((categoryCodes != null) && (categoryCodes.hasData() == true))
			{
				value += "\"" + categoryCodes.getValue("category") + "\"";
				value += "=\"" + categoryCodes.getValue("description") + "\"";
				while (categoryCodes.moveToRow(1, 0))
				{
					value += ",\"" + categoryCodes.getValue("category") + "\"";
					value += "=\"" + categoryCodes.getValue("description") + "\"";
				} 
				value += "] ";
				// The category field is set only when at least one category code exists. With
				// none, the half-built enum string is discarded.
				fields.setValString(CATEGORY, value);
			}
			if (categoryCodes != null)
			{
				// The lookup list is released by registering null under its name, whether or not
				// it held rows.
				ics.RegisterList(categoryCodes.getName(), null);
			}

			// Ranked member association of the collection
			String valueAssociation = getUIForm(ics, pType, "Association-unnamed", "Ranked Members");
			// Example result for subtype Article: editable optional array 0 struct [rank=optional
			// int unconstrained ,ref=required assetreference types ["Article"] ] . The first "] "
			// closes the types list, and the second one, added below, closes the struct.
			valueAssociation += "editable optional array 0 ";
			valueAssociation += "struct [";
			valueAssociation += "rank=optional int unconstrained ,";
			valueAssociation += "ref=required assetreference types [";
			String legalchildren = new String("");
			if (subtype == null)
			{
				IList assettypes = Collection.getLegalSubtypes(ics, pType, publication);
				if ((assettypes != null) && (assettypes.hasData() == true))
				{
					// The comma goes before every entry except the first, so the list has no
					// leading or trailing comma.
					boolean needComma = false;
					do
					{
						if (needComma)
						{
							legalchildren += ",";
					  	}
						legalchildren += "\"" + assettypes.getValue("subtype") + "\"";
						legalchildren += "=\"" + assettypes.getValue("description") + "\"";
						needComma = true;
					} 
					while (assettypes.moveToRow(1, 0));
				}
				if (assettypes != null)
				{
					ics.RegisterList(assettypes.getName(), null);
				}
			}
			else
			{
				// A given subtype is listed by name alone, without the ="description" part used
				// for listed types.
				legalchildren += "\"" + subtype + "\"";
			}
			legalchildren += "] ";
			valueAssociation += (legalchildren + "] "); // "] closes struct
			fields.setValString("Association-unnamed", valueAssociation);
		}
		catch (NoSuchFieldException e)
		{
			// A missing column in a lookup list stops building the category and association
			// strings. Fields already set are kept, and the collection and parent fields are still
			// added below.
			ics.LogMsg("Exception building inspect string:" + e);
		}

		// The collection columns are added before the parent's fields, and the parent's fields
		// always come last.
		Asset.inspectFields(ics, pType, collectionDef, fields);
		
		Asset.Inspect(ics, pType, subtype, fields, publication);

		return fields;
	}

	/**
	 * Get the type attributes for the collection asset.
	 */
	@Override
	public List<AttributeDef> getAttributeDefs(ICS ics)
	{
		List<AttributeDef> attributeList = new ArrayList<AttributeDef>();
		// If reading any definition fails, the empty list is returned, not the parent's attributes
		// alone.
		try
		{	
			List<AttributeDef> parentAttributeList = super.getAttributeDefs(ics);
			List<AttributeDef> assetColDefattributeList  = assetColToAttributeDef(collectionDef);			
			List<AttributeDef> attributeListToBeAdded = new ArrayList<AttributeDef>();
			attributeListToBeAdded.add(_getCategory(ics));
			// The category enum definition is merged with the column definitions, and a clone of
			// the merge is then merged into the parent's list.
			List<AttributeDef> mergeattributeList = Asset.mergeAttributeList(assetColDefattributeList ,attributeListToBeAdded); 
			attributeList = Asset.mergeAttributeList(parentAttributeList, cloneAttributeDefList(mergeattributeList));
	
		}
		catch (NoSuchFieldException ex)
		{
			getLog().error("Unexpected failure reading attribute definitions ", ex);
		}
		return attributeList;
	}

	private AttributeDef _getCategory(ICS ics) throws NoSuchFieldException
	{
		String assetType = getAssetType(ics).Get("assettype");
		FTValList where = new FTValList();
		where.setValString("assettype", assetType);
		IList categoryCodes = ContentCatalog.Lookup(ics, "Category", where, null);
	
		Map<String, String> categoryenumValues =  new HashMap<String, String>();
		if ((categoryCodes != null) && (categoryCodes.hasData() == true))
		{
			// The map is keyed by category code, so a duplicate code keeps the description of its
			// last row. A HashMap does not keep the query's row order.
			for(int x = 0; x < categoryCodes.numRows(); x++, categoryCodes.moveToRow(1, 0))
			{
				String category = categoryCodes.getValue("category");
				String disp = categoryCodes.getValue("description");
				categoryenumValues.put(category, disp);
			}
		}
		if (categoryCodes != null)
		{
			ics.RegisterList(categoryCodes.getName(), null);
		}

		AttributeDefProperties.EnumData enumData = new AttributeDefProperties.EnumData(null, categoryenumValues);
		String displayName =  Asset.getUIName(ics, assetType, CATEGORY, "Category");
		AttributeDef attdef = new AttributeDefImpl(CATEGORY, displayName, AttributeTypeEnum.STRING, false);
		attdef.setIsMetadataAttribute( true );
		AttributeDefProperties categoryProperties = new AttributeDefProperties();
		categoryProperties.setEnumData( enumData );
		categoryProperties.setEditable(true);
		attdef.setProperties( categoryProperties );
		return attdef;
	}

	private static final String ASSOCIATION_UNNAMED = "Association-unnamed";
	private AttributeDef _getAssociationUnnamed(ICS ics) throws NoSuchFieldException
	{
		String assetType = getAssetType(ics).Get("assettype");
		String uiName = getUIName(ics, assetType, ASSOCIATION_UNNAMED, "Ranked Members");
		Map<String, String> assettypeMap = new HashMap<String, String>();
		String subtype = ics.GetVar("SUBTYPE");
		if (subtype == null)
		{
			IList assettypes = getLegalSubtypes(ics, assetType, null);
			if ((assettypes != null) && (assettypes.hasData() == true))
			{
				do
				{
					assettypeMap.put(assettypes.getValue("subtype"),assettypes.getValue("description"));
				}
				while (assettypes.moveToRow(1, 0));
			}
			if (assettypes != null)
			{
				ics.RegisterList(assettypes.getName(), null);
			}
		}else
		{
			assettypeMap.put(subtype,"");
		}

		AttributeDefProperties assetrefProps = new AttributeDefProperties();
		assetrefProps.setAssetRef( assettypeMap );
		AttributeDef assetRefDef = new AttributeDefImpl("ref", "", AttributeTypeEnum.ASSET, true);
		assetRefDef.setProperties(assetrefProps);

		AttributeDef rankDef = new AttributeDefImpl("rank", "", AttributeTypeEnum.LONG, false);

		Map attMap = new HashMap();
		attMap.put("rank", rankDef);
		attMap.put("ref", assetRefDef);
		AttributeDef structDef = new AttributeDefImpl("Association Unnamed", AttributeTypeEnum.STRUCT);
		AttributeDefProperties structProps = new AttributeDefProperties();
		structProps.setDataMap(attMap);
		structDef.setProperties(structProps);

		AttributeDefProperties arrayAttProps = new AttributeDefProperties();
		arrayAttProps.setEditable(Boolean.TRUE);
		arrayAttProps.setMinElementCount(0);
		arrayAttProps.setDataMap(Collections.singletonMap(structDef.getName(), structDef));

		AttributeDef unnamedAssociationDef = new AttributeDefImpl(ASSOCIATION_UNNAMED, uiName, AttributeTypeEnum.ARRAY, false);
		unnamedAssociationDef.setProperties(arrayAttProps);
		unnamedAssociationDef.setIsMetadataAttribute( true );

		return unnamedAssociationDef;
	}

	/**
	 * Returns an instance of an AssetTypeProperties. The properties of an asset
	 * type define how this asset type can be operated. Collection is marked as
	 * a core asset type that cannot have subtypes added.
	 * 
	 * @param ics - the context being implemented
	 * 
	 * @param pType - the type of asset to provide properties for
	 * 
	 * @return an IAssetTypeProperties object describing the properties of the
	 *         specified asset type.
	 */

	public static IAssetTypeProperties getAssetTypeProperties(ICS ics,String pType)
	{
		AssetTypeProperties props = new AssetTypeProperties();
		props.setIsCoreAssetType(true);
		props.setCanAddSubtypes(false);
		return props;
	}

	/**
	 * This is always called with the name of the attribute to perform the
	 * action upon. This is called before an action is executed to ensure that
	 * it is not violating some rule. If false is returned, the GUI may choose
	 * to prevent the action.
	 * 
	 * @param ics
	 *            - the interface object of the Content Server context being considered.
	 * 
	 * @param pAction
	 *            - the action about to be performed
	 * 
	 * @param pattributename
	 *            - the name of the attribute that is associated with the
	 *            action.
	 * 
	 * @param childid
	 *            - the id of the member being considered
	 * 
	 * @param setVar
	 *            - the replacing member
	 * 
	 * @return a boolean stating if such an action would be allowed.
	 *         
	 * @see Asset#canTakeAction( COM.FutureTense.Interfaces.ICS,java.lang.String,java.lang.String,java.lang.String,java.lang.String )
	 */

	@Override
	public boolean canTakeAction(ICS ics, String pAction, String pattributename, String childid, String setVar)
	{
		if (pattributename.equals(ASSOCIATION_UNNAMED) == false)
		{
			return (super.canTakeAction(ics, pAction, pattributename, childid, setVar));
		}

		// Only the unnamed association reaches this point. Adding is always allowed. Remove and
		// change need at least one ranked member, moveto needs more than one, and any other action
		// is refused.
		boolean result = false;
		if (pAction.equalsIgnoreCase("add"))
		{
			result = true;
		}
		else
		{
			// "-" is the association name that getAssetAssociationDefs declares for the ranked
			// members.
			IList rankedChildren = Children(ics, null, null, null, "-", "nrank");
			if ((rankedChildren != null) && (rankedChildren.hasData() == true))
			{
				if (pAction.equalsIgnoreCase("remove") || pAction.equalsIgnoreCase("change"))
				{
					result = true;
				}

				if (pAction.equalsIgnoreCase("moveto"))
				{
					if (rankedChildren.numRows() > 1)
						result = true;
				}
			}
			if (rankedChildren != null)
			{
				ics.RegisterList(rankedChildren.getName(), null);
			}
		}

		return (result);
	}

	/**
	 * Returns a list of subtypes that can be associated with an asset. For the
	 * unnamed association this is the single subtype of the collection.
	 * 
	 * @param ics - the interface object of the Content Server context being considered.
	 * 
	 * @param pattributename - the link to the associated objects.
	 * 
	 * @param pubid - passed on for attributes other than the unnamed association.
	 * 
	 * @return an list of subtypes that may be used in a membership relation.
	 * 
	 * @exception AssetException - passed on from the parent implementation.
	 * 
	 * @see #canTakeAction( COM.FutureTense.Interfaces.ICS,java.lang.String,java.lang.String,java.lang.String,java.lang.String )
	 */

	@Override
	public IList LegalChildTypes(ICS ics, String pattributename, String pubid) throws AssetException
	{
		if (pattributename.equals(ASSOCIATION_UNNAMED) == false)
		{
			return (super.LegalChildTypes(ics, pattributename, pubid));
		}

		// For the unnamed association the only legal member type is the collection's own subtype,
		// and pubid is not used.
		SingleStringList list = new SingleStringList(1, "assettype");
		list.setRow(0, Get("subtype"));

		return list;
	}

	/**
	 * Does a site specific consistency check for Collections. Since these consist of members of a
	 * single type, this routine makes sure that the new asset member type is consistent with the original one.
	 * 
	 * @param ics -- the access point to the Content Server API
	 * 
	 * @param srcAsset -- the Content Server Asset being considered
	 * 
	 * @param replicate -- the data structure that defines the replication process being followed
	 */

	@Override
	public void CopyFixAssetData(ICS ics, IAsset srcAsset, IReplicate replicate) throws AssetException
	{
		// The parent's copy fixes run first, so they have already been applied when the check
		// below throws.
		super.CopyFixAssetData(ics, srcAsset, replicate);

		String assettype = Get("subtype");
		String newassettype = replicate.getNewAssetType(assettype);
		// A null mapping or a mapping to the same type passes. Mapping the member type to a
		// different type is refused, because the collection's queries are written for the old
		// type.
		if ((newassettype != null) && (newassettype.equals(assettype) == false))
		{
			String msg = "Collection:CopyFixAssetData Collection uses queries written for " +
											assettype + " and needs to be rewritten for " + newassettype;
			throw new AssetException(msg);
		}
	}

	/**
	 * Delegates to Asset.createAssetTypeDescriptor.
	 */
	public static IAssetTypeDescriptor createAssetTypeDescriptor( ICS ics, String typeName )
	{
		return Asset.createAssetTypeDescriptor(ics, typeName);
	}

	/**
	 * Get the associations for the asset, including the ranked member
	 * association.
	 */

	@Override
	public List<AssetAssociationDef> getAssetAssociationDefs(ICS ics, String subtype) throws AssetException
	{
		List<AssetAssociationDef> ret = new ArrayList<AssetAssociationDef>();
		ret.addAll(super.getAssetAssociationDefs(ics, subtype));
		// A null or empty subtype allows every type that can be a child. Otherwise only the given
		// subtype is allowed.
		if((subtype == null) || (subtype.length()==0))
		{
			// With no publication, the type name passed here does not affect the query.
			IList assettypes = getLegalSubtypes(ics,"Collections", null);
			List<String> legalchildren = new ArrayList<String>();
			if ((assettypes != null) && (assettypes.hasData() == true))
			{
				do
				{
					try
					{
						legalchildren.add(assettypes.getValue("subtype"));
					}
					catch (NoSuchFieldException e)
					{
					}
				}while (assettypes.moveToRow(1, 0));
			}
			// A row whose subtype column cannot be read is skipped without notice, so the list may
			// be shorter than the query result.
			AssetAssociationDefImpl associationDef = new AssetAssociationDefImpl("-", "Ranked Members", legalchildren, DependencyTypeEnum.EXACT);
			associationDef.setMultiple(true);
			ret.add(associationDef);
		}
		else
		{
        	AssetAssociationDefImpl associationDef = new AssetAssociationDefImpl("-", "Ranked Members", subtype, DependencyTypeEnum.EXACT);
        	associationDef.setMultiple(true);
        	ret.add(associationDef);
		}
		return ret;
 	}
}
