/*
 * Stores, looks up and renders the rows of the WebReferences table, which map a webroot plus an
 * encoded URL to an asset, template, wrapper, device group, field and redirect data. Install
 * builds the table from the column definition array, adds its indexes and installs the companion
 * pattern table, and Deinstall drops it. Reads run parameterized queries on the shared ICS
 * instance, and _getBeans turns the rows into WebReferencesBean objects, adding each asset's start
 * and end dates. save runs one transaction that deletes all rows of an asset, settles URL clashes
 * according to a site property, then adds the new rows through the catalog manager. URLs are
 * stored and looked up in the form produced by encodeURL, and scatter and gather copy a bean to
 * and from prefixed ICS variables.
 */
package com.zalralix.xcelerate.asset;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;
import COM.FutureTense.Interfaces.Utilities;
import COM.FutureTense.Util.ftMessage;

import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.ralbevex.cs.core.db.TransactionAbortException;
import com.ralbevex.cs.core.db.TransactionBlock;
import com.ralbevex.cs.core.db.TransactionBlockFct;
import com.ralbevex.cs.core.db.TransactionUnit;
import com.ralbevex.cs.core.db.Util;
import com.ralbevex.cs.core.webreference.WebReferencesBean;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.framework.objects.AbstractObject;
import com.zalralix.framework.objects.ColumnDefinition;
import com.zalralix.xcelerate.publish.PublishedTable;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

// This class manages the interaction with the 'WebReferences' table.
public class WebReferencesManager {
    
    /**
     * Charset name passed to URLEncoder and URLDecoder by encodeURL and decodeURL.
     */
    private static final String UTF_8 = "UTF-8";
	/**
	 * Table name used in every query, in each catalog manager list and when installing and
	 * dropping the table.
	 */
	public static final String webReferencesTable = "WebReferences";
    
    private static Log _log = LogFactory.getLog("oracle.ralbevex.sites.webreference");
    
    //Possible enum values for property ftMessage.webreferenceConflicts
    private final String OVERWRITE = "_OVERWRITE_";
    private final String IGNORE = "_IGNORE_";
    private final String FAIL = "_FAIL_";

    /**
     * Shared by all instance methods for queries and catalog updates; it is set by the constructor
     * or setICS, while scatter and gather use the ICS passed to them instead.
     */
    private ICS ics = null;

    /**
     * Column names of the WebReferences table. The same strings also end the ICS variable names in
     * scatter and gather and, with a row number appended, form the keys of catalog manager rows in
     * insert.
     */
    static final String webroot = "webroot";
    static final String webReferenceurl = "webreferenceurl";
    static final String redirectURL = "redirecturl";
    static final String redirectWebRoot = "redirectwebroot";
    static final String assetid = "assetid";
    static final String assettype = "assettype";
    static final String field = "field";
    static final String fieldindex = "fieldindex";
    static final String fieldvalue = "fieldvalue";
    static final String httpstatus = "httpstatus";
    static final String patternid = "patternid";
    static final String isDefault = "isdefault";
    static final String template = "template";
    static final String wrapper = "wrapper";
    static final String params = "params";
    static final String modifieddate = "modifieddate";
    static final String createddate = "createddate";
    static final String startdate = "startdate";
    static final String enddate = "enddate";
    /**
     * The device group column is named dgroup, so every query, variable name and row key for
     * device group uses that string.
     */
    static final String devicegroup = "dgroup";
    
    /**
     * Separator placed between the optional prefix, WEBREFERENCE and the field name in the ICS
     * variable names built by scatter and gather.
     */
    private static final String COLON = ":";
    public static final String WEBREFERENCE = "Webreference";
    public static final String WEBREFERENCES = "Webreferences";

    /**
     * ICS is needed to perform asset, bean and query operations
     * @param ics
     */
    public WebReferencesManager(ICS ics)
    {
        this.ics = ics;
    }
    
    /**
     * ICS is need to perform asset, bean and query operations
     * @param ics
     */
    public void setICS(ICS ics)
    {
        this.ics = ics;
    }
    
    // Column definitions for WebReferences table
    private static final AssetColDef[] assetUrlTableDefs =
    {
        new AssetColDef(webroot, Types.VARCHAR, 255, false, false),
        new AssetColDef(webReferenceurl, Types.VARCHAR, 255, true, false),
        new AssetColDef(assetid, Types.BIGINT, -1, true, false),
        new AssetColDef(assettype, Types.VARCHAR, 255, true, false),
        new AssetColDef(field, Types.VARCHAR, 255, false, false),
        new AssetColDef(fieldindex, Types.VARCHAR, 255, false, false),
        new AssetColDef(fieldvalue, Types.VARCHAR, 255, false, false),
        new AssetColDef(httpstatus, Types.BIGINT, -1, false, false),
        new AssetColDef(redirectURL, Types.VARCHAR, 255, false, false),
        new AssetColDef(redirectWebRoot, Types.VARCHAR, 255, false, false),
        new AssetColDef(patternid, Types.BIGINT, -1, false, false),
        new AssetColDef(isDefault, Types.CHAR, 1, false, false),
        new AssetColDef(devicegroup, Types.VARCHAR, 255, false, false),
        new AssetColDef(template, Types.VARCHAR, 255, false, false),
        new AssetColDef(wrapper, Types.VARCHAR, 255, false, false),
        new AssetColDef(params, Types.VARCHAR, 2000, false, false),
        new AssetColDef(modifieddate, Types.TIMESTAMP, -1, true, false),
        new AssetColDef(createddate, Types.TIMESTAMP, -1, true, false)
    };
    
    
    /**
     * Create the empty WebReferences table with its indexes, and install the
     * WebReferencesPattern table.
     * @param ics ICS object
     */
    public static int Install(ICS ics, Vector<ColumnDefinition> schema, String uploadDir, String aclList, boolean bTrack) throws AssetException
    {
        ColumnDefinition coldef = null;

        // The caller's schema vector is emptied and refilled in array order, so whatever it held
        // before is lost and afterwards it lists exactly the WebReferences columns.
        schema.removeAllElements();
        for (AssetColDef assetUrlTableDef : assetUrlTableDefs){
            coldef = assetUrlTableDef.makeColDef(ics);
            schema.addElement(coldef);
        }

        // AbstractObject.Install creates the table. Any nonzero status becomes an AssetException,
        // so whenever Install returns, status is 0.
        int status = AbstractObject.Install(ics, schema, uploadDir, aclList, bTrack, webReferencesTable);
        if (status != 0)
            throw new AssetException("Error " + status + " creating table: " + webReferencesTable);

        // Create index on WebReferences table
        String sql = "CREATE INDEX I" + ics.genID(true) + " ON " + webReferencesTable + " (" + assettype + "," + assetid + "," + patternid + ")";
        ics.SQL(webReferencesTable, sql, null, -1, false, true, new StringBuffer());

        // Covers asset, template and device group, the filters used by the five-argument getUrls.
        sql = "CREATE INDEX I" + ics.genID(true) + " ON " + webReferencesTable + " (" + assettype + "," + assetid + "," + template + "," + devicegroup + ")";
        ics.SQL(webReferencesTable, sql, null, -1, false, true, new StringBuffer());
        // Index on the stored URL alone, the column getWebReferenceForUnresolvedHost matches on.
        sql = "CREATE INDEX I" + ics.genID(true) + " ON " + webReferencesTable + " (" + webReferenceurl + ")";
        ics.SQL(webReferencesTable, sql, null, -1, false, true, new StringBuffer());
        // This index has a fixed name rather than a generated one and serves the fieldvalue lookup
        // in getUrls(fieldName, fieldValue, webrootname).
        sql = "CREATE INDEX WEBREFERENCESB ON " + webReferencesTable + " (" + fieldvalue + ")";
        ics.SQL(webReferencesTable, sql, null, -1, false, true, new StringBuffer());

        //Flush Catalog
        ics.FlushCatalog(webReferencesTable);

        //Install the WebReferencePattern Table.
        WebReferencesPattern patternTable = new WebReferencesPattern(ics);
        // The pattern table is installed only after the WebReferences table, its indexes and the
        // catalog flush, and it gets the same schema vector that was just filled.
        patternTable.install(schema, uploadDir, aclList, bTrack);

        return status;
    }

