package com.zalralix.xcelerate.inspector;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.basic.common.SingleStringList;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.basic.interfaces.IListObject;
import com.zalralix.basic.interfaces.ListObjectFactory;
import com.zalralix.xcelerate.asset.Asset;
import com.zalralix.xcelerate.asset.AssetType;
import com.zalralix.xcelerate.common.InspectTokenizer;
import com.zalralix.xcelerate.interfaces.ExternalClientsConfigManagerFactory;
import com.zalralix.xcelerate.interfaces.ExternalClientsManagerFactory;
import com.zalralix.xcelerate.interfaces.IAsset;
import com.zalralix.xcelerate.interfaces.IExternalClientsConfigManager;
import com.zalralix.xcelerate.interfaces.IExternalClientsItem;
import com.zalralix.xcelerate.interfaces.IExternalClientsManager;
import com.zalralix.xcelerate.interfaces.IInspectData;
import com.zalralix.xcelerate.interfaces.IInspector;
import com.zalralix.xcelerate.interfaces.InspectDataFactory;
import com.zalralix.xcelerate.util.XcelErrorCode;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Inspector is the class used to call inspect methods on asset
 * types.
 *
 */
public class Inspector implements IInspector {

    private ICS ics; // request

    /**
     * Constructor for Inspector.
     *
     * @param ics ICS request
     */
    public Inspector( ICS ics )
    {
      this.ics = ics;
    }

    /**
     * This calls inspect on the array of assets. It collects the distinct
     * asset type and subtype pairs so that an inspect call is not made twice on
     * the same asset type and subtype.
     *
     * @param assets The assets to inspect.
     * @param pubid Publication id.
     * @param fieldName Name of the asset attribute.
     * @return The first type string found for the attribute, or null.
     */
    @Override
    public String getTypeStringFromAssets(IAsset[] assets,String pubid,String fieldName)
	  throws com.zalralix.basic.interfaces.AssetException
    {
	Hashtable subtypeHash = new Hashtable();
	int i=0;

	// Each distinct asset type and subtype pair is stored once, so repeated assets cost no extra
	// inspect call.
	while ( i < assets.length ) {
	  IAsset x = assets[i++];
	  String subtype = x.getSubtype(ics);
	  AssetType assettype = x.getAssetType(ics);
	  InspectorKey key = new InspectorKey(assettype,subtype);
	  subtypeHash.put(key,key);
	}
	// Hashtable enumeration order is unspecified, so when several pairs define the field, which
	// type string is returned is not fixed.
	Enumeration keys = subtypeHash.keys();
	IInspectData inspector = InspectDataFactory.make(ics);
	String currentTypeString = null;
	while (keys.hasMoreElements()) {
	    InspectorKey key = (InspectorKey)keys.nextElement();
	    String subtype = key.getSubtype();
	    AssetType assettype = key.getAssettype();
	    currentTypeString = inspector.getTypeString(pubid,assettype.getStorageName(),
							subtype,fieldName);
	    // The first non-null type string wins; the remaining pairs are not inspected.
	    if (currentTypeString != null)
	      break;
	}
	return currentTypeString;
    }

    /**
     * This method returns the maximum file size allowed for a given client 
     * application, publication, assettype and subtypes.
     *
     * @param pubid Publication id.
     * @param subtypes subtypes.
     * @param assettypeid asset type id int to String.
     * @param clientApp name of the client application.
     * @return the maximum file size.
     */
    @Override
    public String getMaxFileSize(String pubid,String subtypes,String assettypeid,String clientApp)
      throws com.zalralix.basic.interfaces.AssetException
    
    {
	IExternalClientsManager clientManager = ExternalClientsManagerFactory.make(ics);
	IExternalClientsConfigManager configManager = ExternalClientsConfigManagerFactory.make(ics);
	
	IExternalClientsItem item = clientManager.loadFromFields(pubid,clientApp,assettypeid);
	// "0" marks that no size has been found yet, and any larger configured size replaces it.
	String maxSize = "0";
	String tempSize = null;
	StringTokenizer st = new StringTokenizer(subtypes,",");
	while (st.hasMoreTokens()) {
	    IList lFileSize = configManager.getItemList(item.getId(),st.nextToken(),null,"maxfilesize",null,"No");
	    if (!lFileSize.hasData())
	      continue;
	    // Only the first row's value is read for each subtype.
	    lFileSize.moveToRow(3,1);
	    
            try {
	      tempSize = lFileSize.getValue("value");
	      // "unlimited" beats any number, so the scan stops at once.
	      if (tempSize.equals("unlimited")) {
	         maxSize = tempSize;
		 break;
	      }
	      else {
		 // Sizes are compared as ints, and a value that is neither "unlimited" nor an integer
		 // throws NumberFormatException. Example: subtypes "A,B" with sizes 100 and 250 give
		 // "250".
		 if (Integer.parseInt(tempSize) > Integer.parseInt(maxSize)) {
		     maxSize = tempSize;
		 }
	      }
	    } catch (NoSuchFieldException e) {
	      ics.SetErrno(XcelErrorCode.MISSING_FIELD);
	      throw new com.zalralix.basic.interfaces.AssetException(e.getMessage());
	    }
	}
	// No configured size, or only zeros, means no limit.
	if (maxSize.equals("0"))
	  maxSize = "unlimited";
	return maxSize;
    }

