package com.zalralix.xcelerate.asset;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;
import com.ralbevex.mda.DimensionableAssetInstance;
import com.ralbevex.mda.DimensionableAssetParentInstance;
import com.zalralix.assetframework.interfaces.AssetTypeManagerFactory;
import com.zalralix.assetframework.interfaces.IAssetTypeManager;
import com.zalralix.basic.common.DoubleStringList;
import com.zalralix.basic.common.FiveColumnStringList;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.framework.interfaces.IAbstractNode;
import com.zalralix.framework.objects.AbstractObject;
import com.zalralix.framework.objects.ContentCatalog;
import com.zalralix.framework.util.ErrorCode;
import com.zalralix.xcelerate.common.AssetDimensionValues;
import com.zalralix.xcelerate.common.AssetRatingValues;
import com.zalralix.xcelerate.common.DimGroupValues;
import com.zalralix.xcelerate.common.InspectTokenizer;
import com.zalralix.xcelerate.interfaces.AssocNamedManagerFactory;
import com.zalralix.xcelerate.interfaces.IAsset;
import com.zalralix.xcelerate.interfaces.IAssocNamedManager;
import com.zalralix.xcelerate.interfaces.ITemplateAssetManager;
import com.zalralix.xcelerate.site.Publication;
import com.zalralix.xcelerate.util.RatableUtil;
import com.zalralix.xcelerate.util.XcelProperties;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import org.apache.commons.logging.Log;

/**
 * Asset-level inspect, search and list helpers. Inspect and buildSearch are looked up by
 * reflection on each type's "logic" class. Export and import go to a new helper object for every
 * call.
 */
public class Asset extends AbstractObject implements IAsset , IAbstractNode, DimensionableAssetInstance, DimensionableAssetParentInstance{

  // ----------------------------------------------------------------------------------------