    /*
     * Drop WebReferences table
     */
    public static int Deinstall(ICS ics) throws AssetException
    {
        // Any nonzero status from dropping the table becomes an AssetException, so a normal return
        // always yields 0.
        int status = AbstractObject.Deinstall(ics, webReferencesTable);
        if (status != 0)
            throw new AssetException("Error " + status + " deinstalling table: " + webReferencesTable);

        return status;
    }

    /**
     * Method to fetch a list of WebReference objects associated for passed asset
     * @param asset - Asset object
     * @return List - a list of webreference objects
     * @throws AssetException
     */
    public List<WebReferencesBean> getUrls(AssetId asset) throws AssetException {
    	// A null webroot turns the webroot filter off, so every row of the asset is returned,
    	// oldest first.
    	return getUrls(asset, null);    	    	
    }

    public List<WebReferencesBean> getUrls(AssetId asset, String webrootname) throws AssetException {
    	// The asset condition is always present. The webroot condition is appended only for a
    	// non-empty webrootname, and the setElement and setString calls below must follow the same
    	// placeholder order.
    	String sql = "SELECT * FROM " + webReferencesTable + " WHERE " + assettype + "=? AND " + assetid + "=?";
        
        // The null check comes after building the SQL text but before any use of asset, which
        // would otherwise fail in getType.
        if(null == asset)
        	throw new AssetException("Asset id is null");
        
        boolean hostParamExist = StringUtils.isNotEmpty(webrootname);
        
        if(hostParamExist )
        	sql += " AND " + webroot + "=?";

        //Fetch the records in the order of the date in which the record is created (oldest first)
        sql += " order by createddate";
        List<WebReferencesBean> ret = new ArrayList<WebReferencesBean>();
        // PreparedStmt is given the table it reads. Each setElement ties a placeholder index to
        // the column whose type the value bound there takes.
        PreparedStmt stmt = new PreparedStmt(sql, Collections.singletonList(WebReferencesManager.webReferencesTable));
        stmt.setElement(0, WebReferencesManager.webReferencesTable, assettype);
        stmt.setElement(1, WebReferencesManager.webReferencesTable, assetid);

        if(hostParamExist )
        	stmt.setElement(2, WebReferencesManager.webReferencesTable, webroot);
        
        // Values go to the same indices as the elements: 0 is the asset type, 1 the asset id and 2
        // the webroot when one is given.
        StatementParam param = stmt.newParam();
        param.setString(0, asset.getType());
        param.setLong(1, asset.getId());
        
        if(hostParamExist )
        	param.setString(2, webrootname);
        
        // Runs the prepared query on the shared ICS. With no rows the empty list made above is
        // returned, never null.
        IList list = ics.SQL(stmt, param, true);

        if (null != list && list.hasData())
            ret = _getBeans(list);

        return ret;
    	
    }
    /**
     * Turns every row of an ICS result list into a bean, in list order; rows are addressed from 1
     * to numRows, not from 0.
     */
    private List<WebReferencesBean> _getBeans(IList list) throws AssetException {
        List<WebReferencesBean> ret = new ArrayList<WebReferencesBean>();

        for (int i = 1; i <= list.numRows(); i++) {
            list.moveTo(i);

            WebReferencesBean bean = new WebReferencesBean();
            try {
                // getValue throws NoSuchFieldException when the list lacks a column; it is
                // rethrown as AssetException, so one missing column fails the whole conversion.
                bean.setId(list.getValue("id"));bean.setAssetid(list.getValue(assetid));
                bean.setAssettype(list.getValue(assettype));
                // Only the exact value T makes the bean default; F, an empty value or anything
                // else gives false.
                bean.setDefault("T".equals(list.getValue(isDefault)));
                bean.setField(list.getValue(field));
                bean.setFieldIndex(list.getValue(fieldindex));
                bean.setFieldValue(list.getValue(fieldvalue));
                bean.setWebRoot(list.getValue(webroot));
                // An empty httpstatus defaults to 200; a non-numeric value would throw
                // NumberFormatException out of this method.
                bean.setHttpstatus(Integer.parseInt(StringUtils.defaultIfEmpty(list.getValue(httpstatus), "200")));

                // Runs a separate Asset.List lookup for every row to copy the asset's start and
                // end dates, so a result of n rows costs n extra queries.
                setStartEndDates(bean , new AssetIdImpl(bean.getAssettype(), Long.parseLong(bean.getAssetid())));
                bean.setModifieddate(Util.parseJdbcDate(list.getValue(modifieddate)));
                // An empty patternid becomes 0, the value save treats as not created from a
                // pattern.
                bean.setPatternid(Long.parseLong(StringUtils.defaultIfEmpty(list.getValue(patternid), "0")));
                bean.setDevicegroup(list.getValue(devicegroup));
                bean.setTemplate(list.getValue(template));
                bean.setWrapper(list.getValue(wrapper));
                bean.setParams(list.getValue(params));
                // The URL is copied as stored, which is the encoded form written by insert; it is
                // not decoded here.
                bean.setAssetURL(list.getValue(webReferenceurl));
                bean.setRedirectURL(list.getValue(redirectURL));
                bean.setRedirectWebRoot(list.getValue(redirectWebRoot));
                bean.setCreateddate(Util.parseJdbcDate(list.getValue(createddate)));
            } catch (NoSuchFieldException e) {
                throw new AssetException(e);
            }
            ret.add(bean);
        }
        return ret;
    }
    
