/*
 * Describes one element catalog entry as a set of named string attributes. Each attribute can be
 * reached by name through get, set and isAttribute, or through the typed accessors. An entry can
 * be copied with clone and written to an ObjectOutputStream. It moves through scatter and gather
 * with an ICS, a prefix and an FTValList, and each of those two calls also takes a boolean flag.
 */
package com.zalralix.xcelerate.interfaces;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import java.io.IOException;
import java.io.ObjectOutputStream;

public interface IElementCatalogEntry 
{
    /**
     * String constants that name entry attributes.
     */
    static final String ELEMENTNAME = "elementname";
    static final String DESCRIPTION = "description";
    static final String RESDETAILS1 = "resdetails1";
    static final String RESDETAILS2 = "resdetails2";
    static final String URL = "url";

    public void writeObject(ObjectOutputStream ostream) throws IOException;
    public void scatter(ICS ics, String prefix, boolean popuplateMissing, FTValList values);
    public void gather(ICS ics, String prefix, boolean set, FTValList values);
    public Object clone();
    public boolean isAttribute(String attrName);
    public void set(String attrName, String value);
    
    public void setElementname(String name);
    public void setTheme(String theme);
    public void setDescription(String description);
    public void setResDetails1(String resdetails1);
    public void setTid(String tid);
    /**
     * Unlike the other setters, this one takes a second argument alongside the value.
     */
    public void setReferringId(String ref, String referringId);
    public void setResDetails2(String resdetails2);

    public String get(String attrName);
    public String getElementname();
    public String getTheme();
    public String getDescription();
    public String getResDetails1();
    public String getResDetails2();
    
    public void setUrlSpec(String value);
    public String getUrlSpec();
    
    public void setUrlFileData(String value);
    public String getUrlFileData();

}