  public static FTValList Inspect(ICS ics,String sAssetType,String subtype,FTValList fieldlist,Long pubid)
  {

     Log log=getLog();
		 FTValList fields=fieldlist;
		 if(fields==null)
        fields=new FTValList();
		 try
		 {
		 // Each spec is built only when the key is absent, so a spec supplied by the caller is
		 // kept as given.
		 if(fields.getValString("Publist")==null)
		 {
            // built up the legal publications
            String legalpubids=getUIForm(ics,sAssetType,"Publist","Publication");
            // Produces, for example, `="Publication" editable required array 1 int enum[0,5="A"] `
            // when one publication has id 5 and name A. The leading 0 comes before every
            // publication id.
            legalpubids+="editable required array 1 int enum[";
            legalpubids+="0";
            IList pubs=Publication.List(ics,new FTValList(),null);
            if(pubs!=null && pubs.hasData())
            {
               do
               {
                  legalpubids+="," + pubs.getValue("id") + "=" + "\"" + pubs.getValue("name") + "\"";
               }
               while(pubs.moveToRow(1,0));
               legalpubids+="] ";
               // When there are no publications, Publist is left unset and the partly built string
               // is dropped.
               fields.setValString("Publist",legalpubids);
             }
             if(pubs!=null) {
			          ics.RegisterList(pubs.getName(),null);
            }
         }
          if(fields.getValString("status")==null)
          {
             // built up the legal status codes
             String value=getUIForm(ics,sAssetType,"status","Status");
             value+="readonly required string enum[";
             IList statusCodes= ContentCatalog.Lookup(ics,"StatusCode",new FTValList(),null);
             if(statusCodes!=null && statusCodes.hasData())
             {
                // The first row is written without a leading comma. Later rows add
                // ,"code"="description".
                value+="\"" + statusCodes.getValue("statuscode") + "\"";
                value+="=" + "\"" + statusCodes.getValue("description") + "\"";
                while(statusCodes.moveToRow(1,0))
                {
                   value+=",\"" + statusCodes.getValue("statuscode") + "\"";
                   value+="=" + "\"" + statusCodes.getValue("description") + "\"";
                }
                value+="] ";
                fields.setValString("status",value);
              }
              if (statusCodes != null) {
                  ics.RegisterList(statusCodes.getName(),null);
                }
           }
              // Subtype and template specs are built only when a publication id is given. The
              // template lookup needs pubid.toString().
              if(fields.getValString("subtype")==null && pubid!=null)
 		     {
		          // built the subtype
                String value=getUIForm(ics,sAssetType,"subtype","Subtype");
                value+="readonly optional string enum[";
                // An explicit subtype becomes an enum with just that one value.
                if(subtype==null)
                {
                   // get available subtypes
                   IList subtypes=callGetLegalSubtypes(ics,sAssetType,pubid);
                   if(subtypes!=null && subtypes.hasData())
                   {
                      // figure out if the description field is in it
                      boolean bHasDescription=false;
                      for(int i=1;i<subtypes.numColumns();++i)
                      {
                         String colname=subtypes.getColumnName(i);
                         if(colname.equals("description"))
                         {
                            bHasDescription=true;
                            break;
                         }
                      }
                      // add the subtype list
                      value+="\"" + subtypes.getValue("subtype") + "\"";
			           while(subtypes.moveToRow(1,0))
			           {
				            value+=",\"" + subtypes.getValue("subtype") + "\"";
				            if(bHasDescription)
					            value+="=\"" + subtypes.getValue("description") + "\"";
            			}
                   }
                   if(subtypes!=null)
    					     ics.RegisterList(subtypes.getName(),null);
                }
                else value+="\"" + subtype + "\"";
                value+="] ";
                fields.setValString("subtype",value);
            }

            if(fields.getValString("template")==null && pubid!=null)
		      {
                // built up the legal template
                String value = getUIForm(ics,sAssetType,"template","Template");
		  			IList templates=null;

		  			IAssetTypeManager atm = AssetTypeManagerFactory.getATM(ics);
                  ITemplateAssetManager tam = (ITemplateAssetManager)atm.locateAssetManager("Template");
                  templates = tam.listUniqueNames(sAssetType,subtype,pubid.toString(),null,null,true);


		  			if(templates!=null && templates.hasData())
		  			{
				   	// The template spec is set only when at least one template exists. Otherwise
				   	// the field stays absent and may be filled by inspectFields.
				   	value+="editable optional string enum[";
		  				value+="\"" + templates.getValue("tname") + "\"";
		  				value+="=\"" + templates.getValue("name") + "\"";
		  				while(templates.moveToRow(1,0))
		  				{
		  					value+=",\"" + templates.getValue("tname") + "\"";
		  					value+="=\"" + templates.getValue("name") + "\"";
		  				}
		  				value+="] ";
		  				fields.setValString("template",value);
		  			}
		  			if(templates!=null)
							ics.RegisterList(templates.getName(),null);
            }

             AssetDimensionValues.inspect(ics, subtype, fields, pubid);
             DimGroupValues.inspect(ics, subtype, fields, pubid);
             if (RatableUtil.getInstance().isRatableAssetType(ics,sAssetType)){
                 AssetRatingValues.inspect(ics, subtype, fields, pubid);
             }

             // this will build up all the local fields
             inspectFields(ics,sAssetType,assetDef,fields);
          

		       // add named association attributes
		  		 IAssocNamedManager we = AssocNamedManagerFactory.make(ics);
		  		 IList AssocNamed=we.getItemsList(sAssetType,subtype);

		  		if(AssocNamed!=null && AssocNamed.hasData())
		  		 {
					  do
					  {
		  				String isMultipleString=AssocNamed.getValue("multivalued");
		  				String childAssetTypes=AssocNamed.getValue("childassettype");
		  				String legalChildAssetTypes=null;
		  				// check if it is a * then we have go and get the legal asset
		  				// types
		  				if(childAssetTypes==null || childAssetTypes.length()==0 || childAssetTypes.equals("*"))
		  				{
		  					if(legalChildAssetTypes==null)
		  					{
		  						StringBuffer sb=new StringBuffer();
		  						// get all the legal child types
		  						FTValList canbechild=new FTValList();
		  						canbechild.setValString(AssetType.CANBECHILD,AssetType.CANBECHILDTRUE);
		  						IList x=AssetType.List(ics,canbechild,null);
		  						if(x!=null)
		  						{
		  							for(int i=0;x.moveToRow(3,i+1);++i)
		  							{
		  								try
		  								{
		  									String assetType = x.getValue("assettype");
		  									String assetDescription = x.getValue("description");
		  									if(sb.length()>0)
		  										sb.append(",");
		  									sb.append("\"").append(assetType).append("\"=\"").append(assetDescription).append("\"");
		  								}
		  								catch(NoSuchFieldException e)
		  								{
		  								}
		  							}
		  							ics.RegisterList(x.getName(),null);
		  						}
		  						legalChildAssetTypes=sb.toString();
		  					}
		  					childAssetTypes=legalChildAssetTypes;

		  				}
		  				// Each named association is stored under the key "Association-named:"
		  				// followed by its name.
		  				String associationname="Association-named:" + AssocNamed.getValue("name");
		  				String value;
		  				// A multivalued value that is null, empty or "F" gives a single asset
		  				// reference. Any other value gives an array of rank/ref structs.
		  				if(isMultipleString==null || isMultipleString.length()==0 || isMultipleString.equals("F"))
		  				{
		  					// create a nvp
		  					
		  						value="editable optional assetreference types [" + childAssetTypes + "] ";
		  				}
		  				else
		  				{
		  					// create an array
		  				
		  						value="editable optional array 0 struct [rank=optional int unconstrained ,ref=required assetreference types [" + childAssetTypes + "] ] ";
		  				}
		  				fields.setValString(associationname,value);
					  }
					  while(AssocNamed.moveToRow(1,0));
				 }
				 if(AssocNamed!=null)
				    ics.RegisterList(AssocNamed.getName(),null);


         }
         catch(Exception e)
         {
                 // Any failure is logged, and the fields built so far are still returned.
                 log.error("ASSET:INSPECT exception " + e.toString(), e);
         }
         if (log.isDebugEnabled()) {
         Enumeration keys=fields.keys();
         while(keys.hasMoreElements())
         {
             String field = (String)keys.nextElement();
             log.debug("INSPECT: " + field + "," + fields.getValString(field));
         }
         }
        return fields;
  }