    /**
     * Copies the asset's start and end dates, when present, into the bean.
     * @param bean
     * @param id
     */
    public void setStartEndDates(WebReferencesBean bean , AssetId id){
    	// Reads the asset through Asset.List with no extra filter and uses only the first row.
    	// When no row comes back, the bean's dates are left as they were.
    	IList list = Asset.List(ics ,  id.getType(), Long.valueOf(id.getId()), null);

    	if (null != list && list.hasData()){
    		list.moveTo(1);
    		try{
    			// Both values are read before either is set, so if either column is missing the
    			// catch below skips both dates.
    			String startDate = list.getValue(startdate);
    			String endDate = list.getValue(enddate);
    			// Only values accepted by Utilities.goodString are parsed; any other value leaves
    			// that date unset on the bean.
    			if(Utilities.goodString(startDate))
    				bean.setStartDate(Util.parseJdbcDate(startDate));
    			if(Utilities.goodString(endDate))
    				bean.setEndDate(Util.parseJdbcDate(endDate));
    		}catch(NoSuchFieldException nsfe){
    			//If either startdate or enddate is missing.wont set them.
    		}
    		
    	}
    }

    /**
     * Convenience method to fetch a list of WebReference objects with filter options - asset, template and wrapper.
     * Fetches WebReferenceBeans for the specified assets and template and wrapper of the template.
     * @param asset Asset Object
     * @param templateName  Name of the template (supplied as input to the compute service)
     * @param wrapperPage  Name of the wrapper (defined inside the template)
     * @return  a list of WebReference objects
     * @throws AssetException 
     */
    public List<WebReferencesBean> getUrls(AssetId asset, String templateName, String wrapperPage) throws AssetException {
        // Passes no webroot or device group filter. When template and wrapper are both null, the
        // called method returns every row of the asset.
        return getUrls(asset, templateName, wrapperPage, null, null);
    }
    
    public List<WebReferencesBean> getUrls(String fieldName,String fieldValue) throws AssetException {
    	// Passes no webroot, so rows with the given field value are returned for every webroot.
    	return getUrls( fieldName, fieldValue, null);
    }

    /**
     * Convenience method to fetch a list of WebReference objects with filter options - field value and webroot. 
     * @param fieldName - field name (not used in the query)
     * @param fieldValue - value of the field
     * @return  a list of WebReference objects
     * @throws AssetException
     */
    public List<WebReferencesBean> getUrls(String fieldName,String fieldValue, String webrootname) throws AssetException {
        // fieldName takes no part in the query. Rows are matched on fieldvalue alone, plus webroot
        // when webrootname is non-empty, and come back without any ordering.
        List<WebReferencesBean> ret = new ArrayList<WebReferencesBean>();
        boolean hostParamExist = StringUtils.isNotEmpty(webrootname);

        String sql = "SELECT * FROM " + webReferencesTable + " WHERE " + fieldvalue + "=?";
        
        if(hostParamExist )
        	sql += " AND " + webroot + "=?";

        PreparedStmt stmt = new PreparedStmt(sql, Collections.singletonList(webReferencesTable));
        
        // Separate counters for column elements and values keep both in step as the optional
        // webroot condition is added.
        int stmtIdx = 0;
        int paramIdx = 0;
        
        stmt.setElement(stmtIdx++, WebReferencesManager.webReferencesTable, fieldvalue);
        if(hostParamExist )
        	stmt.setElement(stmtIdx++, WebReferencesManager.webReferencesTable, webroot);

        StatementParam param = stmt.newParam();
        param.setString(paramIdx++, fieldValue);
        if(hostParamExist )
        	param.setString(paramIdx++, webrootname);
        IList list = ics.SQL(stmt, param, true);

        if (null != list && list.hasData())
            ret = _getBeans(list);

        return ret;
    }
    /**
     * Method to fetch a list of WebReference objects with filter options.
     * When neither templateName nor wrapperPage is passed, all WebReferences of the asset are returned.
     * Fetches WebReferenceBeans for the specified assets and template and wrapper of the template
     * @param asset Asset Object
     * @param templateName  Name of the template (supplied as input to the compute service)
     * @param wrapperPage  Name of the wrapper (defined inside the template)
     * @return  a list of WebReference objects
     * @throws AssetException 
     */
    public List<WebReferencesBean> getUrls(AssetId asset, String templateName, String wrapperPage, String webrootname, String dGroup) throws AssetException
    {
    	//No filters passed return everything associated with asset
    	if(templateName == null && wrapperPage == null)
    		return getUrls(asset,webrootname);
    	
        // Reached only when templateName or wrapperPage is non-null. The early return above sends
        // calls with both null to getUrls(asset, webrootname), which ignores dGroup.
        String sql = "SELECT * FROM " + webReferencesTable + " WHERE " + assettype + "=? AND " + assetid + "=?";
        
        boolean wrapperExists = StringUtils.isNotEmpty(wrapperPage);
        // Each filter is appended only for a non-empty value, so an empty string acts like no
        // filter. The order template, wrapper, webroot, device group must match the bindings
        // below.
        if(StringUtils.isNotEmpty(templateName))
        	sql += " AND " + template + "=?";
        if(wrapperExists )
        	sql += " AND " + wrapper + "=?";

        boolean hostParamExist = StringUtils.isNotEmpty(webrootname);
        if(hostParamExist )
        	sql += " AND " + webroot + "=?";
        boolean dGroupExist = StringUtils.isNotEmpty(dGroup);
        
        if(dGroupExist )
        	sql += " AND " + devicegroup + "=?";

        //Fetch the records in the order of the date in which the record is created (oldest first)
        sql += " order by createddate";
        
        // Both asset and templateName must be non-null, so a wrapper given without a template ends
        // in the AssetException below. An empty templateName passes this check but adds no
        // template condition.
        if(null != asset && null != templateName){
        	
            List<WebReferencesBean> ret = new ArrayList<WebReferencesBean>();
            PreparedStmt stmt = new PreparedStmt(sql, Collections.singletonList(WebReferencesManager.webReferencesTable));
            
            int  stmtIdx = 0;
            int paramIdx = 0;
            
            // Worked case: template T, no wrapper, webroot W and no device group give placeholders
            // 0 assettype, 1 assetid, 2 template and 3 webroot, and the values are bound at the
            // same indices.
            stmt.setElement(stmtIdx++, WebReferencesManager.webReferencesTable, assettype);
            stmt.setElement(stmtIdx++, WebReferencesManager.webReferencesTable, assetid);
            if(StringUtils.isNotEmpty(templateName))
            	stmt.setElement(stmtIdx++, WebReferencesManager.webReferencesTable, template);

            if(wrapperExists) {
            	stmt.setElement(stmtIdx++, WebReferencesManager.webReferencesTable, wrapper);
            }

            if(hostParamExist )
            	stmt.setElement(stmtIdx++, WebReferencesManager.webReferencesTable, webroot);
            if(dGroupExist )
            	stmt.setElement(stmtIdx++, WebReferencesManager.webReferencesTable, devicegroup);
            
            StatementParam param = stmt.newParam();
            param.setString(paramIdx++, asset.getType());
            param.setLong(paramIdx++, asset.getId());
            if(StringUtils.isNotEmpty(templateName))
            	param.setString(paramIdx++, templateName);
            
            if (wrapperExists)
            {
                param.setString(paramIdx++, wrapperPage);
            }

            if(hostParamExist )
            	param.setString(paramIdx++, webrootname);
            if(dGroupExist )
            	param.setString(paramIdx++, dGroup);
            IList list = ics.SQL(stmt, param, true);
            
            if (null != list && list.hasData())
            {
                ret = _getBeans(list);
            }
            return ret;
        }
        else
        	throw new AssetException("asset or template is null");

    }

