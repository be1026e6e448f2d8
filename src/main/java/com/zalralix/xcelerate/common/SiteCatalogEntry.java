package com.zalralix.xcelerate.common;

import COM.FutureTense.ContentServer.CacheInfo;
import COM.FutureTense.ContentServer.PageData;
import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.ralbevex.assetapi.def.AttributeDef;
import com.ralbevex.assetapi.def.AttributeDefProperties;
import com.ralbevex.assetapi.def.AttributeTypeEnum;
import com.zalralix.xcelerate.asset.AttributeDefImpl;
import com.zalralix.xcelerate.interfaces.ISiteCatalogEntry;
import com.zalralix.xcelerate.util.XcelProperties;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * This class is a wrapper class around the PageData class it contains. It
 * provides several accessors and utility methods to operate on a SiteCatalog
 * row in a generic way. It uses standard utility methods to store and receive
 * field data to and from arbitrary cs elements.
 * 
 */
public class SiteCatalogEntry implements ISiteCatalogEntry, Serializable {
	private static final long serialVersionUID = 7190476979765833285L;

	/**
	 * Reads one of three stream layouts, chosen by the leading int. An unknown version throws
	 * IOException instead of reading fields that do not line up.
	 */
	public void readObject(ObjectInputStream is) throws IOException,
			ClassNotFoundException {
		int version = is.readInt();
		switch (version) {
		// Version 1 stored the default arguments and page criteria as two '&'-joined strings, and
		// one cache info shared by CS and SS. setResArgs and setCacheInfo turn these into the
		// newer fields, so pd must be created before them.
		case 1:
			pd = new PageData((String) is.readObject());
			pd.setRootElement((String) is.readObject());
			String resargs1 = (String) is.readObject();
			String resargs2 = (String) is.readObject();
			setResArgs(resargs1, resargs2);

			String cacheinfo = (String) is.readObject();
			setCacheInfo(cacheinfo);

			pd.setAcl((String) is.readObject());
			pd.setStatus((String) is.readObject());
			break;
		// Version 2 is the VERSION layout without the trailing pageletOnly flag, so that flag
		// keeps its PageData default.
		case 2: {
			pd = new PageData((String) is.readObject());
			pd.setRootElement((String) is.readObject());
			String args = (String) is.readObject();
			// A null or empty string leaves the PageData's own default arguments in place. The
			// "{}" written for an empty map yields no tokens, so it is set as an empty map.
			if (args != null && args.length() > 0) {
				HashMap defaultargs = new HashMap();
				// The stored string is the map's toString, such as "{rendermode=live, c=Page}".
				// Splitting on commas, brackets and braces and then trimming gives
				// "rendermode=live" and "c=Page". A key or value that holds any of those
				// characters comes back split, so only plain tokens survive the round trip.
				StringTokenizer tok = new StringTokenizer(args, ",[]{}");
				while (tok.hasMoreElements()) {
					String arg = (String) tok.nextElement();
					arg = arg.trim();
					int index = arg.indexOf('=');
					// index > 0 drops tokens with no '=' and tokens with an empty key. The split
					// is at the first '=', so a value may itself contain '='.
					if (index > 0) {
						defaultargs.put(arg.substring(0, index), arg
								.substring(index + 1));
					}
				}
				pd.setDefaultArguments(defaultargs);
			}
			String pagecriteria = (String) is.readObject();
			if (pagecriteria != null && pagecriteria.length() > 0) {
				HashSet criteria = new HashSet();
				StringTokenizer tok = new StringTokenizer(pagecriteria, ",[]{}");
				while (tok.hasMoreElements()) {
					String crit = (String) tok.nextElement();
					crit = crit.trim();
					criteria.add(crit);
				}
				pd.setPageCriteria(criteria);
			}
			CacheInfo cscacheInfo = CacheInfo
					.getCacheInfo((String) is.readObject());
			pd.setCSCacheInfo(cscacheInfo);
			CacheInfo sscacheInfo = CacheInfo
					.getCacheInfo((String) is.readObject());
			pd.setSSCacheInfo(sscacheInfo);
			pd.setAcl((String) is.readObject());
			pd.setStatus((String) is.readObject());
			break;
		}
		// This case reads the newest layout. When VERSION is raised, the layout it replaces needs
		// its own numbered case here and in the constructor.
		case VERSION: {
			pd = new PageData((String) is.readObject());
			pd.setRootElement((String) is.readObject());
			String args = (String) is.readObject();
			if (args != null && args.length() > 0) {
				HashMap defaultargs = new HashMap();
				StringTokenizer tok = new StringTokenizer(args, ",[]{}");
				while (tok.hasMoreElements()) {
					String arg = (String) tok.nextElement();
					arg = arg.trim();
					int index = arg.indexOf('=');
					if (index > 0) {
						defaultargs.put(arg.substring(0, index), arg
								.substring(index + 1));
					}
				}
				pd.setDefaultArguments(defaultargs);
			}
			String pagecriteria = (String) is.readObject();
			if (pagecriteria != null && pagecriteria.length() > 0) {
				HashSet criteria = new HashSet();
				StringTokenizer tok = new StringTokenizer(pagecriteria, ",[]{}");
				while (tok.hasMoreElements()) {
					String crit = (String) tok.nextElement();
					crit = crit.trim();
					criteria.add(crit);
				}
				pd.setPageCriteria(criteria);
			}
			CacheInfo cscacheInfo = CacheInfo
					.getCacheInfo((String) is.readObject());
			pd.setCSCacheInfo(cscacheInfo);
			CacheInfo sscacheInfo = CacheInfo
					.getCacheInfo((String) is.readObject());
			pd.setSSCacheInfo(sscacheInfo);
			pd.setAcl((String) is.readObject());
			pd.setStatus((String) is.readObject());
			pd.setPageletOnly(is.readBoolean());
			break;
		}
		default:
			throw new IOException("Bad version " + this.getClass().getName());
		}
	}

