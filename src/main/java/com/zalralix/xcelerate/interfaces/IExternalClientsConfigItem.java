/*
 * Describes one external-client configuration row with an id, a client id, a subtype, a property,
 * an action and a value, moved through scatter and gather with an ICS and a prefix.
 */
package com.zalralix.xcelerate.interfaces;

import COM.FutureTense.Interfaces.ICS;

public interface IExternalClientsConfigItem 
{
    public static final String ID = "id";
    public static final String CLIENTID = "clientid";
    public static final String SUBTYPE = "subtype";
    public static final String PROPERTY = "property";
    public static final String ACTION = "action";
    public static final String VALUE = "value";

    /**
     * Only a getter is declared for the id here, and no setter.
     */
    public String getId();

    public void scatter(ICS ics, String prefix);
    public void gather(ICS ics, String prefix);

    public String getClientId();
    public void setClientId(String clientId);

    public String getSubType();
    public void setSubType(String subType);

    public String getProperty();
    public void setProperty(String property);

    public String getAction();
    public void setAction(String action);

    public String getValue();
    public void setValue(String value);
}