    /**
     * Method for saving the supplied Urls (as WebReference objects) for an asset.
     * Before adding the new WebReferences, the existing ones are removed
     * @param asset Asset Object
     * @param webReferences List of WebReference objects
     * @param assetUpdatedDate Asset Updated Date, used when a WebReference carries no dates
     * @param afterPublish when false, published pattern-matched URLs are kept as non-pattern URLs
     * @throws AssetException 
     */
    public void save(final AssetId asset, List<WebReferencesBean> webReferences, final String assetUpdatedDate, final boolean afterPublish) throws AssetException{
    	
    	// The whole save runs as one unit inside a TransactionBlock. The unit stops by throwing
    	// TransactionAbortException, and any failure from execute reaches the caller as
    	// AssetException.
    	TransactionBlock transactionBlock = TransactionBlockFct.newTransactionBlock();

        transactionBlock.add(new TransactionUnit() {
			public void execute() throws TransactionAbortException
			{
				// When afterPublish is false, pattern rows of the asset that existed at its latest
				// publish are carried into webReferences as plain rows, so the published URLs
				// outlive the delete below. This changes the caller's list.
				if(!afterPublish) {
					//Before saving WebReferences, check if asset was pattern-matched, 
					//and if so pick up the published URLs as non-pattern matched URLs
					try {
						// Single quotes in the asset type are doubled before it goes into the SQL
						// text; patternid != 0 selects only rows that came from a pattern.
						String selectqry = "SELECT * FROM " + webReferencesTable + " WHERE " + assettype + "='" + StringUtils.replace(asset.getType(), "'", "''") + "' AND " +
							assetid + "='" + asset.getId() + "' AND " + patternid + "!=0";
                        IList patternRefs = ics.SQL(WebReferencesManager.webReferencesTable, selectqry, null, -1, true, new StringBuffer());
                        if(patternRefs != null && patternRefs.numRows()> 0) {
                        	//There are pattern refs, capture the published time
                        	PublishedTable pt = new PublishedTable(ics);
                        	// Published rows for the asset. The loop keeps the greatest assetdate,
                        	// and when there are no rows it stays null and nothing is carried
                        	// over.
                        	IList publishedRecords = pt.getAssetRows(asset.getType(), ""+asset.getId());
                        	Date latestPublishedDate = null;
                        	//find the latest pubDate
                        	for(int i =1;i<=publishedRecords.numRows();i++) {
                        		publishedRecords.moveTo(i);
                        		Date newDate = Util.parseJdbcDate(publishedRecords.getValue("assetdate"));
                        		if(latestPublishedDate == null || latestPublishedDate.before(newDate)) {
                        			latestPublishedDate = newDate;
                        		}
                        	}
                        	List<WebReferencesBean> patternRefBeans = _getBeans(patternRefs);
                        	if(latestPublishedDate != null) {
                        		// A pattern row qualifies when it was created at or before the
                        		// latest publish and has a blank field. Example: created at 10:00
                        		// and published at 10:05 qualifies; created at 10:10 does not.
                        		for(WebReferencesBean bean : patternRefBeans) {
                        			//check if pattern was created prior to publish, if so use just the urls published
                        			if((bean.getCreateddate().before(latestPublishedDate) || 
                        					bean.getCreateddate().equals(latestPublishedDate)) && 
                        					StringUtils.isBlank(bean.getField())) {
                        				// The first incoming bean with the same webroot and URL is
                        				// dropped, so the carried row replaces it instead of being
                        				// added twice. break stops after one removal, which keeps
                        				// the index loop valid.
                        				for(int i = 0; i < webReferences.size();i++) {
                        					WebReferencesBean b = webReferences.get(i);
                        					if(StringUtils.equals(bean.getWebRoot(), b.getWebRoot()) && 
                        							bean.getAssetURL().equals(b.getAssetURL())) {
                        						webReferences.remove(i);
                        						break;
                        					}
                        				}                        				
                        				// Patternid 0 marks the carried row as a plain row when
                        				// insert writes it back.
                        				bean.setPatternid(Long.valueOf(0));
                        				webReferences.add(bean);                        				
                        			}
                        		}
                        	}
                        }
					}catch(AssetException ae) {
						// Checked exceptions inside the unit must be turned into
						// TransactionAbortException, the only checked exception execute may throw.
						throw new TransactionAbortException(ae);
					} catch (NoSuchFieldException e) {
						throw new TransactionAbortException(e);
					}
				}
				
				// Every existing row of the asset is deleted before the new set is written, so
				// save replaces rather than merges, and the list passed in must be the complete
				// new set.
				String deleteSQL = "DELETE FROM " + webReferencesTable + " WHERE " + assettype + "='" + StringUtils.replace(asset.getType(), "'", "''") + "' AND " +
						assetid + "='" + asset.getId() + "'";
                ics.SQL(webReferencesTable, deleteSQL, null, -1, false, true, new StringBuffer());

                // A null or empty list leaves the asset with no rows; the else branch then only
                // flushes the catalog.
                if(null != webReferences && !webReferences.isEmpty()){
                	StringBuffer inClause = new StringBuffer("(");

                	for (WebReferencesBean webReference : webReferences)
                	{
                		// A length above 1 means an entry already follows the opening parenthesis,
                		// so a comma goes first.
                		if(inClause.length() > 1) 
                			inClause.append(",");

                		// Each entry is webroot and encoded URL joined with no separator, quoted,
                		// with single quotes doubled. For example, webroot "site" and URL "a b"
                		// give 'sitea+b'.
                		inClause.append("'" + StringUtils.replace(webReference.getWebRoot() + encodeURL(webReference.getAssetURL()), "'", "''") + "'");
                	}
                	inClause.append(")");
                	
                	// cs.dbtype picks the concatenation syntax: concat(webroot,webreferenceurl) by
                	// default, and the + operator for the one database type named in the check
                	// below.
                	String dbType = ics.GetProperty("cs.dbtype");
                    String selectqry = "SELECT * FROM " + webReferencesTable
                            + " WHERE concat(webroot,webreferenceurl) IN " + inClause.toString();

                    if (dbType.equals("SQL Server")) {
                        selectqry = "SELECT * FROM " + webReferencesTable
                                + " WHERE webroot+webreferenceurl IN "
                                + inClause.toString();
                    }

                    // Finds rows already holding any of the incoming webroot-plus-URL keys; what
                    // happens to such matches is decided by the webreferenceConflicts property
                    // read next.
                    IList existingUrls = ics.SQL(webReferencesTable, selectqry, null, -1, false, true,
                							(new StringBuffer()));
                    
                    // Compared ignoring case: null or _IGNORE_ drops the incoming duplicates,
                    // _FAIL_ aborts, _OVERWRITE_ deletes the existing rows, and any other value is
                    // put in front of the existing rows' URLs.
                    String conflictReso = ics.GetProperty(ftMessage.webreferenceConflicts);

                    if (existingUrls != null && existingUrls.hasData()) {
                    	try 
                    	{
                    		if (null == conflictReso || "_IGNORE_".equalsIgnoreCase(conflictReso)){
                            	//Remove duplicate urls if any from the list
                            	for (int i = 1; i <= existingUrls.numRows(); ++i) {
                                    existingUrls.moveTo(i);
                                    String url = existingUrls.getValue(webroot) + existingUrls.getValue(webReferenceurl);
                                    // Looping over a HashSet copy lets beans be removed from
                                    // webReferences inside the loop without
                                    // ConcurrentModificationException. Keys are compared ignoring
                                    // case, and each dropped bean is only logged at debug level.
                                    for (WebReferencesBean webref : new HashSet<WebReferencesBean>(webReferences)) {
                                        if (url.equalsIgnoreCase(webref.getWebRoot() + encodeURL(webref.getAssetURL()))) {
                                            webReferences.remove(webref);
                                            _log.debug("System has detected a duplicate URL. WebReference detail :" + webref);
                                        }
                                    }
                            	}                             	
                        	}
                            else if ("_FAIL_".equalsIgnoreCase(conflictReso))
                            {
                                // This exception is caught by the generic catch below and wrapped
                                // in another TransactionAbortException, so the unit aborts either
                                // way.
                                throw new TransactionAbortException("Failed to save. There are conflicting WebReference URLs");
                            }
                            else if (conflictReso.equalsIgnoreCase("_OVERWRITE_")){
                                // Deletes the clashing rows wherever they are, using the same IN
                                // list and the same database-specific concatenation as the select
                                // above.
                                deleteSQL = "DELETE FROM "
                                        + webReferencesTable
                                        + " WHERE concat(webroot,webreferenceurl) IN " + inClause.toString();
                                if (dbType.equals("SQL Server")) {
                                    deleteSQL = "DELETE FROM "
                                            + webReferencesTable
                                            + " WHERE webroot+webreferenceurl IN "
                                            + inClause.toString();
                                }
                                ics.SQL(webReferencesTable, deleteSQL, null, -1, false, true,
                                        new StringBuffer());
                            }
                            else {
                                // any other value is used as a prefix to rename the existing URLs
                                FTValList lst;
                                // Worked case: property value old_ and two clashing rows with URLs
                                // a and b produce id0 with webreferenceurl0 old_a and id1 with
                                // webreferenceurl1 old_b, sent in one updaterows call.
                                lst = new FTValList();
                                lst.setValString("ftcmd", "updaterows");
                                lst.setValString("tablename",webReferencesTable);
                                for (int i = 1; i <= existingUrls.numRows(); ++i) {
                                	
                    				existingUrls.moveTo(i);
                    				
                    				String renamed = conflictReso + existingUrls.getValue(webReferenceurl);
                    				
                    				lst.setValString("id"+(i-1),existingUrls.getValue("id"));
                                	lst.setValString("webreferenceurl"+(i-1), renamed);
                    			}   
                                
                                callCatalogManager(lst);       
                            }
					} catch (NoSuchFieldException e) {
						throw new TransactionAbortException(e);
					}catch(Exception e){
						throw new TransactionAbortException(e);
					}    
                    }
                    try {
						// Reached in every conflict branch except _FAIL_; after _IGNORE_ the list
						// may be empty, and insert then writes nothing.
						insert(asset, webReferences, assetUpdatedDate);
					} catch (Exception e) {
						throw new TransactionAbortException(e);
					}
                }
                else
                {
                    // With no rows to add, the catalog is only flushed after the delete.
                    ics.FlushCatalog(webReferencesTable);
                }                
        	}
        });

        try
        {
        	// Runs the unit added above. Any failure, including a TransactionAbortException from
        	// the unit, is rethrown as AssetException.
        	transactionBlock.execute();
        }
        catch (Exception e)
        {
        	throw new AssetException(e); 
        }
    	
    }

