/*
 * Finds assets of the requested TYPE and publishes the matches as an ICS list named by LIST, which
 * defaults to "mylist". worker normalizes the inputs in vIn, then picks a path by LIMIT. A
 * positive LIMIT sends the request to _findAssetUsingLucene, which queries the "Global" search
 * index and returns one page of rows. Zero or less runs AssetDispatcher.List and can trim that
 * list to the COLNAMES columns. _findAsset builds a similar column list through the asset API from
 * LIKE conditions, and failures on every path are reported through the inherited raeCode, whose
 * string is returned in place of the sDone marker.
 */
package com.zalralix.xcelerate.rae.seed;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;
import COM.FutureTense.Interfaces.Utilities;
import COM.FutureTense.Util.ftStatusCode;

import com.ralbevex.assetapi.common.AssetAccessException;
import com.ralbevex.assetapi.data.AssetData;
import com.ralbevex.assetapi.data.AssetDataManager;
import com.ralbevex.assetapi.data.AssetDataManagerImpl;
import com.ralbevex.assetapi.query.Condition;
import com.ralbevex.assetapi.query.ConditionFactory;
import com.ralbevex.assetapi.query.OpTypeEnum;
import com.ralbevex.assetapi.query.QueryProperties;
import com.ralbevex.assetapi.query.SimpleQuery;
import com.ralbevex.cs.core.search.data.IndexData;
import com.ralbevex.cs.core.search.data.ResultRow;
import com.ralbevex.cs.core.search.engine.SearchEngine;
import com.ralbevex.cs.core.search.engine.SearchEngineConfig;
import com.ralbevex.cs.core.search.engine.SearchEngineException;
import com.ralbevex.cs.core.search.engine.SearchResult;
import com.ralbevex.cs.core.search.query.Operation;
import com.ralbevex.cs.core.search.query.QueryExpression;
import com.ralbevex.cs.core.search.source.IndexSourceConfig;
import com.ralbevex.cs.core.search.source.IndexSourceMetadata;
import com.ralbevex.search.query.QueryExpressionImpl;
import com.ralbevex.search.util.SearchUtils;
import com.zalralix.basic.listobject.ListObject;
import com.zalralix.xcelerate.commands.AssetDispatcher;
import com.zalralix.xcelerate.util.XcelErrorCode;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class AssetFindSeed extends RAEBaseSeed
{

	/**
	 * Marker returned by worker only when the non-paged path publishes its list without error.
	 */
	private static final String sDone = "<!--AssetFindSeed worker done-->";
	private static final String SEEDNAME = " AssetFindSeed ";
	private static final String PUBID = "PUBID";
	private static final String STATUS = "status";
	private static final String VOID="VO";
	/**
	 * Number of FIELDn/VALUEn slots read from vIn, so FIELD1 through FIELD10.
	 */
	private static final int maxFields= 10;


	public String Execute(FTValList vIn, FTValList vOut)  {
		return super.Execute(vIn, vOut);
	}

	/**
	 * Returns sDone only on the non-paged path's success; every other outcome, including a
	 * successful paged search, returns raeCode's string, so callers must read the result from that
	 * text.
	 */
	protected String worker(ICS ics, FTValList vIn, String listnames[], ftStatusCode code)  {
		try  {
			//check for needed parameters and input restrictions
			String type = getRequiredString(vIn, "TYPE");
			String sExcludeVoided = getOptionalString(vIn,"EXCLUDEVOIDED");
			// EXCLUDEVOIDED is set to true in vIn itself, so the later AssetDispatcher.List call
			// sees it even when the caller omitted it.
			if (sExcludeVoided == null) vIn.setValString("EXCLUDEVOIDED","true");

			String assetList = getOptionalString(vIn,"LIST");
			if (assetList==null) assetList = "mylist";
			// LIST is written back so the dispatcher fills the same list name that this method
			// reads afterwards.
			vIn.setValString("LIST",assetList);


			String siteID = getOptionalString(vIn, "SITEID");
			if (siteID != null)  {
				// A site the user cannot access stops the request before any search; otherwise
				// SITEID is copied to PUBID for the dispatcher. The paged path does not read PUBID
				// and takes its site only from a FIELDn named siteid.
				if (!checkSitePrivs(ics,siteID)) {
					return seedError("Current user has no privileges to specified site.",XcelErrorCode.USER_NOTAUTHORISED_FORSITE,this.getClass().getName());
				}
				vIn.setValString(PUBID,siteID);
			}

			String colNames= getOptionalString(vIn,"COLNAMES");


			int pageNo= getOptionalInteger(vIn,"PAGENO",1);
			// LIMIT is the page size; with the default of 0 the unpaged dispatcher path runs and
			// PAGENO is ignored.
			int counts= getOptionalInteger(vIn,"LIMIT",0);

			if (counts > 0) {
				//use lucene for search
				if (_findAssetUsingLucene(ics,vIn,type,colNames,assetList,counts,pageNo)==true) {
					// Both outcomes return raeCode's text; on failure _findAssetUsingLucene has
					// already filled in the failure fields.
					return raeCode.getString();
				}
				else {
					return raeCode.getString();
				}
			}
			else {

			       // The dispatcher writes its result into the ICS list named by LIST, which is
			       // then fetched by that name.
			       AssetDispatcher.List(ics,vIn);
			       IList list = ics.GetList(assetList);
			       if(list != null && list.hasData()) {

			       } else {
			           // An absent or empty list counts as a failure, recorded with the current
			           // ICS error number.
			           ERRMESG += SEEDNAME +" No Data returned ";
					raeCode.setError(ics.GetErrno());
					raeCode.setReason(ERRMESG);
					raeCode.setResult("failure");
					raeCode.setCommand(SEEDNAME);
					return raeCode.getString();
			       }

			       if (colNames==null) {
			           // Without COLNAMES the dispatcher's list is published unchanged under the
			           // same name.
			           addListToOutput(ics,list,assetList,"0");
			           return sDone;
			       }

			       //clean up list to pass only specific columns
			       int numRows = list.numRows();
			       ListObject newList = new ListObject();
			       // COLNAMES is comma-separated; the output keeps that order, and each value is
			       // looked up by column name in the current source row.
			       newList.setColumns(colNames);
			       int numColumns = newList.getColumnCount();

			       for (int j=1;j<=numRows;j++)  {
			           newList.startNewRow();
			           for (int k=1;k<=numColumns;k++)  {

			               newList.setColumnValue(k-1,list.getValue(newList.getColumnName(k-1)));
			           }



			           // The source row is advanced after each output row.
			           list.moveToRow(1,0);

			       }

			       // The projected list is published under the LIST name in place of the full one.
			       addListToOutput(ics,newList.getList(),assetList,"0");
			       return sDone;


    			}

		}
		catch(Exception e)   {

			// Any exception becomes a failure, with its message appended to EXCPMESG and the ICS
			// error number logged.
			EXCPMESG += SEEDNAME +e.getMessage();
			raeCode.setError(ics.GetErrno());
			raeCode.setReason(EXCPMESG);
			raeCode.setResult("failure");
			raeCode.setCommand(SEEDNAME);
			ics.LogMsg(EXCPMESG +ERRNO + ics.GetErrno());
			e.printStackTrace();


			return raeCode.getString();

		}

 	}







   /**
    * Builds a LIKE condition from each FIELDn/VALUEn pair and ANDs them in slot order. It stops at
    * the first slot missing either the name or the value, so FIELD1, FIELD2 and FIELD4 use only
    * the first two. It then reads assetType, keeping the COLNAMES attributes and at most
    * maxRowCount rows, and publishes them as strings under assetList. It returns false after
    * recording a failure in raeCode when the asset API throws AssetAccessException.
    */
   private boolean _findAsset(ICS ics, FTValList vIn, String assetType, String colNames,String assetList,int maxRowCount) {

	   boolean _ret=true;


	   AssetDataManager mgr = new AssetDataManagerImpl(ics);
	   Condition c=null;


	   //LIKE

	   for(int i=1;i<=maxFields; i++) {

		   String paramname = getOptionalString(vIn, "FIELD"+i);
		   String paramvalue = getOptionalString(vIn, "VALUE"+i);

		   if(null==paramname || null==paramvalue) {

			   break;
		   }

		   Condition c1 = ConditionFactory.createCondition(paramname, OpTypeEnum.LIKE, paramvalue);


		   if(null!=c) {
			  c=c.and(c1);

		   }
		   else {
			   c=c1;
		   }


	   }

	   try{

		   List<String> names = Arrays.asList(colNames.split(","));
		   if(names!=null && names.size() <=0) {
			   names=null;
		   }
		   SimpleQuery query = new SimpleQuery (assetType, null, c, names);
		   QueryProperties props = new QueryProperties() ;
		   props.setIsBasicSearch(true);
		   props.setMaxRows(maxRowCount);

		   query.setProperties(props);
		   Iterable<AssetData> data = mgr.read(query);

		   ListObject newList = new ListObject();
		   newList.setColumns(colNames);
		   int numColumns = newList.getColumnCount();

		   for(AssetData aData :data) {
			   newList.startNewRow();

			   for(int k=1;k<=numColumns;k++) {

				   // Each attribute becomes a string by its declared type name. Long, date, float
				   // and int values use toString, and null date, float and int values are written
				   // as an empty string. Any other type is cast to String directly.
				   String attri_type= aData.getAttributeData(newList.getColumnName(k-1)).getType().getName();

				   if("long".equalsIgnoreCase(attri_type)) {
					   Long id = (Long) aData.getAttributeData(newList.getColumnName(k-1)).getData();
					   newList.setColumnValue(k-1,id.toString());
				   }
				   else if("date".equalsIgnoreCase(attri_type)) {
					   Date id = (Date) aData.getAttributeData(newList.getColumnName(k-1)).getData();
					   if(null!=id) {
						   newList.setColumnValue(k-1,id.toString());
					   }
					   else {
						   newList.setColumnValue(k-1,"");
					   }
				   }
				   else if("float".equalsIgnoreCase(attri_type)) {
					   Float fl = (Float) aData.getAttributeData(newList.getColumnName(k-1)).getData();
					   if(fl!=null)
						   newList.setColumnValue(k-1,fl.toString());
					   else
						   newList.setColumnValue(k-1,"");
				   }
				   else if("int".equalsIgnoreCase(attri_type)) {
					   Integer fl = (Integer) aData.getAttributeData(newList.getColumnName(k-1)).getData();
					   if(fl!=null)
						   newList.setColumnValue(k-1,fl.toString());
					   else
						   newList.setColumnValue(k-1,"");
				   }
				   else {
					   newList.setColumnValue(k-1,(String)aData.getAttributeData(newList.getColumnName(k-1)).getData());
				   }

			   }
		   }

		   addListToOutput(ics,newList.getList(),assetList,"0");


	   }

	   catch (AssetAccessException ae) {

		   _ret=false;
		   ERRMESG+=SEEDNAME +" No Data returned ";
		   raeCode.setError(ics.GetErrno());
		   raeCode.setReason(ERRMESG);
		   raeCode.setResult("failure");
		   raeCode.setCommand(SEEDNAME);
		   ics.LogMsg(ERRMESG +ERRNO + ics.GetErrno());
	   }


	   return _ret;

   }




   /**
    * Searches the "Global" index source and publishes one page of at most maxRowCount rows under
    * assetList, with columns taken from colNames (default id,name). PageNo selects the page: 1 is
    * the first, -1 the last, and any other number the page of that number. It returns false after
    * setting raeCode's failure fields when the site check fails or an exception occurs.
    */
   private boolean _findAssetUsingLucene(ICS ics, FTValList vIn, String assetType, String colNames,String assetList,int maxRowCount,int PageNo) {

	   boolean _ret=true;

      try {

    	  if (colNames == null) colNames = "id,name"; // default
    	  List<String> names = Arrays.asList(colNames.split(","));
    	  if(names!=null && names.size() <=0) {


			   names.add("id"); // default
			   names.add("name");
		   }
		  String siteId = null;
		  String externaldoctype = null;
		  String assetRef = null;
		  String attrsubtype = null;

		   // Unlike _findAsset, every slot from 1 to 10 is scanned without stopping at a gap. Only
		   // siteid, externaldoctype and assetRef are picked up, case-insensitively. A later slot
		   // overrides an earlier one.
		   for(int i=1;i<=maxFields; i++) {

			   String paramname = getOptionalString(vIn, "FIELD"+i);
			   String paramvalue = getOptionalString(vIn, "VALUE"+i);

			   if(null!=paramname && null!=paramvalue) {

				   if("siteid".equalsIgnoreCase(paramname)) {
					   siteId = paramvalue;
				   }
				   else if("externaldoctype".equalsIgnoreCase(paramname)) {
					   externaldoctype=paramvalue;
				   }

				   else if("assetRef".equalsIgnoreCase(paramname)) {
					   assetRef=paramvalue;
				   }

			   }

		   }

		   // A siteid field naming a site the user cannot access ends the search with
		   // USER_NOTAUTHORISED_FORSITE rather than the ICS error number.
		   if (siteId != null && !checkSitePrivs(ics, siteId)) {
			   ERRMESG += SEEDNAME +" Current user has no privileges to specified site.";
			   raeCode.setError(XcelErrorCode.USER_NOTAUTHORISED_FORSITE);
			   raeCode.setReason(ERRMESG);
			   raeCode.setResult("failure");
			   raeCode.setCommand(SEEDNAME);
			   return false;
		   }

		  // The engine is the one configured for the Global index source; a SearchEngineException
		  // from these lookups or from the search is reported as an unconfigured engine.
		  IndexSourceConfig con = SearchUtils.getIndexSourceConfig();
		  IndexSourceMetadata metadata = con.getConfiguration("Global");
          String engineName = metadata.getSearchEngineName();

          SearchEngineConfig searchConfig = SearchUtils.getSearchEngineConfig();

          SearchEngine eng = searchConfig.getEngine(engineName);

        // The search text is always VALUE2, whatever FIELD2 names, so callers must put the phrase
        // in slot 2.
        String searchString = getOptionalString(vIn,"VALUE2");

        QueryExpression expr=null;


        // Every query is limited to siteid CONTAINS the value of the siteid field.
        QueryExpression siteExpr = new QueryExpressionImpl("siteid",Operation.CONTAINS,
        		siteId);

        String phrase=searchString;

        // A phrase that is empty or starts with * is not searched as text, so the site filter
        // alone becomes the base expression.
        if(null!=phrase && phrase.length()>0 && !phrase.startsWith("*")) {
        	 expr = new QueryExpressionImpl(metadata.getDefaultSearchField(), Operation.CONTAINS,
                          phrase);
        	expr=expr.and(siteExpr);

        }
        else {
        	expr =siteExpr;
        }

        // Each further filter is ANDed on only when its value is non-empty. AssetType and subtype
        // (from the assetRef field) must match exactly, while externaldoctype uses CONTAINS.
        if (assetType != null && assetType.length () > 0) {

            expr = expr.and ("AssetType", Operation.EQUALS, assetType);
        }


        if (assetRef != null && assetRef.length () > 0) {


            expr = expr.and ("subtype", Operation.EQUALS, assetRef);
        }

        if (null!=externaldoctype && externaldoctype.length()>0) {

        	expr = expr.and ("externaldoctype", Operation.CONTAINS, externaldoctype);

        }

        // Paging is applied below by counting returned rows, not through the query.
        expr.setMaxResults(-1);

		  SearchResult<ResultRow> res = eng.search(Collections.singletonList("Global"), expr);

		  ListObject newList = new ListObject();
		   newList.setColumns(colNames);

		   // Each page is the range minCount < i <= maxCount over 1-based result positions. For
		   // example, with 25 results and LIMIT 10, totalPages is 3: page 1 gives rows 1-10, page
		   // 2 gives rows 11-20, and page -1 gives rows 21-25.
		   int totalResults = res.getTotal();
		   long totalPages=1;

		   // When the results fit in one page, totalPages is 1 and the page number is forced to 1,
		   // so any requested page returns all rows.
		   if(totalResults>=maxRowCount ) {
		        totalPages = (long)Math.ceil((double)totalResults/maxRowCount);
		   }
		   else {
               totalPages=1;
               PageNo=1;
		   }

		   long minCount=0,maxCount=0;


		   if(PageNo==1) {
			   if(totalResults > maxRowCount) {
				   minCount=0;
				   maxCount=maxRowCount;
			   }
			   else if(totalResults<=maxRowCount) {
				   minCount=0;
				   maxCount= totalResults;
			   }

		   }

		   else if(PageNo==-1) {

			   if(totalResults > maxRowCount) {
				   minCount=(totalPages-1)*maxRowCount;
				   maxCount=totalResults;
			   }
			   else if(totalResults<=maxRowCount) {
				   minCount=0;
				   maxCount= totalResults;
			   }

		   }
		   else {

			   // A page beyond totalPages, or any page number of zero or below other than -1,
			   // gives bounds that match no position and yields an empty list. With 25 results,
			   // page 4 returns no rows.
			   if(totalResults > maxRowCount && PageNo <= totalPages) {

				   minCount=(PageNo-1)*maxRowCount;
				   maxCount=PageNo*maxRowCount;
			   }

			   else if(totalResults<=maxRowCount) {
				   minCount=0;
				   maxCount= totalResults;
			   }
		   }




		   // i counts the rows reached so far. Rows up to minCount are read and discarded, and the
		   // loop stops at the first position past maxCount without reading it.
		   int i=0;
		   while (res.hasNext())
	        {

			   i++;

			   if(i<=minCount ) {
				   res.next();
				   continue;
			   }

	        	if(i>minCount && i<=maxCount) {
	        		ResultRow row = res.next();


	                  newList.startNewRow();
	                  int k=1;

                      // Columns are filled in colNames order. A null data value becomes an empty
                      // string, and startdate and enddate values are reformatted by
                      // convertintodateFormat.
                      for(String colName: names) {
                    	  IndexData data = row.getIndexData(colName);

                              if (null != data.getData()) {

                              if (colName.equalsIgnoreCase("startdate") ||colName.equalsIgnoreCase("enddate") ) {
                           				       newList.setColumnValue(k-1,convertintodateFormat(ics,data.getData()));
                      		    }

                              else {
                    	  newList.setColumnValue(k-1,data.getData());

                              }

                              }
                              else {
                                  newList.setColumnValue(k-1,"");
                            }

                           k++;
                      }

	        	}
	        	if(i>maxCount)
	        		break;
	        }

		   addListToOutput(ics,newList.getList(),assetList,"0");



            } catch (com.ralbevex.cs.core.search.engine.SearchEngineException e) {

		   _ret=false;

		   ERRMESG+=SEEDNAME +" Search engine not configured";
		   raeCode.setError(ics.GetErrno());
		   raeCode.setReason(ERRMESG);
		   raeCode.setResult("failure");
		   raeCode.setCommand(SEEDNAME);

	   }
	   catch (Exception ae) {

		   _ret=false;
		   ERRMESG+=SEEDNAME +" No Data returned ";
		   raeCode.setError(ics.GetErrno());
		   raeCode.setReason(ERRMESG);
		   raeCode.setResult("failure");
		   raeCode.setCommand(SEEDNAME);
		   ics.LogMsg(ERRMESG +ERRNO + ics.GetErrno());
	   }

	   return _ret;


   }


/**
 * Parses a 14-digit yyyyMMddHHmmss string as GMT and returns Date.toString(), which renders it in
 * the JVM's default time zone. An empty string returns empty. An unparsable string records a
 * failure in raeCode and also returns empty, so the row is still written.
 */
private String convertintodateFormat(ICS ics, String dateString) {
    String formattedDate="";
	try {

    	if("".equals(dateString)) {
    		return "";
    	}

   if(Utilities.goodString(dateString) && dateString.length()>0 && dateString !=null) {

   SimpleDateFormat sformat=new SimpleDateFormat("yyyyMMddHHmmss");
   sformat.setTimeZone(TimeZone.getTimeZone("GMT"));
   Date date = sformat.parse(dateString);
   formattedDate=date.toString();

   }
    } catch (ParseException e) {
    	ERRMESG += SEEDNAME +" Date could not convert ";
    	raeCode.setError(ics.GetErrno());
    	raeCode.setReason(ERRMESG);
    	raeCode.setResult("failure");
    	raeCode.setCommand(SEEDNAME);
    	ics.LogMsg(ERRMESG +ERRNO + ics.GetErrno());

	formattedDate="";
    }
	return formattedDate;
}






}