	// this is a version number for the object. If you add any new fields in
	// particular you need to increment this number so
	// readobject will know what it's dealing with.
	protected static final int VERSION = 3;

	// readobject and writeobject functions for serializable java objects.
	public SiteCatalogEntry(ObjectInputStream is) throws IOException,
			ClassNotFoundException {
		// please note, if you add any new fields to the internals of this class
		// you must change the readobject accordingly
		// If the object read in from the database is the version 1 format you
		// need to populate the new fields from the
		// old.
		// To do the above 2 steps, when adding an entirely new field increment
		// the version number of VERSION, set up the old style case
		// and change the new style case as needed.
		// When removing a field increment the version number of the VERSION,
		// set up the old style case and change the new style case as needed.
		int version = is.readInt();
		// This switch must stay the same as the one in readObject; both read the layout that
		// writeObject writes.
		switch (version) {
		case 1:
			pd = new PageData((String) is.readObject());
			pd.setRootElement((String) is.readObject());
			String resargs1 = (String) is.readObject();
			String resargs2 = (String) is.readObject();
			setResArgs(resargs1, resargs2);

			String cacheinfo = (String) is.readObject();
			setCacheInfo(cacheinfo);

			pd.setAcl((String) is.readObject());
			pd.setStatus((String) is.readObject());
			break;
		case 2: {
			pd = new PageData((String) is.readObject());
			pd.setRootElement((String) is.readObject());
			String args = (String) is.readObject();
			if (args != null && args.length() > 0) {
				HashMap defaultargs = new HashMap();
				StringTokenizer tok = new StringTokenizer(args, ",[]{}");
				while (tok.hasMoreElements()) {
					String arg = (String) tok.nextElement();
					arg = arg.trim();
					int index = arg.indexOf('=');
					if (index > 0) {
						defaultargs.put(arg.substring(0, index), arg
								.substring(index + 1));
					}
				}
				pd.setDefaultArguments(defaultargs);
			}
			String pagecriteria = (String) is.readObject();
			if (pagecriteria != null && pagecriteria.length() > 0) {
				HashSet criteria = new HashSet();
				StringTokenizer tok = new StringTokenizer(pagecriteria, ",[]{}");
				while (tok.hasMoreElements()) {
					String crit = (String) tok.nextElement();
					crit = crit.trim();
					criteria.add(crit);
				}
				pd.setPageCriteria(criteria);
			}
			CacheInfo cscacheInfo = CacheInfo
					.getCacheInfo((String) is.readObject());
			pd.setCSCacheInfo(cscacheInfo);
			CacheInfo sscacheInfo = CacheInfo
					.getCacheInfo((String) is.readObject());
			pd.setSSCacheInfo(sscacheInfo);
			pd.setAcl((String) is.readObject());
			pd.setStatus((String) is.readObject());
			break;
		}
		case VERSION: {
			pd = new PageData((String) is.readObject());
			pd.setRootElement((String) is.readObject());
			String args = (String) is.readObject();
			if (args != null && args.length() > 0) {
				HashMap defaultargs = new HashMap();
				StringTokenizer tok = new StringTokenizer(args, ",[]{}");
				while (tok.hasMoreElements()) {
					String arg = (String) tok.nextElement();
					arg = arg.trim();
					int index = arg.indexOf('=');
					if (index > 0) {
						defaultargs.put(arg.substring(0, index), arg
								.substring(index + 1));
					}
				}
				pd.setDefaultArguments(defaultargs);
			}
			String pagecriteria = (String) is.readObject();
			if (pagecriteria != null && pagecriteria.length() > 0) {
				HashSet criteria = new HashSet();
				StringTokenizer tok = new StringTokenizer(pagecriteria, ",[]{}");
				while (tok.hasMoreElements()) {
					String crit = (String) tok.nextElement();
					crit = crit.trim();
					criteria.add(crit);
				}
				pd.setPageCriteria(criteria);
			}
			CacheInfo cscacheInfo = CacheInfo
					.getCacheInfo((String) is.readObject());
			pd.setCSCacheInfo(cscacheInfo);
			CacheInfo sscacheInfo = CacheInfo
					.getCacheInfo((String) is.readObject());
			pd.setSSCacheInfo(sscacheInfo);
			pd.setAcl((String) is.readObject());
			pd.setStatus((String) is.readObject());
			pd.setPageletOnly(is.readBoolean());
			break;
		}
		default:
			throw new IOException("Bad version " + this.getClass().getName());
		}
	}

