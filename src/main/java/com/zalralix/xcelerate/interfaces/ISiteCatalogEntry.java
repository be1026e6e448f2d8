package com.zalralix.xcelerate.interfaces;

import COM.FutureTense.ContentServer.PageData;
import COM.FutureTense.Interfaces.ICS;

import java.io.IOException;
import java.io.ObjectOutputStream;

/**
 * One site catalog row held as keyed values, convertible to and from PageData.
 */
public interface ISiteCatalogEntry
{

    // Names for ICS variables
    public static final String PAGENAME = "pagename";
    public static final String ROOTELEMENT = "rootelement";
    public static final String PAGECRITERIA = "pagecriteria";
    public static final String DEFAULTARGS = "defaultarguments";
    public static final String CSCACHEINFO = "cscacheinfo";
    public static final String SSCACHEINFO = "sscacheinfo";
    public static final String ACL = "acl";
    public static final String CSSTATUS = "csstatus";
    public static final String PAGELETONLY = "pageletonly";

    /**
     * Same value as ISiteCatalogList.SITECATALOG.
     */
    public static final String SITECATALOG = "sitecatalog";
    
    // gather/scatter are pretty much just wrappers
    public void gather(ICS ics, String prefix);
    public void scatter(ICS ics, String prefix);
    
    // wrappers around some PageData helper functions.
    // they convert to PageData under the covers.
    public void setDefaultPageCriteria(String pageid, String rootelement, String criteria, String defaultargs);
    public boolean usesAttribute(String name);

    public Object clone();

    // copies everything from se
    public void copyFrom(ISiteCatalogEntry se);
    
    // convert to or from the classic PageData object,
    // for methods that need PageData passed in.
    public PageData getPageData();
    /**
     * Counterpart of getPageData.
     */
    public void setPageData(PageData pd);
    
    // getters and setters
    public void set(String key, String value);
    public void setReferringId(String key, String value);
    
    public void setPagename(String pagename);
    public void setRootelement(String rootelement);
    
    public void setResArgs(String key, String value);
    public void setCacheInfo(String info);
    public void setAcl(String acl);
    public void setCsstatus(String status);

    /**
     * Reads a value stored by set(key, value).
     */
    public String get(String key);
    
    public String getPagename();
    public String getRootelement();

    // Syncs the defaultargs and the pagecriteria using the args passed in.
    // Calls the PageData function of the same name
    public void updateDefaultArgument(String key, String value);

    /**
     * Java serialization calls only a private writeObject. Interface methods are public, so this
     * one is never called automatically and must be invoked directly.
     */
    public void writeObject(ObjectOutputStream out) throws IOException;

}
