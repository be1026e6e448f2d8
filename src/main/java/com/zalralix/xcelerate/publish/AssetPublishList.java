package com.zalralix.xcelerate.publish;

import COM.FutureTense.Cache.CacheManager;
import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;
import COM.FutureTense.Util.ftStatusCode;

import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.assetapi.util.AssetUtil;
import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.ralbevex.cs.core.db.Util;
import com.ralbevex.cs.core.event.EventException;
import com.ralbevex.cs.core.event.SimpleDispatcher;
import com.zalralix.basic.common.BaseTable;
import com.zalralix.basic.event.AbstractAssetEventListener;
import com.zalralix.basic.event.AssetEvent;
import com.zalralix.basic.event.NameBasedPersistentListenerRegistry;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.gator.util.Properties;
import com.zalralix.xcelerate.asset.Asset;
import com.zalralix.xcelerate.asset.AssetIdImpl;
import com.zalralix.xcelerate.interfaces.ApprovedAssetsFactory;
import com.zalralix.xcelerate.interfaces.IApprovedAssets;
import com.zalralix.xcelerate.interfaces.IAsset;
import com.zalralix.xcelerate.interfaces.IAssetPublishList;
import com.zalralix.xcelerate.util.XcelErrorCode;
import com.zalralix.xcelerate.util.XcelProperties;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/*
Table of the assets and tags queued for each publish session, keyed by the
publish session ID.
*/
public class AssetPublishList extends BaseTable implements IAssetPublishList {
    private static final String tableName = "AssetPublishList";

    /**
     * Field name of the ID column in the table.
     */
    protected static final String idField = "id";

    /**
     * Field name of the session ID column in the table.
     */
    protected static final String sessionField = "pubsession";

    /**
     * Field name of the asset type column for the asset to be published.
     */
    protected static final String assetTypeField = "assettype";

    /**
     * Field name of the asset ID column in the table.
     */
    protected static final String assetIDField = "assetid";

    /**
     * Tag rows set this column and leave assettype and assetid null.
     */
    protected static final String tagField = "tag";

    private static final Log publishLog =
            LogFactory.getLog("com.ralbevex.logging.cs.xcelerate.publish");

    private static final Log xcel_base =
            LogFactory.getLog("com.ralbevex.logging.cs.xcelerate");

    /**
     * Marker that the replies of the target's setup, cleanup and abort elements are searched for
     * to detect success.
     */
    private static final String SUCCESS = "##SUCCESS##";

    /**
     * Marker in a failed reply; the text after it is added to the error message.
     */
    private static final String FAILURE = "##FAILURE##";

    /**
     * Largest number of IDs passed to Asset.ReadStatus in one call.
     */
    protected static final int CHUNK_SIZE = 200;

    /**
     * Constructor
     * @param ics The CS context
     */
    public AssetPublishList(ICS ics) {
        super(ics, tableName);
    }

    /**
     * Creates the table
     * @param acllist The acl list to assign to this table
     * @throws AssetException if any
     */
    public void install(String acllist) throws AssetException {
        FTValList inputs = new FTValList();
        String varchar = XcelProperties.getRequiredProperty(getICS(),"cc.varchar");
        String notNull =  " NOT NULL";
        String nullAllowed = " "+Properties.getProperty(getICS(), "cc.null");
        inputs.setValString("ftcmd", "createtable");
        inputs.setValString("aclList", acllist);
        inputs.setValString("systable", "obj");
        inputs.setValString("tablename", getTableName());
        inputs.setValString("uploadDir", "/");

        // pubsession is required. assettype, assetid and tag are nullable because each row holds
        // either an asset or a tag.
        String varchar32type =  varchar + "(32)";
        String bigintType = "BIGINT";
        inputs.setValString("colname0", sessionField); // pubsession
        inputs.setValString("colvalue0", bigintType + notNull);

        inputs.setValString("colname1", assetTypeField); // assettype
        inputs.setValString("colvalue1", varchar32type + nullAllowed);

        inputs.setValString("colname2", assetIDField); // assetid
        inputs.setValString("colvalue2", bigintType + nullAllowed);

        inputs.setValString("colname3", tagField); // tag
        inputs.setValString("colvalue3", varchar + "(2000)" + nullAllowed);

        callCatalogManager(inputs);

        // Every query and the delete filter by pubsession, so that column gets an index. genID
        // gives the index a unique name.
        executeSQL("CREATE INDEX I" +
            getICS().genID(true) +
            " ON " +
            getTableName() +
            " (" +
            sessionField +
            ")");

    }

    /**
     * Deletes this table.
     * @throws AssetException if any
     */
    public void deinstall () throws AssetException {
        FTValList inputs = new FTValList();
        inputs.setValString("ftcmd", "deletetable");
        inputs.setValString("tablename", getTableName());
        callCatalogManager(inputs);
    }