	@SuppressWarnings("boxing")
	public void writeObject(ObjectOutputStream os) throws IOException {
		// Fields must be written in exactly the order the VERSION case reads them. pd must be set,
		// and the default arguments, page criteria and both cache infos must be non-null because
		// each is turned into a string.
		os.writeInt(VERSION);
		os.writeObject(pd.toString());
		os.writeObject(pd.getRootElement());
		os.writeObject(pd.getDefaultArguments().toString());
		os.writeObject(pd.getPageCriteria().toString());
		os.writeObject(pd.getCSCacheInfo().toString());
		os.writeObject(pd.getSSCacheInfo().toString());
		os.writeObject(pd.getAcl());
		os.writeObject(pd.getStatus());
		os.writeBoolean(pd.isPageletOnly());
	}

	PageData pd = null;

	/**
	 * These names are the keys used by gather, scatter, set, get, inspect and the AttributeDef
	 * factories. Changing one changes the request variable names on both the reading and the
	 * writing side.
	 */
	private static String pagenameField = "pagename";

	private static String rootelementField = "rootelement";

	private static String defaultArgumentsField = "defaultarguments";

	private static String nameField = "name";

	private static String valueField = "value";

	private static String pageCriteriaField = "pagecriteria";

	private static String cscacheinfoField = "cscacheinfo";

	private static String sscacheinfoField = "sscacheinfo";

	private static String aclField = "acl";

	private static String csstatusField = "csstatus";

	private static String pageletonly = "pageletonly";

	public SiteCatalogEntry() {
	}

	/**
	 * Creates an entry whose root element is the same as its pagename. It
	 * tries to glean as much back end pagedata as possible from the properties
	 * files.
	 *
	 * @param ics
	 *            Current cs context
	 * @param pagenamevalue
	 *            this entry's pagename.
	 */
	public SiteCatalogEntry(ICS ics, String pagenamevalue) {
		// The pagename doubles as the root element. No asset type is passed, so no c default
		// argument is added.
		this(ics, pagenamevalue, pagenamevalue, null);
	}

	/**
	 * Creates an entry, taking the default page criteria, cache info, acl and
	 * status from the properties files.
	 *
	 * @param ics
	 *            active cscontext.
	 * @param pagenamevalue
	 *            page name of this entry
	 * @param rootelementvalue
	 *            root element of this entry
	 * @param assettype
	 *            the assettype for this entry.
	 */
	public SiteCatalogEntry(ICS ics, String pagenamevalue,
			String rootelementvalue, String assettype) {
		pd = new PageData(pagenamevalue);
		pd.setRootElement(rootelementvalue);

		// determine generic information.
		java.util.Map defaultargs = new HashMap();
		// Every new entry starts with rendermode=live, plus c set to the asset type when one is
		// given.
		defaultargs.put("rendermode", "live");
		if (assettype != null)
			defaultargs.put("c", assettype);

		java.util.HashSet pagecriteria = new HashSet();
		// allow property editing of the strings that place the important bits
		// of information into the argument list.
		String defaultPageCriteria = XcelProperties.getProperty(ics,
				"xcelerate.defaultpagecriteria");
		if (defaultPageCriteria != null) {
			// The property is split on commas without trimming. "d" is added after it in every
			// case, so it is always a criterion.
			StringTokenizer tok = new StringTokenizer(defaultPageCriteria, ",");
			while (tok.hasMoreElements()) {
				String crit = (String) tok.nextElement();
				pagecriteria.add(crit);
			}
		}
		pagecriteria.add("d");
		pd.setPageCriteria(pagecriteria);
		pd.setDefaultArguments(defaultargs);
		pd.setCSCacheInfo(CacheInfo
				.getCacheInfo(XcelProperties.getProperty(ics,
						"xcelerate.defaultcscacheinfo")));
		pd.setSSCacheInfo(CacheInfo
				.getCacheInfo(XcelProperties.getProperty(ics,
						"xcelerate.defaultsscacheinfo")));
		pd.setAcl(XcelProperties.getProperty(ics, "xcelerate.defaultacl"));
		pd.setStatus(XcelProperties.getProperty(ics,
				"xcelerate.defaultcsstatus"));
		// New entries built here are pagelet-only.
		pd.setPageletOnly(true);
	}

