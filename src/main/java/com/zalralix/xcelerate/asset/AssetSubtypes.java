package com.zalralix.xcelerate.asset;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.IAssetSubtypes;
import com.zalralix.xcelerate.publish.MirrorQueue;
import com.zalralix.xcelerate.util.BaseTable;
import com.zalralix.xcelerate.util.XcelProperties;

/**
 * Implementation of the IAssetSubtypes interface for
 * RalbeVex Xcelerate
 */
public class AssetSubtypes extends BaseTable implements IAssetSubtypes
{
	/**
	 * Used to connect to and use the AssetSubtypes table
	 * in the RalbeVex cs database.
	 * @throws AssetException is thrown if the class cannot be constructed.
	*/
	public AssetSubtypes(ICS ics) throws AssetException
	{
		// Every instance works on the fixed AssetSubtypes table.
		super(ics, tableName);
	}

	/**
	 * Execute the install method.
	 * This will add the tables that are needed by the AssetSubtypes class.
	 * @param aclList is the name of the acl to use.
	 * @throws AssetException thown when something fails.
	 */
	@Override
	public void install(String aclList) throws AssetException
	{
		final String columnPrefix = "colname";
		final String rowPrefix = "colvalue";
		FTValList list = new FTValList();
		String nullValue = XcelProperties.getRequiredProperty(getICS(),"cc.null");
		String varcharValue = XcelProperties.getRequiredProperty(getICS(),"cc.varchar");
		XcelProperties.getRequiredProperty(getICS(),"cc.primary");
		String nullDescriptor = " " + nullValue;
		String notNullDescriptor =  " NOT NULL";
		list.setValString("ftcmd", "createtable");
		list.setValString("aclList", aclList);
		list.setValString("systable", "obj");
		list.setValString("tablename", getTableName());
		list.setValString("uploadDir", "/");
		// assettype is NOT NULL. subtype and pubid take the cc.null descriptor: a type may have a
		// row with no subtype, which getSubtype matches with "is null", and setSubtypesForAssetType
		// writes its rows with no pubid.
		String idType = "BIGINT";
		String assetTypeType = varcharValue + "(32)";
		String subTypeType =  varcharValue + "(32)";
		list.setValString(columnPrefix + "0", assetTypeField);
		list.setValString(rowPrefix + "0", assetTypeType + notNullDescriptor);
		list.setValString(columnPrefix + "1", subTypeField);
		list.setValString(rowPrefix + "1", subTypeType + nullDescriptor);
		list.setValString(columnPrefix + "2", pubidField);
		list.setValString(rowPrefix + "2", idType + nullDescriptor);
	 	callCatalogManager(list);
		// Makes (assettype, subtype, pubid) unique, so duplicate inserts fail. genID gives the
		// index a distinct generated name.
		executeSQL("CREATE UNIQUE INDEX I" + getICS().genID(true) + " ON " + getTableName() + " (" + assetTypeField + "," + subTypeField + "," +pubidField + ")");
		// Registers the site and asset-type delete handlers only after the table exists. deinstall
		// removes them after dropping it.
		registerForNotify();
	}

	/**
	 * @see IAssetSubtypes
	 */
	@Override
	public void deinstall() throws AssetException
	{
		FTValList list = new FTValList();
		list.setValString("ftcmd", "deletetable");
		list.setValString("tablename", getTableName());
		callCatalogManager(list);
		deregisterForNotify();
	}

	/**
	 * @see IAssetSubtypes
	 */
	@Override
	public IList getSubtypesForAssetType(String assetType, Long pubId, Boolean distinct) throws AssetException
	{
		// Set default values.
		boolean dist = false;

		// Override default values if parameters are not null.
		if (distinct != null)
		{
			// A null distinct behaves like false.
			dist = distinct.booleanValue();
		}

		String qry = new String("SELECT ");

		if (dist == true)
		{
			// DISTINCT returns only the subtype column. Otherwise all columns are returned.
			qry += "DISTINCT " + subTypeField + " ";
		}
		else
		{
			qry += "* ";
		}

		// single quotes are doubled to keep the value inside the SQL literal
		qry += "FROM " + getTableName() + " WHERE " + assetTypeField + "='" + String.valueOf(assetType).replace("'", "''") + "'";

		if (pubId != null)
		{
			qry += " AND "+pubidField+"=" + pubId.toString();
		}

		qry += " ORDER BY "+subTypeField;
	
		return querySQL(qry);
	}

	/**
	 * @see IAssetSubtypes
	 */
	@Override
	public void setSubtypesForAssetType(String assetType, String[] subtypes) throws AssetException
	{
		// Replaces rather than merges. Every row for the type is deleted first, in all
		// publications, and an empty array leaves the type with none.
		deleteAssetType(assetType);
		FTValList list = new FTValList();
		list.setValString("ftcmd", "addrows");
		list.setValString("tablename", getTableName());

		int i;
		// addrows takes numbered field names, for example assettype0/subtype0 and
		// assettype1/subtype1.
		for (i = 0; i < subtypes.length; i++)
		{
			list.setValString(assetTypeField + i, assetType);
			list.setValString(subTypeField + i, subtypes[i]);
		}

		// CatalogManager is only called when there is at least one row to add.
		if (i > 0)
		{
			callCatalogManager(list);
		}
	}

