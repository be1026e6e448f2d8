package com.zalralix.xcelerate.common;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.xcelerate.interfaces.ISiteList;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * People can get into sites in this version of Xcelerate.
 * This class stores a lists of sites in a convenient way
 */
public class SiteList implements Serializable, ISiteList {

	/**
	 * Serialization ID.
	 */
	private static final long serialVersionUID = 1162614497389845604L;

	/**
	 * Hash that contains all the values.
	 */
	private Hashtable hashtable;
	
	/**
	 * Constructor.
	 */
	public SiteList() {
		// A null hashtable means "all sites" and an empty one means none, the same as in RoleList.
		hashtable=new Hashtable();
	}
	
	///////////////////////////////////////////////////////////////////////////
	//
	// ISiteList interface implementation
	//
	///////////////////////////////////////////////////////////////////////////

	/** 
	 * Returns a site list that is identical to this site list
	 */
	public Object clone() {
		SiteList rval=new SiteList();
		if ( hashtable==null ) {
			rval.hashtable=null;
		} else {
			rval.hashtable=(Hashtable) hashtable.clone();
		}
		return rval;
	}

	/** 
	 * Copy content of site list into a given src variable of a given ics object
	 * @param ics an ICS object whose variable is being set
	 * @param src a prefix for the variable that receives the site IDs
	 */
	public void scatter(ICS ics, String src) {

		StringBuffer sbr=new StringBuffer();
		// IDs are joined with ";" and not with "," as in RoleList. For example, sites 1 and 7 give
		// "1;7" or "7;1".
		Long [] stringlist=getAllSites();
		if ( stringlist==null ) {
			// "_ALL_" is the marker that gather turns back into the all-sites state.
			ics.SetVar(src+"sites","_ALL_");
			return;
		}
		int i=0;
		while ( i<stringlist.length ) {
			if ( i>0 ) {
				//
				// Separator
				//
				sbr.append(";");
			}
			sbr.append(stringlist[i++].toString());
		}
		ics.SetVar(src+"sites",sbr.toString());
	}

	/** 
	 * Fill content of site list from a given dst variable of a given ics object
	 * @param ics an ICS object that contains site settings
	 * @param dst a prefix for the variable that contains site IDs
	 */
	public void gather(ICS ics, String dst) {
		int i=0;
		int j;
		// A missing variable gives an empty list; only the exact value "_ALL_" means all sites.
		String value=ics.GetVar(dst+"sites");
		if ( hashtable!=null ) {
			hashtable.clear();
		} else {
			hashtable=new Hashtable();
		}
		if ( value==null ) {
			//
			// Leave it empty
			//
			return;
		}
		if ( value.equals("_ALL_") ) {
			hashtable=null;
			return;
		}
		do {
			// Empty segments are skipped. A segment that is not a number throws
			// NumberFormatException after the earlier IDs are already stored. For example, "1;2;x"
			// fails after adding 1 and 2.
			j=value.indexOf(";",i);
			if (j==-1) {
				//
				// That's it guys, the end of the line
				//
				String pgname=value.substring(i); //assume that here lies the last one
				if ( pgname.length()>0 ) {
					// IDs are stored as Long, so later lookups must also pass a Long; an Integer
					// or a String never matches.
					Long pID = new Long (pgname);
					hashtable.put(pID,pID);
				}
				return;
			}
			String pgname=value.substring(i,j);
			if ( pgname.length()>0 ) {
				Long pID = new Long (pgname);
				hashtable.put(pID,pID);
			}
			i=j+1;
		} while(true);
	}
	
	/** 
	 * Return list of site IDs
	 * If hash table is null then this is special case and null is returned
	 * @return array of Longs containing all the sites,
	 *		 or null if hash table is null
	 */
	public Long[] getAllSites() {
		Long[] rval;
		if ( hashtable==null ) {
			return null;
		}
		rval=new Long[hashtable.size()];
		int i=0;
		for (Enumeration elements = hashtable.elements() ; elements.hasMoreElements() ;) {
			Long site=(Long )elements.nextElement();
 			rval[i++]=site;
		}
		return rval;
	}

	/** 
	 * Add site from given Long
	 * @param pubID - Long site ID to add to site list
	 */
	public void addSite(Long pubID) {
		// On an all-sites list, adding or deleting a site does nothing; call clearSites first to
		// get an explicit list.
		if ( hashtable!=null ) {
			hashtable.put(pubID,pubID);
		}
	}

	/** 
	 * Delete site with given Long
	 * @param pubID - Long site ID to delete from site list
	 */
	public void deleteSite(Long pubID) {
		if ( hashtable!=null ) {
			hashtable.remove(pubID);
		}
	}

	/** 
	 * Delete all site from site list
	 */
	public void clearSites() {
		if ( hashtable!=null ) {
			hashtable.clear();
		} else {
			hashtable=new Hashtable();
		}
	}

	/** 
	 * Set all sites
	 */
	public void setAll() {
		hashtable=null;
	}

	/** 
	 * if hash table is null then this is special case meaning all sites
	 * @return true if site list is set to all
	 */
	public boolean isAll() {
		if ( hashtable==null ) {
			return true;
		}
		return false;
	}

	/** 
	 * if hash table is null then this is means "ALL"
	 * and returns -1.
	 * @return number of sites in this list.
	 */
	public int getNumSites() {
		if ( hashtable!=null ) {
			return hashtable.size();
		}
		// -1 marks the all-sites state; it is not a count.
		return -1;
	}

	/** 
	 * Returns wether this site appears in a list
	 * @return bool if this site is in list
	 */
	public boolean hasSite(Long pubID) {
		if ( hashtable==null ) {
			//
			// All sites by definition are in this group
			//
			return true;
		}
		// contains() checks values; this works because each ID is stored as both key and value.
		return hashtable.contains(pubID);
	}

}