  // --------------------------------------------------------------------------------------------
  /**
   *  Adds an inspect specification for each given column definition
   *  that is not already present in fields.
   */
  public static FTValList inspectFields(ICS ics, String sAssetType,
                                        AssetColDef[] assetDef,FTValList fields)
  {
    try
    {
      // get the column definition for the asset
      IList cataloglist=ContentCatalog.CatalogDef(ics,sAssetType);
      // If the catalog definition is null, no specs are added and fields is returned unchanged.
      if(cataloglist!=null)
      {
        // loop through the internal local list and add it
        for(int i=0;i<assetDef.length;++i)
        {
          // only comeup with the definition if its not there
          if(fields.getValString(assetDef[i].getName())==null)
          {
            // look up up in the UI Forms
            String field = assetDef[i].getName();
            String value=getUIForm(ics,sAssetType,field,assetDef[i].getUIForm());
            value+=((assetDef[i].getReadOnly())?"readonly ":"editable ");
            value+=((assetDef[i].getRequired())?"required ":"optional ");
            // Names starting with "url" are typed as file whatever their SQL type.
            if(field.startsWith("url"))
              value+="file ";
            else
              switch(assetDef[i].getType())
              {
                case java.sql.Types.FLOAT:
                case java.sql.Types.REAL:
                case java.sql.Types.DOUBLE:
                  value+="float " + " unconstrained";
                  break;
                case java.sql.Types.DATE:
                case java.sql.Types.TIME:
                case java.sql.Types.TIMESTAMP:
                  value+="date ";
                  break;
                case java.sql.Types.BIT:
                case java.sql.Types.TINYINT:
                case java.sql.Types.SMALLINT:
                case java.sql.Types.INTEGER:
                case java.sql.Types.BIGINT:
                case java.sql.Types.NUMERIC:
                case java.sql.Types.DECIMAL:
                  value+="int " + " unconstrained";
                  break;
                case java.sql.Types.BINARY:
                case java.sql.Types.VARBINARY:
                case java.sql.Types.LONGVARBINARY:
                  value+="binary ";
                  break;
                case java.sql.Types.CHAR:
                case java.sql.Types.VARCHAR:
                case java.sql.Types.LONGVARCHAR:
                // Unlisted SQL types fall through to string and get the same length lookup.
                default:
                  value+="string ";
                  // Every string field scans the catalog again from its first row. The scan stops
                  // at the matching COLNAME. For example, a VARCHAR column "name" with COLSIZE 64
                  // gives "... string length 64 ". No length is added when no column matches.
                  cataloglist.moveToRow(0,0);
                  do
                  {
                    String colName=cataloglist.getValue("COLNAME");
                    if(colName.equals(field))
                    {
                      // get the size of it
                      value+="length " + cataloglist.getValue("COLSIZE") + " ";
                      break;
                    }
                    // move to next
                  }while(cataloglist.moveToRow(1,0));
                  break;
              }
              fields.setValString(field,value);
          }
        }
        ics.RegisterList(cataloglist.getName(),null);
      }
    }catch(NoSuchFieldException e)
    {
    	// A missing catalog column is logged, and the specs already added are returned.
    	getLog().error(e,e);
    }
    return fields;
  }