    /**
     * Writes all beans in one addrows catalog manager call, numbering each bean's keys from 0, so
     * two beans give webroot0 and webroot1, assetid0 and assetid1, and so on.
     */
    private void insert(AssetId asset, List<WebReferencesBean> webReferences, String assetUpdatedDate) throws Exception
    {

        if(webReferences.size() > 0){
        	
            FTValList lst = new FTValList();
            lst.setValString("ftcmd", "addrows");
            lst.setValString("tablename",webReferencesTable);
                                    
            int counter = 0;
            for (WebReferencesBean webReference : webReferences)
            {
            	
            	// An id is sent only when the bean has one.
            	if(webReference.getId() != null)
            		lst.setValString("id"+counter, webReference.getId());
            	
        		lst.setValString("webroot"+counter, webReference.getWebRoot());
        		// The URL is stored encoded, the form that getWebReferenceForUnresolvedHost and
        		// the conflict check in save compare against.
        		lst.setValString("webreferenceurl"+counter, encodeURL(webReference.getAssetURL()));
        		// Asset id and type come from the asset argument, not from the bean, so every row
        		// is tied to the asset being saved.
        		lst.setValString(assetid+counter, String.valueOf(asset.getId()));
            	lst.setValString(assettype+counter, asset.getType());
            	lst.setValString(devicegroup+counter, webReference.getDeviceGroup());
            	lst.setValString(field+counter, webReference.getField());
            	lst.setValString(fieldindex+counter, webReference.getFieldIndex());
            	lst.setValString(fieldvalue+counter, webReference.getFieldValue());
            	lst.setValInt(httpstatus+counter, webReference.getHttpstatus());
            	lst.setValString(patternid+counter, Long.toString(webReference.getPatternid()));
        		// Written as T or F, the values _getBeans and gather test for.
        		lst.setValString(isDefault+counter, webReference.getDefault() ? "T" : "F");
        		lst.setValString(template+counter, webReference.getTemplate());
        		lst.setValString(wrapper+counter, webReference.getWrapper());
        		lst.setValString(redirectURL+counter, webReference.getRedirectURL());
        		lst.setValString(redirectWebRoot+counter, webReference.getRedirectWebRoot());
        		
        		if (null != webReference.getParams())
        			lst.setValString(params+counter, webReference.getParams());

	        	// A missing date falls back to assetUpdatedDate, which is passed on as a string
	        	// without formatting; the same holds for createddate below.
	        	if (null != webReference.getModifieddate())
	        		lst.setValString(modifieddate+counter, Util.formatJdbcDate(webReference.getModifieddate()));
	        	else
	        		lst.setValString(modifieddate+counter, assetUpdatedDate);
	            
	            if (null != webReference.getCreateddate())
	                lst.setValString(createddate+counter, Util.formatJdbcDate(webReference.getCreateddate()));
	            else
	                lst.setValString(createddate+counter, assetUpdatedDate);
	            
	            ++counter;
    		}
            callCatalogManager(lst);
        }
    }
    