	/**
	 * This function assumes that that the request variables passed in might
	 * contain page names, root_elements, default_arguments and pagecriteria in
	 * an indexed list. This is ill advised and should be used with caution.
	 * Usage should be limited to injecting information based on request vars to
	 * the backend bean.
	 *
	 * @param ics
	 *            the current ics.
	 * @param sPrefix
	 *            this prefix is expected to be prepended to all the fields in
	 *            the datarow.
	 */
	public void gather(ICS ics, String sPrefix) {
		// should be invoked on a new instance of this class as it will
		// override any values it finds with whatever it's got in
		// a new instance of this class, all values will be defaulted in
		// accordance with the construction rules
		String s = ics.GetVar(sPrefix + pagenameField);
		if (s != null) {
			// Spaces in the name become underscores. pd is rebuilt only when the requested name
			// differs from the current one, and rebuilding discards every other setting. The steps
			// below need either this variable or an existing pd.
			if (pd == null || !s.equals(pd.toString())) {
				pd = new PageData(s.replace(' ', '_'));
			}
		}
		s = ics.GetVar(sPrefix + rootelementField);
		if (s != null) {
			pd.setRootElement(s);
		}
		// Default arguments and page criteria are always replaced, so a missing ":Total" clears
		// them instead of keeping the old ones. Each pair is read from prefix +
		// "defaultarguments:" + i + ":name" and ":value", for i from 0 to Total - 1.
		HashMap defaultArgs = new HashMap();
		s = ics.GetVar(sPrefix + defaultArgumentsField + ":Total");
		if (s != null && !"0".equals(s)) {
			// we've got some arguments. Index through them pulling each one out
			// of.
			String newPrefix = sPrefix + defaultArgumentsField + ":";
			// A non-numeric Total throws NumberFormatException.
			Integer num = new Integer(s);
			for (int i = 0; i < num.intValue(); i++) {
				String name = ics.GetVar(newPrefix + i + ":" + nameField);
				String value = ics.GetVar(newPrefix + i + ":" + valueField);
				// A pair with an empty or missing name or value is skipped, so gaps in the index
				// are tolerated.
				if (name != null && value != null && name.length() > 0
						&& value.length() > 0) {
					defaultArgs.put(name, value);
				}
			}
		}
		pd.setDefaultArguments(defaultArgs);
		HashSet pagecriteria = new HashSet();
		s = ics.GetVar(sPrefix + pageCriteriaField + ":Total");
		if (s != null && !"0".equals(s)) {
			// we've got some arguments. Index through them pulling each one out
			// of.
			String newPrefix = sPrefix + pageCriteriaField + ":";
			Integer num = new Integer(s);
			for (int i = 0; i < num.intValue(); i++) {
				String name = ics.GetVar(newPrefix + i);
				if (name != null && name.length() > 0) {
					pagecriteria.add(name);
				}
			}
		}
		pd.setPageCriteria(pagecriteria);
		s = ics.GetVar(sPrefix + cscacheinfoField);
		if (s != null) {
			pd.setCSCacheInfo(CacheInfo.getCacheInfo(s));
		}
		s = ics.GetVar(sPrefix + sscacheinfoField);
		if (s != null) {
			pd.setSSCacheInfo(CacheInfo.getCacheInfo(s));
		}

		s = ics.GetVar(sPrefix + aclField);
		if (s != null) {
			pd.setAcl(s);
		} else {
			pd.setAcl("");
		}

		s = ics.GetVar(sPrefix + csstatusField);
		if (s != null) {
			pd.setStatus(s);
		}

		s = ics.GetVar(sPrefix + pageletonly);
		if (s != null) {
			// Only "T" means true; any other value that is present, such as "t" or "yes", sets
			// false.
			pd.setPageletOnly("T".equals(s));
		}
	}

