// Stand-in for the maker's framework AbstractObject: an object kept as one row of its storage table (column "id" the key),
// read, listed, saved and deleted through the ICS (SQL with parameters, CatalogManager); fields are held in memory.
// Revision tracking, plainly: check-in keeps the saved row as the next revision when the table is tracked (the session's
// T_Rev table, rt_revision its number); roll-back writes a revision's row back, a revision is deleted from T_Rev;
// check-out only checks that the row is there.
package com.zalralix.framework.objects;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import COM.FutureTense.CS.Session;
import COM.FutureTense.Interfaces.FTVAL;
import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.zalralix.framework.interfaces.IAbstractObject;

public class AbstractObject implements IAbstractObject, Serializable
{
	private static final long serialVersionUID = 1L;
	/** numbers the names of the lists the queries give */
	private static final java.util.concurrent.atomic.AtomicLong LIST_NUMBER = new java.util.concurrent.atomic.AtomicLong();

	/** the object's table */
	protected String m_sStorageName;
	/** field values: String, or FTVAL for binary fields (an unset field has no entry) */
	protected FTValList m_aValues = new FTValList();
	protected Integer m_iObjectVersion = null;
	private boolean m_bNew = true;

	public AbstractObject(String sStorageName)
	{
		m_sStorageName = sStorageName;
	}

	/** the key column of the storage table */
	protected String idField()
	{
		return "id";
	}

	// ------------------------------------------------------------------ fields

	public String Get(String name)
	{
		Object v = m_aValues.get(name);
		if (v instanceof FTVAL)
			return ((FTVAL) v).getString();
		return (String) v;
	}

	public Long GetLong(String name)
	{
		String v = Get(name);
		if (v == null || v.length() == 0)
			return null;
		return Long.valueOf(v.trim());
	}

	public void Set(String name, String value)
	{
		put(name, value);
	}

	public void Set(String name, FTVAL value)
	{
		put(name, value);
	}

	private void put(String name, Object value)
	{
		if (value == null)
			m_aValues.remove(name);
		else
			m_aValues.put(name, value);
	}

	/** A binary field's content. */
	public void Set(String name, byte[] value)
	{
		Set(name, value == null ? null : new FTVAL(FTVAL.BLOB, value));
	}

	/** A number field, kept as its text. */
	public void Set(String name, Long value)
	{
		Set(name, value == null ? null : value.toString());
	}

	/** The field as a value (text fields as STRING values); null when unset. */
	public FTVAL GetValue(String name)
	{
		Object v = m_aValues.get(name);
		if (v == null || v instanceof FTVAL)
			return (FTVAL) v;
		return new FTVAL(FTVAL.STRING, v);
	}

	/** A binary field's bytes (a text field's as UTF-8); null when unset. */
	public byte[] GetBinary(String name)
	{
		FTVAL v = GetValue(name);
		return v == null ? null : v.getBlob();
	}

	/** The fields as a name/value list (text fields as texts, binary ones as values); the object's own list, so later Sets show in it. */
	public FTValList GetValList()
	{
		return m_aValues;
	}

	public Long GetObjectId()
	{
		return GetLong(idField());
	}

	public String GetObjectType()
	{
		return m_sStorageName;
	}

	public Integer GetObjectVersion()
	{
		return m_iObjectVersion;
	}

	/** true until the object has been read from or saved to its table */
	public boolean isNew()
	{
		return m_bNew;
	}

	/** Marks the object as stored (its row written by the caller), so Save updates the row. */
	public void setNotNew()
	{
		m_bNew = false;
	}

	/** Gives a new object its id (ics.genID); 0 or an errno. */
	public int Allocate(ICS ics)
	{
		String id = ics.genID(true);
		if (id == null)
			return ics.GetErrno() < 0 ? ics.GetErrno() : -1;
		Set(idField(), id);
		return 0;
	}

	/** Gives a new object the id sId, so Save adds its row under that id; 0, or errno -10004 without an id. */
	public int Allocate(ICS ics, String sId)
	{
		if (sId == null || sId.length() == 0)
		{
			ics.SetErrno(-10004);
			return -10004;
		}
		Set(idField(), sId);
		m_bNew = true;
		return 0;
	}

	// ------------------------------------------------------------------ gather from lists and variables

	/** Takes every column of the list's current row as a field. */
	public void Gather(ICS ics, IList list)
	{
		Gather(ics, list, true);
	}

