// Stand-in for the maker's asset framework AssetManager: keeps one asset type's ComplexAsset instances as rows of the
// type's primary table (named after the type) through the ICS, and their sites in AssetPublication. The engine's
// dependency tracking, search building and reference checks are not rebuilt: the base keeps none of its own and leaves
// them to the managers that extend it.
package com.zalralix.assetframework.complexasset;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.ralbevex.assetapi.def.AttributeDef;
import com.zalralix.assetframework.interfaces.IAssetInstance;
import com.zalralix.assetframework.interfaces.IAssetManager;
import com.zalralix.assetframework.interfaces.IAssetTypeManager;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.basic.util.BasicProperties;
import com.zalralix.framework.objects.AbstractObject;
import com.zalralix.framework.objects.Catalog;
import com.zalralix.framework.objects.ColumnConstraint;
import com.zalralix.framework.objects.ColumnDefinition;
import com.zalralix.xcelerate.asset.Asset;
import com.zalralix.xcelerate.asset.AssetList;
import com.zalralix.xcelerate.asset.AttributeDefImpl;
import com.zalralix.xcelerate.asset.SearchObject;
import com.zalralix.xcelerate.interfaces.IAssetDataAccumulator;
import com.zalralix.xcelerate.interfaces.IAssetTypeDescriptor;

public class AssetManager implements IAssetManager
{
	protected ICS csHandle;
	protected IAssetTypeManager assetTypeManager;
	/** the asset type's name, which is also its primary table */
	protected String assetPrimaryTableName;

	public void setupReferences(ICS cs, IAssetTypeManager assetTypeManager, String assetTypeName) throws AssetException
	{
		this.csHandle = cs;
		this.assetTypeManager = assetTypeManager;
		this.assetPrimaryTableName = assetTypeName;
	}

	public String getAssetTypeName()
	{
		return assetPrimaryTableName;
	}

	/** A new, unsaved instance. */
	public ComplexAsset create()
	{
		return new ComplexAsset(csHandle, assetPrimaryTableName, null);
	}

	// ------------------------------------------------------------------ tables

	/** Creates the primary table: id, the standard asset columns (name, status, ...), then the schema's. */
	public void install(Vector schema, String uploadDir, String aclList, boolean bTrack) throws AssetException
	{
		Vector notNull = new Vector();
		notNull.add(new ColumnConstraint(csHandle, 2));
		Vector nullable = new Vector();
		nullable.add(new ColumnConstraint(csHandle, 1));
		Vector columns = new Vector();
		columns.add(new ColumnDefinition(csHandle, "name", Types.VARCHAR, Integer.valueOf(64), null, nullable));
		columns.add(new ColumnDefinition(csHandle, "status", Types.VARCHAR, Integer.valueOf(2), null, notNull));
		columns.add(new ColumnDefinition(csHandle, "description", Types.VARCHAR, Integer.valueOf(128), null, nullable));
		columns.add(new ColumnDefinition(csHandle, "subtype", Types.VARCHAR, Integer.valueOf(24), null, nullable));
		columns.add(new ColumnDefinition(csHandle, "createdby", Types.VARCHAR, Integer.valueOf(64), null, nullable));
		columns.add(new ColumnDefinition(csHandle, "createddate", Types.TIMESTAMP, null, null, nullable));
		columns.add(new ColumnDefinition(csHandle, "updatedby", Types.VARCHAR, Integer.valueOf(64), null, nullable));
		columns.add(new ColumnDefinition(csHandle, "updateddate", Types.TIMESTAMP, null, null, nullable));
		for (Object o : schema == null ? new Vector() : schema)
		{
			if (!has(columns, ((ColumnDefinition) o).getName()))
				columns.add(o);
		}
		int status = AbstractObject.Install(csHandle, columns, uploadDir, aclList, bTrack, assetPrimaryTableName);
		if (status != 0)
			throw new AssetException("Cannot create table " + assetPrimaryTableName + ", errno " + status);
	}

	private static boolean has(Vector columns, String name)
	{
		for (Object c : columns)
		{
			if (((ColumnDefinition) c).getName().equalsIgnoreCase(name))
				return true;
		}
		return false;
	}

