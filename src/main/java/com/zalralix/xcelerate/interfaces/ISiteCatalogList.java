package com.zalralix.xcelerate.interfaces;

import COM.FutureTense.ContentServer.PageData;

import java.io.IOException;
import java.io.ObjectOutputStream;

/**
 * Holds site catalog entries keyed by pagename.
 */
public interface ISiteCatalogList
{
    /**
     * Same constant values as in ISiteCatalogEntry.
     */
    public static final String SITECATALOG = "sitecatalog";
    public static final String PAGENAME = "pagename";
    public static final String ROOTELEMENT = "rootelement";
    
    /**
     * Public, so serialization will not call it automatically; callers invoke it directly.
     */
    public void writeObject (
	ObjectOutputStream out
    ) throws IOException;

    // The only add we need.
    public void add (ISiteCatalogEntry sce);

    // treats the input pagedata as if it came straight from the database during 
    // a load and adds them all to this list.
    public void add(PageData[] pdres);

    /**
     * Looks an entry up by pagename, the same key remove uses.
     */
    public ISiteCatalogEntry get(String pagename);
    
    // return an array with copies of all the internal entries.
    public ISiteCatalogEntry[] getAll();
    
    // return an array with copies of all entries with the given rootelement
    public ISiteCatalogEntry[] getByElement(String rootelement);
    
    // Remove the given site catalog entry from the internal storage.
    // will be identified by pagename
    public void remove(ISiteCatalogEntry condemned);
    
    // return the number of internal entries
    public int count();
    
    /**
     * Empties the list; count then returns 0.
     */
    public void clear();
    
    public ISiteCatalogEntry getOne();
    
}