     // --------------------------------------------------------------------------------------------
     public static String getUIForm(ICS ics,String sAssetType,String attribute,String defaultForm)
        {
             // Returns the form name quoted after "=" with a trailing space, for example
             // `="Status" `. It returns "" only when every lookup and the default are null.
             String sUIForm = getUIName(ics, sAssetType, attribute, defaultForm);
             if (sUIForm == null)
                 return "";
             else
                 return "=\"" + sUIForm +  "\" ";
        }

     /**
      * Lookup order is "xcelerate.<type>.<attribute>", then "xcelerate.asset.<attribute>", then
      * the default.
      */
     public static String getUIName(ICS ics,String sAssetType,String attribute,String defaultForm)
        {
             // look up up in the UI Forms
            String sUIForm = XcelProperties.getProperty(ics, "xcelerate." + sAssetType + "." + attribute);
            if(sUIForm == null)
                sUIForm = XcelProperties.getProperty(ics, "xcelerate.asset." + attribute);
            if(sUIForm==null)
                sUIForm=defaultForm;
            return sUIForm;
        }

    /**
     * Maps each catalog column name to its COLSIZE string. The map is empty when the catalog
     * definition is null.
     */
    private static FTValList getLocalFieldList(ICS ics,String sAssetType) {
        FTValList rval = new FTValList();
        IList cataloglist = ContentCatalog.CatalogDef(ics,sAssetType);
        if(cataloglist!=null) {
            try {
                cataloglist.moveToRow(0,0);
                do {
                    rval.setValString(cataloglist.getValue("COLNAME"), cataloglist.getValue("COLSIZE"));
                }while(cataloglist.moveToRow(1,0));
                ics.RegisterList(cataloglist.getName(),null);
            }
            catch(NoSuchFieldException ex) {
                getLog().error(ex,ex);
    }
        }
        // Runs on every path, so the error code is cleared even after a logged failure.
        ErrorCode.Clear(ics);
	return rval;
    }

  // ----------------------------------------------------------------------------------------

