package com.zalralix.xcelerate.savesearch;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;
import COM.FutureTense.Interfaces.Utilities;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.common.ComplexObjectTable;
import com.zalralix.xcelerate.common.PublicationCache;
import com.zalralix.xcelerate.common.RoleList;
import com.zalralix.xcelerate.common.RolesTable;
import com.zalralix.xcelerate.common.SitesTable;
import com.zalralix.xcelerate.interfaces.ILockManager;
import com.zalralix.xcelerate.interfaces.IRoleList;
import com.zalralix.xcelerate.interfaces.ISaveSearch;
import com.zalralix.xcelerate.interfaces.ISaveSearchManager;
import com.zalralix.xcelerate.interfaces.IUserManager;
import com.zalralix.xcelerate.interfaces.LockManagerFactory;
import com.zalralix.xcelerate.interfaces.UserManagerFactory;
import com.zalralix.xcelerate.util.XcelErrorCode;
import com.zalralix.xcelerate.util.XcelProperties;

import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * Implementation of the ISaveSearchManager interface.
 */
public class SaveSearchManager extends ComplexObjectTable implements ISaveSearchManager {

    private static final String SAVESEARCHTABLE = "SaveSearch";
    private static final String LOCKNAME = SAVESEARCHTABLE + "Lock";



    //The name of the id field in the SaveSearch table
    private static final String idField = "id";
    //The name of the user name field in the SaveSearch table
    private static final String userNameField = "susername";
    //The name of the urlCriteria field in the SaveSearch table
    private static final String urlCritSTRField = "urlcritstr";
    private static final String urlCritSTRField_file = urlCritSTRField + "_file";
    public static final String urlFile = "url_file";
    //The name of the asset type field in the SaveSearch table
    private static final String assetTypeField = "sassettype";
    //The name of the critname field in the SaveSearch table
    private static final String critNameField = "critname";
    //The name of the frontPege file hander field in the SaveSearch table
    private static final String frontPageField = "sfrontpage";
     //The name of the postPage file hander field in the SaveSearch table
    private static final String postPageField = "spostpage";
    //The name of the acl field in the SaveSearch table
    private static final String aclField = "sacl";


    //The RolesTable for ISaveSearches
    private RolesTable rolesTable;
    //The SitesTable for ISaveSearches
    private SitesTable sitesTable;
    //local declaration of lock manager
    private ILockManager lockManager;
    //local declaration of user manager
    private IUserManager userManager;



    /**
     * Creates the SaveSearchManager
     * @param ics the ics object
     */
    public SaveSearchManager(ICS ics) throws AssetException {
        super(ics, SAVESEARCHTABLE );
        this.sitesTable = new SitesTable(ics, SAVESEARCHTABLE + "_Sites");

        this.lockManager = LockManagerFactory.make(ics);
        this.userManager = UserManagerFactory.make(ics);

        this.rolesTable = new RolesTable(ics, SAVESEARCHTABLE + "_Roles");
    }

    public void install(String aclList) throws AssetException {
        FTValList list = new FTValList();

        String nullValue = XcelProperties.getRequiredProperty( getICS(), "cc.null");
        String varcharValue = XcelProperties.getRequiredProperty( getICS(), "cc.varchar");
        String primaryValue = XcelProperties.getRequiredProperty( getICS(), "cc.primary");

        String nullDescriptor = " " + nullValue;
        String notNullDescriptor = " NOT NULL";

        // Get the path the files should be uploaded to
        String urlSearchdir = XcelProperties.getRequiredPath( getICS(), "xcelerate.saveSearchdir");

        list.setValString("ftcmd", "createtable");
        list.setValString("aclList", aclList);
        list.setValString("systable", "obj");
        list.setValString("tablename", getTableName());
        list.setValString("uploadDir", urlSearchdir);

        //make the <type>(<number of char>)<null descriptor> statement
        String idType = "BIGINT";
        String userNameFieldType = varcharValue + "(64)";
        String urlCritSTRFieldType = varcharValue + "(255)";
        String critNameFieldType = varcharValue + "(64)";
        String frontPageFieldType = varcharValue + "(64)";
        String postPageFieldType = varcharValue + "(64)";
        String aclFieldType = varcharValue + "(255)";
        String assetTypeFieldType = varcharValue + "(32)";



        list.setValString("colname0", userNameField);
        list.setValString("colvalue0", userNameFieldType + notNullDescriptor);

        list.setValString( "colname1", urlCritSTRField);
        list.setValString( "colvalue1", urlCritSTRFieldType + nullDescriptor);

        list.setValString( "colname2", assetTypeField);
        list.setValString( "colvalue2", assetTypeFieldType + nullDescriptor);

        list.setValString( "colname3", critNameField);
        list.setValString( "colvalue3", critNameFieldType + notNullDescriptor);

        list.setValString( "colname4", frontPageField);
        list.setValString( "colvalue4", frontPageFieldType + nullDescriptor);

        list.setValString( "colname5", postPageField);
        list.setValString( "colvalue5", postPageFieldType + nullDescriptor);

        list.setValString( "colname6", aclField);
        list.setValString( "colvalue6", aclFieldType + nullDescriptor);

        callCatalogManager(list);

        executeSQL("CREATE UNIQUE INDEX I" + getICS().genID(true) + " ON " + getTableName() + " ("
                + critNameField + "," + userNameField + ")"    );


        //Let the roles and sites tables do there part
        rolesTable.install(aclList);
        sitesTable.install(aclList);

        registerForNotify();
    }

