// Stand-in for the host's COM.FutureTense.Util.IterableIListWrapper: walks an IList row by row in a for-each loop (each step hands out the list on the next row); itself an IList over the same rows.
package COM.FutureTense.Util;

import java.util.Iterator;
import java.util.NoSuchElementException;

import COM.FutureTense.Interfaces.IList;

public class IterableIListWrapper implements IList, Iterable<IList> {

	private final IList list;

	public IterableIListWrapper(IList list) {
		this.list = list;
	}

	public Iterator<IList> iterator() {
		return new Iterator<IList>() {
			private int next = 1;

			public boolean hasNext() {
				return list != null && next <= list.numRows();
			}

			public IList next() {
				if (!hasNext() || !list.moveTo(next)) {
					throw new NoSuchElementException();
				}
				next++;
				return list;
			}

			public void remove() {
				throw new UnsupportedOperationException();
			}
		};
	}

	public boolean atEnd() {
		return list.atEnd();
	}

	public IList clone(String newName) {
		return list.clone(newName);
	}

	public int currentRow() {
		return list.currentRow();
	}

	public void flush() {
		list.flush();
	}

	public String getColumnName(int index) {
		return list.getColumnName(index);
	}

	public byte[] getFileData(String columnName) throws NoSuchFieldException {
		return list.getFileData(columnName);
	}

	public String getFileString(String columnName) throws NoSuchFieldException {
		return list.getFileString(columnName);
	}

	public String getIndirectColumnName(int index) {
		return list.getIndirectColumnName(index);
	}

	public String getName() {
		return list.getName();
	}

	public Object getObject(String columnName) throws NoSuchFieldException {
		return list.getObject(columnName);
	}

	public String getValue(String columnName) throws NoSuchFieldException {
		return list.getValue(columnName);
	}

	public boolean hasData() {
		return list != null && list.hasData();
	}

	public boolean moveTo(int row) {
		return list.moveTo(row);
	}

	public boolean moveToRow(int how, int row) {
		return list.moveToRow(how, row);
	}

	public int numColumns() {
		return list.numColumns();
	}

	public int numIndirectColumns() {
		return list.numIndirectColumns();
	}

	public int numRows() {
		return list == null ? 0 : list.numRows();
	}

	public void rename(String newName) {
		list.rename(newName);
	}

	public boolean stringInList(String item) {
		return list.stringInList(item);
	}
}
