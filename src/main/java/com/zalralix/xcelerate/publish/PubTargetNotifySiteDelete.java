package com.zalralix.xcelerate.publish;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.EventManagerFactory;
import com.zalralix.xcelerate.interfaces.IEventManager;
import com.zalralix.xcelerate.interfaces.INotifiable;
import com.zalralix.xcelerate.interfaces.IPubTarget;
import com.zalralix.xcelerate.interfaces.IPubTargetManager;
import com.zalralix.xcelerate.interfaces.IRollbackObject;
import com.zalralix.xcelerate.interfaces.PubTargetManagerFactory;

import java.util.Map;

/**
 * 
 * Class implementation of {@link INotifiable} for PubTargets
 */
public class PubTargetNotifySiteDelete
        implements
        INotifiable
{
    private ICS ics = null;

    public PubTargetNotifySiteDelete(ICS cs)
    {
        this.ics = cs;
    }

    /**
     * Register the object with the event service
     * 
     * @throws AssetException
     */
    public void register() throws AssetException
    {
        IEventManager we = EventManagerFactory.make(ics);
        we.registerHandler("deletesite", this.getClass().getName());
    }

    /**
     * Deregister the object from the event service
     * 
     * @throws AssetException
     */
    public void deregister() throws AssetException
    {
        IEventManager we = EventManagerFactory.make(ics);
        we.removeHandler("deletesite", this.getClass().getName());
    }

    public IRollbackObject notify(String eventName, Map arguments)
            throws AssetException
    {
        IPubTargetManager pubtgtmgr = PubTargetManagerFactory.make(ics);

        // argument "pubid" -- site id
        if (eventName.equals("deletesite"))
        {
            // several pub targets may belong to the deleted site,
            // so loop over them and remove the site from each
            String siteid = (String) arguments.get("pubid");
            if (siteid != null && siteid.length() > 0)
            {

                IPubTarget[] pbtgts = null;
                pbtgts = pubtgtmgr.findMatching(siteid, null);
                if (pbtgts != null && pbtgts.length > 0)
                {
                    for (int i = 0; i < pbtgts.length; i++)
                    {
                        pbtgts[i].getSites().deleteSite(new Long(siteid));
                        pubtgtmgr.save(pbtgts[i]);
                    }
                }
            }
        }
        return null; // no roll back to deferwrites
    }

}
