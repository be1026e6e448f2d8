/*
 * Searches the Global index for assets of one type and subtype on a site, optionally narrowed by a
 * text phrase. It returns either a one-row summary of result and page counts, or a single page of
 * id and name rows. In the page case the search result is walked in order: rows before the page
 * window are skipped and those inside it are copied into a ListObject that is sent out as
 * DefaultList. An empty page gives a seed error, and a search engine exception gives a failure
 * code.
 */
package com.zalralix.xcelerate.rae.seed;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Util.ftStatusCode;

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

import java.util.Arrays;

/**
 * Searches the assets of a type and subtype on a site, page by page
 */
public class GroupFindSeed extends RAEBaseSeed {
	private static final String sDone = "<!--GroupFindSeed worker done-->";

	/**
	 * Header of the summary row's first column; together with TotalPages it forms the two columns
	 * sent when page counts are requested.
	 */
	private final static String str_totalSerachResult = "TotalSearchResults";

	private final static String str_totalPages = "TotalPages";

	/**
	 * GroupFindSeed Seed Entry point
	 * 
	 * @param vIn
	 *            FTValList, vOut FTValList
	 * @return java.lang.String
	 */
	public String Execute(FTValList vIn, FTValList vOut) {
		return super.Execute(vIn, vOut);
	}

