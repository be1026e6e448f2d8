// Stand-in for the maker's asset framework ComplexAsset: an asset whose manager (AssetManager) reads and writes it, after
// Asset's own read and save; its fields are the columns of the type's primary table, taken from and handed to ICS
// variables (gather/scatter, after Asset's Gather/Scatter), and the static helpers map references when a site is copied
// (through the IReplicate).
package com.zalralix.assetframework.complexasset;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.assetframework.interfaces.IAssetInstance;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.framework.objects.Catalog;
import com.zalralix.xcelerate.asset.Asset;
import com.zalralix.xcelerate.asset.AssetList;
import com.zalralix.xcelerate.asset.AssetType;
import com.zalralix.xcelerate.interfaces.IAsset;
import com.zalralix.xcelerate.interfaces.IReplicate;

public class ComplexAsset extends Asset implements IAssetInstance
{
	private static final long serialVersionUID = 1L;

	/** the session the instance works in; dropped while it sits in a cache */
	protected transient ICS csHandle;
	protected final String assetTypeName;

	public ComplexAsset(ICS ics, String assetType, Long id)
	{
		super(ics, AssetType.Load(ics, assetType), id);
		this.csHandle = ics;
		this.assetTypeName = assetType;
	}

	// ------------------------------------------------------------------ fields

	public String get(String name)
	{
		return super.Get(name);
	}

	public void set(String name, String value)
	{
		super.Set(name, value);
	}

	public String Get(String name)
	{
		return get(name);
	}

	public void Set(String name, String value)
	{
		set(name, value);
	}

	public String getAssetID()
	{
		return super.Get("id");
	}

	public String getName()
	{
		return get(IAsset.NAME);
	}

	public void setName(String name)
	{
		set(IAsset.NAME, name);
	}

	/** A new instance of the type, made by the type's asset manager (asset.Create). */
	public static com.zalralix.framework.interfaces.IAbstractBase Create(ICS ics, String assetType)
	{
		return Create(ics, assetType, null);
	}

	/** The host makes an instance of a type whose logic is this class through it: the type's asset manager makes it. */
	public static com.zalralix.framework.interfaces.IAbstractBase Create(ICS ics, String assetType, Long id)
	{
		try
		{
			ComplexAsset a = ((AssetManager) new com.zalralix.assetframework.assettypemanager.AssetTypeManager(ics).locateAssetManager(assetType)).create();
			if (id != null)
				a.set("id", String.valueOf(id));
			return a;
		}
		catch (AssetException e)
		{
			return null;
		}
	}

	public boolean isVoided()
	{
		return "VO".equals(get("status"));
	}

	/** the fields as they would go to the primary table */
	FTValList getRowValues()
	{
		FTValList row = new FTValList();
		for (Map.Entry<String, Object> e : m_aValues.entrySet())
		{
			if (e.getValue() instanceof String)
				row.setValString(e.getKey(), (String) e.getValue());
		}
		return row;
	}

	// ------------------------------------------------------------------ through the type's manager

	/** the type's manager, which reads and writes the instance */
	protected AssetManager manager(ICS ics) throws AssetException
	{
		return (AssetManager) new com.zalralix.assetframework.assettypemanager.AssetTypeManager(ics).locateAssetManager(assetTypeName);
	}

	/** Asset's save (the row, its sites and relations), then the type's manager saves the instance with what the type keeps of it. */
	public int Save(ICS ics, boolean bSaveAfterMirrorPublish)
	{
		int result = saveAsset(ics, bSaveAfterMirrorPublish);
		if (result != 0)
			return result;
		try
		{
			manager(ics).saveNoLocks(this, false, null);
			return 0;
		}
		catch (AssetException e)
		{
			return saveFailed(ics, e);
		}
	}

	/** Asset's own save of the instance, without its manager. */
	protected int saveAsset(ICS ics, boolean bSaveAfterMirrorPublish)
	{
		return super.Save(ics, bSaveAfterMirrorPublish);
	}

	/** A save the manager refused: errno -12018, the reason in errdetail1. */
	protected static int saveFailed(ICS ics, AssetException e)
	{
		ics.SetErrno(-12018);
		ics.SetVar("errdetail1", e.getMessage());
		return -12018;
	}