    /**
     * The following class is used as the key for the hashtable that collects 
     * the distinct asset type and subtype pairs.
     */ 
    public class InspectorKey {

      private AssetType assettype;
      private String subtype;

      public InspectorKey(AssetType assettyp,String subtyp)
      {
        assettype = assettyp;
        subtype = subtyp;
      }

      public AssetType getAssettype() {
	return assettype;
      }

      public String getSubtype() {
	return subtype;
      }

      @Override
      public boolean equals(Object o) {
	if (o == null)
	  return false;

  	if (!(o instanceof InspectorKey))
	  return false;

	InspectorKey key = (InspectorKey)o;

	if (!subtype.equals(key.subtype))
	  return false;

	// Asset types count as equal when their "id" values match; hashCode uses the same two parts,
	// so the two stay consistent.
	return assettype.Get("id").equals(key.assettype.Get("id"));
      }

      @Override
      public int hashCode() {
	return subtype.hashCode() + assettype.Get("id").hashCode();
      }

    }


  /**
   * Parse state shared by getValue, parseTypeString and the Parse methods. Each entry point resets
   * it, so one instance runs one parse at a time.
   */
  IListObject listObject;
  int inspectIndex;
  String currentVal;
  boolean enumFlag;
  String[] inspectTokens;

  /**
   * this method returns back the user readable field value given the real value.
   */
  @Override
  public String getValue(String field,String value,String assettype,String subtype)
  {
    // Inspects without a publication id, unlike the other lookups.
    FTValList list = Asset.callInspect(ics,assettype,subtype,null,null);
    String fieldattributes = list.getValString(field);
    listObject = ListObjectFactory.newListObject();
    listObject.setColumns("readonly,required,multiple,clienttype,type,reftype,refsubtype,description,enumvals,enumdisplay,structfield1,structfield2");
    inspectIndex = 0;
    currentVal = null;
    enumFlag = false;

    inspectTokens = InspectTokenizer.tokenizeString(fieldattributes);

    listObject.startNewRow();

    // Optional columns start empty so they hold a value even when the type has no reference, enum
    // or struct part.
    listObject.setColumnValue("reftype", "");
    listObject.setColumnValue("refsubtype", "");
    listObject.setColumnValue("enumvals", "");
    listObject.setColumnValue("enumdisplay", "");
    listObject.setColumnValue("structfield1", "");
    listObject.setColumnValue("structfield2", "");

    // Order matters: each step reads from inspectIndex and moves it past the tokens it consumed.
    ParseDescription(field);
    ParseEditable();
    ParseRequired();
    ParseType();

    IList currentList = listObject.getList();    
    try {
      String currentVals = currentList.getValue("enumvals");
      String currentDisplay = currentList.getValue("enumdisplay");
      int theIndex = 0;
      int currentIndex = 0;
      // Fields without an enum return the stored value unchanged.
      if ((currentVals == null) || (currentVals.length() == 0))
         return value;
      // theIndex ends as the token count when value is not among the enum values, so the display
      // loop finds no match and value is returned.
      StringTokenizer st = new StringTokenizer(currentVals, ",");
      String currentString;
      while (st.hasMoreTokens()) {
	currentString = st.nextToken();
	if (currentString.equals(value))
	  break;
	theIndex++;
      }
      
      // Values and displays come from parseTypeConstraint in the same order, so equal positions
      // pair up. Example: enumvals "a,b", enumdisplay "Ann,Zed", value "b" gives "Zed".
      st = new StringTokenizer(currentDisplay, ",");
      while (st.hasMoreTokens()) {
       currentString = st.nextToken();
       if (currentIndex == theIndex)
          return currentString;
       currentIndex++;
      }
    
    } catch (NoSuchFieldException e) {
      return value;
    }
    return value;
  }

