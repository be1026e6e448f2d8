// Stand-in for the host's result list behind COM.FutureTense.Interfaces.IList: the rows of a query (or a list the host builds) held in memory, walked by a current row from 1; column names match case-insensitively; an upload column's file is read through getFileData/getFileString.
package COM.FutureTense.CS;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import COM.FutureTense.Interfaces.IList;

public class ResultList implements IList {

	private String name;
	private final List<String> columns;
	private final List<Object[]> rows;
	private int current;
	// where the upload columns' files are, when the rows come from one table
	private List<File> uploads = new ArrayList<File>();
	// the (first) table the rows were read from, when a query names it
	String table;

	public ResultList(String name, List<String> columns, List<Object[]> rows) {
		this.name = name;
		this.columns = columns;
		this.rows = rows;
		this.current = rows.isEmpty() ? 0 : 1;
	}

	// Reads the whole result set into memory, at most limit rows when limit > 0.
	public static ResultList read(String name, ResultSet rs, int limit) throws SQLException {
		ResultSetMetaData md = rs.getMetaData();
		List<String> columns = new ArrayList<String>();
		for (int i = 1; i <= md.getColumnCount(); i++) {
			columns.add(md.getColumnLabel(i).toLowerCase(Locale.ROOT));
		}
		List<Object[]> rows = new ArrayList<Object[]>();
		while ((limit <= 0 || rows.size() < limit) && rs.next()) {
			Object[] row = new Object[columns.size()];
			for (int i = 0; i < row.length; i++) {
				Object v = rs.getObject(i + 1);
				if (v instanceof Clob) {
					Clob c = (Clob) v;
					v = c.getSubString(1, (int) c.length());
				} else if (v instanceof Blob) {
					Blob b = (Blob) v;
					v = b.getBytes(1, (int) b.length());
				}
				row[i] = v;
			}
			rows.add(row);
		}
		return new ResultList(name, columns, rows);
	}

	private int column(String columnName) throws NoSuchFieldException {
		int i = columnName == null ? -1 : columns.indexOf(columnName.toLowerCase(Locale.ROOT));
		if (i < 0) {
			throw new NoSuchFieldException(columnName);
		}
		return i;
	}

	private Object cell(String columnName) throws NoSuchFieldException {
		int i = column(columnName);
		if (current < 1 || current > rows.size()) {
			return null;
		}
		return rows.get(current - 1)[i];
	}

	// The cell of the row (from 1) and column; null when either is missing.
	Object cell(int row, String columnName) {
		int i = columnName == null ? -1 : columns.indexOf(columnName.toLowerCase(Locale.ROOT));
		return i < 0 || row < 1 || row > rows.size() ? null : rows.get(row - 1)[i];
	}

	public boolean atEnd() {
		return current < 1 || current > rows.size();
	}

	public IList clone(String newName) {
		ResultList c = new ResultList(newName, new ArrayList<String>(columns), new ArrayList<Object[]>(rows));
		c.current = current;
		c.uploads = uploads;
		return c;
	}

	public int currentRow() {
		return current;
	}

	public void flush() {
		rows.clear();
		current = 0;
	}

	// Columns count from 0.
	public String getColumnName(int index) {
		return index >= 0 && index < columns.size() ? columns.get(index) : null;
	}

	void setUploads(List<File> folders) {
		uploads = folders;
	}

	// An upload column's file content; another column's value as bytes.
	public byte[] getFileData(String columnName) throws NoSuchFieldException {
		Object v = cell(columnName);
		if (v == null) {
			return null;
		}
		for (File folder : v instanceof String ? uploads : new ArrayList<File>()) {
			File f = new File(folder, (String) v);
			if (f.isFile()) {
				try {
					return Files.readAllBytes(f.toPath());
				} catch (IOException e) {
					return null;
				}
			}
		}
		return v instanceof byte[] ? (byte[]) v : v.toString().getBytes();
	}

	public String getFileString(String columnName) throws NoSuchFieldException {
		byte[] b = getFileData(columnName);
		return b == null ? null : new String(b, StandardCharsets.UTF_8);
	}

	public String getIndirectColumnName(int index) {
		return null;
	}

	public String getName() {
		return name;
	}

	public Object getObject(String columnName) throws NoSuchFieldException {
		return cell(columnName);
	}

	// An SQL NULL reads as the empty string; null when there is no current row.
	public String getValue(String columnName) throws NoSuchFieldException {
		Object v = cell(columnName);
		if (v == null) {
			return atEnd() ? null : "";
		}
		return v instanceof byte[] ? new String((byte[]) v) : v.toString();
	}

	public boolean hasData() {
		return !rows.isEmpty();
	}

	public boolean moveTo(int row) {
		if (row < 1 || row > rows.size()) {
			return false;
		}
		current = row;
		return true;
	}

	// how: 0 first row, 1 next row, -2 last row, 3 the given row (from 1).
	public boolean moveToRow(int how, int row) {
		switch (how) {
		case 0:
			return moveTo(1);
		case 1:
			if (current < rows.size()) {
				current++;
				return true;
			}
			current = rows.size() + 1;
			return false;
		case -2:
			return moveTo(rows.size());
		default:
			return moveTo(row);
		}
	}

	public int numColumns() {
		return columns.size();
	}

	public int numIndirectColumns() {
		return 0;
	}

	public int numRows() {
		return rows.size();
	}

	public void rename(String newName) {
		name = newName;
	}

	// True when some cell of the list holds the text.
	public boolean stringInList(String item) {
		for (Object[] row : rows) {
			for (Object v : row) {
				if (v != null && v.toString().equals(item)) {
					return true;
				}
			}
		}
		return false;
	}

	public String toString() {
		StringBuilder sb = new StringBuilder(String.valueOf(name)).append(' ').append(columns);
		for (Object[] row : rows) {
			sb.append("\n  ");
			for (int i = 0; i < row.length; i++) {
				sb.append(i == 0 ? "" : " | ").append(row[i] instanceof byte[] ? "<" + ((byte[]) row[i]).length + " bytes>" : row[i]);
			}
		}
		return sb.toString();
	}
}
