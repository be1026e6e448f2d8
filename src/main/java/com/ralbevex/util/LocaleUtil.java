package com.ralbevex.util;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.xcelerate.interfaces.IUser;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * LocaleUtil
 * 
 * This class determines the user's current session locale based on a combination
 * of user's selected preference and the browser locale preference.
 * 
 * 
 */
public class LocaleUtil { //NO_UCD

	/**
	 * The registered list name, the ICS object name and the table name below are used as variable
	 * names within the ICS request.
	 */
	private static final String USER_OBJECT = "userObject";
	private static final String TABLENAME = "tablename";
	private static final String LOCALE_MAP = "LocaleMap";
	private static final String EN_US = "en_US";
	private static final String ID = "id";
	private static final String INSTALLED_LOCALES = "installedLocalesList";
	
	private static Log _log =  LogFactory.getLog("com.ralbevex.logging.cs.xcelerate");
	
	/** 
	 * This method attempts to find the user's current session locale 
	 * based on the following criteria:
	 * 
	 * 1 - User's saved preference
	 * 
	 * 2 - Return the first matched locale of the installed 
	 * session locales based on the browser locale list
	 * 
	 * 3 -  Return the first installed locale on the system
	 * 
	 * 4 - Return the default locale
	 * 
	 *  @param ics
	 *  @param browserLocales
	 *  @return the appropriate locale for the user
	 *  @throws Exception
	 */
    public static String getUserLocale(ICS ics, List<Locale> browserLocales) throws Exception{
    	
    	// local variable to set to the user's locale
    	String locale = null;
    	// Set only by a browser or language match. A user preference sets locale directly instead,
    	// which skips every later step.
    	boolean localeFound = false; //used to track whether we found the locale
    	
    	// query the installed locales from the LocaleMap table
    	ics.SetVar(TABLENAME, LOCALE_MAP);
    	// Ordering by ordinal makes "first installed locale" in the final fallback the row with
    	// the lowest ordinal.
    	String sql = "Select * from " + LOCALE_MAP + " ORDER BY ordinal";
    	IList ilistResult = ics.SQL(LOCALE_MAP, sql , null, -1, true, true, null);

		// register the list so it can be used later
    	ics.RegisterList(INSTALLED_LOCALES, ilistResult);
    	
    	// check for errors
    	if (ics.GetErrno() == 0) { // no errors
    		
    		// Stays empty when LocaleMap has no rows. Then no step can match, and the final get(0)
    		// throws IndexOutOfBoundsException.
    		List<String> installedLocales = new ArrayList<String>();
    		
    		// get the list from CS. 
    		IList list = ics.GetList(INSTALLED_LOCALES);
    		
        	_log.debug("getting locales from LocaleMap");
    		if(list != null && list.hasData()) { //check if list has data
    			
    			// loop through the list to collect the installed locale ids
        		for (int index = 1; index <= list.numRows(); index++) {
        			list.moveTo(index);
        			String installedLocale;
    				try {
    					
    					// get current locale id from list
    					installedLocale = list.getValue(ID);
    	        		// add it to the list of installed locales
    	    			installedLocales.add(installedLocale);
    				} catch (NoSuchFieldException ex) {
    					// log exception and throw 
    			    	_log.error(ex);
    					// A row without an id column aborts the whole lookup instead of falling
    					// back to a default.
    					throw ex;
    				}
        			
        		}
    			_log.debug("installed Locales : " + installedLocales);
    		}
    		
    		/*
        	1. Check to see if the user has any preference saved. 
        	If the user has a preference, and that preference matches any of the installed locales in Content Server, 
        	then that is what will be returned. Otherwise, there's no match with what the user 
        	has saved as a preference, so move to step 2.
        	    	 */    		
    		// 1 - Get User preference
    		String userLocalePreference = getUserPreference(ics);
    		// A preference that is not installed is ignored, and the browser locales decide.
    		if(userLocalePreference!=null){
    			
    			// if the user preference is installed 
    			if(installedLocales.contains(userLocalePreference)){
    	        	_log.debug("returning user's preferred locale: " + userLocalePreference);
    				locale = userLocalePreference;
    			}
    			else
    	        	_log.debug("user's preferred locale is not installed: " + userLocalePreference);
    		}
    		
    		/* 
    		 * 2. If the user has no preference that matches any of the installed locales in Content Server, 
    		 * then Content Server takes the first preferred language locale sent in the HTTP request, and
    		 * 	   returns that language if there's a match in the installed locales.
    		 * 	   
        	 * If the first browser locale doesn't match any, then the next preferred browser locale is taken, 
        	 * and so on, until the match or lack thereof, is determined.  
        	 * If none of the preferred locales match with a locale installed in Content Server, 
        	 * then step 3 is taken.
        	 */
    		if(locale == null){
    			// With a null browser list, the first installed locale is returned.
    			if(browserLocales != null) {
    				for(int i=0; i < browserLocales.size();i++){
    					Locale browserLocale = browserLocales.get(i);
    		    		String browserLanguage = browserLocale.getLanguage();
    		    		// Upper-casing the country builds ids in the same form as EN_US. For
    		    		// example, "en" and "us" give "en_US".
    		    		String browserCountry = browserLocale.getCountry().toUpperCase();
    		    		
    		    		// Entries with no country skip the exact match and go straight to the
    		    		// language-only search.
    		    		if(browserCountry!=null && browserCountry.length()>0){
    		    			
    		    			// create a locale string based on language and country
    		    			String currentLocale = browserLanguage + "_" + browserCountry;
    		    			
    		    			// check if the locale is in the list of installed locales
    		    			if(installedLocales.contains(currentLocale)){
    		    				locale = currentLocale;
    		    				localeFound = true; // mark the fact that we have found the locale
        		    			_log.debug("browser locale is returned: " + locale);
    		    				break;
    		    			}
    		    			
    		    			// if there exists another browser locale
    		    			if(i+1 < browserLocales.size()){
    		    				
    		    				// get the next ... 
    		    				Locale nextBrowserLocale = browserLocales.get(i+1);
    		    				// Looks ahead one entry only when it has the same language. With
    		    				// [fr-CA, fr-FR] and only fr_FR installed, fr_FR is found while
    		    				// still on the first entry.
    		    				String nextBrowserLanguage = nextBrowserLocale.getLanguage();
    	    		    		String nextBrowserCountry = nextBrowserLocale.getCountry().toUpperCase();
    	    		    		
    	    		    		// make sure they have the same language, and have a country value
    	    		    		if(nextBrowserCountry!=null && 
    	    		    				nextBrowserCountry.length()>0 &&
    	    		    				nextBrowserLanguage.equalsIgnoreCase(browserLanguage)){
    	    		    			
    	    		    			// create a locale string based on next language and country
    	    		    			currentLocale = nextBrowserLanguage + "_" + nextBrowserCountry;
    	    		    			
    	    		    			// check if the locale is in the list of installed locales
    	    		    			if(installedLocales.contains(currentLocale)){
    	    		    				locale = currentLocale;
    	    		    				localeFound = true; // mark that we found it
    	        		    			_log.debug("browser locale is returned: " + locale);
    	    		    				break;
    	    		    			}
    	    		    		}
    		    			}
    		    		}
    		    		else
    		    			_log.debug("Trying to find a locale which matches just the language");
    		    		
    		    		/*********************
    		    		 * 3 - if we have not found it yet 
    		    		 */
    		    		if(!localeFound){
    		    			
    		    			// try to check if the locale is in the list of installed locales
    		    	        Iterator<String> installedIterator = installedLocales.iterator();
    		    			// The first installed id, in ordinal order, that starts with
    		    			// "language_" wins, even if the browser sent a country. This runs
    		    			// before later browser entries are tried. So [en-AU, fr-FR] with
    		    			// installed [fr_FR, en_GB] returns en_GB, not fr_FR.
    		    			while(installedIterator.hasNext()) {
    		    				String currLocale = installedIterator.next();
    		    				// if the current locale starts with the browser locale
    		    				if (currLocale.startsWith(browserLanguage + "_")) {
	        		    			_log.debug("browser locale is returned: " + currLocale);
	        		    			locale = currLocale;
	        		    			localeFound = true;
	        		    			break;
    		    				}
    		    	        }
    		    		}
    		    		
    		    		// Stops at the first match. Otherwise the next browser locale is tried.
    		    		if(localeFound)
        	    			break;
    		    		else if(browserCountry==null || browserCountry.length()<=0)
    		    			_log.debug("browser language is not installed: " + browserLanguage);
    				}
    				
    				
    			}
    		
	    		/* 
	    		 * 4. If none of the languages in the preferred locales list match any languages installed in Content Server,
	    		 *  		return the first language found in Content Server. */
				if(!localeFound){
					// Reached when there is no usable preference and no browser entry matched by
					// country or language.
					_log.debug("Locale not found");
					locale = installedLocales.get(0);
	    			_log.debug("Returing the first language found in CS: " + locale);
				}
    		}
    	}
		else {
			// Used only when the LocaleMap query reported an error through GetErrno.
			_log.debug("Returing default locale " + EN_US);
			locale = EN_US;
		}
    	
    	return locale;
    }