    /**
     * Adds a list of assets to be published during a particular session.
     * @param pubSessionID  The session ID of the session for which publishing
     * is being queued.
     * @param assets                 <code>List</code> of assets to be
     * published, specified with assettype and assetid.
     * @throws AssetException if any
     */
     public void addSessionAssets(String pubSessionID, IList assets)
         throws AssetException {

         if (assets.numRows() == 0) return;

         FTValList inputs = new FTValList();
         inputs.setValString("ftcmd", "addrows");
         inputs.setValString("tablename", getTableName());
         Map assetTypeIdMap = new HashMap();

         try {
             String assetType;
             String assetID;
             int i  = 0;

             // Rows are read from 1 until moveToRow fails; i counts the rows actually added.
             while (assets.moveToRow(3, i + 1)) {
                 assetType = assets.getValue(assetTypeField);
                 assetID = assets.getValue(assetIDField);

                 // Column names carry the row index for the addrows command. Three rows give
                 // assettype0 to assettype2, with matching assetid and pubsession names.
                 inputs.setValString(assetTypeField + i, assetType);
                 inputs.setValString(assetIDField + i, assetID);
                 inputs.setValString(sessionField + i, pubSessionID);
                 ++i;

                 // The per-type map is built only for the debug output below.
                 if (publishLog.isDebugEnabled()) {
                     List ids = (List)assetTypeIdMap.get(assetType);
                     if (null == ids) {
                         ids = new ArrayList();
                         assetTypeIdMap.put(assetType, ids);
                     }
                     ids.add(assetID);
                 }
             }

             if (publishLog.isDebugEnabled()) {
                 publishLog.debug("Adding assets to be published to " + getTableName() + " pubsession "+pubSessionID);
                 for (Iterator it = assetTypeIdMap.keySet().iterator(); it.hasNext();) {
                     String type = (String)it.next();
                     publishLog.debug(type + "(" + ((List)assetTypeIdMap.get(type)).size() + ")");
                     if (publishLog.isDebugEnabled())
                         publishLog.debug(type + "(" + assetTypeIdMap.get(type) + ")");
                 }
             }

             // Skips the call when no row could be read, even though numRows was not zero.
             if (i > 0)
                 callCatalogManager(inputs);
         } catch (NoSuchFieldException e){
             publishLog.error("Error adding assets to be published to " + getTableName(), e);
             getICS().SetErrno(XcelErrorCode.MISSING_FIELD);
             throw new AssetException(e.getMessage());
         }
     }

     /**
      * Adds a list of assets to be published during a particular session.
      * @param pubSessionID  The session ID of the session for which publishing
      * is being queued.
      * @param idsByType     a <code>Map</code> of {@link java.util.List List}s of
      *  asset ids, keyed by asset type
      * @throws AssetException if any
      */
    public void addSessionAssets(String pubSessionID, Map<String, List<String>> idsByType)
            throws AssetException {
        if (idsByType.isEmpty())
            return;

        FTValList inputs = new FTValList();
        inputs.setValString("ftcmd", "addrows");
        inputs.setValString("tablename", getTableName());
        int i = 0;

        for (Iterator it = idsByType.keySet().iterator(); it.hasNext();) {
            String assetType = (String) it.next();

            for (Iterator it2 = ((List) idsByType.get(assetType)).iterator(); it2.hasNext(); i++) {
                // The row suffix keeps counting across types, so each row gets a unique index.
                // {A:[1,2], B:[3]} yields suffixes 0 and 1 for A and 2 for B.
                inputs.setValString(assetTypeField + i, assetType);
                inputs.setValString(assetIDField + i, (String) it2.next());
                inputs.setValString(sessionField + i, pubSessionID);
            }

        }

        callCatalogManager(inputs);
    }

    /**
     * Adds tags to the list of the given publish session.
     * @param pubSessionID Pub session id
     * @param tags {@link java.util.List List} of tags to be added
     * @throws AssetException if a db error occurs
     */
    public void addSessionTags(String pubSessionID, List<String> tags)
        throws AssetException {
        if (tags.isEmpty())
            return ;

        FTValList inputs = new FTValList();
        inputs.setValString("ftcmd", "addrows");
        inputs.setValString("tablename", getTableName());
        int i = 0;

        for (Iterator it = tags.iterator(); it.hasNext(); i++) {
            // Tag rows leave assettype and assetid null. The asset queries skip them through
            // "assettype IS NOT NULL", and getSessionTags uses "tag IS NOT NULL".
            inputs.setValString(tagField + i, (String) it.next());
            inputs.setValString(sessionField + i, pubSessionID);
        }

        callCatalogManager(inputs);
    }

    /**
     * Deletes the asset data for a particular session.
     * @param pubSessionID The session ID of a particular session.
     * @throws AssetException if any
     */
    public void deleteSessionAssets(String pubSessionID)
            throws AssetException {
        pubSessionID = sessionIdLiteral(pubSessionID);
        if (publishLog.isDebugEnabled()) {
            publishLog.debug("Deleting assets for session " + pubSessionID +
                             " from " + getTableName());
        }

        // Only the session column is matched, so this removes both the asset rows and the tag rows
        // of the session.
        executeSQL("DELETE FROM " + getTableName() + " WHERE " +
                   sessionField + "=" +
                   pubSessionID);
    }

