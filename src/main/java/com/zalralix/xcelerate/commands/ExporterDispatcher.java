package com.zalralix.xcelerate.commands;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.xcelerate.interfaces.ExportServiceFactory;
import com.zalralix.xcelerate.publish.BaseExportService;
import com.zalralix.xcelerate.publish.PubSession;

import java.net.URLDecoder;
import java.util.Enumeration;

/**
 * CSElement commands for the export service: Create builds it, Export runs an export cycle, and
 * AddReference adds references to it.
 */
public class ExporterDispatcher extends BaseDispatcher
{
    protected static final String TARGET = "TARGET";
    protected static final String PUBSESSION = "PUBSESSION";
    protected static final String ROOTFOLDER = "ROOTFOLDER";
    protected static final String VIRTUALFOLDER = "VIRTUALFOLDER";
    protected static final String REFERENCE = "REFERENCE";

    /**
     * Class name passed to the error-handling calls
     */
    protected static final String CLASSNAME = "ExporterDispatcher";

    /**
     * The argument name is upper case, but the reference key it fills is the lower-case
     * "pagename".
     */
    private static final String PAGENAME = "PAGENAME";
    private static final String PACKEDARGS = "PACKEDARGS";
    /**
     * An argument named ARGS_ followed by at least one character is passed on with this prefix cut
     * off.
     */
    private static final String ARGS_ = "ARGS_";
    private static final String PID = "p";
    private static final String CID = "cid";
    private static final String C = "c";
    private static final String VARIABLESDOT = "Variables.";

    /**
     * Create an ExportService. Argument values:<br>
     * <table border="1">
     * <thead>
     * <tr>
     * <td><b>arg</b></td>
     * <td>TARGET</td>
     * </tr>
     * </thead> <tbody>
     * <tr>
     * <td><b>desc</b></td>
     * <td>The publishing target of the ExportService.</td>
     * </tr>
     * <tr>
     * <td><b>required</b></td>
     * <td>yes</td>
     * </tr>
     * <tr>
     * <td><b>type</b></td>
     * <td>Long</td>
     * </tr>
     * </tbody>
     * </table><br>
     * <table border="1">
     * <thead>
     * <tr>
     * <td><b>arg</b></td>
     * <td>PUBSESSION</td>
     * </tr>
     * </thead>
     * <tbody>
     * <tr>
     * <td><b>desc</b></td>
     * <td>The publishing session of the ExportService.</td>
     * </tr>
     * <tr>
     * <td><b>required</b></td>
     * <td>yes</td>
     * </tr>
     * <tr>
     * <td><b>type</b></td>
     * <td>String</td>
     * </tr>
     * </tbody>
     * </table><br>
     * <table border="1">
     * <thead>
     * <tr>
     * <td><b>arg</b></td>
     * <td>ROOTFOLDER</td>
     * </tr>
     * </thead> <tbody>
     * <tr>
     * <td><b>desc</b></td>
     * <td>The rootfolder relative path.</td>
     * </tr>
     * <tr>
     * <td><b>required</b></td>
     * <td>yes</td>
     * </tr>
     * <tr>
     * <td><b>type</b></td>
     * <td>String</td>
     * </tr>
     * </tbody>
     * </table><br>
     * <table border="1">
     * <thead>
     * <tr>
     * <td><b>arg</b></td>
     * <td>VIRTUALFOLDER</td>
     * </tr>
     * </thead> <tbody>
     * <tr>
     * <td><b>desc</b></td>
     * <td>The virtual folder relative path.</td>
     * </tr>
     * <tr>
     * <td><b>required</b></td>
     * <td>yes</td>
     * </tr>
     * <tr>
     * <td><b>type</b></td>
     * <td>String</td>
     * </tr>
     * </tbody>
     * </table>
     * 
     * @param ics
     *            the CAS interface
     * @param argList
     *            The list of arguments defined for the CSEElement
     * @return The string value to be filled into the calling CSEElement
     */
    public static String Create(ICS ics, FTValList argList)
    {
        BaseDispatcher dispatcher = new BaseDispatcher(ics, argList);

        try
        {
            // TARGET arrives as a string and is turned into a Long. A non-numeric value throws
            // NumberFormatException, which goes to processException.
            String targetId = dispatcher.getRequiredString(TARGET);
            String rootFolder = dispatcher.getRequiredString(ROOTFOLDER);
            String vitualFolder = dispatcher.getRequiredString(VIRTUALFOLDER);
            String pubSessionName = dispatcher.getRequiredString(PUBSESSION);

            Long target = new Long(targetId);
            // PUBSESSION names an object already stored on ics. An object of another type throws
            // ClassCastException here.
            PubSession pubsess = (PubSession) ics.GetObj(pubSessionName);

            // The returned service is not kept here. Export and AddReference fetch it again
            // through ExportServiceFactory.getExportService(ics).
            ExportServiceFactory.createExportService(ics, target, pubsess, rootFolder, vitualFolder);

        }
        catch(Exception e)
        {
            dispatcher.processException(e, CLASSNAME, "Create");
        }
        return null;
    }