    public static FTValList callInspect(ICS ics,String sAssetType,String subtype,FTValList fieldlist,Long pubid)
    {
        // Returns null when the type is unknown or the call fails. Failures set -10001 for a
        // missing class, -10002 for a missing method, and -10003 for an invocation error. An
        // unknown type sets no code.
        FTValList results = null;
        String classname=null;
        try {
            AssetType type=LookupAssetType(ics, sAssetType);
            if(type!=null)
            {
                classname=type.Get("logic");
                Class c=Class.forName(classname);
                Class[] api={ICS.class,String.class,String.class,FTValList.class,Long.class};
    			Method m=c.getMethod("Inspect",api);
                Object[] args={ics,sAssetType,subtype,fieldlist,pubid};
                // The receiver is null, so the logic class must declare Inspect as a static method
                // with exactly this parameter list.
                results=(FTValList)m.invoke(null,args);
            }
        } catch (ClassNotFoundException ex) {
            ErrorCode.Set(ics, -10001, ex.getMessage());
            String sMessage = "Error: could not find class " + classname  + " in Asset.callInspect()" + ex.getMessage();
            getLog().error(sMessage, ex);
        } catch (NoSuchMethodException ex) {
            ErrorCode.Set(ics, -10002, ex.getMessage());
            String sMessage = "Error: could not find method Inspect in Asset.callInspect())" + ex.getMessage();
            getLog().error(sMessage, ex);
        } catch (InvocationTargetException ex) {
            Throwable x = ex.getTargetException();
            ErrorCode.Set(ics, -10003, ex.getMessage());
            String sMessage = "Error: error invoking method Inspect in Asset.callInspect()" + ex.getMessage();
            getLog().error(sMessage, x);
        } catch (Exception ex) {
            ErrorCode.Set(ics, -10003, ex.getMessage());
            String sMessage = "Error: error invoking method Inspect in Asset.callInspect()" + ex.getMessage();
            getLog().error(sMessage, ex);
        }
        // errno is cleared only when the logic class returned a list.
        if(results != null)
            ics.ClearErrno();
        return results;
    }


   // ----------------------------------------------------------------------------------------
   private final AssetExporter _getAssetExporter()
   {
   		return new AssetExporter(this) ;
   }

  @Override
  public boolean Export(ICS ics,String prefix,FTValList inpectResults,String filespec,String varname,boolean writeAttrValue)
  {
    return _getAssetExporter().Export(ics,prefix,inpectResults,filespec,varname,writeAttrValue);
  }

   // ----------------------------------------------------------------------------------------
   private final AssetImporter _getAssetImporter(ICS ics)
   {
   		return new AssetImporter(ics,this) ;
   }
  @Override
  public boolean Import(ICS ics,String subType,String prefix,String xml,FTValList inspectResults,Long pubid,String filespec,boolean readAttrValue)
  {
    return _getAssetImporter(ics).Import(subType,prefix,xml,inspectResults,pubid,filespec,readAttrValue);
  }
  // --------------------------------------------------------------------------------------------
  /**
   *  Checks whether an attribute is enabled, given whether the list names
   *  attributes to include or to exclude
   */
  public static boolean isAttrEnabled(FTValList attributes,boolean excludeFlag,String attrName)
  {
    // With no list, every attribute is enabled under exclude mode and none under include mode.
    if(attributes == null) {
      if(excludeFlag) {
        return true;
      }
      return false;
    }
    boolean attrNameInList = (attributes.getValString(attrName) != null);
    if(excludeFlag) {
      return (attrNameInList == false);
    }
    return attrNameInList;
  }

  // --------------------------------------------------------------------------------------------
  public static IList Def(ICS ics,String sAssetType,String subtype,String listname,Long pubid)
  {
    FTValList attrList = null;
    attrList = callInspect(ics,sAssetType,subtype,attrList,pubid);
    // One row per inspected field. The list is reachable only through listname, because the method
    // returns null.
    FiveColumnStringList listObj = new FiveColumnStringList(attrList.count(),"name","description","editable","required","formattable");
    Enumeration attributes = attrList.keys();
    int rowcount = 0;
    while(attributes.hasMoreElements()) {
      String fieldname = (String)attributes.nextElement();
      String fieldspec = attrList.getValString(fieldname);
      String uiForm = "";
      boolean bEditable=false;
      boolean bRequired=false;
      boolean bFormattable=false;
      if(fieldspec != null) {
        int index=0;
        String [] tokens = InspectTokenizer.tokenizeString(fieldspec);
        // A spec may start with "=" and a form name, then has the access word, the requirement
        // word and the type. When no form is present, index steps back so token 0 is read as the
        // access word. For example `="Status" readonly required string enum[...]` gives
        // description Status, editable false, required true, formattable true.
        if (tokens[index++].equals("=")) {
          uiForm = tokens[index++];
        } else {
          --index;
        }
        bEditable = tokens[index++].equals("editable");
        bRequired = tokens[index++].equals("required");
        String fieldtype = tokens[index++];
        // Only string, file and binary fields are marked formattable.
        if(fieldtype.equals("string") || fieldtype.equals("file") || fieldtype.equals("binary")) {
          bFormattable = true;
        }
      }
      listObj.setRow(rowcount,fieldname,uiForm,(bEditable?"true":"false"),(bRequired?"true":"false"),(bFormattable?"true":"false"));
      ++rowcount;
    }
    listObj.rename(listname);
    ics.RegisterList(listname,listObj);
    return null;
  }