    /**
     * For remoteness - adds the table to the mirror queue.
     * @throws AssetException
     */
    public void addMirrorQueue(String sessionId, MirrorQueue theQueue)
            throws AssetException {
        String myPubSetupElt = XcelProperties.getProperty(getICS(),
            "xcelerate.pubsetupelt");
        if (myPubSetupElt == null || myPubSetupElt.length() == 0) return;

        // Copies this session's rows of the publish list table to the target.
        theQueue.sendRow(getICS(), getTableName(), sessionField, sessionId);

        // Then runs the setup element on the target.
        FTValList inputs = new FTValList();
        inputs.setValString("session", sessionId);
        // Clearing errno first means GetErrno after the remote call reports only that call's
        // error.
        getICS().ClearErrno();

        String remoteMessage = theQueue.remoteExecute(getICS(), myPubSetupElt,
            inputs);

        // Setup treats a missing reply as a failure even when errno is zero; cleanUpTarget treats
        // the same case as success.
        if (remoteMessage == null) {
            int errnum = getICS().GetErrno();
            // if ics.GetErrno is zero, we didn't get an error other than the
            // fact that nothing was returned, so set a more general error.
            if (errnum == 0) {
                getICS().SetErrno(XcelErrorCode.PUB_SETUP_FAILURE);
            }
            String emsg = "No response from remote execute during target mirror" +
                          " setup [error was " + errnum + " " +
                          getICS().GetVar("errdetail1") + "]";
            this.getLog().error("AssetPublishList:addMirrorQueue " + emsg);
            throw new AssetException(emsg);
        } else if (remoteMessage.indexOf(SUCCESS) == -1) {
            int errnum = getICS().GetErrno();
            // if ics.GetErrno is zero, we didn't get an error other than the
            // fact that we returned without SUCCESS, so set ourselves a flag.
            if (errnum == 0) {
                getICS().SetErrno(XcelErrorCode.PUB_SETUP_REMOTE_FAILURE);
            }

            StringBuffer errBuff = new StringBuffer("Remote mirror setup failure: [error was " +
                    getICS().GetErrno() + " " );

            if (getICS().GetVar("errdetail1") != null) {
                errBuff.append(getICS().GetVar("errdetail1") + "]");
            }

            int failidx = remoteMessage.indexOf(FAILURE);
            if (failidx != -1) {
                errBuff.append("<br/>" +
                    remoteMessage.substring(failidx + (FAILURE.length())));
            }

            this.getLog().error("AssetPublishList:addMirrorQueue -" +
                                errBuff.toString() + remoteMessage);
            throw new AssetException(errBuff.toString());
        } else {
            // The text between the begin and end markers is stored in the ICS variable
            // "PUBSESSIONSTARTTIME" plus the session ID, for example "PUBSESSIONSTARTTIME42" for
            // session 42. cleanUpTarget sends that value back to the target.
            int datestart = remoteMessage.indexOf("STARTPUBDATEDELIM_begin");
            if (datestart != -1) {
                datestart += ("STARTPUBDATEDELIM_begin").length();
            }
            int dateend = remoteMessage.indexOf("STARTPUBDATEDELIM_end");

            if ( (datestart != -1) &&
                (dateend != -1) &&
                (datestart < dateend)) {
                String startpublishdate = remoteMessage.substring(datestart,
                    dateend);
                getICS().SetVar("PUBSESSIONSTARTTIME" + sessionId,
                                startpublishdate);
            }
        }
        return;
    }

    /**
     * Runs the publish cleanup element on the target after the publish.
     * @param sessionId
     * @param theQueue
     * @throws AssetException
     */
    public void cleanUpTarget(String sessionId, MirrorQueue theQueue)
            throws AssetException {
        String myPubCleanupElt = XcelProperties.getProperty(getICS(),"xcelerate.pubcleanupelt");
        if (myPubCleanupElt == null || myPubCleanupElt.length() == 0) return;

        // This is the start date stored by addMirrorQueue for this session. It is sent exactly as
        // GetVar returns it, including when setup was skipped or found no date.
        String dateStrEncoded = getICS().GetVar("PUBSESSIONSTARTTIME" + sessionId);
        FTValList inputs = new FTValList();
        inputs.setValString("session", sessionId);
        inputs.setValString("PUBSESSIONSTARTTIME", dateStrEncoded);
        getICS().ClearErrno();

        String remoteMessage = theQueue.remoteExecute(getICS(),
            myPubCleanupElt,
            inputs);

        // A null reply with errno still zero counts as success. A null reply with an error is
        // reported as -12046.
        if (remoteMessage == null) {
            int errnum = getICS().GetErrno();

            if (errnum != 0) {
                getICS().SetErrno(XcelErrorCode.PUB_CLEANUP_FAILURE);
            } else {
                return; // success
            }

            String emsg = "Target mirror cleanup failure [error was " + errnum +
                          "]";
            this.getLog().error("AssetPublishList.cleanUpTarget - " + emsg);
            throw new AssetException(emsg);
        } else if (remoteMessage.indexOf(SUCCESS) == -1) { // Not success
            // Any reply without the SUCCESS marker fails with -12047, whatever errno was before.
            getICS().SetErrno(XcelErrorCode.PUB_CLEANUP_REMOTE_FAILURE);

            StringBuffer errBuff = new StringBuffer("Remote mirror cleanup failure.");
            int failidx = remoteMessage.indexOf(FAILURE);

            if (failidx != -1) {
                errBuff.append("<br/>" +
                    remoteMessage.substring(failidx +
                                            (FAILURE.length())));
            }
            this.getLog().error("AssetPublishList.cleanUpTarget - " + errBuff.toString() + remoteMessage);
            throw new AssetException(errBuff.toString());
        }
    }

    /**
     * If the publishing is aborted, we want to tell the
     * remote target to not touch this queue anymore.
     * @param sessionId
     * @param theQueue
     * @throws AssetException
     */
    public void notifyOfAbort(String sessionId, MirrorQueue theQueue) throws
            AssetException {
        String myPubAbortElt = XcelProperties.getProperty(getICS(),
            "xcelerate.pubabortelt");

        if (myPubAbortElt == null || myPubAbortElt.length() == 0) return;

        FTValList inputs = new FTValList();
        inputs.setValString("session", sessionId);
        String remoteMessage = theQueue.remoteExecute(getICS(), myPubAbortElt,
            inputs);

        // Problems during abort are only logged, never thrown, so the caller's abort handling goes
        // on whatever the target answers.
        if (remoteMessage == null) {
            this.getLog().error("No response from publish target attempting to execute " +
                                myPubAbortElt);
        } else if (remoteMessage.indexOf(SUCCESS) == -1) { // Not success
            this.getLog().error("Error from publish target executing " +
                                myPubAbortElt + ":" + remoteMessage);
        }
    }

    /**
     * Returns a List object with the tags of the indicated session.
     * List column is: tag.
     * @param pubSessionID The ID of the session to find tags for.
     * @return an IList object with the tags.
     */
    public IList getSessionTags(String pubSessionID) throws AssetException {
        pubSessionID = sessionIdLiteral(pubSessionID);
        IList returnValue = null;

        returnValue = querySQL("SELECT " + tagField + " AS " + tagField +
                               " FROM " + getTableName() + " WHERE " +
                               sessionField + "=" + pubSessionID + " AND " +
                               tagField + " IS NOT NULL ");

        return returnValue;
    }

