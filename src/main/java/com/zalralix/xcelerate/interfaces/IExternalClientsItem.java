/*
 * Describes one external-client entry with an item id, a client application, an asset type and a
 * publication id, moved through scatter and gather with an ICS and a prefix.
 */
package com.zalralix.xcelerate.interfaces;

import COM.FutureTense.Interfaces.ICS;

public interface IExternalClientsItem 
{
    public static final String ID = "id";
    public static final String CLIENTAPP = "clientapp";
    public static final String ASSETTYPE = "assettype";
    public static final String PUBID = "pubid";

    public String getId();
    public void setId(String id);

    public void scatter(ICS ics, String prefix);
    public void gather(ICS ics, String prefix);

    public String getClientApp();
    public void setClientApp(String clientApp);

    public String getAssetType();
    public void setAssetType(String assettype);

    public String getPubId();
    public void setPubId(String pubId);
}
