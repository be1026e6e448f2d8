package com.zalralix.xcelerate.common;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;
import COM.FutureTense.Interfaces.Utilities;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.IElementCatalogEntry;
import com.zalralix.xcelerate.util.BaseTable;
import com.zalralix.xcelerate.util.XcelErrorCode;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Class describing access to the ElementCatalog database table
 */
public class ElementCatalogTable extends BaseTable
{

    /**
     * All queries and catalog manager commands in this class go to this table.
     */
    private final static String tablename = "ElementCatalog";

    private static String elementnameField = "elementname";
    private static String descriptionField = "description";
    private static String urlField = "url";
    private static String resdetails1Field = "resdetails1";
    private static String resdetails2Field = "resdetails2";

    /**
	Construct an object encapsulating an instance of the table
    @param ics ICS session data
    @throws AssetException error encountered accessing the system
    **/	
    public ElementCatalogTable(ICS ics)
	throws AssetException
    {
		super(ics,tablename);
    }	

    /**
	Retrieve the info associated with one of the objects in the table
    @param elementname String naming the element 
    @return entry associated with the object
    @throws AssetException error encountered accessing the system
    **/	
	public IElementCatalogEntry getEntry(String elementname)
	throws AssetException
    {
		IElementCatalogEntry retval = null;
		String sqldata = "SELECT * FROM " + getTableName()
				+ " WHERE " + elementnameField + "=" + quoteSQLString(elementname);
		IList x = querySQL(sqldata);
		// An unknown name never yields null. It yields a new entry carrying just that name.
		if (!x.hasData()) {
	    	retval = new ElementCatalogEntry(getICS(),elementname);
		} else {
	    	// Rows are numbered from 1, and only the first matching row is used.
	    	x.moveToRow(3,1);
	    	retval = buildElementCatalogEntry(x);
		}  
		return(retval);
    }
  
    /**
	Inserts a row in the table for the given entry, replacing any existing one
    @param entry ElementCatalogEntry value 
    @exception AssetException error encountered accessing the system
    **/	
	public void setEntry(IElementCatalogEntry entry)
	throws AssetException
	{
        // Any existing row is deleted first, together with its uploaded files, because addrow
        // would not replace it.
        IList x = querySQL("SELECT 1 FROM "+getTableName()+" WHERE "+elementnameField+"="+quoteSQLString(entry.getElementname()));
        if (x.hasData()) {
	  		deleteEntry(entry);
		}
		String sFile = entry.getUrlSpec();
		// When the url spec is empty, the old row is still deleted but nothing is added. A
		// setEntry call with no url spec therefore acts as a delete.
		if (sFile != null && (sFile.length()>0)) {
	    	FTValList list = new FTValList();
	    	list.setValString("tablename",getTableName());
	    	list.setValString("ftcmd","addrow");
	    	list.setValString(elementnameField,entry.getElementname());
	    	list.setValString(descriptionField,entry.getDescription());
	    	// The url spec is split into file and folder parts. The url column itself receives the
	    	// file contents.
	    	list.setValString(urlField+"_file",Utilities.fileFromSpec(sFile));
	    	list.setValString(urlField+"_folder",Utilities.pathFromSpec(sFile));
	    	list.setValString(urlField,entry.getUrlFileData());
	    	list.setValString(resdetails1Field,entry.getResDetails1());
	    	list.setValString(resdetails2Field,entry.getResDetails2());
	    	callCatalogManager(list);
		}  
    }	
    
    
    /**
	Inserts rows in the table for the given entries that have a url spec
    @param rootelement String naming the root element
    @param entries ElementCatalogEntry values 
    @exception AssetException error encountered accessing the system
    **/	
	public void setEntries(String rootelement, IElementCatalogEntry[] entries)
	throws AssetException
	{
		FTValList list = new FTValList();
	    list.setValString("tablename",getTableName());
	    list.setValString("ftcmd","addrows");
		// j counts only the entries that get added, so the field suffixes run contiguously from 0.
		// For example, url specs at indexes 0 and 2 give elementname0 and elementname1.
		int j = 0;
		for (int i = 0; i < entries.length; i++) {
			String sFile = entries[i].getUrlSpec();
			if (sFile != null && (sFile.length()>0)) {
		    	list.setValString(elementnameField+j,entries[i].getElementname());
		    	list.setValString(descriptionField+j,entries[i].getDescription());
		    	list.setValString(urlField+j+"_file",Utilities.fileFromSpec(sFile));
		    	list.setValString(urlField+j+"_folder",Utilities.pathFromSpec(sFile));
		    	list.setValString(urlField+j,entries[i].getUrlFileData());
		    	list.setValString(resdetails1Field+j,entries[i].getResDetails1());
		    	list.setValString(resdetails2Field+j,entries[i].getResDetails2());
		    	j++;
			}  
		}
		// No command is sent when no entry has a url spec.
		if (j > 0)
	    	callCatalogManager(list);
    }	
    
    
    /**
	Deletes the row for the given entry, along with its uploaded files
    @param entry ElementCatalogEntry to delete
    @exception AssetException error encountered accessing the system
    **/	
	public void deleteEntry(IElementCatalogEntry entry)
	throws AssetException
	{
	    try 
		{
			if (entry!=null) {
	    		String elementname = entry.getElementname();
	    		// A null entry, an empty name or a missing row does nothing. Failures from the
	    		// catalog manager are passed on to the caller.
	    		if (elementname!=null && (elementname.length()>0)) {
					FTValList list = new FTValList();
		    		list.setValString("tablename",getTableName());
					list.setValString("ftcmd","deleterow");
					list.setValString("Delete uploaded file(s)","yes");
					list.setValString("primarykey",elementnameField);
					list.setValString("tablekey",elementnameField);
					list.setValString("tablekeyvalue",elementname);
					list.setValString("Dont fail if row not found","true");
					callCatalogManager(list);
	    		}
			}
	    } catch (AssetException exp) { throw exp; }
	}
	
