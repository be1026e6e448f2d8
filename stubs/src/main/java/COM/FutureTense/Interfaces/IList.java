// Stand-in for the host's COM.FutureTense.Interfaces.IList: a named result list (rows of named columns) from SQL, catalogs and tags, walked by a current row.
package COM.FutureTense.Interfaces;

public interface IList {
	boolean atEnd();
	IList clone(String newName);
	int currentRow();
	void flush();
	String getColumnName(int index);
	byte[] getFileData(String columnName) throws NoSuchFieldException;
	String getFileString(String columnName) throws NoSuchFieldException;
	String getIndirectColumnName(int index);
	String getName();
	Object getObject(String columnName) throws NoSuchFieldException;
	String getValue(String columnName) throws NoSuchFieldException;
	boolean hasData();
	boolean moveTo(int row);
	boolean moveToRow(int how, int row);
	int numColumns();
	int numIndirectColumns();
	int numRows();
	void rename(String newName);
	boolean stringInList(String item);
}