    private void deleteRows() throws AssetException {
        // Get all the rows in the table
        IList x = querySQL("SELECT " + idField + " FROM " + getTableName());
        if (x.hasData() == false)
            return;

        FTValList list = new FTValList();

        list.setValString("ftcmd", "deleterows");
        list.setValString("tablename", getTableName());
        list.setValString("Delete uploaded file(s)", "yes");

        int i = 0;
        try {
            while (x.moveToRow(3, i + 1)) {
                String id = x.getValue(idField);
                list.setValString("id" + i++, id);
            }
        } catch (NoSuchFieldException e) {
            getICS().SetErrno(XcelErrorCode.MISSING_FIELD);
            throw new AssetException(e.getMessage());
        }

        if (i > 0) {
            callCatalogManager(list);
        }
    }

    public void deinstall() throws AssetException {

        //Deinstall the sites and roles table
        AssetException ae = null;
        int errcode = 0;
        try {
            sitesTable.deinstall();
        } catch (AssetException e) {ae = e; errcode = getICS().GetErrno();}
        try {
            rolesTable.deinstall();
        } catch (AssetException e) {ae = e; errcode = getICS().GetErrno();}
        try {
            deleteRows();    // delete all the rows in the table first.
        } catch (AssetException e) {ae = e; errcode = getICS().GetErrno();}
        // Then delete the table.
        FTValList list = new FTValList();
        list.setValString("ftcmd", "deletetable");
        list.setValString("tablename", getTableName());
        callCatalogManager(list);

        // Now deregister for the site and asset type delete notifications
        deregisterForNotify();

        if (ae != null) {
            getICS().SetErrno(errcode);
            throw ae;
        }
    }

    /**
     * Returns a new empty SaveSearch
     * @return a new empty SaveSearch
     */
    public ISaveSearch create() {
        return new SaveSearch();
    }

    /**
     * Returns the ISaveSearch object with the specific ID
     * @param id the id of the object
     * @return The ISaveSearch with the specific id. Will return null if none are found.
     * @throws com.zalralix.basic.interfaces.AssetException
     *      thrown if:
     * <ul>
     * <li><code>-12001</code> : An error occured while pulling a field from the row</li>
     * <li><code>-12007</code> : An error occured while converting the id from a string to a long.</li>
     * </ul>
     */
    public ISaveSearch loadID(String id) throws AssetException {
        if (id == null)
            return null;

        long idValue;
        try {
            idValue = Long.parseLong(id.trim());
        } catch (NumberFormatException e) {
            getICS().SetErrno(XcelErrorCode.BAD_VALUE);
            throw new AssetException(e.getMessage());
        }

        IList x = querySQL("SELECT * FROM " + getTableName() + " WHERE " + idField + "=" + idValue);
        if (x.hasData() == false)
            return null;

        x.moveToRow(3, 1);
        return buildSaveSearch(x);
    }

     /**
     * Returns the ISaveSearch object with the specific user name
     * @param name the user name of the object
     * @return the ISaveSearch with the specific user name. Will return null if none are found.
     * @throws com.zalralix.basic.interfaces.AssetException
     *      thrown if:
     * <ul>
     * <li><code>-12001</code> : An error occured while pulling a field from the row</li>
     * <li><code>-12007</code> : An error occured while converting the id from a string to a long.</li>
     * </ul>
     */
    public ISaveSearch loadName(String name) throws AssetException {

        IList x = querySQL("SELECT * FROM " + getTableName() + " WHERE " +
                            userNameField + "=" + quoteSQLString(name));

        if (x.hasData() == false)
            return null;

        x.moveToRow(3, 1);
        return buildSaveSearch(x);
    }

