package com.zalralix.xcelerate.commands;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.Utilities;
import COM.FutureTense.Util.FStringBuffer;

import com.zalralix.xcelerate.interfaces.ExportKeyFactory;
import com.zalralix.xcelerate.interfaces.IExportKey;

import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * ExportKeyDispatcher handles the CSElement processing for class ExportKey
 * 
 */
public class ExportKeyDispatcher extends BaseDispatcher
{
    /**
     * Argument names read by Create; REFERENCE is also the variable name GetReference writes the
     * reference into.
     */
    protected static final String REFERENCE = "REFERENCE";

    protected static final String ID = "ID";

    /**
     * Field names inside a reference string. Scatter stores each one under PREFIX plus a colon.
     */
    private static final String PAGENAME = "pagename";
    private static final String PID = "p";
    private static final String C = "c";
    private static final String CID = "cid";
    private static final String PIDANDOTHERS = "pidandothers";
    private static final String OTHERS = "others";
    private static final String PUBKEYID = "PUBKEYID";

    private static final String TARGET = "TARGET";

    /**
     * Class name passed to the error-handling calls
     */
    protected static final String CLASSNAME = "ExportKeyDispatcher";

    /**
     * Create an Export key from reference and id. Argument values:<br>
     * <table border="1">
     * <thead>
     * <tr>
     * <td><b>arg</b></td>
     * <td>OBJVARNAME</td>
     * </tr>
     * </thead><tbody>
     * <tr>
     * <td><b>desc</b></td>
     * <td>Name of the new ExportKey object in the SessionVariables.</td>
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
     * <td>REFERENCE</td>
     * </tr>
     * </thead><tbody>
     * <tr>
     * <td><b>desc</b></td>
     * <td>The reference to the asset that is to be exported.</td>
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
     * <td>ID</td>
     * </tr>
     * </thead><tbody>
     * <tr>
     * <td><b>desc</b></td>
     * <td>ID of the asset that is to be exported.</td>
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
     * 
     * @param ics
     *            the CAS interface
     * @param argList
     *            The list of arguments defined for the CSEElement
     * @return The string value to be filled into the calling CSEElement
     */
    public static String Create(ICS ics, FTValList argList)
    {
        // The reference is parsed and rewritten with its names in alphabetical order, so
        // references that differ only in argument order give the same key. For example,
        // "pagename=P&cid=5" and "cid=5&pagename=P" both become "cid=5&pagename=P".
        BaseDispatcher dispatcher = new BaseDispatcher(ics, argList);

        try
        {
            String reference = dispatcher.getRequiredString(REFERENCE);
            Long assetID = dispatcher.getRequiredLong(ID);

            FTValList valList = new FTValList();
            valList.parse(reference);

            String sortedRef = sortedArgsToString(valList);
            // The key is stored under OBJVARNAME only after REFERENCE and ID have both been read.
            // If any step throws, no object is set and the exception goes to processException.
            ics.SetObj(dispatcher.getRequiredString("OBJVARNAME"), ExportKeyFactory.make(sortedRef, assetID));
        }
        catch(Exception e)
        {
            dispatcher.processException(e, CLASSNAME, "Create");
        }

        // Results go back through the stored object or variables, so this command always returns
        // null.
        return null;
    }

    /**
     * Return the reference for an ExportKey.
     * 
     * @param ics
     *            The CAS interface
     * @param argList
     *            The list of arguments defined for the CSEElement
     * @return The string value to be filled into the calling CSEElement
     */
    public static String GetReference(ICS ics, FTValList argList)
    {
        BaseDispatcher dispatcher = new BaseDispatcher(ics, argList);

        try
        {
            // If the instance is not an IExportKey, the cast throws ClassCastException, which
            // processException handles.
            IExportKey key = (IExportKey) dispatcher.getInstanceObject();
            dispatcher.setVar(REFERENCE, key.getReference());
        }
        catch(Exception e)
        {
            dispatcher.processException(e, CLASSNAME, "GetReference");
        }

        return null;
    }

