package com.zalralix.xcelerate.asset;
import COM.FutureTense.Interfaces.FTVAL;
import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;
import com.ralbevex.cs.core.webreference.WebReferencesBean;
import com.ralbevex.mda.DimensionableAssetInstance;
import com.ralbevex.mda.DimensionableAssetParentInstance;
import com.zalralix.basic.common.SingleStringList;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.framework.interfaces.IAbstractNode;
import com.zalralix.framework.objects.AbstractObject;
import com.zalralix.framework.util.ErrorCode;
import com.zalralix.xcelerate.common.AssetDimensionManager;
import com.zalralix.xcelerate.common.AssetDimensionValues;
import com.zalralix.xcelerate.common.AssetRatingValues;
import com.zalralix.xcelerate.common.DimGroupValues;
import com.zalralix.xcelerate.common.DimParentManager;
import com.zalralix.xcelerate.common.DimensionSupportManagerFactory;
import com.zalralix.xcelerate.interfaces.AssetSubtypesFactory;
import com.zalralix.xcelerate.interfaces.AssocNamedManagerFactory;
import com.zalralix.xcelerate.interfaces.IAsset;
import com.zalralix.xcelerate.interfaces.IAssetSubtypes;
import com.zalralix.xcelerate.interfaces.IAssetTypeProperties;
import com.zalralix.xcelerate.interfaces.IAssocNamed;
import com.zalralix.xcelerate.interfaces.IAssocNamedManager;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;

/**
 * An asset record that also carries associations, pending publications, dimensions, dimension
 * parents, ratings, tags and web references. Gather fills all of these from request variables.
 */
public class Asset extends AbstractObject implements IAsset, IAbstractNode, DimensionableAssetInstance, DimensionableAssetParentInstance
{
	/**
	 * Filled by Gather from request variables. The web reference list is cleared before each
	 * successful re-gather; the pending publication table is never cleared here.
	 */
	protected AssetAssociations m_AssetAssociations = new AssetAssociations();
	protected Hashtable pendingPubList = new Hashtable<>();
	protected List<WebReferencesBean> webReferences = new ArrayList<>();