    public ISaveSearch loadCritName(String name) throws AssetException {

        IList x = querySQL("SELECT * FROM " + getTableName() + " WHERE " +
                            critNameField + "=" + quoteSQLString(name));

        if (x.hasData() == false)
            return null;

        x.moveToRow(3, 1);
        return buildSaveSearch(x);
    }


    /**
     * Builds and returns the SaveSearch in the current row of the IList.
     * @param x the IList to be used
     * @return the ISaveSearch specified in the IList
     * @throws com.zalralix.basic.interfaces.AssetException
     * thrown if:
     * <ul>
     * <li><code>-12001</code> : An error occured while pulling a field from the row</li>
     * <li><code>-12007</code> : An error occured while converting the id from a string to a long.</li>
     * </ul>
     */
    private ISaveSearch buildSaveSearch(IList x) throws AssetException {
        SaveSearch tt = new SaveSearch();
        try {
            //Set the values of the fields
            String id = x.getValue(idField);
            String url_file = x.getValue("urlcritstr");

            tt.setID(id);
            tt.setUserName(x.getValue(userNameField));
            byte[] xdata = null;
            x.getFileString("urlcritstr");
            xdata = x.getFileData("urlcritstr");
            tt.seturlCritSTR( x.getFileString("urlcritstr")
                            , url_file);
            tt.setAssetType(x.getValue(assetTypeField));
            tt.setcritName(x.getValue(critNameField));
            tt.setpostPage(x.getValue(postPageField));
            tt.setfrontPage(x.getValue(frontPageField));
            tt.setSites(sitesTable.getSites(id));
            tt.setRoles(rolesTable.getRoles(id));
            tt.setacl(x.getValue(aclField));

        }
        catch(NumberFormatException e) {
            getICS().SetErrno(XcelErrorCode.BAD_VALUE);
            throw new AssetException(e.getMessage());
        } catch (NoSuchFieldException e) {
            getICS().SetErrno(XcelErrorCode.MISSING_FIELD);
            throw new AssetException(e.getMessage());
        }

        return tt;
    }

    /**
     * Saves the specified ISaveSearch
     * @param tt the save search to be saved
     */
    public void save(ISaveSearch tt) throws AssetException {
        PublicationCache pc = new PublicationCache( getICS());

        FTValList list = new FTValList();
        list.setValString("tablename", getTableName());

        String urlCSTR = tt.geturlCritSTR();
        String urlCSTR_file = getICS().genID( true) + tt.geturlCritSTR_file();


        int retval = 0;
        retval = list.setValString( "urlcritstr", urlCSTR);
        retval = list.setValString( "urlcritstr_file", urlCSTR_file);

        tt.getUserName();

        list.setValString( critNameField, tt.getCritName());
        list.setValString( userNameField, tt.getUserName());
        list.setValString( assetTypeField, tt.getAssetType());
        list.setValString( postPageField, tt.getpostPage());
        list.setValString( frontPageField, tt.getfrontPage());
        list.setValString( aclField, tt.getacl());


        //Set the ID
        String id = tt.getID();
        //insert
        if (id == null) {
            lockManager.enterWriteLock(LOCKNAME);
            try {
                list.setValString("ftcmd", "addrow");

                callCatalogManager(list);

                id = getICS().GetVar("newid");

                //Have to cast it to a SaveSearch so that we can set the ID
                ((SaveSearch) tt).setID( id);
            } finally {
                lockManager.leaveWriteLock("" + LOCKNAME);    // release lock even if exception occurred.
            }
        }
        //update only
        else {
            list.setValString("id", id);

            list.setValString("ftcmd", "updaterow2");
            list.setValString("updaterowNullColumns", "critname,urlcritstr,sfrontpage,spostpage");
            callCatalogManager(list);
        }

        sitesTable.setSites(id, tt.getSites(), pc);
        rolesTable.setRoles(id, tt.getRoles());
    }

    /**
     * Deletes the ISaveSearch with the specified ID
     * @param id the id of the ISaveSearch to be deleted
     */
    public void delete(String id) throws AssetException {
        //Delete any dependencies
        sitesTable.deleteOwner( id);
        rolesTable.deleteOwner( id);

        FTValList list = new FTValList();

        list.setValString("ftcmd", "deleterow");
        list.setValString("tablename", getTableName());
        list.setValString("id", id);
        list.setValString("Delete uploaded file(s)", "yes");

        callCatalogManager(list);
    }

