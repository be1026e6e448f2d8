/*
 * Presents an array of dependent assets as a read-only, in-memory IList with four columns: type,
 * id, version and dependency type. A cursor, counted from 1, selects the row that getValue and
 * getObject read, and -1 marks that it has moved off either end. moveToRow and moveTo set the
 * cursor, and file data columns are not supported.
 */
package com.zalralix.xcelerate.asset;

import COM.FutureTense.Interfaces.IList;

/***********************************************************
Pseudo IList class for returning asset dependent data
***********************************************************/
class AssetIList implements IList {

	DependentAsset[] list;
	private static final String[] columns = {"otype","oid","oversion","deptype"};	
	String name = "AssetIList";
	/**
	 * Holds 1..list.length for a valid row, or -1 once stepped past either end; it starts at 1
	 * even when the list is empty.
	 */
	int  atRow;			//1-based

	AssetIList(DependentAsset[] items) {
		list = items;
		atRow = 1;
	}

    public boolean atEnd() {
		return (this.atRow == -1);
	}

	public IList clone(String newname) {
    	// Copies the array but shares the DependentAsset objects with the original, and the copy
    	// starts again at row 1.
    	DependentAsset[] items = list.clone();
		return new AssetIList(items);
	}

    public int currentRow() {
		return this.atRow;
	}

	public void flush(){
		//nothing to do
	}

	public String getColumnName(int index) throws ArrayIndexOutOfBoundsException{
		return columns[index];
	}

    public byte[] getFileData(String columname) throws IllegalArgumentException,  NoSuchFieldException {
		throw new NoSuchFieldException();
	}

	public String getFileString(String columname) throws NoSuchFieldException {
		throw new NoSuchFieldException();
	}

    public String getIndirectColumnName(int index) {
		return null;
	}
	
    public String getName() {
		return this.name;
	}
	
	public Object getObject(String colname) throws NoSuchFieldException {
	
		if (this.atRow == -1)
			return null;
		int column = lookupColumn(colname);
		
		DependentAsset item = list[this.atRow-1]; 
		switch(column) {
			case 0:		return item.getType();
			case 1:		return item.getId();
			case 2: 	return item.getVersion();
			case 3:		return item.getDepType();	
		}	
		return null;	
	}

	public String getValue(String columname) throws NoSuchFieldException{
	
		if (this.atRow == -1)
			return null;
	
		int column = lookupColumn(columname);
		
		DependentAsset item = list[this.atRow-1]; 
		switch(column) {
			case 0:		return item.getType();
			// Unlike getObject, which returns the raw id and version objects, this converts them
			// to strings and turns a missing version into an empty string.
			case 1:		return item.getId().toString();
			case 2: 	if (item.getVersion() == null) {
							return "";
						} else {
							return item.getVersion().toString();
						}
			case 3:		return item.getDepType();	
		}	
		return null;	

	}

	public boolean hasData(){
		return (this.list.length > 0);
	}

	public boolean moveTo(int row) {
	
		// An out-of-range row leaves the cursor where it was.
		if (row < 1 || row > this.list.length) {
			return false;
		} else {
			this.atRow = row;
			return true;
		}	
	}

	public boolean moveToRow(int how, int row) {

		if (this.list.length <= 0)
			return false;

		// The how codes are 0 first row, 1 next, -1 previous, -2 last, 3 absolute row, and any
		// other code fails. For example, with 2 rows at row 2, a next step makes atRow 3, which
		// exceeds the length, so the cursor becomes -1 and false is returned; later next or
		// previous steps then fail until a jump to the first or last row.
		switch (how) {
			case 0: this.atRow = 1; return true;  		//1st row
			case 1: if (this.atRow == -1) {
						return false;
					} else {
						this.atRow++; 
						if (this.atRow > list.length) {
							this.atRow = -1;
							return false;
						} else {
							return true;
						}
					}
											
			case -1:if (this.atRow == -1) {
						return false;
					} else {
						this.atRow--; 
						if (this.atRow == 0) {
							this.atRow = -1;
							return false;
						} else {
							return true;
						}
					}
					
			case -2: this.atRow = this.list.length; return true;
					
        	case 3: return moveTo(row);
        	
        	default: return false;
 			}
	}
	
	
	public int numColumns() {
		return columns.length;
	}

	public int numIndirectColumns() {
		return 0;
	}

	public int numRows()	{
		return this.list.length;
	}
	
	public void rename(String newname){
		name = newname;
	}

    //only in FT list classes, not in IList interface
	public boolean stringInList(String item) {
		return false;
	}

	/**
	 * Matches exactly and case-sensitively against the column names; an unknown name throws
	 * NoSuchFieldException.
	 */
	private int lookupColumn(String name) throws NoSuchFieldException {
		
		for (int column = 0; column < columns.length; column++){
 			if (name.equals(columns[column]))
 				return column;
 		}
		throw new NoSuchFieldException();
	}

}