	@Override
	public void Gather(ICS ics, String prefix, boolean excludeFlag, FTValList attributes)
	{
        Log log = getLog();
        DimensionSupportManagerFactory dsmf = DimensionSupportManagerFactory.getInstance(ics);
		// storage name of this asset's type
		String assettype = getAssetType(ics).getStorageName();
		
		if (log.isTraceEnabled()) {
			log.trace("Gathering asset of type "+ assettype + " with prefix: " + prefix);
		}
		// instantiate empty attributes if attributes is null
		if ( attributes == null ) {
			// all local attributes are gathered if the attributes list is null
			if (excludeFlag)
				attributes = new FTValList();
			else {
				attributes = getLocalFieldList(ics, assettype);
				// "id" is never gathered from the local field list.
				attributes.removeVal("id");
			}
		}
		
		// With excludeFlag set, the passed list names the fields to skip. Gathering starts from
		// every local field plus the special keys below, and then each excluded key is removed.
		if (excludeFlag) {
			FTValList excl = attributes;
			
			// If we have not already loaded the LocalFields attribute dynamically
			// into attributes, do so now for consistency in subsequent processing 
			if ( excl.getValString("LocalFields") == null) {
				attributes = getLocalFieldList(ics, assettype);
				attributes.removeVal("id");
			}
				
			// put any required delimiters into the FTValList
			attributes.setValString("Association-unnamed","Association-unnamed");
	    	attributes.setValString("Association-named","Association-named");
			attributes.setValString("Publist","Publist");
			//Dimension changes start here			
			attributes.setValString("Dimension","Dimension");
			attributes.setValString("Dimension-parent","Dimension-parent");
			//end
			//Rating
			attributes.setValString("SegRating", "SegRating");
			//end
			// web reference
			attributes.setValString("Webreference", "Webreference");			
			// now process the exceptions
			Enumeration exceptFor = excl.keys();
			while (exceptFor.hasMoreElements()) {
				attributes.removeVal((String) exceptFor.nextElement());
			}
		} 
		// Prefix "art" gives "art:", so publications are read as "art:Publist:0", "art:Publist:1"
		// and so on. A null prefix gives plain "Publist:0".
		String sPrefix = (prefix != null) ? prefix+":" : "";
		Enumeration attrs = attributes.keys();
		// Construct the field list seperately, so we can call 
		// super.Gather with it after processing all the attributes
		StringBuffer fieldlist = new StringBuffer();
		boolean needsComma = false;
		// for each attribute, figure out which fields we have to gather,
		// then call super()'s Gather method with the final fieldlist
		while ( attrs.hasMoreElements() ) {
			// The special keys (associations, Publist, LocalFields, dimensions, ratings, tags, web
			// references) are handled here and skipped with continue. Only plain field names ever
			// reach the field list passed to super.Gather.
			String attribute = (String) attrs.nextElement();
			// Gather/restore any non-CSObject attributes here
			if ( attribute.equals("Association-unnamed") ) {
				// Unnamed associations are always gathered as multivalued. Named ones below use
				// each definition's own isMultivalued flag.
				m_AssetAssociations.gather(ics, sPrefix, "Association-unnamed", this, true);
				continue;
			}// named associations
			else if ( attribute.equals("Association-named") ){
				AssetType at = this.getAssetType(ics);
				String ParentAssetType=at.Get("assettype");
				try {
					IAssocNamedManager we = AssocNamedManagerFactory.make(ics);
					IAssocNamed[] AssocNamed=we.getItems(ParentAssetType, null, null, null, null, null);
					if ( AssocNamed.length > 0) {
						int k;
						String association ="";
						for (k=0; k<AssocNamed.length;k++)
						{							
							association = AssocNamed[k].getName();
						 	m_AssetAssociations.gather(ics, sPrefix, association, this, AssocNamed[k].isMultivalued());
						}
					}
				} catch (AssetException e) {
						log.error( "Asset.Gather error "+ErrorCode.Get(ics) +e.getMessage(), e);
					}
				// Runs whether or not the lookup failed, so an error code left by the association
				// manager is not seen by later steps in this request. The error is logged first.
				ErrorCode.Clear( ics );

				continue;
			}
			else if ( attribute.equals("Publist") ) {
				String eachPub = null;
				int i=0;
				// read in the values
				while ( (eachPub = ics.GetVar(sPrefix + "Publist"+":" +i)) != null)
				{
					// Keyed by the value itself, so a publication listed twice is stored once.
					pendingPubList.put(eachPub, eachPub);
					i++;
				}
				continue;
			}
			else if ( attribute.equals("LocalFields") ) {
				FTValList localattributes = getLocalFieldList(ics, assettype);
				localattributes.removeVal("id");
				Enumeration localattrs = localattributes.keys();
				while ( localattrs.hasMoreElements() ) {
					String localattribute = (String) localattrs.nextElement();
					// needsComma is shared with the default branch, so fields from both paths join
					// into one list with no leading comma.
					if (needsComma)
						fieldlist.append(",");
					else
						needsComma = true;
					fieldlist.append(localattribute);
					
					// A field whose name starts with "url" also brings its companion columns.
					// "urlbody" adds "urlbody,urlbody_file,urlbody_folder".
					if (localattribute.startsWith("url")) {
						fieldlist.append(",").append(localattribute).append("_file");
						fieldlist.append(",").append(localattribute).append("_folder");
					}
				}
				continue;
			}
			//Dimension Changes start here:
			else if ( attribute.equals("Dimension") ) {
				AssetDimensionManager adm = dsmf.getAssetDimensionManager(assettype);
				AssetDimensionValues adVals = adm.createAssetDimensionValues();
				// Dimension, dimension-parent and rating values get the unmodified prefix and the
				// full attributes list, not sPrefix.
				adVals.gather(ics, prefix, excludeFlag, attributes);
				setDimensions(adVals.getDimensions());
				continue;
			}
			else if ( attribute.equals("Dimension-parent") ) {
				DimParentManager dtm = dsmf.getDimGroupManager(assettype);
				DimGroupValues dgVals = dtm.createDimGroupValues();
				dgVals.gather(ics, prefix, excludeFlag, attributes);
				setDimensionableAssetParents(dgVals.getDimParents());
				continue;
			}
			//Dimension Changes end here.
			// Rating
			else if (attribute.equals("SegRating")) {
				AssetRatingValues arVals = new AssetRatingValues();
				arVals.gather(ics, prefix, excludeFlag, attributes);
				setRatings(arVals.getRatings());
				continue;
			}
			// tagging
			else if (attribute.equals("fwtags")) {
				// Tags are read from "fwtags" with no prefix and split on ';'. "news;sports" gives
				// [news, sports]. A missing or empty value gives an empty tag list.
				String tags = ics.GetVar("fwtags");
				if (tags != null && tags.length() > 0) {
					String[] tagArray = tags.split(";");
					setTags(Arrays.asList(tagArray));
				}
				else
					setTags(Collections.EMPTY_LIST);
				continue;
			}
			//webreference
			else if ( attribute.equals("Webreference") )
			{
				// gather webreferences
				String assetUrlPrefix = new StringBuilder().append(prefix).append(":").append("Webreferences").toString();
				String totalS = ics.GetVar(assetUrlPrefix + ":Total");
				if(null != totalS)
				{
					WebReferencesManager webReferencesManager = new WebReferencesManager (ics);
					try{
   				// A non-numeric Total is swallowed by the empty catch below, and the clear comes
   				// after the parse, so the previously gathered web references stay in place. A
   				// failure partway through the loop leaves only the references added before it.
   				int total = Integer.parseInt(totalS);
   				webReferences.clear();
   				for(int i = 0; i < total; i++)
   				{
   					WebReferencesBean bean = new WebReferencesBean();
   					webReferencesManager.gather(ics,bean,assetUrlPrefix + ":" + i,excludeFlag,attributes);
   					// only webreferences with an assetURL are valid
   					if(StringUtils.isNotEmpty(bean.getAssetURL()))
   						webReferences.add(bean);
   				}
   			}
   			catch(Exception e){ //ignore format or null exceptions
   				}
				}
				continue;
			}
			// by default, include any arguments into the fieldlist
			else {
				if ( needsComma )
					fieldlist.append(",");
				else
					needsComma = true;
				fieldlist.append(attribute);
				if (attribute.startsWith("url")) {
					fieldlist.append(",").append(attribute).append("_file");
					fieldlist.append(",").append(attribute).append("_folder");
				}
			}
		}
		// Called once, after every attribute has been processed, with all plain fields collected
		// into one comma-separated list.
		super.Gather( ics, prefix, fieldlist.toString() );
	}

	
	/**
	 * Sets the value of the specified element.
	 * @param name 	The name of the data field to receive the value.
	 * @param value The value to set.
	 */
	@Override
	public void Set( String name, FTVAL value )
	{
		Log log = getLog();
		if (log.isTraceEnabled()) {
			log.trace("Setting asset field: "+name+"="+ value);
		}
		super.Set(name, value);
	}
	
