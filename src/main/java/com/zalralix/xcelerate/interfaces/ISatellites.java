package com.zalralix.xcelerate.interfaces;

import COM.FutureTense.Interfaces.ICS;

public interface ISatellites
{
    // copies the data to over the specified ics variables
    public void scatter(ICS ics, String keyprefix);

    // sets the object based on the ics variables
    public void gather(ICS ics, String keyprefix);

    /**
     * Satellites are plain String names, changed one at a time or cleared all at once.
     */
    public String[] getSatellites();

    public void addSatellite(String satellite);

    public void deleteSatellite(String satellite);

    public void clearSatellites();
}
