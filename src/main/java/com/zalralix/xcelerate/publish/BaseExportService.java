package com.zalralix.xcelerate.publish;

import COM.FutureTense.Export.DiskExportService;
import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.xcelerate.interfaces.IPubSession;

/**
 * Adds publishing hooks on top of the disk export service; each concrete service must implement
 * every abstract method.
 */
public abstract class BaseExportService extends DiskExportService
{
    public BaseExportService(ICS ics)
    {
        super(ics);
    }
    
    /**
     * Receives the site ID, the publishing session and the credentials the service works with.
     */
    public abstract void init(ICS ics, 
            Long SiteId,
            IPubSession pubSession,
            String userName,
            String password);

    /**
     * A reference can be added either from a referrer string or from an argument list.
     */
    public abstract void addReference(ICS ics, String referrer);

    public abstract void addReference(ICS ics, FTValList ftvl);
    
    public abstract void export(ICS ics);    


    public abstract String getPageURL(ICS ics, FTValList args);

    public abstract String getBlobURL(ICS ics, FTValList args);
    
    /**
     * Satellite blob.
     * @param ics The publishing ICS object.
     * @param args The arguments to the satellite servlet call.
     * @return The URL location of the data to be published is returned.
     */
    public abstract String satelliteBlob(ICS ics, FTValList args);
    
}
