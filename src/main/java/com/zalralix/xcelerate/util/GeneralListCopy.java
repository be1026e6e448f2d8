package com.zalralix.xcelerate.util;

import COM.FutureTense.Interfaces.IList;

import java.util.Hashtable;

/**
 * Implementation of a in-memory IList.
 */
public class GeneralListCopy extends BaseList {

	private String columnNames[];
	private int columnCount;
	private String indColumnNames[];
	private int indColumnCount;
	private boolean isURLColumn[];
	/**
	 * Holds the copied values and bytes keyed by row and column index.
	 */
	private GeneralListHash hashTable = new GeneralListHash();
	/**
	 * Maps each column name to its index in columnNames.
	 */
	private Hashtable columnHash = new Hashtable();

	/**
	 * All rows are read during construction. Copying moves the cursor of resultSet through every
	 * row, leaving it at end.
	 */
	public GeneralListCopy(IList resultSet) {
		// rows are counted while copying
		super(0);
		this.columnCount = resultSet.numColumns();
		// With no columns, the arrays stay null and count stays 0.
		if (this.columnCount == 0) {
			return;
		}
		this.columnNames = new String[this.columnCount];
		this.isURLColumn = new boolean[this.columnCount];
		int i;
		String colname;
		for (i = 0; i < this.columnCount; i++) {
			colname = resultSet.getColumnName(i);
			this.columnNames[i] = colname;
			this.isURLColumn[i] = false;
			this.columnHash.put(colname, new Integer(i));
		}
		this.indColumnCount = resultSet.numIndirectColumns();
		// Indirect names may carry a leading @. The stripped name must match a regular column,
		// because the index lookup below assumes it exists.
		this.indColumnNames = new String[this.indColumnCount];
		for (i = 0; i < this.indColumnCount; i++) {
			colname = resultSet.getIndirectColumnName(i);
			this.indColumnNames[i] = colname;
			if (colname.startsWith("@")) {
				colname = colname.substring(1);
			}
			this.isURLColumn[((Integer) this.columnHash.get(colname))
					.intValue()] = true;
		}

		int j;
		// A missing column stops copying. Rows already counted are kept, including a partly filled
		// last row.
		try {
			// 3 = absolute positioning
			for (i = 0; resultSet.moveToRow(3, i + 1); i++) {
				// count grows by one for each row that moveToRow reaches; the first rejected row
				// ends the copy.
				this.count++;
				for (j = 0; j < this.columnCount; j++) {
					colname = this.columnNames[j];
					String value = resultSet.getValue(colname);
					byte bytes[];
					// Only indirect columns keep their bytes; other columns store null bytes.
					if (this.isURLColumn[j]) {
						bytes = resultSet.getFileData(colname);
					}
					else {
						bytes = null;
					}
					this.hashTable.put(i, j, value, bytes);
				}
			}
		}
		catch (NoSuchFieldException e) {
		}
	}

	/**
	 * Clone the list to a new list and name it newName.
	 * 
	 * @param newName
	 *            name of the new list
	 * @return the list that is created
	 */
	public IList clone(final String newName) {
		// Copies this list through the constructor, so the clone starts at row 1 and this list's
		// cursor ends at end.
		GeneralListCopy il = new GeneralListCopy(this);
		il.rename(newName);
		return il;
	}

	/** Flushes in-memory data so it can be garbage collected. */
	@Override
	public void flush() {
		// After flush, the lookup maps are gone, so value getters must not be called again.
		this.hashTable = null;
		this.columnHash = null;
		this.columnNames = null;
		this.indColumnNames = null;
		this.columnCount = 0;
		this.indColumnCount = 0;
		super.flush();
	}

    /**
     * Return the name of the column correponding to a particular column index.
     * Column indexes are valued from 0 to (numColumns() - 1).
     * 
     * @param i
     *            the index of the column to find.
     * @return the name of the column when successful. null otherwise.
     */
    public String getColumnName(final int i) {
        if(i < this.columnCount){
            return this.columnNames[i];
        }
        return null;
    }
    
	/** @see COM.FutureTense.Interfaces.IList#getIndirectColumnName(int) */
	@Override
	public String getIndirectColumnName(final int i) {
		if (i < this.indColumnCount){
		    return this.indColumnNames[i];
		}
		return null;
	}
    
    /**
     * Unknown names throw NoSuchFieldException, which every getter passes on.
     */
    private int getColumnID(final String columnName)
        throws NoSuchFieldException {
        Integer x = ((Integer) this.columnHash.get(columnName));
        if (x == null){
            throw new NoSuchFieldException("Bad field: " + columnName);
        }
        return x.intValue();
    }
    
    /**
     * Converts a Blob field to a string.
     */
    public String getFileString(final String columnName)
        throws NoSuchFieldException {
        return new String(this.hashTable.getBytes(this.currentRow, getColumnID(columnName)));
    }

	/** @see COM.FutureTense.Interfaces.IList#getFileData(String) */
	@Override
	public byte[] getFileData(final String columnName)
			throws NoSuchFieldException {
		return this.hashTable.getBytes(this.currentRow, getColumnID(columnName));
	}

	/** @see COM.FutureTense.Interfaces.IList#getObject(String) */
	@Override
	public Object getObject(final String columnName)
			throws NoSuchFieldException {
		// Returns the stored bytes, the same as getFileData, not the string value.
		return this.hashTable.getBytes(this.currentRow, getColumnID(columnName));
	}

    /**
     * Returns the value of the given column in the current row.
     * 
     * @param columnName
     *            the name of the column to get
     * @return the value of the column requested
     * @throws NoSuchFieldException
     *             if the column is unknown
     */
    public String getValue(final String columnName) throws NoSuchFieldException {

        return this.hashTable.getString(this.currentRow, getColumnID(columnName));
    }

    /**
     * Returns the number of <em>indirect</em> columns. An indirect column is a
     * column whose values will be retrieved indirectly. For example, a BLOB or
     * imagefile field in an sql query is retrieved indirectly. Legal values for
     * this field range from 0 to (numIndirectColumns() - 1).
     * 
     * @return the number of fields that will be retrieved indirectly
     */
    public int numIndirectColumns() {
        return this.indColumnCount;
    }

	/** @see COM.FutureTense.Interfaces.IList#numColumns() */
	@Override
	public int numColumns() {
		return this.columnCount;
	}
}
