package com.zalralix.xcelerate.commands;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.xcelerate.interfaces.ISatellites;

/**
 * Class used to interface between the ICS elements which perform operations
 * on Satellites objects.
 */
public class SatellitesDispatcher extends BaseDispatcher 
{
    protected final static String SATELLITE = "SATELLITE";
    
    public SatellitesDispatcher()
    {
    	super();
    }

    /**
     * Standard Constructor, instantiates the dispatcher with
     * the given ics context and arguments to an ics element.
     * @param ics current ICS context
     * @param argList passed arguments from the ics web page
     */
    public SatellitesDispatcher(ICS ics,FTValList argList)
    {
		super(ics,argList);
    }

    /**
     * Transfers all of the satellites to ics variables individually.
     * @param ics   current ICS context
     * @param argList arguments passed from the web page
     * @return null
     */
    public static String Scatter(ICS ics, FTValList argList) {
        // Each command acts on the ISatellites from getInstanceObject. A wrong type fails the cast
        // inside the try, and errno is cleared only after the call returns normally.
        SatellitesDispatcher dispatcher = new SatellitesDispatcher(ics, argList);
        try {
            ISatellites satellites = (ISatellites) dispatcher.getInstanceObject();
            // PREFIX is given as a literal string, while Add and Delete use the SATELLITE
            // constant.
            satellites.scatter(ics,dispatcher.getRequiredString("PREFIX"));
            ics.ClearErrno();
        } 
        catch (Exception e) {
            dispatcher.processException(e, "Scatter");
        }
        return null;
    }

    /**
     * Gathers all satellites from the ics variable store using the provided prefix.
     * @param ics   current ICS context
     * @param argList arguments passed from the web page
     * @return null
     */
    public static String Gather(ICS ics, FTValList argList) {
        SatellitesDispatcher dispatcher = new SatellitesDispatcher(ics, argList);
        try {
            ISatellites satellites = (ISatellites) dispatcher.getInstanceObject();
            satellites.gather(ics,dispatcher.getRequiredString("PREFIX"));
            ics.ClearErrno();
        } 
        catch (Exception e) {
            dispatcher.processException(e, "Gather");
        }
        return null;
    }

    /**
     * Publishes the satellite names as a string array. Nothing comes back through the return
     * value, which is always null.
     */
    public static String GetAll(ICS ics, FTValList argList) {
        SatellitesDispatcher dispatcher = new SatellitesDispatcher(ics, argList);
        try {
            ISatellites satellites = (ISatellites) dispatcher.getInstanceObject();
            dispatcher.setStringArray(satellites.getSatellites());
            ics.ClearErrno();
        } 
        catch (Exception e) {
            dispatcher.processException(e, "GetAll");
        }
        return null;
    }

    public static String Add(ICS ics, FTValList argList) {
        SatellitesDispatcher dispatcher = new SatellitesDispatcher(ics, argList);
        try {
            ISatellites satellites = (ISatellites) dispatcher.getInstanceObject();
            // SATELLITE is read before addSatellite runs. What happens on a duplicate is left to
            // addSatellite.
            satellites.addSatellite(dispatcher.getRequiredString(SATELLITE));
            ics.ClearErrno();
        } 
        catch (Exception e) {
            dispatcher.processException(e, "Add");
        }
        return null;
    }

    public static String Delete(ICS ics, FTValList argList) {
        SatellitesDispatcher dispatcher = new SatellitesDispatcher(ics, argList);
        try {
            ISatellites satellites = (ISatellites) dispatcher.getInstanceObject();
            // Removes by the same SATELLITE argument that Add takes.
            satellites.deleteSatellite(dispatcher.getRequiredString(SATELLITE));
            ics.ClearErrno();
        } 
        catch (Exception e) {
            dispatcher.processException(e, "Delete");
        }
        return null;
    }

    public static String Clear(ICS ics, FTValList argList) {
        SatellitesDispatcher dispatcher = new SatellitesDispatcher(ics, argList);
        try {
            ISatellites satellites = (ISatellites) dispatcher.getInstanceObject();
            // Empties the satellites on the object held for the page, and this method saves
            // nothing.
            satellites.clearSatellites();
            ics.ClearErrno();
        } 
        catch (Exception e) {
            dispatcher.processException(e, "Clear");
        }
        return null;
    }
}
