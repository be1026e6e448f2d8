package com.zalralix.xcelerate.common;

import com.zalralix.xcelerate.interfaces.IElementCatalogEntry;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

/**
   Class describing a list of ElementCatalogEntry elements, keyed by element name
**/

public class ElementCatalogList implements Serializable
{

private static final long serialVersionUID = -5325790906878331L;

	/* instance vars */
    private Hashtable hashtable = new Hashtable();

    /* creation variables */
    protected static final int VERSION = 1;

	/* constants */
    private final String COLON = ":";
    private final String ELEMENTCATALOG = "elementcatalog";
    private final String ELEMENTNAME = "elementname";

    /**
       Constructor
    **/
    public ElementCatalogList()
    {
	// no-op
    }

    /**
       Constructor
       @param is ObjectInputStream to read the list from
       @exception IOException error encountered during I/O
       @exception ClassNotFoundException class does not exist
    **/	
    public ElementCatalogList(ObjectInputStream is)
	throws IOException,ClassNotFoundException
    {
	// get version flag
	int version = is.readInt(); 
	// The stream holds a version int, an entry count int, then each entry in its own format. Any
	// version other than VERSION is rejected before an entry is read.
	if(version != VERSION)
	    {
		throw new IOException("Bad version "+getClass().getName());
	    }
	// how many entries?
	int count = is.readInt();
	// read each entry and add to the table
	while(count-- > 0)
	    {
		IElementCatalogEntry x = new ElementCatalogEntry(is);
		// Entries are keyed by element name, so a later entry with a name already read replaces
		// the earlier one. size() can then be smaller than the count read.
		hashtable.put(x.getElementname(), x);
	    }
    }

    /**
       Read a representation of the list from a stream
       @param is ObjectInputStream from which to read the list
       @exception IOException error encountered during I/O
       @exception ClassNotFoundException class does not exist
    **/	
    public void readObject(ObjectInputStream is)
	throws IOException,ClassNotFoundException
    {
	// get version flag
	int version = is.readInt(); 
	// This uses the same layout and version check as the stream constructor.
	if(version != VERSION)
	    {
		throw new IOException("Bad version "+getClass().getName());
	    }
	// how many entries?
	int count = is.readInt();
	// read each entry and add to the table
	while(count-- > 0)
	    {
		IElementCatalogEntry x = new ElementCatalogEntry(is);
		// Entries are merged into the current table, which is not emptied first. An entry whose
		// name is already present replaces it.
		hashtable.put(x.getElementname(), x);
	    }
    }
    /**
       Write a representation of the list to a stream
       @param os ObjectOutputStream to write the list to
       @exception IOException error encountered during I/O
    **/	
    public void writeObject(ObjectOutputStream os)
	throws IOException
    {
	// write version #
	os.writeInt(VERSION);
	// count # of entries in list
	int count = hashtable.size();
	// write count
	os.writeInt(count);
	// iterate over all entries in table and save to stream
	Enumeration e = hashtable.elements();
	// Entries are written in Hashtable enumeration order, not insertion order. Readers key by
	// name, so they do not depend on the order.
	while(e.hasMoreElements())
	    {
		IElementCatalogEntry x = (IElementCatalogEntry)e.nextElement();
		x.writeObject(os);
	    }
    }

    /**
	Create a duplicate catalog list 
    @return newly created catalog list
    **/	
    @Override
    public Object clone()
    {
		ElementCatalogList rval = new ElementCatalogList();
		if (hashtable == null)
			rval.hashtable = null;
		// Hashtable.clone copies only the table, so both lists share the same entry objects. A
		// change made to an entry through one list shows in the other.
		rval.hashtable = (Hashtable)hashtable.clone();
		return rval;
    }

    /**
       Adds an ElementCatalogEntry to the list
       @param entry ElementCatalogEntry to add
    **/	
    public void add(IElementCatalogEntry entry)
    {
	// An entry whose name is already present replaces the existing one. A null entry or a null
	// name makes Hashtable throw NullPointerException.
	hashtable.put(entry.getElementname(),entry);
    }

    /**
       Removes an ElementCatalogEntry from the list
       @param entry ElementCatalogEntry to remove
    **/	
    public void remove(IElementCatalogEntry entry)
    {
	// Removal goes by name only, so whatever entry is stored under that name is removed, even if
	// it is not this object.
	hashtable.remove(entry.getElementname());
    }

    /**
       Retrieves an ElementCatalogEntry from the list by name
       @param name element name to retrieve
       @return IElementCatalogEntry corresponding to the name, or null
    **/	
    public IElementCatalogEntry get(String name)
    {
	// A null name makes Hashtable throw NullPointerException. An unknown name returns null.
	return((IElementCatalogEntry)hashtable.get(name));
    }

    /**
	Return array of IElementCatalogEntry objects with one element
	for each entry in the list
    @return array of IElementCatalogEntry objects
    **/	
    public IElementCatalogEntry[] getAll()
    {
		// The array follows Hashtable key order and is not sorted. An empty list gives a
		// zero-length array.
		IElementCatalogEntry[] entries = new IElementCatalogEntry[hashtable.size()];
		Enumeration keys = hashtable.keys();
		int i = 0;
		while (keys.hasMoreElements())
		{
			entries[i] = (IElementCatalogEntry)hashtable.get(keys.nextElement());
			i++;
		}
		return entries;
	}

    /**
	Return array of Strings with one element
	for each entry in the list
    @return array of Strings objects
    **/	
    public String[] getAllElementnames()
    {
	String[] names = new String[hashtable.size()];
	Enumeration keys = hashtable.keys();
	int count = 0;
	for (int i=0; keys.hasMoreElements(); i++)
	{
	    IElementCatalogEntry ec = (IElementCatalogEntry)hashtable.get(keys.nextElement());
	    names[i] = ec.getElementname();
	    count++;
	}
	return names;
    }

    /**
	Return array of Strings with one element
	for each valid entry in the list, i.e. one that has a url spec
    @return array of Strings objects
    **/	
    public String[] getAllValidElementnames()
    {
	// The first pass counts entries with a non-empty url spec, so the array is sized exactly. For
	// example, 5 entries with 2 url specs give an array of 2, filled at index 1 and then index 0.
	int count = 0;
	Enumeration keys = hashtable.keys();
	for (int i=0; keys.hasMoreElements(); i++)
	{
	    IElementCatalogEntry ec = (IElementCatalogEntry)hashtable.get(keys.nextElement());
	    String filename = ec.getUrlSpec();
	    if (filename==null || filename.length() < 1)
		continue;
	    count++;
	}
	String[] names = new String[count];
	keys = hashtable.keys();
	// fill from the end; only valid entries take a slot
	for (int i=count; i > 0 && keys.hasMoreElements(); )
	{
	    IElementCatalogEntry ec = (IElementCatalogEntry)hashtable.get(keys.nextElement());
	    String filename = ec.getUrlSpec();
	    if (filename==null || filename.length() < 1)
		continue;
	    names[--i] = ec.getElementname();
	}
	return names;
    }

    /**
       @return number of items in the list
    **/	
    public int count()
    {
	return(hashtable.size());
    }

    /**
       empty the list; note that this does not remove elements from the
	CatalogList table
    **/	
    public void clear()
    {
		hashtable.clear();
	}

}
