package com.zalralix.xcelerate.jsp.asset;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.ralbevex.cs.core.db.Util;
import com.zalralix.basic.interfaces.IListObject;
import com.zalralix.basic.interfaces.ListObjectFactory;
import com.zalralix.framework.jsp.Base;
import com.zalralix.framework.util.ErrorCode;
import com.zalralix.xcelerate.interfaces.IApprovalDependency;
import com.zalralix.xcelerate.publish.Render;
import com.zalralix.xcelerate.util.XcelErrorCode;

import java.text.ParseException;
import java.util.Date;

/**
 * This tag takes an input list containing asset ids and asset types, a date
 * string and an output list. For each asset id, asset type it checks the
 * asset's start and end dates against the given date. If it is valid, that asset will
 * be added to the output list.
 */
public class FilterAssetsByDate extends Base {
  private static final long serialVersionUID = -4954269846261286607L;
  private static final String ID = "id";

  private static final String OUTPUT_LIST_FOR_TAG = "outputListForTag";
  private static final String ASSETTYPE = "assettype";
  private static final String ASSETID = "assetid";

  private String deptype = null;
  private String logdependency = "true";
  
  private String m_sInputList = null;
  private String m_sOutputList = null;
  private String m_sDate = null;

  public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

  /**
   * Release all resources held by this tag.
   */
  public void release() {
    m_sInputList = null;
    m_sOutputList = null;
    m_sDate = null;
    deptype = null;
    // Resets to "true", not null, so a reused tag logs dependencies unless the attribute is set
    // again.
    logdependency = "true";      
    
    super.release();
  }

  /**
   * This method performs the actual work of the tag.
   */
  public int doEndTag(ICS ics, boolean bDebug) {

    String inputListName = m_sInputList;
    String outputListName = m_sOutputList;
    String date = m_sDate;

    // Without both list names nothing is registered, and the current errno is returned unchanged.
    if ((inputListName == null) || (outputListName == null))
      return (ics.GetErrno());

    IList inputList = ics.GetList(inputListName);
    int returnValue = 0;

    // A missing input list registers no output list, logs no dependencies and returns 0.
    if ( inputList != null ) {
      returnValue = filter(inputList, outputListName, date, ics);

      // Dependencies are logged for every asset in the input list, not just the ones kept, and are
      // skipped only when cs.sitepreview is "disabled".
      if ( ics.LoadProperty("futuretense.ini;futuretense_xcel.ini") &&
           ! "disabled".equals( ics.GetProperty( "cs.sitepreview")))
        logDepdendancy(ics, inputList);
    }
    return returnValue;
  }

  /**
   * Checks if the input date is between (startdate and enddate) 
   * or after the startdate or before the enddate.
   * @param startDate start date in milliseconds, -1 if not set
   * @param endDate end date in milliseconds, -1 if not set
   * @param inputDateValue input date in milliseconds
   * @return <code>true</code> if input date within range otherwise <code>false</code>
   */
  private static boolean checkDateRangeValidity( long startDate, long endDate, long inputDateValue ) {
    // -1 means "no bound" for start and end, and "unparseable" for the input date, so a bad input
    // date rejects every asset. A single bound is exclusive; with both bounds set the range is
    // inclusive.
    if ( inputDateValue < 0 )
      return false;

    // startDate and endDate is not valid
    if ( ( startDate == -1) && ( endDate == -1 ) )
      return true;

    // startDate is not valid
    if ( (startDate == -1) && (endDate > 0) ) {
      // return true if inputdate is before enddate ( boundary not considered) 
      return (inputDateValue < endDate);
    }
    // endDate is not valid
    if ( (endDate == -1) && (startDate > 0) ) {
      // return true if inputdate is after startdate
      return (startDate < inputDateValue);          
    }
    // both startDate and enddate are valid
    if ( (startDate <= inputDateValue) &&
        (inputDateValue <= endDate))
      return true;

    return false;
  }