  /**
   * Method parseTypeString.
   *
   * Parses the InspectData members and column names from the type
   *
   * @param field String - Name of the field
   * @param fieldattributes String - Inspect attributes of the field
   * @return Method parseTypeString returns a listobject 
   * with the parsed contents of an inspect call.
   */
  @Override
  public IList parseTypeString(String field,String fieldattributes)
  {
    try {

      listObject = ListObjectFactory.newListObject();
      listObject.setColumns("readonly,required,multiple,clienttype,type,reftype,refsubtype,description,enumvals,enumdisplay,structfield1,structfield2");
      inspectIndex = 0;
      currentVal = null;
      enumFlag = false;

      inspectTokens = InspectTokenizer.tokenizeString(fieldattributes);
     
      listObject.startNewRow();
 
      listObject.setColumnValue("reftype", "");
      listObject.setColumnValue("refsubtype", "");
      listObject.setColumnValue("enumvals", "");
      listObject.setColumnValue("enumdisplay", "");
      listObject.setColumnValue("structfield1", "");
      listObject.setColumnValue("structfield2", "");

      ParseDescription(field);
      ParseEditable();
      ParseRequired();
      ParseType();

      return listObject.getList();
    } catch (Throwable e) {
      e.printStackTrace();
    }
    return null;
  }

  
  /**
   * Reads a bracketed enum list starting at tokens[inspectIndex]; entries are value or
   * value=display, optionally followed by default. The index is a copy, so the caller's position
   * does not move. Results go into enumPair: [0] values, [1] displays, both comma separated.
   */
  public void parseTypeConstraint(String[] tokens, int inspectIndex, String[] enumPair) 
  { 
    // #$suffix$# plus a running number is added to all the values and their
    // displays so that each one is a unique hash key and duplicates don't collide.
    // Before returning it back to the external APIs, the suffix is thrown away
    
    String suffixString = "#$suffix$#";

    int suffixToEachValue = 0;
    String tokenVals = "";
    String tokenDisplay = "";

    // this hash sorts on display and holds synced val.
    Hashtable sortandsync = new Hashtable();

    while (true) {
       String currentToken = tokens[inspectIndex];
       // Stops at the closing bracket; a list without one runs past the end of tokens.
       if (currentToken.equals("]")) break;

       // Skips the opening bracket or separator to reach the value.
       currentToken = tokens[++inspectIndex];
       if (tokenVals.equals("")) { // first val.
         tokenVals = currentToken;
       }
       else {
         tokenVals = tokenVals + "," + currentToken;
       }

       String currentVal = currentToken;
       // if next item is a =, set the display and move on.
       if (tokens[++inspectIndex].equals("=")) {
          currentToken = tokens[++inspectIndex];

          currentToken = currentToken + suffixString + suffixToEachValue;
          currentVal = currentVal + suffixString + suffixToEachValue;
          suffixToEachValue++;

          if (tokenDisplay.equals("")) {
             tokenDisplay  = currentToken; // display listing of all the values for unsynced enums.
          }
          else {
            tokenDisplay = tokenDisplay + "," + currentToken;
          }

          String currentDisplay = currentToken;
          // Steps past the display to the separator.
          inspectIndex++;
          sortandsync.put(currentDisplay,currentVal);
       }
       else {
          // no display given: the value is also the display.
          currentToken = currentToken + suffixString + suffixToEachValue;
          currentVal = currentVal + suffixString + suffixToEachValue;
          suffixToEachValue++;

          String currentDisplay = currentToken;
          sortandsync.put(currentDisplay,currentVal);
       }

       // this should be either a comma or a default
       if (tokens[inspectIndex].equals("default")) {
         // if default, skip it.
         inspectIndex++;
       }
    }
   
    // sort based on the displays. This will give us vals in display order.
    StringBuffer valueSB = new StringBuffer("");
    StringBuffer displaySB = new StringBuffer("");
    // displays are given: sort on displays.
    if (!tokenDisplay.equals("")) {
      Enumeration st = sortandsync.keys();
      String[] stringList = new String[sortandsync.size()];
      for (int i=0; i < stringList.length; i++) {
         stringList[i] = (String)st.nextElement();
      }

      // sort the Strings of the String[]
      Arrays.sort(stringList);
      // Sorting the suffixed displays orders the values by display; the suffix is then cut off
      // both. Example: b=Zed then a=Ann become Zed#$suffix$#0 and Ann#$suffix$#1, giving values
      // "a,b" and displays "Ann,Zed".
      for (int i=0; i < stringList.length; i++) {
          String displayValue = stringList[i];
	  displayValue = displayValue.substring(0,displayValue.indexOf(suffixString));

	  String value = (String)sortandsync.get(stringList[i]);
	  value = value.substring(0,value.indexOf(suffixString));
	  if (i == 0) {
	    valueSB.append(value);
	    displaySB.append(displayValue);
	  }
	  // make it a CSV list
	  else {
	     valueSB.append("," + value);
	     displaySB.append("," + displayValue);
	  }
        }
     }
    // no displays given: sort the values.
   else {
      Enumeration e = sortandsync.elements();
      String []stringList = new String[sortandsync.size()];
      for (int i=0; i < stringList.length; i++) {
	stringList[i] = (String)e.nextElement();
      }

      // sort the Strings of the String[]
      Arrays.sort(stringList);
      // With no displays only the values are sorted, and enumPair[1] stays empty.
      String value = stringList[0];
      value = value.substring(0,value.indexOf(suffixString));
      valueSB.append(value);
      for (int i=1; i < stringList.length; i++) {
          value = stringList[i];
          value = value.substring(0,value.indexOf(suffixString));
	  valueSB.append("," + value);
      }
   }
   enumPair[0] = valueSB.toString();
   enumPair[1] = displaySB.toString();
  }