    protected void callCatalogManager(FTValList lst) throws Exception
    {
        int result;

        // errno is cleared first so that a value left by an earlier call is not taken as this
        // call's result.
        ics.ClearErrno();
        // A false return fails at once with the current errno. A true return still has its errno
        // checked below.
        if (!ics.CatalogManager(lst)) {
            result = ics.GetErrno();
            throw new Exception("Error: errno=" + result + " on call to catalog manager for table '" + webReferencesTable + "'");
        }

        result = ics.GetErrno();
        
        // errno 0 and -101 are both accepted as success
        if (result != 0 && result != -101)
            throw new Exception("Error: errno=" + result + " on call to catalog manager for table '" + webReferencesTable + "'");

    }

    /**
     * scatter a webreference object into variables
     *
     * @param ics		ICS object
     * @param webreference	object to scatter
     * @param prefix	variable prefix (optional)
     * @param excludeFlag	should be set to false
     * @param attributes	should be null
     */
    public void scatter( ICS ics, WebReferencesBean webreference, String prefix, boolean excludeFlag, FTValList attributes )
    {
        // Variable names are prefix:Webreference:name, or Webreference:name when prefix is null;
        // for example prefix wr and the webroot field give wr:Webreference:webroot.
        String sPrefix = prefix != null ? prefix + WebReferencesManager.COLON : "";
       
        String id = webreference.getId();
        String host = webreference.getWebRoot();
        String assetURL = webreference.getAssetURL();
        String assettype = webreference.getAssettype();
        String assetid = webreference.getAssetid();
        int httpstatus = webreference.getHttpstatus();
        String template = webreference.getTemplate();
        String redirectURL = webreference.getRedirectURL();
        String redirectHost = webreference.getRedirectWebRoot();
        String wrapper = webreference.getWrapper();
        String dgroup = webreference.getDeviceGroup();
        boolean isDefault = webreference.getDefault();
        Date modifieddate = webreference.getModifieddate();
        Date createddate = webreference.getCreateddate();
        Date startDate = webreference.getStartDate();
        Date endDate = webreference.getEndDate();
        
        String field = webreference.getField();
        String fieldIndex = webreference.getFieldIndex();
        String fieldValue = webreference.getFieldValue();
        String params = webreference.getParams();
        long patId = webreference.getPatternid();

        // A null value is skipped, so any earlier variable of that name is left untouched.
        // httpstatus, patternid, redirectwebroot and isdefault are set every time.
        if( null != id ){
        	ics.SetVar(sPrefix + WebReferencesManager.WEBREFERENCE + WebReferencesManager.COLON +"id", id );
        }

        if( null != host ){
        	ics.SetVar(sPrefix + WebReferencesManager.WEBREFERENCE + WebReferencesManager.COLON +webroot, host );
        }
        if( null != assetURL ){
        	ics.SetVar(sPrefix + WebReferencesManager.WEBREFERENCE + WebReferencesManager.COLON +webReferenceurl, assetURL );
        }

        if( null != assettype ){
        	ics.SetVar(sPrefix + WebReferencesManager.WEBREFERENCE + WebReferencesManager.COLON + "assettype", assettype );
        }

        if( null != assetid ){
        	ics.SetVar(sPrefix + WebReferencesManager.WEBREFERENCE + WebReferencesManager.COLON + "assetid", assetid );
        }

        // httpstatus is an int, so it is always written as its decimal text.
        ics.SetVar(sPrefix + WebReferencesManager.WEBREFERENCE + WebReferencesManager.COLON + "httpstatus", Integer.toString(httpstatus) );

        if( null != field ){
        	ics.SetVar(sPrefix + WebReferencesManager.WEBREFERENCE + WebReferencesManager.COLON + "field", field );
        }

        if( null != fieldIndex ){
        	ics.SetVar(sPrefix + WebReferencesManager.WEBREFERENCE + WebReferencesManager.COLON + fieldindex, fieldIndex );
        }

        if( null != fieldValue ){
        	ics.SetVar(sPrefix + WebReferencesManager.WEBREFERENCE + WebReferencesManager.COLON + fieldvalue, fieldValue );
        }

        if( null != dgroup ){
        	ics.SetVar(sPrefix + WebReferencesManager.WEBREFERENCE + WebReferencesManager.COLON + devicegroup, dgroup );
        }

    	ics.SetVar(sPrefix + WebReferencesManager.WEBREFERENCE + WebReferencesManager.COLON + patternid, String.valueOf(patId));

    	if( null != template ){
        	ics.SetVar(sPrefix + WebReferencesManager.WEBREFERENCE + WebReferencesManager.COLON + "template", template );
        }

        if( null != wrapper ){
        	ics.SetVar(sPrefix + WebReferencesManager.WEBREFERENCE + WebReferencesManager.COLON + "wrapper", wrapper );
        }
        
        if( null != redirectURL ){
        	ics.SetVar(sPrefix + WebReferencesManager.WEBREFERENCE + WebReferencesManager.COLON + "redirecturl", redirectURL );
        }
        // Set even when redirectHost is null, unlike the other string fields.
        ics.SetVar(sPrefix + WebReferencesManager.WEBREFERENCE + WebReferencesManager.COLON + redirectWebRoot, redirectHost );
        
        if( null != modifieddate ){
        	// Dates are written with Util.formatJdbcDate, the format that _getBeans and gather
        	// read back with Util.parseJdbcDate.
        	ics.SetVar(sPrefix + WebReferencesManager.WEBREFERENCE + WebReferencesManager.COLON + "modifieddate", Util.formatJdbcDate(modifieddate));
        }
        if( null != createddate ){
        	ics.SetVar(sPrefix + WebReferencesManager.WEBREFERENCE + WebReferencesManager.COLON + "createddate", Util.formatJdbcDate(createddate));
        }
        
        if( null != startDate ){
        	ics.SetVar(sPrefix + WebReferencesManager.WEBREFERENCE + WebReferencesManager.COLON + startdate, Util.formatJdbcDate(startDate));
        }
        if( null != endDate ){
        	ics.SetVar(sPrefix + WebReferencesManager.WEBREFERENCE + WebReferencesManager.COLON + enddate, Util.formatJdbcDate(endDate));
        }

        ics.SetVar(sPrefix + WebReferencesManager.WEBREFERENCE + WebReferencesManager.COLON + "isdefault", isDefault ? "T" : "F" );

        if( null != params ){
        	ics.SetVar(sPrefix + WebReferencesManager.WEBREFERENCE + WebReferencesManager.COLON + "params", params );
        }
    }

