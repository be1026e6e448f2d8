/*
 * Moves the old IndexSourceMetaDataConfig rows into a freshly installed table. Execute renames the
 * existing table to Temp_IndexSourceMetaDataConfig and installs a new table through
 * IndexSourceConfigImpl. It then reads the old rows back through _getUpgradeConfig, which splits
 * sortablefields with _parseSortOrder and properties with StringParserUtil, and saves them with
 * saveConfigs. The temporary table is dropped only after that save succeeds. SetAppLogic must run
 * before Execute, because both Execute and _getUpgradeConfig use the ics field it sets.
 */
package com.ralbevex.search.util;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;
import COM.FutureTense.Interfaces.IPS;
import COM.FutureTense.XML.Template.Seed2;

import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.search.source.IndexSourceException;
import com.ralbevex.cs.core.search.source.IndexSourceMetadata;
import com.ralbevex.search.source.IndexSourceConfigImpl;
import com.ralbevex.search.source.IndexSourceMetaDataImpl;
import com.ralbevex.util.StringParserUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SearchUpgradeUtil implements Seed2 {

	/**
	 * Stays null until SetAppLogic runs, so calling Execute first would fail on the first
	 * CatalogManager call.
	 */
	ICS ics = null;

	Log log = LogFactory.getLog("com.ralbevex.logging.cs.install");
	@Override
	public String Execute(FTValList vIn, FTValList vOut) {
		//Rename the old table.
		FTValList list = new FTValList();
		list.setValString("ftcmd", "renametable");
		list.setValString("tablename", "IndexSourceMetaDataConfig");
		list.setValString("newtablename", "Temp_IndexSourceMetaDataConfig");
		ics.CatalogManager(list);

		// A negative errno after the rename is only logged, and the install, read and save still
		// run afterwards.
		if (ics.GetErrno() < 0)
		{
			log.error("Problem in CatalogManager. Renaming table failed for IndexSourceMetaDataConfig " + ics.GetErrno());
		}

		IndexSourceConfigImpl config = new IndexSourceConfigImpl(ics);
		// Becomes true only after install, read and save all finish, so if any of them throws, the
		// temporary table and the old rows in it are kept.
		boolean saved = false;
		try {
			config.install();

			List<IndexSourceMetadata> oldmetadata = _getUpgradeConfig("Temp_IndexSourceMetaDataConfig");

			config.saveConfigs(oldmetadata);
			saved = true;
		} catch (Exception e) {
			log.error("Error creating or upgrading the table IndexSourceMetaDataConfig " + ics.GetErrno());
		}
		finally
		{
			// Drop the temporary copy of the old table.
			if (saved)
			{
				// Clearing the shared list removes the rename's newtablename entry before the same
				// list is reused for the delete command.
				list.clear();
				// The temporary table is dropped only once the rows were saved.
				list.setValString("ftcmd", "deletetable");
				list.setValString("tablename", "Temp_IndexSourceMetaDataConfig");
				ics.CatalogManager(list);
				if (ics.GetErrno() < 0)
				{
					log.error("Problem in CatalogManager. Error dropping the table Temp_IndexSourceMetaDataConfig " + ics.GetErrno());
				}
			}

		}

		return null;
	}

	@Override
	public void SetAppLogic(IPS app) {
		ics = app.GetICSObject();
	}
	
	/**
	 * Reads every row of the given table into metadata objects, and any failure, including a
	 * missing column, comes back as IndexSourceException.
	 */
	private List<IndexSourceMetadata> _getUpgradeConfig(String tablename)
	throws IndexSourceException
	{
		List<IndexSourceMetadata> ret = new ArrayList<IndexSourceMetadata>();
		try
		{
			String selectSQL = "select * from " + tablename;
			PreparedStmt stmt = new PreparedStmt(selectSQL,Collections.singletonList(tablename));
			try {
				IList result = ics.SQL(stmt, null, true);
				// Row positions are 1-based, so moveTo runs from 1 up to and including numRows.
				for (int i = 1; i <= result.numRows(); i++) {
					try {
						result.moveTo(i);
						String uniqueIDField = result.getValue("uniqueid");
						String searchEngineName  = result.getValue("searchenginename");
						String defaultSearchField  = result.getValue("defaultsearchfield");
						List<String> sortableFields = _parseSortOrder(result.getValue("sortablefields"));
						Map<String,String> properties = StringParserUtil.parseStringMap(result.getValue("properties"));
						String descriptor = result.getValue("fielddescriptor");
						String name =  result.getValue("name");
						// Rows with a null fielddescriptor are left out of the returned list and
						// so are not copied into the new table.
						if (null != descriptor)
							ret.add(new IndexSourceMetaDataImpl(name, uniqueIDField, searchEngineName, defaultSearchField, sortableFields, descriptor, properties));
					} catch (final NoSuchFieldException e) {
						throw new IndexSourceException(e);
					}
				}
			} catch (final Throwable t) {
				throw t;
			}
	} catch (final Exception e) {
		throw new IndexSourceException(e);
	}
	return ret;
	}
	
	/**
	 * Writes each property as key=value followed by a semicolon, e.g. a=1 and b=2 give "a=1;b=2;"
	 * in the key set's iteration order.
	 */
	private String _getPropertiesString(IndexSourceMetadata data)
	{
		StringBuffer ret = new StringBuffer();
		Set<String> keys = data.getPropertyNames();
		for(String key : keys)
		{
			String value = data.getProperty(key);
			ret.append(key);
			ret.append("=");
			ret.append(value);
			ret.append(";");
		}
		return ret.toString();
	}
	
	/**
	 * Appends a semicolon after every entry, so ["name","date"] gives "name;date;" and an empty
	 * list gives "".
	 */
	private String _getSortOrderString(List<String> sods)
	{
		StringBuffer ret = new StringBuffer();
		for(String sod : sods)
		{
			ret.append(sod);
			ret.append(";");
		}
		return ret.toString();
	}
	
	/**
	 * Splits on semicolons, and because StringTokenizer skips empty tokens, "name;;date;" gives
	 * [name, date]; a null or empty input gives an immutable empty list.
	 */
	private List<String> _parseSortOrder(String sortorder)
	{
		if ((null != sortorder) && (sortorder.length()!= 0))
		{
			List<String> ret = new ArrayList<String>();
			StringTokenizer st = new StringTokenizer(sortorder, ";");
			while(st.hasMoreTokens())
			{
				String t = st.nextToken();
				ret.add(t);
			}
			return ret;
		}
		else
			return Collections.emptyList();
	}

}
