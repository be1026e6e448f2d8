/*
 * Static search helpers. They build search engine and asset index source configs, each on a new
 * ICS from Factory.newCS, and create query expressions through QueryExpressionImpl. They also turn
 * a JSON search form into a SearchCriteria. Text taken from the JSON passes through
 * replaceSingleQuote, which turns the _quote_ marker back into an apostrophe, and the form labels
 * declared here are matched ignoring case to choose criteria options.
 */
package com.ralbevex.search.util;

import COM.FutureTense.CS.Factory;
import COM.FutureTense.Interfaces.ICS;

import com.ralbevex.cs.core.search.engine.SearchEngineConfig;
import com.ralbevex.cs.core.search.engine.SearchEngineException;
import com.ralbevex.cs.core.search.query.Operation;
import com.ralbevex.cs.core.search.query.QueryExpression;
import com.ralbevex.cs.core.search.source.IndexSourceConfig;
import com.ralbevex.search.engine.SearchEngineConfigImpl;
import com.ralbevex.search.query.QueryExpressionImpl;
import com.ralbevex.search.source.AssetIndexSourceConfigImpl;
import com.ralbevex.services.beans.search.SearchCriteria;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;

public final class SearchUtils {
    
    /**
     * Marker text that replaceSingleQuote turns back into an apostrophe wherever it appears.
     */
    private static final String SINGLE_QUOTE = "_quote_";
    /**
     * Form value meaning no filter; buildSearchCriteriaFromJson compares it ignoring case for
     * type, subtype, locale, author and modified.
     */
    public static final String ANY = "Any";
    /**
     * Matched against the JSON keyword value to choose SearchCriteria.Operation.ANY.
     */
    public static final String ANY_OF_THESE_WORDS = "Any of these words";
    /**
     * Matched against the JSON keyword value to choose SearchCriteria.Operation.ALL.
     */
    public static final String ALL_OF_THESE_WORDS = "All of these words";
    /**
     * This and the next three labels are matched against the JSON modified value to pick a
     * SearchCriteria.DateOption.
     */
    public static final String PAST_YEAR = "Past Year";
    public static final String PAST_MONTH = "Past Month";
    public static final String PAST_WEEK = "Past Week";
    public static final String PAST_24_HOURS = "Past 24 Hours";
    /**
     * Matched against modified to read explicit modifiedFrom and modifiedTo values instead of a
     * preset range.
     */
    public static final String CUSTOM_RANGE = "Custom Range";

    /**
     * Each call builds a new ICS, and any exception from Factory.newCS or the config constructor
     * is wrapped in SearchEngineException.
     */
    public static SearchEngineConfig getSearchEngineConfig() throws SearchEngineException {
        try {
            final ICS ics = Factory.newCS();
            return new SearchEngineConfigImpl(ics);
        } catch (final Exception e) {
            throw new SearchEngineException(e);
        }
    }

    /**
     * Works like getSearchEngineConfig but returns the asset index source config, and failures are
     * also reported as SearchEngineException.
     */
    public static IndexSourceConfig getIndexSourceConfig() throws SearchEngineException {
        try {
            final ICS ics = Factory.newCS();
            return new AssetIndexSourceConfigImpl(ics);
        } catch (final Exception e) {
            throw new SearchEngineException(e);
        }
    }

    public static QueryExpression newQuery(final String stringValue) {
        return new QueryExpressionImpl(stringValue);
    }

    /**
     * This and the other newQuery overloads pass their arguments straight to the matching
     * QueryExpressionImpl constructor, and negate is forwarded unchanged.
     */
    @SuppressWarnings("unchecked")
    public static QueryExpression newQuery(final String fieldName, final Operation op, final Object value) {
        return new QueryExpressionImpl(fieldName, op, value);
    }

    @SuppressWarnings("unchecked")
    public static QueryExpression newQuery(final String fieldName, final Operation op, final List values) {
        return new QueryExpressionImpl(fieldName, op, values);
    }

    @SuppressWarnings("unchecked")
    public static QueryExpression newQuery(final String fieldName, final Operation op, final Object value,
            final boolean negate) {
        return new QueryExpressionImpl(fieldName, op, value, negate);
    }

