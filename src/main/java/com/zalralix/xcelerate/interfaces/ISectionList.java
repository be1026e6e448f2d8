/*
 * Declares an ordered list of sections keyed by name. create, find, set and delete manage the
 * entries, moveUp and moveDown reorder them, and scatter and gather copy the list through ICS
 * variables.
 */
package com.zalralix.xcelerate.interfaces;

import COM.FutureTense.Interfaces.ICS;

/**
 * A list of ISection's
 */

public interface ISectionList
{
    //my public data
    public final static String SECTION = "section";

    public void scatter(ICS ics,
                        java.lang.String keyprefix);
    public void gather(ICS ics,
                       java.lang.String keyprefix);

    public void clear();
    public com.zalralix.xcelerate.interfaces.ISection create();
    public com.zalralix.xcelerate.interfaces.ISection find(String name);
    public void set(com.zalralix.xcelerate.interfaces.ISection newSection);
    /**
     * Reordering and removal take a section name string rather than an ISection reference.
     */
    public void moveUp(String name);
    public void moveDown(String name);
    public void delete(String name);
    public com.zalralix.xcelerate.interfaces.ISection[] getAll();
}
