/*
 * Partial list cursor that keeps a row count, a zero-based current row and an end flag, and leaves
 * column access to subclasses. Callers use one-based row numbers: moveTo and currentRow convert
 * between the two, and moveToRow maps its mode codes onto moveTo. The file-data and
 * indirect-column methods return null or zero here.
 */
package com.zalralix.xcelerate.util;

import COM.FutureTense.Interfaces.IList;

/**
 * Baseclass that implements most of the required functions needed to be an
 * IList
 */
public abstract class BaseList implements IList {

	protected String name;
	protected int count;
	protected int currentRow;
	/**
	 * Set when a move falls outside 1..count and cleared by a successful move.
	 */
	protected boolean atEndFlag;

	protected BaseList(int rowCount) {
		count = rowCount;
		name = null;
		currentRow = 0;
		atEndFlag = false;
	}

	/**
	 * Get the current row count.
	 * <p/>
	 * 
	 * @return The value of count.
	 */
	public int getCount() {
		return count;
	}

	public boolean atEnd() {
		// A new list starts with the flag false, so an empty list must report its end here.
		if (count == 0) {
			return true;
		}
		return atEndFlag;
	}

	public int currentRow() {
		return currentRow + 1;
	}

	/**
	 * The end flag is left as it is; with count zero, atEnd still returns true.
	 */
	public void flush() {
		currentRow = 0;
		count = 0;
	}

	public byte[] getFileData(final String columnName)
			throws NoSuchFieldException {
		return null;
	}

	public String getFileString(final String columnName)
			throws NoSuchFieldException {
		return null;
	}

	public String getIndirectColumnName(final int which) {
		return null;
	}

	public String getName() {
		return name;
	}

	public boolean hasData() {
		return (count != 0);
	}

	/**
	 * Converts the one-based where to zero-based. Out of range leaves currentRow unchanged and
	 * sets the end flag: with count 3, moveTo(4) fails.
	 */
	public boolean moveTo(int where) {
		where--;
		if ((where < 0) || (where >= this.count)) {
			this.atEndFlag = true;
			return false;
		}
		this.atEndFlag = false;
		this.currentRow = where;
		return true;
	}

	// how: 0 first, -2 last, 3 absolute, 1 next, -1 previous
	public boolean moveToRow(final int how, final int where) {
		if (how == 0) {
			return moveTo(1);
		}
		if (how == -2) {
			return moveTo(count);
		}
		if (how == 3) {
			return moveTo(where);
		}
		if (how == 1) {
			// currentRow is zero-based, so adding 2 gives the one-based number of the next row: at
			// index 1, moveTo(3) selects index 2.
			return moveTo(currentRow + 2);
		}
		if (how == -1) {
			// Passing the zero-based index as a one-based number selects the previous row.
			return moveTo(currentRow);
		}
		return false;
	}

	public int numIndirectColumns() {
		return 0;
	}

	public int numRows() {
		return count;
	}

	public void rename(final String newName) {
		this.name = newName;
	}

	public boolean stringInList(final String x) {
		return false;
	}

}