	/**
	 * Handles logic for the GroupFindSeed
	 * 
	 * @param ics ,
	 *            vIn FTValList, listnames [], code ftStatusCode
	 * @return java.lang.String
	 */
	protected String worker(ICS ics, FTValList vIn, String[] listnames,
			ftStatusCode code) {

		try {
			// fetch parameters:
			String searchSiteId = getRequiredString(vIn, "SITEID");
			String searchAssetType = getRequiredString(vIn, "ASSETTYPE");
			String searchSubType = getRequiredString(vIn, "SUBTYPE");
			searchSubType = bashInNoSubtype(searchSubType);
			// LIMIT defaults to 0 and PAGENO to 1; a PAGENO of -1 selects the last page.
			int itemsPerPage = getOptionalInteger(vIn, "LIMIT", 0);
			String needPageCalcuation = getRequiredString(vIn, "CACLULATEPAGES");
			// check for the pagination information
			int pageNo = getOptionalInteger(vIn, "PAGENO", 1);

			String searchString =  getOptionalString(vIn, "VALUE1");

			String colNames = "id,name";
			java.util.List<String> names = Arrays.asList(colNames.split(","));

			// Set Default
			if (names != null && names.size() <= 0) {
				names.add("id");
				names.add("name");
			}
			// The engine name and the default search field both come from the metadata of the
			// Global source, the same source that is searched below.
			IndexSourceConfig con = SearchUtils.getIndexSourceConfig();
			IndexSourceMetadata metadata = con.getConfiguration("Global");
			String engineName = metadata.getSearchEngineName();
			SearchEngineConfig searchConfig = SearchUtils.getSearchEngineConfig();
			SearchEngine eng = searchConfig.getEngine(engineName);
			QueryExpression expr = null;

			// searching with site id
			QueryExpression siteExpr = new QueryExpressionImpl("siteid", Operation.CONTAINS, searchSiteId);
			// Searching with the name
			String phrase = searchString;
			// A missing, empty or asterisk-led phrase searches by site alone; otherwise the phrase
			// must appear in the default search field and the site must also match.
			if (null == phrase || phrase.length() <=0 || phrase.startsWith("*")) {
				expr = siteExpr;
			} else {
				expr = new QueryExpressionImpl(metadata.getDefaultSearchField(), Operation.CONTAINS, phrase);
				expr = expr.and(siteExpr );
			}

			// Seraching with assettype and subtype
			expr = expr.and("AssetType", Operation.EQUALS, searchAssetType);
			expr = expr.and("subtype", Operation.EQUALS, searchSubType);

			expr.setMaxResults(-1);
			SearchResult<ResultRow> res = eng.search(java.util.Collections.singletonList("Global"), expr);
			
			int totalResults = res.getTotal();
			
			
			// When CACLULATEPAGES is true, only totals are returned and no result rows are read.
			if (needPageCalcuation != null && needPageCalcuation.equalsIgnoreCase("true")) {
				java.util.List<String> columnnames = Arrays.asList(str_totalSerachResult,"Count");
				
				if (columnnames != null && columnnames.size() <= 0) {
					columnnames.add(str_totalSerachResult);
					columnnames.add(str_totalPages);
				}
				
				
				final ListObject colnewList = new ListObject();
				colnewList.setColumns(str_totalSerachResult+","+ str_totalPages);
				long totalPages =0L;
												
				// For example, 25 results with LIMIT 10 give ceil(2.5) = 3 pages, while LIMIT 0 or
				// fewer results than LIMIT give 1 page.
				if(totalResults >= itemsPerPage && itemsPerPage > 0)
                      totalPages =   (long) Math.ceil((double) totalResults / itemsPerPage);
				else
				     totalPages =1;
				colnewList.startNewRow();
				colnewList.setColumnValue(0,  String.valueOf(totalResults));
				colnewList.setColumnValue(1,  String.valueOf(totalPages));
				
				if (colnewList.getList() != null && colnewList.getList().hasData()) {
					// move the list obj to the request object:
					addListToOutput(ics, colnewList.getList(), "DefaultList", "0");
				} else {
					return seedError("No data returned", ics.GetErrno(), this.getClass().getName());
				}
				return sDone;
			}

			// Without a positive LIMIT the whole result set is one page.
			if (itemsPerPage <= 0)
				itemsPerPage = totalResults;
			long totalPages = 0L;
			long minCount = 0L;
			long maxCount = 0L;
			// When there are fewer results than one page holds, the page number is forced to 1, so
			// any requested page returns everything.
			if (totalResults >= itemsPerPage)
				totalPages = (long) Math.ceil((double) totalResults / itemsPerPage);
			else {
				totalPages = 1;
				pageNo = 1;
			}

				// minCount and maxCount bound a window of 1-based row numbers: rows numbered above
				// minCount and up to maxCount are copied. With 25 results and LIMIT 10, page 1
				// gives 0 to 10, page 2 gives 10 to 20 and page -1 gives 20 to 25.
				if(pageNo == 1){

					if(totalResults>itemsPerPage){
						minCount = 0L;
						maxCount = itemsPerPage;
					}else if(totalResults<=itemsPerPage){
						minCount = 0L;
						maxCount = totalResults;
					}
				 }else 
				 if(pageNo == -1){
					 
					 	if(totalResults > itemsPerPage){
							minCount = (totalPages-1)*itemsPerPage;
							maxCount = totalResults;
						}else if(totalResults<=itemsPerPage){
							minCount = 0L;
							maxCount = totalResults;
					}
				 }else{
						// When results fill more than one page, a page past the last, or a page of
						// 0 or a negative other than -1, gives a window with no rows, which ends
						// in the no-data error.
						if(totalResults > itemsPerPage && pageNo<=totalPages){
							minCount = (long)(pageNo-1)*itemsPerPage;
							maxCount = (long)(pageNo)*itemsPerPage;
						}else if(totalResults<=itemsPerPage){
							minCount = 0L;
							maxCount = totalResults;
						}
				 }

				// create a CSListObject to use to build IList table
				ListObject newList = new ListObject();
				newList.setColumns(colNames);
				int k =0;
				int i =0;
				// i counts each row taken from the result; rows at or below minCount are consumed
				// unread, and the loop stops as soon as i passes maxCount.
				while (res.hasNext()) {
					i = i+1;
					if (((long) i) <= minCount) {
						res.next();
						continue;
					}else if (((long) i) > minCount && ((long) i) <= maxCount) {
						ResultRow row = (ResultRow) res.next();
						newList.startNewRow();
							k = 1;

							// Columns follow the id,name order of names, and a null index value is
							// stored as an empty string so every row has both columns.
							for (final String colName : names) {
								final IndexData data = row.getIndexData(colName);
								if (null != data.getData()) {
									newList.setColumnValue(k - 1, data.getData());
								} else {
									newList.setColumnValue(k - 1, "");
								}
								++k;
							}
					}
					
					if (((long) i) > maxCount)
							break;
				}

			if (newList.getList() != null && newList.getList().hasData()) {
				// move the list obj to the request object:
				addListToOutput(ics, newList.getList(), "DefaultList", "0");
			} else {
				return seedError("No data returned", ics.GetErrno(), this.getClass().getName());
			}
		} catch (SearchEngineException e) {
			// A search engine exception returns this failure code without logging.
			ERRMESG += "RAEBaseSeedSearch engine not configured";
			raeCode.setError(ics.GetErrno());
			raeCode.setReason(ERRMESG);
			raeCode.setResult("failure");
			raeCode.setCommand("RAEBaseSeed");
			return raeCode.getString();
		} catch (Exception e) {
			// catch any errors thrown from setting and mixing the parameters
			// or any errors thrown by em data interfaces
			e.printStackTrace();
			return seedError(e.getMessage(), ics.GetErrno(), this.getClass().getName());
		}

		return sDone;
	}

}