	public int Read(ICS ics, FTValList aValue, int deptype, int loadoption)
	{
		return afterRead(ics, super.Read(ics, aValue, deptype, loadoption), deptype, loadoption);
	}

	public int Read(ICS ics, Long lObjectId, Integer iObjectVersion, boolean bLock, int deptype, int loadoption)
	{
		return afterRead(ics, super.Read(ics, lObjectId, iObjectVersion, bLock, deptype, loadoption), deptype, loadoption);
	}

	/** After Asset's read (its result given), the type's manager reads the instance; 0, or errno -101. */
	private int afterRead(ICS ics, int result, int deptype, int loadoption)
	{
		if (result != 0)
			return result;
		try
		{
			readThroughManager(ics, deptype, loadoption);
			return 0;
		}
		catch (AssetException e)
		{
			ics.SetErrno(-101);
			ics.LogMsg("Cannot read " + assetTypeName + " " + getAssetID() + ": " + e.getMessage());
			return -101;
		}
	}

	/** The type's manager reads the instance with what the type keeps of it. */
	protected void readThroughManager(ICS ics, int deptype, int loadoption) throws AssetException
	{
		manager(ics).read(this, getAssetID(), deptype, loadoption);
	}

	/** Asset's gather (the fields, sites, associations ...), then the instance's own (gather). */
	public void Gather(ICS ics, String prefix, boolean excludeFlag, FTValList attributes)
	{
		super.Gather(ics, prefix, excludeFlag, attributes);
		gather(ics, prefix, excludeFlag, attributes);
	}

	/** Asset's scatter, then the instance's own (scatter). */
	public void Scatter(ICS ics, String prefix, boolean excludeFlag, FTValList attributes)
	{
		super.Scatter(ics, prefix, excludeFlag, attributes);
		scatter(ics, prefix, excludeFlag, attributes);
	}

	// ------------------------------------------------------------------ session

	/** Binds the instance to a session again. */
	public void initialize(ICS ics) throws AssetException
	{
		if (ics == null)
			throw new AssetException("initialize: no ICS");
		csHandle = ics;
	}

	/** Drops the session, so the instance can be kept in a cache. */
	public void deInitialize()
	{
		csHandle = null;
	}

	// ------------------------------------------------------------------ ICS variables

	/**
	 * Takes the fields from the variables prefix:field. attributes names the fields taken (or, with excludeFlag, those
	 * left out); with no attributes, all fields are taken when excludeFlag is set and none otherwise.
	 */
	public void gather(ICS ics, String sPrefix, boolean excludeFlag, FTValList attributes)
	{
		String p = sPrefix == null ? "" : sPrefix + ":";
		for (String field : fields(ics))
		{
			if (!isAttrEnabled(attributes, excludeFlag, field))
				continue;
			String v = ics.GetVar(p + field);
			if (v != null)
				set(field, v);
		}
	}

	/** Sets the variables prefix:field from the fields, chosen as gather chooses them. */
	public void scatter(ICS ics, String sPrefix, boolean excludeFlag, FTValList attributes)
	{
		String p = sPrefix == null ? "" : sPrefix + ":";
		for (String field : fields(ics))
		{
			if (!isAttrEnabled(attributes, excludeFlag, field))
				continue;
			String v = get(field);
			if (v != null)
				ics.SetVar(p + field, v);
		}
	}

	/** the columns of the primary table, plus the fields already set */
	private Set<String> fields(ICS ics)
	{
		Set<String> names = new LinkedHashSet<String>();
		IList def = Catalog.CatalogDef(ics, assetTypeName);
		try
		{
			for (int r = 1; def != null && def.moveTo(r); r++)
				names.add(def.getValue("COLNAME"));
		}
		catch (NoSuchFieldException e)
		{
			// no column names in the definition: only the fields set
		}
		names.addAll(m_aValues.keySet());
		return names;
	}