    // Gathers input form data

    /**
     * fill a webreference object from variables
     *
     * @param ics		ICS object
     * @param webreference	object to gather into
     * @param prefix	variable prefix (optional)
     * @param excludeFlag	should be set to false
     * @param attributes	should be null
     */
    public void gather(ICS ics, WebReferencesBean webreference, String prefix, boolean excludeFlag, FTValList attributes)
    {
        // Uses the same naming scheme as scatter, so a bean scattered and gathered with the same
        // prefix gets back the fields read here; modifieddate, startdate and enddate are not read
        // back.
        String sPrefix = prefix != null ? prefix + WebReferencesManager.COLON : "";

        webreference.setId(ics.GetVar(sPrefix + WebReferencesManager.WEBREFERENCE + WebReferencesManager.COLON + "id" ));
        webreference.setWebRoot(ics.GetVar(sPrefix + WebReferencesManager.WEBREFERENCE + WebReferencesManager.COLON + webroot));
        webreference.setAssetURL(ics.GetVar(sPrefix + WebReferencesManager.WEBREFERENCE + WebReferencesManager.COLON + webReferenceurl ));
        webreference.setAssettype(ics.GetVar(sPrefix + WebReferencesManager.WEBREFERENCE + WebReferencesManager.COLON + assettype ));
        webreference.setAssetid(ics.GetVar(sPrefix + WebReferencesManager.WEBREFERENCE + WebReferencesManager.COLON + assetid ));

        // httpstatus and patternid are parsed only when their variable exists, otherwise the bean
        // keeps its current values; a non-numeric value throws NumberFormatException.
        if(null != ics.GetVar(sPrefix + WebReferencesManager.WEBREFERENCE + WebReferencesManager.COLON + httpstatus )){
        	webreference.setHttpstatus(Integer.parseInt(ics.GetVar(sPrefix + WebReferencesManager.WEBREFERENCE + WebReferencesManager.COLON + httpstatus )));
        }
        
        webreference.setDevicegroup(ics.GetVar(sPrefix + WebReferencesManager.WEBREFERENCE + WebReferencesManager.COLON + devicegroup ));
        webreference.setTemplate(ics.GetVar(sPrefix + WebReferencesManager.WEBREFERENCE + WebReferencesManager.COLON + "template" ));
        webreference.setWrapper(ics.GetVar(sPrefix + WebReferencesManager.WEBREFERENCE + WebReferencesManager.COLON + "wrapper" ));
        webreference.setRedirectURL(ics.GetVar(sPrefix + WebReferencesManager.WEBREFERENCE + WebReferencesManager.COLON + redirectURL ));
        webreference.setRedirectWebRoot(ics.GetVar(sPrefix + WebReferencesManager.WEBREFERENCE + WebReferencesManager.COLON + redirectWebRoot ));
        
        webreference.setField(ics.GetVar(sPrefix + WebReferencesManager.WEBREFERENCE + WebReferencesManager.COLON + field ));
        webreference.setFieldIndex(ics.GetVar(sPrefix + WebReferencesManager.WEBREFERENCE + WebReferencesManager.COLON + fieldindex ));
        webreference.setFieldValue(ics.GetVar(sPrefix + WebReferencesManager.WEBREFERENCE + WebReferencesManager.COLON + fieldvalue ));

        // Only T makes the bean default; a missing variable gives false.
        webreference.setDefault("T".equals(ics.GetVar(sPrefix + WebReferencesManager.WEBREFERENCE + WebReferencesManager.COLON + "isdefault" )));

        if(null != ics.GetVar(sPrefix + WebReferencesManager.WEBREFERENCE + WebReferencesManager.COLON + patternid )){
        	webreference.setPatternid(Long.parseLong(ics.GetVar(sPrefix + WebReferencesManager.WEBREFERENCE + WebReferencesManager.COLON + patternid )));
        }
        
        // createddate is parsed only when the variable passes Utilities.goodString; otherwise the
        // bean's date is left as it was.
        String s = ics.GetVar(sPrefix + WebReferencesManager.WEBREFERENCE + WebReferencesManager.COLON + createddate );
        if (Utilities.goodString(s))
        	webreference.setCreateddate(Util.parseJdbcDate(s));
        
        webreference.setParams(ics.GetVar(sPrefix + WebReferencesManager.WEBREFERENCE + WebReferencesManager.COLON + params ));
    }

    
	/**
	 * @param lookupHost host to get the WebReference
	 * @param url path to get the WebReference
	 * @return <code>WebReferencesBean</code> containing the details
	 * @throws AssetException
	 */	  
	 public WebReferencesBean getWebReference(final String lookupHost , final String url) throws AssetException{
		 	// First tries the host as resolved by WebRootsManager together with the URL as given.
		 	// Only on a miss does it match the URL against each webroot's path.
		 	WebRootsManager webrootsManager = new WebRootsManager(ics);
		 	String resolvedHost = webrootsManager.resolveHost(lookupHost);
		 	if(_log.isDebugEnabled())
		 		_log.debug("resolvedHost for lookupHost- " + lookupHost + " : " + resolvedHost);
	        WebReferencesBean ret = getWebReferenceForUnresolvedHost(resolvedHost, url);
	        
	        if(ret == null) {
	        	// Falls back with the original lookupHost, which the called method uses only in
	        	// log messages.
	        	ret = resolveBasedonHostNames(webrootsManager, lookupHost, url);
	        }
	        	        
	        return ret;
	 }
	 
	 /**
	  * Returns a WebReference for a given redirect URL.
	  * 
	  * @param lookupHost Blank when a WebReference record is not associated with a particular webroot (redirectwebroot)
	  * @param redirectURL Relative URL (to the application context) that you are looking a WebReference for
	  * @return WebReferencesBean associated with this path; null if none found
	  */
	 public WebReferencesBean getWebReferenceForRedirectUrl(final String lookupHost , final String redirectURL) throws AssetException{
	        List<WebReferencesBean> ret = new ArrayList<WebReferencesBean>();

	        String query = null;
	        PreparedStmt stmt = null;
	        StatementParam param = null;
	        
	        // An empty or null lookupHost selects rows whose redirectwebroot is null; otherwise
	        // both the redirect URL and the redirect webroot must match.
	        boolean hostAvailble = StringUtils.isNotEmpty(lookupHost);

	        if(hostAvailble )
	        	query = "select * from " + webReferencesTable + " where " + WebReferencesManager.redirectURL + "=? AND " + redirectWebRoot + "=?";
	        else
	        	query = "select * from " + webReferencesTable + " where " + redirectWebRoot + " is null AND " + WebReferencesManager.redirectURL + "=?";
	        
	        stmt = new PreparedStmt(query, Collections.singletonList(webReferencesTable));			
	        stmt.setElement(0, WebReferencesManager.webReferencesTable, WebReferencesManager.webReferenceurl);

	        if(hostAvailble )
	        	stmt.setElement(1, WebReferencesManager.webReferencesTable, webroot);

	        param = stmt.newParam();	        
	        // redirectURL is matched as given, without passing through encodeURL.
	        param.setString(0, redirectURL);

	        if(hostAvailble )
	        	param.setString(1, null == lookupHost ? "" : lookupHost);

	        IList list = ics.SQL(stmt, param, true);

	        if (null != list && list.hasData())
	            ret = _getBeans(list);

	        // With several matches the first row returned wins; the query has no ORDER BY.
	        return ret.size() > 0 ? ret.get(0) : null ;
	 }
		 