	/**
	 * This function places each of the datamembers inside the instance of the
	 * backing bean into the appropriate setting of the cs context
	 *
	 * @param ics
	 *            the current ics context
	 * @param sPrefix
	 *            this prefix is expected to be prepended to all the fields in
	 *            the datarow when they are walked.
	 */
	public void scatter(ICS ics, String sPrefix) {
		if (pd != null) {
			ics.SetVar(sPrefix + pagenameField, pd.toString());
			ics.SetVar(sPrefix + rootelementField, pd.getRootElement());
			Map defaultArgs = pd.getDefaultArguments();
			Set entries = defaultArgs.entrySet();
			Iterator iter = entries.iterator();
			// Writes the same indexed layout that gather reads. With prefix "p:" and two arguments
			// this sets "p:defaultarguments:Total" to 2, and "p:defaultarguments:0:name" through
			// "p:defaultarguments:1:value". Map iteration order is not fixed, so the indices may
			// differ between calls.
			ics.SetVar(sPrefix + defaultArgumentsField + ":Total",
					defaultArgs.size());
			int i = 0;
			while (iter.hasNext()) {
				Map.Entry entry = (Map.Entry) iter.next();
				ics.SetVar(sPrefix + defaultArgumentsField + ":" + i + ":"
						+ nameField, (String) entry.getKey());
				ics.SetVar(sPrefix + defaultArgumentsField + ":" + i + ":"
						+ valueField, (String) entry.getValue());
				i++;
			}
			List pagecriteria = pd.getPageCriteria();
			ListIterator liter = pagecriteria.listIterator();
			ics.SetVar(sPrefix + pageCriteriaField + ":Total",
					pagecriteria.size());
			i = 0;
			while (liter.hasNext()) {
				String value = (String) liter.next();
				ics.SetVar(sPrefix + pageCriteriaField + ":" + i, value);
				i++;
			}
			ics.SetVar(sPrefix + cscacheinfoField, pd.getCSCacheInfo()
					.toString());
			ics.SetVar(sPrefix + sscacheinfoField, pd.getSSCacheInfo()
					.toString());
			ics.SetVar(sPrefix + aclField, pd.getAcl());
			ics.SetVar(sPrefix + csstatusField, pd.getStatus());
			ics.SetVar(sPrefix + pageletonly, pd.isPageletOnly() ? "T" : "F");
		} else {
			// injecting data to a backing bean that has no data to give.
			ics.SetVar(sPrefix + pagenameField, "");
			ics.SetVar(sPrefix + rootelementField, "");
			ics.SetVar(sPrefix + defaultArgumentsField + ":Total", "0");
			ics.SetVar(sPrefix + pageCriteriaField + ":Total", "0");
			ics.SetVar(sPrefix + cscacheinfoField, "");
			ics.SetVar(sPrefix + sscacheinfoField, "");
			ics.SetVar(sPrefix + aclField, "");
			ics.SetVar(sPrefix + csstatusField, "");
		}
	}

	/**
	 * The methods set, get and usesAttribute are a set of utility functions.
	 * The only restriction being the attribute passed into these functions
	 * must be recognized if a call to get or set is made.
	 *
	 * @param attribute
	 *            the attribute to check for usage.
	 */
	public boolean usesAttribute(String attribute) {
		// Answers true for the same five names that get handles. csstatus, pageletonly, default
		// arguments and page criteria are reached only through gather, scatter and the dedicated
		// setters.
		boolean retval = false;
		if (attribute.equals(pagenameField)
				|| attribute.equals(rootelementField)
				|| attribute.equals(cscacheinfoField)
				|| attribute.equals(sscacheinfoField)
				|| attribute.equals(aclField)) {
			retval = true;
		}
		return retval;
	}

	/**
	 * The methods set, get and usesAttribute are a set of utility functions.
	 * The only restriction being the attribute passed into these functions
	 * must be recognized if a call to get or set is made.
	 *
	 * @param attribute
	 *            the attribute to set
	 * @param value
	 *            the value to set it to
	 *
	 */
	public void set(String attribute, String value) {
		// A pagename is taken only while pd is null; on an existing entry it is ignored. Any other
		// attribute on an entry with no pd throws NullPointerException.
		if (pd == null) {
			if (attribute.equals(pagenameField)) {
				setPagename(value);
			}
		}
		if (attribute.equals(rootelementField)) {
			pd.setRootElement(value);
		} else if (attribute.equals(aclField)) {
			pd.setAcl(value);
		} else if (attribute.equals(cscacheinfoField)) {
			pd.setCSCacheInfo(CacheInfo
					.getCacheInfo(value));
		} else if (attribute.equals(sscacheinfoField)) {
			pd.setSSCacheInfo(CacheInfo
					.getCacheInfo(value));
		}
	}

	/**
	 * The methods set, get and usesAttribute are a set of utility functions.
	 * The only restriction being the attribute passed into these functions
	 * must be recognized if a call to get or set is made. Get returns the
	 * field's value as a string.
	 *
	 * @param attribute
	 *            the attribute to get
	 */
	public String get(String attribute) {
		String retval = null;
		if (attribute.equals(pagenameField)) {
			retval = pd.toString();
		} else if (attribute.equals(rootelementField)) {
			retval = pd.getRootElement();
		} else if (attribute.equals(cscacheinfoField)) {
			retval = pd.getCSCacheInfo().toString();
		} else if (attribute.equals(sscacheinfoField)) {
			retval = pd.getSSCacheInfo().toString();
		} else if (attribute.equals(aclField)) {
			retval = pd.getAcl();
		}
		return retval;
	}

	/**
	 * Returns the PageData object which stores the backend information for
	 * the page. It is to be converted to a string when sending it to the cs.
	 * 
	 */
	public PageData getPageData() {
		return pd;
	}