	/**
	 * Takes every column of the list's current row as a field.
	 * @param bLazy whether parts kept outside the row may be read later (subclasses); the row itself is always read
	 */
	public void Gather(ICS ics, IList list, boolean bLazy)
	{
		for (int c = 0; c < list.numColumns(); c++)
		{
			String col = list.getColumnName(c);
			try
			{
				put(col, list.getValue(col));
			}
			catch (NoSuchFieldException e)
			{
				// a column the list names but can't read stays unset
			}
		}
		m_bNew = false;
	}

	/** Takes the variables prefix:field for each field of the comma-separated fieldlist. */
	public void Gather(ICS ics, String prefix, String fieldlist)
	{
		if (fieldlist == null)
			return;
		for (String field : fieldlist.split(","))
		{
			field = field.trim();
			if (field.length() == 0)
				continue;
			String v = ics.GetVar(prefix + ":" + field);
			if (v != null)
				Set(field, v);
		}
	}

	// ------------------------------------------------------------------ read

	public int Read(ICS ics, FTValList aValue)
	{
		return Read(ics, aValue, true);
	}

	/** Reads the first row whose columns equal the given values; 0, or errno -101 when none. */
	public int Read(ICS ics, FTValList aValue, boolean bLazy)
	{
		IList list = select(ics, m_sStorageName, aValue, null);
		if (list == null || !list.hasData())
		{
			ics.SetErrno(-101);
			return -101;
		}
		list.moveTo(1);
		Gather(ics, list, bLazy);
		return 0;
	}

	public int Read(ICS ics, Long lObjectId, Integer iObjectVersion, boolean bLock)
	{
		return Read(ics, lObjectId, iObjectVersion, bLock, true);
	}

	/** Reads the row with the given id; bLock checks the object out first. */
	public int Read(ICS ics, Long lObjectId, Integer iObjectVersion, boolean bLock, boolean bLazy)
	{
		if (lObjectId == null)
		{
			ics.SetErrno(-10004);
			return -10004;
		}
		FTValList key = new FTValList();
		key.setValString(idField(), lObjectId.toString());
		int result = Read(ics, key, bLazy);
		if (result == 0)
		{
			m_iObjectVersion = iObjectVersion;
			if (bLock)
				result = CheckOut(ics, m_sStorageName, lObjectId, iObjectVersion);
		}
		return result;
	}

	// ------------------------------------------------------------------ save, delete

	/** Adds the row (a new object gets an id first) or updates it; 0 or an errno. */
	public int Save(ICS ics)
	{
		if (GetObjectId() == null)
		{
			int r = Allocate(ics);
			if (r != 0)
				return r;
		}
		FTValList cmd = new FTValList();
		cmd.setValString("ftcmd", m_bNew ? "addrow" : "updaterow");
		cmd.setValString("tablename", m_sStorageName);
		if (!m_bNew)
		{
			cmd.setValString("tablekey", idField());
			cmd.setValString("tablekeyvalue", Get(idField()));
		}
		for (Map.Entry<String, Object> e : m_aValues.entrySet())
		{
			if (e.getValue() instanceof FTVAL)
				cmd.setVal(e.getKey(), (FTVAL) e.getValue());
			else if (e.getValue() != null)
				cmd.setValString(e.getKey(), (String) e.getValue());
		}
		int result = catalog(ics, cmd);
		if (result == 0)
			m_bNew = false;
		return result;
	}

	/** Writes the row again as it stands. */
	public int touch(ICS ics)
	{
		return Save(ics);
	}

	public int Delete(ICS ics)
	{
		FTValList cmd = new FTValList();
		cmd.setValString("ftcmd", "deleterow");
		cmd.setValString("tablename", m_sStorageName);
		cmd.setValString("tablekey", idField());
		cmd.setValString("tablekeyvalue", Get(idField()));
		cmd.setValString(idField(), Get(idField()));
		int result = catalog(ics, cmd);
		if (result == 0)
			m_bNew = true;
		return result;
	}

	// ------------------------------------------------------------------ revisions (kept by the session when the table is tracked)

	/** The revision the object was read at; 0 when none was asked for. */
	public int GetRevision(ICS ics)
	{
		return m_iObjectVersion == null ? 0 : m_iObjectVersion.intValue();
	}

	/** The saved row becomes the object's next revision when its table is tracked. */
	public int CheckIn(ICS ics, String sAnnotation, boolean bLeaveCheckedOut)
	{
		int result = rowExists(ics, m_sStorageName, idField(), GetObjectId());
		if (result == 0 && ics instanceof Session && ics.IsTracked(m_sStorageName))
			result = ((Session) ics).commitRevision(m_sStorageName, GetObjectId());
		return result;
	}