  /**
   * Types not listed here, including string, map to String.
   */
  public String getClientType(String type) {
    if (type.equals("struct") || type.equals("ruleset")) {
      return "unsupported";
    }
    else if (type.equals("int")) {
      return "Number";
    }
    else if (type.equals("date")) {
       return "Date";
    }
    else if (type.equals("assetreference")) {
      return "List";
    }
    else if (type.equals("float") ||
           type.equals("money")) {
      return "Decimal";
    }
    return "String";
  }



  /**
   * This method returns all the fields in a assettype that match the
   * type "typefilter" if it is passed in, otherwise skips the fields of
   * type "ignoretype" if that is passed in.
   *
   * @param pubid Publication id.
   * @param subtype Asset subtype.
   * @param assettype Asset type.
   * @param typefilter Singular type of fields you want returned.
   * @param ignoretype Singular type you dont want returned.
   * @return Listobject containing (name,description,readonly,required,multiple,type,clienttype,structfield1,structfield2) columns.
   */



  @Override
  public IList getMatchingFields(String pubid,String subtype,String assettype,String typefilter,String ignoretype)
  {
     // new Long(pubid) throws NumberFormatException when pubid is not a decimal number.
     FTValList fields = Asset.callInspect(ics,assettype,subtype,null,new Long(pubid));

     IListObject listObject = ListObjectFactory.newListObject();
     listObject.setColumns("name,description,readonly,required,multiple,type,clienttype,structfield1,structfield2");

     if (fields != null ) {
       Enumeration theKeys = fields.keys();
       String assetattr;
       String fieldattributes;
       int inspectIndex;
       String[] tokens;
       String currentType = null;

       while (theKeys.hasMoreElements()) {
           assetattr = (String)theKeys.nextElement();
           fieldattributes = fields.getValString(assetattr);

           if (fieldattributes != null) {
             inspectIndex = 0;
             tokens = InspectTokenizer.tokenizeString(fieldattributes);
             // only rows with at least five tokens are parsed.
             if (tokens.length >= 5) {
               listObject.startNewRow();
	       inspectIndex++; // skip the first token.

               listObject.setColumnValue("structfield1", "");
               listObject.setColumnValue("structfield2", "");

  	       listObject.setColumnValue("name",assetattr);
               listObject.setColumnValue("description", tokens[inspectIndex++]);
       	       // Stores true/false as ParseEditable writes.
       	       listObject.setColumnValue("readonly", tokens[inspectIndex++].equals("editable") ? "false" : "true");

               if (tokens[inspectIndex++].equals("required")) {
                 listObject.setColumnValue("required", "true");
               }
               else {
         	 listObject.setColumnValue("required", "false");
               }

               currentType = tokens[inspectIndex++];
               // For arrays the element type after "array" becomes the reported type, with
               // multiple set to true.
               if (currentType.equals("array")) {
                  listObject.setColumnValue("multiple", "true");
                  currentType = tokens[inspectIndex++];
                  if (currentType.equals("struct")) {
                    this.listObject = listObject;
                    this.inspectTokens = tokens;
                    this.inspectIndex = inspectIndex - 1;
                    ParseArray();
	          } 
               }
               else {
                  listObject.setColumnValue("multiple", "false");
               }
               // A typefilter, when given, takes precedence and ignoretype is then not checked.
               if ((typefilter == null) || (typefilter.length() == 0)) {
                  if ((ignoretype != null) && (ignoretype.equals(currentType))) {
                    // The row was started before the type was known, so a filtered field is
                    // removed again.
                    listObject.deleteLastRow();
                    continue;
                  }
    	          listObject.setColumnValue("type",currentType);
               }
               else {
                 if (!currentType.equals(typefilter)) {
    	    	   listObject.deleteLastRow();
                   continue;
                 }
                 else {
    	    	   listObject.setColumnValue("type",currentType);
                 }
               }

               listObject.setColumnValue("clienttype",
					 getClientType(currentType));
	    }
          }
       }
    }
    return listObject.getList();
  }


/**
 * This method takes an array of assets and calculates the union of their enabled properties
 *
 * @param assets An array of assets.
 * @param pubid Publication Id.
 * @param clientApp Name of the client application.
 * @return A single string list with all of the applicable columns inside.
 * Throws an AssetException if a property field is missing. 
 */
  @Override
  public IList findUnion(IAsset[] assets, String pubid, String clientApp)
    throws  com.zalralix.basic.interfaces.AssetException
    {
      IExternalClientsManager clientManager = ExternalClientsManagerFactory.make(ics);
      IExternalClientsConfigManager configManager = ExternalClientsConfigManagerFactory.make(ics);

      Hashtable subtypeHash = new Hashtable();
      int i=0;
      
      while ( i < assets.length ) {
          IAsset x = assets[i++];
          String subtype = x.getSubtype(ics);
          AssetType assettype = x.getAssetType(ics);
          InspectorKey key = new InspectorKey(assettype,subtype);
          subtypeHash.put(key,key);
      }

      Enumeration keys = subtypeHash.keys();
      Hashtable columnTable = new Hashtable();
      Vector columns = new Vector();

      while (keys.hasMoreElements()) {
	  InspectorKey key = (InspectorKey)keys.nextElement();
	  String subtype = key.getSubtype();
	  AssetType assettype = key.getAssettype();

	  IExternalClientsItem item = clientManager.loadFromFields(pubid,clientApp,assettype.getStorageName());

	  IList items = configManager.getItemList(item.getId(),subtype,null,"enable","true",null);
	  // The property named by acceptdocs is left out of the union.
	  IList dropField = configManager.getItemList(item.getId(),subtype,null,"acceptdocs",null,"No");

          // A pair with no enabled properties adds nothing.
          if (!items.hasData()) 
            continue;	  

          try {
            String dropProp = null;
            if (dropField.hasData()) {
              dropField.moveToRow(3,1);
              dropProp = dropField.getValue("property");
            }

            // Walks rows from 1 until moveToRow reports no more rows.
            for (int j=0; items.moveToRow(3,j+1); j++) {
    	       String columnName = items.getValue("property");
               // Hashtable.contains checks values; since each key is stored as its own value, this
               // works as a key test.
               if (!columnTable.contains(columnName)) {
		   if (dropProp != null) {
		     if (!dropProp.equals(columnName)) {
   		        columnTable.put(columnName,columnName);
		        // columns keeps first-seen order, which follows the Hashtable enumeration of the
		        // pairs and then row order.
		        columns.addElement(columnName);
                     }
		   }
		   else {
   		        columnTable.put(columnName,columnName);
		        columns.addElement(columnName);
		   }
               }
	    }
    	  } catch (NoSuchFieldException e) {
             ics.SetErrno(XcelErrorCode.MISSING_FIELD);
             throw new com.zalralix.basic.interfaces.AssetException(e.getMessage());
          }
      }
      
      // One row per distinct property, in a single column named "value".
      SingleStringList ssl = new SingleStringList(columns.size(),"value");
      for (i=0;i< columns.size(); i++) {
          ssl.setRow(i,(String)columns.elementAt(i));
      }
      return ssl;
    }
    

