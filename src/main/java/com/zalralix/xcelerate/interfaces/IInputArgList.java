package com.zalralix.xcelerate.interfaces;

import COM.FutureTense.Interfaces.ICS;

/**
 * Arguments are addressed by name for add and delete. getAll returns them as IInputArg objects,
 * and clone returns an Object.
 */
public interface IInputArgList 
{
    public static final String ARGUMENT  = "argument";

    /**
     *   @param ics the ics object
     *   @param prefix the prefix for the serialized version of the object.
    */
    public void scatter(ICS ics, String prefix);
    // Pull this object from the ics data structure.
    public void gather(ICS ics, String prefix);
    public Object clone();

    public IInputArg[] getAll();
    public void add(String name, boolean required);
    public IInputArg get(String slot);
    public void delete(String name);
    public void clear();

}
