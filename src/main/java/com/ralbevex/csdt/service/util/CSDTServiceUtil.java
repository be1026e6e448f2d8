/*
 * Lists content either from a live server, through ICS queries and manager classes, or from a
 * filesystem data store's key list, narrowed by a selector of resource types and ids and by
 * optional site names. Both public entry points parse the selector with _parseByType, whose
 * _preprocess step expands the @ALL_NONASSETS and @ALL_ASSETS placeholders; _preprocess must get
 * the ICS or the key list, not both. listCS sends each type to _getCSListing and returns
 * CSListingBean rows, while listDS matches key names in _getDSListing. Each entry point handles
 * @FULL_SITE itself before listing the remaining types.
 */
package com.ralbevex.csdt.service.util;

import static COM.FutureTense.Interfaces.Utilities.goodString;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.ralbevex.assetapi.site.SiteInfo;
import com.ralbevex.assetapi.site.SiteManager;
import com.ralbevex.assetapi.site.SiteManagerImpl;
import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.realtime.DSKeyInfo;
import com.ralbevex.cs.core.realtime.DataStoreException;
import com.ralbevex.cs.core.realtime.ResourceType;
import com.ralbevex.realtime.packager.FSDataStore;
import com.ralbevex.realtime.util.Util;
import com.zalralix.basic.util.BasicProperties;
import com.zalralix.xcelerate.interfaces.IRole;
import com.zalralix.xcelerate.interfaces.IStartMenuItem;
import com.zalralix.xcelerate.interfaces.ITreeTab;
import com.zalralix.xcelerate.roles.RoleManager;
import com.zalralix.xcelerate.site.Publication;
import com.zalralix.xcelerate.startmenu.StartMenu;
import com.zalralix.xcelerate.treetab.TreeTabConstants;
import com.zalralix.xcelerate.treetab.TreeTabManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CSDTServiceUtil {
	public static final String COMMA_SEPARATOR = ",";
	public final static String LOG_NAME = "com.ralbevex.csdt";
	/**
	 * Selector grammar: ';' separates type groups, ':' separates a type from its ids, ','
	 * separates ids, and '*' stands for every id.
	 */
	private static final String TYPESEP=";";
	private static final String IDSEP=",";
	private static final String IDTYPESEP=":";
	private static final String ALL="*";
	
	private static Log _logger = LogFactory.getLog(LOG_NAME);
	
	/**
	 * StringTokenizer treats every character of the delimiter as a separator and skips empty runs,
	 * so "a,,b" gives [a, b], but tokens are trimmed after splitting, so "a, ,b" gives [a, , b]
	 * with an empty middle token. A null delimiter falls back to a comma, and null or blank input
	 * returns an empty list.
	 */
	public static ArrayList<String> tokenize(String strToTokenize, String delimiter) {
		final ArrayList<String> tokenizedStrings = new ArrayList<String>();

		_logger.debug("Recieved string to tokenize : " + strToTokenize);

		if (delimiter == null)
			delimiter = COMMA_SEPARATOR;

		_logger.debug("Using delimeter : " + delimiter + " to tokenize the string");

		if (strToTokenize != null && strToTokenize.trim().length() > 0) {
			final StringTokenizer tokens = new StringTokenizer(strToTokenize, delimiter);
			while (tokens.hasMoreElements()) {
				tokenizedStrings.add(tokens.nextToken().trim());				
			}
		}

		return tokenizedStrings;
	}

	/**
	 * 
	 * @param idsStr of the form 
	 * <pre> 
	 * assettypeid1:id1,id2,id3;assettypeid2:id4,id5,id6
	 * </pre>
	 * Any id of value '*' is expanded to list of all ids. If id is not specified, its same
	 * as using id=*.
	 * Ex:
	 * <pre>
	 * xxx:* = list all ids of asset xxx
	 * xxx = same as xxx:*
	 * </pre>
	 * Fixed streams start with '@', ex: @SITE, @TREETAB, @ROLE, @STARTMENU, @ELEMENTCATALOG, @SITECATALOG, @ASSET_TYPE.
	 * Placeholders: @ALL_ASSETS, @ALL_NONASSETS
	 * @param allkeys - all keys to be filtered, in case of filesystem listing
	 */
	private static Map<String,String> _parseByType(ICS ics, String idsStr, List<DSKeyInfo> allkeys) {
		Map<String,String> typesAndIds = new HashMap<String,String>();
		if (goodString(idsStr)){
			// Example: "@site:Main;Page" splits into two groups and ends up as {@SITE=Main,
			// Page=*} after the loop below.
			String[] resIdsByType = idsStr.split(TYPESEP);
			List<String> resIdsByTypeList = _preprocess(ics, resIdsByType, allkeys);
			for (String resIdByType : resIdsByTypeList) {
				String[] typeAndIdsArr = resIdByType.split(IDTYPESEP);
				// A group without ':' lists every id; a group with more than one ':' also falls
				// back to '*' because its split length is not 2.
				String ids = typeAndIdsArr.length == 2 ? (typeAndIdsArr[1]) : ALL;
				String type =  typeAndIdsArr[0];
				// Only '@' types are upper-cased, so "@full_site" still matches the later
				// remove("@FULL_SITE"); asset types keep their case and are resolved
				// case-insensitively later.
				if (type.startsWith("@")) type = type.toUpperCase();
				// A repeated type overwrites the earlier group, so "Page:1;Page:2" keeps only
				// Page=2.
				typesAndIds.put(type, ids);
			}
		}
		return typesAndIds;
	}

	/**
	 * Expand idstr expansion placeholders.
	 * Assumptions:
	 * Type placeholders are in start
	 */
	private static List<String> _preprocess(ICS ics, String[] resIdsByType, List<DSKeyInfo> allkeys) {
		// The ICS selects live lookups and the key list selects data-store lookups; with neither,
		// the tree tab group falls back to '*'.
		if (null != allkeys && null != ics) {
			throw new IllegalArgumentException("Specify either ICS or allkeys, not both.");
		}
		
		List<String> list = new ArrayList<String>();
		for (String resIdByType : resIdsByType) {
			// Matching uses startsWith, so any ids after the placeholder are ignored and the group
			// always expands to the non-asset streams.
			if (null != resIdByType && resIdByType.toUpperCase().startsWith("@ALL_NONASSETS")) {
				 list.add("@SITE:*");
				 list.add("@STARTMENU:*");
				 
				 List<String> systemtabs = Arrays.asList(TreeTabConstants.SystemTabs);
				 
				 String ids = "";
				 if (null != ics) {
					 //find ids for NON system treetabs
					 ArrayList<CSListingBean> ttbeans =  _getCSListing(ics, "@TREETAB", ALL, null, null, null);
					 
					 // Collects the ids of tabs whose name is not a system tab into a comma list.
					 for (CSListingBean tbean : ttbeans) {
						 if (!systemtabs.contains(tbean.getName())) {
							 if (!ids.isEmpty()) ids+=",";
							 ids+=tbean.getId();
						 }
					 }
					 
					 // If every tab is a system tab, no @TREETAB group is added at all.
					 if (!ids.isEmpty()) list.add("@TREETAB:"+ids);
				 } else if (null != allkeys && !allkeys.isEmpty()) {
					 Map<String, String> ttTypeandId = Collections.unmodifiableMap(new HashMap<String, String>() {
						 {
							 put("@TREETAB", "*");
						 }
					 });
					 
					//find ids for NON system treetabs
					 List<DSKeyInfo> treetabs =  _getDSListing(allkeys, ttTypeandId, new ArrayList<String>());
					 
					 for (DSKeyInfo tt : treetabs) {
						 // Data-store keys are named type-id, so a system tab key is compared by
						 // the part after "@TREETAB-CSSystem-TreeTabs-", while the id kept is the
						 // whole name with "@TREETAB-" removed.
						 if (!systemtabs.contains(tt.getName().replaceFirst("@TREETAB-CSSystem-TreeTabs-", ""))) {
							 if (!ids.isEmpty()) ids+=",";
							 ids+=tt.getName().replaceFirst("@TREETAB-", "");
						 }
					 }
					 
					 if (!ids.isEmpty()) list.add("@TREETAB:"+ids);
				 } else {
					 // Also reached with a null ICS and an empty key list.
					 list.add("@TREETAB:*");
				 }
				 
				 list.add("@ROLE:*");
				 list.add("@ASSET_TYPE:*");
			 }
			 else if (null != ics && null != resIdByType && resIdByType.toUpperCase().startsWith("@ALL_ASSETS")) {
				 List<CSListingBean> atBeans = _getAssetTypeListing(ics, null, null, true);
				 // Each asset type becomes its own group listing all ids, e.g. "Page:*".
				 for (CSListingBean b : atBeans) list.add(b.getId()+":*");
			 }
			else {
				// All other groups, null entries included, pass through unchanged.
				list.add(resIdByType);
					
			}
		}
		return list;

	}
	
	/**
	 * 
	 * @param idsStr
	 * <pre>
	 * assetypeid1:id1,id2,id3;assettypeid2:id4,id5,id6
	 * </pre>
	 * Supports fixed types starting with '@'.
	 * Ex comma separated list of stream ids or '*' for all data in stream
	 * 
	 * @param siteNamesStr comma separated list of site names
	 * @param modifiedSince datetime in jdbc syntax, ex: yyyy-mm-dd hh:MM:ss
	 */
	public static ArrayList<CSListingBean> listCS(ICS ics, String idsStr, String siteNamesStr, String modifiedSince) {		
		ArrayList<CSListingBean> beans = new ArrayList<CSListingBean>();
		// The ICS is passed and the key list is null, so placeholders expand from live data.
		Map<String, String> typesAndIds = _parseByType(ics, idsStr, null);
		String siteIdsStr = null;
		List<String> siteIdsList = null;
		// Site names are resolved one by one to ids, kept both as a comma string for SQL IN
		// clauses and as a list for in-memory checks; the names are not trimmed.
		if (goodString(siteNamesStr)) {
			String[] snames = siteNamesStr.split(COMMA_SEPARATOR);
			StringBuilder sb = new StringBuilder();
			siteIdsList = new ArrayList<String>();
			for (String s : snames) {
				if (sb.length() > 0) sb.append(COMMA_SEPARATOR);
				String siteid = String.valueOf(Util.getSiteId(ics, s));
				sb.append(siteid);
				siteIdsList.add(siteid);
			}
			
			siteIdsStr = sb.toString();
		}
		
		// The @FULL_SITE group's ids are site names; removing it keeps the loop below from
		// treating it as a type.
		String fullSites = typesAndIds.remove("@FULL_SITE");
		if (goodString(fullSites)) {
			// Every non-asset stream and asset type is listed by a recursive call restricted to
			// those sites and without the modifiedSince filter; e.g. "@FULL_SITE:Main" lists
			// "@SITE:*", "@ROLE:*" and each "type:*" for site Main.
			List<String> wholeListing = _preprocess(ics, new String[]{"@ALL_NONASSETS","@ALL_ASSETS"}, null);
			for (String restype : wholeListing) {
				beans.addAll(listCS(ics, restype, fullSites, null));
			}
		}
		// Types are visited in HashMap order, not selector order, each with the same site and date
		// filters.
		for (String resType : typesAndIds.keySet()) {
			String ids = typesAndIds.get(resType);
			beans.addAll(_getCSListing(ics, resType, ids, siteIdsStr, siteIdsList, modifiedSince));
		}
		
		return beans;
		
	}
	
	private static ArrayList<CSListingBean> _getCSListing(ICS ics, String resType,String idsStr, 
			String siteIdsStr,List<String> siteIdsList, String modifiedSince) {
		ArrayList<CSListingBean> beans = new ArrayList<CSListingBean>();
		resType = resType.trim();
		// A blank type or id list yields an empty listing.
		if (!goodString(resType) || !goodString(idsStr)) {
			return beans;
		}
		
		List<String> ids = null;
		boolean listall = true;
		// Only an exact "*" lists everything; otherwise ids are compared by exact, case-sensitive
		// match, so "a,*" looks for a literal "*".
		if (!"*".equals(idsStr)) {
			listall = false;
			ids = Arrays.asList(idsStr.split(IDSEP));
		} 
		
		// '@' types are dispatched by case-insensitive comparison with ResourceType names; an
		// unrecognised '@' type returns an empty list.
		if (resType.startsWith("@")) {
			if (resType.equalsIgnoreCase("@"+ResourceType.ELEMENTCATALOG)) {				
					try {
		
						 // The query returns only elements that are not the root element of any
						 // Template or CSElement; ids are matched against elementname.
						 IList result = ics.SQL(selectPlainElementCatalogTables, selectPlainElementCatalogs, null, -1, true, new StringBuffer());
						 
						 if(null != result && result.hasData()) {
							 int numRows = result.numRows();
							 for(int row = 0; row < numRows; row++) {
								result.moveTo(row + 1);
								String elmtname = result.getValue("elementname");
								String name = "-";
								if (listall || ids.contains(elmtname)) {
									beans.add(new CSListingBean("@ELEMENTCATALOG",elmtname,name,result.getValue("description"), "-","-"));
								}
							}
						 }
						 
					} catch (Exception e) {
						throw new RuntimeException(e);
					}
			} else if (resType.equalsIgnoreCase("@"+ResourceType.SITE)) {
				try {
					
					String qry = "select * from Publication";
					// The comma string of resolved site ids narrows the query when sites were
					// given.
					if (goodString(siteIdsStr))  qry+= " where id in(" +siteIdsStr +")";
					
					
					PreparedStmt stmt = new PreparedStmt(qry, Collections.singletonList("Publication"));
					IList result = ics.SQL(stmt, null, true);
					
	
				 
				 if(null != result && result.hasData()) {
					 int numRows = result.numRows();
					 for(int row = 0; row < numRows; row++) {
						result.moveTo(row + 1);
						String name = result.getValue("name");
						String id = result.getValue("id");
						// For @SITE the ids are site names; a named site must also be among the
						// requested site ids, while a '*' listing relies on the query's site
						// filter alone.
						if (listall || (ids.contains(name) && (null ==siteIdsList || siteIdsList.contains(id)))) {
							beans.add(new CSListingBean("@SITE",name,name,result.getValue("description"), "-","-"));
						}
					}
				 }
				 
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			} else if (resType.equalsIgnoreCase("@"+ResourceType.SITECATALOG)) {			
				 try {					 
					 IList result = ics.SQL(selectPlainSiteCatalogTables, selectPlainSiteCatalogs, null, -1, true, new StringBuffer());
					 if(null != result && result.hasData()) {
						 int numRows = result.numRows();
						 for(int row = 0; row < numRows; row++) {
							result.moveTo(row + 1);
							
							String pageletonly = result.getValue("pageletonly");
							String r1 = result.getValue("resargs1");
							String r2 = result.getValue("resargs2");
							// Example: resargs1 "a=1" and resargs2 "b=2" give "a=1, b=2"; a blank
							// second part adds nothing.
							String resargs = r1 + (goodString(r2) ? (", "+r2) :"");
							
							// Blank values are shown as "-" in the description.
							if(!goodString(pageletonly)) pageletonly = "-";
							if(!goodString(resargs)) resargs = "-";
							
							String descr = "pageletonly:" +pageletonly+", resargs:" +resargs+", cscache:" 
								+result.getValue("cscacheinfo")+", sscache:" +result.getValue("sscacheinfo");
							
							String name = result.getValue("pagename");
							
							// Site catalog entries are matched by pagename and include only pages
							// rooted in plain elements, per selectPlainSiteCatalogs.
							if (listall || ids.contains(name))
								beans.add(new CSListingBean("@SITECATALOG",name,"(rootelement:" +result.getValue("rootelement")+")",descr, "-","-"));
						}
					 }
					 
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			} else if (resType.equalsIgnoreCase("@"+ResourceType.ASSET_TYPE)) {
				beans.addAll(_getAssetTypeListing(ics, ids, siteIdsStr, listall));
			}
			else if (resType.equalsIgnoreCase("@"+ResourceType.ROLE)) {
				try {
					RoleManager rManager = new RoleManager(ics);
					// Roles are matched by name and are not filtered by site.
					for (IRole r : rManager.getAllRoles()) {
						String name = r.getName();
						if (listall || ids.contains(name))
							beans.add(new CSListingBean("@ROLE",r.getName(),r.getName(),r.getDescription(), "-","-"));
					}
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			} else if (resType.equalsIgnoreCase("@"+ResourceType.TREETAB)) {
				try {
					TreeTabManager rManager = new TreeTabManager(ics);
					for (ITreeTab r : rManager.getAll()) {
						// Tree tabs are matched by their ID.
						String name = r.getID();
						if (listall || ids.contains(name)) {
							Long[] siteids = r.getSites().getAllSites();
							List<String> thisSiteIds = new ArrayList<String>();
							if (null != siteids){
								for (Long b : siteids) {									
									thisSiteIds.add(String.valueOf(b));
								}
							}
							// A tab is kept when no site filter is set, when it belongs to no
							// site, or when it shares at least one site with the filter.
							if (null == siteIdsList || thisSiteIds.isEmpty() || CollectionUtils.containsAny(siteIdsList, thisSiteIds)) {
								String sites = null != siteids ? siteids2String(ics, siteids) : " ";
								beans.add(new CSListingBean("@TREETAB",r.getID(),r.getTitle(),r.getTooltip(), "-",sites));
							}
						}
					}
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			} else if (resType.equalsIgnoreCase("@"+ResourceType.STARTMENU)) {
				try {
					StartMenu rManager = new StartMenu(ics);
					SiteManager siteMan = new SiteManagerImpl(ics);
					List<SiteInfo> siteInfos = siteMan.list();
					// Start menu items are fetched per site, so an item used by several sites
					// yields one row per site, each carrying that site's name.
					for (SiteInfo siteInfo : siteInfos) {
						for ( IStartMenuItem r :  rManager.getMatchingItems(null, null, null, String.valueOf(siteInfo.getId()), null, false, false, false)) {
							String name = r.getID();
							if ((listall || ids.contains(name)) && (null == siteIdsList || siteIdsList.contains(String.valueOf(siteInfo.getId()))))
								beans.add(new CSListingBean("@STARTMENU",r.getID(),r.getName(),r.getDescription(), "-",siteInfo.getName()));
						}
					}
				} catch (Exception e) {
					throw new RuntimeException(e);
				}

			}
		} else {
			/* asset */
			String assetType = _findAssetType(ics, resType);
			// _findAssetType returns the stored spelling of the type or null; an unknown type
			// yields an empty listing, and the stored name is what gets spliced into the query as
			// the table name.
			if (null == assetType) {
				return beans;
			}
			resType = assetType;
			if (goodString(modifiedSince)){
				try {
					// When milliseconds are in use, a value with no '.' gets ".0" appended before
					// the parse-and-format round trip, and prepareSQLDate then prepares it for the
					// query; any failure is rethrown with the expected format.
					if (com.ralbevex.cs.core.db.Util.USEMILLISECONDS){
						if (modifiedSince.indexOf(".") < 0) modifiedSince = modifiedSince+".0";
					}
					modifiedSince = com.ralbevex.cs.core.db.Util.formatJdbcDate(com.ralbevex.cs.core.db.Util.parseJdbcDate(modifiedSince));
					modifiedSince = BasicProperties.prepareSQLDate(ics, modifiedSince);
				} catch (Exception e) {
					throw new RuntimeException("Can't seem to parse date "+modifiedSince +". Is it in yyyy-mm-dd hh:MM:ss format?", e);
				}
			}
			
			
			// The first SELECT returns assets published to the requested sites or to pubid 0, with
			// the site name; the second returns pubid 0 assets labelled 'ALL'. UNION drops rows
			// identical across both halves.
			String selectAssets="select t.id as id,t.name as name,t.description as description, t.subtype as subtype, t.status as status,t.updateddate as updateddate,p.name as sitename,ap.assettype as assettype " +
			"from AssetPublication ap INNER JOIN "+resType+" t ON ap.assetid=t.id INNER JOIN"
			+" Publication p ON ap.pubid=p.id "
			+"WHERE 1=1" +(goodString(siteIdsStr) ? " AND (p.id IN ("+siteIdsStr+ ") OR ap.pubid=0) " : "") +
			(goodString(modifiedSince) ? " AND t.updateddate >=" +modifiedSince :"") +

			" UNION "+
			"select t.id as id,t.name as name,t.description as description, t.subtype as subtype, t.status as status,t.updateddate as updateddate,'ALL' as sitename,ap.assettype as assettype " +
			"from" +
			" AssetPublication ap INNER JOIN "+resType+" t ON ap.assetid=t.id where ap.pubid=0 " +
			(goodString(modifiedSince) ? " AND t.updateddate >=" +modifiedSince :"") ;
		
		// The table list names every table the query reads.
		IList result = ics.SQL(resType+",Publication,AssetPublication", selectAssets,null,-1,true,new StringBuffer());
		
		if(null != result && result.hasData()) {
			
			try {
				int numRows = result.numRows();
				for(int row = 0; row < numRows; row++) {
					result.moveTo(row + 1);
					
					// Ids are compared with the asset id column as a string.
					if (listall || ids.contains(result.getValue("id"))) {
						String name = result.getValue("name");
						String subtype = result.getValue("subtype");
						String status =  "status="+result.getValue("status");
						// Example: name "Home", subtype "Article", status "ED" gives "Home
						// (Article, status=ED)"; a Template with no subtype gives "Home (Typeless,
						// status=ED)".
						if (goodString(subtype)) {
							name = name +" ("+subtype+", "+status+")";
						} else if ("Template".equalsIgnoreCase(resType)){
							name = name +" (Typeless, "+status+")";
						} else {
							name = name +" ("+status+")";
						}
						
						// The row type comes from the AssetPublication assettype column.
						beans.add(new CSListingBean(result.getValue("assettype"),result.getValue("id"),name,
								result.getValue("description"), result.getValue("updateddate"),result.getValue("sitename")));
					}
					
				}
			} catch (Exception e) {
				throw new RuntimeException(e);
			}	
		}
			
		}
		return beans;
	}
	
	/**
	 * Runs the full asset type query on every call and compares names case-insensitively.
	 */
	private static String _findAssetType(ICS ics, String resType) {
		for (CSListingBean b : _getAssetTypeListing(ics, null, null, true)) {
			if (resType.equalsIgnoreCase(b.getId())) {
				return b.getId();
			}
		}
		return null;
	}
	
	private static List<CSListingBean> _getAssetTypeListing(ICS ics, List<String> ids, String siteIdsStr, boolean listall) {
		List<CSListingBean> beans = new ArrayList<CSListingBean>();
		try {
			String sql = "select * from assettype";
			// With sites, only asset types whose publicationtree node sits under a node of one of
			// those sites are returned.
			if (goodString(siteIdsStr)) {
				sql +=" at where at.id IN(select oid from publicationtree where nparentid IN (select nid from publicationtree pt where oid IN ("+siteIdsStr+")))";
			}
			PreparedStmt stmt = new PreparedStmt(sql, 
					Arrays.asList(new String[]{"AssetType","PublicationTree"}));
			IList result = ics.SQL(stmt, null, true);
			 
			 if(null != result && result.hasData()) {
				 int numRows = result.numRows();
				 for(int row = 0; row < numRows; row++) {
					result.moveTo(row + 1);
					String name = result.getValue("assettype");
					// When listall is false, ids must not be null; names are matched on the
					// assettype column.
					if (listall || ids.contains(name))
						beans.add(new CSListingBean("@ASSET_TYPE",name,result.getValue("plural"),result.getValue("description"), "-","-"));
				}
			 }
			 return beans;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Site catalog pages whose root element is a plain element, one that is not the root of any
	 * Template or CSElement.
	 */
	private static final String selectPlainSiteCatalogs="select * from sitecatalog where rootelement IN " +
			"(select elementname from elementcatalog where elementname NOT IN " +
			"(select elementname from elementcatalog ec join template t ON t.rootelement=ec.elementname) " +
			"AND elementname NOT IN " +
			"(select elementname from elementcatalog ec join cselement t ON t.rootelement=ec.elementname))";
	
	
	/**
	 * Tables read by the matching query, passed with it to ics.SQL.
	 */
	private static final String selectPlainSiteCatalogTables="SiteCatalog,CSElement,"+"ElementCatalog,Template";
	
	private static final String selectPlainElementCatalogs="select * from elementcatalog where elementname NOT IN " +
			"(select elementname from elementcatalog ec join template t ON t.rootelement=ec.elementname) " +
			"AND elementname NOT IN " +
			"(select elementname from elementcatalog ec join cselement t ON t.rootelement=ec.elementname)";
	
	private static final String selectPlainElementCatalogTables="ElementCatalog,Template,CSElement";
	
	public static List<DSKeyInfo> listDS(FSDataStore ds, String idsStr, String siteNamesStr) {
		List<DSKeyInfo> matchingKeys = new ArrayList<DSKeyInfo>();		
		List<String> siteNames = new ArrayList<String>();
		// Site names are trimmed and blanks dropped here, unlike in listCS.
		if (goodString(siteNamesStr)) {
			String[] snames = siteNamesStr.split(COMMA_SEPARATOR);
			for (String s : snames) {
				if (goodString(s)) siteNames.add(s.trim());
			}
		}
		
		try {
			List<DSKeyInfo> allkeys = ds.keys();
			// Passing a null ICS makes _preprocess expand placeholders from the key list.
			Map<String, String> typesAndIds = _parseByType(null, idsStr, allkeys);
			// An empty selector returns every key, ignoring the site names.
			if (null == typesAndIds || typesAndIds.isEmpty()) {
				matchingKeys = allkeys;
			} else {
				
				String fullSites = typesAndIds.remove("@FULL_SITE");
				if (goodString(fullSites)) {
					// For @FULL_SITE the ids are site names, used both as the @SITE ids and as the
					// site filter for each non-asset stream and for all asset keys.
					List<String> theseSiteNames = Arrays.asList(fullSites.split(COMMA_SEPARATOR));
					Map<String, String> siteTypesAndIds = new HashMap<String, String>();
					siteTypesAndIds.put("@SITE", fullSites);
					matchingKeys.addAll(_getDSListing(allkeys, siteTypesAndIds, theseSiteNames));
					for (String res : new String[]{"@STARTMENU", "@TREETAB", "@ROLE", "@ASSET_TYPE"}) {
						siteTypesAndIds.clear();
						siteTypesAndIds.put(res, "*");
						matchingKeys.addAll(_getDSListing(allkeys, siteTypesAndIds, theseSiteNames));
					}
					siteTypesAndIds.clear();
					siteTypesAndIds.put("@ALL_ASSETS", "*");
					matchingKeys.addAll(_getDSListing(allkeys, siteTypesAndIds, theseSiteNames));
				}
				// Remaining types use the separate site filter; results are appended without
				// removing keys already added above.
				matchingKeys.addAll(_getDSListing(allkeys, typesAndIds, siteNames));
			}
			
		} catch (DataStoreException e) {
			throw new RuntimeException("Error listing datastore contents.",e);
		}
		return matchingKeys;
	}
	
	private static List<DSKeyInfo> _getDSListing(List<DSKeyInfo> allkeys,Map<String, String> typesAndIds,List<String> siteNames) {
		List<DSKeyInfo> matchingKeys = new ArrayList<DSKeyInfo>();
		for (DSKeyInfo keyInfo : allkeys) {
			String name = keyInfo.getName();
			// Key names split at the first '-', e.g. "@SITE-Main" gives type "@SITE" and id
			// "Main"; every key name must contain a '-'.
			String type = name.substring(0, name.indexOf("-"));
			String id = name.substring(name.indexOf("-")+1);
			String matchingIds = typesAndIds.get(type);
			// A key matches when its type is listed with '*' or with its id, or when a placeholder
			// covers it: @ALL_ASSETS for non-'@' types, @ALL_NONASSETS for '@' types.
			if (goodString(matchingIds) && (ALL.equals(matchingIds) ||
					Arrays.asList(matchingIds.split(IDSEP)).contains(id)) ||
					(typesAndIds.containsKey("@ALL_ASSETS") && !type.startsWith("@")) ||
					(typesAndIds.containsKey("@ALL_NONASSETS") && type.startsWith("@"))) {
				String dsSites = keyInfo.getSites();
				if (!siteNames.isEmpty() && goodString(dsSites)&& !dsSites.equalsIgnoreCase("<none>")  && !dsSites.equalsIgnoreCase("0")) {
					String[] keySites = keyInfo.getSites().split(COMMA_SEPARATOR);
					// The key is added once if any of its comma-separated sites matches exactly.
					for (String keySite : keySites) if (siteNames.contains(keySite)) {
						matchingKeys.add(keyInfo);
						break;
					}
				} else {
					matchingKeys.add(keyInfo);
				}
			}
		}
		return matchingKeys;
	}
	
	private static String siteids2String(ICS ics, Long[] siteids) throws Exception {
		// Builds space-separated site names with a leading space, e.g. " Main Second "; ids with
		// no Publication row are skipped.
		StringBuilder sites = new StringBuilder(" ");
		for (Long siteid : siteids) {
			FTValList  where = new FTValList();
			where.setValString("id", siteid +"");
			IList pubs = Publication.List(ics, where, null);
			if (null != pubs && pubs.hasData()) sites.append(pubs.getValue("name") + " ");				
		}
		return sites.toString();
	}
}
