/*
 * Runs an asset search for one asset type and keeps the results as SearchItem rows. Each
 * constructor builds the AND part of a WHERE clause, either from comma-separated search terms or
 * from a list of ids, and hands it to _execute. _execute adds the ORDER BY, passes the text to the
 * type's SelectSummary element through CallSQL, and turns each returned row into a SearchItem with
 * a translated status.
 */
package com.zalralix.xcelerate.sortlist;

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.basic.interfaces.ITranslator;
import com.zalralix.basic.interfaces.TranslatorFactory;
import com.zalralix.xcelerate.util.XcelProperties;

import java.util.StringTokenizer;

/**
 * Xcelerate-specific asset search result list.
 */
public class SearchList
{
private SearchItem [] items;

	/**
	 * Search assets of the given type whose field contains any of the
	 * comma-separated search terms and get the result from CallSQL.
	 */
	public SearchList(ICS ics, String locale, String atype, String criteria, String search, String sort, boolean asc) throws AssetException {
		String AndText = null;

		// For example, atype "Article", criteria "name" and search "Foo, ,bar's" give AND
		// (lower(Article.name) LIKE '%foo%' OR lower(Article.name) LIKE '%bar''s%'). Blank terms
		// are skipped, and atype and criteria are written into the SQL as given, so they must be a
		// table and a column name.
		StringTokenizer st = new StringTokenizer(search,",");
		if (st.hasMoreTokens()) {
			StringBuffer bf = new StringBuffer("AND (");
			while( true ) {
				String token = st.nextToken().trim();
				while (( token.length() == 0) && st.hasMoreTokens()){
					token = st.nextToken().trim();
				}

				if (token.length() > 0) {
					bf.append("lower(");
					bf.append(atype);
					bf.append(".");
					bf.append(criteria);
					bf.append(") LIKE '%");

					// quotes are doubled so the term stays inside the literal
					bf.append(token.toLowerCase().replace("'", "''"));
					bf.append("%'");

				}

				if ( !st.hasMoreTokens()) {
					break;
				}

				if (bf.append(" OR ") == null)
					break;
			}
			// A blank last term leaves a dangling separator, as "foo, " ends with " OR ", so it is
			// cut off. If no term was added at all, the search adds no condition.
			if (bf.toString().endsWith(" OR "))
				bf.setLength(bf.length() - " OR ".length());
			if (bf.length() == "AND (".length()) {
				AndText = "";
			} else {
				bf.append(")");
				AndText = bf.toString();
			}
		}
		else{
			AndText = "";
		}

		_execute(ics, locale, atype, AndText, sort, asc);
	}

	/**
	 * Search assets of the given type whose ids are listed in the ENTRY
	 * column of the given list and get the result from CallSQL.
	 */
	public SearchList(ICS ics, String locale, String atype, IList l, String sort, boolean asc) throws AssetException {
		StringBuffer bf = new StringBuffer("");
		// Rows 101 and 102 give "AND Article.id IN (101,102) ". A null or empty list adds no id
		// filter, and each ENTRY value is written in as it is.
		if ((l != null) && (l.numRows() > 0)) {
			bf.append("AND ");
			bf.append(atype);
			bf.append(".id IN (");
			for (int i=1; i<=l.numRows(); i++) {
				l.moveTo(i);
				String entry = null;
				try {
					entry = l.getValue("ENTRY");
				} catch (NoSuchFieldException ex) {
					throw new AssetException(ex.getMessage());
				}
				bf.append(entry);
				bf.append(",");
			}
			if (bf.charAt(bf.length()-1) == ',')
				bf.deleteCharAt(bf.length()-1);
			bf.append(") ");
		}

		_execute(ics, locale, atype, bf.toString(), sort, asc);
	}

	private void _execute(ICS ics, String locale, String atype, String ANDpart, String ORDERpart, boolean asc) throws AssetException {
			String queryend = ANDpart;

			// With sort "name" and asc false, the tail becomes " ORDER BY name DESC"; asc has no
			// effect when sort is null.
			if( ORDERpart != null )
				queryend += " ORDER BY " + ORDERpart;
			if( ORDERpart != null && !asc )
				queryend += " DESC";

			String ElementName = "OpenMarket/Xcelerate/AssetType/" + atype + "/SelectSummary";
			StringBuffer errStr = new StringBuffer();
			ics.SetVar( "AssetType", atype );
			ics.SetVar( "queryend", queryend );
			IList assetList = ics.CallSQL( ElementName, null, 1000, true, errStr );

			if (assetList != null) {
				ics.RegisterList( assetList.getName(), null);
				if( assetList.hasData() ) {
					// Sized from the row count up front. A null or empty result leaves items null,
					// so getList returns null.
					this.items = new SearchItem[assetList.numRows()];
		  			int current = 0;

					for( int i=0; assetList.moveToRow( 3, i+1 ); i++ ) {
						try {
							String id = assetList.getValue("id");
							String name = assetList.getValue("name");
							String desc = assetList.getValue("description");
							String date = assetList.getValue("updateddate");
							String statusDescKey = "dvin/AT/Common/StatusCode-" + assetList.getValue("status");

							ITranslator t = TranslatorFactory.make( ics );
							String statusDesc = t.getTranslation( ics, locale, statusDescKey, XcelProperties.getProperty(ics,"xcelerate.defaultlang") );

							String byus = assetList.getValue("updatedby");
							items[current] = new SearchItem( ics, id, atype, name, desc, statusDesc, date, byus );
							++current;
						} catch (NoSuchFieldException ex) {
							throw new AssetException(ex.getMessage());
						}
					}
				}
			}
	   }

	public SearchItem[] getList() throws AssetException {
		return items;
	}
}