	/** whether a field is chosen by attributes/excludeFlag, as gather and scatter choose */
	public static boolean isAttrEnabled(FTValList attributes, boolean excludeFlag, String name)
	{
		if (attributes == null)
			return excludeFlag;
		boolean listed = attributes.getValString(name) != null;
		return excludeFlag ? !listed : listed;
	}

	// ------------------------------------------------------------------ binary form

	public void serializeMe(ObjectOutputStream x) throws IOException
	{
		writeBinaryObject(x);
	}

	public void deSerializeMe(ObjectInputStream x) throws Exception
	{
		readBinaryObject(x);
	}

	// ------------------------------------------------------------------ copies and site replication

	/** Becomes a new instance with src's fields, the new name, in the new site. */
	public void copyFrom(ICS ics, String assettype, String newname, String newpubid, ComplexAsset src, IReplicate rep)
			throws AssetException
	{
		for (Map.Entry<String, Object> e : new HashMap<String, Object>(src.m_aValues).entrySet())
		{
			if (!"id".equals(e.getKey()) && e.getValue() instanceof String)
				set(e.getKey(), (String) e.getValue());
		}
		m_aValues.remove("id");
		setName(newname);
	}

	/** Points the copy's references at the copied site's assets; the base keeps none. */
	public void copyFixAssetData(ICS ics, ComplexAsset src, IReplicate replicate) throws AssetException
	{
	}

	/** Checks the references when the asset is shared to another site; the base keeps none. */
	public boolean shareFixAssetData(ICS ics, IReplicate replicate) throws AssetException
	{
		return true;
	}

	public static String mapAssetType(String assetType, IReplicate rep)
	{
		String t = rep.getNewAssetType(assetType);
		return t == null ? assetType : t;
	}

	/** the new type of the asset (type, id) in the copy */
	public static String mapAssetType(String assetType, String assetId, IReplicate rep)
	{
		return rep.getAsset(assetType, assetId) == null ? assetType : mapAssetType(assetType, rep);
	}

	public static String mapAssetID(String assetType, String assetId, IReplicate rep)
	{
		String id = rep.getNewAssetId(assetType, assetId);
		return id == null ? assetId : id;
	}

	public static String mapAssetName(String assetType, String name, IReplicate rep)
	{
		String n = rep.getNewAssetNameUsingName(name, assetType);
		return n == null ? name : n;
	}

	public static String mapTName(String assetType, String tname, IReplicate rep) throws AssetException
	{
		String n = rep.getNewTName(tname, assetType);
		return n == null ? tname : n;
	}

	public static void checkAssetType(ICS ics, String assetType, IReplicate rep) throws AssetException
	{
		rep.checkLegalAssetTypeInSharedAsset(ics, assetType);
	}

	public static void checkAssetName(ICS ics, Long siteId, String assetType, String name, IReplicate rep) throws AssetException
	{
		rep.checkNewAssetNameInSharedAsset(ics, name, assetType);
	}

	public static void checkTName(ICS ics, String assetType, String tname, IReplicate rep) throws AssetException
	{
		rep.checkLegalReferenceInSharedAsset(ics, assetType, tname);
	}

	// ------------------------------------------------------------------ dependencies and saving

	/** whether the asset (type, id) is there and not voided */
	public static boolean isLegalAsset(ICS ics, String assetType, String assetId)
	{
		FTValList key = new FTValList();
		key.setValString("id", assetId);
		IList rows = com.zalralix.framework.objects.AbstractObject.List(ics, key, null, assetType);
		try
		{
			return rows != null && rows.moveTo(1) && !"VO".equals(rows.getValue("status"));
		}
		catch (NoSuchFieldException e)
		{
			return true;
		}
	}

	/** Adds the asset (type, id) to the dependency list with the dependency type. */
	public static void addToDepList(ICS ics, AssetList list, String assetType, String assetId, String depType)
	{
		list.add(ics, assetType, Long.valueOf(assetId), depType);
	}

	/** Writes each instance's row to the table: the part of saving that all managers share. */
	public static void superSaveAll(ICS ics, String table, ComplexAsset[] assets, boolean afterPublish) throws AssetException
	{
		for (ComplexAsset a : assets)
			AssetManager.writeRow(ics, table, a);
	}

}