	public void deinstall() throws AssetException
	{
		int status = AbstractObject.Deinstall(csHandle, assetPrimaryTableName);
		if (status != 0)
			throw new AssetException("Cannot drop table " + assetPrimaryTableName + ", errno " + status);
	}

	// ------------------------------------------------------------------ read

	public IAssetInstance load(String assetID) throws AssetException
	{
		return load(assetID, 2);
	}

	/** The instance with the id, read (as the type's read reads it) with the load option; null when there is none. */
	public ComplexAsset load(String assetID, int loadoption) throws AssetException
	{
		ComplexAsset ai = create();
		FTValList key = new FTValList();
		key.setValString("id", assetID);
		if (!readRow(ai, key))
			return null;
		read(ai, assetID, -1, loadoption);
		return ai;
	}

	public void read(ComplexAsset ai, String assetID, int deptype) throws AssetException
	{
		read(ai, assetID, deptype, 2);
	}

	/** Reads the instance with the id into ai; AssetException when there is none. */
	public void read(ComplexAsset ai, String assetID, int deptype, int loadoption) throws AssetException
	{
		FTValList key = new FTValList();
		key.setValString("id", assetID);
		read(ai, key, deptype, loadoption);
	}

	/** Reads into ai the first instance whose fields equal the list's values; AssetException when there is none. */
	public void read(ComplexAsset ai, FTValList list, int deptype, int loadoption) throws AssetException
	{
		if (!readRow(ai, list))
		{
			csHandle.SetErrno(-101);
			throw new AssetException("No " + assetPrimaryTableName + " matches " + list);
		}
	}

	private boolean readRow(ComplexAsset ai, FTValList criteria)
	{
		IList rows = AbstractObject.List(csHandle, criteria, null, assetPrimaryTableName);
		if (rows == null || !rows.moveTo(1))
			return false;
		ai.Gather(csHandle, rows, true);
		return true;
	}

	/** All instances (of the subtype when not null) ordered by name; null when none. */
	public IList getAllAssetListSorted(String subtype) throws AssetException
	{
		FTValList criteria = new FTValList();
		if (subtype != null)
			criteria.setValString("subtype", subtype);
		return AbstractObject.List(csHandle, criteria, "name", assetPrimaryTableName);
	}

	/** A query over the primary table. */
	public IList QuerySQL(String sql) throws AssetException
	{
		return QuerySQL(sql, null);
	}

	/** A query over the primary table and the extra tables (joined by commas, or null). */
	public IList QuerySQL(String sql, String extraTables) throws AssetException
	{
		String tables = extraTables == null || extraTables.length() == 0 ? assetPrimaryTableName
				: assetPrimaryTableName + "," + extraTables;
		StringBuffer errstr = new StringBuffer();
		csHandle.ClearErrno();
		IList list = csHandle.SQL(tables, sql, null, -1, true, errstr);
		int errno = csHandle.GetErrno();
		if (errno < 0 && errno != -101)
			throw new AssetException("Query on " + tables + " failed, errno " + errno + " " + errstr);
		return list;
	}

	public String quoteSQLString(String value) throws AssetException
	{
		return BasicProperties.quoteSQLString(csHandle, value);
	}

	/** the lock name of one instance */
	protected String makeLockKey(String assetID)
	{
		return assetPrimaryTableName + ":" + assetID;
	}

	// ------------------------------------------------------------------ save, share, delete

	/** A new instance gets its id first: the type's manager keys its own tables by it. */
	public void save(ComplexAsset ai, boolean updateFlag) throws AssetException
	{
		if (ai.getAssetID() == null)
			ai.set("id", csHandle.genID(true));
		saveNoLocks(ai, updateFlag, null);
	}

	public void saveNoPubLock(ComplexAsset ai, boolean updateFlag) throws AssetException
	{
		saveNoLocks(ai, updateFlag, null);
	}

