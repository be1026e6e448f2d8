package com.zalralix.xcelerate.common;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.site.Publication;

import java.util.Hashtable;

/**
 *  Class that caches publications.<p> Checks whether the specified
 *  publication exists and returns result. If the publication already
 *  exists in the cache, then the stored value is returned. Otherwise
 *  a new query is made to the database to check whether this
 *  publication exists.<p>
 */
public class PublicationCache {
	/**
	 *  ICS object used for database queries
	 */
	protected ICS ics;
	/**
	 *  Hashtable containing key-value pairs. The key is a pubid, the
	 *  value is a boolean, containing true when the previous lookup
	 *  succeeded, or false when the lookup failed.
	 */
	protected Hashtable hashtable;
	/**
	 *  Constant string with one digit '0'
	 */
	protected static final String ZERO = "0";

	/**
	 *  Constructor that uses a specified ICS object.
	 *
	 *@param  ics  ICS object used for database queries
	 */
	public PublicationCache(ICS ics) {
		// The cache lives as long as this object. Nothing is ever removed, so a result, even
		// false, is reused for later calls.
		this.hashtable = new Hashtable();
		this.ics = ics;
	}


	/**
	 *  Checks whether the publication with given id exists in the system
	 *
	 *@param  pubid                      id of Publication to check
	 *@return                            true if publication exists or
	 *      false if publication does not
	 *@exception  AssetException  a database error has occurred
	 */
	public boolean checkPublication(String pubid) throws AssetException {
		/*
		 * Special case for pubid = 0 or empty site. We know we do not
		 * check publication and we therefore should return true.
		 */
		if (pubid.length() == 0 || pubid.equals(ZERO)) {
			// A null pubid is not handled and would fail on length().
			return true;
		}

		/*
		 * Get the value from the hashtable. If there was no such entry
		 * then make a new entry into the cache.
		 */
		Boolean exists = (Boolean)hashtable.get(pubid);

		/*
		 * If this is the first time we look for this pubid, then query the
		 * database.
		 */
		if (exists == null) {

			// Publication.List is asked for the single id; a list with no rows means the
			// publication does not exist.
			FTValList parms = new FTValList();
			parms.setValString("id", pubid);

			/*
			 * Fetch the publication.
			 */
			IList list = Publication.List(ics, parms, null);

			if (list == null) {
				// Only negative errno values other than -101 count as failures. When no list comes
				// back otherwise, the result is false.
				int errno = ics.GetErrno();
				/*
				 * Not finding a publication is not an error.
				 */
				if (errno < 0 && errno != -101) {
					throw new AssetException("Error reading publication: " + errno);
				}
				exists = new Boolean(false);
			} else {
				// Failed lookups are cached as false as well, so a publication added later is not
				// seen through this instance.
				exists = new Boolean(list.hasData());
			}
            
			/*
			 * Store result in hashtable.
			 */
			hashtable.put(pubid, exists);
		}
		return exists.booleanValue();
	}

}