  /**
   * Converts the given date to milliseconds. 
   * If the given date cannot be parsed, -1 will be returned.
   * @param date as yyyy-MM-dd HH:mm:ss.S
   * @return long input date in milliseconds ( return -1 if no valid date given)
   */
  private static long convertInputDateToMillis( String date ) {
    // -1 is the failure value that checkDateRangeValidity reads as "not set" for start and end
    // dates.
    long dateResultInMillis = -1;

    try {
      // check the date format (yyyy-MM-dd HH:mm:ss or HH:mm:ss.S)
      // if it is in the format: yyyy-MM-dd, add the required format to the existing date
      if ( date!=null && date.length() == 10 ) {
        // A bare yyyy-MM-dd value is ten characters long and gets midnight appended.
        date = date + " 00:00:00";
      }
      // append milli seconds to the date 
      if(Util.USEMILLISECONDS && date.indexOf(".") == -1) {
        // "yyyy-MM-dd 00:00:00" becomes "yyyy-MM-dd 00:00:00.000" when Util.USEMILLISECONDS is
        // set. A value that already contains a dot is left as it is.
        date = date + ".000";
      }

      // parse the input date
      Date dt = parseDate( date, DATE_FORMAT );

      if( dt != null )
        dateResultInMillis = dt.getTime();      

      return dateResultInMillis;

    } catch(ParseException e) {
      // The error is not thrown. An unparseable startdate or enddate therefore acts as a missing
      // bound, which widens the range instead of rejecting the asset.
      _log.error("Unparseable date string in the tag asset:filterassetsbydate: Given date is " + date);
      return -1;
    } catch(Exception e) {
      _log.error("Exception trying to parse given date in the tag asset:filterassetsbydate. Given date is " + date );     
      return -1;
    }    
  }

  /**
   * Parses the given date. 
   * If no date is given, then the current date will be used.
   * @param date 
   * @param format yyyy-MM-dd HH:mm:ss in Java
   * @return Date format
   * @throws ParseException
   */
  private static Date parseDate( String date, String format ) throws ParseException {    
    // Null or empty means now, so this never returns null for those inputs.
    if(date != null && !date.equals("")) {
      return Util.parseJdbcDate( date );      
    } else {      
      return new Date();
    }
  }