    /**
     * deletes every ISaveSearch with the specified assettype
     */
    public void deleteAssetType(String assettype) throws AssetException {
        IList x = querySQL("SELECT * FROM " + getTableName() + " WHERE " +
                            assetTypeField + "=" + quoteSQLString(assettype));

        try {
            if ((x == null) || (x.hasData() == false)) {
                return;
            }
            for (int i = 0; x.moveToRow(3, i + 1); i++) {
                delete(x.getValue(idField));
            }
        } catch (NoSuchFieldException e) {
            getICS().SetErrno(XcelErrorCode.MISSING_FIELD);
            throw new AssetException(e.getMessage());
        }
    }


    public ISaveSearch[] getCriteria() throws AssetException {
        IList x = querySQL("SELECT *,lower(critname) AS lowercriteria FROM " + getTableName() + " ORDER BY lowercriteria ASC");

        ISaveSearch[] rval = new ISaveSearch[x.numRows()];
        for (int i = 0; x.moveToRow(3, i + 1); i++)
            rval[i] = buildSaveSearch(x);

        return(rval);
    }

    /**
     * Returns the criteria that match the user name, site id and asset type
     * @param sUserName The user name of the ISaveSearches
     * @param sSiteID The site id of the ISaveSearches
     * @param sAssetType The asset type of the ISaveSearches
     * @return An IList of the criteria that match the arguments, or null if no user is logged in
     */
    public IList getCriteria(String sUserName, Long sSiteID, String sAssetType, String sAcl) throws AssetException {

        StringBuffer whereClause = new StringBuffer();     //The where clause of the select statement

        String userID = userManager.getLoginUserID();
        if (userID == null) {
            return null;
        }
        IRoleList roles = sSiteID == null ? new RoleList() : userManager.getUserRoles( userID, sSiteID.toString());


        String rolesPrefix = "t1."; //used in the where clause to differenctiate the table
        String sitesPrefix = "t2."; //used in the where clause to differentiate the table which owns the fields
        String thisPrefix = "t0."; //used in the where clause to differentiate the table which owns the fields

        whereClause.append( "SELECT DISTINCT " + thisPrefix + idField + " AS id," + thisPrefix + critNameField + " AS criterianame," + thisPrefix + urlCritSTRField + " AS urlcritstr," + "lower(" + thisPrefix + critNameField + ") AS lowercriterianame," + thisPrefix + userNameField + " AS username," + thisPrefix + assetTypeField + " AS assettype," + thisPrefix + frontPageField + " AS frontpage," + thisPrefix + postPageField + " AS postpage," + thisPrefix + aclField + " AS acl FROM " + getTableName() + " t0," + sitesTable.getTableName() + " t2");


        boolean needAnd = true;
        boolean firstTime = true;
        if (sAssetType != null && sAssetType.length() > 0) {
            if (needAnd) {
                if (firstTime)
                    whereClause.append(" WHERE ");
                else
                    whereClause.append(" AND ");
                firstTime = false;
            }
            whereClause.append( thisPrefix + assetTypeField + "=" + quoteSQLString(sAssetType));
            needAnd = true;
        }
        if (sUserName != null && sUserName.length() > 0) {
            if (needAnd) {
                if (firstTime)
                    whereClause.append(" WHERE ");
                else
                    whereClause.append(" AND ");
                firstTime = false;
            }
            whereClause.append("(");
            needAnd = false;
            if (sUserName != null && sUserName.length() > 0) {
                whereClause.append(thisPrefix + userNameField + "=" + quoteSQLString(sUserName));
                needAnd = true;
            }
            if (needAnd) {
                whereClause.append(" OR ");
            }

            whereClause.append("EXISTS (SELECT 'x' FROM " + rolesTable.getTableName() + " t1 WHERE " + rolesPrefix + rolesTable.getOwnerColumn() + "=" + thisPrefix + "id AND ("
                                    + rolesPrefix + rolesTable.getRoleColumn() + " IN ("    );

            String[] rolesArray = roles.getRoles();
            if (rolesArray.length == 0) { whereClause.append( "NULL"); }
            for(int i = 0; i < rolesArray.length; i++) {
                if( i > 0) { whereClause.append( ",");   }
                whereClause.append( quoteSQLString( rolesArray[i]));
            }
            whereClause.append( ")" +  " OR " + rolesPrefix + rolesTable.getRoleColumn() + " IS NULL))");

            whereClause.append(")");  //END USERNAME->ACL ID LIST SETUP PART

            needAnd = true;
        }

        if (sSiteID != null) {
            if (needAnd) {
                if (firstTime)
                    whereClause.append(" WHERE ");
                else
                    whereClause.append(" AND ");
                firstTime = false;
            }
            whereClause.append( "(" + sitesPrefix + sitesTable.getSiteColumn() + "=" + sSiteID + " OR " + sitesPrefix + sitesTable.getSiteColumn() + " IS NULL)");

            whereClause.append(" AND ");
            whereClause.append( sitesPrefix + sitesTable.getOwnerColumn() + "=" + thisPrefix + "id");
            needAnd = true;
        }

        whereClause.append( " ORDER BY lowercriterianame ASC");

        String extraTables = sitesTable.getTableName() + (   ( Utilities.goodString( sAcl) == true) ?
                                                            ("," + rolesTable.getTableName())
                                                            : "");

        return querySQL( whereClause.toString(), extraTables);
    }



