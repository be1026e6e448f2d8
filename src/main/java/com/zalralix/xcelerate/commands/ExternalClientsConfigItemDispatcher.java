package com.zalralix.xcelerate.commands;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.xcelerate.interfaces.IExternalClientsConfigItem;

/**
 * CSElement commands on one config item. Each command gets the item with getInstanceObject and
 * makes one get or set call. Errno is cleared only when that call returns; an exception goes to
 * processException with the command name.
 */
public class ExternalClientsConfigItemDispatcher extends BaseDispatcher
{
    /**
     * Argument names: PREFIX is read by Scatter and Gather, and VALUE by the setters. OBJECT names
     * the item.
     */
    protected static final String ID = "ID";
    protected static final String OBJECT = "OBJECT";
    protected static final String PREFIX = "PREFIX";
    protected static final String VALUE = "VALUE";
    protected static final String SUBTYPE = "SUBTYPE";

    public ExternalClientsConfigItemDispatcher()
    {
        super();
    }

    /**
     * Every static command builds its own dispatcher with this constructor, so each call works
     * over its own ics and argument list.
     */
    public ExternalClientsConfigItemDispatcher(ICS ics, FTValList args)
    {
        super(ics, args);
    }

    /**
     * Save the item's properties in the init SiteEntries.
     * 
     * @param ics
     *            the CAS interface
     * @param argList
     *            The list of arguments defined for the CSEElement. Argument values: <table
     *            border="1">
     *            <thead>
     *            <tr>
     *            <td><b>arg</b></td>
     *            <td>PREFIX</td>
     *            </tr>
     *            </thead><tbody>
     *            <tr>
     *            <td><b>desc</b></td>
     *            <td>The prefix to use when storing item properties to SiteEntries. A : delimiter
     *            is assumed</td>
     *            </tr>
     *            <tr>
     *            <td><b>required</b></td>
     *            <td>yes</td>
     *            </tr>
     *            <tr>
     *            <td><b>type</b></td>
     *            <td>String</td>
     *            </tr>
     *            </tbody>
     *            </table> *
     * @return The string value to be filled into the calling CSEElement
     */
    public static String Scatter(ICS ics, FTValList argList)
    {
        ExternalClientsConfigItemDispatcher dispatcher = new ExternalClientsConfigItemDispatcher(ics, argList);

        try
        {
            IExternalClientsConfigItem we = (IExternalClientsConfigItem) dispatcher.getInstanceObject();

            // The prefix goes to the item unchanged. Per the argument notes the colon delimiter is
            // assumed, so no colon is added here, unlike ExportKeyDispatcher.Scatter.
            we.scatter(ics, dispatcher.getRequiredString(PREFIX));

            // This runs only after scatter returns, so a failing scatter never clears errno and
            // the error is left to processException.
            ics.ClearErrno();
        }
        catch(Exception e)
        {
            dispatcher.processException(e, "Scatter");
        }

        return null;
    }

    /**
     * Read the item's properties in the init SiteEntries.
     * 
     * @param ics
     *            the CAS interface
     * @param argList
     *            The list of arguments defined for the CSEElement. <table border="1">
     *            <thead>
     *            <tr>
     *            <td><b>arg</b></td>
     *            <td>PREFIX</td>
     *            </tr>
     *            </thead><tbody>
     *            <tr>
     *            <td><b>desc</b></td>
     *            <td>The prefix to use when reading item properties from SiteEntries. A : delimiter
     *            is assumed</td>
     *            </tr>
     *            <tr>
     *            <td><b>required</b></td>
     *            <td>yes</td>
     *            </tr>
     *            <tr>
     *            <td><b>type</b></td>
     *            <td>String</td>
     *            </tr>
     *            </tbody>
     *            </table> *
     * @return The string value to be filled into the calling CSEElement
     */
    public static String Gather(ICS ics, FTValList argList)
    {
        ExternalClientsConfigItemDispatcher dispatcher = new ExternalClientsConfigItemDispatcher(ics, argList);

        try
        {
            IExternalClientsConfigItem we = (IExternalClientsConfigItem) dispatcher.getInstanceObject();

            // Pass the PREFIX that was given to Scatter to read those properties back.
            we.gather(ics, dispatcher.getRequiredString(PREFIX));

            // As with every command here, errno is cleared only when gather returns without
            // throwing.
            ics.ClearErrno();
        }
        catch(Exception e)
        {
            dispatcher.processException(e, "Gather");
        }

        return null;
    }