	public void deleteEntries(IElementCatalogEntry[] entries)
		throws AssetException
	{
	    AssetException failure = null;
	    if (entries != null) {
			// Each entry is deleted on its own, so a failure on one entry does not stop the rest.
			for (int i = 0; i < entries.length; i++) {
				try {
					deleteEntry(entries[i]);
				} catch (AssetException exp) {
					if (failure == null)
						failure = exp;
				}    
			}		
		}		
		if (failure != null)
			throw failure;
	}
	
	
	public void deleteEntries(String[] rootelements)
	throws AssetException
    {
    	// This builds a quoted, comma-separated list. For example, {"a","b"} becomes 'a','b'.
    	StringBuffer roots = new StringBuffer();
		boolean needcomma = false;
		for (int i = 0; i < rootelements.length; i++) {
		    if(needcomma)
				roots.append(",");
		    roots.append(quoteSQLString(rootelements[i]));
		    needcomma = true;
		}
		String sqldata = "Select " + elementnameField 
		+ " from "+getTableName()+" where "+elementnameField+" in ("+roots+")";
		deleteSQL(sqldata, elementnameField);
    }
	
	public void deleteEntries(String rootelement)
	throws AssetException
    {
		// This matches the root name itself and any name beginning with the root and a colon. For
		// example, "foo" matches "foo", "foo:1" and "foo:1:1", but not "foobar".
		String sqldata = "SELECT * FROM " + getTableName()
						+ " WHERE " + elementnameField + "=" + quoteSQLString(rootelement)
						+ " OR " + elementnameField + " LIKE " + quoteSQLString(escapeLike(rootelement)+":%")
						+ " ESCAPE '!'";
		IList deletethese = querySQL(sqldata);
		try {
		    if (deletethese != null && deletethese.hasData()) {
				FTValList list = new FTValList();
		    	list.setValString("tablename",getTableName());
				list.setValString("ftcmd","deleterows");
				list.setValString("Delete uploaded file(s)","yes");
				list.setValString("primarykey",elementnameField);
				
				int i = 0;
				while (deletethese.moveToRow(3, i + 1)) {
					// Rows are numbered from 1 while the field suffixes start at 0, so row 1 fills
					// elementname0.
					list.setValString (elementnameField+i, deletethese.getValue(elementnameField));
					i++;
				}
				if (i > 0)
					callCatalogManager(list);
		    }
	
		    // The list is registered as null to release it from the session once the rows have
		    // been read.
		    if (deletethese != null)
	    		getICS().RegisterList(deletethese.getName(),null);
		}
		catch (NoSuchFieldException exp) {
		    getICS().LogMsg( "ElementCatalogTable."+"deleteEntries exception "+exp);
		}
    }
    