    /**
     * Returns the IList of all the SaveSearch objects ordered by the criterion name. The siteID is not used.
     * @return IList of criteria ordered by Criterian name.
     */
    public IList getOrderedCriteria(Long siteID) throws AssetException {

        StringBuffer whereClause = new StringBuffer();     //The where clause of the select statement
        String thisPrefix = getTableName() + ".";  //used in the where clause to differentiate the table which owns the fields

        //the select part
        whereClause.append( "SELECT DISTINCT " + thisPrefix + idField + " AS id,"
                            + thisPrefix + userNameField + " AS username,"
                            + thisPrefix + critNameField + " AS critname,"
                            + "lower(" + thisPrefix + critNameField + ") AS lowercritname,"
                            + thisPrefix + urlCritSTRField + " AS urlcritstr,"
                            + thisPrefix + frontPageField + " AS frontpage,"
                            + thisPrefix + postPageField + " AS postpage,"
                            + thisPrefix + aclField + " AS acl"
                            + " FROM " + getTableName() + " ORDER BY lowercritname ASC");

        return querySQL(whereClause.toString());
    }

     /**
     * Returns the IList of all the SaveSearch objects, limited to the given site if siteID is not null
     * @return IList of all the ISaveSearches ordered by criterion name
     */
    public IList getAll(Long siteID) throws AssetException {
        String thisPrefix = getTableName() + ".";  //used in the where clause to differentiate the table which owns the fields
        StringBuffer whereClause = new StringBuffer(  "SELECT " + thisPrefix + idField + " AS id," + thisPrefix + critNameField + " AS criterianame," + "lower(" + thisPrefix + critNameField + ") AS lowercriterianame," + thisPrefix + userNameField + " AS username," + thisPrefix + assetTypeField + " AS assettype," + thisPrefix + frontPageField + " AS frontpage," + thisPrefix + postPageField + " AS postpage," + thisPrefix + aclField + " AS acl FROM " + getTableName());

        if (siteID != null) {
            String sitesPrefix = sitesTable.getTableName() + ".";  //used in the where clause to differentiate the table which owns the fields
            whereClause.append("," + sitesTable.getTableName());
            whereClause.append(" WHERE " + sitesPrefix + sitesTable.getSiteColumn() + "=" + siteID +
                                " AND " + sitesPrefix + sitesTable.getOwnerColumn() + "=" + thisPrefix + "id");
        }

        return querySQL(whereClause.toString() + " ORDER BY lowercriterianame ASC");
    }


    /**
     * Returns all the ISaveSearch objects, limited to the given site if siteID is not null.
     * @return Array of the ISaveSearch objects ordered by criterion name, or null if there are none
     */
    public ISaveSearch[] getAllSaveSearch(Long siteID) throws AssetException {

         String thisPrefix = getTableName() + ".";  //used in the where clause to differentiate the table which owns the fields
        StringBuffer whereClause = new StringBuffer( "SELECT " + thisPrefix + "*,lower(" + thisPrefix + critNameField + ") AS lowercriterianame FROM " + getTableName());

         if (siteID != null) {
            String sitesPrefix = sitesTable.getTableName() + ".";
            whereClause = new StringBuffer( "SELECT " + thisPrefix + "*," + sitesPrefix + "*,lower(" + thisPrefix + critNameField + ") AS lowercriterianame FROM " + getTableName());
            whereClause = new StringBuffer( "SELECT " + thisPrefix + "*," + sitesPrefix + "*,lower(" + thisPrefix + critNameField + ") AS lowercriterianame FROM " + getTableName());
            whereClause.append( "," + sitesTable.getTableName());
            whereClause.append( " WHERE " + sitesPrefix + sitesTable.getSiteColumn() + "=" + siteID);
            whereClause.append( " AND " + sitesPrefix + sitesTable.getOwnerColumn() + "=" + thisPrefix + "id");
        }
        IList sslist = querySQL(whereClause.toString() + " ORDER BY lowercriterianame ASC");

        if (sslist == null || sslist.hasData() == false) {
            return null;
        }

        ISaveSearch[] ss = new SaveSearch[sslist.numRows()];
        for (int i = 0; sslist.moveToRow(3, i + 1); i++) {
            ss[i] = buildSaveSearch(sslist);
        }
        return ss;
    }