	/**
	 * Writes the instance's row (a new instance gets an id first).
	 * @param updateFlag whether the update date and user are set
	 */
	public void saveNoLocks(ComplexAsset ai, boolean updateFlag, IAssetDataAccumulator ada) throws AssetException
	{
		if (updateFlag)
		{
			String now = new java.sql.Timestamp(System.currentTimeMillis()).toString();
			ai.set("updateddate", now);
			ai.set("updatedby", csHandle.GetSSVar("username"));
			if (ai.get("createddate") == null)
			{
				ai.set("createddate", now);
				ai.set("createdby", csHandle.GetSSVar("username"));
			}
		}
		if (ai.get("status") == null)
			ai.set("status", "PL");
		writeRow(csHandle, assetPrimaryTableName, ai);
	}

	/** Adds the row, or updates it when the id is in the table already. */
	static void writeRow(ICS ics, String table, ComplexAsset ai) throws AssetException
	{
		boolean exists = false;
		if (ai.getAssetID() == null)
			ai.set("id", ics.genID(true));
		else
		{
			FTValList key = new FTValList();
			key.setValString("id", ai.getAssetID());
			exists = AbstractObject.List(ics, key, null, table) != null;
		}
		FTValList cmd = ai.getRowValues();
		cmd.setValString("ftcmd", exists ? "updaterow" : "addrow");
		cmd.setValString("tablename", table);
		if (exists)
		{
			cmd.setValString("tablekey", "id");
			cmd.setValString("tablekeyvalue", ai.getAssetID());
		}
		ics.ClearErrno();
		if (!ics.CatalogManager(cmd) || ics.GetErrno() < 0)
			throw new AssetException("Cannot save " + table + " " + ai.getAssetID() + ", errno " + ics.GetErrno());
	}

	/** Adds the instance to the sites (publication ids joined by ';'). */
	public void share(ComplexAsset ai, String pubids) throws AssetException
	{
		int errno = ai.AddToAssetPublication(csHandle, pubids);
		if (errno != 0)
			throw new AssetException("Cannot share " + assetPrimaryTableName + " " + ai.getAssetID() + ", errno " + errno);
	}

	public void delete(ComplexAsset ai) throws AssetException
	{
		Map<String, String> one = Collections.singletonMap(ai.getAssetID(), ai.getAssetID());
		deleteassetsNoLocks(one);
	}

	public void deleteassets(Map assetids) throws AssetException
	{
		deleteassetsNoLocks(assetids);
	}

	/** Deletes the instances whose ids are the map's keys, with their AssetPublication rows. */
	public void deleteassetsNoLocks(Map assetids) throws AssetException
	{
		for (Iterator it = assetids.keySet().iterator(); it.hasNext();)
		{
			String id = String.valueOf(it.next());
			FTValList key = new FTValList();
			key.setValString("assetid", id);
			key.setValString("assettype", assetPrimaryTableName);
			IList pubs = AbstractObject.List(csHandle, key, null, "AssetPublication");
			try
			{
				for (int r = 1; pubs != null && pubs.moveTo(r); r++)
					deleteRow("AssetPublication", pubs.getValue("id"));
			}
			catch (NoSuchFieldException e)
			{
				throw new AssetException("AssetPublication has no id column", e);
			}
			deleteRow(assetPrimaryTableName, id);
		}
	}

	private void deleteRow(String table, String id) throws AssetException
	{
		FTValList cmd = new FTValList();
		cmd.setValString("ftcmd", "deleterow");
		cmd.setValString("tablename", table);
		cmd.setValString("tablekey", "id");
		cmd.setValString("tablekeyvalue", id);
		cmd.setValString("id", id);
		csHandle.ClearErrno();
		if (!csHandle.CatalogManager(cmd) || csHandle.GetErrno() < 0)
			throw new AssetException("Cannot delete " + table + " " + id + ", errno " + csHandle.GetErrno());
	}

	// ------------------------------------------------------------------ descriptions