	/**
	 * Uses reflection to instantiate and call the Java class used for the specified
	 * asset type function "GetSubtypeOfAsset."
	 * @param a_ics				The content server interface object for the current request.
	 * @param a_sAssetType	The asset type for which the function is called.
	 * @param a_sAssetId		The asset for which the function is called.
	 * @return String 				The subtype of the passed asset.
	 */
	public static String callGetSubtypeOfAsset( ICS a_ics, String a_sAssetType, String a_sAssetId )
	{
		// set default return value,
		// other code will check the CSErrorCode to see if it is an error
		String subtype = null;
		String sClass = null;	// string representing name of generated class
		try
		{
			AssetType at = LookupAssetType( a_ics, a_sAssetType );
			if ( at != null )
			{
			   // The "logic" column names the class. Its GetSubtypeOfAsset(ICS, String, String) is
			   // invoked with a null target, so it must be static. An instance method would throw
			   // and end up in the generic -10003 handler.
			   sClass = at.Get( "logic" );
			   Class c = Class.forName( sClass );
			   Class[] api = { ICS.class, String.class, String.class };
			   Method m = c.getMethod( "GetSubtypeOfAsset", api );
			   subtype = (String)m.invoke(null, a_ics, a_sAssetType, a_sAssetId );
			}
		}
		catch( ClassNotFoundException exception )
		{
		   String sMessage = "Error: could not find class " + sClass
		   + " in Asset.callGetSubtypeOfAsset()";
		   getLog().error(sMessage,exception);
		   ErrorCode.Set( a_ics, -10001, sMessage );
		}
		catch( NoSuchMethodException exception )
		{
		   String sMessage = "Error: could not find method GetSubtypeOfAsset"
		   + " in Asset.callGetSubtypeOfAsset()";
		   getLog().error(sMessage,exception);
		   ErrorCode.Set( a_ics, -10002, sMessage );
		}
		catch( InvocationTargetException ex )
		{
		   // The wrapped target exception is logged, not the reflection wrapper, so the log shows
		   // the real cause.
		   Throwable x = ex.getTargetException();
		   String sMessage = "Error: error invoking method GetSubtypeOfAsset"
		   + " in Asset.callGetSubtypeOfAsset()";
		   getLog().error(sMessage,x);
		   ErrorCode.Set( a_ics, -10003, sMessage );
		}
		catch( Exception exception )
		{
			String sMessage = "Error: error invoking method GetSubtypeOfAsset"
			   + " in Asset.callGetSubtypeOfAsset()";
			 getLog().error(sMessage,exception);
			 ErrorCode.Set( a_ics, -10003, sMessage );	
		}
		return subtype;
	}

	
	/**
	 * Returns the subtype for the asset with the passed id.
	 * The default method reads the 'subtype' value from the list returned by the List()
	 * method.
	 * To provide custom logic for generating the subtype for an asset for a specific asset type,
	 * define the method GetSubtypeOfAsset() in the logic class for the asset type.
	 * @param a_ics				CSInterface reference.
	 * @param a_sAssettype	Asset type of the target asset.
	 * @param a_sAssetId		Id of the target asset.
	 * @return String				Subtype for this asset.
	 */
	public static String GetSubtypeOfAsset( ICS a_ics, String a_sAssettype, String a_sAssetId )
	{
		String subtype = null;
		try {
			FTValList where = new FTValList();
			where.setValString( "id", a_sAssetId );
			IList list = List( a_ics, where, null, a_sAssettype );
			if ( list != null && list.hasData() ) {
				subtype = list.getValue( "subtype" );
			}
			if ( list != null ) {
				// The list's name is re-registered with null once its subtype has been read.
				a_ics.RegisterList( list.getName(), null );
			}
		} catch (NoSuchFieldException ex) {
			getLog().error( "Asset.GetSubtypeOfAsset() exception: "+ex);	
		}
		return subtype;
	}
	
	
	@Override
	public String getSubtype( ICS a_ics )
	{
		String subtype = Get( "subtype" );
		// A missing subtype comes back as "" instead of null.
		if ( (subtype == null) || (subtype.length() == 0) ) {
			subtype = "";
		}
		return subtype;
	}
	
	
	@Override
	public void SetSubtype( ICS a_ics, String a_sSubtype )
	{
		Set("subtype", a_sSubtype );
	}



    
	/** parameter types of the getLegalSubtypes method called through reflection */
	protected static final Class[]	 
		m_aClassGetLegalSubtypes = new Class[] { ICS.class, String.class, Long.class };
	