  /**
   * 
   *  Steps 
   *  i) Parse the given input lists to get the asset id and asset type
   *  ii) Run the <code>asset.list</code> tag using id and type     
   *  iii) Get the start date and end date of the asset returned by the above step
   *  iv) check weather given date lies between the start date and end date
   *  v) if the given date lies between the start date and end date then 
   *     add it to the final list otherwise ignore.
   * @param inputList
   * @param outputListName
   * @param date
   * @param ics
   * @return ICS.GetErrno()
   */
  public static int filter(IList inputList, String outputListName, String date, ICS ics) {  
    boolean dateRangeValid = false;    
    long inputDateValueInMillis; 

    // The date attribute is honoured only when cs.sitepreview is "contentmanagement". Every other
    // mode, and a failed property load, filters against the current time.
    if ( ics.LoadProperty("futuretense.ini;futuretense_xcel.ini") ){
      if ("contentmanagement" .equals(ics.GetProperty("cs.sitepreview"))) {

        // convert given date to milliseconds
        if ( (null != date) && (!date.equals("")) )
          inputDateValueInMillis = convertInputDateToMillis(date);
        else {
          // use the current date if no date given
          inputDateValueInMillis = System.currentTimeMillis();
        }

        // The result depends on a date supplied by the caller, so a cached fragment could show
        // assets filtered for a different date.
        ics.DisableFragmentCache();
      } else if ( "disabled" .equals( ics.GetProperty( "cs.sitepreview"))) {
        // In "disabled" mode the input list is registered under the output name with no filtering
        // and no asset.list lookups.
        ics.RegisterList(outputListName, inputList);
        return ( ics.GetErrno() );
      } else {
        // use the current date
        inputDateValueInMillis = System.currentTimeMillis();
      }
    } else {
      // use the current date
      inputDateValueInMillis = System.currentTimeMillis();
    }      

    FTValList tagArgs = new FTValList();
    IList outputList                 = null;    
    IListObject listObject           = null;

    // create ListObject
    listObject = ListObjectFactory.newListObject();
    // These column names must match ASSETID and ASSETTYPE used in setColumnValue below.
    listObject.setColumns( "assetid,assettype" );    

    // if inputList is null, return empty list
    if(null == inputList) {
      outputList = listObject.getList();
      ics.RegisterList( outputListName, outputList );
      return( ics.GetErrno() );
    }    
    // Parse the input list
    for (int i=1; inputList.moveTo(i); i++) {

      String assetId, assetType;
      // Any read failure, or an empty id or type below, stops the whole loop and registers an
      // empty list. Rows already accepted are discarded.
      try {
        assetId  = inputList.getValue( ASSETID );
        assetType = inputList.getValue( ASSETTYPE );
      } catch ( NoSuchFieldException e ) {
        _log.error("Error: Asset id/Asset type - No such field in the given input list");
        outputList = listObject.getList();
        ics.RegisterList( outputListName, outputList );
        return( ics.GetErrno() );
      } catch ( Exception e ) {
        _log.error("Error: The input list does not contain valid asset id/asset type values");
        outputList = listObject.getList();
        ics.RegisterList( outputListName, outputList );
        return( ics.GetErrno() );
      }        

      if( assetId == null || assetType == null || 
          assetId.equals("") || assetType.equals("") ) {
        _log.error("Error: The input list containsi null values for assetid/asset type");
        outputList = listObject.getList();
        ics.RegisterList( outputListName, outputList );
        return( ics.GetErrno() );
      }        

      // tagArgs is reused for each asset, so old FIELD/VALUE pairs must be cleared first.
      tagArgs.clear();
      String startDate = "",endDate = "";
      // Bounds are reset for each input asset so one asset's dates never apply to the next.
      long startDateInMillis = -1, endDateInMillis = -1;
      dateRangeValid = false;

      tagArgs.setValString( "TYPE", assetType );
      // asset.list writes to the same fixed list name on every pass, overwriting the previous
      // asset's result.
      tagArgs.setValString( "LIST", OUTPUT_LIST_FOR_TAG );
      tagArgs.setValString( "FIELD1", ID );
      tagArgs.setValString( "VALUE1", assetId );

      ics.RegisterList( OUTPUT_LIST_FOR_TAG, null );
      ics.runTag( "asset.list", tagArgs );
      IList tagOutputList = ics.GetList(OUTPUT_LIST_FOR_TAG);

      for ( int j=1; tagOutputList != null && tagOutputList.moveTo(j); j++) {
        // get the start date and end date of the asset   
        try {
          startDate = tagOutputList.getValue( "startdate" );
          endDate = tagOutputList.getValue( "enddate" );
        } catch ( NoSuchFieldException e ) {
          // Missing date columns mean no bounds, so the asset passes for any parseable input date.
          startDate = "";
          endDate = "";
        }

        // An empty string keeps the bound at -1, meaning unset.
        if ( ! "".equals(startDate) ) {
          // get the input date in millis
          startDateInMillis = convertInputDateToMillis( startDate );
        }

        if ( ! "".equals(endDate) ) {
          // get the input date in millis
          endDateInMillis = convertInputDateToMillis( endDate );
        }

        // check weather input date between start date and end date or check input date after start date etc
        dateRangeValid = checkDateRangeValidity( startDateInMillis, endDateInMillis, inputDateValueInMillis );

        if( dateRangeValid){
          // Each passing asset.list row adds an output row, in input order.
          listObject.startNewRow();
          // add the asset Id and assetType to the final list
          listObject.setColumnValue( ASSETID, assetId );
          listObject.setColumnValue( ASSETTYPE, assetType );
        }
      }
    }
    outputList = listObject.getList();
    ics.RegisterList( outputListName, outputList );
    return ( ics.GetErrno() );
  }