    /**
     * Returns a List object with the assets of the indicated session.
     * List columns are:  assettype, assetid.
     * @param pubSessionID The ID of the session to find assets for.
     * @return an IList object with asset data as columns.
     */
    public IList getSessionAssets(String pubSessionID)
            throws AssetException {
        pubSessionID = sessionIdLiteral(pubSessionID);
        IList returnValue = null;

        returnValue = querySQL("SELECT " + assetTypeField +" AS "+assetTypeField+
                               ", " + assetIDField + " AS "+assetIDField+"  FROM " +
                               getTableName() + " WHERE " + sessionField + "=" +
                               pubSessionID + " AND " + assetTypeField +
                               " IS NOT NULL ");

        return returnValue;
    }

    /**
     * Returns an <code>IList</code> of distinct asset types listed for the specified publish session
     * in the asset publish list.
     * List column is: assettype.
     * @param pubSessionID
     * @return an IList object with asset data as columns.
     */
    public IList getAssetTypes(String pubSessionID) throws AssetException {
        pubSessionID = sessionIdLiteral(pubSessionID);
        return querySQL("SELECT DISTINCT " + assetTypeField +" AS "+assetTypeField+" FROM "+getTableName()+" WHERE "+sessionField+"="+pubSessionID+" AND "+assetTypeField+" IS NOT NULL ");
    }

    /**
     * Checks if the specified asset is currently being published.
     * @param type the asset type
     * @param id the asset id
     * @return <code>true</code> iff an entry exists in this table with the specified asset and the
     *  publish session is Running.
     */
    public boolean isBeingPublished(String type, long id) throws AssetException {
        List tbls = new ArrayList();
        tbls.add(getTableName());
        tbls.add("PubSession");
        // Counts rows for this asset ID in any publish session whose cs_status is 'R'.
        PreparedStmt stmt = new PreparedStmt("SELECT 'x' from PubSession s JOIN "
                + "AssetPublishList apl on s.id=apl.pubsession where s.cs_status='R' and apl.assetid=?", tbls);
        stmt.setElement(0, Types.BIGINT);
        StatementParam data = stmt.newParam();
        data.setLong(0, id);
        IList list = getICS().SQL(stmt, data, true);
        int numRows = list.numRows();
        // The list is discarded once its row count has been read.
        discardList(list);
        return numRows > 0;
    }

    /**
     * Does whatever needs to be done before publishing.
     * <ul>
     *  <li>Refresh the satellite server engines</li>
     * </ul>
     * @throws AssetException if any
     */
    public void prePublish(String pubSessionID) throws AssetException {
        CacheManager cm = new CacheManager(getICS());
        cm.refreshSSEngines(getICS());
    }

