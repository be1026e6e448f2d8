package com.zalralix.xcelerate.common;

import COM.FutureTense.Interfaces.FTVAL;
import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.basic.common.BaseTable;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.basic.interfaces.IListBasic;
import com.zalralix.xcelerate.interfaces.IObjectPublishManager;
import com.zalralix.xcelerate.publish.MirrorQueue;
import com.zalralix.xcelerate.util.XcelProperties;

/**
 * Table of data objects stored per mirror session.
 */
public class ObjectPublishManager extends BaseTable implements IObjectPublishManager {
    /** Name of table */
    protected static final String	tableNameString	= "ObjectPublish";
    /**
     * idField is not among the columns created in install, yet deleteMirrorSession selects and
     * deletes rows by it.
     */
    protected static final String	idField			= "id";
    protected static final String	sessionIDField	= "sessionid";
    protected static final String	dataField		= "urldata";

    public ObjectPublishManager(ICS ics) {
        super(ics, tableNameString);
    }

    /**
     * Part of I-entity: <br>
     * - create table
     */
    public void install() throws AssetException {
        // Creates the table with a sessionid column and an object column uploaded under the
        // objpubdir path, then indexes sessionid.
        FTValList list = new FTValList();
        String nullValue = XcelProperties.getRequiredProperty(getICS(), "cc.null");
        String varcharValue = XcelProperties.getRequiredProperty(getICS(), "cc.varchar");
        String adminValue = XcelProperties.getRequiredProperty(getICS(), "xcelerate.adminrole");
        String defdirValue = XcelProperties.getRequiredPath(getICS(), "xcelerate.objpubdir");

        String nullDescriptor = " " + nullValue;
        String notNullDescriptor = " NOT NULL";
        String idType = "BIGINT";

        list.setValString("ftcmd", "createtable");
        list.setValString("aclList", adminValue + ",SiteGod,Browser");
        list.setValString("systable", "obj");
        list.setValString("tablename", getTableName());
        list.setValString("uploadDir", defdirValue);

        list.setValString("colname0", sessionIDField);
        // Session ids are stored as BIGINT, which is why numericSessionID only accepts values that
        // parse as a long.
        list.setValString("colvalue0", idType + notNullDescriptor);

        list.setValString("colname1", dataField);
        list.setValString("colvalue1", varcharValue + "(" + 255 + ")" + notNullDescriptor);

        callCatalogManager(list);

        // create an index for faster lookups
        executeSQL("CREATE INDEX I" + getICS().genID(true) + " ON " + getTableName() + " (" + sessionIDField + ")");
    }

    /**
     * Part of I-entity: <br>
     * - drop table
     */
    public void deinstall() throws AssetException {
        FTValList list = new FTValList();

        list.setValString("ftcmd", "deletetable");
        list.setValString("tablename", getTableName());

        callCatalogManager(list);
    }

    /**
     * Adds an array of data objects to the table under the specified session id.
     */
    public void addData(String sessionID, FTVAL[] data) throws AssetException {
        FTValList list = new FTValList();

        list.setValString("ftcmd", "addrows");
        list.setValString("tablename", getTableName());

        int i;
        // Each row's columns carry the row index as a suffix, for example sessionid0, urldata0 and
        // urldata0_file. Every object is given its own generated file name.
        for(i = 0; i < data.length; i++) {
            list.setValString(sessionIDField + i, sessionID);
            list.setVal(dataField + i, data[i]);                            // Loading objects, so setVal (not setValString)
            list.setValString(dataField + i + "_file", getICS().genID(false));
        }
        // An empty array makes no catalog call.
        if (i > 0)
        	callCatalogManager(list);
    }

    /**
     * Put the data into a queue under a certain session id
     */
    public void sendRows(String sessionID, MirrorQueue mq) throws AssetException {
        // send the rows stored for this session
        mq.sendRow(getICS(), getTableName(), sessionIDField, sessionID);
    }

    // Obtain the objects from a specified session

    public IListBasic readData(String sessionID) throws AssetException {
        // Only the parsed number is placed into the SQL text, never the caller's string.
        String sql = "SELECT * FROM " + getTableName() + " WHERE " + sessionIDField + "=" + numericSessionID(sessionID);
        return querySQL(sql);
    }

    /**
     * Delete all objects for specified session id.
     */
    public void deleteMirrorSession(String sessionID) throws AssetException {
        // Selects the ids of the session's rows, and deleteSQL then removes them by id.
        String sql = "SELECT " + idField + " FROM " + getTableName() + " WHERE " + sessionIDField + "=" + numericSessionID(sessionID);

        deleteSQL(sql, idField);
    }

    /**
     * The session id column is numeric; only a number may be placed into the SQL text.
     */
    private static String numericSessionID(String sessionID) throws AssetException {
        try {
            // The value is parsed and then printed again, so "+42" or "007" becomes "42" or "7",
            // while text or surrounding spaces throw AssetException.
            return Long.toString(Long.parseLong(sessionID));
        }
        catch (NumberFormatException e) {
            throw new AssetException("Invalid session id: " + sessionID);
        }
    }
}