    /**
     * Find the Id for the item.
     * 
     * @param ics
     *            the CAS interface
     * @param argList
     *            The list of arguments defined for the CSEElement. <table border="1">
     *            <thead>
     *            <tr>
     *            <td><b>arg</b></td>
     *            <td>OBJECT</td>
     *            </tr>
     *            </thead> <tbody>
     *            <tr>
     *            <td><b>desc</b></td>
     *            <td>name of the object to be used for the ExternalClientsConfigManager</td>
     *            </tr>
     *            <tr>
     *            <td><b>required</b></td>
     *            <td>yes</td>
     *            </tr>
     *            <tr>
     *            <td><b>type</b></td>
     *            <td>String</td>
     *            </tr>
     *            </tbody>
     *            </table> *
     * @return The string value to be filled into the calling CSEElement
     */
    public static String GetID(ICS ics, FTValList argList)
    {
        ExternalClientsConfigItemDispatcher dispatcher = new ExternalClientsConfigItemDispatcher(ics, argList);

        try
        {
            IExternalClientsConfigItem we = (IExternalClientsConfigItem) dispatcher.getInstanceObject();

            // The id is written with the one-argument setVar, as with every getter here. No VALUE
            // argument is read.
            dispatcher.setVar(we.getId());

            ics.ClearErrno();
        }
        catch(Exception e)
        {
            dispatcher.processException(e, "GetID");
        }

        return null;
    }

    /**
     * Find the Client ID for the item.
     * 
     * @param ics
     *            the CAS interface
     * @param argList
     *            The list of arguments defined for the CSEElement. <table border="1">
     *            <thead>
     *            <tr>
     *            <td><b>arg</b></td>
     *            <td>OBJECT</td>
     *            </tr>
     *            </thead> <tbody>
     *            <tr>
     *            <td><b>desc</b></td>
     *            <td>name of the object to be used for the ExternalClientsConfigManager</td>
     *            </tr>
     *            <tr>
     *            <td><b>required</b></td>
     *            <td>yes</td>
     *            </tr>
     *            <tr>
     *            <td><b>type</b></td>
     *            <td>String</td>
     *            </tr>
     *            </tbody>
     *            </table> *
     * @return The string value to be filled into the calling CSEElement
     */
    public static String GetClientId(ICS ics, FTValList argList)
    {
        ExternalClientsConfigItemDispatcher dispatcher = new ExternalClientsConfigItemDispatcher(ics, argList);

        try
        {
            IExternalClientsConfigItem we = (IExternalClientsConfigItem) dispatcher.getInstanceObject();

            // Read-only: the item is not changed. The client id is written through setVar.
            dispatcher.setVar(we.getClientId());

            ics.ClearErrno();
        }
        catch(Exception e)
        {
            dispatcher.processException(e, "GetClientId");
        }

        return null;
    }

    /**
     * Find the subtype for the item.
     * 
     * @param ics
     *            the CAS interface
     * @param argList
     *            The list of arguments defined for the CSEElement. <table border="1">
     *            <thead>
     *            <tr>
     *            <td><b>arg</b></td>
     *            <td>OBJECT</td>
     *            </tr>
     *            </thead> <tbody>
     *            <tr>
     *            <td><b>desc</b></td>
     *            <td>name of the object to be used for the ExternalClientsConfigManager</td>
     *            </tr>
     *            <tr>
     *            <td><b>required</b></td>
     *            <td>yes</td>
     *            </tr>
     *            <tr>
     *            <td><b>type</b></td>
     *            <td>String</td>
     *            </tr>
     *            </tbody>
     *            </table> *
     * @return The string value to be filled into the calling CSEElement
     */
    public static String GetSubType(ICS ics, FTValList argList)
    {
        ExternalClientsConfigItemDispatcher dispatcher = new ExternalClientsConfigItemDispatcher(ics, argList);

        try
        {
            IExternalClientsConfigItem we = (IExternalClientsConfigItem) dispatcher.getInstanceObject();

            // Read-only: the item's subtype is written through setVar, and the item itself is not
            // changed.
            dispatcher.setVar(we.getSubType());

            ics.ClearErrno();
        }
        catch(Exception e)
        {
            dispatcher.processException(e, "GetSubType");
        }

        return null;
    }

