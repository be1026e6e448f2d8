/*
 * Defines the link asset type on top of BulkAsset, adding four string columns: category, keyword,
 * link text and href. Create seeds defaults and Install appends any of these columns the schema
 * lacks before the generic install. The Load overloads end in two readers: one by id that consults
 * the cache first, and one by field value that does not. Inspect and _getCategory both build the
 * category choices from the Category catalog, filtered by asset type, and then register the
 * looked-up list with ICS under a null value.
 */
package com.zalralix.xcelerate.asset;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.ralbevex.assetapi.def.AttributeDef;
import com.ralbevex.assetapi.def.AttributeDefProperties;
import com.ralbevex.assetapi.def.AttributeTypeEnum;
import com.zalralix.framework.interfaces.IAbstractBase;
import com.zalralix.framework.objects.ColumnDefinition;
import com.zalralix.framework.objects.ContentCatalog;
import com.zalralix.xcelerate.interfaces.IApprovalDependency;
import com.zalralix.xcelerate.interfaces.IAsset;
import com.zalralix.xcelerate.interfaces.IAssetTypeDescriptor;
import com.zalralix.xcelerate.interfaces.IAssetTypeProperties;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Links
 */
public class Link extends BulkAsset {

	/**
	 * Serialize support.
	 */
	private static final long serialVersionUID = -582620661063523387L;

	/**
	 * Attribute: Category
	 */
	private static final String CATEGORY = "category";

	/**
	 * Attribute: Keyword
	 */
	private static final String KEYWORD = "keyword";

	/**
	 * Attribute: Link text
	 */
	private static final String LINKTEXT = "linktext";

	/**
	 * Attribute: HREF
	 */
	private static final String HREF = "href";
	/**
	 * Install adds these column definitions, Inspect describes them and getAttributeDefs converts
	 * them to attribute definitions; each entry gives a name, two numbers, two flags and a display
	 * label.
	 */
	private static final AssetColDef linkDef[] =
	{
		new AssetColDef(CATEGORY, 12, 4, false, false, "Category"),
		new AssetColDef(KEYWORD, 12, 128, false, false, "Keywords"),
		new AssetColDef(LINKTEXT, 12, 128, false, false, "Link Text"),
		new AssetColDef(HREF, 12, 255, false, false, "Href")
	};

	protected Link(ICS ics, AssetType type)
	{
		this(ics, type, null);
	}

	protected Link(ICS ics, AssetType type, Long id)
	{
		super(ics, type, id);
	}


	public static IAbstractBase Create(ICS pcics, String sAssetType)
	{
		return Create(pcics, sAssetType, null);
	}

	public static IAbstractBase Create(ICS pcics, String sAssetType, Long id)
	{
		AssetType at = LookupAssetType(pcics, sAssetType);
		if (at == null) {
			return null;
		}

		Link result = new Link(pcics, at, id);

		result.Set(CATEGORY, "g");
		result.Set(HREF, "http://");

		return result;
	}

