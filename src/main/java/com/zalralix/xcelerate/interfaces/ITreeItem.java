package com.zalralix.xcelerate.interfaces;

import COM.FutureTense.Interfaces.ICS;

/**
 * ITreeItem represents a TreeItem in a tree
 *
 */
public interface ITreeItem
{
    /**
     * tags
     */
    public final static String NAME   = "name";
    /**
     * Tag for the string held by getValues and setValues. setValues names its parameter
     * attributes, but it is this values string.
     */
    public final static String VALUES = "values";

    /**
     * initialize from ics
     *
     * @param ics IC
     * @param prefix prefix
     */
    public void scatter(ICS ics, String prefix);

    /**
     * put into ics
     *
     * @param ics IC
     * @param prefix prefix
     */
    public void gather(ICS ics, String prefix);

    /**
     * get the name
     *
     * @return name as String
     */
    public String getName();

    /**
     * set the name
     *
     * @param name name
     */
    public void setName(String name);

    /**
     * get the values
     *
     * @return values as String
     */
    public String getValues();

    /**
     * set the values
     *
     * @param attributes
     */
    public void setValues(String attributes);
}