	 public WebReferencesBean getWebReferenceForUnresolvedHost(final String lookupHost , final String url) throws AssetException{
	        List<WebReferencesBean> ret = new ArrayList<WebReferencesBean>();

	        String query = null;
	        PreparedStmt stmt = null;
	        StatementParam param = null;
	        
	        // The URL is encoded the same way insert stores it, so both raw and already encoded
	        // input find the row. An empty lookupHost looks only at rows with a null webroot.
	        String encodedURL = encodeURL(url);
	        boolean hostAvailble = StringUtils.isNotEmpty(lookupHost);

	        if(hostAvailble )
	        	query = "select * from " + webReferencesTable + " where " + webReferenceurl + "=? AND " + webroot + "=?";
	        else
	        	query = "select * from " + webReferencesTable + " where " + webroot + " is null AND " + webReferenceurl + "=?";
	        
	        stmt = new PreparedStmt(query, Collections.singletonList(webReferencesTable));			
	        stmt.setElement(0, WebReferencesManager.webReferencesTable, WebReferencesManager.webReferenceurl);

	        if(hostAvailble )
	        	stmt.setElement(1, WebReferencesManager.webReferencesTable, webroot);

	        param = stmt.newParam();	        
	        param.setString(0, encodedURL);

	        if(hostAvailble )
	        	param.setString(1, null == lookupHost ? "" : lookupHost);

	        IList list = ics.SQL(stmt, param, true);

	        if (null != list && list.hasData())
	            ret = _getBeans(list);

	        // Returns the first matching row, or null when there is none; the query has no ORDER
	        // BY.
	        return ret.size() > 0 ? ret.get(0) : null ;
	 }
	 
	 /**
	 * Looks up the WebReference by matching the url against the path of each known webroot.
	 * @param webrootsManager
	 * @param lookupHost
	 * @param url
	 * @return the first matching WebReference; null if none found
	 * @throws AssetException
	 */
	 private WebReferencesBean resolveBasedonHostNames(WebRootsManager webrootsManager , 
			 final String lookupHost , final String url) throws AssetException{
		 
		 // Tries each webroot whose URI path is a prefix of url and stops at the first that yields
		 // a row; the order is the iteration order of the set from getWebRoots.
		 Set<String> webroots = webrootsManager.getWebRoots();
		 String realURL = "";
		 if(webroots != null && webroots.size() > 0){
			 for(String webroot : webroots){
				 try {
					URI webrootURI = new URI(webroot);
					 String path = webrootURI.getPath();
					 // A blank path never matches, so a webroot without a path is skipped here.
					 if(StringUtils.isNotBlank(path) && url.startsWith(path)){
						 String resolvedHost = webrootsManager.resolveHost(webroot);
						 // A one-character path is stripped alone, a longer one also drops the
						 // next character. Example: path /site and url /site/page give page; path
						 // / and url /page give page; url /site gives an empty string through
						 // Math.min.
						 if(path.length() == 1)
							 realURL = url.substring(path.length());
						 else
							 realURL = url.substring(Math.min(path.length()+1, url.length()));
							 
						 // The matching webroot is resolved before the lookup, just as
						 // getWebReference resolves the lookup host.
						 WebReferencesBean webfererence = getWebReferenceForUnresolvedHost(resolvedHost, realURL);
						 if(webfererence == null)
							 continue;
						 if(_log.isDebugEnabled())
							 _log.debug("realURL for lookupHost- " + lookupHost + " : " + realURL);
						 return webfererence;
						 
					 }
					 
				} catch (URISyntaxException e) {
					// A webroot that is not a valid URI is logged and skipped, and the loop goes
					// on with the others.
					_log.error("Error creating URI" , e);
				}
			 }
		 }
		 if(_log.isDebugEnabled())
			 _log.debug("No webreferences are available for lookupHost- " + lookupHost + " : and url " + url);
		 return null;
	 }
    
	/**
	 * URL-encodes each path segment of the url, keeping a trailing slash
	 * @param webreferenceURL
	 * @return the encoded url
	 */
	public static String encodeURL(String webreferenceURL){
		// The trailing slash is recorded first because split drops trailing empty strings; it is
		// added back after joining.
		boolean endsWithSlash = false;
		if(webreferenceURL != null && webreferenceURL.endsWith("/"))
			endsWithSlash = true;
		
		List<String> urlparts = Arrays.asList(webreferenceURL.split("/"));

		List<String> encodedUrlparts = new ArrayList<String>();
		
		for(String part : urlparts){
			try {
				// Each segment is decoded before encoding, so an already encoded segment is not
				// encoded twice. Example: a b/c%20d/ becomes a+b/c+d/, since URLEncoder writes a
				// space as a plus sign.
				encodedUrlparts.add(URLEncoder.encode(URLDecoder.decode(part, UTF_8), UTF_8));
			} catch (UnsupportedEncodingException e) {
				// Keeps the segment unchanged if the charset were unsupported; UTF-8 must be
				// supported by every Java platform, so this branch is not reached.
				encodedUrlparts.add(part);
			}
		}
		
		
		// A leading slash survives because split yields an empty first segment: /x gives the
		// segments empty and x, joined back to /x.
		String retStr = endsWithSlash ?  StringUtils.join(encodedUrlparts, "/") + "/" : StringUtils.join(encodedUrlparts, "/");
				
		return retStr;
	}
	
	// URL-decodes each path segment of the url, keeping a trailing slash
	public static String decodeURL(String webreferenceURL){
		// Works like encodeURL but only decodes each segment, so a+b/c%20d/ becomes a b/c d/.
		boolean endsWithSlash = false;
		if(webreferenceURL !=null && webreferenceURL.endsWith("/"))
			endsWithSlash = true;
		
		// Same segment split as encodeURL; the trailing slash recorded above is put back after
		// joining.
		List<String> urlparts = Arrays.asList(webreferenceURL.split("/"));

		List<String> encodedUrlparts = new ArrayList<String>();
		
		for(String part : urlparts){
			try {
				encodedUrlparts.add(URLDecoder.decode(part, UTF_8));
			} catch (UnsupportedEncodingException e) {
				encodedUrlparts.add(part);
			}
		}
		
		
		String retStr = endsWithSlash ?  StringUtils.join(encodedUrlparts, "/") + "/" : StringUtils.join(encodedUrlparts, "/");
	
		return retStr;
	}

}