    /**
     * <p>Executes the post-publish page cache management tasks.
     * This method should be called after the publishing of assets belonging to the specified
     * session completes successfully.</p>
     *
    * @param pubSessionID the session ID.
    * @param startPubDate the earliest date from which sites must be regenerated.
    * @throws AssetException if any
    */
    public void postPublish(String pubSessionID, Date startPubDate)
        throws AssetException {
        final Log log = getLog();
        log.debug("Starting post-publish page cache management.");
        final ICS myICS = getICS();
        final CacheManager cmFlusherByDate = new CacheManager(myICS);

        // This first flush selects pages by their cached date, using startPubDate formatted as a
        // JDBC date.
        cmFlusherByDate.setByCachedDate(myICS, false,
                Util.formatJdbcDate(startPubDate));

        /* List<String> */
        List invalKeys = null;
        /* List<String> */
        List regenKeys = null;
        final IList assettypes = this.getAssetTypes(pubSessionID);

        if (assettypes != null) {
            myICS.RegisterList(assettypes.getName(), null);
        }

        final IList assets = this.getSessionAssets(pubSessionID);

        if (assets != null) {
            myICS.RegisterList(assets.getName(), null);
        }

        // Asset keys, type keys and asset events are built only when the session has asset rows.
        if ((assets != null) && assets.hasData()) {
            final int numAssets = assets.numRows();
            final int numTypes = assettypes == null ? 0 : assettypes.numRows();
            invalKeys = new ArrayList();
            List<AssetId> ids = new ArrayList<AssetId>();
            for (int x = 0; x < numAssets; x++) {
                try {
                    // Cache keys take the form "asset-<id>:<type>", for example
                    // "asset-123:Article".
                    final String entry = new StringBuffer("asset-").append(assets.getValue("assetid")).append(":").append(assets.getValue("assettype")).toString();
                    invalKeys.add(entry);
                    ids.add(new AssetIdImpl(assets.getValue("assettype"), Long.parseLong(assets.getValue("assetid"))) );
                } catch (NoSuchFieldException e) {
                    // will never happen
                    throw new AssetException(
                        "Impossible NoSuchFieldException getting assets to flush in AssetPublishList: " +
                        e);
                }
                // Steps the cursor forward at the end of each pass; the first pass reads the row
                // the list starts on.
                assets.moveToRow(1, 0);
            }
            _fireAssetEvent(myICS, ids);

            for (int x = 0; x < numTypes; x++) {
                try {
                    // Adds one "unknowndeps:<type>" key per distinct type, for example
                    // "unknowndeps:Article". The bare "unknowndeps" key is added after the loop.
                    String entry = new StringBuffer("unknowndeps").append(":").append(assettypes.getValue("assettype")).toString();
                    invalKeys.add(entry);
                } catch (NoSuchFieldException e) {
                    // will never happen
                    throw new AssetException("Impossible NoSuchFieldException getting assets to flush in AssetPublishList: " + e);
                }
                assettypes.moveToRow(1, 0);
            }

            invalKeys.add("unknowndeps");
        }

        // Tags are added even when the session holds no assets, so a session with only tags still
        // flushes pages.
        final Set<String> tagsToFlush = AssetUtil.getTagsToFlush(myICS, true);

        if (!tagsToFlush.isEmpty()) {
            if (null == invalKeys)
                invalKeys = new ArrayList();
            invalKeys.addAll(tagsToFlush);
        }

        final CacheManager cmFlusher = new CacheManager(myICS);
        cmFlusher.streamResults(true);
        // When there are neither assets nor tags, invalKeys stays null and so does the array
        // passed here.
        cmFlusher.setPagesByID(myICS, _toStrAr(invalKeys));

        CacheManager cmRefresher = null;
        String dnr = XcelProperties.getProperty(myICS, "xcelerate.donotregenerate");
        Collection dnrVals = new HashSet();
        // The property is a semicolon-separated list, for example "Page;unknowndeps:Article".
        if (dnr != null) {
            StringTokenizer st = new StringTokenizer(dnr, ";");
            while (st.hasMoreTokens())
                dnrVals.add(st.nextToken());
        }
        // These three values are always excluded, whatever the property says.
        dnrVals.add("CSElement");
        dnrVals.add("Template");
        dnrVals.add("SiteEntry");
        // The result is the flush keys minus the excluded ones. It is empty when invalKeys is
        // null, so no refresher is built.
        regenKeys = this._getRegenerateList(invalKeys, dnrVals);
        if (regenKeys.size() > 0) {
            cmRefresher = new CacheManager(myICS);
            cmRefresher.streamResults(true);
            cmRefresher.setPagesByID(myICS, _toStrAr(regenKeys));
        }

        /* execute the flush first and the regen, if any, afterward */
        final CacheManager[] cmFlushers =
            {cmFlusherByDate, cmFlusher};

        // The engine flush runs for both managers before the regenerate step. The satellite
        // flushes run last, after regeneration.
        for (CacheManager cm : cmFlushers) {
            if (null != cm) {
                ftStatusCode cmResult;

                log.debug("Flushing CS Engine after publish.");
                cmResult = cm.flushCSEngine(myICS, 2);
                log.debug("Finished flushing CS engine after publish.");

                if (null != cmResult) {
                    do {
                        // -16 and -30 are logged as warnings and other negative codes as errors.
                        // None is thrown, so post-publish always runs to the end. setNextError
                        // steps through every status entry.
                        if (cmResult.getErrorID() == -16 ||
                                cmResult.getErrorID() == -30) {
                            log.warn(cmResult.getReason());
                        } else if (cmResult.getErrorID() < 0) {
                            getLog().error("Error from " + cmResult.getCommand() +
                                           " of content server and satellite server. " +
                                           "Error: " + cmResult.getErrorID() + "," +
                                           cmResult.getReason() + "," +
                                           cmResult.getParams());
                        }
                    } while (cmResult.setNextError());
                }
            }
        }

        if (null != cmRefresher) {
            log.debug("Refreshing CS engine for pages that had been built for Satelite Server");
            int refresherMode = 3;
            ftStatusCode cmResult;
            cmResult = cmRefresher.refreshCSEngine(myICS, refresherMode);
            log.debug("Finished refreshing CS engine after publish.");
            if (null != cmResult) {
                do {
                    if (cmResult.getErrorID() == -16 ||
                            cmResult.getErrorID() == -30) {
                        log.warn(cmResult.getReason());
                    } else if (cmResult.getErrorID() < 0) {
                        getLog().error("Error from " + cmResult.getCommand() +
                                       " of content server and satellite server. " +
                                       "Error: " + cmResult.getErrorID() + "," +
                                       cmResult.getReason() + "," +
                                       cmResult.getParams());
                    }
                } while (cmResult.setNextError());
            }
        }

        for (CacheManager cm : cmFlushers) {
            if (null != cm) {
                final ftStatusCode cmResult;
                log.debug("Flushing Satellite Server(s) after publish.");
                cmResult = cm.flushSSEngines(myICS);
                log.debug("Finished flushing Satellite Server(s) after publish.");
                if (null != cmResult) {
                    do {
                        if (cmResult.getErrorID() == -16 ||
                                cmResult.getErrorID() == -30) {
                            log.warn(cmResult.getReason());
                        } else if (cmResult.getErrorID() < 0) {
                            getLog().error("Error from " + cmResult.getCommand() +
                                           " of content server and satellite server. " +
                                           "Error: " + cmResult.getErrorID() + "," +
                                           cmResult.getReason() + "," +
                                           cmResult.getParams());
                        }
                    } while (cmResult.setNextError());
                }
            }
        }

        log.debug("Post-publish page cache management complete.");
    }