	public int UndoCheckOut(ICS ics, boolean bRevert)
	{
		return rowExists(ics, m_sStorageName, idField(), GetObjectId());
	}

	public static int CheckOut(ICS ics, String sStorageName, Long lObjectId, Integer iObjectVersion)
	{
		return rowExists(ics, sStorageName, "id", lObjectId);
	}

	/** Removes the revision from the object's revisions; 0, or errno -101 when there is no such revision. */
	public static int DeleteRevision(ICS ics, String sStorageName, Long lObjectId, Integer iObjectRevision)
	{
		if (revision(ics, sStorageName, lObjectId, iObjectRevision) == null)
			return -101;
		PreparedStmt stmt = new PreparedStmt("DELETE FROM " + sStorageName + "_Rev WHERE id=? AND rt_revision=?",
				Collections.singletonList(sStorageName + "_Rev"));
		stmt.setElement(0, Types.BIGINT);
		stmt.setElement(1, Types.INTEGER);
		StatementParam param = stmt.newParam();
		param.setLong(0, lObjectId.longValue());
		param.setLong(1, iObjectRevision.longValue());
		ics.SQL(stmt, param, false);
		// a statement that gives no rows leaves errno -502
		if (ics.GetErrno() == -502)
			ics.ClearErrno();
		return ics.GetErrno();
	}

	/** Writes the revision's row back as the object's row; 0, or errno -101 when there is no such revision or row. */
	public static int RollBack(ICS ics, String sStorageName, Long lObjectId, Integer iObjectVersion, int iRevision)
	{
		IList rev = revision(ics, sStorageName, lObjectId, Integer.valueOf(iRevision));
		if (rev == null)
			return -101;
		AbstractObject o = new AbstractObject(sStorageName);
		o.Gather(ics, rev);
		return o.Save(ics);
	}

	/** The object's row as it was checked in at the revision; null, with errno -101, when there is none. */
	private static IList revision(ICS ics, String sStorageName, Long lObjectId, Integer iRevision)
	{
		IList rev = lObjectId == null || iRevision == null ? null
				: ics.RTRetrieveRevision(sStorageName, lObjectId.toString(), iRevision, null);
		if (rev == null || !rev.moveTo(1))
		{
			ics.SetErrno(-101);
			return null;
		}
		return rev;
	}

	/** Ends revision tracking of the table; the table must exist. */
	public static int Untrack(ICS ics, String sStorageName)
	{
		return track(ics, sStorageName, false);
	}

	static int track(ICS ics, String sStorageName, boolean bOn)
	{
		StringBuffer err = new StringBuffer();
		ics.CatalogDef(sStorageName, null, err);
		int errno = ics.GetErrno();
		if (errno < 0)
			return errno;
		return ics instanceof Session ? ((Session) ics).track(sStorageName, bOn) : 0;
	}

	// ------------------------------------------------------------------ tables

	/**
	 * Creates the storage table: the key column, then the schema's columns.
	 * @param schema ColumnDefinitions
	 */
	public static int Install(ICS ics, Vector schema, String uploadDir, String aclList, boolean bTrack, String sStorageName)
	{
		return createTable(ics, sStorageName, "id", schema, uploadDir, aclList);
	}

	static int createTable(ICS ics, String sStorageName, String keyField, Vector schema, String uploadDir, String aclList)
	{
		FTValList cmd = new FTValList();
		cmd.setValString("ftcmd", "createtable");
		cmd.setValString("tablename", sStorageName);
		cmd.setValString("systable", "obj");
		if (aclList != null)
			cmd.setValString("aclList", aclList);
		if (uploadDir != null)
			cmd.setValString("uploadDir", uploadDir);
		cmd.setValString("colname0", keyField);
		cmd.setValString("colvalue0", "BIGINT NOT NULL PRIMARY KEY");
		int n = 1;
		if (schema != null)
		{
			for (Object o : schema)
			{
				ColumnDefinition def = (ColumnDefinition) o;
				if (def.getName().equalsIgnoreCase(keyField))
					continue;
				cmd.setValString("colname" + n, def.getName());
				cmd.setValString("colvalue" + n, def.getSQLDefinition());
				n++;
			}
		}
		return catalog(ics, cmd);
	}

	public static int Deinstall(ICS ics, String sStorageName)
	{
		FTValList cmd = new FTValList();
		cmd.setValString("ftcmd", "deletetable");
		cmd.setValString("tablename", sStorageName);
		return catalog(ics, cmd);
	}