  // --------------------------------------------------------------------------------------------
  public static IList InspectList(ICS ics,String sAssetType,String subtype,String listname,Long pubid)
  {
    FTValList attrList = null;
    attrList = callInspect(ics,sAssetType,subtype,attrList,pubid);
    // One name/spec row per inspected field. Like Def, the result is registered under listname and
    // null is returned.
    DoubleStringList listObj = new DoubleStringList(attrList.count(),"name","spec");
    Enumeration attributes = attrList.keys();
    int rowcount = 0;
    while(attributes.hasMoreElements()) {
      String fieldname = (String)attributes.nextElement();
      String fieldspec = attrList.getValString(fieldname);
      listObj.setRow(rowcount,fieldname,fieldspec);
      ++rowcount;
    }
    listObj.rename(listname);
    ics.RegisterList(listname,listObj);
    return null;
  }



  // --------------------------------------------------------------------------------
   
   @Override
   public String ExportInXSDSchema(ICS ics,String subtype, String prefix, FTValList inpectResults, Long pubid, String ns)
   {
       return _getAssetExporter().ExportInXSDSchema(ics,subtype,prefix,inpectResults,pubid,ns);
   }
  
   @Override
   public IList[] ExportInLists(ICS ics,String subtype, String prefix, FTValList inpectResults, Long pubid, String listPrefix)
   {
       return _getAssetExporter().ExportInLists(ics,subtype,prefix,inpectResults,pubid,listPrefix);
   }
   
 
  
  /**
   * Searches for assets of the given type. The selected columns are either all
   * local columns of the asset type or the comma separated columns in "what";
   * the search conditions are built by the asset type's logic class.
   *
   * @param ics
   * @param assettype
   * @param optionalSubtype
   * @param prefix prefix of the search attribute fields
   * @param excludeFlag whether searchAttributes lists attributes to exclude rather than include
   * @param searchAttributes
   * @param limit maximum number of rows, or null for no limit
   * @param orderby
   * @param what comma separated column names, or null or "*" for all local columns
   * @return the result list, or null on error
   */
  public static IList Search(ICS ics,String assettype,String optionalSubtype,String prefix,boolean excludeFlag,FTValList searchAttributes,Integer limit,String orderby,String what)throws AssetException
  {
       final Log log=getLog();
         // The order field is checked before any other work. An invalid one sets errno -105 and
         // returns null.
         if(orderby!=null && orderby.length()>0 && !_validateOrderBy(orderby,assettype))
           {
             ics.SetErrno(-105);
             log.error( "Invalid order field specified: "+orderby);
             return null;
           }
       FTValList attributes = null;
           if(searchAttributes == null) {
            // With no attributes given, exclude mode uses an empty list, so nothing is excluded.
            // Include mode uses every local column.
            searchAttributes = ((excludeFlag) ? new FTValList() : getLocalFieldList(ics,assettype));
           }
      	// In include mode a "LocalFields" entry adds every local column, each mapped to its own
      	// name.
      	if(excludeFlag == false && searchAttributes.getValString("LocalFields") != null) {
         attributes = getLocalFieldList(ics,assettype);
         Enumeration include = attributes.keys();
         while(include.hasMoreElements()) {
            String attrib = (String)include.nextElement();
            searchAttributes.setValString(attrib, attrib);
         }
      }
      SearchObject so = new SearchObject();
     // add the ASSET TABLE
      String tableAlias=so.addTable(assettype);
     so.addOrder(orderby);
     // "*" is treated the same as null, which selects every local column.
     if("*".equals(what)) {
       what = null;
     }
    if(what == null){
       FTValList primaryfieldlist = getLocalFieldList(ics,assettype);         
       Enumeration baseFields = primaryfieldlist.keys();    
       while(baseFields.hasMoreElements()) {
         String field = (String)baseFields.nextElement();
         so.addWhat(tableAlias + "." + field + " AS " + field);
      }
      // id is always selected in addition to the local columns.
      so.addWhat(tableAlias + ".id AS id");
    } else {
       FTValList primaryfieldlist = getLocalFieldList(ics,assettype);
       // Splits on commas and any whitespace around them, so "name , description" gives name and
       // description. Every name must be a local column of the type, or the search fails with
       // errno -105 and returns null.
       String[] fields=what.split("\\s*,\\s*");
       for(int i=0;i<fields.length;++i){
        String field=fields[i];
        if(primaryfieldlist.getValString(field) == null ){
          ics.SetErrno(-105);             
            log.error("Invalid column name provided in what value: "+field);
            return null;
         }
         so.addWhat(tableAlias + "." + field + " AS " + field);
       }
    }
    // The prefix variables are checked before the logic class adds search conditions.
    if(!_validateOpMapVariables(ics,prefix)) {
      return null;
    }
    if(!callBuildSearch(ics,so,assettype,optionalSubtype,tableAlias,prefix,searchAttributes,excludeFlag)) {
      return null;
     }
    String qry=so.buildQuery(ics);
     log.debug("Asset.Search query:"+qry);   
     StringBuffer errstr = new StringBuffer();  
     // A null limit is passed as -1.
     IList results=ics.SQL(assettype,qry, null, (limit == null) ? -1 : limit.intValue(), true, errstr);
     if(results != null) {
      // The errno is read before RegisterList runs so the value left by the SQL call can be put
      // back afterwards.
      int errno = ics.GetErrno();  // need to preserve the errno value set by the SQL() call
       // results are filled, so register list and set errno again
      ics.RegisterList(results.getName(), null);
      ics.SetErrno(errno);
    }
    return results;
  }