    /**
     * Set the subType for the item.
     * 
     * @param ics
     *            the CAS interface
     * @param argList
     *            The list of arguments defined for the CSEElement. <table border="1">
     *            <thead>
     *            <tr>
     *            <td><b>arg</b></td>
     *            <td>OBJECT</td>
     *            </tr>
     *            </thead> <tbody>
     *            <tr>
     *            <td><b>desc</b></td>
     *            <td>name of the object to be used for the ExternalClientsConfigManager</td>
     *            </tr>
     *            <tr>
     *            <td><b>required</b></td>
     *            <td>yes</td>
     *            </tr>
     *            <tr>
     *            <td><b>type</b></td>
     *            <td>String</td>
     *            </tr>
     *            <tr>
     *            <td>
     *            <td>
     *            </tr>
     *            <tr>
     *            <td><b>arg</b></td>
     *            <td>VALUE</td>
     *            </tr>
     *            </thead> <tbody>
     *            <tr>
     *            <td><b>desc</b></td>
     *            <td>String value of the subType code for this item.</td>
     *            </tr>
     *            <tr>
     *            <td><b>required</b></td>
     *            <td>yes</td>
     *            </tr>
     *            <tr>
     *            <td><b>type</b></td>
     *            <td>String</td>
     *            </tr>
     *            </tbody>
     *            </table> *
     * @return The string value to be filled into the calling CSEElement
     */
    public static String SetSubType(ICS ics, FTValList argList)
    {
        ExternalClientsConfigItemDispatcher dispatcher = new ExternalClientsConfigItemDispatcher(ics, argList);

        try
        {
            IExternalClientsConfigItem we = (IExternalClientsConfigItem) dispatcher.getInstanceObject();

            // getInstanceObject runs first, then VALUE is read. If reading VALUE throws,
            // setSubType is never called and the item keeps its old subtype.
            we.setSubType(dispatcher.getRequiredString(VALUE));

            ics.ClearErrno();
        }
        catch(Exception e)
        {
            dispatcher.processException(e, "SetSubType");
        }

        return null;
    }

    /**
     * Set the client ID for the item.
     * 
     * @param ics
     *            the CAS interface
     * @param argList
     *            The list of arguments defined for the CSEElement. <table border="1">
     *            <thead>
     *            <tr>
     *            <td><b>arg</b></td>
     *            <td>OBJECT</td>
     *            </tr>
     *            </thead> <tbody>
     *            <tr>
     *            <td><b>desc</b></td>
     *            <td>name of the object to be used for the ExternalClientsConfigManager</td>
     *            </tr>
     *            <tr>
     *            <td><b>required</b></td>
     *            <td>yes</td>
     *            </tr>
     *            <tr>
     *            <td><b>type</b></td>
     *            <td>String</td>
     *            </tr>
     *            <tr>
     *            <td>
     *            <td>
     *            </tr>
     *            <tr>
     *            <td><b>arg</b></td>
     *            <td>VALUE</td>
     *            </tr>
     *            </thead> <tbody>
     *            <tr>
     *            <td><b>desc</b></td>
     *            <td>String value of the clientID code for this item.</td>
     *            </tr>
     *            <tr>
     *            <td><b>required</b></td>
     *            <td>yes</td>
     *            </tr>
     *            <tr>
     *            <td><b>type</b></td>
     *            <td>String</td>
     *            </tr>
     *            <tr>
     *            </tr>
     *            </tbody>
     *            </TABLE> *
     * @return The string value to be filled into the calling CSEElement
     */
    public static String SetClientId(ICS ics, FTValList argList)
    {
        ExternalClientsConfigItemDispatcher dispatcher = new ExternalClientsConfigItemDispatcher(ics, argList);

        try
        {
            IExternalClientsConfigItem we = (IExternalClientsConfigItem) dispatcher.getInstanceObject();

            // If reading VALUE throws, setClientId is never called and the client id is unchanged.
            we.setClientId(dispatcher.getRequiredString(VALUE));

            ics.ClearErrno();
        }
        catch(Exception e)
        {
            dispatcher.processException(e, "SetClientId");
        }

        return null;
    }

    /**
     * Find the property for the item.
     * 
     * @param ics
     *            the CAS interface
     * @param argList
     *            The list of arguments defined for the CSEElement. OBJECT = <br>
     *            Name of the object to be used for the ExternalClientsConfigManager *
     * @return The string value to be filled into the calling CSEElement
     */
    public static String GetProperty(ICS ics, FTValList argList)
    {
        ExternalClientsConfigItemDispatcher dispatcher = new ExternalClientsConfigItemDispatcher(ics, argList);

        try
        {
            IExternalClientsConfigItem we = (IExternalClientsConfigItem) dispatcher.getInstanceObject();

            // The property is written through setVar. OBJECT must name an
            // IExternalClientsConfigItem, or the cast throws.
            dispatcher.setVar(we.getProperty());

            ics.ClearErrno();
        }
        catch(Exception e)
        {
            dispatcher.processException(e, "GetProperty");
        }

        return null;
    }