    /**
     * Dispatch the publish event to registered listeners
     * @param ics
     * @param ids
     */
    private void _fireAssetEvent(ICS ics, final List<AssetId> ids) {
        NameBasedPersistentListenerRegistry<AbstractAssetEventListener> reg = new NameBasedPersistentListenerRegistry<AbstractAssetEventListener>("AssetListener_reg");
        SimpleDispatcher dispatcher = new SimpleDispatcher();
        dispatcher.setRegistry(reg);
        for (final AssetId id : ids) {
            try {
                // Status is read from the table named after the asset type. An asset with no row
                // there gets no event.
                PreparedStmt stmt = new PreparedStmt("Select status from "
                        + id.getType() + " where id=?", Collections
                        .singletonList(id.getType()));
                stmt.setElement(0, id.getType(), "id");

                StatementParam data = stmt.newParam();
                data.setLong(0, id.getId());
                IList result = ics.SQL(stmt, data, false);
                if (null != result && result.hasData()) {
                    result.moveTo(1);
                    String status = result.getValue("status");
                    // A "VO" status is dispatched as a DELETE; any other status is dispatched as
                    // an UPDATE.
                    final AssetEvent.OP_TYPE optype = "VO".equals(status) ? AssetEvent.OP_TYPE.DELETE : AssetEvent.OP_TYPE.UPDATE;
                    final ICS _ics = ics;
                    dispatcher.dispatchEvent(new AssetEvent() {

                        public ICS getICS() {
                            return _ics;
                        }

                        public AssetId getId() {
                            return id;
                        }

                        public AssetEvent.OP_TYPE getOp() {
                            return optype;
                        }

                        public boolean isPullMode() {
                            return true;
                        }

                        public Map<String, Object> getAttributes() {
                            return new HashMap<String, Object>();
                        }

                    });
                }
            } catch (NoSuchFieldException e) {
                publishLog.error("Error when try to dispatch the publishing event ", e);
            } catch (EventException e) {
                publishLog.error("Error when try to dispatch the publishing event ", e);
            }
        }
    }

    /**
     * Gets a <code>List</code> of the keys we must explicitly request pages be regenerated in the CS,
     * given a list of keys for which the pages must be flushed and a set of values of excluded keys.
     * @param flushList the keys on the flush list
     * @param doNotRegenerateVals the values to exclude from re-generation in the CS pre-cache due to
     *  being pre-cached on satellite servers.
     * @return see above description
     */
    private static List _getRegenerateList(
        Collection flushList,
        Collection doNotRegenerateVals) {
        final Log log = getLog();
        // A "*" anywhere in the property turns off regeneration for every key. The returned list
        // is immutable; the caller only reads its size and contents.
        if (doNotRegenerateVals.contains("*")) {
            log.debug(
                "Page re-generation completely disabled by xcelerate.donotregenerate property.");
            return Collections.EMPTY_LIST;
        }

        // Works on a copy, so the caller's flush list keeps every key.
        final ArrayList result = new ArrayList();
        if (flushList != null) {
            result.addAll(flushList);
        }

        StringBuffer debugMsg = null;
        if (log.isDebugEnabled()) {
            debugMsg = new StringBuffer("Page regeneration disabled by ");
            debugMsg.append("xcelerate.donotregenerate").append(" property for the following keys: ");
        }

        for (Iterator i = doNotRegenerateVals.iterator(); i.hasNext();) {
            final String skipDirective = (String) i.next();
            if (null != debugMsg) {
                debugMsg.append(skipDirective).append(", ");
            }
            // Directives starting with "unknowndeps" remove only the exactly equal key, such as
            // "unknowndeps:Article" or the bare "unknowndeps". They never use the suffix match
            // below.
            if (skipDirective.startsWith("unknowndeps")) {
                result.remove(skipDirective);
                continue;
            }

            for (Iterator j = result.iterator(); j.hasNext();) {
                final String id = (String) j.next();

                // This is a suffix match. The directive "Article" drops both "asset-123:Article"
                // and "unknowndeps:Article", and also any other key that merely ends in those
                // letters.
                if (id.endsWith(skipDirective)) {
                    j.remove();
                }
            }
        }

        if (null != debugMsg) {
            log.debug(debugMsg.toString());
        }

        return result;
    }

    /**
     * A null list gives a null array.
     */
    private String[] _toStrAr(List in) {
        if (null == in)
            return null;
        String[] ret = new String[in.size()];
        in.toArray(ret);
        return ret;
    }

    /**
     * Checks out all assets for a particular session.
     * @throws AssetException  If one or more of the assets cannot be
     * checked out.
     * @param pubSessionID The ID of the session for which assets are
     * checked out.
     */
    public void checkOutAssets(String pubSessionID)
            throws AssetException {
        pubSessionID = sessionIdLiteral(pubSessionID);

        // first get the asset types;
        IList x = querySQL("SELECT DISTINCT " + assetTypeField + " FROM " +
                           getTableName() + " WHERE " + sessionField + "=" +
                           pubSessionID + " AND " + assetTypeField +
                           " IS NOT NULL");

        if (x.hasData()) {
            boolean error = false;
            Hashtable errorList = new Hashtable();
            Hashtable undoList = new Hashtable();
            try {
                String assetType;

                for (int i = 0; x.moveToRow(3, i + 1); i++) {
                    assetType = x.getValue(assetTypeField);

                    if (getICS().IsTracked(assetType) ) {
                        IList y = querySQL("SELECT " + assetIDField +
                                           " FROM " + getTableName() +
                                           " WHERE " + sessionField + "=" +
                                           pubSessionID + " AND " +
                                           assetTypeField + "=" +
                                           quoteSQLString(assetType));

                        // The ID list is kept per type so that the undo pass revisits exactly the
                        // rows handled here.
                        undoList.put(assetType, y);

                        FTValList ftlist = new FTValList();
                        for (int j = 0;
                             y.moveToRow(3, j + 1); j++) {
                            String assetID = y.getValue(assetIDField);

                            ftlist.setValString("id",assetID);

                            IList z = Asset.List(getICS(), ftlist, null, assetType);
                            // Assets that Asset.List does not find are skipped without error. Only
                            // a negative checkout result counts as a failure.
                            if ( (z != null) && (z.hasData()) &&
                                (Asset.callCheckOut(getICS(), assetType, new Long(assetID), null) < 0)) {
                                errorList.put(assetID, assetType);
                                error = true;
                            }
                        }
                    }
                }

                // The undo pass covers only assets whose checkout succeeded, using the ID lists
                // saved in the first pass. All failures are then reported together with errno
                // -12073.
                if (error) { // error - we'll have to undo
                    // iterate through the asset types again
                    for (int i = 0;
                         x.moveToRow(3, i + 1); i++) {
                        assetType = x.getValue(assetTypeField);

                        if (getICS().IsTracked(assetType) ) {
                            IList y = (IList) undoList.get(assetType);
                            for (int j = 0;
                                 y.moveToRow(3, j + 1);
                                 j++) {
                                String assetID = y.getValue(assetIDField);
                                if (errorList.get(assetID) == null) {
                                    IAsset asset = Asset.callLoad(getICS(),
                                        new Long(assetID), null, assetType, false);
                                    if (asset != null) {
                                        asset.UndoCheckOut(getICS(),false);
                                    }
                                }
                            }
                        }
                    }

                    // build up error message.
                    StringBuffer sb = new StringBuffer();
                    for (Enumeration enumeration = errorList.keys();
                         enumeration.hasMoreElements(); ) {
                        String assetID = (String) enumeration.nextElement();
                        assetType = (String) errorList.get(assetID);
                        sb.append(assetType);
                        sb.append(":");
                        sb.append(assetID);
                        sb.append("<br/>");
                    }
                    getICS().SetErrno(XcelErrorCode.PUBLISH_CHECKOUT_FAILED);
                    throw new AssetException("Couldn't checkout the following assets:<br/>"+sb.toString());
                }
            }
            catch (NoSuchFieldException e) {
                getICS().SetErrno(XcelErrorCode.MISSING_FIELD);
                throw new AssetException(e.getMessage());
            }
        }
    }