    /**
     * Return the id for an ExportKey.
     * 
     * @param ics
     *            The CAS interface
     * @param argList
     *            The list of arguments defined for the CSEElement
     * @return The string value to be filled into the calling CSEElement
     */
    public static String GetID(ICS ics, FTValList argList)
    {
        BaseDispatcher dispatcher = new BaseDispatcher(ics, argList);

        try
        {
            IExportKey key = (IExportKey) dispatcher.getInstanceObject();
            dispatcher.setVar(key.getAssetID().toString());
        }
        catch(Exception e)
        {
            dispatcher.processException(e, CLASSNAME, "GetID");
        }

        return null;
    }

    /**
     * Its a way of decomposing the reference and storing it into variables under
     * a prefix that you say.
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
     *            <td>THe prefix to use in the variables where the fields will be placed.</td>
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
        BaseDispatcher dispatcher = new BaseDispatcher(ics, argList);

        try
        {
            IExportKey key = (IExportKey) dispatcher.getInstanceObject();

            String reference = key.getReference();

            // With PREFIX "k", the variables are named "k:cid", "k:pagename", "k:c",
            // "k:pidandothers", "k:p" and "k:others".
            String prefix = dispatcher.getRequiredString("PREFIX") + ":";

            // This processes each field and stores it in a variable.
            FTValList args = new FTValList();
            args.parse(reference);

            String assetId = args.getValString(CID);
            ics.SetVar(prefix + CID, assetId);
            // cid, pagename and c are removed once stored, so they do not reappear in pidandothers
            // or others.
            args.removeVal(CID);

            String pagename = args.getValString(PAGENAME);
            ics.SetVar(prefix + PAGENAME, pagename);
            args.removeVal(PAGENAME);

            String assetType = args.getValString(C);

            if(assetType != null)
            {
                ics.SetVar(prefix + C, assetType);
                args.removeVal(C);
            }
            else
            {
                // A reference without c still sets this variable, to an empty string, which
                // overwrites any value left by an earlier call.
                ics.SetVar(prefix + C, "");
            }

            // p is still in the list here, so pidandothers holds p plus any remaining args. p is
            // removed only afterwards, for others. Example: "pagename=P&cid=5&c=T&p=7&x=1" gives
            // pidandothers "p=7&x=1", p "7" and others "x=1".
            String pidAndOthers = sortedArgsToString(args);

            if(pidAndOthers != null)
            {
                ics.SetVar(prefix + PIDANDOTHERS, pidAndOthers);
            }
            else
            {
                ics.SetVar(prefix + PIDANDOTHERS, "");
            }

            String pid = args.getValString(PID);

            if(pid != null)
            {
                ics.SetVar(prefix + PID, pid);
                args.removeVal(PID);
            }
            else
            {
                ics.SetVar(prefix + PID, "");
            }

            // others is an empty string when no args are left besides p.
            String others = sortedArgsToString(args);
            ics.SetVar(prefix + OTHERS, others);
         
        }
        catch(Exception e)
        {
            dispatcher.processException(e, CLASSNAME, "Scatter");
        }
        return null;
    }

    /**
     * Take the argument list, sort the names, and return the sorted string.
     * 
     * @param args
     *            the set of arguments
     * @return a String object
     */
    private static String sortedArgsToString(FTValList args)
    {

        // Pairs are joined as name=value, with "&" only between pairs. Names and values are
        // URL-encoded, and a pair whose name or value fails Utilities.goodString is dropped.
        FStringBuffer result = new FStringBuffer();

        if(args != null)
        {

            // The loop body runs before hasMoreElements is tested, so on an empty list nextElement
            // throws NoSuchElementException. The catch below ends the loop, and the result stays
            // empty.
            Enumeration enoom = args.alphaSortedKeys();

            do
            {

                if(enoom == null)
                {
                    break;
                }

                try
                {

                    String name = (String) enoom.nextElement();
                    String val = args.getValString(name);

                    if(Utilities.goodString(name) && Utilities.goodString(val))
                    {

                        if(result.length() > 0)
                        {
                            result.append("&");
                        }

                        result.append(URLEncoder.encode(name));
                        result.append("=");
                        result.append(URLEncoder.encode(val));
                    }

                }
                catch(NoSuchElementException e)
                {
                    break;
                }

            }
            while(enoom.hasMoreElements());

        }

        // Never null: the result is an empty string when args is null or no pair was kept.
        return result.toString();
    }
}