    @SuppressWarnings("unchecked")
    public static QueryExpression newQuery(final String fieldName, final Operation op, final List values,
            final boolean negate) {
        return new QueryExpressionImpl(fieldName, op, values, negate);
    }
    
    /**
     * Site id is always set. Blank JSON, or JSON that fails to parse (logged at SEVERE), returns
     * criteria holding only the site id. Every key read here except tags is dereferenced through
     * get without a null check, so each must be present in the JSON.
     */
    @SuppressWarnings("deprecation")
    public static SearchCriteria buildSearchCriteriaFromJson(final String jsonString, long siteId) {

        final SearchCriteria searchCriteria = new SearchCriteria();
        searchCriteria.setSiteId(siteId);
            
        if (StringUtils.isNotBlank(jsonString)) {
            final ObjectMapper mapper = new ObjectMapper();
            JsonNode jsonNode;
            try {
                jsonNode = mapper.readTree(jsonString);
            } catch (IOException ex) {
                Logger.getLogger(SearchUtils.class.getName()).log(Level.SEVERE, null, ex);
                return searchCriteria;
            }

            // defaultString turns a null text value into "" before the quote marker is replaced.
            searchCriteria.setName(replaceSingleQuote(StringUtils.defaultString(jsonNode
                    .get("assetName").getValueAsText())));
            searchCriteria.setId(replaceSingleQuote(StringUtils.defaultString(jsonNode.get(
                    "assetId").getValueAsText())));
            searchCriteria.setDescription(replaceSingleQuote(StringUtils.defaultString(jsonNode
                    .get("description").getValueAsText())));
            if (jsonNode.get("tags") != null) {
                JsonNode jsonTagNode = jsonNode.get("tags");
                
                String tagsAsString="";
                
                // Array tags are joined with commas, e.g. ["red","blue"] gives "red,blue"; the
                // comma is added only once the string is non-empty, so there is no leading comma.
                if (jsonTagNode.isArray()) {
                    //create a comma delimited phrase
                    for (JsonNode n : jsonTagNode) {
                        if (StringUtils.isNotEmpty(tagsAsString)) {
                            tagsAsString = tagsAsString + ",";
                        }
                        tagsAsString = tagsAsString + n.getValueAsText();
                    }

                    searchCriteria.setTags(replaceSingleQuote(StringUtils.defaultString(tagsAsString)));
                } else {
                    //would've been a single value in a string
                    searchCriteria.setTags(replaceSingleQuote(StringUtils.defaultString(jsonNode.get("tags")
                            .getValueAsText())));
                }
            }
            searchCriteria.setPhrase(replaceSingleQuote(StringUtils.defaultString(jsonNode.get(
                    "searchText").getValueAsText())));
            // Any in any letter case is stored as the canonical "Any", while other types are
            // stored as given.
            if (!StringUtils.equalsIgnoreCase(jsonNode.get("assetType").getValueAsText(),
                    SearchUtils.ANY)) {
                searchCriteria.setType(StringUtils.defaultString(jsonNode.get("assetType")
                        .getValueAsText()));
            } else {
                searchCriteria.setType(SearchUtils.ANY);
            }
            // Unlike type, an Any subtype leaves the subtype unset.
            if (!StringUtils.equalsIgnoreCase(jsonNode.get("assetSubType").getValueAsText(),
                    SearchUtils.ANY)) {
                searchCriteria.setSubType(StringUtils.defaultString(jsonNode.get("assetSubType")
                        .getValueAsText()));
            }

            // A keyword matching neither label leaves the operation unset.
            if (StringUtils.equalsIgnoreCase(jsonNode.get("keyword").getValueAsText(),
                    SearchUtils.ALL_OF_THESE_WORDS)) {
                searchCriteria.setOperation(SearchCriteria.Operation.ALL);
            } else if (StringUtils.equalsIgnoreCase(jsonNode.get("keyword").getValueAsText(),
                    SearchUtils.ANY_OF_THESE_WORDS)) {
                searchCriteria.setOperation(SearchCriteria.Operation.ANY);
            }

            // advanced search
            if (!StringUtils.equalsIgnoreCase(jsonNode.get("locale").getValueAsText(), SearchUtils.ANY)) {
                searchCriteria.setLocale(StringUtils.defaultString(jsonNode.get("locale")
                        .getValueAsText()));
            }

            if (!StringUtils.equalsIgnoreCase(jsonNode.get("author").getValueAsText(), SearchUtils.ANY)) {
                searchCriteria.setAuthor(StringUtils.defaultString(jsonNode.get("author")
                        .getValueAsText()));
            }

            // The four preset labels map to DateOption values, Custom Range reads millisecond
            // timestamps, and an unrecognised label leaves every modified-date field unset.
            String modified = jsonNode.get("modified").getValueAsText();
            if (!StringUtils.equalsIgnoreCase(modified, SearchUtils.ANY)) {
                if (SearchUtils.PAST_24_HOURS.equalsIgnoreCase(modified)) {
                    searchCriteria.setModifiedDateOption(SearchCriteria.DateOption.PASTDAY);
                } else if (SearchUtils.PAST_WEEK.equalsIgnoreCase(modified)) {
                    searchCriteria.setModifiedDateOption(SearchCriteria.DateOption.PASTWEEK);
                } else if (SearchUtils.PAST_MONTH.equalsIgnoreCase(modified)) {
                    searchCriteria.setModifiedDateOption(SearchCriteria.DateOption.PASTMONTH);
                } else if (SearchUtils.PAST_YEAR.equalsIgnoreCase(modified)) {
                    searchCriteria.setModifiedDateOption(SearchCriteria.DateOption.PASTYEAR);
                } else if (SearchUtils.CUSTOM_RANGE.equalsIgnoreCase(modified)) {
                    String modifiedFrom = jsonNode.get("modifiedFrom").getValueAsText();
                    if (StringUtils.isNotBlank(modifiedFrom)) {
                        try {
                            // NumberUtils.toLong returns 0 for non-numeric text, so "abc" gives
                            // the epoch instead of an error, while "1000" gives one second after
                            // it.
                            Date from = new Date(NumberUtils.toLong(modifiedFrom));
                            searchCriteria.setModifiedDateFrom(from);
                        } catch (Exception pe) {
                            throw new IllegalArgumentException(pe);
                        }
                    }
                    String modifiedTo = jsonNode.get("modifiedTo").getValueAsText();
                    if (StringUtils.isNotBlank(modifiedTo)) {
                        try {
                             Date from = new Date(NumberUtils.toLong(modifiedTo));
                            searchCriteria.setModifiedDateTo(from);
                        } catch (Exception pe) {
                            throw new IllegalArgumentException(pe);
                        }
                    }

                }
            }

            jsonNode.get("attributes").getTextValue();
            String[] attributes=null;
            if (attributes != null) {

                List<SearchCriteria.AttributeValue> attributeList = new ArrayList<SearchCriteria.AttributeValue>();
                for (String attribute : attributes) {
                    // Splitting with a limit of 2 keeps later equals signs in the value, so
                    // "color=a=b" gives name color and value a=b; entries without an equals sign
                    // are skipped.
                    String[] values = attribute.split("=", 2);
                    if (values.length == 2) {
                        SearchCriteria.AttributeValue attributeValue = new SearchCriteria.AttributeValue();
                        attributeValue.setAttributeName(values[0]);
                        attributeValue.setAttributeValue(replaceSingleQuote(values[1]));
                        attributeList.add(attributeValue);
                    }
                }
                if (attributeList.size() > 0) {
                    searchCriteria.getAttributeValues().addAll(attributeList);
                }
            }

        }

        return searchCriteria;
    }
    
    
    /**
     * Returns null unchanged. The marker contains no regex metacharacters, so replaceAll replaces
     * every occurrence literally, e.g. "O_quote_Brien" becomes "O'Brien". The indexOf check skips
     * the replacement when the marker is absent.
     */
    public static String replaceSingleQuote(String text) {
        if( text!=null ){
            if(text.indexOf(SINGLE_QUOTE)!=-1 ){
                text = text.replaceAll(SINGLE_QUOTE, "\'");
            }
        }
        
        return text;
    }
    
}