    /**
     * Tries to check in all assets for a given publishing session.  Should be
     * coupled with the same named command on the asset.
     * @param pubSessionID The session ID for the session for which all assets
     * need to be checked in.
     * @throws AssetException  In case the operation fails.
     * @see com.zalralix.xcelerate.interfaces.IPubWF
     */
    public void checkInAssets(String pubSessionID)
            throws AssetException {
        pubSessionID = sessionIdLiteral(pubSessionID);

        // first get the asset types;
        IList x = querySQL("SELECT DISTINCT " + assetTypeField + " FROM " +
                           getTableName() + " WHERE " + sessionField + "=" +
                           pubSessionID + " AND " + assetTypeField +
                           " IS NOT NULL ");
        if (x.hasData()) {
            try {
                int myError = 0;
                String assetType;

                for (int i = 0; x.moveToRow(3, i + 1); i++) {
                    assetType = x.getValue(assetTypeField);

                    if (getICS().IsTracked(assetType)) {

                        IList y = querySQL("SELECT " + assetIDField +
                                           " FROM " + getTableName() +
                                           " WHERE " + sessionField + "=" +
                                           pubSessionID + " AND " +
                                           assetTypeField + "=" +
                                           quoteSQLString(assetType));

                        for (int j = 0;
                             y.moveToRow(3, j + 1); j++) {
                            String assetID = y.getValue(assetIDField);
                            IAsset asset = Asset.callLoad(getICS(),
                                new Long(assetID), null, assetType, false);
                            // Unlike checkOutAssets, an asset that cannot be loaded is an error
                            // here.
                            if (asset != null) {
                                myError = asset.CheckIn(getICS(),
                                    "Mirrored", false);
                                // -10012 is tolerated. Any other negative result stops the loop,
                                // and assets checked in before it stay checked in.
                                if (myError < 0 && myError != -10012) {
                                    throw new AssetException(
                                        "Error checking in asset: " +
                                        getICS().GetVar("errdetail1"));
                                }
                            } else
                                throw new AssetException(
                                    "Couldn't find asset to check it in - id = " +
                                    assetID);
                        }
                    }
                }
            }
            catch (NoSuchFieldException e) {
                getICS().SetErrno(XcelErrorCode.MISSING_FIELD);
                throw new AssetException(e.getMessage());
            }
        }
    }

    /**
     * Undoes the checkout done by the pub WF procedure.
     * @param pubSessionID The session ID for the session for which all assets
     * need to be undocheckout.
     * @throws AssetException  In case the operation fails.
     * @see com.zalralix.xcelerate.interfaces.IPubWF
     */
    public void undoCheckout(String pubSessionID)
            throws AssetException {
        pubSessionID = sessionIdLiteral(pubSessionID);

        // first get the asset types;
        IList x = querySQL("SELECT DISTINCT " + assetTypeField + " FROM " +
                           getTableName() + " WHERE " + sessionField + "=" +
                           pubSessionID + " AND " + assetTypeField +
                           " IS NOT NULL ");

        if (x.hasData()) {
            try {
                int myError = 0;
                String assetType;
                int errcode;
                for (int i = 0; x.moveToRow(3, i + 1); i++) {
                    assetType = x.getValue(assetTypeField);

                    if (getICS().IsTracked(assetType) ) {

                        // assets whose undo checkout returned -10012 are deleted below
                        Hashtable ht = new Hashtable();
                        IList y = querySQL("SELECT " + assetIDField +
                                           " FROM " + getTableName() +
                                           " WHERE " + sessionField + "=" +
                                           pubSessionID + " AND " +
                                           assetTypeField + "=" +
                                           quoteSQLString(assetType));

                        for (int j = 0;
                             y.moveToRow(3, j + 1); j++) {
                            String assetID = y.getValue(assetIDField);
                            IAsset asset = Asset.callLoad(getICS(),
                                new Long(assetID), null, assetType, false);
                            if (asset != null) {
                                myError = asset.UndoCheckOut(getICS(), false);
                                if (myError < 0) {
                                    // Any other negative code stops the remaining types and is
                                    // left in errno.
                                    if (myError != -10012 ) {
                                        getICS().SetErrno(myError);
                                        throw new AssetException(
                                            "Error checking in asset: " +
                                            getICS().GetVar("errdetail1"));
                                    }
                                    ht.put(assetID,assetID);
                                }
                            }
                        }
                        // The IDs collected for this type are deleted in one call once all of its
                        // rows are done.
                        if (ht.size() > 0) {
                            if ( (errcode = Asset.callDeleteAssets(getICS(), assetType, ht)) < 0) {
                                getICS().SetErrno(errcode);
                                throw new AssetException(
                                    "Error cleaning up after bad undocheckout: " +
                                    getICS().GetVar("errdetail1"));
                            }
                        }
                    }
                }
            }
            catch (NoSuchFieldException e) {
                getICS().SetErrno(XcelErrorCode.MISSING_FIELD);
                throw new AssetException(e.getMessage());
            }
        }
    }

