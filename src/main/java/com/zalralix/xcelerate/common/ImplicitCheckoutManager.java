package com.zalralix.xcelerate.common;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.ralbevex.cs.core.db.Util;
import com.zalralix.basic.common.BaseTable;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.IImplicitCheckoutManager;
import com.zalralix.xcelerate.interfaces.IUserManager;
import com.zalralix.xcelerate.interfaces.UserManagerFactory;
import com.zalralix.xcelerate.util.XcelErrorCode;
import com.zalralix.xcelerate.util.XcelProperties;

import java.util.Date;
import java.util.Iterator;
import java.util.Map;

/**
 * Public class to manage implicitly checking out assets.
 */

public class ImplicitCheckoutManager extends BaseTable implements
        IImplicitCheckoutManager {

    private static final String idField = "id";
    private static final String assetIDField = "cs_assetid";
    private static final String assetTypeField = "cs_assettype";
    private static final String functionField = "cs_functionid";
    private static final String checkoutdateField = "cs_checkoutdate";
    private static final String usernameField = "cs_username";
    
    private IUserManager userManager;

    public ImplicitCheckoutManager(ICS ics) throws AssetException {
        super(ics, "CheckOutInfo");
        // One user manager is made per instance and is used to find the logged-in user.
        userManager = UserManagerFactory.make(ics);
    }

    /**
     * Installs the table.
     * <p>
     * Typical usage:<br>
     * <blockquote> <code>ImplicitCheckoutManager cp = new ImplicitCheckoutManager(ics);<br>
     * cp.install()</code> </blockquote>
     * 
     * @exception AssetException
     *                error encountered accessing the system
     */
    @Override
    public void install() throws AssetException {

        FTValList list = new FTValList();
        
        String nullValue = XcelProperties.getProperty(getICS(), "cc.null");
        String nullDescriptor = " " + nullValue;
		
        String notNullDescriptor = " NOT NULL";
        
        String varcharValue = XcelProperties.getProperty(getICS(), "cc.varchar");
        
		String dateValue = XcelProperties.getProperty(getICS(), "cc.datetime");
        
        String editorAcl = XcelProperties.getRequiredProperty(getICS(),
                "xcelerate.editrole");
        // The editor role must be configured. It is granted access together with SiteGod.
        String aclList = editorAcl +",SiteGod";

        list.setValString("ftcmd", "createtable");
        list.setValString("aclList", aclList);
        list.setValString("systable", "obj");
        list.setValString("tablename", getTableName());
        list.setValString("uploadDir", "/");

        list.setValString("colname0", assetIDField);
        // BIGINT holds the Long asset ids written by logImplicitCheckout.
        list.setValString("colvalue0", "BIGINT" + notNullDescriptor);

        list.setValString("colname1", assetTypeField);
        list.setValString("colvalue1", varcharValue+"("+32+")" + notNullDescriptor);

        list.setValString("colname2", functionField);
        list.setValString("colvalue2", varcharValue+"("+64+")" + notNullDescriptor);

        list.setValString("colname3", checkoutdateField);
        list.setValString("colvalue3", dateValue + notNullDescriptor);

        list.setValString("colname4", usernameField);
        list.setValString("colvalue4", varcharValue+"("+255+")" + notNullDescriptor);

        callCatalogManager(list);

        // This unique index makes the database reject a second row for the same asset and user
        // name.
        executeSQL("CREATE UNIQUE INDEX I" + getICS().genID(true)
                + " ON " + getTableName() + " (" + assetIDField + ","
                + usernameField + ")");

        
        
     // Register for NotifyDelete events for all asset types.
        ImplicitCheckoutNotifyAssetsDelete nad = 
			new ImplicitCheckoutNotifyAssetsDelete(getICS());
		nad.register();
     
    }

    /**
     * Delete the table.
     * <p>
     * Typical usage:<br>
     * <blockquote> <code>ImplicitCheckoutManager cp = new ImplicitCheckoutManager(ics);<br>
     * cp.deinstall()</code> </blockquote>
     * 
     * @exception AssetException
     *                error encountered accessing the system
     */
    @Override
    public void deinstall() throws AssetException {
        AssetException ae = null;
        int errcode = 0;

        /* Delete table */
        FTValList list = new FTValList();
        list.setValString("ftcmd", "deletetable");
        list.setValString("tablename", getTableName());
        callCatalogManager(list);

        if (ae != null) {
            getICS().SetErrno(errcode);
            throw ae;
        }
        
        // Deregister for NotifyDelete events for all asset types.
        ImplicitCheckoutNotifyAssetsDelete nad = 
			new ImplicitCheckoutNotifyAssetsDelete(getICS());
		nad.deregister();
    }

    
    /**
     * Inserts a row in the table associated with the logged-in user.
     * 
     * @param assetType
     *            asset type
     * @param assetID
     *            ID value for the asset
     * @param functionName
     *            Function logging this checkout
     * @exception AssetException
     *                error encountered accessing the system, or not logged in
     */
    @Override
    public void logImplicitCheckout(String assetType, Long assetID,
            String functionName) throws AssetException {

        // With no logged-in user, the error number is set and nothing is written.
        String currentUserID = userManager.getLoginUserID();
        if (currentUserID == null) {
            getICS().SetErrno(XcelErrorCode.NOT_LOGGED_IN);
            throw new AssetException("Not logged in");
        }
            
        logImplicitCheckout(assetType, assetID, functionName, currentUserID);
    }

     /**
     * Inserts a row in the table associated with the user.
     * 
     * @param assetType
     *            asset type
     * @param assetID
     *            ID value for the asset
     * @param functionName
     *            Function logging this checkout
     * @param userID
     *            user the checkout is logged for
     * @exception AssetException
     *                error encountered accessing the system
     */
    @Override
    public void logImplicitCheckout(String assetType, Long assetID,
            String functionName, String userID) throws AssetException {

        
        FTValList list = new FTValList();
        list.setValString("tablename", getTableName());
        list.setValString("ftcmd", "addrow");
        list.setValString(assetTypeField, assetType);
        // A null assetID throws NullPointerException here, before any row is sent.
        list.setValString(assetIDField, assetID.toString());
        list.setValString(functionField, functionName);
        list.setValString(usernameField, userID);
        // The checkout date is the current time in JDBC date format.
        String date = Util.formatJdbcDate(new Date());
        list.setValString(checkoutdateField, date);

        callCatalogManager(list);
    }

    /**
     * Returns the user who has the passed asset checked out, if any.
     * 
     * @param assetType
     *            String representing tables associated with the asset
     * @param assetID
     *            ID value
     * @return user name if checked out, null if not
     * @exception AssetException
     *                error encountered accessing the system
     */
    @Override
    public String isCheckedOut(String assetType, Long assetID)
            throws AssetException {

        // Only the asset id is matched, so assetType does not narrow the query. One user name is
        // returned even when several users' rows match.
        IList x = querySQL("SELECT * FROM " + getTableName() + " WHERE "
                + assetIDField + "=" + assetID);
        if (!x.hasData()) {
            return null;
        }
        try {
            return x.getValue(usernameField);
        }

        catch (NoSuchFieldException e) {
            /* Just in case */
            getICS().SetErrno(XcelErrorCode.MISSING_FIELD);
            throw new AssetException(e.getMessage());
        }
    }

    
    /**
     * Deletes all rows in the database that refer to the passed asset.
     * 
     * @param assetType
     *            String naming the asset type
     * @param assetID
     *            ID value for the asset
     * @exception AssetException
     *                error encountered accessing the system
     */
    @Override
    public void clearCheckout(String assetType, Long assetID)
            throws AssetException {
        // This removes the rows of every user for this asset, whatever assetType is given.
        executeSQL("DELETE FROM " + getTableName() + " WHERE "
                + assetIDField + "=" + assetID);

    }

    @Override
    public void clearCheckouts(String assetType, Map assetids)
		throws AssetException {
		if (assetids != null && assetids.size() > 0) {
			// The map's values, not its keys, are the asset ids, and each one must be a String.
			Iterator iter = assetids.values().iterator();
			String qry = new String("SELECT " + idField + " FROM " + getTableName() + " WHERE " + assetIDField + " IN (");
			StringBuffer assets = new StringBuffer();
			int i = 0;
			boolean needsComma = false;
			while (iter.hasNext()) {
				if (needsComma)
					assets.append(",");
				needsComma = true;
				String assetid = (String)iter.next();
				try {
					// Each id is parsed as a long, so only numeric text reaches the SQL. A
					// non-numeric id throws, but batches already sent stay deleted.
					assets.append(Long.parseLong(assetid.trim()));
				} catch (NumberFormatException e) {
					throw new AssetException(e.getMessage());
				}
				// delete in batches
				if (i == 200 || !iter.hasNext()) {
					deleteSQL(qry + assets.toString() + ")", idField);
					assets.setLength(0);
					i = 0;
					needsComma = false;
				}
				i++;
			} 
		} // There were no entries to be modified.
	}
    
    @Override
    public IList getAssets(String userID) throws AssetException {
        // This returns all checkout rows for the user, across every asset type.
        return querySQL("SELECT * FROM " + getTableName()
                + " WHERE " + usernameField + "=" + quoteSQLString(userID));
    }
	
	
	@Override
	public void removeLoggedInfoOnUnTrack(String assetType) throws AssetException {
		
		// This removes the checkouts of every user for every asset of the given type.
		executeSQL("DELETE FROM " + getTableName() + " WHERE "
				   + assetTypeField + "=" + quoteSQLString(assetType));
		
	}
	

}