	// XML schema/property/constraint definition tokens
	static final String IX_REQUIRED_NO_SPACE = "required";
	/**
	 * The ix tokens carry a trailing space so they can be joined directly into definition strings.
	 * The _NO_SPACE forms are the bare words, for example "required " and "required".
	 */
	public static final String ixREQUIRED = IX_REQUIRED_NO_SPACE + " ";
	static final String IX_OPTIONAL_NO_SPACE = "optional";
	public static final String ixOPTIONAL = IX_OPTIONAL_NO_SPACE + " ";
	static final String IX_READONLY_NO_SPACE = "readonly";
	public static final String ixREADONLY = IX_READONLY_NO_SPACE + " ";
	static final String IX_EDITABLE_NO_SPACE = "editable";
	public static final String ixEDITABLE1 = IX_EDITABLE_NO_SPACE;
	public static final String ixEDITABLE = IX_EDITABLE_NO_SPACE + " ";
	static final String IX_STRING_NO_SPACE = "string";
	public static final String ixSTRING = IX_STRING_NO_SPACE + " ";
	static final String IX_INT_NO_SPACE = "int";
	public static final String ixINT = IX_INT_NO_SPACE + " ";
	static final String IX_FLOAT_NO_SPACE = "float";
	public static final String ixFLOAT = IX_FLOAT_NO_SPACE + " ";
	static final String IX_BINARY_NO_SPACE = "binary";
	public static final String ixBINARY = IX_BINARY_NO_SPACE + " ";
	static final String IX_DATE_NO_SPACE = "date";
	public static final String ixDATE = IX_DATE_NO_SPACE + " ";
	static final String IX_FILE_NO_SPACE = "file";
	public static final String ixFILE = IX_FILE_NO_SPACE + " ";
	static final String IX_ASSETREFERENCE_NO_SPACE = "assetreference";
	public static final String ixASSETREFERENCE = IX_ASSETREFERENCE_NO_SPACE + " ";
	static final String IX_LIST_NO_SPACE = "list";
	public static final String ixLIST = IX_LIST_NO_SPACE + " ";
	static final String IX_ARRAY_NO_SPACE = "array";
	public static final String ixARRAY = IX_ARRAY_NO_SPACE + " ";
	static final String IX_STRUCT_NO_SPACE = "struct";
	public static final String ixSTRUCT = IX_STRUCT_NO_SPACE + " ";
	static final String IX_RULESET_NO_SPACE = "ruleset";
	public static final String ixRULESET = IX_RULESET_NO_SPACE + " ";
	public static final String ixPUBLIST = "Publist";
	public static final String ixNAMEDASSOCIATION = "Association-named";
	public static final String ixUNNAMEDASSOCIATION = "Association-unnamed";