    /**
     * Returns the ISaveSearch objects that match the user name and site id.
     * @return Array of the matching ISaveSearch objects ordered by criterion name, or null if there are none
     */
    public ISaveSearch[] getAllSaveSearch(String userName, Long siteID) throws AssetException {

        IList list = getCriteria(userName, siteID, null, null);

        if (list == null || list.hasData() == false)
            return null;

        SaveSearch[] ss = new SaveSearch[list.numRows()];
        for (int i = 0; list.moveToRow(3, i + 1); i++) {
            SaveSearch tt = new SaveSearch();
            try {
                //Set the values of the fields
                String id = list.getValue("id");

                tt.setID(id);
                tt.setUserName(list.getValue("username"));
                tt.setcritName(list.getValue("criterianame"));
                String url_file = list.getValue("urlcritstr");

                tt.seturlCritSTR(list.getFileString("urlcritstr"), url_file);

                tt.setAssetType(list.getValue("assettype"));
                tt.setfrontPage(list.getValue("frontpage"));
                tt.setpostPage(list.getValue("postpage"));
                tt.setSites(sitesTable.getSites(id));
                tt.setRoles(rolesTable.getRoles(id));
                tt.setacl(list.getValue("acl"));
            }

            catch(NumberFormatException e) {
                getICS().SetErrno( XcelErrorCode.BAD_VALUE);
                throw new AssetException(e.getMessage());
            } catch(NoSuchFieldException e) {
                getICS().SetErrno( XcelErrorCode.MISSING_FIELD);
                throw new AssetException(e.getMessage());
            }

            ss[i] = tt;
        }

        return ss;
    }

    /**
     * Registers for the site delete and asset type delete notifications.
     */
    private void registerForNotify() throws AssetException {
        SaveSearchNotifySiteDelete ssnsd = new SaveSearchNotifySiteDelete( getICS());
        ssnsd.register();

        SaveSearchNotifyAssetTypeDelete ssnatd = new SaveSearchNotifyAssetTypeDelete(getICS());
        ssnatd.register();
    }


    /**
     * Deregisters from the site delete and asset type delete notifications.
     *
     * must be called ONLY by deinstall()
     */
    private void deregisterForNotify() throws AssetException {
        SaveSearchNotifySiteDelete ssnsd = new SaveSearchNotifySiteDelete( getICS());
        ssnsd.deregister();

        SaveSearchNotifyAssetTypeDelete ssnatd = new SaveSearchNotifyAssetTypeDelete(getICS());
        ssnatd.deregister();
    }


    /** Serializes the save search with the given id to a stream.
     */
    protected void serializeInstance( String instanceId,
                                      ObjectOutput objOut)
            throws AssetException
    {
        ISaveSearch item = loadID( instanceId);

        try {
            objOut.writeObject( item);
        }
        catch( Exception e)
        {
            getICS().SetErrno( XcelErrorCode.MIRROR_FAILED);
            e.printStackTrace();
            throw new AssetException( e.getMessage());
        }
    }



    /**
     *  Extract a remote element, save it to this node.
     */
    protected void deserializeInstance( ObjectInput objInput)
            throws AssetException
    {
        try {
            ISaveSearch x = (ISaveSearch) objInput.readObject();

            // Now save the save search
            save( x);
        }
        catch( AssetException e)
        {
            throw e;
        }
        catch( Exception e)
        {
            getICS().SetErrno( XcelErrorCode.MIRROR_FAILED);
            e.printStackTrace();
            throw new AssetException( e.getMessage());
        }
    }

    /**
     * Return the remote element tag to use when serializing this element.
     */
    protected String getRemoteElementName()
        throws AssetException
    {
        return "SaveSearchRemoteElement";
    }


}
