package com.zalralix.xcelerate.interfaces;

import COM.FutureTense.Interfaces.ICS;

/**
 * One named argument and its required flag. IInputArgList.add takes the same two values.
 */
public interface IInputArg 
{
    public static final String NAME = "name";
    public static final String REQUIRED = "required";

    /**
     *   @param ics the ics object
     *   @param prefix the prefix for the serialized version of the object.
    */
    public void scatter(ICS ics, String prefix);
    // Pull this object from the ics data structure.
    public void gather(ICS ics, String prefix);

    public String getName();
    public boolean isRequired();

}
