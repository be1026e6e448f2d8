package com.zalralix.xcelerate.rae.seed;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Util.ftStatusCode;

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
import com.zalralix.xcelerate.util.XcelErrorCode;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
* Seed to implement  AssetFindPages as part of RAE Models
* This class uses the Search API.
* 
* Inputs are:
* TYPE - Input ASSETTYPE.(required)
* SITEID - pub ID.
* LIMIT - Limit the number of rows returned per page.
* FIELD1 - The name of another substitution field.
* VALUE1 - The value for the substitution field.
* LIST - The list to store total results and page count. default mylist.
* 
*/
public class AssetFindPagesSeed extends RAEBaseSeed {
	
	/**DONE STRING*/
	private static final String sDone = "<!--AssetFindPagesSeed worker done-->";
	/**SEED NAME*/
	private static final String SEEDNAME = " AssetFindPagesSeed ";
	
	/**MAX FIELDS*/
	private static final int maxFields = 10;
	
	/**PUBID parameter*/
	private static final String PUBID = "PUBID";
	
	/**
	* Main function to search assets based on input parameters.
	* @param vIn INPUT list of values
	* @param vOut OUTPUT List of values 
	* @return the result of the base seed execution
	*/
	public String Execute(FTValList vIn, FTValList vOut) {
		return super.Execute(vIn, vOut);
	}
	
	
	/**
	* Main worker function to search assets based on input parameters.
	* @param ics the current ics session
	* @param vIn INPUT list of values
	* @param listnames list of lists
	* @param code status code
	* @return the status string
	*/
	protected String worker(ICS ics, FTValList vIn, String[] listnames, ftStatusCode code) {
		try {
			//Get Input Param and ensure its supplied. Else set ERROR.
			String type = getRequiredString(vIn,"TYPE");
			
			
			// Assume Void=True.
			String sExcludeVoided = getOptionalString(vIn,"EXCLUDEVOIDED");
			if (sExcludeVoided == null)
				vIn.setValString("EXCLUDEVOIDED","true");

			String assetList = getOptionalString(vIn,"LIST");
			if (assetList == null)
				assetList = "mylist";
			vIn.setValString("LIST",assetList);
			
			String siteID = getOptionalString(vIn,"SITEID");
			
			getOptionalString(vIn,"COLNAMES");

		    int counts = getOptionalInteger(vIn,"LIMIT",0);
		    
		    if (siteID != null) {
				// check user permission for the site
				if (!checkSitePrivs(ics, siteID))
					return seedError("Current user has no privileges to specified site.",XcelErrorCode.USER_NOTAUTHORISED_FORSITE, getClass().getName());
				vIn.setValString(PUBID,siteID);
			
			}
		    
		    if (_findAssetUsingLucene(ics,vIn,type, assetList, counts)) {
				return raeCode.getString();
			}
		    		
			return raeCode.getString();
		}

		catch(Exception e) {
			EXCPMESG = EXCPMESG + SEEDNAME + e.getMessage();
			raeCode.setError(ics.GetErrno());
			raeCode.setReason(EXCPMESG);
			raeCode.setResult("failure");
			raeCode.setCommand(SEEDNAME);
			ics.LogMsg(EXCPMESG + ERRNO + ics.GetErrno());
			e.printStackTrace();
			return raeCode.getString();
			}	
	}
	/**
	 * @param ics the current ics session
	 * @param vIn INPUT list of values
	 * @param assetType Asset type to filter by
	 * @param assetList Output List where Results should be stored
	 * @param maxRowCount Maximum row Count expected.
	 * @return TRUE / false 
	 */
	@SuppressWarnings("unchecked")
	private boolean _findAssetUsingLucene(ICS ics, FTValList vIn, String assetType, String assetList,
										  int maxRowCount)
	{
		boolean _ret = true;
		try {
			List names = Arrays.asList(new String[]{"TotalSearchResults", "Count"});
		  		  
			if (names != null)
		    {
				if (names.size() <= 0)
				{
					names.add("TotalSearchResults");
					names.add("TotalPages");
				}
			}
			
			int i = 1;
			String siteId = null;
			String externaldoctype = null;
			String assetRef = null;
			// populate required fields in Query Field object
			while (i <= maxFields) {
				String paramname = null;
				String paramvalue = null;
				paramname = getOptionalString(vIn,"FIELD"+i);
				paramvalue = getOptionalString(vIn,"VALUE"+i);
				
				if (null != paramname && null != paramvalue) {
					if ("siteid".equalsIgnoreCase(paramname)) {
						siteId = paramvalue;
					} else if ("externaldoctype".equalsIgnoreCase(paramname)) {
						externaldoctype = paramvalue;
					} else if ("assetRef".equalsIgnoreCase(paramname)) {
						assetRef = paramvalue;
					}
				}
				i++;
			}
			
			if (null != siteId && !checkSitePrivs(ics, siteId)) {
				ERRMESG = ERRMESG + SEEDNAME + " Current user has no privileges to specified site.";
				raeCode.setError(XcelErrorCode.USER_NOTAUTHORISED_FORSITE);
				raeCode.setReason(ERRMESG);
				raeCode.setResult("failure");
				raeCode.setCommand(SEEDNAME);
				return false;
			}
			
			//get indexsource config, metadata,engine name,Search Engine Config,  and search engine.
			IndexSourceConfig con = SearchUtils.getIndexSourceConfig();
			IndexSourceMetadata metadata = con.getConfiguration("Global");
			String engineName = metadata.getSearchEngineName();
			SearchEngineConfig searchConfig = SearchUtils.getSearchEngineConfig();
			SearchEngine eng = searchConfig.getEngine(engineName);
			
			String searchString = getOptionalString(vIn,"VALUE2");
			//Build Query.
			QueryExpression expr = null;
			
			QueryExpression siteExpr = new QueryExpressionImpl("siteid",Operation.CONTAINS, siteId);
			String phrase = searchString;			

			if (null == phrase || phrase.length() <= 0 || phrase.startsWith("*")) {
				expr = siteExpr;
			} else {
				expr = new QueryExpressionImpl(metadata.getDefaultSearchField(), Operation.CONTAINS, phrase);
				expr = expr.and(siteExpr);
			}
			
			if (null != assetType && assetType.length() > 0) {
				expr = expr.and("AssetType", Operation.EQUALS, assetType);
			}
			
			if (null != assetRef && assetRef.length() > 0 ) {
				expr = expr.and("subtype", Operation.EQUALS, assetRef);
			}
			
			if (null != externaldoctype && externaldoctype.length() > 0) {
				expr = expr.and("externaldoctype", Operation.CONTAINS, externaldoctype);
			}
			
			
			
			//Search for all the records.
			expr.setMaxResults(-1);
			
			//Call the search Engine.
			
			SearchResult<ResultRow> res = eng.search(Collections.singletonList("Global"), expr);
			
			ListObject newList = new ListObject();
			newList.setColumns("TotalSearchResults,TotalPages");
			int totalResults = res.getTotal();
			long totalPages = 1;
			if (totalResults >= maxRowCount && maxRowCount >0)
				totalPages = (long) Math.ceil((double)totalResults/maxRowCount);
			
			newList.startNewRow();
			newList.setColumnValue(0, String.valueOf(totalResults));
			newList.setColumnValue(1, String.valueOf(totalPages));

			addListToOutput(ics, newList.getList(), assetList, "0");
		
		} catch (SearchEngineException e) {
			_ret = false;
			ERRMESG = ERRMESG + SEEDNAME + "Search engine not configured";
			raeCode.setError(ics.GetErrno());
			raeCode.setReason(ERRMESG);
			raeCode.setResult("failure");
			raeCode.setCommand(SEEDNAME);
			ics.LogMsg(ERRMESG + ERRNO + ics.GetErrno());
		} catch (Exception ae) {
			_ret = false;
			ERRMESG = ERRMESG + SEEDNAME + " No Data returned ";
			raeCode.setError(ics.GetErrno());
			raeCode.setReason(ERRMESG);
			raeCode.setResult("failure");
			raeCode.setCommand(SEEDNAME);
			ics.LogMsg(ERRMESG + ERRNO + ics.GetErrno());
		}
		
		return _ret;
	}
	
}
