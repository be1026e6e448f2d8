package com.zalralix.xcelerate.commands;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.xcelerate.interfaces.IInputArg;

/**
 *  Takes InputArgDispatcher and calls the corresponding
 *  InputArgDispatcher Methods.
 *
 */
public class InputArgDispatcher extends BaseDispatcher
{
    /** attribute associated with name of class. */
    protected static final String ID        = "ID";
    
    /** attribute associated with name of file and attribute. */
    protected static final String ARGUMENT  = "ARGUMENT";
    
    /** attribute associated with Mutablity. */
    protected static final String MUTABLE = "MUTABLE";

    /**
     * Constructor
     */
    public InputArgDispatcher()
    {
    }

    /**
     * Constructor
     */
    public InputArgDispatcher(ICS ics, FTValList argList)
    {
        super(ics, argList);
    }

//============================================================================
//
//  Tag handler methods
//
//  Each of the tag handler methods for this class starts with the
//  creation of an InputArgDispatcher object. The constructor for this
//  object takes the ICS and FTValLists references, and the work of
//  parsing the arguments list takes place in the constructor.
//
//  Exceptions are caught and passed off to the processException()
//  method for handling.
//============================================================================

    public static String Scatter(ICS ics, FTValList argList)
    {
        // The target object is whatever getInstanceObject yields for these arguments, cast to
        // IInputArg. A failed cast or a missing PREFIX lands in the catch like any other
        // exception. On that path ClearErrno is skipped, so errno handling is left to
        // processException.
        InputArgDispatcher dd = new InputArgDispatcher(ics, argList);

        try
        {
            // Get the object - may throw ClassNotFoundException,
            // InstantiationException, or IllegalAccessException.
            IInputArg we = (IInputArg)dd.getInstanceObject();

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
     * Counterpart of Scatter: same object lookup and the same required PREFIX, calling gather
     * instead.
     */
    public static String Gather(ICS ics, FTValList argList)
    {
        InputArgDispatcher dd = new InputArgDispatcher(ics, argList);

        try {
            // Get the object - may throw ClassNotFoundException,
            // InstantiationException, or IllegalAccessException.
            IInputArg we = (IInputArg)dd.getInstanceObject();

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
     * The name is handed to setVar. A failure before that point leaves the result unset.
     */
    public static String GetName(ICS ics, FTValList argList)
    {
        InputArgDispatcher dd = new InputArgDispatcher(ics, argList);

        try
        {
            // Get the object - may throw ClassNotFoundException,
            // InstantiationException, or IllegalAccessException.
            IInputArg we = (IInputArg)dd.getInstanceObject();

            // run the object's method and set the return value
            dd.setVar(we.getName());

            // Make sure errno is cleared if caller checks it after a
            // successful execution
            ics.ClearErrno();
        }
        catch (Exception e)
        {
            dd.processException(e, "GetName");
        }
        return null;

    }

    /**
     * The flag is stored through setboolean. ClearErrno runs only after it has been stored.
     */
    public static String IsRequired(ICS ics,  FTValList argList) 
    {
        InputArgDispatcher dd = new InputArgDispatcher(ics, argList);

        try
        {
            // Get the object - may throw ClassNotFoundException,
            // InstantiationException, or IllegalAccessException.
            IInputArg we = (IInputArg)dd.getInstanceObject();

            // run the object's method and set the return value
            dd.setboolean(we.isRequired());

            // Make sure errno is cleared if caller checks it after a
            // successful execution
            ics.ClearErrno();
        }
        catch (Exception e)
        {
            dd.processException(e, "IsRequired");
        }
        return null;
    }
}