    /** Notifies all assets for a given publishing session that they've been published.  Should be
     * coupled with the same named command on the asset.
     * @param pubSessionID The session ID for the session for which all assets
     * need to be notified.
     * @throws AssetException  In case the operation fails.
     * @see com.zalralix.xcelerate.interfaces.IPubWF
     */
    public void notifyPublishChange(String pubSessionID)
            throws AssetException {
        pubSessionID = sessionIdLiteral(pubSessionID);
        // first get the asset types;
        IList x = querySQL("SELECT " + assetTypeField + "," +
                           assetIDField + " FROM " +
                           getTableName() + " WHERE " + sessionField + "=" +
                           pubSessionID + " AND " + assetTypeField +
                           " IS NOT NULL" + " ORDER BY " + assetTypeField + " ASC");

        if (x.hasData()) {

            try {
                String currentAssetType = null; // will not actually be null when needed.
                Hashtable ht = new Hashtable();
                for (int i = 0; x.moveToRow(3, i + 1); i++) {
                    String assettype = x.getValue(assetTypeField);
                    String assetid = x.getValue(assetIDField);
                    // The ORDER BY keeps each type's rows together, so a type is processed
                    // whenever the type changes. Rows of types A, A, B give one call for A inside
                    // the loop and one for B after it.
                    if ( (currentAssetType != null) &&
                        (!currentAssetType.equals(assettype))) {
                        // we've crossed over to another type
                        processAssets(currentAssetType, ht);
                        ht.clear();
                    }
                    currentAssetType = assettype;
                    // Keyed by ID, so an asset listed twice for the same type is processed once.
                    ht.put(assetid, assetid);
                }

                // The last type is processed here, since no type change follows it.
                if (ht.size() > 0)
                    processAssets(currentAssetType ,ht);

            } catch (NoSuchFieldException e){
                getICS().SetErrno(XcelErrorCode.MISSING_FIELD);
                throw new AssetException(e.getMessage());
            }
        }
    }

    /**
     * Hands one type's IDs to processChunk, at most CHUNK_SIZE at a time.
     */
    protected void processAssets(String assetType, Hashtable assets)
            throws AssetException {

        // The array is reused across chunks. processChunk is given the count because slots beyond
        // it may still hold IDs from the previous chunk.
        Long[] chunkArray = new Long[CHUNK_SIZE];
        Enumeration enumeration = assets.elements();
        int j = 0;

        while (enumeration.hasMoreElements()) {
            String assetid = (String) enumeration.nextElement();
            // A full chunk is sent only when one more ID arrives, and the remainder goes out after
            // the loop. For example, 450 IDs give calls of 200, 200 and 50, while exactly 200 IDs
            // give a single call after the loop.
            if (j == CHUNK_SIZE) {
                processChunk(assetType, chunkArray, j);
                j = 0;
            }
            chunkArray[j++] = new Long(assetid);
        }

        if (j > 0)
            processChunk(assetType, chunkArray, j);
    }

    /**
     * Reads the status of the first count entries of assetList and reports each asset to the
     * approval system.
     */
    protected void processChunk(String assetType, Long[] assetList, int count)
            throws AssetException {
        IList x = Asset.ReadStatus(getICS(), assetType, assetList, count);

        if (x.hasData()) {
            String assetID, status;
            boolean isVoided;
            boolean isTracked = getICS().IsTracked(assetType);
            IApprovedAssets approvalsystem = ApprovedAssetsFactory.make(getICS());
            try {
                for (int i = 0; x.moveToRow(3, i + 1); i++) {

                    assetID = x.getValue("id");
                    status = x.getValue("status");
                    isVoided = status.equals("VO");

                    // Tracked types are reported as saved and untracked types as committed. A "VO"
                    // status marks the asset as voided in either case.
                    if (isTracked) {
                        approvalsystem.noteAssetSaved(assetType, new Long(assetID), null,
                                x.getValue("updateddate"), isVoided);
                    } else {
                        approvalsystem.noteAssetCommitted(assetType, new Long(assetID), null,
                                x.getValue("updateddate"), isVoided);
                    }
                }
            }
            catch (NoSuchFieldException e) {
                getLog().error(e.getMessage(), e);
                getICS().SetErrno(XcelErrorCode.MISSING_FIELD);
                throw new AssetException(e.getMessage(), false);
            }
        }
    }

    /**
     * Turns the session ID into the decimal text of a long before it is spliced into SQL, so only
     * digits and an optional minus sign reach the statement. For example, " 0042 " becomes "42".
     * Null, non-numeric or out-of-range input always ends in an AssetException.
     */
    private static String sessionIdLiteral(String pubSessionID) throws AssetException {
        if (pubSessionID != null) {
            try {
                return Long.toString(Long.parseLong(pubSessionID.trim()));
            } catch (NumberFormatException e) {
                // reported below
            }
        }
        throw new AssetException("Invalid publish session id: " + pubSessionID);
    }

    /**
     * Static so that the static _getRegenerateList can use it. It returns the general xcelerate
     * log, not the publish log.
     */
    protected final static org.apache.commons.logging.Log getLog() {
        return xcel_base;
    }
}