	/**
	 * The name is taken from pgdata only when this entry has no pd; an existing pd keeps its
	 * pagename. Default arguments and page criteria go into new collections, so later changes on
	 * one side do not reach the other. The CacheInfo objects are shared.
	 */
	public void setPageData(PageData pgdata) {
		if (pd == null) {
			pd = new PageData(pgdata.toString());
		}
		pd.setRootElement(pgdata.getRootElement());
		pd.setDefaultArguments(new HashMap(pgdata.getDefaultArguments()));
		pd.setPageCriteria(new HashSet(pgdata.getPageCriteria()));
		pd.setCSCacheInfo(pgdata.getCSCacheInfo());
		pd.setSSCacheInfo(pgdata.getSSCacheInfo());
		pd.setAcl(pgdata.getAcl());
		pd.setStatus(pgdata.getStatus());
		pd.setPageletOnly(pgdata.isPageletOnly());
	}

	public Object clone() {
		SiteCatalogEntry rval = new SiteCatalogEntry();
		// The copy gets its own PageData and its own collections; only the CacheInfo objects are
		// shared with this entry.
		rval.pd = new PageData(pd.toString());
		rval.setPageData(pd);
		return rval;
	}

	/**
	 * Copies everything except the pagename and root element, which stay as they are. pd must
	 * already exist.
	 */
	public void copyFrom(ISiteCatalogEntry siteEntry) {
		PageData srcpd = siteEntry.getPageData();
		pd.setDefaultArguments(new HashMap(srcpd.getDefaultArguments()));
		pd.setPageCriteria(new HashSet(srcpd.getPageCriteria()));
		pd.setCSCacheInfo(srcpd.getCSCacheInfo());
		pd.setSSCacheInfo(srcpd.getSSCacheInfo());
		pd.setAcl(srcpd.getAcl());
		pd.setStatus(srcpd.getStatus());
		pd.setPageletOnly(srcpd.isPageletOnly());
	}

	public void setPagename(String s) {
		pd = new PageData(s);
	}

	public void setRootelement(String s) {
		pd.setRootElement(s);
	}

	public String getPagename() {
		return pd.toString();
	}

	public String getRootelement() {
		return pd.getRootElement();
	}

	/**
	 * Note that setResArgs will translate the passed in parameters resargs1
	 * and resargs2 into the defaultarguments and pagecriteria sections of the
	 * pagedata
	 */
	public void setResArgs(String resargs1, String resargs2) {
		String pgcriteria = null;
		HashMap defaultargs = new HashMap();
		if (resargs1 != null && resargs1.length() > 0) {
			// Both strings are split on '&' into name=value pairs and merged into one map; a key
			// in resargs2 overrides the same key from resargs1. The PageCriteria pair is also kept
			// as a default argument. For example, "c=Page&PageCriteria=c,cid" gives arguments
			// {c=Page, PageCriteria=c,cid} and criteria {c, cid}.
			StringTokenizer tok = new StringTokenizer(resargs1, "&");
			while (tok.hasMoreElements()) {
				String arg = (String) tok.nextElement();
				// The last PageCriteria pair seen wins, so one in resargs2 replaces one in
				// resargs1.
				if (arg.startsWith("PageCriteria=")) {
					pgcriteria = new String(arg);
				}
				int index = arg.indexOf('=');
				if (index > 0) {
					defaultargs.put(arg.substring(0, index), arg
							.substring(index + 1));
				}
			}
		}
		if (resargs2 != null && resargs2.length() > 0) {
			StringTokenizer tok = new StringTokenizer(resargs2, "&");
			while (tok.hasMoreElements()) {
				String arg = (String) tok.nextElement();
				if (arg.startsWith("PageCriteria=")) {
					pgcriteria = new String(arg);
				}
				int index = arg.indexOf('=');
				if (index > 0) {
					defaultargs.put(arg.substring(0, index), arg
							.substring(index + 1));
				}
			}
		}
		// When no pairs are found, the existing default arguments are kept rather than cleared.
		// Likewise, page criteria change only when a PageCriteria pair was present.
		if (!defaultargs.isEmpty()) {
			pd.setDefaultArguments(defaultargs);
		}
		if (pgcriteria != null) {
			int index = pgcriteria.indexOf('=');
			String justCriteria = pgcriteria.substring(index + 1);
			// Criteria are split on commas without trimming, so "c, cid" stores " cid" with its
			// leading space.
			StringTokenizer tok = new StringTokenizer(justCriteria, ",");
			HashSet criteria = new HashSet();
			while (tok.hasMoreElements()) {
				String crit = (String) tok.nextElement();
				criteria.add(crit);
			}
			pd.setPageCriteria(criteria);
		}
	}

	/**
	 * Sets both the CS and the SS cache info from the given string.
	 */
	public void setCacheInfo(String cinfo) {
		String cacheinfo = cinfo;
		CacheInfo cacheInfo = CacheInfo
				.getCacheInfo(cacheinfo);
		// CS and SS receive the same CacheInfo instance.
		pd.setCSCacheInfo(cacheInfo);
		pd.setSSCacheInfo(cacheInfo);
	}

