package com.zalralix.xcelerate.common;

import COM.FutureTense.ContentServer.PageData;

import com.zalralix.xcelerate.interfaces.ISiteCatalogEntry;
import com.zalralix.xcelerate.interfaces.ISiteCatalogList;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * People can view pages in Xcelerate.
 * This is in a way analogous to info that is stored in 'SiteCatalog' table.
 */
public class SiteCatalogList implements ISiteCatalogList, Serializable {
		/**
		 * Serialization ID.
		 */
		private static final long serialVersionUID = -7790531502257466240L;
	
	/**
	 * Hash that contains all the values.
	 */
	private Hashtable hashtable;

	///////////////////////////////////////////////////////////////////////////
	//
	// Serialization support
	//
	///////////////////////////////////////////////////////////////////////////

	//
	// Version ID of the serialized form
	//
	protected static final int VERSION=1;

	///////////////////////////////////////////////////////////////////////////
	//
	// Welcome to our lovely constructors
	//
	///////////////////////////////////////////////////////////////////////////
	
	/**
	 * Constructor. Sets HashTable
	 */
	public SiteCatalogList() {
		// Entries are keyed by page name, so adding a second entry with the same name replaces the
		// first.
		hashtable=new Hashtable();
	}

	///////////////////////////////////////////////////////////////////////////
	//
	// Serialization support
	//
	///////////////////////////////////////////////////////////////////////////
	/**
	 * Constructor that must be called from object's readObject method.
	 * Reads the content of an object from a given input stream.
	 */
	public SiteCatalogList(ObjectInputStream os) throws IOException, ClassNotFoundException {
		hashtable=new Hashtable();
		// Stream layout: an int version, an int entry count, then each entry as written by
		// SiteCatalogEntry.
		int version=os.readInt();
		if ( version!=VERSION ) {
			// Only version 1 is accepted; any other value stops reading before any entry is added.
			throw new IOException("Bad version "+this.getClass().getName());
		}
		int count=os.readInt();
		while ( count-- > 0 ) {
			ISiteCatalogEntry sitecatalogentry=new SiteCatalogEntry(os);
			hashtable.put(sitecatalogentry.getPagename(),sitecatalogentry);
		}
	}

	/**
	 * A method that reads the content of an object from a given input stream.
	 */
	public void readObject(ObjectInputStream os) throws IOException, ClassNotFoundException {
		int version=os.readInt();
		if ( version!=VERSION ) {
			throw new IOException("Bad version "+this.getClass().getName());
		}
		// Adds to whatever is already in the list without clearing it, and a stored page name
		// replaces the current entry.
		int count=os.readInt();
		while ( count-- > 0 ) {
			ISiteCatalogEntry sitecatalogentry=new SiteCatalogEntry(os);
			hashtable.put(sitecatalogentry.getPagename(),sitecatalogentry);
		}
	}

	/**
	 * A method that writes the content of an object to a given output stream.
	 */
	public void writeObject(ObjectOutputStream os) throws IOException {
		// Writes the same layout the stream constructor and readObject expect: version, size, then
		// the entries.
		os.writeInt(VERSION);
		os.writeInt(hashtable.size());
		for (Enumeration elements = hashtable.elements() ; elements.hasMoreElements() ;) {
			ISiteCatalogEntry sitecatalogentry=(ISiteCatalogEntry )elements.nextElement();
 			sitecatalogentry.writeObject(os);
		}
	}

	/**
	 * Creates and returns a copy of this object.
	 * @return a clone of this instance.
	 */
	public Object clone() {
		SiteCatalogList rval=new SiteCatalogList();
		if ( hashtable==null ) {
			rval.hashtable=null;
		}
		// The entry objects are shared between copies; only the table is duplicated.
		rval.hashtable=(Hashtable) hashtable.clone();
		return rval;
	}

	/** 
	 * Add page to site catalog list
	 * @param sitecatalogentry - entry to add
	 */
	public void add(ISiteCatalogEntry sitecatalogentry) {
		hashtable.put(sitecatalogentry.getPagename(),sitecatalogentry);
	}

	/** 
	 * Add page to site catalog list
	 * @param pagedata - PageData array to add
	 */
	public void add(PageData[] pagedata) {
		for (int i=0; i < pagedata.length; i++) {
			SiteCatalogEntry sc = new SiteCatalogEntry();
			sc.setPageData(pagedata[i]);
			add(sc);
		}
	}

	/** 
	 * Delete page
	 * @param sitecatalogentry - entry to delete from site catalog list
	 */
	public void remove(ISiteCatalogEntry sitecatalogentry) {
		hashtable.remove(sitecatalogentry.getPagename());
	}

	/** 
	 * Get page with given page name
	 * @param page Name - page name in SiteCatalog table
	 */
	public ISiteCatalogEntry get(String pagename) {
		return (ISiteCatalogEntry)hashtable.get(pagename);
	}

	/** 
	 * Get all pages
	 */
	public ISiteCatalogEntry[] getAll() {
		// Order is Hashtable enumeration order and is not stable from one call to the next.
		ISiteCatalogEntry []entries = new ISiteCatalogEntry[hashtable.size()];
		Enumeration keys = hashtable.keys();
		for (int i=0; keys.hasMoreElements(); i++) {
			String pagename = (String)keys.nextElement();
			entries[i] = (ISiteCatalogEntry)hashtable.get(pagename);
		}
		return entries;
	}
	
	/** 
	 * Get all pages with a given root element, sorted by page name
	 */
	public ISiteCatalogEntry[] getByElement(String elementname) {
		int count = 0;
		Enumeration keys = hashtable.keys();
		// The array is sized for every entry, but only the first count slots are filled and
		// sorted.
		String []pnames = new String [hashtable.size()];
		while(keys.hasMoreElements()) {
			ISiteCatalogEntry entry = (ISiteCatalogEntry)hashtable.get(keys.nextElement());
			if ( entry.getRootelement().equals(elementname)) {
				pnames[count] = entry.getPagename();
				count ++;
			}
		}
		// When nothing matches, an empty array is returned, never null.
		ISiteCatalogEntry []entries = new ISiteCatalogEntry[count];
		if (count > 0) {
			// Sorts by page name. For example, matches "b" and "a" are returned as [a, b].
			Arrays.sort(pnames, 0, count);
			for(int i = 0; i < count; i++) {
				ISiteCatalogEntry entry = get(pnames[i]);
				if(entry != null && entry.getRootelement().equals(elementname)) {
					entries[i] = entry;
				}
			}
		}
		
		return entries;
	}

	/** 
	 * Get number of pages
	 */
	public int count() {
		return hashtable.size();
	}

	/** 
	 * Get any one page, or null if the list is empty
	 */
	public ISiteCatalogEntry getOne() {
		// Which entry comes back is not defined once there is more than one.
		ISiteCatalogEntry sc=null;
		Enumeration keys = hashtable.keys();
		if ( keys.hasMoreElements() ) {
			Object pagename = keys.nextElement();
			sc = (ISiteCatalogEntry)hashtable.get(pagename);
		}
		return sc;
	}

	/** 
	 * Clear list
	 */
	public void clear() {
		hashtable.clear();
	}

}