    /**
     * Set the property for the item.
     * 
     * @param ics
     *            the CAS interface
     * @param argList
     *            The list of arguments defined for the CSEElement. OBJECT = <br>
     *            name of the object to be used for the ExternalClientsConfigManager<br>
     *            VALUE = <br>
     *            String value of the property for this item. *
     * @return The string value to be filled into the calling CSEElement
     */
    public static String SetProperty(ICS ics, FTValList argList)
    {
        ExternalClientsConfigItemDispatcher dispatcher = new ExternalClientsConfigItemDispatcher(ics, argList);

        try
        {
            IExternalClientsConfigItem we = (IExternalClientsConfigItem) dispatcher.getInstanceObject();

            // If reading VALUE throws, setProperty is not reached. Save in
            // ExternalClientsConfigManagerDispatcher is the command that hands the item to the
            // manager.
            we.setProperty(dispatcher.getRequiredString(VALUE));

            ics.ClearErrno();
        }
        catch(Exception e)
        {
            dispatcher.processException(e, "SetProperty");
        }

        return null;
    }

    /**
     * Find the action for the item.
     * 
     * @param ics
     *            the CAS interface
     * @param argList
     *            The list of arguments defined for the CSEElement. OBJECT = <br>
     *            name of the object to be used for the ExternalClientsConfigManager *
     * @return The string value to be filled into the calling CSEElement
     */
    public static String GetAction(ICS ics, FTValList argList)
    {
        ExternalClientsConfigItemDispatcher dispatcher = new ExternalClientsConfigItemDispatcher(ics, argList);

        try
        {
            IExternalClientsConfigItem we = (IExternalClientsConfigItem) dispatcher.getInstanceObject();

            // The action is written through setVar, and the item is left as it was.
            dispatcher.setVar(we.getAction());

            ics.ClearErrno();
        }
        catch(Exception e)
        {
            dispatcher.processException(e, "GetAction");
        }

        return null;
    }

    /**
     * Set the action for the item.
     * 
     * @param ics
     *            the CAS interface
     * @param argList
     *            The list of arguments defined for the CSEElement. OBJECT = <br>
     *            Name of the object to be used for the ExternalClientsConfigManager<br>
     *            VALUE = <br>
     *            String value of the action for this item. *
     * @return The string value to be filled into the calling CSEElement
     */
    public static String SetAction(ICS ics, FTValList argList)
    {
        ExternalClientsConfigItemDispatcher dispatcher = new ExternalClientsConfigItemDispatcher(ics, argList);

        try
        {
            IExternalClientsConfigItem we = (IExternalClientsConfigItem) dispatcher.getInstanceObject();

            // If reading VALUE throws, setAction is not reached and the action is unchanged.
            we.setAction(dispatcher.getRequiredString(VALUE));

            ics.ClearErrno();
        }
        catch(Exception e)
        {
            dispatcher.processException(e, "SetAction");
        }

        return null;
    }

    /**
     * Find the value for the item.
     * 
     * @param ics
     *            the CAS interface
     * @param argList
     *            The list of arguments defined for the CSEElement. OBJECT = <br>
     *            name of the object to be used for the ExternalClientsConfigManager *
     * @return The string value to be filled into the calling CSEElement
     */
    public static String GetValue(ICS ics, FTValList argList)
    {
        ExternalClientsConfigItemDispatcher dispatcher = new ExternalClientsConfigItemDispatcher(ics, argList);

        try
        {
            IExternalClientsConfigItem we = (IExternalClientsConfigItem) dispatcher.getInstanceObject();

            // The value is written through setVar. There is no separate output-name argument in
            // this command's argument list.
            dispatcher.setVar(we.getValue());

            ics.ClearErrno();
        }
        catch(Exception e)
        {
            dispatcher.processException(e, "GetValue");
        }

        return null;
    }

    /**
     * Set the value for the item.
     * 
     * @param ics
     *            the CAS interface
     * @param argList
     *            The list of arguments defined for the CSEElement. OBJECT = <br>
     *            Name of the object to be used for the ExternalClientsConfigManager<br>
     *            VALUE = <br>
     *            String value for this item. *
     * @return The string value to be filled into the calling CSEElement
     */
    public static String SetValue(ICS ics, FTValList argList)
    {
        ExternalClientsConfigItemDispatcher dispatcher = new ExternalClientsConfigItemDispatcher(ics, argList);

        try
        {
            IExternalClientsConfigItem we = (IExternalClientsConfigItem) dispatcher.getInstanceObject();

            // If reading VALUE throws, setValue is never called, so the item keeps its previous
            // value.
            we.setValue(dispatcher.getRequiredString(VALUE));

            ics.ClearErrno();
        }
        catch(Exception e)
        {
            dispatcher.processException(e, "SetValue");
        }

        return null;
    }
}