	public void setAcl(String acl) {
		pd.setAcl(acl);
	}

	public void setCsstatus(String status) {
		pd.setStatus(status);
	}

	/**
	 * Adds varname, or overwrites its current value if present.
	 */
	public void setReferringId(String varname, String id) {
		Map existingArgs = pd.getDefaultArguments();
		HashMap defaultArgs = new HashMap();
		defaultArgs.putAll(existingArgs);
		defaultArgs.put(varname, id);
		pd.setDefaultArguments(defaultArgs);
	}

	public void updateDefaultArgument(String varname, String value) {
		Map existingArgs = pd.getDefaultArguments();
		HashMap defaultArgs = new HashMap();
		defaultArgs.putAll(existingArgs);
		// Only replaces an argument that already exists; an unknown varname leaves the arguments
		// unchanged. The map taken from pd is copied rather than edited in place.
		if (defaultArgs.containsKey(varname)) {
			defaultArgs.remove(varname);
			defaultArgs.put(varname, value);
		}
		pd.setDefaultArguments(defaultArgs);
	}

	/**
	 * @see ISiteCatalogEntry#setDefaultPageCriteria(String,String,String,String)
	 */
	public void setDefaultPageCriteria(String pageCriteriaValue,
			String assettype, String site, String sitepfx) {
		HashSet pagecriteria = new HashSet(pd.getPageCriteria());
		Map existingArgs = pd.getDefaultArguments();
		HashMap defaultArgs = new HashMap();
		defaultArgs.putAll(existingArgs);

		// Criteria are merged into the existing set. "c" fills in the asset type only when no c
		// argument exists, "site" and "sitepfx" always overwrite, and "rendermode" defaults to
		// live when absent. For example, "c,site" with asset type "Page", site "S" and existing
		// {c=Article} keeps c=Article and adds site=S. pageCriteriaValue must not be null.
		StringTokenizer tok = new StringTokenizer(pageCriteriaValue, ",");
		while (tok.hasMoreElements()) {
			String criteria = (String) tok.nextElement();
			if (!pagecriteria.contains(criteria))
				pagecriteria.add(criteria);
			if (criteria.equals("c")
					&& !(assettype == null || assettype.length() < 1)) {
				if (!defaultArgs.containsKey("c")) {
					defaultArgs.put("c", assettype);
				}
			} else if ("site".equals(criteria)
					&& !(site == null || site.length() < 1)) {
				defaultArgs.put("site", site);
			} else if ("sitepfx".equals(criteria)
					&& !(sitepfx == null || sitepfx.length() < 1)) {
				defaultArgs.put("sitepfx", sitepfx);
			} else if (criteria.equals("rendermode")) {
				if (!defaultArgs.containsKey("rendermode")) {
					defaultArgs.put("rendermode", "live");
				}
			}

		}
		pd.setDefaultArguments(defaultArgs);
		pd.setPageCriteria(pagecriteria);
	}

	// following is a sample info which will be passed across to the table
	public static void inspect(FTValList fieldList) {

		// Field descriptors for the editing table. The sizes 255, 128 and 32 match those in the
		// AttributeDef factories below. The pagename is not listed.
		fieldList.setValString(rootelementField, "editable required string 255");
		fieldList
				.setValString(
						defaultArgumentsField,
						"editable optional array 0 struct ["
								+ nameField
								+ "=required string 255,"
								+ valueField
								+ "=required string 255"
								+ "]"); // this is only good for 1 array deep
										// stuff
		fieldList.setValString(pageCriteriaField,
				"editable optional array 0 string 255");
		fieldList.setValString(cscacheinfoField, "editable optional string 128");
		fieldList.setValString(sscacheinfoField, "editable optional string 128");
		fieldList
				.setValString(aclField, "editable optional string 255");
		fieldList.setValString(csstatusField, "editable optional string 32");
		fieldList.setValString(pageletonly,
				" editable optional string  enum [\"T\"=\"yes\",\"F\"=\"no\"]");
	}

	/**
	 * This function returns the RootElement AttributeDef object.
	 */
	public static AttributeDef getRootElement(ICS ics) {
		AttributeDefProperties props = new AttributeDefProperties();
		props.setSize(255);
		props.setEditable(true);
		AttributeDef attdef = new AttributeDefImpl(rootelementField, "",
				AttributeTypeEnum.STRING, true);
		attdef.setIsMetadataAttribute(true);
		attdef.setProperties(props);
		return attdef;
	}

	/**
	 * This function returns the CSCacheInfo AttributeDef object.
	 */
	public static AttributeDef getCSCacheInfo(ICS ics) {
		AttributeDefProperties props = new AttributeDefProperties();
		props.setSize(128);
		props.setEditable(true);
		AttributeDef attdef = new AttributeDefImpl(cscacheinfoField, "",
				AttributeTypeEnum.STRING, false);
		attdef.setIsMetadataAttribute(true);
		attdef.setProperties(props);
		return attdef;
	}

