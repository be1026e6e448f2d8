/*
 * Runs one gathering pass: execute first gives the configured grouping strategy this worker's
 * context, then hands it the target and the asset id string. It records the resulting groups'
 * asset ids in a set that getPublishingAssetIds exposes. Progress, status and last action are
 * reported through the messenger, which is started before the strategy runs and stopped after it
 * on every path. A grouping strategy must be set before execute.
 */
package com.ralbevex.realtime;

import COM.FutureTense.Interfaces.Utilities;

import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.cs.core.realtime.DataException;
import com.ralbevex.cs.core.realtime.DataGatherer;
import com.ralbevex.cs.core.realtime.GroupingStrategy;
import com.ralbevex.cs.core.realtime.ResourceGroupCollection;
import com.ralbevex.realtime.util.RTWorkerBase;
import com.ralbevex.realtime.util.Util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A coordinator class that drives the task for determining dependencies and
 * groups through its grouping strategy
 * 
 * 
 */
public class DataGathererImpl extends RTWorkerBase implements DataGatherer {

    GroupingStrategy groupingStrategy;

    private static final Log log = LogFactory.getLog("com.ralbevex.logging.cs.xcelerate.publish");

    /**
     * Kept across calls and returned directly, so each successful execute adds to the same set the
     * caller may already hold.
     */
    private Set<AssetId> publishingAssetIds = new HashSet<AssetId>();

    public void setGroupingStrategy(GroupingStrategy st) {
        this.groupingStrategy = st;
    }

    public GroupingStrategy getGroupingStrategy() {
        return this.groupingStrategy;
    }

    public ResourceGroupCollection execute(Object targetid, String assetIds) throws DataException {
        ResourceGroupCollection retval = null;
        groupingStrategy.setContext(getContext());
        try {

            getMessenger().start();
            getMessenger().setLastAction(
                    "Started Gatherer " + getClass().getCanonicalName() + " with grouping strategy "
                            + groupingStrategy.getClass().getCanonicalName());
            // Progress jumps to 33 before the strategy runs and to 100 once it returns; there is
            // no finer reporting in between.
            getMessenger().setProgress(33);

            // The third argument passes the result of Utilities.goodString on the id string
            // alongside the string itself.
            retval = groupingStrategy.execute(targetid, assetIds, Utilities.goodString(assetIds));
            publishingAssetIds.addAll(Util.transformToSet(retval));
            getMessenger().setProgress(100);
            // 'D' is set together with the "Done" action on success; the catch block sets 'F'
            // instead.
            getMessenger().setStatus('D');
            getMessenger().setLastAction("Done");

        } catch (Throwable e) {
            log.error("Exception occurred while gathering ", e);
            StringWriter pw = new StringWriter();
            e.printStackTrace(new PrintWriter(pw));
            getMessenger().setLastAction("EXCEPTION: " + e.getMessage() + "\n" + pw.getBuffer().toString());
            getMessenger().setStatus('F');
            throw new DataException(new Exception(e));
        } finally {
            // Runs on success and failure alike, so the messenger is stopped even when the
            // strategy throws.
            getMessenger().stop();
        }
        return retval;
    }

    public Set<AssetId> getPublishingAssetIds() {
        return publishingAssetIds;
    }

}