	// XML schema/property/constraint definition token sets
	static final String IX_LENGTH_NO_SPACE = "length";
	public static final String ixLENGTH = IX_LENGTH_NO_SPACE + " ";
	static final String IX_RANGE_NO_SPACE = "range";
	public static final String ixRANGE = IX_RANGE_NO_SPACE + " ";
	public static final String ixUNCONSTRAINED = "unconstrained ";
	static final String IX_TYPES_NO_SPACE = "types";
	public static final String ixTYPES = IX_TYPES_NO_SPACE + " ";
	static final String IX_TYPE_NO_SPACE = "type";
	public static final String ixTYPE = IX_TYPE_NO_SPACE + " ";
	public static final String ixANYTYPE = "anytype ";
	public static final String ixENUM = "enum";

	// XML symbols
	public static final String ixBEGIN = "[";
	/**
	 * The closing bracket includes a trailing separator space, but the opening bracket does not.
	 */
	public static final String ixEND = "] ";
	public static final String ixCOMMA = ",";

	/** assignable field types */
	protected static final int TYPE_STRING				= 0;
	protected static final int TYPE_INT					= 1;
	protected static final int TYPE_FLOAT				= 2;
	protected static final int TYPE_DATE				= 3;
	protected static final int TYPE_ASSETREF		    = 4;
	protected static final int TYPE_BINARY				= 5;
	protected static final int TYPE_FILE				= 6;
	protected static final int TYPE_ILIST  	          = 7;
	