    private static String escapeLike(String s)
    {
		if (s == null)
			return s;
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '!' || c == '%' || c == '_')
				sb.append('!');
			sb.append(c);
		}
		return sb.toString();
    }

    /**
	Builds an entry object from the current row
    @param x IList of rows, currently positioned on the correct row
    @return IElementCatalogEntry of the current row
    @exception AssetException
    **/	
    private IElementCatalogEntry buildElementCatalogEntry(IList x)
		throws AssetException
    {
		ElementCatalogEntry ec = new ElementCatalogEntry();
		try {
			ec.setElementname(x.getValue(elementnameField));
			ec.setDescription(x.getValue(descriptionField));
			ec.setUrlSpec(x.getValue(urlField));
			// The url column is read twice: once as the stored spec and once as the contents of
			// its file.
			ec.setUrlFileData(x.getFileString(urlField));
			ec.setResDetails1(x.getValue(resdetails1Field));
			ec.setResDetails2(x.getValue(resdetails2Field));
		}
		catch (NoSuchFieldException e) {
			// The error number is set before throwing so that callers can read it from ICS.
			getICS().SetErrno(XcelErrorCode.MISSING_FIELD);
			throw new AssetException(e.getMessage());
		}
		return(ec);
    }
    
	/**
	 * Return an array of all the entries rooted at the passed element name.
	 * If we were passed "foo", we will return entries for object "foo" and "foo:1" , "foo:1:1" etc
	 * 
	 * @param elementname
	 *            String
	 * @return IElementCatalogEntry[], or null if there are none
	 * @throws AssetException
	 */
	 
	public IElementCatalogEntry[] getVariants(String elementname)
	throws AssetException
    {
		IElementCatalogEntry[] entries = null;
		String sqldata = "SELECT * FROM " + getTableName() + " WHERE " + elementnameField + " LIKE " +
						quoteSQLString(escapeLike(elementname)+":%") + " ESCAPE '!' OR " + elementnameField + "=" +
						quoteSQLString(elementname);
		IList x = querySQL(sqldata);
		if (x.hasData()) {
			// The array is sized to the row count. When there are no rows, null is returned
			// instead of an empty array.
			entries = new IElementCatalogEntry[x.numRows()];
	    	for (int i = 0; x.numRows() > i; i++) {
				x.moveToRow(3,i + 1);
				entries[i] = buildElementCatalogEntry(x);
			}
		}
		return entries;
    }
    
    /**
	 *	Return an array of all the entry names rooted at the passed rootelementfields
	 *  If there is an entry name which is identical in name to that passed, this will be included.
	 * 
	 *	e.g. if an entry has an entry name of foo:bar:baz and one called foo, if we are passed "foo"
	 * then we will get both names back
	 * 
	 *	@param rootelementfields array of entry names
	 *	@return array of entry names, or null if there are none
     *	@throws AssetException error in accessing the database
     */
     
	public String[] getElementNames(String[] rootelementfields)
		throws AssetException
    {
		String[] retval = null;
		Vector roots = new Vector();
		for (int i = 0; i < rootelementfields.length; i++) {
			IElementCatalogEntry ecs[] = getVariants(rootelementfields[i]);
			if (ecs == null)
				continue;
			for (int j = 0; j < ecs.length; j++)
			{
				// Overlapping roots repeat names. For example, passing both "foo" and "foo:1"
				// lists "foo:1" twice.
				roots.add(ecs[j].getElementname());
			}
		}
		// Null is returned, never an empty array, when no root has any entries.
		if (roots.size() > 0) {
	    	retval = new String[roots.size()];
	    	Enumeration enoom = roots.elements();
	    	int i = 0; 
	    	while (enoom.hasMoreElements()) {
				retval[i] = (String)enoom.nextElement();
				i++;
			}
		}
	return(retval);
	}
    
}