  // methods to get and set the tag parameters.
  /**
   * sets the input list.
   * @param sInputList input list containing asset ids and asset type
   */
  public void setInputList( String sInputList ) {    m_sInputList = sInputList;  }

  /**
   * sets the output list.
   * @param sOutputList output list containing the filtered output.
   */  
  public void setOutputList( String sOutputList ) {    m_sOutputList = sOutputList;  }

  /**
   * sets the date.
   * @param sDate 
   */  
  public void setDate( String sDate ) {    m_sDate = sDate;  }

  public void setDeptype( String sDepType ){
    deptype = sDepType;
  }

  public void setLogdependency(String logdep){
    logdependency = logdep;
  }

  private void logDepdendancy(ICS ics, IList inputList) {

    // Only "false", in any case, turns logging off; any other value logs.
    if ( "false".equalsIgnoreCase(logdependency))
      return;

    // A missing or empty rendermode is treated as live.
    String rm = ics.GetVar("rendermode");
    if ( rm==null || rm.length()==0 )
      rm = "live";

    if (rm.startsWith("insite") || rm.equals("live") || rm.startsWith("preview")) {
      for (int i=1; inputList.moveTo(i); i++) {
        String assetId = null, assetType = null;
        try {
          assetId  = inputList.getValue( ASSETID );
          assetType = inputList.getValue( ASSETTYPE );

          // A non-numeric assetid logs an error and sets -10006, but the remaining rows are still
          // recorded.
          Long cid = new Long( assetId );
          Render.TrackDependencies(ics, IApprovalDependency.DEPTYPE_EXISTS, assetType, cid, null, null, null);
          
        } catch ( NoSuchFieldException e ) {
          _log.error("Error: Asset id/Asset type - No such field in the given list for reording dependancy");
        } catch ( NumberFormatException e ) {
          _log.error("Error: FilterAssetsByDate:logDepdendancy: Invalid cid "+assetId+
                     " pagename:"+ics.GetVar("pagename"));
          ErrorCode.Set(ics, -10006);
        }
      }
    } 
    else if (rm.startsWith("export") || rm.startsWith("deps")) {
      // Mapping: exists=0, greater=1, exact=2 (the default), none=-1. An unknown deptype sets
      // -12007 but still logs with 2. Render modes that match neither branch log nothing.
      int dep = 2;

      // deptype overrides the default exact dependency
      if ( deptype!=null ) {

        if ( deptype.equalsIgnoreCase("exists"))
          dep =  0;
        else if ( deptype.equalsIgnoreCase("greater"))
          dep =  1;
        else if ( deptype.equalsIgnoreCase("exact"))
          dep =  2;
        else if ( deptype.equalsIgnoreCase("none"))
          dep =  -1;       
          else {
            String errmsg = "FilterAssetsByDate:logDepdendancy unknown deptype, "+deptype+
            ", specified for pagename:"+ics.GetVar("pagename");
            ErrorCode.Set(ics,XcelErrorCode.BAD_VALUE,errmsg);
            _log.error(errmsg);
          }
      }

      for (int i=1; inputList.moveTo(i); i++) {
        String assetId = null, assetType = null;
        try {
          assetId  = inputList.getValue( ASSETID );
          assetType = inputList.getValue( ASSETTYPE );

          Long cid = new Long( assetId );
          Render.LogExportDependencies(ics, rm, assetType, cid, null, dep);
        } catch ( NoSuchFieldException e ) {
          _log.error("Error: Asset id/Asset type - No such field in the given list for reording dependancy");
        } catch ( NumberFormatException e ) {
          _log.error("Error: FilterAssetsByDate:logDepdendancy: Invalid cid "+assetId+" pagename:"+ics.GetVar("pagename"));
          ErrorCode.Set(ics, -10006);
        }
      }
    }
  }

}