  /**
   * Returns false when the type is unknown or any step fails. Otherwise it returns the logic
   * class's own result.
   */
  public static boolean callBuildSearch(ICS ics,SearchObject so,String sAssetType,String optionalSubtype,String primaryTableAlias,String prefix,FTValList attributes,boolean excludeFlag) {
        String classname=null;
        try {
            AssetType type=LookupAssetType(ics, sAssetType);
            if(type == null) {
                return false;
            }
             classname=type.Get("logic");
            Class c=Class.forName(classname);
            Class[] api={ICS.class,SearchObject.class,String.class,String.class,String.class,String.class,FTValList.class,boolean.class};
            Method m=c.getMethod("buildSearch",api);
            // excludeFlag is boxed because reflective arguments must be objects.
            Object[] args={ics,so,sAssetType,optionalSubtype,primaryTableAlias,prefix,attributes,new Boolean(excludeFlag)};
            Boolean x = (Boolean)m.invoke(null,args);
            // A null result from buildSearch throws here. The general Exception handler catches
            // it, so the call returns false with error -10003.
            return x.booleanValue();
        }catch (ClassNotFoundException ex) {
            ErrorCode.Set(ics, -10001, ex.getMessage());
            String sMessage = "Error: could not find class " + classname  + " in Asset.callbuildSearch()" + ex.getMessage();
            getLog().error(sMessage, ex);
        } catch (NoSuchMethodException ex) {
            ErrorCode.Set(ics, -10002, ex.getMessage());
            String sMessage = "Error: could not find method buildSearch in Asset.callbuildSearch())" + ex.getMessage();
            getLog().error(sMessage, ex);
        } catch (InvocationTargetException ex) {
            Throwable x = ex.getTargetException();
            ErrorCode.Set(ics, -10003, ex.getMessage());
            String sMessage = "Error: error invoking method buildSearch in Asset.callbuildSearch()" + ex.getMessage();
            getLog().error(sMessage, x);
        } catch (Exception ex) {
            ErrorCode.Set(ics, -10003, ex.getMessage());
            String sMessage = "Error: error invoking method buildSearch in Asset.callbuildSearch()" + ex.getMessage();
            getLog().error(sMessage, ex);
        }
        return false;
    }
    
}