	/**
	 * The rows whose columns equal the given values, in sOrder (an ORDER BY list, or null); null when none.
	 */
	public static IList List(ICS ics, FTValList aArgument, String sOrder, String sStorageName)
	{
		IList list = select(ics, sStorageName, aArgument, sOrder);
		if (list == null || !list.hasData())
			return null;
		return list;
	}

	/** The row of sStorageName with the given id; null when there is none. */
	public static IList List(ICS ics, String sStorageName, Long lObjectId, Integer iObjectVersion)
	{
		FTValList args = new FTValList();
		args.setValString("id", lObjectId == null ? null : lObjectId.toString());
		return List(ics, args, null, sStorageName);
	}

	// ------------------------------------------------------------------ binary form

	public void writeBinaryObject(ObjectOutputStream out) throws IOException
	{
		writeBinaryObject(out, false);
	}

	/** @param fileNameOnly binary fields are written as their file names only */
	public void writeBinaryObject(ObjectOutputStream out, boolean fileNameOnly) throws IOException
	{
		out.writeObject(m_sStorageName);
		out.writeObject(m_iObjectVersion);
		out.writeBoolean(m_bNew);
		Map<String, Object> values = new LinkedHashMap<String, Object>();
		for (Map.Entry<String, Object> e : m_aValues.entrySet())
		{
			Object v = e.getValue();
			if (fileNameOnly && v instanceof FTVAL)
				v = ((FTVAL) v).getFile();
			values.put(e.getKey(), v);
		}
		out.writeObject(values);
	}

	public void readBinaryObject(ObjectInputStream in) throws Exception
	{
		readBinaryObject(in, false);
	}

	@SuppressWarnings("unchecked")
	public void readBinaryObject(ObjectInputStream in, boolean fileNameOnly) throws Exception
	{
		m_sStorageName = (String) in.readObject();
		m_iObjectVersion = (Integer) in.readObject();
		m_bNew = in.readBoolean();
		m_aValues = new FTValList();
		for (Map.Entry<String, Object> e : ((Map<String, Object>) in.readObject()).entrySet())
			put(e.getKey(), e.getValue());
	}

	public String toString()
	{
		return m_sStorageName + ":" + Get(idField());
	}

	// ------------------------------------------------------------------ helpers

	/** SELECT * FROM table WHERE col=? AND ... [ORDER BY order], the values as parameters. */
	static IList select(ICS ics, String table, FTValList criteria, String order)
	{
		StringBuilder sql = new StringBuilder("SELECT * FROM ").append(table);
		List<String> names = new ArrayList<String>();
		List<String> values = new ArrayList<String>();
		if (criteria != null)
		{
			for (Enumeration e = criteria.keys(); e.hasMoreElements();)
			{
				String name = (String) e.nextElement();
				names.add(name);
				values.add(criteria.getValString(name));
			}
		}
		for (int i = 0; i < names.size(); i++)
		{
			sql.append(i == 0 ? " WHERE " : " AND ").append(names.get(i));
			sql.append(values.get(i) == null ? " IS NULL" : "=?");
		}
		if (order != null && order.trim().length() > 0)
			sql.append(" ORDER BY ").append(order);
		PreparedStmt stmt = new PreparedStmt(sql.toString(), Collections.singletonList(table));
		int p = 0;
		for (String v : values)
		{
			if (v != null)
				stmt.setElement(p++, Types.VARCHAR);
		}
		StatementParam param = stmt.newParam();
		p = 0;
		for (String v : values)
		{
			if (v != null)
				param.setString(p++, v);
		}
		IList list = ics.SQL(stmt, param, false);
		if (ics.GetErrno() == -101)
			ics.ClearErrno();
		if (list != null && list.getName() == null)
			list.rename(table + "_" + LIST_NUMBER.incrementAndGet());
		return list;
	}

	/** 0 when the row with the key is there, else errno -101. */
	static int rowExists(ICS ics, String table, String keyField, Long key)
	{
		FTValList criteria = new FTValList();
		if (key != null)
			criteria.setValString(keyField, key.toString());
		IList list = key == null ? null : select(ics, table, criteria, null);
		if (list == null || !list.hasData())
		{
			ics.SetErrno(-101);
			return -101;
		}
		return 0;
	}

	/** Runs a CatalogManager command; 0 or the errno it left. */
	static int catalog(ICS ics, FTValList cmd)
	{
		ics.ClearErrno();
		boolean ok = ics.CatalogManager(cmd);
		int errno = ics.GetErrno();
		if (errno < 0)
			return errno;
		if (!ok)
		{
			ics.SetErrno(-1);
			return -1;
		}
		return 0;
	}
}
