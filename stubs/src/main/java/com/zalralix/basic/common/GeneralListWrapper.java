// Stand-in for the maker's basic library GeneralListWrapper: hands any IList on as an IListBasic, reading through to it.
package com.zalralix.basic.common;

import COM.FutureTense.Interfaces.FTVAL;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.basic.interfaces.IListBasic;

public class GeneralListWrapper implements IListBasic
{
	private final IList list;

	public GeneralListWrapper(IList list)
	{
		this.list = list;
	}

	public FTVAL getFileContents(String columnName) throws NoSuchFieldException
	{
		byte[] data = list.getFileData(columnName);
		return data == null ? null : new FTVAL(FTVAL.BLOB, data);
	}

	public boolean atEnd() { return list.atEnd(); }
	public IList clone(String newName) { return new GeneralListWrapper(list.clone(newName)); }
	public int currentRow() { return list.currentRow(); }
	public void flush() { list.flush(); }
	public String getColumnName(int index) { return list.getColumnName(index); }
	public byte[] getFileData(String columnName) throws NoSuchFieldException { return list.getFileData(columnName); }
	public String getFileString(String columnName) throws NoSuchFieldException { return list.getFileString(columnName); }
	public String getIndirectColumnName(int index) { return list.getIndirectColumnName(index); }
	public String getName() { return list.getName(); }
	public Object getObject(String columnName) throws NoSuchFieldException { return list.getObject(columnName); }
	public String getValue(String columnName) throws NoSuchFieldException { return list.getValue(columnName); }
	public boolean hasData() { return list.hasData(); }
	public boolean moveTo(int row) { return list.moveTo(row); }
	public boolean moveToRow(int how, int row) { return list.moveToRow(how, row); }
	public int numColumns() { return list.numColumns(); }
	public int numIndirectColumns() { return list.numIndirectColumns(); }
	public int numRows() { return list.numRows(); }
	public void rename(String newName) { list.rename(newName); }
	public boolean stringInList(String item) { return list.stringInList(item); }
}
