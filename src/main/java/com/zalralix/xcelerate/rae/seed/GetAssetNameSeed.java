/*
 * Looks up assets in the "Global" search index and returns the id and name of each hit as the list
 * "DefaultList". Execute passes its inputs unchanged to the inherited Execute. worker reads the
 * site, asset type, subtype and a comma-separated list of id terms, then finds the search engine
 * through the index-source configuration. It builds one query expression, runs it and copies each
 * result row into a ListObject before publishing it. It returns the done marker on success, or a
 * failure string from seedError or raeCode.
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
import java.util.Collections;
import java.util.List;

/**
 *  Get list of asset names
 *  @param SITEID site id
 *  @param ASSETTYPE asset type
 *  @param SUBTYPE asset subtype
 *  @param VALUE1 comma-separated list of asset ids
 */
public class GetAssetNameSeed extends RAEBaseSeed {
    /**
     * Returned by worker when the list was published, in place of a status string.
     */
    private static final String sDone = "<!--GetAssetNameSeed worker done-->";
    private static final String SEEDNAME = " GetAssetNameSeed ";

    @Override
    public String Execute(FTValList vIn, FTValList vOut) {
        return super.Execute(vIn, vOut);
    }

    protected String worker(ICS ics, FTValList vIn, String[] listnames, ftStatusCode code) {
        try {

            String searchSiteId = getRequiredString(vIn, "SITEID");
            String searchAssetType = getRequiredString(vIn, "ASSETTYPE");
            String searchSubType = getRequiredString(vIn, "SUBTYPE");

            // FIELD1 is read, but the column names are then fixed to "id,name" two lines below.
            String colNames = getOptionalString(vIn, "FIELD1");
            String ids = getOptionalString(vIn, "VALUE1");

            // A null VALUE1 becomes "", and "".split(",") yields one empty element, so the list is
            // never empty and get(0) below is always valid; "12,34" gives ["12","34"].
            List<String> assetIdList = Arrays.asList((ids == null ? "" : ids).split(","));
            colNames = "id,name";
            List<String> names = Arrays.asList(colNames.split(","));
            if (names != null && names.size() <= 0) {
                names.add("id");
                names.add("name");
            }

            // The engine name comes from the "Global" index source, and the same name is searched
            // below; a SearchEngineException raised here is reported as a search engine that is
            // not configured.
            IndexSourceConfig con = SearchUtils.getIndexSourceConfig();
            IndexSourceMetadata metadata = con.getConfiguration("Global");
            String engineName = metadata.getSearchEngineName();

            SearchEngineConfig searchConfig = SearchUtils.getSearchEngineConfig();
            SearchEngine eng = searchConfig.getEngine(engineName);

            QueryExpression expr = null;

            QueryExpression siteExpr = new QueryExpressionImpl
                    ("siteid", Operation.CONTAINS, searchSiteId);

            // Only the first term is tested: if it is empty or starts with "*", the query filters
            // by site alone. Otherwise "12,34" becomes (default field CONTAINS 12 OR default field
            // CONTAINS 34) AND siteid CONTAINS site.
            String phrase = assetIdList.get(0);
            if (null == phrase || phrase.length() <= 0 || phrase.startsWith("*")) {
                expr = siteExpr;
            } else {
                expr = new QueryExpressionImpl(metadata.getDefaultSearchField(), Operation.CONTAINS, phrase);
                for (int i = 1; i < assetIdList.size(); i++) {
                    expr = expr.or(metadata.getDefaultSearchField(), Operation.CONTAINS, assetIdList.get(i));
                }

                expr = expr.and(siteExpr);
            }

            // The asset type clause is added in both branches above.
            expr = expr.and("AssetType", Operation.EQUALS, searchAssetType);

            // The subtype clause is left out when SUBTYPE is null or empty.
            if (null != searchSubType && searchSubType.length() > 0) {
                expr = expr.and("subtype", Operation.EQUALS, searchSubType);
            }

            expr.setMaxResults(-1);

            SearchResult<ResultRow> res = eng.search(Collections.singletonList("Global"), expr);
            ListObject newList = new ListObject();
            newList.setColumns(colNames);
            int i = 0;
            while (res.hasNext()) {
                i++;
                ResultRow row = res.next();
                newList.startNewRow();

                // k starts at 1, so column k-1 matches the position of colName in names, which is
                // the order given to setColumns.
                int k = 1;
                for (String colName : names) {
                    IndexData data = row.getIndexData(colName);
                    // A null value is stored as "", so every row has a value in each column.
                    if (null != data.getData()) {
                        newList.setColumnValue(k - 1, data.getData());
                    } else {
                        newList.setColumnValue(k - 1, "");
                    }
                    k++;
                }
            }
            // An empty result is reported as a seedError, not as an empty list.
            if (newList.getList() != null && newList.getList().hasData()) {
                addListToOutput(ics, newList.getList(), "DefaultList", "0");
            } else {
                return seedError("No data returned", ics.GetErrno(), getClass().getName());
            }
        } catch (SearchEngineException e) {
            ERRMESG = ERRMESG + SEEDNAME + ": Search engine not configured";
            raeCode.setError(ics.GetErrno());
            raeCode.setReason(ERRMESG);
            raeCode.setResult("failure");
            raeCode.setCommand(SEEDNAME);
            return raeCode.getString();
        } catch (Exception e) {
            e.printStackTrace();
            return seedError(e.getMessage(), ics.GetErrno(), this.getClass().getName());
        }

        return sDone;
    }
}