	/**
	 * Completes the field descriptions (name -> "editable optional string" and the like) with the primary table's
	 * columns not described yet.
	 */
	public FTValList inspect(String subtype, FTValList inputfields, String pubid) throws AssetException
	{
		FTValList fields = inputfields == null ? new FTValList() : inputfields;
		IList def = Catalog.CatalogDef(csHandle, assetPrimaryTableName);
		try
		{
			for (int r = 1; def != null && def.moveTo(r); r++)
			{
				String col = def.getValue("COLNAME");
				if (fields.getValString(col) == null)
					fields.setValString(col, "id".equals(col) ? "readonly required id" : "editable optional string");
			}
		}
		catch (NoSuchFieldException e)
		{
			throw new AssetException("inspect: " + e.getMessage(), e);
		}
		return fields;
	}

	public IAssetTypeDescriptor createAssetTypeDescriptor() throws AssetException
	{
		ComplexAssetTypeDescriptor d = new ComplexAssetTypeDescriptor(assetPrimaryTableName, getClass().getName());
		d.read(csHandle);
		return d;
	}

	/** the type's attribute definitions (the standard asset ones) */
	public List<AttributeDef> getAttributeDefs(String subtype) throws AssetException
	{
		return getAttributesDefinitions(subtype);
	}

	protected List<AttributeDef> getAttributesDefinitions(String subtype) throws AssetException
	{
		return Asset.getBasicAttributeDefs(csHandle, assetPrimaryTableName);
	}

	/** copies of the definitions, to be changed freely */
	protected List<AttributeDef> cloneAttributeDefList(List<AttributeDef> in)
	{
		List<AttributeDef> out = new ArrayList<AttributeDef>(in.size());
		for (AttributeDef d : in)
			out.add((AttributeDef) ((AttributeDefImpl) d).clone());
		return out;
	}

	// ------------------------------------------------------------------ dependencies, references, search

	/** Adds the assets the instance depends on; the base instance refers to none. */
	public void getAssetDependencies(AssetList assetDeps, ComplexAsset ca) throws AssetException
	{
	}

	/** the asset types whose assets may refer to this type's; none at the base */
	public String[] getAssetTypeDependents() throws AssetException
	{
		return new String[0];
	}

	/** the asset types this type's assets may refer to; none at the base */
	public String[] getAssetTypesOnWhichIDepend() throws AssetException
	{
		return new String[0];
	}

	/** Adds the ids the query selects (column id) to the referring assets, as assets of this type. */
	protected void AddRows(FTValList referringAssets, String sql) throws AssetException
	{
		IList rows = QuerySQL(sql);
		try
		{
			for (int r = 1; rows != null && rows.moveTo(r); r++)
				referringAssets.setValString(rows.getValue("id"), assetPrimaryTableName);
		}
		catch (NoSuchFieldException e)
		{
			throw new AssetException("AddRows: the query gives no id column", e);
		}
	}

	/** Empties the field in the rows whose ids the query selects (column id). */
	protected void ClearRows(String sql, String field) throws AssetException
	{
		IList rows = QuerySQL(sql);
		try
		{
			for (int r = 1; rows != null && rows.moveTo(r); r++)
			{
				FTValList cmd = new FTValList();
				cmd.setValString("ftcmd", "updaterow");
				cmd.setValString("tablename", assetPrimaryTableName);
				cmd.setValString("tablekey", "id");
				cmd.setValString("tablekeyvalue", rows.getValue("id"));
				cmd.setValString("id", rows.getValue("id"));
				cmd.setValString(field, "");
				csHandle.ClearErrno();
				if (!csHandle.CatalogManager(cmd) || csHandle.GetErrno() < 0)
					throw new AssetException("ClearRows: cannot update " + assetPrimaryTableName + ", errno " + csHandle.GetErrno());
			}
		}
		catch (NoSuchFieldException e)
		{
			throw new AssetException("ClearRows: the query gives no id column", e);
		}
	}

	/** Adds the assets that refer to the given ones; the base keeps no references. */
	public void getAssetsReferringToAssets(Hashtable assets, FTValList referringAssets) throws AssetException
	{
	}

	/** Adds the type's own search conditions to the search; the base adds none, so the search can go on. */
	public boolean buildSearch(String optionalSubtype, SearchObject so, String assetPrimaryAlias, String prefix,
			FTValList attributes, boolean excludeFlag) throws AssetException
	{
		return true;
	}
}
