package com.zalralix.xcelerate.commands;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.xcelerate.interfaces.IInputArgList;

/**
 *  Takes InputArgListDispatcher and calls the corresponding
 *  InputArgListDispatcher Methods.
 *
 */

public class InputArgListDispatcher extends BaseDispatcher
{
    /** attribute associated with name of class. */
    protected static final String ID = "ID";

    /** attribute associated with name of file and attribute. */
    protected static final String ARGUMENT = "ARGUMENT";
    
    /** attribute associated with whether the argument is required. */
    protected static final String REQUIRED = "REQUIRED";

    /**
     * Constructor
     */
    public InputArgListDispatcher()
    {
    }

    /**
     * Constructor
     */
    public InputArgListDispatcher(ICS ics, FTValList argList)
    {
        super(ics, argList);
    }



//============================================================================
//
//  Tag handler methods
//
//  Each of the tag handler methods for this class starts with the
//  creation of an InputArgListDispatcher object. The constructor for
//  this object takes the ICS and FTValLists references, and the work
//  of parsing the arguments list takes place in the constructor.
//
//  Exceptions are caught and passed off to the processException()
//  method for handling.
//============================================================================

    public static String Scatter(ICS ics, FTValList argList)
    {
        // Resolves the target with getInstanceObject and casts it to IInputArgList. PREFIX is
        // required. Any exception, a bad cast included, goes to processException, and errno is not
        // cleared.
        InputArgListDispatcher dd = new InputArgListDispatcher(ics, argList);

        try
        {
            // Get the object - may throw ClassNotFoundException,
            // InstantiationException, or IllegalAccessException.
            IInputArgList we = (IInputArgList)dd.getInstanceObject();

            // run the object's method
            we.scatter(ics, dd.getRequiredString("PREFIX"));

            // Make sure errno is cleared if caller checks it after a
            // successful execution
            ics.ClearErrno();
        }
        catch (Exception e)
        {
            dd.processException(e, "Scatter");
        }
        return null;
    }

    /**
     * Counterpart of Scatter: the same lookup and required PREFIX, calling gather.
     */
    public static String Gather(ICS ics, FTValList argList)
    {
        InputArgListDispatcher dd = new InputArgListDispatcher(ics, argList);

        try
        {
            // Get the object - may throw ClassNotFoundException,
            // InstantiationException, or IllegalAccessException.
            IInputArgList we = (IInputArgList)dd.getInstanceObject();

            // run the object's method
            we.gather(ics, dd.getRequiredString("PREFIX"));

            // Make sure errno is cleared if caller checks it after a
            // successful execution
            ics.ClearErrno();
        }
        catch (Exception e)
        {
            dd.processException(e, "Gather");
        }
        return null;
    }
 
    /**
     * The whole result of getAll is passed to setObjectArray. No argument is needed beyond those
     * that locate the object.
     */
    public static String GetAll(ICS ics, FTValList argList)
    {
        InputArgListDispatcher dd = new InputArgListDispatcher(ics, argList);

        try
        {
            // Get the object - may throw ClassNotFoundException,
            // InstantiationException, or IllegalAccessException.
            IInputArgList we = (IInputArgList)dd.getInstanceObject();

            // run the object's method and set the return value
            dd.setObjectArray(we.getAll());

            // Make sure errno is cleared if caller checks it after a
            // successful execution
            ics.ClearErrno();
        }
        catch (Exception e)
        {
            dd.processException(e, "GetAll");
        }
        return null;
    }

    /**
     * ARGUMENT and REQUIRED are both mandatory; REQUIRED is read through getRequiredboolean. If
     * either lookup throws, add is never called.
     */
    public static String Set(ICS ics,  FTValList argList)
    {
        InputArgListDispatcher dd = new InputArgListDispatcher(ics, argList);

        try
        {
            // Get the object - may throw ClassNotFoundException,
            // InstantiationException, or IllegalAccessException.
            IInputArgList we = (IInputArgList)dd.getInstanceObject();

            // run the object's method
            we.add(dd.getRequiredString(ARGUMENT),
                   dd.getRequiredboolean(REQUIRED));

            // Make sure errno is cleared if caller checks it after a
            // successful execution
            ics.ClearErrno();
        }
        catch (Exception e)
        {
            dd.processException(e, "Set");
        }
        return null;
    }

    /**
     * The entry for the required ARGUMENT is exposed with setObject. A failure leaves the previous
     * object value in place.
     */
    public static String Get(ICS ics, FTValList argList)
    {
        InputArgListDispatcher dd = new InputArgListDispatcher(ics, argList);

        try
        {
            // Get the object - may throw ClassNotFoundException,
            // InstantiationException, or IllegalAccessException.
            IInputArgList we = (IInputArgList)dd.getInstanceObject();

            // run the object's method and set the return value
            dd.setObject(we.get(dd.getRequiredString(ARGUMENT)));

            // Make sure errno is cleared if caller checks it after a
            // successful execution
            ics.ClearErrno();
        }
        catch (Exception e)
        {
            dd.processException(e, "Get");
        }
        return null;

    }

    /**
     * Removes the entry named by the required ARGUMENT.
     */
    public static String Delete(ICS ics,  FTValList argList) 
    {
        InputArgListDispatcher dd = new InputArgListDispatcher(ics, argList);

        try
        {
            // Get the object - may throw ClassNotFoundException,
            // InstantiationException, or IllegalAccessException.
            IInputArgList we = (IInputArgList)dd.getInstanceObject();

            // run the object's method
            we.delete(dd.getRequiredString(ARGUMENT));

            // Make sure errno is cleared if caller checks it after a
            // successful execution
            ics.ClearErrno();
        }
        catch (Exception e)
        {
            dd.processException(e, "Delete");
        }
        return null;
    }

    /**
     * Needs no argument beyond those that locate the object. It empties the whole list in one
     * call.
     */
    public static String Clear(ICS ics,  FTValList argList) 
    {
        InputArgListDispatcher dd = new InputArgListDispatcher(ics, argList);

        try
        {
            // Get the object - may throw ClassNotFoundException,
            // InstantiationException, or IllegalAccessException.
            IInputArgList we = (IInputArgList)dd.getInstanceObject();

            // run the object's method
            we.clear();

            // Make sure errno is cleared if caller checks it after a
            // successful execution
            ics.ClearErrno();
        }
        catch (Exception e)
        {
            dd.processException(e, "Clear");
        }
        return null;
    }
}