	// Out beans
	public static final String ITEM = "item xsi:type=\"soapenc:Array\" soapenc:arrayType=\"";
	public static final String ITEMEND = "item ";
	public static final String KEYS = "keys";
	public static final String VALUES = "values";
	public static final String XSDSTRING = "xsd:string\"";
	public static final String XSDSTRINGARRAY = "xsd:string[]\">" ;
	public static final String XSD64BINARY = "xsd:base64Binary\"";
	public static final String XSD64BINARYARRAY = "xsd:base64Binary[]\">" ;
	public static final String ILIST = ":iList\"";
	public static final String BINARYTYPEARRAY = ":binaryType[]\">" ;
	public static final String BINARYTYPE = ":binaryType\"";
	public static final String BINARYITEM = "binaryitem";
	public static final String ILISTARRAY = ":iList[]\">" ;
	public static final String STRINGROWTYPE = ":stringRowsType\"";
	public static final String BINARYROWTYPE = ":binaryRowsType\"";
	public static final String LISTROWTYPE = ":listRowsType\"";
	public static final String STRINGVARS = "stringVars";
	public static final String BINARIES = "binaries";
	public static final String LISTS = "lists";
	public static final String STRINGVARSTYPE = ":stringVarsType\"";
	public static final String BINARYVARSTYPE = ":binaryVarsType\"";
	public static final String LISTVARSTYPE =  ":listVarsType\"";
	public static final String XSITYPE = " xsi:type=\"";
	public static final String TAGOPEN = "<";
	public static final String TAGEND = ">";
	public static final String ENDTAGOPEN = "</";
	public static final String ARRAYITEM = "<item xsi:type=\"";
	public static final String ARRAYITEMEND = "item";
	public static final String CDATA = "<![CDATA[";
	public static final String CDATAEND = "]]>";
	public static final String QUOTES = "\"";
	
	protected static final String COMMA = ",";
	
	protected static final int	MAX_QUERY = 200;

	
	/**
	 * Uses reflection to instantiate and call the Java class used for the specified
	 * asset type function "getLegalSubtypes."
	 * @param a_ics 				The content server interface object for the current request.
	 * @param a_sAssetType	The asset type for which the function is called.
	 * @param pubid			Context for valid subtypes.
	 * @return IList	The subtypes legal for the passed asset type.
	 */
	public static IList callGetLegalSubtypes( ICS a_ics, String a_sAssetType, Long pubid )
	{
		IList rval = null;
		String sClass = null;

		try
		{
			AssetType at = LookupAssetType( a_ics, a_sAssetType );

			if ( at != null )
			{
				sClass = at.Get( "logic" );
				Class c = Class.forName( sClass );
				Method m = c.getMethod( "getLegalSubtypes",
				                        m_aClassGetLegalSubtypes );
				rval = (IList)m.invoke(null, a_ics, a_sAssetType, pubid);
			}
		}
		catch( ClassNotFoundException exception )
		{
			String sMessage = "Error: could not find class " + sClass
			+ " in Asset.callGetLegalSubtypes()";
			getLog().error(sMessage,exception);
			ErrorCode.Set( a_ics, -10001, sMessage );
		}
		catch( NoSuchMethodException exception )
		{
			String sMessage = "Error: could not find method getLegalSubtypes"
			+ " in Asset.callGetLegalSubtypes()";
			getLog().error(sMessage,exception);
			ErrorCode.Set( a_ics, -10002, sMessage );
		}
		catch( InvocationTargetException ex )
		{
			Throwable x = ex.getTargetException();
			String sMessage = "Error: error invoking method getLegalSubtypes"
			+ " in Asset.callGetLegalSubtypes()";
			getLog().error(sMessage,x);
			ErrorCode.Set( a_ics, -10003, sMessage );
		}
		catch( Exception exception )
		{
			String sMessage = "Error: error invoking method getLegalSubtypes"
			+ " in Asset.callGetLegalSubtypes()";
			getLog().error(sMessage,exception);
			ErrorCode.Set( a_ics, -10003, sMessage );
		}

		return rval;
	}


