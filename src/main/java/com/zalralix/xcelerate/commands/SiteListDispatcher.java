/*
 * Exposes site-list operations as static tag handlers that all follow one pattern. Each handler
 * builds a SiteListDispatcher over the request's ICS and argument list, gets the ISiteList
 * instance through getInstanceObject, and calls a single ISiteList method. It clears the ICS error
 * number only if that call returned normally. Any exception, including a failed cast or a missing
 * required argument, goes to processException along with the handler's name. Every handler returns
 * null, so results travel through setLongArray or setboolean instead of the return value.
 */
package com.zalralix.xcelerate.commands;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.xcelerate.interfaces.ISiteList;

public class SiteListDispatcher
    extends BaseDispatcher
{

    /**
     * Argument key that Add, Delete and HasSite read as a long to name the site being changed or
     * tested.
     */
    protected static final String PUBID = "PUBID";

    public SiteListDispatcher()
    {
    }

    public SiteListDispatcher(ICS ics, FTValList args)
    {
	// Passes the ICS and argument list to BaseDispatcher, whose getInstanceObject and getRequired
	// calls the handlers rely on.
	super(ics, args);
    }

    public static String Scatter(ICS ics, FTValList args)
    {
	SiteListDispatcher disp = new SiteListDispatcher(ics, args);
	try {
	    ISiteList sl = (ISiteList)disp.getInstanceObject();
	    sl.scatter(ics, disp.getRequiredString("PREFIX"));
	    // ClearErrno comes after the ISiteList call, so it is skipped when that call throws, and
	    // the error state is left to processException.
	    ics.ClearErrno();	    
	} catch (Exception ex) {
	    disp.processException(ex, "Scatter");
	}
	return null;
    }
    public static String Gather(ICS ics, FTValList args)
    {
	SiteListDispatcher disp = new SiteListDispatcher(ics, args);
	try {
	    ISiteList sl = (ISiteList)disp.getInstanceObject();
	    sl.gather(ics, disp.getRequiredString("PREFIX"));
	    ics.ClearErrno();	    
	} catch (Exception ex) {
	    disp.processException(ex, "Gather");
	}
	return null;
    }

    public static String GetAll(ICS ics, FTValList args)
    {
	SiteListDispatcher disp = new SiteListDispatcher(ics, args);
	try {
	    ISiteList sl = (ISiteList)disp.getInstanceObject();
	    // The result of getAllSites is handed to setLongArray rather than returned, because the
	    // tag result is always null.
	    disp.setLongArray(sl.getAllSites());
	    ics.ClearErrno();	    
	} catch (Exception ex) {
	    disp.processException(ex, "GetAll");
	}
	return null;
    }

    public static String Add(ICS ics, FTValList args)
    {
	SiteListDispatcher disp = new SiteListDispatcher(ics, args);
	try {
	    ISiteList sl = (ISiteList)disp.getInstanceObject();
	    sl.addSite(disp.getRequiredLong(PUBID));
	    ics.ClearErrno();	    
	} catch (Exception ex) {
	    disp.processException(ex, "Add");
	}
	return null;
    }

    public static String Delete(ICS ics, FTValList args)
    {
	SiteListDispatcher disp = new SiteListDispatcher(ics, args);
	try {
	    ISiteList sl = (ISiteList)disp.getInstanceObject();
	    sl.deleteSite(disp.getRequiredLong(PUBID));
	    ics.ClearErrno();	    
	} catch (Exception ex) {
	    disp.processException(ex, "Delete");
	}
	return null;
    }

    public static String Clear(ICS ics, FTValList args)
    {
	SiteListDispatcher disp = new SiteListDispatcher(ics, args);
	try {
	    ISiteList sl = (ISiteList)disp.getInstanceObject();
	    sl.clearSites();
	    ics.ClearErrno();	    
	} catch (Exception ex) {
	    disp.processException(ex, "Clear");
	}
	return null;
    }
    public static String HasSite(ICS ics, FTValList args)
    {
	SiteListDispatcher disp = new SiteListDispatcher(ics, args);
	try {
	    ISiteList sl = (ISiteList)disp.getInstanceObject();
	    // PUBID is read before hasSite runs, so a missing PUBID throws inside the try and reaches
	    // processException like any other failure.
	    disp.setboolean(sl.hasSite(disp.getRequiredLong(PUBID)));
	    ics.ClearErrno();	    
	} catch (Exception ex) {
	    disp.processException(ex, "HasSite");
	}
	return null;
    }
    public static String SetAll(ICS ics, FTValList args)
    {
	SiteListDispatcher disp = new SiteListDispatcher(ics, args);
	try {
	    ISiteList sl = (ISiteList)disp.getInstanceObject();
	    sl.setAll();
	    ics.ClearErrno();	    
	} catch (Exception ex) {
	    disp.processException(ex, "SetAll");
	}
	return null;
    }

    public static String IsAll(ICS ics, FTValList args)
    {
	SiteListDispatcher disp = new SiteListDispatcher(ics, args);
	try {
	    ISiteList sl = (ISiteList)disp.getInstanceObject();
	    disp.setboolean(sl.isAll());
	    ics.ClearErrno();	    
	} catch (Exception ex) {
	    disp.processException(ex, "IsAll");
	}
	return null;
    }
}