  //private methods

  private void ParseOrdinal() {
    // Both struct fields get a leading colon.
    listObject.setColumnValue("structfield1",
        ":" + inspectTokens[inspectIndex]);
    listObject.setColumnValue("structfield2",
        ":" + inspectTokens[inspectIndex + 6]);
    inspectIndex = inspectIndex + 8;
  }


  private void ParseEditable() {
    inspectIndex++;
    currentVal = inspectTokens[inspectIndex - 1];
    // Any token other than "editable" makes the field read-only.
    if (!currentVal.equals("editable"))
      listObject.setColumnValue("readonly", "true");
    else
      listObject.setColumnValue("readonly", "false");
  }

  private void ParseRequired() {
    inspectIndex++;
    currentVal = inspectTokens[inspectIndex - 1];
    if (currentVal.equals("required"))
      listObject.setColumnValue("required", "true");
    else
      listObject.setColumnValue("required", "false");
  }

  private void ParseDescription(String fieldName) {
    // A leading "=" means the next token is the description and both are consumed; otherwise the
    // field name is used and no token is consumed.
    if (inspectTokens[inspectIndex].equals("=")) {
      inspectIndex = inspectIndex + 2;
      listObject.setColumnValue("description",
          inspectTokens[inspectIndex - 1]);
    } else {
      listObject.setColumnValue("description",
                                fieldName);
    }
  }