    /** 
	 * This method attempts to find the user's current session locale 
	 * based on the following criteria:
	 * 
	 * 1 - User's saved preference
	 * 
	 * 2 - Return the first matched locale of the installed 
	 * session locales based on the browser locale list
	 * 
	 * 3 -  Return the first installed locale on the system
	 * 
	 * 4 - Return the default locale
	 * 
	 *  @param ics
	 *  @param browserLocalesEnum Enumeration of the browser locales
	 *  @return the appropriate locale for the user
	 *  @throws Exception
	 */
    public static String getUserLocale(ICS ics, Enumeration<Locale> browserLocalesEnum) throws Exception{
    	// Drains the enumeration into a list so the lookup can index ahead by one. The enumeration
    	// is fully consumed.
    	List<Locale> browserLocales = new ArrayList <Locale>();
    	while(browserLocalesEnum.hasMoreElements()){
			browserLocales.add(browserLocalesEnum.nextElement());
		}
    	return getUserLocale(ics, browserLocales);
    }


	private static String getUserPreference(ICS ics) throws Exception {
		String loggedInUserName;
		_log.debug("getting logged in user Name ");
		loggedInUserName = getLoginUserName(ics);
    	_log.debug("getting userPreference for: " + loggedInUserName);
		// No preference is read for an empty name or DefaultReader, so browser locales decide.
		if(loggedInUserName==null || loggedInUserName.length()<=0 || "DefaultReader".equals(loggedInUserName))
			return null;
		// The tag stores the user under USER_OBJECT in the ICS object pool, and the next line
		// reads it back.
		usermanagerGetuserfromname(ics, loggedInUserName, USER_OBJECT);
		IUser iuser = (IUser)ics.GetObj(USER_OBJECT);
		// This string is compared exactly against LocaleMap ids, so its case and form must match
		// them.
		return iuser.getLocale();
	}

	private static void usermanagerGetuserfromname(ICS ics, String user,
			String objvarname) throws Exception {
		FTValList args = new FTValList();
		args.setValString("USERNAME", user);
		args.setValString("OBJVARNAME", objvarname);
		ics.runTag("USERMANAGER.GETUSERFROMNAME", args);
		// The error propagates out of getUserLocale; no default locale is returned.
		if (ics.GetErrno() != 0) {
			throw new Exception("Unable to get user from name for user :"+ user);
		}
	}

	private static String getLoginUserName(ICS ics) throws Exception {
		FTValList args = new FTValList();
		args.setValString("VARNAME", "loginusername");
		ics.runTag("USERMANAGER.GETLOGINUSERNAME", args);
		if (ics.GetErrno() != 0) {
			throw new Exception("Unable to get loginuser user");
		}
		// The tag writes the name into the variable named by VARNAME above.
		return ics.GetVar("loginusername");
	}	
}