    /**
     * Gets the created ExportService and runs a export cycle.
     * 
     * @param ics
     *            the CAS interface
     * @param argList
     *            The list of arguments defined for the CSEElement
     * @return The string value to be filled into the calling CSEElement
     */
    public static String Export(ICS ics, FTValList argList)
    {
        BaseDispatcher dispatcher = new BaseDispatcher(ics, argList);
        try
        {
            BaseExportService service = ExportServiceFactory.getExportService(ics);
            service.export(ics);
        }
        catch(Exception e)
        {
            dispatcher.processException(e, CLASSNAME, "Export");
        }
        return null;
    }

    /**
     * Adds a reference in case of not constructed form CS calling this.Uses existing ExportService.
     * 
     * @param ics
     *            the CAS interface
     * @param argList
     *            The list of arguments defined for the CSEElement
     * @return The string value to be filled into the calling CSEElement
     */
    public static String AddReference(ICS ics, FTValList argList)
    {
        BaseDispatcher dispatcher = new BaseDispatcher(ics, argList);
        try
        {
            BaseExportService service = ExportServiceFactory.getExportService(ics);

            String reference = dispatcher.getOptionalString(REFERENCE);

            // When REFERENCE is given, it is passed on as is and every other argument is ignored.
            if (reference != null)
            {
                service.addReference(ics, reference);
                return null;
            }
           
            // Without REFERENCE, both PAGENAME and CID are required.
            String pagename = dispatcher.getRequiredString(PAGENAME);
            String cid = dispatcher.getRequiredString(CID);
            
            FTValList newValList = new FTValList();
            
            newValList.setValString("pagename", pagename);
            newValList.setValString(CID,cid);

            //Pickup 'p' from request if the caller didn't set it
            String pid = dispatcher.getOptionalString(PID);
            // An empty p argument counts as absent, so the request variable p is used instead.
            if (pid == null || pid.length() == 0 )
                pid = ics.GetVar(PID);
                
            //Don't propagate p if it starts with variables.
            if (pid != null && pid.length() > 0 && !pid.startsWith(VARIABLESDOT))
            {
                newValList.setValString(PID, pid);
            }
            
            String assetType = dispatcher.getOptionalString(C);
            if(assetType != null && assetType.length()>0)
            {
                newValList.setValString(C, assetType);
            }
            
            String packedArgs = dispatcher.getOptionalString(PACKEDARGS);
            
            if (packedArgs != null && packedArgs.length()>0)
            {
                try{
                    //Unpack it, and append it to the list.
                    String unPackedArgs = URLDecoder.decode(packedArgs);
                    newValList.parse(unPackedArgs);
                }
                catch(Exception ex)
                {
                    throw ex;
                }
            }

            //Traverse the list and see all args starting with "ARGS_".
            //They are custom content based args. Put em in valList sans the prefix "ARGS_" 
            Enumeration e = argList.keys();
            
            // These are set last, after the packed args. Example: ARGS_color=red adds color=red,
            // while a key of exactly "ARGS_" is skipped.
            while(e.hasMoreElements())
            {
                //if it has content based args send them along.
                String key = (String) e.nextElement();
                if (key.length() > ARGS_.length() && key.substring(0, ARGS_.length()).equals(ARGS_))
                {
                    String subkey=key.substring(ARGS_.length());
                    newValList.setValString(subkey, argList.getValString(key));
                }
            }

            service.addReference(ics,newValList);
            
        }
        catch(Exception e)
        {
            dispatcher.processException(e, CLASSNAME, "AddReference");
        }
        return null;
    }
}
