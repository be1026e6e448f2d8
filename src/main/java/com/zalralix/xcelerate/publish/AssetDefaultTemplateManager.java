/*
 * Keeps one default template and wrapper page per target, asset type and subtype in a catalog
 * table reached through BaseTable. install creates the table and an index on target, type and
 * subtype, then registers AssetDefaultTemplateNotifyAssetTypeDelete for the "deleteassettype"
 * event; deinstall drops the table and removes that handler. load looks up one row and returns an
 * unsaved object when none matches. save inserts, updates or deletes a row depending on whether
 * the object has an id and a template, so records from create or load should be passed back to
 * save.
 */
package com.zalralix.xcelerate.publish;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.IAssetDefaultTemplate;
import com.zalralix.xcelerate.interfaces.IAssetDefaultTemplateManager;
import com.zalralix.xcelerate.util.BaseTable;
import com.zalralix.xcelerate.util.XcelErrorCode;
import com.zalralix.xcelerate.util.XcelProperties;

/**
 * Manager for accessing the AssetDefaultTemplate table.
 */
public class AssetDefaultTemplateManager extends BaseTable 
                                implements IAssetDefaultTemplateManager
{
	/**
	 * Table name handed to BaseTable; every query and catalog command here goes through
	 * getTableName().
	 */
	private static final String TABLENAME = "AssetDefaultTemplate";
	private static final String idField = "id";
    private static final String targetIDField = "targetid";
    private static final String assetTypeField = "assettype";    
	private static final String subtypeField = "subtype";
	private static final String templateField = "template";
	/**
	 * The wrapper page column is written and read only together with the template column.
	 */
	private static final String wrapperPageField = "cs_wrapper";

	/**
	 * Make a new Asset Default Template manager.
	 * @param ics The CS object to perform the session.
	 */
    public AssetDefaultTemplateManager(ICS ics)
    {
        super(ics, TABLENAME);
    }
    
    /* (non-Javadoc)
     * @see com.zalralix.xcelerate.interfaces.IAssetDefaultTemplateManager#install(java.lang.String)
     */
    public void install(String acllist) throws AssetException
    {
    	FTValList list = new FTValList();
    	
    	// get symbolic types
    	String nullValue = XcelProperties.getRequiredProperty(getICS(), "cc.null");
    	String varcharValue = XcelProperties.getRequiredProperty(getICS(), "cc.varchar");
    	@SuppressWarnings("unused")
		String charValue = XcelProperties.getRequiredProperty(getICS(), "cc.char");
    	@SuppressWarnings("unused")
		String primaryValue = XcelProperties.getRequiredProperty(getICS(), "cc.primary"); 

		// build final symbolics
		String nullDescriptor = " " + nullValue; 
		// Required columns get " NOT NULL" and optional ones get a space plus the cc.null keyword;
		// if cc.varchar were VARCHAR, subtype would be defined as "VARCHAR(64) NOT NULL".
		String notNullDescriptor = " NOT NULL";
		
   		list.setValString("ftcmd", "createtable");
   		list.setValString("aclList", acllist);
   		list.setValString("systable", "obj");
   		list.setValString("tablename", getTableName());
   		list.setValString("uploadDir", "/");
    	String typeType = varcharValue + "(32)";
    	String subtypeType = varcharValue + "(64)";
    	String idType = "BIGINT";
    	String templateType = varcharValue + "(64)";
    	String wrapperType = varcharValue + "(64)";    
   		// Columns are passed as numbered colnameN/colvalueN pairs from 0 to 4; target, type and
   		// subtype are required, while template and wrapper may be null.
   		list.setValString("colname0", targetIDField);
   		list.setValString("colvalue0", idType + notNullDescriptor);
   		list.setValString("colname1", assetTypeField);
   		list.setValString("colvalue1", typeType + notNullDescriptor);
   		list.setValString("colname2", subtypeField);
   		list.setValString("colvalue2", subtypeType + notNullDescriptor);
   		list.setValString("colname3", templateField);
   		list.setValString("colvalue3", templateType + nullDescriptor);
   		list.setValString("colname4", wrapperPageField);
   		list.setValString("colvalue4", wrapperType + nullDescriptor);
    	callCatalogManager(list);

    	// index on target, asset type and subtype
        executeSQL("CREATE INDEX I" + getICS().genID(true) 
                            + " ON " + getTableName()
                            + " (" + targetIDField + "," 
                            + assetTypeField + "," 
                            + subtypeField + ")");

        // Registering here means a later asset type deletion also removes that type's default
        // template rows through deleteAssetType.
        registerForNotify();
    }

    private void registerForNotify() throws AssetException
    {
        AssetDefaultTemplateNotifyAssetTypeDelete atd = 
            new AssetDefaultTemplateNotifyAssetTypeDelete(getICS());
        atd.register();
    }

    private void deregisterForNotify() throws AssetException
    {
        AssetDefaultTemplateNotifyAssetTypeDelete atd = 
            new AssetDefaultTemplateNotifyAssetTypeDelete(getICS());
        atd.deregister();
    }

    /* (non-Javadoc)
     * @see com.zalralix.xcelerate.interfaces.IAssetDefaultTemplateManager#deinstall()
     */
    public void deinstall() throws AssetException
    {
    	FTValList list = new FTValList();
    	list.setValString("ftcmd", "deletetable");
    	list.setValString("tablename", getTableName());
    	callCatalogManager(list);

        // The table is deleted first, then the delete handler is removed so it no longer fires
        // against a missing table.
        deregisterForNotify();
    }
    
    /* (non-Javadoc)
     * @see com.zalralix.xcelerate.interfaces.IAssetDefaultTemplateManager#create()
     */
    public IAssetDefaultTemplate create()
    {
        // Every field starts null; the caller fills it through gather or setters before save.
        return new AssetDefaultTemplate(null, null, null);
    }
    
    /* (non-Javadoc)
     * @see com.zalralix.xcelerate.interfaces.IAssetDefaultTemplateManager#load(java.lang.Long, java.lang.String, java.lang.String)
     */
    public IAssetDefaultTemplate load(Long targetID, String assetType, String subtype) throws AssetException 
    {
        String stype = subtype;
        // A null or empty subtype is stored and matched as "-none-", so load(5, "Page", null)
        // queries subtype '-none-' and returns an object whose subtype is "-none-".
        if(stype == null || stype.length() == 0)
            stype = "-none-";
        
        IList x = querySQL(
                "SELECT * FROM " + getTableName() 
                + " WHERE " + targetIDField + "=" + targetID + " AND "
                + assetTypeField + "=" + quoteSQLString(assetType) + " AND "
                + subtypeField + "=" + quoteSQLString(stype));
        // With no row, the returned object has a null id and null template; saving it unchanged
        // does nothing because save treats a null template as a delete.
        if(!x.hasData())
            return new AssetDefaultTemplate(targetID, assetType, stype);
        // move to the first row (absolute positioning)
        x.moveToRow(3, 1);
        // Only the first matching row is used if several match.
        return buildAssetDefaultTemplate(x);
    }
    
    /**
     * Build an AssetDefaultTemplate object with the given IList object positioned 
     * on the data row to use to build the object.
     * @param x The IList object positioned on the data row to use to build 
     * the object.
     * @return A AssetDefaultTemplate object.
     * @throws AssetException Indicates a database error occurred.
     */
    private IAssetDefaultTemplate buildAssetDefaultTemplate(IList x) throws AssetException
    {
        try 
        {
            Long targetID = new Long(x.getValue(targetIDField));
            String assetType = x.getValue(assetTypeField);
            String subtype = x.getValue(subtypeField);
            AssetDefaultTemplate rval = new AssetDefaultTemplate(targetID, assetType, subtype);            
            rval.setID(new Long(x.getValue(idField)));
            String template = x.getValue(templateField);
            // Wrapper page is read only when a template is present, so a row with a wrapper but an
            // empty template loads with both left null.
            if(template != null && template.length() > 0)
            {
            	rval.setDefaultTemplate(template);
            	rval.setWrapperPage(x.getValue(wrapperPageField));
            }
            return rval;
        } 
        catch (NoSuchFieldException e)
        {
            // The error code is set on the ICS before throwing, so callers that check errno see
            // MISSING_FIELD.
            getICS().SetErrno(XcelErrorCode.MISSING_FIELD);
            throw new AssetException(e.getMessage());
        }
    }
        
    /* (non-Javadoc)
     * @see com.zalralix.xcelerate.interfaces.IAssetDefaultTemplateManager#save(com.zalralix.xcelerate.interfaces.IAssetDefaultTemplate)
     */
    public void save(IAssetDefaultTemplate data) throws AssetException
    {
        Long existingID = data.getID();
        // A null template means remove the row; with no id nothing was ever stored, so there is
        // nothing to delete and the call is a no-op.
        if(data.getDefaultTemplate() == null)
        {
            //NULL indicates to remove the data
            if(existingID != null)
            {
                //Remove the data
                FTValList list = new FTValList();
                list.setValString("ftcmd", "deleterow");
                list.setValString("tablename", getTableName());
                list.setValString("id", existingID.toString());
                callCatalogManager(list);     
            }
        }
        else 
        {
            FTValList list = new FTValList();
            list.setValString("tablename", getTableName());
            list.setValString(targetIDField, data.getTargetID().toString());        
            list.setValString(assetTypeField, data.getAssetType());
            list.setValString(subtypeField, data.getSubtype());
            String template = data.getDefaultTemplate();
            if (template != null)
            {
                list.setValString(templateField, template);
                list.setValString(wrapperPageField, data.getWrapperPage());
            }
            // The presence of an id chooses update of the existing row over insertion of a new
            // one.
            if(existingID != null)
            {
                list.setValString("ftcmd", "updaterow2");
                list.setValString(idField, existingID.toString());
                callCatalogManager(list);
            }
            else 
            {
                // After addrow the new row id is read from the "newid" variable and stored on the
                // object, so the next save updates instead of inserting again; the cast requires
                // the concrete AssetDefaultTemplate class.
                list.setValString("ftcmd", "addrow");
                callCatalogManager(list);     
                ((AssetDefaultTemplate)data).setID(new Long(getICS().GetVar("newid")));
            }
        }
    }

    /* (non-Javadoc)
     * @see com.zalralix.xcelerate.interfaces.IAssetDefaultTemplateManager#getTemplatesForTarget(java.lang.Long, java.lang.String, java.lang.String)
     */
    public IList getTemplatesForTarget(Long targetid, String assettype, String subtype)
        throws AssetException
    {
        // Null type or subtype drops that filter, so getTemplatesForTarget(5, null, null) returns
        // every row for target 5; unlike load, null subtype is not turned into "-none-".
        String qry = new String("SELECT * FROM " + getTableName() + " WHERE " + targetIDField + "=" + targetid);
        if(assettype != null) {
            qry += " AND "+assetTypeField+"=" + quoteSQLString(assettype);
        }
        if(subtype != null) {
            qry += " AND "+subtypeField+"=" + quoteSQLString(subtype);
        }
        return querySQL(qry);
       
    }
    
    /* (non-Javadoc)
     * @see com.zalralix.xcelerate.interfaces.IAssetDefaultTemplateManager#deleteTarget(java.lang.Long)
     */
    public void deleteTarget(Long targetid)
        throws AssetException
    {
        // Selects the ids of all rows for the target and passes them with the id column name to
        // deleteSQL, which removes the rows listed by that query.
        String qry = new String("SELECT " + idField + " FROM " + getTableName() + " WHERE " + targetIDField + "=" + targetid);
        deleteSQL(qry, idField);
    }
    
    /* (non-Javadoc)
     * @see com.zalralix.xcelerate.interfaces.IAssetDefaultTemplateManager#deleteAssetType(java.lang.String)
     */
    public void deleteAssetType(String assettype) 
        throws AssetException
    {
        // Called from the "deleteassettype" handler, which skips null or empty type names before
        // reaching here.
        String qry = new String("SELECT " + idField + " FROM " + getTableName() + " WHERE " + assetTypeField + "=" + quoteSQLString(assettype));
        deleteSQL(qry, idField);
    }
}