	/**
	 * Columns are matched by name, so any column the schema already defines keeps its own
	 * definition and only the missing ones are appended.
	 */
	public static int Install(ICS ics, Vector schema, String uploadDir, String aclList, boolean bTrack, String sAssetType)
	{
		for (int i = 0; i < linkDef.length; i++)
		{
			ColumnDefinition defined = findDefinition(linkDef[i].getName(), schema);
			if (defined == null)
			{
				ColumnDefinition coldef = linkDef[i].makeColDef(ics);
				schema.addElement(coldef);
			}
		}
		return Asset.Install(ics, schema, uploadDir, aclList, bTrack, sAssetType);
	}

public static IAbstractBase Load(ICS ics, Long lObjectId, Integer iObjectVersion,
    boolean bLock, String sAssetType)
{
  // Defaults to no approval dependency and a read-only load.
  return Load(ics, lObjectId, iObjectVersion, bLock, sAssetType, new Integer(IApprovalDependency.DEPTYPE_NONE),
    IAsset.LOAD_READONLY);
}

public static IAbstractBase Load(ICS ics, Long lObjectId, Integer iObjectVersion,
    boolean bLock, String sAssetType, Integer iDepType)
{
  return Load(ics, lObjectId, iObjectVersion, bLock, sAssetType, iDepType
      , IAsset.LOAD_READONLY);
}

/**
 * The cache is tried first. On a miss the asset is read from storage. A null iDepType counts as
 * -1.
 */
public static IAbstractBase Load(ICS ics, Long lObjectId, Integer iObjectVersion,
    boolean bLock, String sAssetType, Integer iDepType, int loadoption)
{
  IAsset result = getFromCache(ics, new AssetIdImpl(sAssetType, lObjectId),
      loadoption, iObjectVersion); 
  if(null == result)
  {
    
    // The flag is set only when an asset cache is available; both exits of this miss branch remove
    // it, including the unknown-type return.
    if(isAssetCacheAvailable(ics, sAssetType))
    {
      ics.SetVar("forceUseRealFileName", "true");   
    }
    AssetType at = LookupAssetType(ics, sAssetType);
    if (at == null)
    {
      ics.RemoveVar("forceUseRealFileName");
      return null;
    }
    result = new Link(ics, at);
    // Any nonzero status from Read means failure and yields null.
    if (((Asset)result).Read(ics, lObjectId, iObjectVersion, bLock, 
        (iDepType == null) ? IApprovalDependency.DEPTYPE_NONE : iDepType.intValue(), loadoption) != 0)
    {
      result = null;
    }
    else if(result.GetObjectId().equals(lObjectId))
    {
     // The result is handed to the cache only when the object read carries the requested id.
     handleCachePostRead(ics, result, loadoption, iObjectVersion);
    }
    
    ics.RemoveVar("forceUseRealFileName");
  }
  else
  {
    // On a hit no Read runs, so the dependency type is applied through trackCachedDependencies
    // instead.
    final int depType = (iDepType == null) ? IApprovalDependency.DEPTYPE_NONE : iDepType.intValue();
    result.trackCachedDependencies(ics, depType);
  }
  
  return result;
}


	public static IAbstractBase Load(ICS ics, String sField, String sValue,
																	 String sAssetType)
	{
		// Defaults to no approval dependency and no site filter.
		return Load(ics, sField, sValue, sAssetType, new Integer( IApprovalDependency.DEPTYPE_NONE), null);
	}

	public static IAbstractBase Load(ICS ics, String sField, String sValue,
																	 String sAssetType, Integer iDepType, String site)
	{
		return Load(ics,sField,sValue,sAssetType,iDepType,IAsset.LOAD_READONLY,site);
	}


	/**
	 * Bypasses the cache; unlike the id-based Load, iDepType is unboxed directly and must not be
	 * null.
	 */
	public static IAbstractBase Load(ICS ics, String sField, String sValue, String sAssetType,
			Integer iDepType, int loadoption, String site)
	{
		AssetType at = LookupAssetType(ics, sAssetType);
		if (at == null)
		{
			return null;
		}

		Link result = new Link(ics, at);

		FTValList list = new FTValList();
		list.setValString(sField, sValue);
		// The site criterion is added only when given, so a null site reads without a site filter.
		if(site!=null)
			list.setValString("site", site);

		if (result.Read(ics, list, iDepType.intValue(),loadoption) != 0) {
			result = null;
		}
		return result;
	}

	public static FTValList Inspect(ICS ics, String sAssetType, String subtype,
																	FTValList fieldlist, Long pubid)
	{
		// A null fieldlist gets a new list; otherwise the caller's list is filled in place and
		// returned.
		FTValList fields = fieldlist;
		if (fields == null)
		  fields = new FTValList();
		// A NoSuchFieldException from the catalog reads drops only the category entry; the column
		// and base inspection below still run.
		try
		{
		  String value = getUIForm(ics, sAssetType, CATEGORY, "Category");
		  value += "editable optional string enum[";
        FTValList where = new FTValList();
        where.setValString("assettype", sAssetType);
        IList categoryCodes = ContentCatalog.Lookup(ics, "Category", where, null);
        // When the lookup returns null, no category entry is set on the list.
        if (categoryCodes != null) {
          // The first row is written before the loop, and each moveToRow(1, 0) that returns true
          // adds another; rows (a, Alpha) and (b, Beta) give enum["a"="Alpha","b"="Beta"] after
          // the UI form prefix.
          value += "\"" + categoryCodes.getValue("category") + "\"";
          value += "=\"" +  categoryCodes.getValue("description") + "\"";
          while(categoryCodes.moveToRow(1, 0)) {
            value += ",\"" + categoryCodes.getValue("category") + "\"";
            value += "=\"" +  categoryCodes.getValue("description") + "\"";
          }
          value += "] ";
          fields.setValString("category", value);
          // xcelerate is now taking control of this list
          ics.RegisterList(categoryCodes.getName(), null);
        }
		}
		catch(NoSuchFieldException e)
		{
		}
		// Column entries are inspected first, then the generic asset fields.
		Asset.inspectFields(ics, sAssetType, linkDef, fields);
		Asset.Inspect(ics, sAssetType, subtype, fields, pubid);

		return fields;
	}