  private void ParseArray() {
    currentVal = inspectTokens[inspectIndex + 1];
    // An enum on the element type is only parsed when that type is neither file nor date.
    if (!currentVal.equals("file") && !currentVal.equals("date") &&
        inspectTokens[inspectIndex + 2].equals("enum")) {
      inspectIndex = inspectIndex + 3;
      enumFlag = true;
      String enumPair[] = new String[2];
      parseTypeConstraint(inspectTokens, inspectIndex,enumPair);
      listObject.setColumnValue("enumvals",enumPair[0]);
      listObject.setColumnValue("enumdisplay",enumPair[1]);
    } else if (currentVal.equals("struct")) {
      inspectIndex = inspectIndex + 3;
      if (inspectTokens[inspectIndex].equals("ordinal")) {
        listObject.setColumnValue("multiple", "true");
        ParseOrdinal();
        ParseTypeInStruct();
      }
    }
  }

  private void ParseTypeInStruct() {
    // Replaces currentVal, which ParseType then reports as the type and uses for clienttype.
    if (inspectTokens[inspectIndex].equals("editable") ||
        inspectTokens[inspectIndex].equals("required"))
      currentVal = inspectTokens[inspectIndex + 1];
  }

  private void ParseAssetReference() {
    // The pre-increment lands on the token right after "assetreference".
    if (inspectTokens[++inspectIndex].equals("type")) {
      listObject.setColumnValue("reftype", inspectTokens[inspectIndex + 1]);
      listObject.setColumnValue("refsubtype", inspectTokens[inspectIndex + 3]);
    } else {
      listObject.setColumnValue("reftype", inspectTokens[inspectIndex + 2]);
      listObject.setColumnValue("refsubtype", "");
    }
  }

  private void ParseEnum() {
    // The enum clause is optional and may be missing at the end of the tokens, hence the bounds
    // check.
    if (inspectIndex <= inspectTokens.length - 1 &&
        inspectTokens[inspectIndex].equals("enum")) {
      enumFlag = true;
      String enumPair[] = new String[2];
      inspectIndex++;
      parseTypeConstraint(inspectTokens, inspectIndex,enumPair);
      listObject.setColumnValue("enumvals",enumPair[0]);
      listObject.setColumnValue("enumdisplay",enumPair[1]);
    }
  }

  private void ParseType() {
    inspectIndex++;
    currentVal = inspectTokens[inspectIndex - 1];
    if (currentVal.equals("array") || currentVal.equals("struct")) {
      listObject.setColumnValue("multiple", "true");
      ParseArray();
    } else {
      listObject.setColumnValue("multiple", "false");
      if (currentVal.equals("assetreference")) {
        // Steps back two so that the increment below and the one in ParseAssetReference end on the
        // token just after "assetreference".
        inspectIndex = inspectIndex - 2;
      } else {
        ParseEnum();
      }
    }
    if (currentVal.equals("assetreference")) {
      inspectIndex++;
      ParseAssetReference();
    } else if (currentVal.equals("file")){
      // File fields are always reported read-only, whatever the editable token said.
      listObject.setColumnValue("readonly", "true");
    }
    // Enum fields are shown as List regardless of their base type.
    if (enumFlag)
      listObject.setColumnValue("clienttype", "List");
    else
      listObject.setColumnValue("clienttype", getClientType(currentVal));
    listObject.setColumnValue("type", currentVal);
  }
}