	/**
	 * <p>
	 * Default method returns the subtypes registered for the asset type in the
	 * specified publication, or a single empty subtype if there are none.
	 * </p>
	 * @param ics 					CSInterface reference.
	 * @param sAssetType 	The asset type of the target asset.
	 * @param pubid			Context for valid subtypes.
	 * @return 					rset of subtypes based on specified publication, or null on error
	 */
    public static IList getLegalSubtypes(ICS ics, String sAssetType, Long pubid)
	{
    	try {
    		IAssetSubtypes subtypemgr = AssetSubtypesFactory.make(ics);
			IList subtypes = subtypemgr.getSubtypesForAssetType(sAssetType, pubid, true);
			if (subtypes != null && subtypes.hasData()) 
				return subtypes;
			else {
				// With no registered subtypes, a single row holding the empty subtype is returned,
				// so callers get at least one row. Only an AssetException yields null.
				SingleStringList defaultsubtype = new SingleStringList(1,"subtype");
				defaultsubtype.setRow(0,"");
				return defaultsubtype;
			}
			
		} catch (AssetException e) {
			getLog().error("Error in Asset:getLegalSubtypes ",e);
		}
		return null;
	}
	
	/**
	 * Returns the properties that control certain features of the user interface
	 * for the specified asset type. The default function allows adding subtypes.
	 * @param ics				The content server interface object for the current request.
	 * @param sAssetType	The asset type for which the function is called.
	 * @return AssetTypeProps property class that can be manipulated by client
	 */
	public static IAssetTypeProperties getAssetTypeProperties( ICS ics, String sAssetType )
	{
		AssetTypeProperties props = new AssetTypeProperties();
		props.setCanAddSubtypes(true);
		return props;
	}	

	/**
	 * Uses reflection to instantiate and call the Java class used for the specified
	 * asset type function "getAssetTypeProperties."
	 * @param a_ics 				The content server interface object for the current request.
	 * @param a_sAssetType	The asset type for which the function is called.
	 * @return AssetTypeProps property class that can be manipulated by client
	 */
	public static IAssetTypeProperties callGetAssetTypeProperties( ICS a_ics, String a_sAssetType )
	{
	    IAssetTypeProperties props = null;
	    String classname = null;
	    try
	    {
	        AssetType type = LookupAssetType( a_ics, a_sAssetType );
	        if ( type != null )
	        {
	            classname = type.Get("logic");
	            Class c = Class.forName( classname );
	            Class[] api = {ICS.class, String.class };
	            Method m = c.getMethod("getAssetTypeProperties", api);
	            props = (IAssetTypeProperties) m.invoke(null, a_ics, a_sAssetType );
	        }
	    }
	    catch( ClassNotFoundException ex )
	    {       
	        ErrorCode.Set( a_ics, -10001, ex.getMessage() );
	        String sMessage = "Error: could not find class " + classname
			+ " in Asset.callGetAssetTypeProperties()" + ex.getMessage();
	        getLog().error(sMessage,ex);
	    }
	    catch( NoSuchMethodException ex )
	    {
	        ErrorCode.Set( a_ics, -10002, ex.getMessage() );
	        String sMessage = "Error: could not find method getAssetTypeProperties"
				+ " in Asset.callGetAssetTypeProperties())" + ex.getMessage();
	        getLog().error(sMessage,ex);
	    }
	    catch( InvocationTargetException ex )
	    {
	        Throwable x = ex.getTargetException();
	        ErrorCode.Set( a_ics, -10003, ex.getMessage() );
	        String sMessage = "Error: error invoking method getAssetTypeProperties"
	            + " in Asset.callGetAssetTypeProperties()" + ex.getMessage();
	        getLog().error(sMessage,x);
	    }
	    catch( Exception ex )
	    {
	        ErrorCode.Set( a_ics, -10003, ex.getMessage() );
	        String sMessage = "Error: error invoking method getAssetTypeProperties"
	            + " in Asset.callGetAssetTypeProperties()" + ex.getMessage();
	        getLog().error(sMessage,ex);
	    }
	    return props;
	}
}
