// Stand-in for the maker's basic library IListObject: a list built row by row, then handed out as an IList.
package com.zalralix.basic.interfaces;

import COM.FutureTense.Interfaces.IList;

public interface IListObject
{
	public void setColumns(String columns);

	public void startNewRow();

	public void setColumnValue(String column, String value);

	public void setColumnValue(int column, String value);

	public void deleteLastRow();

	public IList getList();
}