	/**
	 * This function returns the SSCacheInfo AttributeDef object.
	 */
	public static AttributeDef getSSCacheInfo(ICS ics) {
		AttributeDefProperties props = new AttributeDefProperties();
		props.setSize(128);
		props.setEditable(true);
		AttributeDef attdef = new AttributeDefImpl(sscacheinfoField, "",
				AttributeTypeEnum.STRING, false);
		attdef.setIsMetadataAttribute(true);
		attdef.setProperties(props);
		return attdef;
	}

	/**
	 * This function returns the Acl AttributeDef object.
	 */
	public static AttributeDef getAcl(ICS ics) {
		AttributeDefProperties props = new AttributeDefProperties();
		props.setSize(255);
		props.setEditable(true);
		AttributeDef attdef = new AttributeDefImpl(aclField, "",
				AttributeTypeEnum.STRING, false);
		attdef.setIsMetadataAttribute(true);
		attdef.setProperties(props);
		return attdef;
	}

	/**
	 * This function returns the CSStatus AttributeDef object.
	 */
	public static AttributeDef getCSStatus(ICS ics) {
		AttributeDefProperties props = new AttributeDefProperties();
		props.setSize(32);
		props.setEditable(true);
		AttributeDef attdef = new AttributeDefImpl(csstatusField, "",
				AttributeTypeEnum.STRING, false);
		attdef.setIsMetadataAttribute(true);
		attdef.setProperties(props);
		return attdef;
	}

	public static AttributeDef getPageletOnly(ICS ics) {
		AttributeDefProperties props = new AttributeDefProperties();
		props.setSize(1);
		props.setEditable(true);
		AttributeDef attdef = new AttributeDefImpl(pageletonly, "",
				AttributeTypeEnum.STRING, true);
		attdef.setIsMetadataAttribute(true);
		attdef.setProperties(props);
		return attdef;
	}

	public static AttributeDef getDefaultArgs(ICS ics) {

		AttributeDefProperties nameProps = new AttributeDefProperties();
		nameProps.setSize(255);
		AttributeDef nameDef = new AttributeDefImpl(nameField, "",
				AttributeTypeEnum.STRING, true);
		nameDef.setProperties(nameProps);

		AttributeDefProperties valueProps = new AttributeDefProperties();
		valueProps.setSize(255);
		AttributeDef valueDef = new AttributeDefImpl(valueField, "",
				AttributeTypeEnum.STRING, true);
		valueDef.setProperties(valueProps);

		Map<String, AttributeDef> structMap = new HashMap<String, AttributeDef>();
		structMap.put(nameField, nameDef);
		structMap.put(valueField, valueDef);

		// with name and value defined, define the top level array element
		AttributeDef argsstructDef = new AttributeDefImpl("DefaultArguments",
				AttributeTypeEnum.STRUCT);
		AttributeDefProperties argProps = new AttributeDefProperties();
		argProps.setDataMap(structMap);
		argsstructDef.setProperties(argProps);

		AttributeDefProperties props = new AttributeDefProperties();
		props.setEditable(Boolean.TRUE);
		props.setMinElementCount(0);
		// The array's single element type is the name/value struct, keyed by its own name
		// "DefaultArguments". A minimum count of 0 lets the list be empty, as inspect also
		// declares.
		props.setDataMap(Collections.singletonMap(argsstructDef.getName(),
				argsstructDef));
		props.setValueCount(AttributeDefProperties.ValueCount.MULTI);

		AttributeDef attdef = new AttributeDefImpl(defaultArgumentsField,
				"", AttributeTypeEnum.ARRAY, false);
		attdef.setIsMetadataAttribute(true);
		attdef.setProperties(props);
		return attdef;
	}

	public static AttributeDef getPageCriteria(ICS ics) {

		AttributeDefProperties stringPropMap = new AttributeDefProperties();
		stringPropMap.setSize(255);
		AttributeDef stringDef = new AttributeDefImpl("PageCriteria",
				AttributeTypeEnum.STRING);
		stringDef.setProperties(stringPropMap);

		AttributeDefProperties props = new AttributeDefProperties();
		props.setEditable(Boolean.TRUE);
		props.setMinElementCount(0);
		// The element type is a single string of up to 255 characters, keyed by its name
		// "PageCriteria". A minimum count of 0 allows an empty list.
		props.setDataMap(Collections.singletonMap(stringDef.getName(),
				stringDef));
		props.setValueCount(AttributeDefProperties.ValueCount.MULTI);

		AttributeDef attdef = new AttributeDefImpl(pageCriteriaField,
				"", AttributeTypeEnum.ARRAY, false);
		attdef.setIsMetadataAttribute(true);
		attdef.setProperties(props);
		return attdef;
	}

}