	/**
	 * @see IAssetSubtypes
	 */
	@Override
	public void deleteAssetType(String assetType) throws AssetException
	{
		executeSQL("DELETE FROM " + getTableName() + " WHERE " + assetTypeField + "='" + String.valueOf(assetType).replace("'", "''") + "'");
	}

	/**
	 * @see IAssetSubtypes
	 */
	@Override
	public void delete(String[] ids) throws AssetException
	{
		// Each id passes through toNumber, so {"5", " 7"} yields "... WHERE id IN (5,7)". A
		// non-numeric id throws before any SQL runs.
		String qry = new String("DELETE FROM " + getTableName() + " WHERE id IN (");
		int i=0;
		while(i<ids.length)
		{
			qry += toNumber(ids[i]);
			i++;
			if(i<ids.length)
			{
				qry += ",";
			}
		}
		qry += ")";
		this.executeSQL(qry);
	}

	/**
	 * @see IAssetSubtypes
	 */
	@Override
	public void add(String assettype, Long pubid, String subtype) throws AssetException
	{
		FTValList list = new FTValList();
		list.setValString("ftcmd", "addrow");
		list.setValString("tablename", getTableName());
		list.setValString("assettype", assettype);
		if (pubid != null)
			list.setValString("pubid", pubid.toString());
		list.setValString("subtype", subtype);
		callCatalogManager(list);
	}

	/**
	 * @see IAssetSubtypes
	 */
	@Override
	public IList getSubtype(String assetType, String subtype, Long pubid) throws AssetException
	{
		String qry = new String("SELECT * FROM " + getTableName() + " WHERE "+assetTypeField+"='" + String.valueOf(assetType).replace("'", "''") + "'");
		// A null or empty subtype matches rows whose subtype is NULL.
		if(subtype == null || (subtype.length() == 0))
			qry += " AND "+subTypeField+" is null";
		else
			qry += " AND "+subTypeField+"=" + quoteSQLString(subtype);
		if(pubid != null)
			qry +=  " AND "+pubidField+"=" + pubid.toString();
		qry +=  " ORDER BY "+subTypeField ;
		return querySQL(qry);
	}

	/**
	 * @see IAssetSubtypes
	 */
	@Override
	public IList getSubtype(String id) throws AssetException
	{
		return querySQL("SELECT * FROM " + getTableName() + " WHERE "+idField+"=" + toNumber(id));
	}

	/**
	 * @see IAssetSubtypes
	 */
	@Override
	public IList getAllSubtypes(String pubid) throws AssetException
	{
		String qry = new String("SELECT * FROM " + getTableName());
		if(pubid != null)
			qry += " WHERE "+pubidField+"="+toNumber(pubid);
		qry +=" ORDER BY " + subTypeField;
		return querySQL(qry);
	}

	/**
	 * @see IAssetSubtypes
	 */
	@Override
	public void mirror(String[] subtypeids, MirrorQueue mq) throws AssetException
	{
		for(int i=0;i<subtypeids.length; i++)
		{
			mq.sendRow(getICS(), getTableName(), idField, subtypeids[i]);
		}
	}

	private static String toNumber(String value) throws AssetException
	{
		try
		{
			// Only a parsed long reaches the SQL, with input trimmed first. A null or non-numeric
			// value raises AssetException.
			return String.valueOf(Long.parseLong(value == null ? null : value.trim()));
		}
		catch (NumberFormatException e)
		{
			throw new AssetException("Invalid numeric value: " + value);
		}
	}

	/**
	 * Both handlers are registered by class name with the event manager.
	 */
	private void registerForNotify() throws AssetException
	{
		// register site delete
		AssetSubtypesNotifySiteDelete asnsd = new AssetSubtypesNotifySiteDelete(getICS());
		asnsd.register();

		// register for assetType delete
		AssetSubtypesNotifyAssetTypeDelete atd = new AssetSubtypesNotifyAssetTypeDelete(getICS());
		atd.register();
	}

	private void deregisterForNotify() throws AssetException
	{
		// deregister site delete
		AssetSubtypesNotifySiteDelete asnsd = new AssetSubtypesNotifySiteDelete(getICS());
		asnsd.deregister();

		// deregister for assetType delete
		AssetSubtypesNotifyAssetTypeDelete atd = new AssetSubtypesNotifyAssetTypeDelete(getICS());
		atd.deregister();
	}

	private static final String tableName = "AssetSubtypes";
	private static final String idField = "id";
	private static final String assetTypeField = "assettype";
	private static final String subTypeField = "subtype";
	private static final String pubidField = "pubid";
}
