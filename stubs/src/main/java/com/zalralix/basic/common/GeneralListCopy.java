// Stand-in for the maker's basic library GeneralListCopy: an in-memory copy of any IList (values, and the file data of its indirect columns), so the source can be dropped.
package com.zalralix.basic.common;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import COM.FutureTense.Interfaces.FTVAL;
import COM.FutureTense.Interfaces.IList;

public class GeneralListCopy extends BaseList
{
	private String[] columnNames = new String[0];
	private String[] indirectNames = new String[0];
	private final List<String[]> rows = new ArrayList<String[]>();
	private final List<byte[][]> files = new ArrayList<byte[][]>();

	/** Copies every row; file data only of the indirect columns. */
	public GeneralListCopy(IList source)
	{
		this(source, null, false);
	}

	/**
	 * Copies only the rows whose 0-based index is a key of keep.
	 */
	public GeneralListCopy(IList source, Hashtable keep)
	{
		this(source, keep, false);
	}

	/**
	 * @param bAllFiles when true the file data of every column is copied, not only of the indirect ones
	 */
	public GeneralListCopy(IList source, boolean bAllFiles)
	{
		this(source, null, bAllFiles);
	}

	private GeneralListCopy(IList source, Hashtable keep, boolean bAllFiles)
	{
		super(0);
		if (source == null)
			return;
		int n = source.numColumns();
		columnNames = new String[n];
		for (int c = 0; c < n; c++)
			columnNames[c] = source.getColumnName(c);
		indirectNames = new String[source.numIndirectColumns()];
		for (int c = 0; c < indirectNames.length; c++)
			indirectNames[c] = source.getIndirectColumnName(c);
		for (int r = 0; source.moveToRow(3, r + 1); r++)
		{
			if (keep != null && !keep.containsKey(Integer.valueOf(r)))
				continue;
			String[] row = new String[n];
			byte[][] data = new byte[n][];
			for (int c = 0; c < n; c++)
			{
				try
				{
					row[c] = source.getValue(columnNames[c]);
					if (bAllFiles || isIndirect(columnNames[c]))
						data[c] = source.getFileData(columnNames[c]);
				}
				catch (NoSuchFieldException e)
				{
					row[c] = null;
				}
			}
			rows.add(row);
			files.add(data);
			append();
		}
	}

	private boolean isIndirect(String column)
	{
		for (String ind : indirectNames)
		{
			if (ind != null && (ind.equalsIgnoreCase(column) || ind.equalsIgnoreCase("@" + column)))
				return true;
		}
		return false;
	}

	private int columnIndex(String columnName) throws NoSuchFieldException
	{
		String name = columnName.startsWith("@") ? columnName.substring(1) : columnName;
		for (int c = 0; c < columnNames.length; c++)
		{
			if (columnNames[c].equalsIgnoreCase(name))
				return c;
		}
		throw new NoSuchFieldException("Bad field: " + columnName);
	}

	public IList clone(String newName)
	{
		GeneralListCopy copy = new GeneralListCopy(this, null, true);
		copy.rename(newName);
		return copy;
	}

	public void flush()
	{
		rows.clear();
		files.clear();
		super.flush();
	}

	public String getColumnName(int index)
	{
		return index >= 0 && index < columnNames.length ? columnNames[index] : null;
	}

	public String getIndirectColumnName(int index)
	{
		return index >= 0 && index < indirectNames.length ? indirectNames[index] : null;
	}

	public int numColumns()
	{
		return columnNames.length;
	}

	public int numIndirectColumns()
	{
		return indirectNames.length;
	}

	public String getValue(String columnName) throws NoSuchFieldException
	{
		int c = columnIndex(columnName);
		return count == 0 ? null : rows.get(currentRow)[c];
	}

	/** The copied file data of the column (getFileData and getFileString read it); null when none was copied. */
	public FTVAL getFileContents(String columnName) throws NoSuchFieldException
	{
		int c = columnIndex(columnName);
		byte[] data = count == 0 ? null : files.get(currentRow)[c];
		return data == null ? null : new FTVAL(FTVAL.BLOB, data);
	}
}
