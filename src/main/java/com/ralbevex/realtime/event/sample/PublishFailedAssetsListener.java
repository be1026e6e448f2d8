/*
 * Logs one info line per asset when a NOTEPUBLISH task reports FAILED, giving the session id,
 * asset type and id, target name and id, user and route slip. Every other task or status is
 * ignored.
 */
package com.ralbevex.realtime.event.sample;

import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.realtime.event.PublishingEvent;
import com.ralbevex.realtime.event.PublishingEventListener;
import com.ralbevex.realtime.event.PublishingStatusEnum;
import com.ralbevex.realtime.util.RealTimeConstants;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PublishFailedAssetsListener implements PublishingEventListener {
    private static final Log log = LogFactory
            .getLog("com.ralbevex.logging.cs.xcelerate.publish");
    @Override
    public void onEvent(PublishingEvent event)
    {
        RealTimeConstants.PublishingTasks task=event.getTaskName();
        PublishingStatusEnum status=event.getStatus();
        // Comparing from the constants keeps a null task or status from throwing.
        if (RealTimeConstants.PublishingTasks.NOTEPUBLISH.equals(task) && PublishingStatusEnum.FAILED.equals(status))
        {
            // The asset list must be non-null here; an empty list logs nothing.
            for (AssetId id: event.getAssetIds())
            {
                // Fields never set on the event print as null in the line.
                log.info("Publishing (session id:" + event.getPubSessionId() + ") failed for type:"+
                        id.getType() + " and id:" + id.getId() + " to target:" + event.getTargetname() +
                        "(id:" +event.getTargetId() +")" +
                        " by user:" + event.getUsername()+
                        " route slip:" + event.getRouteSlip());

            }
        }
    }
}