	@Override
	public List<AttributeDef> getAttributeDefs(ICS ics) {

		List<AttributeDef> attributeList = new ArrayList<AttributeDef>();
		 // On NoSuchFieldException the error is logged and the initial empty list is returned,
		 // without even the parent definitions.
		 try {
	            // retrieve the parent attribute list
	            List<AttributeDef> parentAttributeList = super.getAttributeDefs(ics);
	            // create an attribute definition based on columndefinition
	            List<AttributeDef> assetColDefattributeList = assetColToAttributeDef(linkDef);
	            List<AttributeDef> attributeListToBeAdded = new ArrayList<AttributeDef>();
	             // The category definition is built separately because it carries enum values
	             // taken from the catalog.
	             attributeListToBeAdded.add(_getCategory(ics));
	            // merge the column definitons and other attributes retrieved form fields
	            List<AttributeDef> mergeattributeList = mergeAttributeList(
	                    assetColDefattributeList, attributeListToBeAdded);
	            
	            // merge parent attribute definition list and attribute definition list created from fields/columns
	            attributeList = mergeAttributeList(parentAttributeList, cloneAttributeDefList(mergeattributeList));
	        } catch (NoSuchFieldException ex) {
	            getLog().error("Unexpected failure reading attribute definitions ",ex);
	        }
	    return attributeList;
	}
	
	 /**
     * Builds the category metadata attribute definition, with enum values taken from the Category catalog.
     */
    private AttributeDef _getCategory(ICS ics) throws NoSuchFieldException {

    	// The asset type name comes from this asset's own type record rather than from a
    	// parameter.
    	String assetType =  getAssetType(ics).Get("assettype");
        
    	IList categoryCodes;

        FTValList where = new FTValList();
        where.setValString("assettype", assetType);
        categoryCodes = ContentCatalog.Lookup(ics, "Category", where, null);   
        Map<String,String> categoryenumValues = new HashMap<String,String>();
         //insert the category code - description into the map
        if(null != categoryCodes && categoryCodes.hasData())
        {
       	 // Reads numRows rows, advancing after each one; a repeated category code keeps the
       	 // description of its last row.
       	 for(int x =0; x < categoryCodes.numRows(); x++)
       	 {
       		 String category = categoryCodes.getValue("category");
             String disp  = categoryCodes.getValue("description");
             categoryenumValues.put(category,disp);
             categoryCodes.moveToRow(1, 0);
 		
       	 }
        }
        // xcelerate is now taking control of this list
        if(categoryCodes != null)
        	ics.RegisterList(categoryCodes.getName(), null);
        //create the enumData with the enumValues and bind it with the metadata attribute
        AttributeDefProperties.EnumData enumData = new AttributeDefProperties.EnumData(null,categoryenumValues);
    	// The display name is resolved per asset type, with "Category" passed alongside.
    	final String displayName = getUIName(ics, assetType, CATEGORY, "Category");
    	AttributeDef attdef = new AttributeDefImpl(CATEGORY, displayName, AttributeTypeEnum.STRING, false);
    	//mark it as metadata attributes.
    	attdef.setIsMetadataAttribute(true);
    	AttributeDefProperties categoryProperties = new AttributeDefProperties();
    	categoryProperties.setEnumData(enumData);
    	attdef.setProperties(categoryProperties);
    	return attdef;
    }

    /**
     * Reports a core asset type whatever sAssetType is given.
     */
    public static IAssetTypeProperties getAssetTypeProperties(ICS ics,
            String sAssetType) {
        AssetTypeProperties props = new AssetTypeProperties();
        props.setIsCoreAssetType(true);
        return props;
    }
    
    public static IAssetTypeDescriptor createAssetTypeDescriptor (ICS ics, String typeName) {
        return Asset.createAssetTypeDescriptor(ics, typeName);
    }


}
